package com.ixbenix.photoprinter.ixbenix;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives BCService's repeating alarm and runs one status check.
 */
public class BCReceiver extends WakefulBroadcastReceiver
{
	private BCService m_service;

	public BCReceiver(BCService service)
	{
		m_service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		m_service.TimeEvent();
	}
}
