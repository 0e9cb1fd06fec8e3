/*
 * Registered as component callbacks, it empties the shared ImageLoader singleton's memory cache
 * under memory pressure. The context argument is not kept.
 */
package com.ixbenix.photoprinter.ixbenix;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Frees the image loader's memory cache when the system runs low on memory.
 */
public class BCMemoryBoss implements ComponentCallbacks2
{
	public BCMemoryBoss(Context context)
	{
	}

	@Override
	public void onTrimMemory(int level)
	{
		// Level 10 and every higher level clear the cache, including UI_HIDDEN (20) and the
		// background levels; RUNNING_MODERATE (5) does not.
		if(level >= TRIM_MEMORY_RUNNING_LOW)
			ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public void onLowMemory()
	{
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	}
}
