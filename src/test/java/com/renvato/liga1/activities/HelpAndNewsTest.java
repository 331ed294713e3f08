/*
 * Robolectric tests open the help overlay, the help page and the news screen, and run
 * NewsFeedParser against a local HTTP server. They check the items the parser hands back and what
 * it reports for a feed it cannot read.
 */
package com.renvato.liga1.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.renvato.liga1.TestHost;
import com.renvato.liga1.helpers.NewsFeedParser;
import com.renvato.liga1.model.LabeledValue;
import com.sun.net.httpserver.HttpServer;
import com.zz.football.league.bra.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpAndNewsTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void helpOverlayFromFirstRunClosesOnTap() {
        Liga1MainActivity main = TestHost.launchMain();
        Intent overlay = shadowOf(main).getNextStartedActivity();
        // The main screen starts several first-run activities; intents are skipped until the help
        // overlay's comes up.
        while (!overlay.getComponent().getClassName().equals(HelpOverlayActivity.class.getName())) {
            overlay = shadowOf(main).getNextStartedActivity();
        }
        HelpOverlayActivity help = Robolectric.buildActivity(HelpOverlayActivity.class, overlay).setup().get();
        assertFalse(help.isFinishing());
        // A tap anywhere on the overlay layout finishes it.
        help.findViewById(R.id.helpOverlayLinearLayout).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void helpScreenOpensWithItsPage() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)).setup().get();
        assertFalse(help.isFinishing());
        assertEquals(View.VISIBLE, help.findViewById(R.id.webView).getVisibility());
    }

    @Test
    public void newsScreenOpensWithEmptyListForItsEmptyFeedAddress() {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class)).setup().get();
        assertFalse(news.isFinishing());
        // Started with no feed address, the news list has no rows.
        assertEquals(Collections.emptyList(), TestHost.rows(news.findViewById(R.id.newsList)));
    }

    @Test
    public void newsFeedGivesOneItemPerEntryAndReportsAFeedItCannotRead() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress. The served feed
        // has two items.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed", exchange -> {
            byte[] feed = ("<rss><channel><title>League</title><item><title>A</title><link>http://a</link><description>Won</description></item>"
                    + "<item><title>B</title><link>http://b</link><description>Lost</description></item></channel></rss>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, feed.length);
            exchange.getResponseBody().write(feed);
            exchange.close();
        });
        server.start();
        final List<Object> loaded = new ArrayList<Object>();
        // Overrides onNewsLoaded to record in order whatever the parser passes, with no screen set
        // up.
        NewsActivity news = new NewsActivity() {
            public void onNewsLoaded(Object items) {
                loaded.add(items);
            }
        };
        // The served feed goes first, then an empty address. Each fetch waits until parser.loading
        // turns false, so loaded holds the feed's result at index 0 and the empty address's at
        // index 1.
        for (String url : new String[] { "http://127.0.0.1:" + server.getAddress().getPort() + "/feed", "" }) {
            final NewsFeedParser parser = new NewsFeedParser(news, url);
            parser.fetch();
            assertTrue(TestHost.await(() -> !parser.loading));
        }
        server.stop(0);
        List<String> items = new ArrayList<String>();
        // Each LabeledValue pairs an item title, as key, with its description, as value.
        for (Object item : (List<?>) loaded.get(0)) {
            items.add(((LabeledValue) item).getKey() + " " + ((LabeledValue) item).getValue());
        }
        assertEquals(Arrays.asList("A Won", "B Lost"), items);
        // A feed that cannot be read is reported as null, not as an empty list.
        assertEquals(null, loaded.get(1));
    }
}
