/*
 * Robolectric tests of leaving MainActivity with the back key. setUp grants permissions, empties
 * the media store and records the privacy agreement so the main screen starts plainly. joinPrinter
 * puts the phone on a printer Wi-Fi and sets the static restore flag, and quit confirms the exit
 * dialog. Each test starts from a different network (a known Wi-Fi, the same Wi-Fi still joined,
 * Wi-Fi off, Wi-Fi on but unconnected) and checks what is restored and when the activity finishes.
 */
package com.ixbenix.photoprinter;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;

import com.ixbenix.photoprinter.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exit (back key -> confirm -> saved network restored -> app closed).
 */
@RunWith(RobolectricTestRunner.class)
public class MainExitTest
{
	private Application m_app;
	private WifiManager m_wifi;

	@Before
	public void setUp()
	{
		m_app = RuntimeEnvironment.getApplication();
		Host.grantPermissions();
		Host.mediaStore(null);
		m_app.getSharedPreferences("main_info", 0).edit().putBoolean("agree_privacy", true).commit();
		m_wifi = (WifiManager) m_app.getSystemService(WifiManager.class);
	}

	@After
	public void tearDown()
	{
		Host.reset();
	}

	private void connect(String ssid, int networkId)
	{
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setNetworkId(networkId);
		// The shadow WifiInfo carries only the SSID and network id given here.
		shadowOf(m_wifi).setConnectionInfo(info);
	}

	// MainSettingWifiBC's part: it joins the printer's Wi-Fi and marks the network to be restored.
	private void joinPrinter()
	{
		m_wifi.setWifiEnabled(true);
		connect("PhotoBee-1234", 9);
		MainActivity.m_IsNeedRestoreNetworkConfig = true;
	}

	private void quit(MainActivity main)
	{
		// A single back key-down opens the confirm dialog, and the activity must not finish before
		// the positive button.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.msg_really_finish), shadowOf(confirm).getMessage());
		assertFalse(main.isFinishing());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the confirmation posted.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void exitReconnectsTheSavedWifiThenCloses()
	{
		WifiConfiguration home = new WifiConfiguration();
		// WifiConfiguration SSIDs hold literal quotes, unlike the plain SSID set on WifiInfo.
		home.SSID = "\"Home\"";
		int homeId = m_wifi.addNetwork(home);
		connect("Home", homeId);
		MainActivity main = Host.startMain(null).get();
		joinPrinter();

		quit(main);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(main.getString(R.string.msg_restore_wifi_wait), shadowOf(progress).getMessage());
		// Exit must enable the Home network by its id and wait behind a progress dialog instead of
		// finishing.
		assertEquals(homeId, (int) shadowOf(m_wifi).getLastEnabledNetwork().first);
		assertFalse(main.isFinishing());

		// the phone reports the Wi-Fi back
		connect("Home", homeId);
		ConnectivityManager cm = m_app.getSystemService(ConnectivityManager.class);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// A connectivity broadcast with Wi-Fi as the active connected network ends the wait: the
		// dialog closes and the activity finishes.
		m_app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertFalse(progress.isShowing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void exitOnTheSavedWifiClosesAtOnce()
	{
		connect("Home", 3);
		MainActivity main = Host.startMain(null).get();
		MainActivity.m_IsNeedRestoreNetworkConfig = true;
		// Still on Home when exiting, so the activity finishes at once with no waiting.
		quit(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void exitTurnsWifiOffWhenMobileWasSaved()
	{
		// With Wi-Fi off at start, exit turns Wi-Fi off again, shows the mobile toast and
		// finishes.
		m_wifi.setWifiEnabled(false);
		MainActivity main = Host.startMain(null).get();
		joinPrinter();

		quit(main);
		assertEquals(main.getString(R.string.msg_restore_mobile_wait), ShadowToast.getTextOfLatestToast());
		assertFalse(m_wifi.isWifiEnabled());
		assertTrue(main.isFinishing());
	}

	@Test
	public void exitKeepsWifiOnWhenItWasOnUnconnected()
	{
		// With Wi-Fi on but unconnected at start, exit leaves Wi-Fi on, shows the Wi-Fi toast and
		// finishes.
		MainActivity main = Host.startMain(null).get();
		joinPrinter();

		quit(main);
		assertEquals(main.getString(R.string.msg_restore_wifi_wait), ShadowToast.getTextOfLatestToast());
		assertTrue(m_wifi.isWifiEnabled());
		assertTrue(main.isFinishing());
	}
}
