package com.renvato.liga1.helpers;

import android.os.Environment;

public class Logger
{
	/**
	 * Resolved once, when the class is loaded.
	 */
	private static String storageDir = Environment.getExternalStorageDirectory().toString() + "/";

	// Logging is disabled; the methods intentionally do nothing.
	public static void log(String logLine)
	{
	}

	/**
	 * Does nothing, like log().
	 */
	public static void logTagged(String tag, String logLine)
	{
	}

	public static void logError(String logLine)
	{
	}
}
