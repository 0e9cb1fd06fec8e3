/*
 * The editor hub. onCreate decodes the first picked path into MainActivity.s_canvasBitmap, builds
 * a collage for any type other than IMAGE_1, and shows it. The toolbar opens the cut, decorate and
 * collage dialogs. Their items start an edit screen, which reads and writes s_canvasBitmap, or
 * restart PhotoChoice for a collage. The receiver redraws on "re_image_load" from an edit screen's
 * OK, and finishes on "cancel" from PhotoChoice before a new editor starts.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixbenix.photoprinter.Attach.PhotoChoice;
import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.ComVal;
import com.ixbenix.photoprinter.Common.ImageUtil;
import com.ixbenix.photoprinter.MainActivity;
import com.ixbenix.photoprinter.R;

public class EditMain extends Activity implements View.OnClickListener
{
	private Context m_context;
	private ImageView m_ivEditMainImage;

	/**
	 * Kept so the shared dialog listener can dismiss whichever one is open.
	 */
	private CutDialog m_cutDialog;
	private DecorateDialog m_decorateDialog;
	private CollageDialog m_collageDialog;

	private long m_clickTime;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_main);

		m_context = this;
		// Set here and not cleared in this class.
		MainActivity.s_isEdit = true;

		m_ivEditMainImage = (ImageView) findViewById(R.id.iv_edit_main_image);
		findViewById(R.id.iv_edit_main_top_back).setOnClickListener(this);
		findViewById(R.id.iv_edit_main_cut).setOnClickListener(this);
		findViewById(R.id.iv_edit_main_deco).setOnClickListener(this);
		findViewById(R.id.iv_edit_main_collage).setOnClickListener(this);
		findViewById(R.id.iv_edit_main_setting).setOnClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ComVal.BROADCAST_EDIT_MAIN);
		// Must stay paired with the unregisterReceiver in onDestroy.
		registerReceiver(m_editMainReceiver, filter);

		loadImage();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(m_editMainReceiver);
	}

	// The photo at the smallest size that still fills its part of the print.
	private static Bitmap decode(String path)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The sample size depends on MainActivity.s_type at the moment of the call, so a collage
		// cell is decoded smaller than a single print.
		options.inSampleSize = ComFun.getImageSampleLarge(ComFun.getBitmapOfWidth(path), ComFun.getBitmapOfHeight(path), MainActivity.s_type);
		return BitmapFactory.decodeFile(path, options);
	}

	private void loadImage()
	{
		try
		{
			MainActivity.s_canvasBitmap = decode(MainActivity.s_imagePath[0]);
			// IMAGE_1 keeps the single photo; every other type goes through makeCollage.
			if(MainActivity.s_canvasBitmap != null && !ComVal.IMAGE_1.equals(MainActivity.s_type))
				MainActivity.s_canvasBitmap = makeCollage(MainActivity.s_canvasBitmap);
		}
		catch (OutOfMemoryError e)
		{
			// On memory failure MainActivity is told, and the screen stays open without an image.
			ComFun.sendBC(m_context, ComVal.BROADCAST_MAINACTIVITY, "outofmemory");
			return;
		}
		// A file that could not be decoded gives a message and closes the editor.
		if(MainActivity.s_canvasBitmap == null)
		{
			Toast.makeText(m_context, R.string.msg_file_not, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		showImage();
	}

	/**
	 * A collage type (IMAGE_ID, IMAGE_2, IMAGE_MULT, IMAGE_4) lays the picked photos out on the
	 * print, 1111x732 or 732x1111 when the first photo is taller, in that many equal cells: two or
	 * three side by side (one above the other on a tall print), four in two rows; ID puts its one
	 * photo in four cells. Each photo is fitted in its cell with ImageUtil.centerRectZoom.
	 */
	private Bitmap makeCollage(Bitmap first)
	{
		String type = MainActivity.s_type;
		boolean isId = ComVal.IMAGE_ID.equals(type);
		// IMAGE_2 gives 2 cells, IMAGE_MULT gives 3, and any other type, including IMAGE_4 and
		// IMAGE_ID, gives 4.
		int count = ComVal.IMAGE_2.equals(type) ? 2 : ComVal.IMAGE_MULT.equals(type) ? 3 : 4;
		boolean isTall = first.getHeight() > first.getWidth();
		int width = isTall ? 732 : 1111;
		int height = isTall ? 1111 : 732;
		// Wide IMAGE_MULT gives 3 columns and 1 row, tall gives 1 column and 3 rows, and four
		// cells always give 2 by 2.
		int columns = count == 4 ? 2 : isTall ? 1 : count;
		int rows = count / columns;

		Bitmap print = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(print);
		canvas.drawColor(Color.WHITE);
		// Without ID, the loop stops when paths run out, leaving the remaining cells white. ID
		// draws the first photo in all four cells.
		for(int i = 0; i < count && (isId || i < MainActivity.s_imagePath.length); i++)
		{
			Bitmap photo = first;
			if(!isId && i > 0)
				photo = decode(MainActivity.s_imagePath[i]);
			// Multiplying before dividing makes the last cell end exactly on the edge. Wide
			// IMAGE_4 with i = 3 gives (555, 366, 1111, 732).
			Rect cell = new Rect(i % columns * width / columns, i / columns * height / rows, (i % columns + 1) * width / columns, (i / columns + 1) * height / rows);
			canvas.drawBitmap(photo, null, ImageUtil.centerRectZoom(cell, photo.getWidth(), photo.getHeight()), null);
		}
		return print;
	}

	private void showImage()
	{
		Bitmap bitmap = MainActivity.s_canvasBitmap;
		if(bitmap == null)
			return;
		// PrameChoice reads this to choose tall or wide frames.
		MainActivity.s_isHeightLong = bitmap.getHeight() > bitmap.getWidth();
		m_ivEditMainImage.setImageBitmap(bitmap);
	}

	private void startEdit(Class<?> cls)
	{
		// No extras are sent; edit screens take their picture from MainActivity.s_canvasBitmap.
		startActivity(new Intent(m_context, cls));
		overridePendingTransition(0, 0);
	}

	private void startCollage(String type, int maxCount)
	{
		// Must be set before PhotoChoice starts, because it captures the type in onCreate.
		MainActivity.s_type = type;
		Intent intent = new Intent(m_context, PhotoChoice.class);
		intent.putExtra("bucket_id", getIntent().getStringExtra("bucket_id"));
		intent.putExtra("bucket_name", getIntent().getStringExtra("bucket_name"));
		// IMAGE_ID asks for one photo, which puts PhotoChoice in tap-to-edit mode; the other types
		// need exactly this many picks.
		intent.putExtra("max_count", maxCount);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View view)
	{
		if(!ComFun.checkToTime(m_clickTime, 500))
			return;
		m_clickTime = System.currentTimeMillis();

		switch(view.getId())
		{
			case R.id.iv_edit_main_top_back:
				finish();
				break;
			case R.id.iv_edit_main_cut:
				m_cutDialog = new CutDialog(m_context, m_dialogClickListener);
				m_cutDialog.show();
				break;
			case R.id.iv_edit_main_deco:
				m_decorateDialog = new DecorateDialog(m_context, m_dialogClickListener);
				m_decorateDialog.show();
				break;
			case R.id.iv_edit_main_collage:
				m_collageDialog = new CollageDialog(m_context, m_dialogClickListener);
				m_collageDialog.show();
				break;
			case R.id.iv_edit_main_setting:
				startEdit(EditSetting.class);
				break;
			default:
				break;
		}
	}

	private View.OnClickListener m_dialogClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// All three are dismissed because the listener does not know which dialog the tap came
			// from.
			if(m_cutDialog != null) m_cutDialog.dismiss();
			if(m_decorateDialog != null) m_decorateDialog.dismiss();
			if(m_collageDialog != null) m_collageDialog.dismiss();

			switch(view.getId())
			{
				case R.id.iv_cut_fix:
					startEdit(EditCropFix.class);
					break;
				case R.id.iv_cut_free:
					startEdit(EditCropFree.class);
					break;
				case R.id.iv_deco_nametag:
					startEdit(EditNameTag.class);
					break;
				case R.id.iv_deco_memo:
					startEdit(EditMemo.class);
					break;
				case R.id.iv_deco_stiker:
					startEdit(EditSticker.class);
					break;
				case R.id.iv_deco_prame:
					startEdit(PrameChoice.class);
					break;
				case R.id.iv_collage_id:
					startCollage(ComVal.IMAGE_ID, 1);
					break;
				case R.id.iv_collage_two:
					startCollage(ComVal.IMAGE_2, 2);
					break;
				case R.id.iv_collage_three:
					startCollage(ComVal.IMAGE_MULT, 3);
					break;
				case R.id.iv_collage_four:
					startCollage(ComVal.IMAGE_4, 4);
					break;
				default:
					break;
			}
		}
	};

	private BroadcastReceiver m_editMainReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String result = intent.getStringExtra("result");
			// Sent by EditScreen's OK after it has replaced s_canvasBitmap.
			if("re_image_load".equals(result))
				showImage();
			else if("cancel".equals(result))
				finish();
		}
	};
}
