/*
 * Static helpers: a bracketed class-name log prefix, a keyguard check that treats a missing
 * service as unlocked, and a bounded wait for connectivity.
 */
package com.ixbenix.photoprinter.ixbenix;

import android.app.KeyguardManager;
import android.content.Context;

import com.ixbenix.photoprinter.Common.ComFun;

public class BCUtils
{
	public static String makeLogHeader(Class<?> cls)
	{
		return "[" + cls.getSimpleName() + "]";
	}

	public static boolean IsLockedScreen(Context context)
	{
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km != null && km.isKeyguardLocked();
	}

	public static void WaitNetworkConnected(Context context, int seconds)
	{
		long end = System.currentTimeMillis() + seconds * 1000L;
		// Polls every 200 ms until connected or the deadline passes; an interrupt ends the wait
		// early.
		while(!ComFun.isConnectionState(context) && System.currentTimeMillis() < end)
		{
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
}
