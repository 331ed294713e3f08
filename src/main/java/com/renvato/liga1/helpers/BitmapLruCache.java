/*
 * Caches decoded bitmaps in memory for Volley's image loader, evicting the least recently used
 * entries once their total size in kilobytes exceeds the budget.
 */
package com.renvato.liga1.helpers;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache
{

	public BitmapLruCache()
	{
		this(defaultCacheSize());
	}

	public BitmapLruCache(int sizeInKiloBytes)
	{
		super(sizeInKiloBytes);
	}

	public static int defaultCacheSize()
	{
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// A 256 MB heap gives 262144 KB, so the cache may hold 32768 KB.
		final int cacheSize = maxMemory / 8;
		return cacheSize;
	}

	@Override
	public Bitmap getBitmap(String s)
	{
		return get(s);
	}

	@Override
	public void putBitmap(String s, Bitmap bitmap)
	{
		put(s, bitmap);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap)
	{
		// Returns kilobytes to match the budget's unit.
		return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
	}
}
