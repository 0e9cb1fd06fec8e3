/*
 * Static helpers shared by the activities. sendBC puts a "result" string on a broadcast, and the
 * screens' receivers switch on that string. There are also network and device queries and the 500
 * ms click gate. For images, the helpers read a file's size from its header only, pick a sample
 * size from the print size and collage type, and rotate a bitmap, reporting "outofmemory" to
 * MainActivity when that fails. The remaining helpers do byte and int conversions and save the
 * network to return to into MainActivity.s_editor.
 */
package com.ixbenix.photoprinter.Common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.ixbenix.photoprinter.MainActivity;

public class ComFun
{
	// The print is 1111x732.
	private static final int PRINT_LONG = 1111;
	/**
	 * The collage type divides both sides by its cell count in getImageSampleLarge.
	 */
	private static final int PRINT_SHORT = 732;

	/**
	 * Every receiver in the app reads the "result" extra, so the key must stay the same.
	 */
	public static void sendBC(Context context, String action, String result)
	{
		Intent intent = new Intent(action);
		intent.putExtra("result", result);
		context.sendBroadcast(intent);
	}

	public static boolean isConnectionState(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the result is false, not an exception.
		return info != null && info.isConnected();
	}

	public static boolean isConnectionWifiState(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Mobile data and any other non-Wi-Fi type give false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getCountry(Context context)
	{
		return context.getResources().getConfiguration().locale.getCountry();
	}

	public static String getDeviceMDN(Context context)
	{
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String mdn = tm.getLine1Number();
			// A null number, or any exception such as a refused permission, gives "".
			return mdn == null ? "" : mdn;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static String getAppVersion(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	public static boolean checkToTime(long time, long gap)
	{
		// The gap must be strictly exceeded. A stored time of 0 always passes, so the first click
		// on a screen is never dropped.
		return System.currentTimeMillis() - time > gap;
	}

	private static BitmapFactory.Options decodeBounds(String path)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is read: no pixels are decoded, and the size comes back in outWidth and
		// outHeight.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	/**
	 * Each call reads the file header again, so width and height cost two reads.
	 */
	public static int getBitmapOfWidth(String path)
	{
		return decodeBounds(path).outWidth;
	}

	public static int getBitmapOfHeight(String path)
	{
		return decodeBounds(path).outHeight;
	}

	/**
	 * The largest power-of-two sample size that still leaves the picture at least as large as its
	 * cell on the print: the whole print for one photo, a half, third or quarter for a collage.
	 */
	public static int getImageSampleLarge(int width, int height, String type)
	{
		// IMAGE_2, IMAGE_4 and IMAGE_ID give 2 cells, IMAGE_MULT gives 3, and any other type gives
		// 1.
		int cells = 1;
		if(ComVal.IMAGE_2.equals(type)) cells = 2;
		else if(ComVal.IMAGE_MULT.equals(type)) cells = 3;
		else if(ComVal.IMAGE_4.equals(type) || ComVal.IMAGE_ID.equals(type)) cells = 2;

		int needLong = PRINT_LONG / cells;
		int needShort = PRINT_SHORT / cells;
		int longSide = Math.max(width, height);
		int shortSide = Math.min(width, height);

		int sample = 1;
		// Long side is compared with long and short with short, so orientation does not matter.
		// Example: a 4000x3000 photo for IMAGE_4 needs 555x366. Sample 4 leaves 1000x750, which is
		// enough; sample 8 would leave 500, which is less than 555, so the result is 4. As a
		// single photo it gets 2. Pictures smaller than the need always get 1.
		while(longSide / (sample * 2) >= needLong && shortSide / (sample * 2) >= needShort)
			sample *= 2;
		return sample;
	}

	public static Bitmap bitmapRotateWithMessage(Context context, Bitmap bitmap, int degrees)
	{
		try
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			// Returns a new bitmap that is turned and filtered; the input is left as it was.
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		catch (OutOfMemoryError e)
		{
			// On memory failure the caller gets the input bitmap back unturned.
			sendBC(context, ComVal.BROADCAST_MAINACTIVITY, "outofmemory");
			return bitmap;
		}
	}

	public static String byteArrayToHex(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < bytes.length; i++)
		{
			if(i > 0) sb.append(' ');
			// Masking with 0xff stops sign extension: byte -1 prints as "ff". For example, {0x0a,
			// 0xff} gives "0a ff".
			sb.append(String.format("%02x", bytes[i] & 0xff));
		}
		return sb.toString();
	}

	public static byte[] CPPFormInt(byte[] bytes)
	{
		// Reverses the first four bytes, so it needs at least four; any further bytes are dropped.
		// {1,2,3,4} becomes {4,3,2,1}.
		return new byte[] { bytes[3], bytes[2], bytes[1], bytes[0] };
	}

	public static int byteArrayToInt(byte[] bytes)
	{
		// Reads big-endian: {0,0,1,2} gives 258. Applying CPPFormInt first reads little-endian.
		return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
	}

	/**
	 * Remembers the network to go back to at exit: Wi-Fi (with its SSID when connected, none when
	 * Wi-Fi is on but joined to no network) or mobile. The printer's own network is never the one
	 * to go back to, so it leaves what was saved before.
	 */
	public static void SaveNetworkInfo(WifiManager wfMgr)
	{
		WifiInfo info = wfMgr.getConnectionInfo();
		// A network id of -1 means Wi-Fi is not joined to any network.
		boolean onWifi = wfMgr.isWifiEnabled() && info != null && info.getNetworkId() != -1;
		if(onWifi && info.getSSID().contains(MainActivity.PRINT_NAME))
			return;

		// "WIFI" is stored whenever Wi-Fi is on, even when it is not joined; the SSID is then
		// stored as "".
		MainActivity.s_editor.putString("bc_network_type", wfMgr.isWifiEnabled() ? "WIFI" : "MOBILE");
		MainActivity.s_editor.putString("bc_network_ssdid", onWifi ? info.getSSID() : "");
		// commit writes synchronously before returning.
		MainActivity.s_editor.commit();
	}

	public static boolean isIntentAvailable(Context context, String action)
	{
		// True when at least one activity can handle the bare action.
		return !context.getPackageManager().queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
