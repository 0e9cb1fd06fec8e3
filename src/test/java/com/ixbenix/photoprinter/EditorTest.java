/*
 * Robolectric tests with native graphics on a fixed 360x640 dp xhdpi screen that drive the photo
 * editor. The static helpers, which other test classes reuse, open tower.png from the Camera
 * album, press a dialog choice and run a fixed crop. The tests check that the adjust screen and
 * the name tag screen hand their result back through MainActivity.s_canvasBitmap, and that
 * EditMain shows that same bitmap afterwards.
 */
package com.ixbenix.photoprinter;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixbenix.photoprinter.Attach.PhotoChoice;
import com.ixbenix.photoprinter.PhotoEdit.EditCropFix;
import com.ixbenix.photoprinter.PhotoEdit.EditMain;
import com.ixbenix.photoprinter.PhotoEdit.EditNameTag;
import com.ixbenix.photoprinter.PhotoEdit.EditNameTagText;
import com.ixbenix.photoprinter.PhotoEdit.EditSetting;
import com.ixbenix.photoprinter.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import static com.ixbenix.photoprinter.PhotoChoiceTest.next;
import static com.ixbenix.photoprinter.PhotoChoiceTest.tick;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorTest
{
	@After
	public void tearDown()
	{
		Host.reset();
	}

	// Album Camera, photo 0 (tower.png, 1200x1600) in the editor.
	static EditMain editor()
	{
		MainActivity main = PhotoChoiceTest.startWithPhotos();
		main.findViewById(R.id.fl_photo_album_list_cell_top).performClick();
		PhotoChoice choice = next(main, PhotoChoice.class);
		PhotoChoiceTest.pick(choice, 0);
		return next(choice, EditMain.class);
	}

	static Bitmap shown(ImageView view)
	{
		// Assumes the view holds a BitmapDrawable; any other drawable throws ClassCastException
		// here.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static void click(EditMain edit, int button, int choice)
	{
		edit.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(choice).performClick();
		// Choosing an item is expected to dismiss the dialog by itself.
		assertFalse(dialog.isShowing());
		tick();
	}

	static void cropFix(EditMain edit, int width, int height)
	{
		click(edit, R.id.iv_edit_main_cut, R.id.iv_cut_fix);
		EditCropFix crop = next(edit, EditCropFix.class);
		View ok = crop.findViewById(R.id.btn_edit_crop_fix_top_right);
		// The cropper hides its progress bar once its image is ready, and OK is pressed only after
		// that, within 10000 ms.
		assertTrue(Host.idleUntil(() -> crop.findViewById(R.id.pb_edit_crop_fix).getVisibility() == View.INVISIBLE, 10000));
		tick();
		ok.performClick();
		tick();
		// OK must finish the cropper and leave a canvas of the given size on EditMain's image
		// view.
		assertTrue(crop.isFinishing());
		assertEquals(width, MainActivity.s_canvasBitmap.getWidth());
		assertEquals(height, MainActivity.s_canvasBitmap.getHeight());
		assertSame(MainActivity.s_canvasBitmap, shown((ImageView) edit.findViewById(R.id.iv_edit_main_image)));
	}

	@Test
	public void fixedCropAndAdjustReturnPictureToEditor() throws Exception
	{
		EditMain edit = editor();
		// A fixed crop of the 1200x1600 tower yields a 732x1111 canvas.
		cropFix(edit, 732, 1111);

		// A uniform grey of 127 makes the contrast check exact, because lowering contrast should
		// leave mid-grey unchanged.
		MainActivity.s_canvasBitmap.eraseColor(Color.rgb(127, 127, 127));
		edit.findViewById(R.id.iv_edit_main_setting).performClick();
		EditSetting setting = next(edit, EditSetting.class);
		View ok = setting.findViewById(R.id.iv_edit_setting_check);
		// OK stays unclickable until a setting has been changed.
		assertFalse(ok.isClickable());
		// contrast turned down leaves mid-grey where it was; the host's RenderScript blanks the
		// sharpen pass that follows each slider, so the preview is taken from the colour pass alone
		SeekBar contrast = (SeekBar) setting.findViewById(R.id.sb_edit_setting_set_1_1);
		contrast.setProgress(0);
		Method colour = EditSetting.class.getDeclaredMethod("s_b_c_Go");
		// getDeclaredMethod finds the private method, and setAccessible lets invoke call it.
		colour.setAccessible(true);
		colour.invoke(setting);
		// A tolerance of 1 allows for rounding in the colour pass.
		assertEquals(127, Color.red(shown((ImageView) setting.findViewById(R.id.iv_edit_setting_image)).getPixel(10, 10)), 1);
		contrast.setProgress(64);
		// Each row holds a slider, the button clicked, and the progress the slider must show after
		// that click: 65, 99, 128 and 1.
		int[][] rows = { { R.id.sb_edit_setting_set_1_1, R.id.iv_edit_setting_set_1_2, 65 },
				{ R.id.sb_edit_setting_set_2_1, R.id.iv_edit_setting_set_2_1, 99 },
				{ R.id.sb_edit_setting_set_3_1, R.id.iv_edit_setting_set_3_2, 128 },
				{ R.id.sb_edit_setting_set_4_1, R.id.iv_edit_setting_set_4_2, 1 } };
		for(int[] row : rows)
		{
			setting.findViewById(row[1]).performClick();
			assertEquals(row[2], ((SeekBar) setting.findViewById(row[0])).getProgress());
		}
		// Those changes make OK clickable.
		assertTrue(ok.isClickable());
		((SeekBar) setting.findViewById(R.id.sb_edit_setting_set_4_1)).setProgress(5);
		setting.findViewById(R.id.iv_edit_setting_90).performClick();
		Bitmap preview = shown((ImageView) setting.findViewById(R.id.iv_edit_setting_image));
		// The 90 button turns the 732x1111 preview into 1111x732.
		assertEquals(1111, preview.getWidth());
		assertEquals(732, preview.getHeight());
		tick();
		ok.performClick();
		tick();
		assertTrue(setting.isFinishing());
		assertEquals(1111, MainActivity.s_canvasBitmap.getWidth());
		// After confirming, the canvas is wide, so s_isHeightLong must be false.
		assertFalse(MainActivity.s_isHeightLong);

		// A second fixed crop on the turned canvas keeps the wide 1111x732 shape.
		cropFix(edit, 1111, 732);
	}

	@Test
	public void nameTagTakesTypedTextRotatesAndReturnsCard()
	{
		EditMain edit = editor();
		click(edit, R.id.iv_edit_main_deco, R.id.iv_deco_nametag);
		EditNameTag tag = next(edit, EditNameTag.class);
		ImageView info = (ImageView) tag.findViewById(R.id.iv_edit_name_tag_info);
		// The card appears once the name tag has rendered, within 10000 ms.
		assertTrue(Host.idleUntil(() -> info.getVisibility() == View.VISIBLE, 10000));
		Bitmap before = shown(info);
		assertTrue(before.getWidth() < before.getHeight());

		info.performClick();
		EditNameTagText text = next(tag, EditNameTagText.class);
		EditText name = (EditText) text.findViewById(R.id.et_edit_name_tag_text_name);
		// The text screen opens with placeholder strings in its fields.
		assertEquals("Name", name.getText().toString());
		assertEquals("Detailed Address", ((EditText) text.findViewById(R.id.et_edit_name_tag_text_address_detail)).getText().toString());
		name.setText("Ada Lovelace");
		text.findViewById(R.id.btn_edit_name_tag_text_top_right).performClick();
		tick();
		assertTrue(text.isFinishing());
		// The typed name is stored in static slot 0 of EditNameTag.s_infoArray, and the card is
		// rendered again.
		assertEquals("Ada Lovelace", EditNameTag.s_infoArray[0]);
		assertFalse(before.sameAs(shown(info)));

		tag.findViewById(R.id.btn_edit_name_tag_top_rota).performClick();
		tick();
		Bitmap turned = shown(info);
		// The rotate button turns the card from tall to wide.
		assertTrue(turned.getWidth() > turned.getHeight());
		ImageView frame = (ImageView) tag.findViewById(R.id.iv_edit_name_tag_prame);
		// The drawable's constant state identifies the frame, and item 5 in the gallery must swap
		// it and redraw the card.
		Object design = frame.getDrawable().getConstantState();
		((Gallery) tag.findViewById(R.id.gallery_name_tag)).performItemClick(null, 5, 5);
		tick();
		assertNotEquals(design, frame.getDrawable().getConstantState());
		assertFalse(turned.sameAs(shown(info)));

		tag.findViewById(R.id.btn_edit_name_tag_top_right).performClick();
		tick();
		assertTrue(tag.isFinishing());
		// Back in EditMain the canvas keeps the tall 732x1111 print size.
		assertEquals(732, MainActivity.s_canvasBitmap.getWidth());
		assertEquals(1111, MainActivity.s_canvasBitmap.getHeight());
		assertSame(MainActivity.s_canvasBitmap, shown((ImageView) edit.findViewById(R.id.iv_edit_main_image)));
	}
}
