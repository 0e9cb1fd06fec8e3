/*
 * Tests the printer settings screen, MainSettingWifiBC, against a Printer fake started in setUp
 * while the host's Wi-Fi reports the printer's network. The screen is reached through
 * MainActivity's settings button and MainSetting's printer row. It then reads status, MAC and
 * version, and total in turn and fills its rows. Other tests drive the firmware update from
 * SYSTEM_PRINTER.rbn, the password and auto power-off dialogs, retry after an unreachable printer,
 * and the scan list used off the printer's network. Many steps sleep or wait in real time, because
 * the screen's click gate reads the real clock.
 */
package com.ixbenix.photoprinter.Setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ixbenix.photoprinter.MainActivity;
import com.ixbenix.photoprinter.R;
import com.ixbenix.photoprinter.SocketManager;
import com.ixbenix.photoprinter.host.Host;
import com.ixbenix.photoprinter.host.Printer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrinterSettingsTest
{
	/**
	 * The fake the screen talks to. tearDown stops it, and unreachablePrinterOffersRetry replaces
	 * it with a fresh one.
	 */
	private Printer m_printer;
	private MainActivity m_main;
	/**
	 * Kept so a test can pause, stop and destroy the screen itself.
	 */
	private ActivityController<MainSettingWifiBC> m_screen;

	@Before
	public void setUp() throws Exception
	{
		Host.grantPermissions();
		Host.mediaStore(null);
		// The phone starts on the printer's network; openOffPrinterWifi switches it to HomeNet or
		// to none.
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
		// Each hop reads the intent the previous activity started and builds that activity from
		// it; the last hop must target MainSettingWifiBC.
		Intent intent = shadowOf(m_main).getNextStartedActivity();
		MainSetting setting = Robolectric.buildActivity(MainSetting.class, intent).setup().get();
		setting.findViewById(R.id.fl_main_setting_printer).performClick();
		intent = shadowOf(setting).getNextStartedActivity();
		assertEquals(MainSettingWifiBC.class.getName(), intent.getComponent().getClassName());
		m_screen = Robolectric.buildActivity(MainSettingWifiBC.class, intent);
		return m_screen.setup().get();
	}

	private static String text(Activity activity, int id)
	{
		// Both overloads throw if the id is not in the activity or dialog, because findViewById
		// then returns null.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(AlertDialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void wait(Activity activity, int id, String value)
	{
		// Waits up to 10 s for the row to show value, then asserts, so a timeout fails showing the
		// last text seen.
		Host.idleUntil(() -> value.equals(text(activity, id)), 10000);
		assertEquals(value, text(activity, id));
	}

	@Test
	public void openingShowsStatusThenMacVersionThenTotal()
	{
		// Total 1234 is read last, so waiting for it means status, MAC and version have arrived
		// too.
		m_printer.setStatus(0x6830);
		m_printer.setTotal(1234);
		m_printer.setSplit(true);
		MainSettingWifiBC screen = openPrinterSettings();
		wait(screen, R.id.tv_setting_wifi_total, "1234");
		// With no battery set, the screen shows 8.0V. MAC, version and total must also be stored
		// in main_info.
		assertEquals("8.0V", text(screen, R.id.tv_setting_wifi_batter));
		assertEquals(screen.getString(R.string.msg_status_6830), text(screen, R.id.tv_setting_wifi_print_status));
		assertEquals("00-1A-2B-3C-4D-5E", text(screen, R.id.tv_setting_wifi_mac));
		assertEquals("1.2", text(screen, R.id.tv_setting_wifi_print_version));
		assertEquals("00-1A-2B-3C-4D-5E", MainActivity.s_prefs_main_info.getString("mac", ""));
		assertEquals("1.2", MainActivity.s_prefs_main_info.getString("version", ""));
		assertEquals("1234", MainActivity.s_prefs_main_info.getString("total_count", ""));
	}

	/** Opens the settings and waits for the 0x01 -> 0x02 -> 0x04 chain to end. */
	private MainSettingWifiBC openAndWait()
	{
		MainSettingWifiBC screen = openPrinterSettings();
		// A fresh fake reports total 0, so "0" marks the end of the opening reads.
		wait(screen, R.id.tv_setting_wifi_total, "0");
		return screen;
	}

	/** The row's click gate lets one click through per 500 ms. */
	private static void click(Activity activity, int id) throws InterruptedException
	{
		// 600 ms on the real clock clears the 500 ms gate even right after an earlier click. The
		// condition in the wait after the click never holds, so the looper runs for the whole 300
		// ms.
		Thread.sleep(600);
		activity.findViewById(id).performClick();
		Host.idleUntil(() -> false, 300);
	}

	private static AlertDialog dialog(String message)
	{
		// Waits until the latest AlertDialog is showing with this message. Appending "" turns the
		// CharSequence, or null, into a String for equals.
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + "")
			&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage() + "");
		return dialog;
	}

	private static void positive(AlertDialog dialog)
	{
		// The dialog may stay open after the click; the password and power tests type into the
		// same dialog again.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> false, 200);
	}

	private static void toast(Activity activity, int id)
	{
		assertEquals(activity.getString(id), ShadowToast.getTextOfLatestToast());
	}

	private static File firmwareFile(byte[] data) throws Exception
	{
		// The firmware file sits at the root of external storage; one test deletes it to mean
		// there is no file.
		File file = new File(Environment.getExternalStorageDirectory(), "SYSTEM_PRINTER.rbn");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	@Test
	public void firmwareIsSentAndTheUpdateFollowedTo100() throws Exception
	{
		// 5000 bytes of 7, so firmware() can be compared byte for byte.
		byte[] data = new byte[5000];
		Arrays.fill(data, (byte) 7);
		firmwareFile(data);
		MainSettingWifiBC screen = openAndWait();
		// A download_version of 1.3 is newer than the printer's 1.2, so the update is offered.
		MainActivity.s_editor.putString("download_version", "1.3").commit();
		click(screen, R.id.fl_setting_wifi_print_ver);
		positive(dialog(screen.getString(R.string.msg_firmwar_update)));
		// Waits up to 15 s for the screen to finish after the update. The printer must then hold
		// the file, the stored version must be 1.3, and msg_firmwar_ok_update must be toasted.
		Host.idleUntil(screen::isFinishing, 15000);
		assertTrue(screen.isFinishing());
		assertArrayEquals(data, m_printer.firmware());
		assertEquals("1.3", MainActivity.s_prefs_main_info.getString("version", ""));
		toast(screen, R.string.msg_firmwar_ok_update);
	}

	@Test
	public void firmwareUpdatePollingEndsWithTheScreen() throws Exception
	{
		firmwareFile(new byte[100]);
		MainSettingWifiBC screen = openAndWait();
		MainActivity.s_editor.putString("download_version", "1.3").commit();
		click(screen, R.id.fl_setting_wifi_print_ver);
		positive(dialog(screen.getString(R.string.msg_firmwar_update)));
		// the update's first status (50 %) came, and the next is due in 1.5 s
		Host.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && ((ProgressDialog) d).getProgress() == 50), 10000);
		// Connections are counted at 50 %. After the screen is destroyed, 2 s passes, beyond the
		// 1.5 s step, and the count must not have grown.
		int connections = m_printer.connections();
		m_screen.pause().stop().destroy();
		Thread.sleep(2000);
		assertEquals(connections, m_printer.connections());
	}

	@Test
	public void firmwareRefusedWithoutNewerFileWithLowBatteryOrOnAPrinterError() throws Exception
	{
		// Battery 73 shows as 7.3V and toasts msg_battery_not on opening. Each later click then
		// meets one refusal: no file; download 1.2, equal to the printer's; download 1.3 but still
		// no file; a file but low battery; battery 80 with status 0x6f00. The printer never
		// receives firmware.
		m_printer.setBattery(73);
		MainSettingWifiBC screen = openAndWait();
		assertEquals("7.3V", text(screen, R.id.tv_setting_wifi_batter));
		toast(screen, R.string.msg_battery_not);
		new File(Environment.getExternalStorageDirectory(), "SYSTEM_PRINTER.rbn").delete();
		click(screen, R.id.fl_setting_wifi_print_ver);
		positive(dialog(screen.getString(R.string.msg_firmwar_not)));
		MainActivity.s_editor.putString("download_version", "1.2").commit();
		click(screen, R.id.fl_setting_wifi_print_ver);
		positive(dialog(screen.getString(R.string.msg_firmwar_top)));
		MainActivity.s_editor.putString("download_version", "1.3").commit();
		click(screen, R.id.fl_setting_wifi_print_ver);
		positive(dialog(screen.getString(R.string.msg_firmwar_not)));
		firmwareFile(new byte[100]);
		click(screen, R.id.fl_setting_wifi_print_ver);
		positive(dialog(screen.getString(R.string.msg_firmwar_update_not_battery)));
		m_printer.setBattery(80);
		m_printer.setStatus(0x6f00);
		click(screen, R.id.fl_setting_wifi_print_ver);
		dialog(screen.getString(R.string.msg_firmwar_update_not_info));
		assertEquals(null, m_printer.firmware());
	}

	@Test
	public void wifiPasswordChangedOnlyForTwoEqualValidEntries() throws Exception
	{
		MainSettingWifiBC screen = openAndWait();
		click(screen, R.id.fl_setting_wifi_wifi_pass);
		AlertDialog dialog = dialog(screen.getString(R.string.msg_change_password_please));
		EditText in1 = (EditText) dialog.findViewById(R.id.et_wifi_input1);
		EditText in2 = (EditText) dialog.findViewById(R.id.et_wifi_input2);
		// Secret-1 is cleared from the field as typed, and msg_en_and_number_small is toasted.
		in1.setText("Secret-1");
		assertEquals("", in1.getText().toString());
		toast(screen, R.string.msg_en_and_number_small);
		// abc12 is equal in both fields but still refused with msg_wifi_password.
		in1.setText("abc12");
		in2.setText("abc12");
		positive(dialog);
		toast(screen, R.string.msg_wifi_password);
		// Unequal entries are refused, and the printer keeps 12345678. Equal newpass99 is sent,
		// the screen finishes, and the value is saved both as print_password and under the quoted
		// SSID key.
		in1.setText("newpass99");
		in2.setText("newpass98");
		positive(dialog);
		toast(screen, R.string.msg_wifi_password_compare_not);
		assertEquals("12345678", m_printer.password());
		in2.setText("newpass99");
		positive(dialog);
		Host.idleUntil(screen::isFinishing, 10000);
		assertEquals("newpass99", m_printer.password());
		toast(screen, R.string.msg_change_password_ok);
		SharedPreferences prefs = screen.getSharedPreferences("my_info", 0);
		assertEquals("newpass99", prefs.getString("print_password", ""));
		assertEquals("newpass99", prefs.getString("\"PhotoBee-7A21\"_password", ""));
	}

	@Test
	public void autoPowerOffShowsPrinterMinutesAndSets5To30() throws Exception
	{
		MainSettingWifiBC screen = openAndWait();
		click(screen, R.id.fl_setting_wifi_power);
		AlertDialog dialog = dialog(screen.getString(R.string.msg_auto_power_menual));
		EditText minutes = (EditText) dialog.findViewById(R.id.et_power_input1);
		// The dialog starts at the printer's 10 minutes. 31 is outside 5..30, so it is refused and
		// the printer keeps 10; 25 is then sent.
		assertEquals("10", minutes.getText().toString());
		minutes.setText("31");
		positive(dialog);
		toast(screen, R.string.msg_auto_power_up_down);
		assertEquals(10, m_printer.powerOff());
		minutes.setText("25");
		positive(dialog);
		// The new value and the success toast arrive asynchronously, so the wait covers both.
		Host.idleUntil(() -> m_printer.powerOff() == 25 && screen.getString(R.string.msg_change_auto_power_ok).equals(ShadowToast.getTextOfLatestToast()), 10000);
		toast(screen, R.string.msg_change_auto_power_ok);
		assertEquals(25, m_printer.powerOff());
	}

	@Test
	public void unreachablePrinterOffersRetry() throws Exception
	{
		// The printer is down before opening, so the first request fails and leaves a retry
		// dialog.
		m_printer.stop();
		MainSettingWifiBC screen = openPrinterSettings();
		AlertDialog dialog = dialog(screen.getString(R.string.msg_request_failed));
		// the printer's version was never read: a downloaded one counts as newer
		MainActivity.s_editor.putString("download_version", "1.3").commit();
		click(screen, R.id.fl_setting_wifi_print_ver);
		positive(dialog(screen.getString(R.string.msg_firmwar_not)));
		// A new fake starts before retry is pressed on the still-open dialog, and the reads then
		// complete with total 0.
		m_printer = new Printer().start();
		positive(dialog);
		wait(screen, R.id.tv_setting_wifi_total, "0");
	}

	/** Off the printer's Wi-Fi: the settings open the scan list; waits for it and returns it. */
	private ListView scanList()
	{
		// Waits for a dialog whose lv_wifi_dialog has an adapter. Of the two scan results only one
		// row is listed, and the header must sit above the list.
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_wifi_dialog) != null
			&& ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_wifi_dialog)).getAdapter() != null, 10000);
		ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_wifi_dialog);
		assertEquals(1, list.getAdapter().getCount());
		View header = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_wifi_dialog_header);
		int[] headerAt = new int[2], listAt = new int[2];
		header.getLocationInWindow(headerAt);
		list.getLocationInWindow(listAt);
		assertTrue("list below its header", header.getHeight() > 0 && listAt[1] >= headerAt[1] + header.getHeight());
		// getView with a null convertView builds a new cell, so its click is reached without
		// laying the list out; the tap picks the listed network.
		list.getAdapter().getView(0, null, list).findViewById(R.id.ll_wifi_cell_line).performClick();
		Host.idleUntil(() -> false, 200);
		return list;
	}

	/**
	 * On another Wi-Fi (or none: the printer's network can then not be joined); the run names the
	 * printer's SSID. The host's Wi-Fi joins whatever network the app connects to.
	 */
	private MainSettingWifiBC openOffPrinterWifi(boolean onWifi)
	{
		WifiManager wm = Host.wifi("HomeNet");
		// An empty WifiInfo replaces the connection, so the phone is on no network.
		if(!onWifi)
			shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance());
		// The printer SSID is set in quotes, the form WifiConfiguration uses for SSIDs.
		SocketManager.m_printer_name = "\"PhotoBee-7A21\"";
		shadowOf(wm).setScanResults(Arrays.asList(ShadowScanResult.newInstance("PhotoBee-7A21", "00:1a:2b:3c:4d:5e", "[WPA2-PSK-CCMP]", -40, 2412),
			ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP]", -50, 2437)));
		return openPrinterSettings();
	}

	@Test
	public void scanListTapConnectsWithSavedPassword()
	{
		// saved as the app saves it, under the connected network's quoted SSID; another printer's since
		m_main.getSharedPreferences("my_info", 0).edit().putString("\"PhotoBee-7A21\"_password", "saved1234").putString("print_password", "other5678").commit();
		MainSettingWifiBC screen = openOffPrinterWifi(true);
		scanList();
		WifiManager wm = (WifiManager) screen.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> networks = wm.getConfiguredNetworks();
		// The tap must add a configuration for the quoted printer SSID, with the saved password
		// quoted as WPA keys are written, and enable it. The host then joins it and the opening
		// reads finish with total 0.
		assertEquals("\"PhotoBee-7A21\"", networks.get(0).SSID);
		assertEquals("\"saved1234\"", networks.get(0).preSharedKey);
		assertTrue(shadowOf(wm).isNetworkEnabled(networks.get(0).networkId));
		wait(screen, R.id.tv_setting_wifi_total, "0");
	}

	@Test
	public void failedConnectionAsksPasswordThenShowsManualGuide() throws Exception
	{
		MainSettingWifiBC screen = openOffPrinterWifi(false);
		scanList();
		// An authentication error from the supplicant must prompt for the password; the prompt's
		// view is the EditText itself.
		screen.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		AlertDialog prompt = dialog(screen.getString(R.string.msg_wifi_password_connect_fail));
		EditText password = (EditText) shadowOf(prompt).getView();
		// abc is refused with msg_wifi_password. mypass123 is accepted and brings the scan list
		// back after the gate. With no network joinable, the manual guide appears within 15 s and
		// must quote the entered password.
		password.setText("abc");
		positive(prompt);
		toast(screen, R.string.msg_wifi_password);
		password.setText("mypass123");
		positive(prompt);
		Thread.sleep(600);
		scanList();
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_wifi_dialog_power_check_manual) != null, 15000);
		String guide = text(ShadowAlertDialog.getLatestAlertDialog(), R.id.tv_wifi_dialog_power_check_manual);
		assertTrue(guide, guide.contains("mypass123"));
	}
}
