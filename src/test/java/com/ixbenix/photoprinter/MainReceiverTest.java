/*
 * Drives MainActivity through broadcasts sent by ComFun.sendBC under the MainActivity action, each
 * carrying one result word, and checks what the screen does in reply: a wait dialog, a reloaded
 * album list, a toast, or finishing. setUp grants permissions, creates an empty host media store
 * and commits privacy consent before any activity starts. tearDown resets the host only when the
 * image loader was initialised. The last test checks through the package manager which receivers
 * the manifest registers for boot and package broadcasts.
 */
package com.ixbenix.photoprinter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.host.Host;
import com.ixbenix.photoprinter.host.MediaStoreProvider;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's messages (action com.ixbenix.photoprinter.MainActivity, extra "result").
 */
@RunWith(RobolectricTestRunner.class)
public class MainReceiverTest
{
	/**
	 * Created empty in setUp. The reload test adds one photo to it before each reload.
	 */
	private MediaStoreProvider m_media;

	@Before
	public void setUp()
	{
		Host.grantPermissions();
		m_media = Host.mediaStore(null);
		// Consent is committed before each test starts MainActivity; PhotoChoiceTest and
		// PhotoInTest repeat the same step.
		RuntimeEnvironment.getApplication().getSharedPreferences("main_info", 0).edit().putBoolean("agree_privacy", true).commit();
	}

	@After
	public void tearDown()
	{
		// Host.reset runs only when ImageLoader has been initialised; the manifest test starts no
		// activity.
		if(ImageLoader.getInstance().isInited())
			Host.reset();
	}

	/**
	 * Broadcasts the result under MainActivity's action, then idles the main looper so the
	 * registered receiver has handled it before the caller asserts.
	 */
	private static void send(String result)
	{
		ComFun.sendBC(RuntimeEnvironment.getApplication(), "com.ixbenix.photoprinter.MainActivity", result);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void resultsShowProgressAlbumsAndToast()
	{
		MainActivity main = Host.startMain(null).get();
		// With no photos the "no image" label becomes visible; waiting up to 5000 ms for it means
		// the first album load has ended before any broadcast is sent.
		assertTrue(Host.idleUntil(() -> main.findViewById(R.id.tv_photo_album_not_image).getVisibility() == View.VISIBLE, 5000));

		// Each of these results must show a ProgressDialog with the msg_wait message; it is
		// dismissed so only one wait dialog is open when the next result arrives.
		for(String result : new String[] { "main_status_send", "re_login" })
		{
			send(result);
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(result, progress.isShowing());
			assertEquals(main.getString(R.string.msg_wait), shadowOf((ProgressDialog) progress).getMessage());
			progress.dismiss();
		}

		// each reload shows the photo added since
		String[] reloads = { "init_album", "start", "consent" };
		// The store holds i + 1 photos at each send, so the list must show that count. For
		// example, the third pass (consent) must show "(3)", which only a reload after the third
		// addPhoto produces. Once any photo is listed, the not-image label must be GONE.
		for(int i = 0; i < reloads.length; i++)
		{
			m_media.addPhoto(new File("samples/Camera/sunrise.png"), "Camera", 1);
			send(reloads[i]);
			String count = "(" + (i + 1) + ")";
			assertTrue(reloads[i], Host.idleUntil(() -> Host.texts(main.findViewById(R.id.lv_photo_album)).contains(count), 5000));
			assertEquals(View.GONE, main.findViewById(R.id.tv_photo_album_not_image).getVisibility());
		}

		// outofmemory is answered with a toast only, carrying msg_outofmemory_try_again.
		send("outofmemory");
		assertEquals(main.getString(R.string.msg_outofmemory_try_again), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void finishingResultsCloseTheApp()
	{
		ActivityController<MainActivity> controller = null;
		// Each result gets a freshly started MainActivity, and the previous one is destroyed
		// first, so one finishing result cannot mask another.
		for(String result : new String[] { "finish", "cancel", "finish_home", "finish_forced" })
		{
			if(controller != null)
				controller.destroy();
			controller = Host.startMain(null);
			assertFalse(controller.get().isFinishing());
			send(result);
			assertTrue(result, controller.get().isFinishing());
		}
	}

	/**
	 * Resolves an intent limited to this package against the registered receivers. Returns the
	 * class name only when exactly one matches and null otherwise, so a double registration also
	 * fails the assertEquals.
	 */
	private static String receiverFor(String action, Uri data)
	{
		Intent intent = new Intent(action, data).setPackage("com.ixbenix.photoprinter");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(intent, 0);
		return found.size() == 1 ? found.get(0).activityInfo.name : null;
	}

	// StartReceiver and PackageReceiver do nothing by design; the manifest must register them.
	@Test
	public void manifestRegistersStartAndPackageReceivers()
	{
		// The package broadcasts are queried with a package: data URI naming this app.
		Uri app = Uri.parse("package:com.ixbenix.photoprinter");
		assertEquals(StartReceiver.class.getName(), receiverFor(Intent.ACTION_BOOT_COMPLETED, null));
		assertEquals(PackageReceiver.class.getName(), receiverFor(Intent.ACTION_PACKAGE_ADDED, app));
		assertEquals(PackageReceiver.class.getName(), receiverFor(Intent.ACTION_PACKAGE_REPLACED, app));
	}
}
