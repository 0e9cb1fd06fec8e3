/*
 * Robolectric tests with native graphics that check the collage bitmaps the editor builds. The
 * collage helper picks a collage type in the editor's dialog, chooses photos in PhotoChoice and
 * returns the static MainActivity.s_canvasBitmap that the next EditMain shows. assertPixels then
 * checks the size and sampled colours. At the sampled points tower.png reads GREEN, sunrise ORANGE
 * and sea BLUE, and white marks a gap or margin.
 */
package com.ixbenix.photoprinter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.ixbenix.photoprinter.Attach.PhotoChoice;
import com.ixbenix.photoprinter.Common.ComVal;
import com.ixbenix.photoprinter.PhotoEdit.EditMain;
import com.ixbenix.photoprinter.host.Host;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static com.ixbenix.photoprinter.PhotoChoiceTest.next;
import static com.ixbenix.photoprinter.PhotoChoiceTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest
{
	private static final int ORANGE = 0xffe65100;
	private static final int GREEN = 0xff2e7d32;
	private static final int BLUE = 0xff1565c0;

	@After
	public void tearDown()
	{
		// s_type is static and aPickAfterACollageIsOnePhotoAgain changes it, so it is put back to
		// IMAGE_1 before the next test.
		MainActivity.s_type = ComVal.IMAGE_1;
		Host.reset();
	}

	// The collage choice in the editor, the photos at those grid positions picked, the new editor's picture.
	private static Bitmap collage(EditMain edit, int choice, int... positions)
	{
		EditorTest.click(edit, R.id.iv_edit_main_collage, choice);
		PhotoChoice photos = next(edit, PhotoChoice.class);
		for(int position : positions)
			pick(photos, position);
		// One pick moves straight on to the editor; several need the OK button and a tick before
		// EditMain opens.
		if(positions.length > 1)
		{
			photos.findViewById(R.id.btn_photo_choice_top_ok).performClick();
			PhotoChoiceTest.tick();
		}
		EditMain collage = next(photos, EditMain.class);
		// The new editor must show the very bitmap held in MainActivity.s_canvasBitmap, which is
		// what the helper returns.
		assertSame(MainActivity.s_canvasBitmap, EditorTest.shown((ImageView) collage.findViewById(R.id.iv_edit_main_image)));
		return MainActivity.s_canvasBitmap;
	}

	private static void assertPixels(Bitmap bitmap, int width, int height, int[] colours, int[][] at)
	{
		assertEquals(width, bitmap.getWidth());
		assertEquals(height, bitmap.getHeight());
		// Each at[i] is an {x, y} point paired with colours[i], and the message names the point
		// that failed.
		for(int i = 0; i < at.length; i++)
			assertEquals("at " + at[i][0] + "," + at[i][1], colours[i], bitmap.getPixel(at[i][0], at[i][1]));
	}

	@Test
	public void idPutsTheTallPhotoInFourCells()
	{
		// tower.png 1200x1600 in four 366x555 cells: 366x488 each, 33 px above and below.
		Bitmap bitmap = collage(EditorTest.editor(), R.id.iv_collage_id, 0);
		int W = Color.WHITE;
		// White samples fall in margins: y=20 above the first row's photo (33..521), y=540 below
		// it, and y=570 above the second row's photo, which starts near 588. x=1 shows that the
		// photo spans its cell's full width.
		assertPixels(bitmap, 732, 1111, new int[] { GREEN, GREEN, GREEN, GREEN, W, W, W, GREEN },
				new int[][] { { 183, 277 }, { 549, 277 }, { 183, 833 }, { 549, 833 }, { 183, 20 }, { 549, 540 }, { 183, 570 }, { 1, 40 } });
	}

	@Test
	public void twoStackedOnATallPrint()
	{
		// Camera: tower (first, so the print is tall) above, sunrise below.
		Bitmap bitmap = collage(EditorTest.editor(), R.id.iv_collage_two, 0, 1);
		int W = Color.WHITE;
		// Fitted inside its 732x555 half, the tower is about 416x555, centred from x≈158, so x=100
		// is white. The wide sunrise reaches x=2 in the lower half, and the seam at y=556 is
		// expected white.
		assertPixels(bitmap, 732, 1111, new int[] { GREEN, W, ORANGE, ORANGE, W },
				new int[][] { { 366, 277 }, { 100, 277 }, { 366, 833 }, { 2, 833 }, { 366, 556 } });
	}

	@Test
	public void threeSideBySideAfterASharedPhoto()
	{
		Host.grantPermissions();
		// With the privacy prompt agreed in main_info and a share intent for sea.png, MainActivity
		// opens the editor directly on that photo.
		RuntimeEnvironment.getApplication().getSharedPreferences("main_info", 0).edit().putBoolean("agree_privacy", true).commit();
		Host.mediaStore(new File("samples"));
		MainActivity main = Host.startMain(PhotoInTest.share(Uri.fromFile(new File("samples/Holiday/sea.png").getAbsoluteFile()))).get();

		// All photos (sea, tower, sunrise): sunrise first, so the print is wide; 370 px cells.
		Bitmap bitmap = collage(next(main, EditMain.class), R.id.iv_collage_three, 2, 0, 1);
		int W = Color.WHITE;
		// Columns follow pick order, not grid order: positions 2, 0, 1 give sunrise, sea and tower
		// from left to right. Fitted to 370 wide, the tower is about 493 tall, so y=100 falls in
		// its top margin.
		assertPixels(bitmap, 1111, 732, new int[] { ORANGE, W, BLUE, W, GREEN, W },
				new int[][] { { 185, 366 }, { 185, 200 }, { 555, 366 }, { 555, 230 }, { 925, 366 }, { 925, 100 } });
	}

	@Test
	public void aPickAfterACollageIsOnePhotoAgain()
	{
		MainActivity main = PhotoChoiceTest.startWithPhotos();
		main.findViewById(R.id.fl_photo_album_list_cell_top).performClick();
		PhotoChoice album = next(main, PhotoChoice.class);
		pick(album, 0);
		collage(next(album, EditMain.class), R.id.iv_collage_two, 0, 1);

		// The album's own choice, still open under the collage, and the albums again after a
		// return there: the photo comes back alone, at its own size.
		pick(album, 1);
		next(album, EditMain.class);
		// A width of 1600 is a single photo's own size, not the 732 or 1111 of a collage print.
		assertEquals(1600, MainActivity.s_canvasBitmap.getWidth());
		MainActivity.s_type = ComVal.IMAGE_2;
		// s_type is set to IMAGE_2 and MainActivity paused and resumed, as on a return to the
		// albums; the next pick must still give one photo.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		main.findViewById(R.id.fl_photo_album_list_cell_top).performClick();
		album = next(main, PhotoChoice.class);
		pick(album, 1);
		next(album, EditMain.class);
		assertEquals(1600, MainActivity.s_canvasBitmap.getWidth());
	}
}
