/*
 * Lets the user position an already loaded photo inside a print-size frame guide and renders the
 * chosen region as the new print image. onCreate sizes a square backdrop to the screen width,
 * picks the guideline drawable by orientation and starts ImageDrawTask. That task's background
 * step, setBitmapScail, copies MainActivity.s_canvasBitmap and centers it on an enlarged white
 * canvas, twice or 1.5 times its size depending on the screen. onPostExecute sizes the frame and
 * PhotoView, shows the canvas and, after a delay, zooms in. The done button works only after the
 * task has finished; it calls makePrintImage, which redraws the canvas through the view's current
 * matrix into a fixed-size bitmap, stores it in MainActivity.s_canvasBitmap, broadcasts a reload
 * and finishes.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.MainActivity;
import com.ixbenix.photoprinter.R;

import uk.co.senab.photoview.PhotoView;

public class EditCropFix extends Activity implements View.OnClickListener
{
	private FrameLayout m_flEditPrameBg;
	private ImageView m_ivEditPrameTopBack;
	private Button m_btnEditPrameTopRight;
	private ImageView m_ivEditPramePrame;
	private Context m_context;
	private PhotoView m_photoView;

	private ProgressBar m_pbEditPrame;
	private ImageDrawTask m_imageDrawTask;

	private Display m_display;
	private ProgressDialog m_progressDialog;

	private int m_rotate = 0;
	/**
	 * Time of the last accepted click, used by onClick to drop repeated taps.
	 */
	private long m_clickTime;

	private String m_prameName;
	private int m_prameId;

	private Bitmap m_bitmapView;

	/**
	 * Starts as a copy of MainActivity.s_canvasBitmap; makePrintImage recycles it and reuses the
	 * field for the rendered print output. onClick also treats null here as not ready.
	 */
	private Bitmap m_bitmap;
	/**
	 * Enlarged canvas shown in the PhotoView; RGB_565 takes half the memory of ARGB_8888.
	 */
	private Bitmap m_canvasBitmap;
	/**
	 * Same size and content as m_canvasBitmap but ARGB_8888; it is the source drawn for the print,
	 * so the view's display matrix applies to it unchanged.
	 */
	private Bitmap m_canvasBitmapPrame;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_crop_fix);

		m_context = this;
		m_display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		m_flEditPrameBg = (FrameLayout) findViewById(R.id.fl_edit_crop_fix_bg);

		m_ivEditPrameTopBack = (ImageView) findViewById(R.id.iv_edit_crop_fix_top_back);
		m_ivEditPrameTopBack.setOnClickListener(this);

		m_btnEditPrameTopRight = (Button) findViewById(R.id.btn_edit_crop_fix_top_right);
		m_btnEditPrameTopRight.setOnClickListener(this);

		m_pbEditPrame = (ProgressBar) findViewById(R.id.pb_edit_crop_fix);

		m_ivEditPramePrame = (ImageView) findViewById(R.id.iv_edit_crop_fix_prame);

		m_photoView = (PhotoView) findViewById(R.id.pv_edit_crop_fix2);

		m_prameName = "";

		// The backdrop is a centered square as wide as the screen.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(m_flEditPrameBg.getLayoutParams());
		params.width = m_display.getWidth();
		params.height = m_display.getWidth();
		params.gravity = Gravity.CENTER;
		m_flEditPrameBg.setLayoutParams(params);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixbenix.photoprinter.PhotoEdit.EditOne");

		registerReceiver(m_editCropFixReceiver, filter);

		// The guideline drawable follows the orientation flag; its id is looked up by name at
		// runtime and is 0 if no such drawable exists.
		if (MainActivity.s_isHeightLong)
		{
			m_prameName = "p9_h_guideline_btn_off";
			m_prameId = m_context.getResources().getIdentifier("p9_h_guideline_btn_off", "drawable", getPackageName());
		}
		else
		{
			m_prameName = "p9_w_guideline_btn_off";
			m_prameId = m_context.getResources().getIdentifier("p9_w_guideline_btn_off", "drawable", getPackageName());
		}

		m_imageDrawTask = new ImageDrawTask();
		m_imageDrawTask.execute();
	}

	private BroadcastReceiver m_editCropFixReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String msg = intent.getStringExtra("result");
			if (msg == null)
				return;

			if (msg.equals("finish"))
				((Activity)m_context).finish();
		}
	};

	private class ImageDrawTask extends AsyncTask<String, String, String>
	{
		/**
		 * Created in onCreate, so this runs on the UI thread: it shows the spinner and hides the
		 * frame until the image is ready.
		 */
		public ImageDrawTask()
		{
			m_pbEditPrame.setVisibility(View.VISIBLE);
			m_ivEditPramePrame.setVisibility(View.INVISIBLE);
		}

		@Override
		protected String doInBackground(String... params)
		{
			setBitmapScail();

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			// out of memory in setBitmapScail: MainActivity asks to try again
			if (m_canvasBitmapPrame == null)
			{
				((Activity) m_context).finish();
				return;
			}

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(m_ivEditPramePrame.getLayoutParams());

			// Portrait images get a frame s_printShortSide wide and screen-width tall; landscape
			// swaps the two, so the long side always matches the square backdrop.
			if (m_bitmap.getHeight() > m_bitmap.getWidth())
			{
				m_ivEditPramePrame.setImageResource(m_prameId);
				params.width = (int) MainActivity.s_printShortSide;
				params.height = m_display.getWidth();
				params.gravity = Gravity.CENTER;
			}
			else
			{
				m_ivEditPramePrame.setImageResource(m_prameId);
				params.width = m_display.getWidth();
				params.height = (int) MainActivity.s_printShortSide;
				params.gravity = Gravity.CENTER;
			}

			m_ivEditPramePrame.setLayoutParams(params);
			// The PhotoView gets the same params as the frame, so its edges line up with the guide
			// that makePrintImage maps onto the output.
			m_photoView.setLayoutParams(params);
			m_photoView.setImageBitmap(m_canvasBitmap);

			m_photoView.setVisibility(View.VISIBLE);
			m_ivEditPramePrame.setVisibility(View.VISIBLE);

			photoViewDelayZoom();

			m_pbEditPrame.setVisibility(View.INVISIBLE);
		}
	}

	private void makePrintImage()
	{
		if(m_bitmap != null)
		{
			m_bitmap.recycle();
			m_bitmap = null;
		}

		// The display matrix places m_canvasBitmap in view coordinates; m_canvasBitmapPrame has
		// the same dimensions, so the same matrix positions it.
		Matrix matrix = m_photoView.getDisplayMatrix();

		float scaleY = m_photoView.getHeight();
		float scaleX = m_photoView.getWidth();

		if (MainActivity.s_isHeightLong)
		{
			// Portrait output is 732 x 1111, and postScale maps view pixels to output pixels; for
			// example, a 720 x 1093 view gives about 1.017 on both axes.
			m_bitmap = Bitmap.createBitmap(732, 1111, Bitmap.Config.ARGB_8888);
			matrix.postScale(732 / scaleX, 1111 / scaleY);
		}
		else
		{
			m_bitmap = Bitmap.createBitmap(1111, 732, Bitmap.Config.ARGB_8888);
			matrix.postScale(732 / scaleY, 1111 / scaleX);
		}

		Canvas canvas = new Canvas(m_bitmap);

		// Adds antialiasing and bitmap filtering for the scaled draw; the white fill covers any
		// area the moved photo leaves empty.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawColor(Color.WHITE);

		canvas.drawBitmap(m_canvasBitmapPrame, matrix, null);

		// A mutable copy is handed to the next screen, and m_bitmap itself is recycled later in
		// onDestroy.
		MainActivity.s_canvasBitmap = m_bitmap.copy(Bitmap.Config.ARGB_8888, true);

		// The edit screen is told to reload the image before this screen closes.
		ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "re_image_load");
		((Activity) m_context).finish();
	}

	private void photoViewDelayZoom()
	{
		Handler handler = new Handler();
		// Runs 500 ms later on the UI thread, and the view size is read only then.
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				// The zoom factor equals the canvas enlargement chosen in setBitmapScail (2 or
				// 1.5), so the view opens on the centered photo; maximum zoom is 6 in both cases.
				if (m_display.getWidth() > 480 && m_display.getHeight() > 800)
				{
					m_photoView.setMaximumScale(6.0f);
					m_photoView.setScale(2.0f, m_photoView.getWidth() / 2.0f, m_photoView.getHeight() / 2.0f, false);
				}
				else
				{
					m_photoView.setMaximumScale(6.0f);
					m_photoView.setScale(1.5f, m_photoView.getWidth() / 2, m_photoView.getHeight() / 2, false);
				}

			}
		}, 500);
	}

	// Places the image centered on an enlarged white canvas so it can be moved inside the frame.
	private void setBitmapScail()
	{
		int bw = ComFun.getBitmapOfWidth(MainActivity.s_imagePath[0]);
		int bh = ComFun.getBitmapOfHeight(MainActivity.s_imagePath[0]);

		BitmapFactory.Options options = new BitmapFactory.Options();
		int smapleSize = ComFun.getImageSampleLarge(bw, bh, MainActivity.s_type);

		try
		{
			options.inSampleSize = smapleSize;
			options.inDither = true;

			m_bitmap = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);

			// On screens larger than 480 x 800, the canvas is twice the photo and the photo sits a
			// quarter of the way in; for example, 1000 x 700 becomes 2000 x 1400 with the photo at
			// (500, 350), centered.
			if (m_display.getWidth() > 480 && m_display.getHeight() > 800)
			{
				LogTemp.error("화면이 480 * 800 이상");
				m_canvasBitmap = Bitmap.createBitmap(m_bitmap.getWidth() * 2, m_bitmap.getHeight() * 2, Bitmap.Config.RGB_565);
				m_canvasBitmapPrame = Bitmap.createBitmap(m_bitmap.getWidth() * 2, m_bitmap.getHeight() * 2, Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(m_canvasBitmap);
				Paint clearPaint = new Paint();
				canvas.drawColor(Color.WHITE);
				Paint paint = new Paint();
				canvas.drawBitmap(m_bitmap, canvas.getWidth() / 4, canvas.getHeight() / 4, paint);

				canvas = new Canvas(m_canvasBitmapPrame);
				canvas.drawColor(Color.WHITE);
				canvas.drawBitmap(m_bitmap, canvas.getWidth() / 4, canvas.getHeight() / 4, paint);
			}
			else
			{
				LogTemp.error("화면이 480 * 800 보다 작아~~");

				// The canvas is 1.5 times the photo, and an offset of canvas size / 3 / 2 equals a
				// quarter of the photo; for example, width 1000 gives a 1500 canvas and an offset
				// of 250, again centered.
				int mCount = 3;
				int cw1 = 0;
				int ch1 = 0;
				int iw = m_bitmap.getWidth();
				int ih = m_bitmap.getHeight();

				cw1 = (int) ((double) iw * 1.5);
				ch1 = (int) ((double) ih * 1.5);

				m_canvasBitmap = Bitmap.createBitmap(cw1, ch1, Bitmap.Config.RGB_565);
				m_canvasBitmapPrame = Bitmap.createBitmap((int) ((double) m_bitmap.getWidth() * 1.5), (int) ((double) m_bitmap.getHeight() * 1.5), Bitmap.Config.ARGB_8888);

			    Canvas canvas = new Canvas(m_canvasBitmap);
				Paint clearPaint = new Paint();
				canvas.drawColor(Color.WHITE);

			    Paint paint = new Paint();
			    canvas.drawBitmap(m_bitmap, canvas.getWidth() / mCount / 2, canvas.getHeight() / mCount / 2, paint);

			    canvas = new Canvas(m_canvasBitmapPrame);
				canvas.drawColor(Color.WHITE);
				canvas.drawBitmap(m_bitmap, canvas.getWidth() / mCount / 2, canvas.getHeight() / mCount / 2, paint);
			}
		}
		catch (OutOfMemoryError e)
		{
			LogTemp.error(e.toString());
			// After this, m_canvasBitmapPrame is left null, which onPostExecute checks before
			// touching any bitmap.
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.MainActivity", "outofmemory");
		}
	}

	public void onClick(View v)
	{
		// ComFun.checkToTime with a 500 argument decides whether the click is accepted; the stamp
		// is updated only for accepted clicks.
		if (!ComFun.checkToTime(m_clickTime, 500))
			return;
		m_clickTime = System.currentTimeMillis();

		// Both buttons wait until the draw task has finished and a bitmap exists; until then, a
		// toast asks the user to wait.
		if (m_bitmap == null || m_imageDrawTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			Toast msg1 = Toast.makeText(m_context, m_context.getString(R.string.msg_wait_image), Toast.LENGTH_SHORT);
			msg1.setGravity(Gravity.CENTER, 0, 0);
			msg1.show();

			return;
		}

		switch (v.getId())
		{
			case R.id.iv_edit_crop_fix_top_back :
				((Activity)m_context).finish();
				break;

			case R.id.btn_edit_crop_fix_top_right :
				makePrintImage();
				break;
		}
	}

	protected void onDestroy()
	{
		super.onDestroy();

		// Cancelled first so onPostExecute never runs against the bitmaps recycled below.
		if(m_imageDrawTask != null)
		{
			m_imageDrawTask.cancel(true);
			m_imageDrawTask = null;
		}

		if(m_canvasBitmapPrame != null)
		{
			m_canvasBitmapPrame.recycle();
			m_canvasBitmapPrame = null;
		}

		if(m_canvasBitmap != null)
		{
			m_canvasBitmap.recycle();
			m_canvasBitmap = null;
		}

		if(m_bitmap != null)
		{
			m_bitmap.recycle();
			m_bitmap = null;
		}

		if(m_bitmapView != null)
		{
			m_bitmapView.recycle();
			m_bitmapView = null;
		}

		if(m_progressDialog != null)
		{
			m_progressDialog.cancel();
			m_progressDialog = null;
		}

		// The receiver was registered in onCreate, so it is unregistered here.
		if (m_editCropFixReceiver != null)
			unregisterReceiver(m_editCropFixReceiver);
	}
}
