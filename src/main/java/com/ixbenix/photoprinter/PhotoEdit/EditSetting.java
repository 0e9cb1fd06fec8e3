/*
 * Lets the user adjust a private copy of MainActivity.s_canvasBitmap with four seek bars for
 * contrast, saturation, brightness and sharpness, plus rotate buttons and one-step nudge buttons
 * for each bar. Every change rebuilds the preview in two stages in a fixed order: s_b_c_Go draws
 * m_bitmap through one combined ColorMatrix into a fresh m_canvasBitmap, then sharpenGo convolves
 * that result with a 5x5 kernel through RenderScript. The four m_pro fields hold the slider values
 * that both stages read. Confirming hands a copy of the result back to MainActivity.s_canvasBitmap
 * and broadcasts a reload message. Cancelling, or a broadcast whose result extra is cancel, just
 * closes the activity, and onDestroy recycles both bitmaps.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicConvolve5x5;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.MainActivity;
import com.ixbenix.photoprinter.R;

public class EditSetting extends Activity implements View.OnClickListener {
	private Context m_context;
	private Display m_display;	
	/**
	 * Time of the last accepted cancel or confirm press, starting at 0.
	 */
	private long m_clickTime;
	
	private ImageView m_ivEditSettingImage;
	/**
	 * Working source image; only rotation replaces it, so every slider change restarts from it
	 * rather than from an already filtered result.
	 */
	private Bitmap m_bitmap;	
	/**
	 * Latest filtered output; stays null until the first slider change or rotation, which is why
	 * confirm checks for null.
	 */
	private Bitmap m_canvasBitmap;
	
	private ImageView m_iv_edit_setting_cancel ;
	private ImageView m_iv_edit_setting_check ;
	private ImageView m_iv_edit_setting_90 ;
	private ImageView m_iv_edit_setting_180 ;
	
	private ImageView m_iv_edit_setting_set_1_1 ;
	private ImageView m_iv_edit_setting_set_1_2 ;
	private SeekBar m_sb_edit_setting_set_1_1   ;
	
	private ImageView m_iv_edit_setting_set_2_1 ;
	private ImageView m_iv_edit_setting_set_2_2 ;
	private SeekBar m_sb_edit_setting_set_2_1   ;
	
	private ImageView m_iv_edit_setting_set_3_1 ;
	private ImageView m_iv_edit_setting_set_3_2 ;
	private SeekBar m_sb_edit_setting_set_3_1   ;
	
	private ImageView m_iv_edit_setting_set_4_1 ;
	private ImageView m_iv_edit_setting_set_4_2 ;
	private SeekBar m_sb_edit_setting_set_4_1   ;
	
	/**
	 * Centre weight of the sharpen kernel; m_sharpen2 below is the weight subtracted at each of
	 * the four direct neighbours.
	 */
	private float m_sharpen ;
	private float m_sharpen2 ;
	
	/**
	 * Centre weight added per sharpness slider unit, so a value of 25 gives a centre of 2.0.
	 */
	private float m_sharpenStep = 0.04f ;
	
	/**
	 * Starting values: saturation 100 gives a factor of 1, brightness 127 gives offset 0, and
	 * sharpness 0 gives an identity kernel.
	 */
	private int m_pro1 = 64;
	private int m_pro2 = 100;
	private int m_pro3 = 127;
	private int m_pro4 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_setting);
		m_context = this;
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		m_display = windowManager.getDefaultDisplay();
		
		m_ivEditSettingImage = (ImageView)findViewById(R.id.iv_edit_setting_image);
		
		m_iv_edit_setting_cancel = (ImageView)findViewById(R.id.iv_edit_setting_cancel);
		m_iv_edit_setting_cancel.setOnClickListener(this);
		m_iv_edit_setting_check = (ImageView)findViewById(R.id.iv_edit_setting_check);
		m_iv_edit_setting_check.setOnClickListener(this);
		m_iv_edit_setting_90 = (ImageView)findViewById(R.id.iv_edit_setting_90);
		m_iv_edit_setting_90.setOnClickListener(this);
		m_iv_edit_setting_180 = (ImageView)findViewById(R.id.iv_edit_setting_180);
		m_iv_edit_setting_180.setOnClickListener(this);
		
		// setOnClickListener makes a view clickable, so disabling confirm has to come after the
		// listener is attached; s_b_c_Go re-enables it on the first edit.
		m_iv_edit_setting_check.setClickable(false);
		m_iv_edit_setting_check.setBackgroundResource(R.drawable.common_ok_btn_dis);
		
		m_iv_edit_setting_set_1_1 = (ImageView)findViewById(R.id.iv_edit_setting_set_1_1);
		m_iv_edit_setting_set_1_2 = (ImageView)findViewById(R.id.iv_edit_setting_set_1_2);
		m_iv_edit_setting_set_1_1.setOnClickListener(this);
		m_iv_edit_setting_set_1_2.setOnClickListener(this);
		m_iv_edit_setting_set_2_1 = (ImageView)findViewById(R.id.iv_edit_setting_set_2_1);
		m_iv_edit_setting_set_2_2 = (ImageView)findViewById(R.id.iv_edit_setting_set_2_2);
		m_iv_edit_setting_set_2_1.setOnClickListener(this);
		m_iv_edit_setting_set_2_2.setOnClickListener(this);
		m_iv_edit_setting_set_3_1 = (ImageView)findViewById(R.id.iv_edit_setting_set_3_1);
		m_iv_edit_setting_set_3_2 = (ImageView)findViewById(R.id.iv_edit_setting_set_3_2);
		m_iv_edit_setting_set_3_1.setOnClickListener(this);
		m_iv_edit_setting_set_3_2.setOnClickListener(this);
		m_iv_edit_setting_set_4_1 = (ImageView)findViewById(R.id.iv_edit_setting_set_4_1);
		m_iv_edit_setting_set_4_2 = (ImageView)findViewById(R.id.iv_edit_setting_set_4_2);
		m_iv_edit_setting_set_4_1.setOnClickListener(this);
		m_iv_edit_setting_set_4_2.setOnClickListener(this);
		
		m_sb_edit_setting_set_1_1 = (SeekBar)findViewById(R.id.sb_edit_setting_set_1_1);
		m_sb_edit_setting_set_1_1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				LogTemp.error("시크바 대비->"+progress);
				m_pro1 = progress;
				// The colour stage must run first because sharpenGo reads m_canvasBitmap, which
				// s_b_c_Go rebuilds from m_bitmap; sharpening alone would stack on the previous
				// sharpened output.
				s_b_c_Go();
				sharpenGo();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{				
			}
		});		
		m_sb_edit_setting_set_2_1 = (SeekBar)findViewById(R.id.sb_edit_setting_set_2_1);
		m_sb_edit_setting_set_2_1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				LogTemp.error("시크바 채도->"+progress);
				m_pro2 = progress;
				s_b_c_Go();
				sharpenGo();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{				
			}
		});		
		m_sb_edit_setting_set_3_1 = (SeekBar)findViewById(R.id.sb_edit_setting_set_3_1);
		m_sb_edit_setting_set_3_1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				LogTemp.error("시크바 밝기->"+progress);
				m_pro3 = progress;
				s_b_c_Go();
				sharpenGo();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{				
			}
		});		
		m_sb_edit_setting_set_4_1 = (SeekBar)findViewById(R.id.sb_edit_setting_set_4_1);
		m_sb_edit_setting_set_4_1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{	
				m_pro4 = progress;	
				s_b_c_Go();
				sharpenGo();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{				
			}
		});			
		
		// Width and height are both set to the display width, giving a square preview.
		FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(m_ivEditSettingImage.getLayoutParams());		
		linearParams.width = m_display.getWidth();
		linearParams.height = m_display.getWidth();		
		m_ivEditSettingImage.setLayoutParams(linearParams);
		
		// A separate mutable ARGB_8888 copy is needed because onDestroy recycles m_bitmap and
		// rotation may replace it.
		m_bitmap = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
		m_ivEditSettingImage.setImageBitmap(m_bitmap);
		
		m_ivEditSettingImage.setVisibility(View.VISIBLE);
		
		//여기서 메시지를 받아서 작업
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.ixbenix.photoprinter.Setting.MainSetting");
		registerReceiver(m_settingReceiver, intentfilter);
	}
	
	/**
	 * Ignores intents with no result extra or any value other than cancel.
	 */
	private BroadcastReceiver m_settingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			String temp = intent.getStringExtra("result");
			if(temp == null)
			{
				return;
			}
			else if(temp.equals("cancel"))
			{				
				((Activity)m_context).finish();
			}
		}
	};
	
	/**
	 * Returns a new bitmap of the same size and config; the input is only read. A RenderScript
	 * context is created and destroyed on each call.
	 */
	private Bitmap bitmapConvolve(Bitmap originalBmp, float[] kern) {
		Bitmap effect = Bitmap.createBitmap(originalBmp.getWidth(),	originalBmp.getHeight(), originalBmp.getConfig());
		RenderScript rs = RenderScript.create(this);
		
		Allocation input = Allocation.createFromBitmap(rs, originalBmp);
		Allocation output = Allocation.createFromBitmap(rs, effect);
		// U8_4 means four 8-bit channels per pixel, matching the ARGB_8888 bitmaps passed in here.
		ScriptIntrinsicConvolve5x5 yuvConvert = ScriptIntrinsicConvolve5x5.create(rs, Element.U8_4(rs));
		yuvConvert.setInput(input);
		yuvConvert.setCoefficients(kern);
		yuvConvert.forEach(output);
		output.copyTo(effect);
		rs.destroy();
		
		return effect;
	}
	
	private void s_b_c_Go()
	{
		// Any render counts as an edit, so the first call turns on the confirm button.
		if(!m_iv_edit_setting_check.isClickable())
		{
			m_iv_edit_setting_check.setClickable(true);
			m_iv_edit_setting_check.setBackgroundResource(R.drawable.ok_btn);
		}
		
		double h = 0;
		double s = m_pro2;
		double b = 0 ;
		
		//채도
		if(s<=100)
			h = s/100;
		else
			h = 1+((s-100)/100);

		// h works out to m_pro2/100 on both branches: 0 gives greyscale, 50 gives 0.5, and 150
		// gives 1.5.
		float saturation = (float)h; //색깊이

		ColorMatrix saturationMatrix = new ColorMatrix();
		saturationMatrix.setSaturation(saturation);
		
		//대비
		int pro = m_pro1+64;
		// Contrast is (m_pro1+64)/127. m_pro1 = 63 gives exactly 1 with offset 0. The default 64
		// gives about 1.008 with offset -1. A value of 0 gives about 0.504 with offset +63.
		b = (double)pro/127;
		float contrast = (float)b;
		// The offset is 127 times the gain difference, so mid-grey (127) stays where it was.
		float translate = 127-(pro);

		ColorMatrix contrastMatrix = new ColorMatrix(new float[] {
	            contrast, 0, 0, 0, translate,
	            0, contrast, 0, 0, translate,
	            0, 0, contrast, 0, translate,
	            0, 0, 0, 1, 0});
		
		//밝기
		float lightness = (float) m_pro3-127f;
		// lightness is m_pro3-127, added to each of R, G and B in 0 to 255 units, so 200 adds 73
		// and 27 subtracts 100.
		ColorMatrix mBrightMatrix = new ColorMatrix();
		float[] mVal = new float[]{ 1, 0, 0, 0, lightness, 
								 0, 1, 0, 0, lightness, 
							     0, 0, 1, 0, lightness, 
							     0, 0, 0, 1, 0 }; 
		mBrightMatrix.set(mVal);
		
		//합치기
		saturationMatrix.setConcat(saturationMatrix, contrastMatrix); 
		// setConcat(A, B) applies B before A, so the combined matrix applies brightness first,
		// then contrast, then saturation.
		saturationMatrix.setConcat(saturationMatrix, mBrightMatrix);

		Paint mPaint = new Paint();
		mPaint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
		// A new output bitmap is drawn from m_bitmap on every call, so repeated slider moves never
		// compound.
		m_canvasBitmap = Bitmap.createBitmap(m_bitmap.getWidth(), m_bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(m_canvasBitmap);		
		mCanvas.drawBitmap(m_bitmap, 0, 0, mPaint);
		
		m_ivEditSettingImage.setImageBitmap(m_canvasBitmap);
	}	
	
	private void sharpenGo()
	{
		float a = 0;
		
		
		// Centre weight is 1 + 0.04*m_pro4; for example, 25 gives 2.0 with a neighbour weight of
		// 0.25.
		a = m_sharpenStep*m_pro4+1.0f;
		m_sharpen = a;		
		// Only m_pro4 = 0 yields exactly 1.0, and then the neighbours are zeroed, so the kernel
		// leaves pixels unchanged.
		if(a == 1.0f)
		{
			m_sharpen2 = 0;
		}
		else
		{
			m_sharpen2 = (float)m_pro4/100.0f;
		}
		LogTemp.error("시크바 선명도 1->"+m_sharpen+"  시크바 선명도2->"+m_sharpen2);
		
		// Row-major 5x5 kernel with a plus shape in the middle 3x3. Its weights sum to 1 + 0.04p -
		// 4(p/100) = 1, up to float rounding, so flat areas keep their brightness while edges are
		// boosted.
		float[] mat = new float []{0f,0f,0f,0f,0f,
								   0f,0f,-m_sharpen2,0f,0f,
								   0f,-m_sharpen2,m_sharpen,-m_sharpen2,0f,
								   0f,0f,-m_sharpen2,0f,0f,                              
								   0f,0f,0f,0f,0f};
		m_canvasBitmap = bitmapConvolve(m_canvasBitmap, mat);
		m_ivEditSettingImage.setImageBitmap(m_canvasBitmap);		
	}	

	@Override
	public void onClick(View v)
	{
		// Rotation and nudge buttons run on every press; only cancel and confirm in the second
		// switch are time-gated.
		switch(v.getId())
		{		
		case R.id.iv_edit_setting_90:
			// The rotated image becomes the new source, and both stages run again so the current
			// slider settings apply to it.
			m_bitmap = ComFun.bitmapRotateWithMessage(m_context, m_bitmap, 90);
			m_ivEditSettingImage.setImageBitmap(m_bitmap);
			s_b_c_Go();
			sharpenGo();
			break;
		case R.id.iv_edit_setting_180:
			m_bitmap = ComFun.bitmapRotateWithMessage(m_context, m_bitmap, 180);
			m_ivEditSettingImage.setImageBitmap(m_bitmap);
			s_b_c_Go();
			sharpenGo();
			break;			
		case R.id.iv_edit_setting_set_1_1:
			// Changing the progress fires that bar's listener, which re-renders the preview.
			m_sb_edit_setting_set_1_1.incrementProgressBy(-1);
			break;
		case R.id.iv_edit_setting_set_1_2:
			m_sb_edit_setting_set_1_1.incrementProgressBy(1);
			break;
		case R.id.iv_edit_setting_set_2_1:
			m_sb_edit_setting_set_2_1.incrementProgressBy(-1);
			break;
		case R.id.iv_edit_setting_set_2_2:
			m_sb_edit_setting_set_2_1.incrementProgressBy(1);
			break;	
		case R.id.iv_edit_setting_set_3_1:
			m_sb_edit_setting_set_3_1.incrementProgressBy(-1);
			break;
		case R.id.iv_edit_setting_set_3_2:
			m_sb_edit_setting_set_3_1.incrementProgressBy(1);
			break;	
		case R.id.iv_edit_setting_set_4_1:
			m_sb_edit_setting_set_4_1.incrementProgressBy(-1);
			break;
		case R.id.iv_edit_setting_set_4_2:
			m_sb_edit_setting_set_4_1.incrementProgressBy(1);
			break;			
		default:		
			break;
		}
		// Cancel and confirm act only when ComFun.checkToTime accepts m_clickTime with 500, and
		// m_clickTime is then reset to now.
		if(ComFun.checkToTime(m_clickTime, 500))
		{
			m_clickTime = System.currentTimeMillis();
			switch(v.getId())
			{
			case R.id.iv_edit_setting_cancel:
				((Activity)m_context).finish();
				break;
			case R.id.iv_edit_setting_check:
				// A null result means nothing was edited, so the activity closes without touching
				// MainActivity.s_canvasBitmap.
				if(m_canvasBitmap != null)
				{
					// Hands over a copy because onDestroy recycles m_canvasBitmap once this
					// activity finishes.
					MainActivity.s_canvasBitmap = m_canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
					// Sends the re_image_load message under the EditMain action name through
					// ComFun.sendBC.
					ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "re_image_load");
					
					((Activity)m_context).finish();		
				}
				else
				{
					((Activity)m_context).finish();
				}
				break;
	
			default:		
				break;
			}
		}		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Both bitmaps belong to this activity alone, since the shared image was copied in
		// onCreate and on confirm.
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
		
		try
		{
			// Setting the field to null afterwards means the receiver is unregistered at most
			// once.
			if(m_settingReceiver != null)
			{
				unregisterReceiver(m_settingReceiver);
				m_settingReceiver = null;
			}
		}
		catch(Exception e)
		{
			LogTemp.error(e.toString());
		}
	}
}
