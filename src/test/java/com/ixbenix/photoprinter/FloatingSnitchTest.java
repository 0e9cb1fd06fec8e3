/*
 * Robolectric tests of the FloatingSnitch service. One test checks that MainActivity starts the
 * service only once overlays are allowed and the activity resumes. The other fakes the top task
 * through the ActivityManager shadow and sends touch events straight to the overlay view. It
 * checks visibility per package, drag clamping, edge snapping, a tap opening MainActivity, and the
 * saved position on a new start.
 */
package com.ixbenix.photoprinter;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixbenix.photoprinter.host.Host;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The floating button: started by MainActivity, shown over the gallery only, dragged, snapped,
 * kept in prefs, and a tap opens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingSnitchTest
{
	private Application m_app;

	@Before
	public void setUp()
	{
		m_app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown()
	{
		// Reset runs only when the image loader was initialised during the test.
		if(ImageLoader.getInstance().isInited())
			Host.reset();
	}

	private boolean snitchStarted()
	{
		Intent started;
		// Each entry read is consumed, and the loop returns at the first FloatingSnitch, so a
		// later call sees only later starts.
		while((started = shadowOf(m_app).getNextStartedService()) != null)
		{
			if(started.getComponent() != null && FloatingSnitch.class.getName().equals(started.getComponent().getClassName()))
				return true;
		}
		return false;
	}

	@Test
	public void mainStartsItOnceOverlaysAreAllowed()
	{
		Host.grantPermissions();
		ShadowSettings.setCanDrawOverlays(false);
		Host.mediaStore(null);
		m_app.getSharedPreferences("main_info", 0).edit().putBoolean("agree_privacy", true).commit();
		ActivityController<MainActivity> main = Host.startMain(null);
		// Overlays are not allowed yet, so no FloatingSnitch start may be queued.
		assertFalse(snitchStarted());
		// the user allows it in the settings screen checkPermission opened, then comes back
		ShadowSettings.setCanDrawOverlays(true);
		// Only this pause and resume, after the permission turns on, may start the service.
		main.pause().resume();
		assertTrue(snitchStarted());
	}

	private void top(String packageName)
	{
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Makes the given package the only running task, with an invented activity name.
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf(m_app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	private static void touch(View view, int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		// The event is built with no meta state and recycled after dispatch.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void overlayShowsOverGalleryDragsSnapsKeepsPlaceAndOpensApp()
	{
		WindowManager wm = m_app.getSystemService(WindowManager.class);
		top("com.other.app");
		ServiceController<FloatingSnitch> service = Robolectric.buildService(FloatingSnitch.class).create();
		// Idling lets the service add its view before the views are read.
		ShadowLooper.idleMainLooper();
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		// The overlay is the last view added to the window manager.
		View button = views.get(views.size() - 1);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		int maxX = width - button.getWidth();
		assertTrue(button.getWidth() > 0);
		assertEquals(width, params.x);
		// It starts with x at the full screen width and y at height/3*2, with integer division
		// first.
		assertEquals(height / 3 * 2, params.y);
		// It stays hidden while another app is on top.
		assertEquals(View.GONE, button.getVisibility());

		top("com.sec.android.gallery3d");
		// A second of looper time lets the service re-check the top task and show the button for
		// the gallery.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, button.getVisibility());

		// a tap opens the app
		touch(button, MotionEvent.ACTION_DOWN, 300, 300);
		touch(button, MotionEvent.ACTION_UP, 300, 300);
		Intent opened = shadowOf(m_app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		// A down and up at one point counts as a tap. After it, x is maxX, the rightmost place
		// where the whole button fits.
		assertEquals(maxX, params.x);

		// dragged past the bottom right corner: kept on screen, snaps right
		int maxY = height - button.getHeight();
		touch(button, MotionEvent.ACTION_DOWN, 300, 300);
		touch(button, MotionEvent.ACTION_MOVE, 300 + width, 300 + height);
		// A move of a full screen past the corner is clamped to maxX and maxY.
		assertEquals(maxX, params.x);
		assertEquals(maxY, params.y);
		touch(button, MotionEvent.ACTION_UP, 300 + width, 300 + height);
		assertEquals(maxX, params.x);

		// dragged left of the middle: follows the finger, then snaps to the left edge
		touch(button, MotionEvent.ACTION_DOWN, 300, 300);
		touch(button, MotionEvent.ACTION_MOVE, 300 - maxX + 40, 250);
		// The drag is relative: from maxX, dx = 40 - maxX lands x at 40, and from maxY, dy = -50
		// lands y at maxY - 50.
		assertEquals(40, params.x);
		assertEquals(maxY - 50, params.y);
		touch(button, MotionEvent.ACTION_UP, 300 - maxX + 40, 250);
		// x=40 is left of the middle, so the release snaps x to 0, and a drag's release opens
		// nothing.
		assertEquals(0, params.x);
		assertNull(shadowOf(m_app).getNextStartedActivity());

		top("com.sec.android.app.launcher");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// With the launcher on top the button is hidden again.
		assertEquals(View.GONE, button.getVisibility());

		// stopped, it no longer watches the top task
		service.destroy();
		top("com.sec.android.gallery3d");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After destroy, the gallery on top no longer shows the button.
		assertEquals(View.GONE, button.getVisibility());

		// the position is kept: a new start puts it on the left, at the same height
		Robolectric.buildService(FloatingSnitch.class).create();
		views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		params = (WindowManager.LayoutParams) views.get(views.size() - 1).getLayoutParams();
		// A new instance returns to the kept place: the left edge at maxY - 50.
		assertEquals(0, params.x);
		assertEquals(maxY - 50, params.y);
	}
}
