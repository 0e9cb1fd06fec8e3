/*
 * Tests the path from the album list to the editor. A tap on the first album opens PhotoChoice; a
 * picked cell sets MainActivity's static image path and opens EditMain; a collage started from
 * EditMain lets several photos be numbered in pick order before OK. The static helpers tick, next,
 * startWithPhotos and pick are shared with PhotoInTest. Because the tests write MainActivity's
 * statics, tearDown restores s_type and resets the host after each test.
 */
package com.ixbenix.photoprinter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixbenix.photoprinter.Attach.PhotoChoice;
import com.ixbenix.photoprinter.Common.ComVal;
import com.ixbenix.photoprinter.PhotoEdit.EditMain;
import com.ixbenix.photoprinter.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoChoiceTest
{
	@After
	public void tearDown()
	{
		// A new process starts with the single-photo type.
		MainActivity.s_type = ComVal.IMAGE_1;
		Host.reset();
	}

	// The screens' 500 ms click gates read System.currentTimeMillis(), which runs on the real
	// clock here, so a tap waits that long in real time; then the looper runs 600 ms on.
	static void tick()
	{
		try
		{
			// 510 ms is just past the 500 ms gate on the real clock; an interrupt is swallowed and
			// only cuts the wait short.
			Thread.sleep(510);
		}
		catch (InterruptedException e)
		{
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	static <T extends Activity> T next(Activity from, Class<T> cls)
	{
		// Takes the activity that from started most recently and checks it is cls. It then builds
		// and sets up that activity with the same intent so its extras arrive. Throws if nothing
		// was started, because the intent is then null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static MainActivity startWithPhotos()
	{
		Host.grantPermissions();
		RuntimeEnvironment.getApplication().getSharedPreferences("main_info", 0).edit().putBoolean("agree_privacy", true).commit();
		// The media store is backed by the samples folder. The tests rely on Camera holding
		// tower.png and sunrise.png and Holiday holding sea.png, three photos in all.
		Host.mediaStore(new File("samples"));
		MainActivity main = Host.startMain(null).get();
		ListView list = (ListView) main.findViewById(R.id.lv_photo_album);
		// Albums load asynchronously, so this waits up to 10 s for the first row.
		assertTrue(Host.idleUntil(() -> list.getChildCount() > 0, 10000));
		return main;
	}

	static void pick(PhotoChoice choice, int position)
	{
		GridView grid = (GridView) choice.findViewById(R.id.gv_photo_choice);
		// The cell's view is passed, and its position serves as both position and id; tick then
		// clears the screen's click gate and runs what the click queued.
		grid.performItemClick(grid.getChildAt(position), position, position);
		tick();
	}

	@Test
	public void albumTapPicksPhotoIntoEditorAndSecondPickReplacesIt()
	{
		MainActivity main = startWithPhotos();
		main.findViewById(R.id.fl_photo_album_list_cell_top).performClick();
		PhotoChoice choice = next(main, PhotoChoice.class);
		GridView grid = (GridView) choice.findViewById(R.id.gv_photo_choice);
		// Camera holds two photos, and OK stays hidden in single-photo mode, where a tap alone
		// opens the editor.
		assertEquals(2, grid.getCount());
		assertTrue(Host.texts(choice.getWindow().getDecorView()).contains("Camera"));
		assertEquals(View.GONE, choice.findViewById(R.id.btn_photo_choice_top_ok).getVisibility());
		// Waits for the second cell's thumbnail so both cells are laid out and loaded before the
		// picks.
		assertTrue(Host.idleUntil(() -> ((ImageView) grid.getChildAt(1).findViewById(R.id.iv_photo_choice_cell)).getDrawable() != null, 10000));

		pick(choice, 0);
		// Cell 0 is tower.png, so its canvas is 1200 wide and s_isHeightLong is set for the tall
		// picture.
		assertTrue(MainActivity.s_imagePath[0].endsWith("tower.png"));
		EditMain edit = next(choice, EditMain.class);
		assertEquals(1200, MainActivity.s_canvasBitmap.getWidth());
		assertTrue(MainActivity.s_isHeightLong);
		assertNotNull(((ImageView) edit.findViewById(R.id.iv_edit_main_image)).getDrawable());

		// Picking again from the still-open PhotoChoice finishes the first editor and copies the
		// path into s_imagePathSendJPEG. It then opens a new editor on sunrise.png, 1600 wide and
		// not tall, while the type stays image_1.
		pick(choice, 1);
		assertTrue(edit.isFinishing());
		assertEquals(MainActivity.s_imagePath[0], MainActivity.s_imagePathSendJPEG);
		next(choice, EditMain.class);
		assertEquals(1600, MainActivity.s_canvasBitmap.getWidth());
		assertFalse(MainActivity.s_isHeightLong);
		assertEquals("image_1", MainActivity.s_type);
	}

	@Test
	public void collageAfterSharedPhotoPicksUpToMaxCountFromAllPhotos()
	{
		Host.grantPermissions();
		RuntimeEnvironment.getApplication().getSharedPreferences("main_info", 0).edit().putBoolean("agree_privacy", true).commit();
		Host.mediaStore(new File("samples"));
		MainActivity main = Host.startMain(PhotoInTest.share(Uri.fromFile(new File("samples/Holiday/sea.png").getAbsoluteFile()))).get();
		EditMain edit = next(main, EditMain.class);
		// A two-photo collage from the editor opens PhotoChoice over all three sample photos.
		EditorTest.click(edit, R.id.iv_edit_main_collage, R.id.iv_collage_two);
		PhotoChoice choice = next(edit, PhotoChoice.class);
		assertEquals(3, ((GridView) choice.findViewById(R.id.gv_photo_choice)).getCount());
		View ok = choice.findViewById(R.id.btn_photo_choice_top_ok);
		// Picks 2 and 0 fill both slots, 1 is refused at the maximum, a second tap on 0 frees its
		// slot, and 1 takes it. The grid then shows "2" on cell 1 and "1" on cell 2, and nothing
		// starts until OK.
		for(int position : new int[] { 2, 0, 1, 0, 1 })
			pick(choice, position);
		assertNull(shadowOf(choice).getNextStartedActivity());
		assertEquals(Arrays.asList("2", "1"), Host.texts(choice.findViewById(R.id.gv_photo_choice)));
		assertTrue(ok.isEnabled());
		ok.performClick();
		tick();
		// Paths follow pick order, not grid order: cell 2 (sunrise.png) first, then cell 1
		// (tower.png).
		assertTrue(MainActivity.s_imagePath[0].endsWith("sunrise.png"));
		assertTrue(MainActivity.s_imagePath[1].endsWith("tower.png"));
		assertTrue(edit.isFinishing());
		assertEquals(EditMain.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
		assertEquals(ComVal.IMAGE_2, MainActivity.s_type);
	}
}
