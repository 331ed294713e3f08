package com.renvato.liga1.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.renvato.liga1.Liga1Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Singleton data store for preferences.
 * Persists instances of {@link Serializable} into the SharedPreferences
 */
public class PreferenceStore
{
	/**
	 * Created lazily on first getInstance() call and kept for the life of the process.
	 */
	private static PreferenceStore instance = null;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	private PreferenceStore()
	{
		// The preferences file name is part of the stored data; changing it makes every previously
		// saved value unreachable.
		this.prefs = Liga1Application.getInstance().getApplicationContext().getSharedPreferences( "com.oneandone.mobile.monitoring.prefs.prefs", Context.MODE_PRIVATE );
		// One shared editor is reused for every write, and each setter commits right after its
		// put, so changes are persisted synchronously.
		this.editor = prefs.edit();
	}

	/**
	 * Synchronized so that two threads calling at once cannot each create a separate instance.
	 */
	public synchronized static PreferenceStore getInstance()
	{
		if (instance == null)
		{
			instance = new PreferenceStore();
		}
		return instance;
	}

	/**
	 * Serializes an instance of {@link Serializable} into a base64 encoded string.
	 * @param obj the instance to persist
	 * @return a String containing the serialized object
	 */
	private static String serialize(Serializable obj)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Stays null if serialization throws, so the callers then store a null string under their
		// key.
		String serialized = null;
		try
		{
			// The object graph must be fully serializable, or writeObject throws and this method
			// returns null.
			new ObjectOutputStream(baos).writeObject(obj);
			byte[] data = baos.toByteArray();
			baos.close();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			Base64OutputStream b64os = new Base64OutputStream(bos, Base64.DEFAULT);
			b64os.write(data);
			// Closing the Base64 stream flushes the final padded block, so bos is read only after
			// this close.
			b64os.close();
			bos.close();
			serialized = new String(bos.toByteArray());
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return serialized;
	}

	/**
	 * Deserialize a string into an object using base64
	 * @param str the persisted object
	 * @return the deserialized object
	 */
	private static Object deserialize(String str)
	{
		try
		{
			// Any failure, including a class that has changed since it was stored, is swallowed
			// and gives null, the same result as a missing key.
			return new ObjectInputStream(new Base64InputStream(new ByteArrayInputStream(str.getBytes()), Base64.DEFAULT)).readObject();
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Retrieves a serialized object from the SharedPreferences.
	 * @param key the key for this object
	 * @return  the deserialized object or null if the object was never serialized to persistence
	 */
	public Object getObject(String key)
	{
		Object result = null;
		// A null string means the key was never written.
		String serialized = prefs.getString(key, null);
		if (serialized!=null)
		{
			result = deserialize(serialized);
		}
		return result;
	}

	/**
	 * Each team id gets its own key, for example team 3 is stored as "t_3".
	 */
	public void setFavoriteTeam( int teamId, boolean value )
	{
		editor.putBoolean( "t_" + teamId, value );
		editor.commit();
	}

	public boolean isFavoriteTeam( int teamId )
	{
		// Teams that were never set read as false.
		return prefs.getBoolean( "t_" + teamId, false );
	}

	/**
	 * Stores the last check time.
	 * @param time the time to store
     */
	public void setLastCheckTime(long time)
	{
		editor.putLong( "last_check_time", time );
		editor.commit();
	}

	/**
	 * Returns the last stored check time
	 * @return the stored time, or 0 if none was stored.
     */
	public long getLastCheckTime()
	{
		return prefs.getLong( "last_check_time", 0 );
	}

	/**
	 * Stores an instance of {@code Serializable} in the persistent preference store
	 * @param key  key associated with the preference object
	 * @param object the object to be persisted
	 */
	public void putObject(String key, Serializable object)
	{
		String stringObj = serialize(object);
		editor.putString(key, stringObj);
		editor.commit();

	}

	/**
	 * Stored as a Java-serialized, base64 string, so the list type must match on read.
	 */
	public void setRoundsChanged(ArrayList<Long> roundChanged)
	{
		String data = serialize(roundChanged);
		editor.putString("num_of_rounds_changed", data);
		editor.commit();
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Long> getRoundsChanged()
	{
		String stringObj = prefs.getString("num_of_rounds_changed", null);
		if (stringObj != null)
		{
			Object obj = deserialize(stringObj);
			// A value that is missing, cannot be deserialized or is of another type all read as
			// null, never as an empty list.
			if (obj instanceof ArrayList<?>)
			{
				// The element type is not checked; only the list class is.
				return (ArrayList<Long>) obj;
			}
		}
		return null;
	}

	public void setAdsFree(boolean adsFree)
	{
		editor.putBoolean("is_ads_free", adsFree);
		editor.commit();
	}

	public void setTeamDetails(ArrayList<Long> teamDetails)
	{
		String data = serialize(teamDetails);
		editor.putString("num_of_team_details", data);
		editor.commit();
	}

	public void setFirstFree(boolean firstFree)
	{
		editor.putBoolean("is_first_free2", firstFree);
		editor.commit();
	}

	public ArrayList<Long> getTeamDetails()
	{
		String stringObj = prefs.getString("num_of_team_details", null);
		if (stringObj != null)
		{
			Object obj = deserialize(stringObj);
			if (obj instanceof ArrayList<?>)
			{
				return (ArrayList<Long>) obj;
			}
		}
		return null;
	}

	public void setTabsChanged(ArrayList<Long> tabTimes)
	{
		String data = serialize(tabTimes);
		editor.putString("num_of_tabs_changed", data);
		editor.commit();
	}

	public void setNotificationsSet(boolean set)
	{
		editor.putBoolean("was_notifications_set", set);
		editor.commit();
	}

	public ArrayList<Long> getTabsChanged()
	{
		String stringObj = prefs.getString("num_of_tabs_changed", null);
		if (stringObj != null)
		{
			Object obj = deserialize(stringObj);
			if (obj instanceof ArrayList<?>)
			{
				return (ArrayList<Long>) obj;
			}
		}
		return null;
	}

	public void setRatingVisits(ArrayList<Long> visits)
	{
		String data = serialize(visits);
		editor.putString("rating_num_of_visits", data);
		editor.commit();
	}

	public ArrayList<Long> getRatingVisits() {
		String stringObj = prefs.getString("rating_num_of_visits", null);
		if (stringObj != null)
		{
			Object obj = deserialize(stringObj);
			if (obj instanceof ArrayList<?>)
			{
				return (ArrayList<Long>) obj;
			}
		}
		return null;
	}

	public boolean isAdsFree()
	{
		return prefs.getBoolean("is_ads_free", false);
	}

	public boolean isFirstFree()
	{
		// The default is true, so a fresh install reports first-free until it is explicitly
		// cleared.
		return prefs.getBoolean("is_first_free2", true);
	}

	public boolean isRatingEnabled()
	{
		// Nothing in this class writes this key, so it reads true unless some other code stores
		// it.
		return prefs.getBoolean("rating_is_enabled", true);
	}

	public boolean isNotificationsSet()
	{
		return prefs.getBoolean("was_notifications_set", false);
	}
}
