/*
 * Drives MainActivity under Robolectric against a local WebService rooted at a temporary folder,
 * and checks the app's web jobs: offering and downloading newer firmware, sending saved printer
 * errors at start or exit, recording privacy consent, and opening the shop page. Each test first
 * stores preferences and launches the activity through start. It then steps the main looper with
 * Host.idleUntil while watching the latest alert dialog and the lists the service records
 * (m_checks, m_errors, m_consents). The network helper swaps the shadowed connectivity and Wi-Fi
 * state between steps, and web stops or restarts the service mid-test so a request gets no answer.
 */
package com.ixbenix.photoprinter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.ixbenix.photoprinter.Common.ComVal;
import com.ixbenix.photoprinter.PhotoEdit.EditBeforeAfter;
import com.ixbenix.photoprinter.host.Host;
import com.ixbenix.photoprinter.host.WebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebServiceJobsTest
{
	/**
	 * A fresh folder for each test; tests publish firmware by writing files such as pb_1.6.rbn
	 * into it, and the service is built on its root.
	 */
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();
	/**
	 * Null whenever the service is down.
	 */
	private WebService m_web;

	@Before
	public void setUp() throws IOException
	{
		// Permissions and an empty media store are in place before any activity starts; the
		// service is up by default, so a test that wants no answer must stop it itself.
		Host.grantPermissions();
		Host.mediaStore(null);
		web(true);
	}

	@After
	public void tearDown() throws IOException
	{
		// Stops whichever service is current, including one a test restarted.
		web(false);
		Host.reset();
	}

	private void web(boolean up) throws IOException
	{
		// Any running instance is stopped first, so web(true) on a live service restarts it and
		// web(false) on a stopped one does nothing.
		if(m_web != null)
			m_web.stop();
		m_web = up ? new WebService(m_tmp.getRoot()).start() : null;
	}

	private static SharedPreferences prefs()
	{
		// The preferences file that start writes version, consent and MAC into, and that the
		// assertions read back.
		return RuntimeEnvironment.getApplication().getSharedPreferences("main_info", Context.MODE_PRIVATE);
	}

	/** type -1: offline; ssid: what the Wi-Fi reports. */
	private static void network(int type, String ssid) throws IOException
	{
		Context app = RuntimeEnvironment.getApplication();
		// A negative type clears the active network, so the app sees none; any other type gives a
		// connected network of that type.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
			: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// A fixed address and the COMPLETED supplicant state make the Wi-Fi look associated, so
		// only the SSID changes from call to call.
		shadowOf(info).setInetAddress(InetAddress.getByName("192.0.2.7"));
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	private static boolean shows(int message)
	{
		String text = RuntimeEnvironment.getApplication().getString(message);
		// A dialog counts only if it is the latest one, still showing, and its message equals the
		// resolved text, so an older dialog with the same text does not match; gives up and
		// returns false after 10 s.
		return Host.idleUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && text.equals(String.valueOf(shadowOf(dialog).getMessage()));
		}, 10000);
	}

	private static void ok()
	{
		// Clicks OK on the latest dialog, then idles the looper so the click's work runs before
		// the test goes on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private byte[] firmware(String name, int seed) throws IOException
	{
		byte[] bytes = new byte[3000];
		// A fixed seed gives the same 3000 bytes each time, so a test can change one byte and
		// later restore it exactly.
		new Random(seed).nextBytes(bytes);
		Files.write(new File(m_tmp.getRoot(), name).toPath(), bytes);
		return bytes;
	}

	private static MainActivity start(boolean agreed, String version)
	{
		// commit writes synchronously, so the values are stored before MainActivity is launched.
		prefs().edit().putBoolean("agree_privacy", agreed).putString("version", version).putString("mac", "00-11-22-33-44-55").commit();
		MainActivity main = Host.startMain(null).get();
		// One second of looper time for the start-up jobs to post their work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return main;
	}

	@Test
	public void newerFirmwareIsDownloadedWithProgressAndChecked() throws IOException
	{
		byte[] bytes = firmware("pb_1.6.rbn", 1);
		start(true, "1.5");
		assertTrue(shows(R.string.msg_firmwar_menu));
		ok();
		assertTrue(shows(R.string.msg_firmwar_download_ok));
		// The progress dialog is picked out of all shown dialogs because the latest one is the
		// success message; it must be closed, with max and progress both 3000, the file size.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
		assertFalse(progress.isShowing());
		assertEquals(bytes.length, progress.getMax());
		assertEquals(bytes.length, progress.getProgress());
		// The download lands in external storage under a fixed name, equal byte for byte to the
		// served file.
		assertArrayEquals(bytes, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "SYSTEM_PRINTER.rbn").toPath()));
		assertEquals("1.6", prefs().getString("download_version", ""));
	}

	@Test
	public void aChecksumThatDiffersFailsAndOffersARetry() throws IOException
	{
		byte[] bytes = firmware("pb_1.6.rbn", 1);
		start(true, "1.5");
		assertTrue(shows(R.string.msg_firmwar_menu));
		// The first byte is changed after the offer is shown but before OK; the test expects the
		// check to fail, download_version to stay empty and no success message in any shown
		// dialog.
		bytes[0]++;
		Files.write(new File(m_tmp.getRoot(), "pb_1.6.rbn").toPath(), bytes);
		ok();
		assertTrue(shows(R.string.msg_firmwar_download_fail));
		assertEquals("", prefs().getString("download_version", ""));
		String done = RuntimeEnvironment.getApplication().getString(R.string.msg_firmwar_download_ok);
		for(Dialog dialog : ShadowDialog.getShownDialogs())
			assertNotEquals(done, String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));

		// Restoring the byte and pressing OK on the failure dialog retries, and the same content
		// now passes.
		bytes[0]--;
		Files.write(new File(m_tmp.getRoot(), "pb_1.6.rbn").toPath(), bytes);
		ok();
		assertTrue(shows(R.string.msg_firmwar_download_ok));
		assertEquals("1.6", prefs().getString("download_version", ""));
	}

	@Test
	public void nothingNewerShowsNothingAndThePrinterWifiGetsNoDownload() throws IOException
	{
		// the service answers its error page
		firmware("pb_new.rbn", 1);
		start(true, "1.5");
		// The condition is always false, so this just runs the looper for 1.5 s; a file name
		// without a version must bring up no dialog in that time.
		Host.idleUntil(() -> false, 1500);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Deleted so the next published file is the only one in the folder.
		new File(m_tmp.getRoot(), "pb_new.rbn").delete();

		firmware("pb_1.5.rbn", 1);
		start(true, "1.5");
		// With equal versions the service records exactly one check, "1.5 -> 0", and 300 ms more
		// of idling shows no second check and no dialog follows.
		assertTrue(Host.idleUntil(() -> m_web.m_checks.size() == 1, 10000));
		Host.idleUntil(() -> false, 300);
		assertEquals(Arrays.asList("1.5 -> 0"), m_web.m_checks);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		firmware("pb_1.7.rbn", 2);
		start(true, "1.5");
		assertTrue(shows(R.string.msg_firmwar_menu));
		// The Wi-Fi switches to a printer-style SSID after the offer is shown, so pressing OK must
		// ask for a network restart and write no firmware file.
		network(ConnectivityManager.TYPE_WIFI, "PhotoBee-0001");
		ok();
		assertTrue(shows(R.string.msg_network_restart));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "SYSTEM_PRINTER.rbn").exists());
	}

	private static void saveErrors()
	{
		// Two errors kept as parallel lists joined by "_": the MAC, code and time in the same
		// position belong together.
		prefs().edit().putString("error_macs", "00-11-22-33-44-55_00-11-22-33-44-55").putString("error_cds", "8000_9000")
			.putString("error_dts", "20261216100000_20261216100500").commit();
	}

	private static void exit(MainActivity main)
	{
		// Back asks for confirmation; the activity finishes only after OK, and that exit path is
		// where the remaining errors are sent.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shows(R.string.msg_really_finish));
		ok();
		assertTrue(Host.idleUntil(main::isFinishing, 10000));
	}

	@Test
	public void savedErrorsAreSentAtStartAndClearedByTheAnswer()
	{
		saveErrors();
		start(true, "");
		// Emptied codes mark the answered send; the service received each error as "MAC code
		// time", in stored order.
		assertTrue(Host.idleUntil(() -> prefs().getString("error_cds", "").isEmpty(), 10000));
		assertEquals(Arrays.asList("00-11-22-33-44-55 8000 20261216100000", "00-11-22-33-44-55 9000 20261216100500"), m_web.m_errors);
	}

	@Test
	public void errorsWithNoAnswerAtStartAreSentAtExit() throws IOException
	{
		// With the service down at start the codes still leave the preferences, and the test
		// expects both errors to be sent at exit once the service is back.
		web(false);
		saveErrors();
		MainActivity main = start(true, "");
		assertTrue(Host.idleUntil(() -> prefs().getString("error_cds", "").isEmpty(), 10000));
		web(true);
		exit(main);
		assertEquals(2, m_web.m_errors.size());
		assertEquals("", prefs().getString("error_cds", ""));
	}

	@Test
	public void offlineAtStartTheErrorsAreKeptWhenTheExitGetsNoAnswer() throws IOException
	{
		network(-1, "Home");
		saveErrors();
		MainActivity main = start(true, "");
		// Offline at start, the stored codes are emptied all the same.
		assertEquals("", prefs().getString("error_cds", ""));
		network(ConnectivityManager.TYPE_MOBILE, "");
		web(false);
		exit(main);
		// An exit that gets no answer puts the original codes and times back into storage.
		assertEquals("8000_9000", prefs().getString("error_cds", ""));
		assertEquals("20261216100000_20261216100500", prefs().getString("error_dts", ""));
	}

	@Test
	public void consentIsAskedUntilTheServiceHasIt() throws IOException
	{
		// Without stored consent MainActivity starts EditBeforeAfter, and the test builds that
		// screen from the exact intent it started.
		MainActivity main = start(false, "");
		Intent asked = shadowOf(main).getNextStartedActivity();
		assertEquals(EditBeforeAfter.class.getName(), asked.getComponent().getClassName());
		EditBeforeAfter screen = Robolectric.buildActivity(EditBeforeAfter.class, asked).setup().get();
		View agree = screen.findViewById(R.id.btn_before_after_btn_agree);

		// Agree is pressed under three conditions in turn: printer Wi-Fi, no network, then home
		// Wi-Fi with the service down. Each shows its own dialog, and consent stays unset.
		network(ConnectivityManager.TYPE_WIFI, "PhotoBee-0001");
		agree.performClick();
		assertTrue(shows(R.string.msg_wifi_network_disconnect));
		network(-1, "Home");
		agree.performClick();
		assertTrue(shows(R.string.msg_network_restart));
		network(ConnectivityManager.TYPE_WIFI, "Home");
		web(false);
		agree.performClick();
		assertTrue(shows(R.string.msg_send_server_fail_re));
		assertFalse(MainActivity.IsAgreedPrivacy());

		web(true);
		// With the service back, OK on the failure dialog retries: the service records one
		// consent, consent is stored and the screen finishes.
		ok();
		assertTrue(Host.idleUntil(screen::isFinishing, 10000));
		assertTrue(MainActivity.IsAgreedPrivacy());
		assertEquals(1, m_web.m_consents.size());
		// A second launch must not open the consent screen again.
		Host.startMain(null);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void thePayButtonOpensTheShop()
	{
		MainActivity main = start(true, "");
		// The pay button starts WebPay tagged with start_point "mainactivity"; WebPay loads
		// ComVal.URL_WEBPAY into its WebView, and its back button finishes it.
		main.findViewById(R.id.iv_photo_album_top_pay).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("mainactivity", intent.getStringExtra("start_point"));
		WebPay pay = Robolectric.buildActivity(WebPay.class, intent).setup().get();
		assertEquals(ComVal.URL_WEBPAY, shadowOf((WebView) pay.findViewById(R.id.wv_web_pay)).getLastLoadedUrl());
		pay.findViewById(R.id.iv_web_pay_top_back).performClick();
		assertTrue(pay.isFinishing());
	}
}
