/*
 * Starts and stops BCService with its intent limited to this app's package, so neither call can
 * reach another app.
 */
package com.ixbenix.photoprinter.ixbenix;

import android.content.Context;
import android.content.Intent;

public class BCServiceManager
{
	private Context m_context;

	public BCServiceManager(Context context)
	{
		m_context = context;
	}

	private Intent getIntent()
	{
		return BCService.getIntent().setPackage(m_context.getPackageName());
	}

	public void startService()
	{
		m_context.startService(getIntent());
	}

	public void stopService()
	{
		m_context.stopService(getIntent());
	}
}
