/*
 * Settings activity with two tappable views: the back icon finishes it, and the printer row opens
 * MainSettingWifiBC. It keeps no state, and onClick tells the two views apart by id.
 */
package com.ixbenix.photoprinter.Setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.ixbenix.photoprinter.R;

/**
 * The settings screen: a back button and the entry to the printer settings.
 */
public class MainSetting extends Activity implements OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_setting);

		findViewById(R.id.iv_main_setting_back).setOnClickListener(this);
		findViewById(R.id.fl_main_setting_printer).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_main_setting_back:
				finish();
				break;
			case R.id.fl_main_setting_printer:
				startActivity(new Intent(this, MainSettingWifiBC.class));
				// Passing 0 for both the enter and exit animations makes the switch to the printer
				// screen instant.
				overridePendingTransition(0, 0);
				break;
		}
	}
}
