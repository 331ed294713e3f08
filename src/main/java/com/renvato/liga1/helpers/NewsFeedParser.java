/*
 * Downloads an XML news feed on a background thread and turns each item element into a
 * LabeledValue whose key, note and value hold its title, link and description. fetch opens the
 * HTTP connection and hands a pull parser to parse, which walks the events and reports the
 * collected list, or null on failure, to the activity's onNewsLoaded. When started by fetch, that
 * callback runs on the worker thread, not the UI thread.
 */
package com.renvato.liga1.helpers;

import com.renvato.liga1.activities.NewsActivity;
import com.renvato.liga1.model.LabeledValue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewsFeedParser
{
	private XmlPullParserFactory factory;
	private String title = "title";
	private String link = "link";
	private String description = "description";
	private String url = null;
	private List<LabeledValue> items;
	private NewsActivity activity;
	/**
	 * Volatile because the worker thread clears it while other threads may read it.
	 */
	public volatile boolean loading = true;

	public NewsFeedParser(NewsActivity activity, String feedUrl)
	{
		this.url = feedUrl;
		this.items = new ArrayList<>();
		this.activity = activity;
	}

	public void fetch()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					URL url = new URL(NewsFeedParser.this.url);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// A connect or read timeout throws and reaches the catch below, which reports
					// null.
					conn.setReadTimeout(10000 /* milliseconds */);
					conn.setConnectTimeout(15000 /* milliseconds */);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.connect();
					InputStream stream = conn.getInputStream();
					XmlPullParser myparser;
					NewsFeedParser.this.factory = XmlPullParserFactory.newInstance();
					myparser = NewsFeedParser.this.factory.newPullParser();
					myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
					myparser.setInput(stream, null);
					// parse catches its own errors and reports them itself, so the catch below
					// handles connection, HTTP and parser-setup failures.
					NewsFeedParser.this.parse(myparser);
					stream.close();
				}
				catch (Exception ignore)
				{
					NewsFeedParser.this.loading = false;
					NewsFeedParser.this.activity.onNewsLoaded(null);
				}
			}
		}).start();
	}


	public void parse(XmlPullParser pullParser)
	{
		try
		{
			String value = null;
			// Placeholder that receives any channel-level title, link or description before the
			// first item; it is replaced at the first item and never added.
			LabeledValue item = new LabeledValue();
			int event = pullParser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT)
			{
				// Name is null for TEXT and document events; only START_TAG and END_TAG read it here.
				String name = pullParser.getName();
				// Each feed entry starts a new item, which is added when the entry closes.
				switch (event)
				{
					case XmlPullParser.START_TAG:
						if (name.equals("item"))
						{
							item = new LabeledValue();
						}
						break;

					case XmlPullParser.TEXT:
						// Keeps only the latest text, so for <title>Goal</title> the TEXT event
						// stores "Goal" and the following END_TAG puts it into the item.
						value = pullParser.getText();
						break;

					case XmlPullParser.END_TAG:
						// The title, link and description fields are overwritten with each value
						// and only serve as temporaries here.
						if (name.equals("title"))
						{
							title = value;
							item.setKey(title);
						}
						else if (name.equals("link"))
						{
							this.link = value;
							item.setNote(this.link);
						}
						else if (name.equals("description"))
						{
							this.description = value;
							item.setValue(this.description);
						}
						else if (name.equals("item"))
						{
							this.items.add(item);
						}
						break;
				}
				event = pullParser.next();
			}
			// Items keep the order in which they closed in the feed.
			this.activity.onNewsLoaded(this.items);
			// Set only after the callback has returned; a failure sets it and reports a null list.
			this.loading = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.loading = false;
			this.activity.onNewsLoaded(null);
		}
	}
}
