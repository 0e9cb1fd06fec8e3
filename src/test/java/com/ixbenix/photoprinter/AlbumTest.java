/*
 * Robolectric tests of MainActivity's album list. The start helper grants permissions, fills the
 * media store from a folder through Host and creates the activity. The tests check how albums are
 * laid out, what a tapped album sends to PhotoChoice, how denied permissions are handled and what
 * an empty store shows. Host is reset after every test.
 */
package com.ixbenix.photoprinter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixbenix.photoprinter.Attach.PhotoChoice;
import com.ixbenix.photoprinter.host.Host;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest
{
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@After
	public void tearDown()
	{
		// Runs after every test, failing ones included, so the next test starts from a fresh Host.
		Host.reset();
	}

	private MainActivity start(File photos)
	{
		Host.grantPermissions();
		Host.mediaStore(photos);
		// startMain returns an activity controller, and get() yields the created MainActivity;
		// passing null means no incoming intent.
		return Host.startMain(null).get();
	}

	@Test
	public void cameraIsTheHeaderAndTheOthersComeInRowsOfThree() throws Exception
	{
		File root = m_folder.getRoot();
		File photo = new File("samples/Holiday/sea.png");
		for(String album : new String[] { "Beach", "Camera", "Yard", "Zoo", "Alps" })
		{
			File dir = new File(root, album);
			dir.mkdir();
			Files.copy(photo.toPath(), new File(dir, "a.png").toPath());
		}
		// Camera gets a second photo, so its header reads (2) while every other album reads (1).
		Files.copy(photo.toPath(), new File(root, "Camera/b.png").toPath());

		MainActivity activity = start(root);
		ListView list = (ListView) activity.findViewById(R.id.lv_photo_album);
		// The list fills asynchronously, so the test idles up to 10000 ms for at least three rows
		// and a loaded header thumbnail.
		assertTrue(Host.idleUntil(() -> list.getChildCount() > 2
			&& ((ImageView) list.getChildAt(0).findViewById(R.id.iv_photo_album_list_cell_top)).getDrawable() != null, 10000));

		assertEquals(Arrays.asList("Camera", "(2)"), Host.texts(list.getChildAt(0)));
		// The albums were created as Beach, Yard, Zoo, Alps, but they are expected in name order
		// three per row, which leaves Zoo alone in the third row.
		assertEquals(Arrays.asList("Alps", "(1)", "Beach", "(1)", "Yard", "(1)"), Host.texts(list.getChildAt(1)));
		assertEquals(Arrays.asList("Zoo", "(1)"), Host.texts(list.getChildAt(2)));

		list.getChildAt(2).findViewById(R.id.ll_photo_album_list_cell_down_bg_1).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoChoice.class.getName(), started.getComponent().getClassName());
		assertEquals("Zoo", started.getStringExtra("bucket_name"));
		// A pick from an album is expected to allow exactly one photo.
		assertEquals(1, started.getIntExtra("max_count", 0));
		// bucket_id must be the decimal hash code of the folder's lower-cased absolute path.
		assertEquals(String.valueOf(new File(root, "Zoo").getAbsolutePath().toLowerCase().hashCode()), started.getStringExtra("bucket_id"));
	}

	@Test
	public void deniedPermissionsAreAskedOnceThenTheAlbumsStart()
	{
		// Overlays are allowed and runtime permissions are not granted, so the runtime permissions
		// are the only request made.
		ShadowSettings.setCanDrawOverlays(true);
		Host.mediaStore(null);
		MainActivity activity = Host.startMain(null).get();
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(MainActivity.MANDATORY_PERMISSIONS.length, asked.requestedPermissions.length);
		int[] denied = new int[asked.requestedPermissions.length];
		Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
		// The same request object means no second request followed the denial, and the album list
		// is still built.
		assertSame(asked, shadowOf(activity).getLastRequestedPermission());
		assertNotNull(activity.findViewById(R.id.lv_photo_album));
	}

	@Test
	public void noPhotosShowsTheNoImageText()
	{
		MainActivity activity = start(null);
		View notImage = activity.findViewById(R.id.tv_photo_album_not_image);
		// start(null) leaves the store empty; once loading ends, the empty text shows and the list
		// holds no rows.
		assertTrue(Host.idleUntil(() -> notImage.getVisibility() == View.VISIBLE, 10000));
		assertEquals(0, ((ListView) activity.findViewById(R.id.lv_photo_album)).getCount());
	}
}
