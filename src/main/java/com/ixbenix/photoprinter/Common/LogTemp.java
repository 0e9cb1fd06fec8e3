/*
 * Debug logging wrappers that send messages to Android's log under one tag, most of them with a
 * DateUtil timestamp; each method does nothing unless ComVal.DEBUG is true.
 */
package com.ixbenix.photoprinter.Common;

public class LogTemp {
	private static final String TAG = "photo_presso";

	static public void log(String value)
	{
		if(ComVal.DEBUG)
			android.util.Log.v(TAG, "[" + DateUtil.stringNowDate("mm-ss-SSS")+"] "  + value);
	}

	static public void trace(String value)
	{
		// Passing a new Exception makes the log entry carry the current stack trace.
		if(ComVal.DEBUG)
			android.util.Log.e(TAG, value + " 【Trace.】", new Exception());
	}

	static public void error(String value)
	{
		if(ComVal.DEBUG)
			android.util.Log.e(TAG, "[" + DateUtil.stringNowDate("yyyy-MM-dd HH:mm:ss")+"] " + value + " 【Error】");
	}

	static public void warning(String value)
	{
		if(ComVal.DEBUG)
			android.util.Log.e(TAG, "[" + DateUtil.stringNowDate("yyyy-MM-dd HH:mm:ss")+"] " + value + " 【Warning】");
	}
}
