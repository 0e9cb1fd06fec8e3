/*
 * The host's part of a run (what the phone and its user do under Robolectric): grants the app's
 * permissions, fills the media-store stand-in, starts MainActivity as the launcher does, runs the
 * main looper until a condition holds, and reads or pictures what is on screen.
 */
package com.ixbenix.photoprinter.host;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbenix.photoprinter.MainActivity;
import com.ixbenix.photoprinter.SocketManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host
{
	public static MediaStoreProvider mediaStore(File photos)
	{
		MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		if(photos != null)
			provider.addFolder(photos);
		return provider;
	}

	public static void grantPermissions()
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(MainActivity.MANDATORY_PERMISSIONS);
		ShadowSettings.setCanDrawOverlays(true);
	}

	/**
	 * The phone's Wi-Fi connected to the network ssid (its address 127.0.0.1), and the app pointed
	 * at the printer stand-in as a run does: SocketManager's printer name is the SSID the Wi-Fi
	 * reports, its address 127.0.0.1.
	 */
	public static WifiManager wifi(String ssid)
	{
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		ShadowWifiInfo shadow = shadowOf(info);
		shadow.setSSID(ssid);
		shadow.setNetworkId(1);
		shadow.setInetAddress(InetAddress.getLoopbackAddress());
		shadow.setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wm).setConnectionInfo(info);
		SocketManager.m_printer_name = wm.getConnectionInfo().getSSID();
		SocketManager.m_printer_ip = "127.0.0.1";
		return wm;
	}

	public static ActivityController<MainActivity> startMain(Intent intent)
	{
		if(intent == null)
		{
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		intent.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
		// every run's printer is on this machine, never at the address the code names
		SocketManager.m_printer_ip = "127.0.0.1";
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/**
	 * Runs the main looper (and lets background tasks finish) until the condition holds.
	 */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while(true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if(condition.getAsBoolean())
				return true;
			if(System.currentTimeMillis() > end)
				return false;
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				return false;
			}
		}
	}

	/**
	 * The texts of all shown TextViews under the view, in layout order.
	 */
	public static List<String> texts(View view)
	{
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out)
	{
		if(view.getVisibility() != View.VISIBLE)
			return;
		if(view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if(view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for(int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), out);
		}
	}

	public static void screenshot(Activity activity, File file) throws IOException
	{
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	public static void reset()
	{
		ImageLoader.getInstance().destroy();
	}
}
