/*
 * Checks EditMain's crop, memo, sticker and frame screens end to end with native graphics. Each
 * test sets one sample photo, opens EditMain, taps a toolbar button and a choice in its dialog,
 * and builds whatever screen that started. On OK it reads pixels of MainActivity.s_canvasBitmap,
 * which EditMain must then display. The expected pixels assume the samples: sunrise.png is
 * 1600x1200 and reads ORANGE where nothing is drawn, while tower.png is 1200x1600 and reads GREEN
 * inside any frame. A last test checks that each screen closes on back and on its own broadcast
 * only.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.ComVal;
import com.ixbenix.photoprinter.MainActivity;
import com.ixbenix.photoprinter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditChoiceTest
{
	/**
	 * ARGB ints of the sample colours: ORANGE in sunrise.png, GREEN in tower.png.
	 */
	private static final int ORANGE = 0xffe65100;
	private static final int GREEN = 0xff2e7d32;

	/**
	 * Controller of the EditMain that open built, kept so ok can read the image it shows
	 * afterwards.
	 */
	private ActivityController<EditMain> m_main;

	// EditMain holding a sample photo; its dialog's choice starts the screen.
	@SuppressWarnings("unchecked")
	private Activity open(String photo, int button, int choice) throws Exception
	{
		// The absolute photo path and the single-photo type are set before EditMain is built,
		// because it starts from these statics.
		MainActivity.s_imagePath = new String[] { new File("samples/Camera/" + photo).getAbsolutePath() };
		MainActivity.s_type = ComVal.IMAGE_1;
		m_main = Robolectric.buildActivity(EditMain.class).setup();
		m_main.get().findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();

		Intent intent = shadowOf(m_main.get()).getNextStartedActivity();
		// The started screen's class is looked up by name, so one helper serves every screen, and
		// building it with the same intent passes its extras on.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	// OK: the screen closes and EditMain shows the picture it handed back.
	private Bitmap ok(Activity screen)
	{
		screen.findViewById(R.id.btn_edit_top_right).performClick();
		// Idles the main looper so the handed-back picture has reached EditMain before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		ImageView image = m_main.get().findViewById(R.id.iv_edit_main_image);
		// assertSame: the view must show the very bitmap object held in s_canvasBitmap.
		assertSame(MainActivity.s_canvasBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
		return MainActivity.s_canvasBitmap;
	}

	@Test
	public void freeCropKeepsThePartInView() throws Exception
	{
		Activity screen = open("sunrise.png", R.id.iv_edit_main_cut, R.id.iv_cut_free);
		PhotoView view = screen.findViewById(R.id.iv_edit_image);
		// A scale of 2 with no animation takes effect at once.
		view.setScale(2f, false);

		// 1600x1200 fitted to the view's width, then zoomed twice: half the width is in view.
		Bitmap bitmap = ok(screen);
		// The width is 1600 / 2 = 800, within 1 px. For the height, fitting to width shows 1600 *
		// height / width image rows, the zoom halves that, and the photo caps it at 1200; a square
		// view gives min(1200, 800) = 800, within 2 px. The expression uses integer division.
		assertEquals(800, bitmap.getWidth(), 1);
		assertEquals(Math.min(1200, 1600 * view.getHeight() / view.getWidth() / 2), bitmap.getHeight(), 2);
	}

	@Test
	public void memoDrawsTheTextOnTheCentre() throws Exception
	{
		Activity screen = open("sunrise.png", R.id.iv_edit_main_deco, R.id.iv_deco_memo);
		((EditText) screen.findViewById(R.id.et_edit_memo_text)).setText("MEMO");

		Bitmap bitmap = ok(screen);
		// Counts black pixels across the full width in rows 450 to 599, just above the centre row
		// 600. More than 1000 means the text landed there, while the ORANGE checks below and to
		// the left show the rest was left alone.
		int dark = 0;
		for(int x = 0; x < 1600; x++)
			for(int y = 450; y < 600; y++)
				if(bitmap.getPixel(x, y) == Color.BLACK)
					dark++;
		assertTrue(dark > 1000);
		assertEquals(ORANGE, bitmap.getPixel(800, 700));
		assertEquals(ORANGE, bitmap.getPixel(100, 500));
	}

	@Test
	public void stickerGoesOnTheCentre() throws Exception
	{
		Activity screen = open("sunrise.png", R.id.iv_edit_main_deco, R.id.iv_deco_stiker);
		Gallery gallery = screen.findViewById(R.id.gallery_edit_choice);
		// The gallery holds three stickers; item 1 is chosen with position and id 1.
		assertEquals(3, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 1, 1);

		// Previewed on the screen, then drawn on the picture: a 400x400 square in the middle.
		assertEquals(0xfffdd835, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_edit_image)).getDrawable()).getBitmap().getPixel(800, 600));
		Bitmap bitmap = ok(screen);
		// The sticker spans x 600..999 and y 400..799, a 400x400 square centred on 800,600. The
		// checks sit one or two pixels inside its corners and just outside its left and bottom
		// edges.
		assertEquals(0xfffdd835, bitmap.getPixel(601, 401));
		assertEquals(0xfffdd835, bitmap.getPixel(998, 798));
		assertEquals(ORANGE, bitmap.getPixel(598, 600));
		assertEquals(ORANGE, bitmap.getPixel(800, 802));
	}

	@Test
	public void frameOfTheTallPictureGoesOverItsEdges() throws Exception
	{
		Activity screen = open("tower.png", R.id.iv_edit_main_deco, R.id.iv_deco_prame);
		((Gallery) screen.findViewById(R.id.gallery_edit_choice)).performItemClick(null, 1, 1);

		// 1200x1600: bands 75 px wide of the second tall frame's colour, the photo inside.
		Bitmap bitmap = ok(screen);
		// Points near all four edges and at 74,74 must be the frame colour, since the band is 75
		// px wide. 76,800 just past the band and the centre 600,800 must stay GREEN.
		for(int[] at : new int[][] { { 600, 2 }, { 600, 1597 }, { 2, 800 }, { 1197, 800 }, { 74, 74 } })
			assertEquals(0xffffb300, bitmap.getPixel(at[0], at[1]));
		assertEquals(GREEN, bitmap.getPixel(76, 800));
		assertEquals(GREEN, bitmap.getPixel(600, 800));
	}

	@Test
	public void screensCloseOnBackAndOnTheirOwnAction() throws Exception
	{
		Activity screen = open("sunrise.png", R.id.iv_edit_main_deco, R.id.iv_deco_stiker);
		// Back after choosing sticker 0 must finish the screen and leave s_canvasBitmap as the
		// same object.
		Bitmap before = MainActivity.s_canvasBitmap;
		((Gallery) screen.findViewById(R.id.gallery_edit_choice)).performItemClick(null, 0, 0);
		screen.findViewById(R.id.iv_edit_top_back).performClick();
		assertTrue(screen.isFinishing());
		assertSame(before, MainActivity.s_canvasBitmap);

		// Each screen is built fresh and first sent the next screen's action, which must leave it
		// open, then its own action, which must finish it. Even indexes get cancel and odd ones
		// finish. For i = 3, PrameChoice is first sent action (3 + 1) % 4 = 0, the crop action.
		Class<?>[] screens = { EditCropFree.class, EditMemo.class, EditSticker.class, PrameChoice.class };
		String[] actions = { ComVal.BROADCAST_EDIT_CROPFREE, ComVal.BROADCAST_EDIT_MEMO, ComVal.BROADCAST_EDIT_STICKER, ComVal.BROADCAST_EDIT_FRAME_CHOICE };
		for(int i = 0; i < 4; i++)
		{
			Activity other = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
			ComFun.sendBC(other, actions[(i + 1) % 4], "cancel");
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(other.isFinishing());
			ComFun.sendBC(other, actions[i], i % 2 == 0 ? "cancel" : "finish");
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(other.isFinishing());
		}
	}
}
