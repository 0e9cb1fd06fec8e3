/*
 * Tests the ways a photo enters from outside the app: the camera and the share intent. The camera
 * test registers a camera for ACTION_IMAGE_CAPTURE and the FileProvider, writes a sample into the
 * output URI the app passes, and feeds back RESULT_OK. The share test starts MainActivity with an
 * ACTION_SEND intent built by share, then delivers more shares to it through newIntent. Each path
 * must end in EditMain with the photo in MainActivity.s_canvasBitmap, or in a toast when the file
 * cannot be read.
 */
package com.ixbenix.photoprinter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.ixbenix.photoprinter.Attach.PhotoChoice;
import com.ixbenix.photoprinter.PhotoEdit.EditMain;
import com.ixbenix.photoprinter.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import static com.ixbenix.photoprinter.PhotoChoiceTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoInTest
{
	@After
	public void tearDown()
	{
		Host.reset();
	}

	static Intent share(Uri uri)
	{
		// The photo's URI goes in EXTRA_STREAM with an image type; PhotoChoiceTest builds its
		// share the same way.
		return new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri);
	}

	@Test
	public void cameraResultOpensEditorWithCapturedFile() throws Exception
	{
		// The phone's camera app answers ACTION_IMAGE_CAPTURE.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "camera.Capture";
		// Registers a camera activity so the capture intent resolves to something.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		// The provider is set up so the output URI the app builds can be opened for writing below.
		Robolectric.setupContentProvider(FileProvider.class);
		MainActivity main = PhotoChoiceTest.startWithPhotos();

		main.findViewById(R.id.iv_photo_album_top_camera).performClick();
		Intent capture = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The URI must belong to the app's file provider; writing sea.png through the content
		// resolver plays the camera's part.
		assertEquals("com.ixbenix.photoprinter.fileprovider", out.getAuthority());
		try(OutputStream stream = main.getContentResolver().openOutputStream(out))
		{
			stream.write(Files.readAllBytes(new File("samples/Holiday/sea.png").toPath()));
		}

		// After 1000 ms nothing has started, but after another 500 ms EditMain has, so the editor
		// opens between 1 and 1.5 s after the result.
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(shadowOf(main).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		next(main, EditMain.class);
		// sea.png is 1600x1000.
		assertEquals(1000, MainActivity.s_canvasBitmap.getHeight());
		assertEquals(1600, MainActivity.s_canvasBitmap.getWidth());
	}

	@Test
	public void sharedPhotosReachEditorAndUnreadableOneIsRefused()
	{
		Host.grantPermissions();
		RuntimeEnvironment.getApplication().getSharedPreferences("main_info", 0).edit().putBoolean("agree_privacy", true).commit();
		Host.mediaStore(new File("samples"));
		// A media-store photo shared while the app is closed: id 3 is Holiday/sea.png.
		ActivityController<MainActivity> controller = Host.startMain(share(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/3")));
		MainActivity main = controller.get();
		// The shared photo's path is stored in s_imagePath[0] as the activity starts, and the
		// editor follows.
		assertTrue(MainActivity.s_imagePath[0].endsWith("sea.png"));
		EditMain edit = next(main, EditMain.class);
		assertEquals(1600, MainActivity.s_canvasBitmap.getWidth());

		// A file shared to the running app closes the open editor and photo choice.
		main.findViewById(R.id.fl_photo_album_list_cell_top).performClick();
		PhotoChoice choice = next(main, PhotoChoice.class);
		File tower = new File("samples/Camera/tower.png").getAbsoluteFile();
		// newIntent delivers the share to the running activity. After idling, both open screens
		// must be finishing and tower.png's path must be in s_imagePathSendJPEG.
		controller.newIntent(share(Uri.fromFile(tower)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edit.isFinishing());
		assertTrue(choice.isFinishing());
		assertEquals(tower.getPath(), MainActivity.s_imagePathSendJPEG);
		next(main, EditMain.class);
		assertEquals(1200, MainActivity.s_canvasBitmap.getWidth());

		// A missing file still opens an editor, which finishes at once and toasts msg_file_not.
		controller.newIntent(share(Uri.fromFile(new File("samples/none.png"))));
		edit = next(main, EditMain.class);
		assertTrue(edit.isFinishing());
		assertEquals(main.getString(R.string.msg_file_not), ShadowToast.getTextOfLatestToast());
	}
}
