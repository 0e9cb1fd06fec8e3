/*
 * Checks the periodic printer status poll under Robolectric. MainActivity starts BCService, and
 * the test builds that service from the started intent; each alarm broadcast that leads to a poll
 * adds one connection to the local Printer on port 9900. The alarm helper moves the clock past 10
 * s before each broadcast and returns the printer's connection count, so a test can tell whether a
 * poll took place. Tests vary the printer's status code and the phone's state (busy socket flag,
 * keyguard, SSID), then check MainActivity.sm_alertdlg and the error_* preferences.
 */
package com.ixbenix.photoprinter.ixbenix;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BCService is instrumented so that its clock is the host's, which the test moves on 10 s per alarm. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixbenix.photoprinter.ixbenix")
public class StatusMonitorTest
{
	private Printer m_printer;
	private MainActivity m_main;
	private ServiceController<BCService> m_service;

	@Before
	public void setUp() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Host.grantPermissions();
		Host.mediaStore(null);
		Host.wifi("PhotoBee-7A21");
		m_printer = new Printer().start();
		m_main = Host.startMain(null).get();
		// The MAC is stored after launch so the error recorded below carries it.
		MainActivity.s_editor.putString("mac", "00-1A-2B-3C-4D-5E").commit();

		// The service MainActivity started, as the system would create it.
		Intent intent = shadowOf(app).getNextStartedService();
		// Resolving the intent confirms it names BCService before the service is built from it.
		assertEquals(BCService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		m_service = Robolectric.buildService(BCService.class, intent).create();
		// It registers BCReceiver for its alarm on its own thread.
		Host.idleUntil(() -> !shadowOf(app).getReceiversForIntent(new Intent("com.ixbenix.photoprinter.ixbenix.ALRAM")).isEmpty(), 5000);
	}

	@After
	public void tearDown() throws Exception
	{
		m_service.destroy();
		m_printer.stop();
		Host.reset();
	}

	/** The alarm goes off once its 10 s have passed; returns the printer's connection count after it. */
	private int alarm(int connectionsBefore) throws Exception
	{
		// 10001 ms puts the clock just past the 10 s interval. The first wait allows up to 1 s for
		// a new connection, and the second gives the reply 200 ms to reach the UI; when no poll
		// happens the full second passes.
		SystemClock.setCurrentTimeMillis(ShadowSystem.currentTimeMillis() + 10001);
		m_main.sendBroadcast(new Intent("com.ixbenix.photoprinter.ixbenix.ALRAM"));
		Host.idleUntil(() -> m_printer.connections() > connectionsBefore, 1000);
		Host.idleUntil(() -> false, 200);
		return m_printer.connections();
	}

	@Test
	public void errorCodeOpensWarningOnceAndNormalStatusClosesIt() throws Exception
	{
		m_printer.setStatus(0x8100);
		// With split replies the two status bytes arrive first and the rest 100 ms later, so the
		// app has to read one reply over two reads.
		m_printer.setSplit(true);
		assertEquals(1, alarm(0));
		assertNotNull(MainActivity.sm_alertdlg);
		assertTrue(MainActivity.sm_alertdlg.isShowing());
		// The printer sends 0x8100 low byte first, and the message shows it as "8100".
		assertEquals(m_main.getString(R.string.msg_status_error, "8100"), shadowOf(MainActivity.sm_alertdlg).getMessage().toString());
		assertEquals("8100", MainActivity.s_prefs_main_info.getString("error_cds", ""));
		assertEquals("00-1A-2B-3C-4D-5E", MainActivity.s_prefs_main_info.getString("error_macs", ""));
		// 14 characters, the length of the stored time text.
		assertEquals(14, MainActivity.s_prefs_main_info.getString("error_dts", "").length());

		AlertDialog popup = MainActivity.sm_alertdlg;
		// A second poll with the same code keeps the same dialog and adds no second code to
		// error_cds.
		assertEquals(2, alarm(1));
		assertSame(popup, MainActivity.sm_alertdlg);
		assertEquals("8100", MainActivity.s_prefs_main_info.getString("error_cds", ""));

		// A status the test treats as normal closes the dialog and sets sm_alertdlg back to null.
		m_printer.setStatus(0x6830);
		assertEquals(3, alarm(2));
		assertEquals(null, MainActivity.sm_alertdlg);
		assertFalse(popup.isShowing());
	}

	@Test
	public void noConnectionOffPrinterWifiLockedOrBusy() throws Exception
	{
		m_printer.setStatus(0x8100);
		// Each blocker in turn, a busy socket, a locked keyguard and a non-printer SSID, must stop
		// the poll outright: no connection and no dialog. Back on the printer's SSID, one poll
		// happens.
		MainActivity.s_IsBusyPrinterSocket = true;
		assertEquals(0, alarm(0));
		MainActivity.s_IsBusyPrinterSocket = false;
		shadowOf((KeyguardManager) m_main.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
		assertEquals(0, alarm(0));
		shadowOf((KeyguardManager) m_main.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(false);
		Host.wifi("HomeNet");
		assertEquals(0, alarm(0));
		assertEquals(null, MainActivity.sm_alertdlg);
		Host.wifi("PhotoBee-7A21");
		assertEquals(1, alarm(0));
	}
}
