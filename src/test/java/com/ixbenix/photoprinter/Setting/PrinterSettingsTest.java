package com.ixbenix.photoprinter.Setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.ixbenix.photoprinter.MainActivity;
import com.ixbenix.photoprinter.R;
import com.ixbenix.photoprinter.host.Host;
import com.ixbenix.photoprinter.host.Printer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrinterSettingsTest
{
	private Printer m_printer;
	private MainActivity m_main;

	@Before
	public void setUp() throws Exception
	{
		Host.grantPermissions();
		Host.mediaStore(null);
		Host.wifi("PhotoBee-7A21");
		m_printer = new Printer().start();
		m_main = Host.startMain(null).get();
	}

	@After
	public void tearDown() throws Exception
	{
		m_printer.stop();
		Host.reset();
	}

	/** MainActivity's settings button -> MainSetting -> its printer row -> MainSettingWifiBC. */
	private MainSettingWifiBC openPrinterSettings()
	{
		m_main.findViewById(R.id.iv_photo_album_top_setting).performClick();
		Intent intent = shadowOf(m_main).getNextStartedActivity();
		MainSetting setting = Robolectric.buildActivity(MainSetting.class, intent).setup().get();
		setting.findViewById(R.id.fl_main_setting_printer).performClick();
		intent = shadowOf(setting).getNextStartedActivity();
		assertEquals(MainSettingWifiBC.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainSettingWifiBC.class, intent).setup().get();
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void wait(Activity activity, int id, String value)
	{
		Host.idleUntil(() -> value.equals(text(activity, id)), 10000);
		assertEquals(value, text(activity, id));
	}

	@Test
	public void openingShowsStatusThenMacVersionThenTotal()
	{
		m_printer.setStatus(0x6830);
		m_printer.setTotal(1234);
		MainSettingWifiBC screen = openPrinterSettings();
		wait(screen, R.id.tv_setting_wifi_total, "1234");
		assertEquals("8.0V", text(screen, R.id.tv_setting_wifi_batter));
		assertEquals(screen.getString(R.string.msg_status_6830), text(screen, R.id.tv_setting_wifi_print_status));
		assertEquals("00-1A-2B-3C-4D-5E", text(screen, R.id.tv_setting_wifi_mac));
		assertEquals("1.2", text(screen, R.id.tv_setting_wifi_print_version));
		assertEquals("00-1A-2B-3C-4D-5E", MainActivity.s_prefs_main_info.getString("mac", ""));
		assertEquals("1.2", MainActivity.s_prefs_main_info.getString("version", ""));
		assertEquals("1234", MainActivity.s_prefs_main_info.getString("total_count", ""));
	}
}
