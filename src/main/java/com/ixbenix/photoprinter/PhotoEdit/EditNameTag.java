/*
 * Lets the user place the current edited photo inside one of ten name-card frame designs, with
 * card text drawn beside it, and writes the result back as the shared edit image. onCreate copies
 * MainActivity.s_canvasBitmap into m_bitmap and starts an ImageDrawTask. A gallery pick, the
 * rotate button or an "init_name_tag" broadcast cancels that task and starts a new one. The task's
 * onPostExecute sizes the frame and photo views, picks the frame drawable for the current design
 * and orientation, and calls infoGo to render s_infoArray as text. The confirm button snapshots
 * the whole frame layout into a 1111x732 or 732x1111 bitmap, stores it in
 * MainActivity.s_canvasBitmap, broadcasts "re_image_load" to EditMain and finishes.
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
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.MainActivity;
import com.ixbenix.photoprinter.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class EditNameTag extends Activity implements View.OnClickListener{
	private Context m_context;
	private Button m_btnEditPrameTopRight, m_btn_edit_name_tag_top_rota;
	private ImageView m_ivEditPrameTopBack, m_ivEditPramePrame,m_iv_edit_name_tag_info;
	private ProgressBar m_pbEditPrame;
	private long m_clickTime;
	private String m_prameName;
	/**
	 * m_bitmap starts as a copy of the shared edit image and is what the photo view shows; on
	 * confirm it is replaced by the cropped snapshot. Every bitmap here that is non-null is
	 * recycled in onDestroy.
	 */
	private Bitmap 	m_canvasBitmap, m_bitmap, m_bitmapView, m_canvasBitmapPrame;
	private FrameLayout m_fl_edit_name_tag_total;
	private Display m_display;
	private PhotoView m_photoView;
	private Gallery m_gallery;
	private GalleryImageAdapter m_galleryAdapter;
	/**
	 * Thumbnail resource ids shown in the gallery; a thumbnail's index doubles as the design index
	 * into m_drawableW1 and m_drawableH1.
	 */
	private ArrayList<Integer> m_arraySmall;
	/**
	 * Index of the chosen design, 0 to 9; it selects the frame drawable and, at 5, the white text
	 * colour in infoGo.
	 */
	private int m_nameTagPoint;
	private RelativeLayout m_rlNameTagGalleryBg;
	/**
	 * Frame drawable ids for the horizontal layout, resolved by name in onCreate; m_drawableH1
	 * holds the vertical ones.
	 */
	private int[] m_drawableW1;
	private int[] m_drawableH1;
	private ProgressDialog m_progressDialog;
	private int m_rotate 		= 0;
	/**
	 * True for the side-by-side card layout, false for the stacked one; the rotate button flips
	 * it, and it drives layout, frame choice, text placement and the final crop.
	 */
	private boolean m_isHorizontal = true;
	/**
	 * The draw task in flight, if any; callers cancel it and drop the reference before starting a
	 * new one, so at most one is referenced at a time.
	 */
	private ImageDrawTask m_imageDrawTask;
	/**
	 * Nine card text fields, public and static, reread by infoGo on every redraw: 0 name, 1
	 * position, 2 company, 3 to 8 contact lines.
	 */
	public static String[] s_infoArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.edit_name_tag);
		m_context = this;
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);		
		m_display = wm.getDefaultDisplay();

		m_ivEditPrameTopBack = (ImageView)findViewById(R.id.iv_edit_name_tag_top_back);
		m_ivEditPrameTopBack.setOnClickListener(this);
		m_btnEditPrameTopRight = (Button)findViewById(R.id.btn_edit_name_tag_top_right);
		m_btnEditPrameTopRight.setOnClickListener(this);
		m_btn_edit_name_tag_top_rota = (Button)findViewById(R.id.btn_edit_name_tag_top_rota);
		m_btn_edit_name_tag_top_rota.setOnClickListener(this);
		m_pbEditPrame = (ProgressBar)findViewById(R.id.pb_edit_name_tag);
		m_ivEditPramePrame = (ImageView)findViewById(R.id.iv_edit_name_tag_prame);
		m_iv_edit_name_tag_info = (ImageView)findViewById(R.id.iv_edit_name_tag_info);
		m_iv_edit_name_tag_info.setOnClickListener(this);
		
		m_fl_edit_name_tag_total = (FrameLayout)findViewById(R.id.fl_edit_name_tag_total);
		m_photoView = (PhotoView)findViewById(R.id.pv_edit_name_tag2);
		m_prameName="";
		
		// Ten thumbnails in design order, so gallery position n maps to frame names ending in n+1.
		m_arraySmall = new ArrayList<Integer>();
		
		m_arraySmall.add(R.drawable.nt_small_01);
		m_arraySmall.add(R.drawable.nt_small_02);
		m_arraySmall.add(R.drawable.nt_small_03);
		m_arraySmall.add(R.drawable.nt_small_04);
		m_arraySmall.add(R.drawable.nt_small_05);
		m_arraySmall.add(R.drawable.nt_small_06);
		m_arraySmall.add(R.drawable.nt_small_07);
		m_arraySmall.add(R.drawable.nt_small_08);
		m_arraySmall.add(R.drawable.nt_small_09);
		m_arraySmall.add(R.drawable.nt_small_10);
		

		m_gallery = (Gallery)findViewById(R.id.gallery_name_tag);
		m_gallery.setOnItemClickListener(m_galleryItemClickListener);
		m_galleryAdapter = new  GalleryImageAdapter(m_arraySmall);
		m_gallery.setAdapter(m_galleryAdapter);
		
		m_rlNameTagGalleryBg = (RelativeLayout)findViewById(R.id.rl_name_tag_gallery_bg);
		
		// Listens for its own action string so other screens can trigger a redraw or a close;
		// unregistered in onDestroy.
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction("com.ixbenix.photoprinter.PhotoEdit.EditNameTag");
		registerReceiver(m_receiver, itFilter);
		
		m_drawableW1 = new int[10];
		m_drawableH1 = new int[10];
		
		// Builds two-digit suffixes: for i = 0 the name is "wn1" + "0" + "1" = "wn101", and for i
		// = 9 the pad is cleared, giving "wn110"; the same applies to the "hn1" names.
		String zeroPad = "0";
		
		for(int i=0;i<10;i++)
		{
			if(i+1 ==10)zeroPad = "";
			
			m_drawableW1[i] = m_context.getResources().getIdentifier("wn1"+ zeroPad + (i+1), "drawable", getPackageName());
			m_drawableH1[i] = m_context.getResources().getIdentifier("hn1"+ zeroPad + (i+1), "drawable", getPackageName());
		}
		
		m_nameTagPoint = 0;
	
		// A mutable ARGB_8888 copy, so recycling m_bitmap later leaves MainActivity.s_canvasBitmap
		// untouched.
		m_bitmap = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
		
		// Placeholder labels in the order infoGo expects; infoGo skips only empty contact lines,
		// so all nine slots must hold non-null strings.
		s_infoArray = new String[9];
		s_infoArray[0]="Name";
		s_infoArray[1]="Position";
		s_infoArray[2]="company name";
		s_infoArray[3]="Mobile";
		s_infoArray[4]="E-mail";
		s_infoArray[5]="tel.";
		s_infoArray[6]="WebSite";		
		s_infoArray[7]="Address";
		s_infoArray[8]="Detailed Address";
		
		
		// doInBackground does nothing, so this in effect queues the first layout pass to run on
		// the UI thread through onPostExecute.
		m_imageDrawTask = new ImageDrawTask();
		m_imageDrawTask.execute();
		
	}
	
	// 임시 이미지 그멫 생성
	private void makePrintImage(){
		
		// Maps m_canvasBitmapPrame through the photo view's display matrix, scaled from view size
		// to print size, into a fresh print-size bitmap, then publishes it as
		// MainActivity.s_canvasBitmap and closes. The old m_bitmap is recycled first because it is
		// replaced.
		if(m_bitmap!=null){
			m_bitmap.recycle();
			m_bitmap = null;
		}
		
		Matrix mat=m_photoView.getDisplayMatrix();
		
		float frameHeight, frameWidth;
		float boundsHeight, boundsWidth;
		
		frameHeight=m_photoView.getHeight();
		frameWidth =m_photoView.getWidth();
		
		
		// Portrait output is 732 wide by 1111 tall; postScale multiplies the on-screen matrix by
		// the print-to-view ratio, for example 732/366 = 2 when the view is 366 pixels wide.
		if(MainActivity.s_isHeightLong){
			boundsHeight = 1111;
			boundsWidth = 732;
			
			float rw, rh;

			m_bitmap = Bitmap.createBitmap((int) boundsWidth, (int) boundsHeight, Bitmap.Config.ARGB_8888);
			
			rw = boundsWidth / frameWidth; 	// 비율
			rh = boundsHeight / frameHeight;
			mat.postScale(rw, rh);
		}else{
			boundsHeight = 732;
			boundsWidth = 1111;
			
			float rw, rh;

			m_bitmap = Bitmap.createBitmap((int) boundsWidth, (int) boundsHeight, Bitmap.Config.ARGB_8888);
			
			// In this branch the x factor is taken from the heights and the y factor from the
			// widths.
			rw = boundsHeight / frameHeight; 	// 비율
			rh = boundsWidth / frameWidth;
				
			mat.postScale(rw, rh);
		}
		
		Canvas canvas = new Canvas(m_bitmap);
		canvas.drawBitmap(m_canvasBitmapPrame, mat, null);
		
		// The copy is what other screens read; EditMain is told through the "re_image_load"
		// broadcast to reload it.
		MainActivity.s_canvasBitmap = m_bitmap.copy(Bitmap.Config.ARGB_8888, true);
		ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "re_image_load");
		((Activity)m_context).finish();
		
	}

	// 명함사진 정보 그림 그려주는 부분
	private void infoGo(){
		// Renders the card text into a new ARGB_4444 bitmap sized to half the card and shows it in
		// the info view. Horizontal places it on the right half through leftMargin; vertical
		// places it on the lower half through topMargin.
		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(m_ivEditPramePrame.getLayoutParams());	
		
		Paint pnt = new Paint();
		pnt.setAntiAlias(true);
		// Design index 5 gets white text; every other design gets black.
		if(m_nameTagPoint==5)pnt.setColor(m_context.getResources().getColor(R.color.white_color));
		else pnt.setColor(m_context.getResources().getColor(R.color.black_color));
		
		// Sizes scale with screen width: at 1080 pixels the name is 90, the medium size 49 and the
		// small size 36.
		int textSize = m_display.getWidth()/12;
		int BtextSize = m_display.getWidth()/22;
		int StextSize = m_display.getWidth()/30;
		
		pnt.setTextSize(BtextSize);
		// The advance width of one wide glyph at the medium size serves as the line spacing for
		// the contact rows.
		float lineHeight = pnt.measureText("강");
		
		// Side-by-side layout: text area is half the screen wide and s_printShortSide tall, text
		// starts at x = 0.
		if(m_isHorizontal){
			int height = (int) MainActivity.s_printShortSide;
			int width = m_display.getWidth() / 2;
			
			layoutParam.width = width;
			layoutParam.height = height;
			layoutParam.leftMargin = width;
			layoutParam.gravity=(Gravity.CENTER_VERTICAL);	
			
			m_canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			Canvas cv = new Canvas(m_canvasBitmap);
			cv.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			
			
			// row starts at 1 and only grows for non-empty fields, so empty contact lines leave no
			// gaps; with fields 3 and 5 filled they land one and two line heights below the
			// vertical midpoint.
			int row = 1;
			pnt.setTextSize(StextSize);
			if(!s_infoArray[3].equals("")) {cv.drawText(s_infoArray[3], 0, height/2 + row * lineHeight, pnt); row++;}
			if(!s_infoArray[4].equals("")) {cv.drawText(s_infoArray[4], 0, height/2 + row * lineHeight, pnt); row++;}
			if(!s_infoArray[5].equals("")) {cv.drawText(s_infoArray[5], 0, height/2 + row * lineHeight, pnt); row++;}
			if(!s_infoArray[6].equals("")) {cv.drawText(s_infoArray[6], 0, height/2 + row * lineHeight, pnt); row++;}
			if(!s_infoArray[7].equals("")) {cv.drawText(s_infoArray[7], 0, height/2 + row * lineHeight, pnt); row++;}
			if(!s_infoArray[8].equals("")) {cv.drawText(s_infoArray[8], 0, height/2 + row * lineHeight, pnt); row++;}
			
			pnt.setTextSize(StextSize);
			cv.drawText(s_infoArray[1], 0, height/5 ,pnt);
			
			pnt.setTextSize(textSize);
			// The bold typeface stays on the Paint, so the company line drawn after the name is
			// bold too.
			pnt.setTypeface(Typeface.create((String)null, Typeface.BOLD));
			cv.drawText(s_infoArray[0], 0, (int) (height/3.2),pnt);
			
			pnt.setTextSize(StextSize);
			cv.drawText(s_infoArray[2], 0, height/2 ,pnt);
			
		}else{
			// Stacked layout: text area is s_printShortSide wide and half the screen tall, with
			// contact rows starting at height/2.4 and indented by width/12.
			int height = m_display.getWidth() / 2;
			int width = (int) MainActivity.s_printShortSide;
			
			layoutParam.width = width;
			layoutParam.height = height;
			layoutParam.topMargin = height;
			layoutParam.gravity=(Gravity.CENTER_HORIZONTAL);	
			
			m_canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			Canvas cv = new Canvas(m_canvasBitmap);
			cv.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			
			
			int row = 1;
			pnt.setTextSize(StextSize);
			if(!s_infoArray[3].equals("")) {cv.drawText(s_infoArray[3], width/12, row * lineHeight + (int)(height / 2.4), pnt); row++;}
			if(!s_infoArray[4].equals("")) {cv.drawText(s_infoArray[4], width/12, row * lineHeight + (int)(height / 2.4), pnt); row++;}
			if(!s_infoArray[5].equals("")) {cv.drawText(s_infoArray[5], width/12, row * lineHeight + (int)(height / 2.4), pnt); row++;}
			if(!s_infoArray[6].equals("")) {cv.drawText(s_infoArray[6], width/12, row * lineHeight + (int)(height / 2.4), pnt); row++;}
			if(!s_infoArray[7].equals("")) {cv.drawText(s_infoArray[7], width/12, row * lineHeight + (int)(height / 2.4), pnt); row++;}
			if(!s_infoArray[8].equals("")) {cv.drawText(s_infoArray[8], width/12, row * lineHeight + (int)(height / 2.4), pnt); row++;}
			
			
			pnt.setTextSize(StextSize);
			// Centres the position line horizontally by halving the space left after its measured
			// width; the name line below is centred the same way at its larger size.
			float widthBigText = (width - pnt.measureText(s_infoArray[1])) / 2;
			cv.drawText(s_infoArray[1], widthBigText, height/4 ,pnt);
			
			pnt.setTextSize(textSize);
			pnt.setTypeface(Typeface.create((String)null, Typeface.BOLD));
			widthBigText = (width - pnt.measureText(s_infoArray[0])) / 2;
			cv.drawText(s_infoArray[0], widthBigText, height/6 ,pnt);
			
			pnt.setTextSize(StextSize);
			cv.drawText(s_infoArray[2], width/12, (int)(height/2.4) ,pnt);
			
		}
		
		
		
		m_iv_edit_name_tag_info.setLayoutParams(layoutParam);
		
		m_iv_edit_name_tag_info.setImageBitmap(m_canvasBitmap);
		
	}

	private AdapterView.OnItemClickListener m_galleryItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
			// Clicks are gated by ComFun.checkToTime on m_clickTime with 500, and the time is
			// restamped on each accepted click so the next check measures from it.
			if(ComFun.checkToTime(m_clickTime, 500))
			{
				m_clickTime = System.currentTimeMillis();
				// Choosing the design already shown does nothing; a new choice replaces any
				// running task so the frame is redrawn for the new index.
				if(m_nameTagPoint!=position){
					m_nameTagPoint = position;
					if(m_imageDrawTask!=null)
					{
						m_imageDrawTask.cancel(true);
						m_imageDrawTask = null;
					}
					m_imageDrawTask = new ImageDrawTask();
					m_imageDrawTask.execute();
				}
			}
		}
	};
	
	/**
	 * Feeds the gallery from the outer m_arraySmall; the constructor argument is not stored, so
	 * the list passed in only matters because it is that same list.
	 */
	public class GalleryImageAdapter extends BaseAdapter{
		private LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		private ImageView m_ivChoiceImage;

		public GalleryImageAdapter( ArrayList<Integer> imageList ){
		}
		
		public int getCount(){ return m_arraySmall.size();}

		/**
		 * Items are identified by their position alone, which the click listener uses directly as
		 * the design index.
		 */
		public Object getItem(int position){ return position;}
		
		public long getItemId(int position){ return position;}
		
		public View getView( final int position, View convertView, ViewGroup parent){			
			// Reuses a recycled row view when the gallery offers one and inflates a new one only
			// when none is given.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.sticker_choice, null);
			}
			m_ivChoiceImage=(ImageView)convertView.findViewById(R.id.iv_sticker_choice_image);

			FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(m_ivChoiceImage.getLayoutParams());		
			// Each thumbnail is a square one sixth of the screen width, for example 180 pixels at
			// 1080, with 10-pixel margins.
			layoutParam.height=m_display.getWidth()/6;
			layoutParam.width=m_display.getWidth()/6;
			layoutParam.setMargins(10, 10, 10, 10);
			m_ivChoiceImage.setLayoutParams(layoutParam);
		
			m_ivChoiceImage.setImageDrawable(m_context.getResources().getDrawable(m_arraySmall.get(position)));
			convertView.setTag(m_ivChoiceImage);
			return convertView;
			
		}
	
	}
	

	/**
	 * Used only for its callbacks: the constructor hides the content and shows the spinner on the
	 * creating thread, and onPostExecute rebuilds the whole view on the UI thread.
	 */
	private class ImageDrawTask extends AsyncTask<String, String, String> {
		/**
		 * Runs when the task is built, which is always on the UI thread here, so the views can be
		 * touched directly.
		 */
		public ImageDrawTask(){
			m_pbEditPrame.setVisibility(View.VISIBLE);
			m_ivEditPramePrame.setVisibility(View.INVISIBLE);
			m_photoView.setVisibility(View.INVISIBLE);
			m_iv_edit_name_tag_info.setVisibility(View.INVISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {		
			return null;
		}
		
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// Two params are copied from the frame view: one for the square frame container, one
			// for the photo window inside it.
			FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(m_ivEditPramePrame.getLayoutParams());
			FrameLayout.LayoutParams layoutParam_M = new FrameLayout.LayoutParams(m_ivEditPramePrame.getLayoutParams());
			int pramecount=0;
			
			if(m_isHorizontal){
				layoutParam.width = m_display.getWidth();
				layoutParam.height = m_display.getWidth();
				layoutParam.gravity=(Gravity.CENTER);
				
				// Integer division runs left to right: at width 1080 the window is 540/6*4 = 360
				// wide and 180*4/6*4 = 480 tall, with leftMargin 540/6 = 90.
				layoutParam_M.width = m_display.getWidth()/2/6*4;
				layoutParam_M.height = m_display.getWidth()/6*4/6*4;
				layoutParam_M.leftMargin = m_display.getWidth()/2/6;
				layoutParam_M.gravity=(Gravity.CENTER_VERTICAL);
				
				pramecount = m_drawableW1[m_nameTagPoint];
			}else{
				layoutParam.width = m_display.getWidth();
				layoutParam.height = m_display.getWidth();
				layoutParam.gravity=(Gravity.CENTER);
				
				layoutParam_M.width = m_display.getWidth()/2/6*4;
				layoutParam_M.height = m_display.getWidth()/6*4/6*4;
				// Centres the window vertically in the upper half: at 1080 it is (540 - 480) / 2 =
				// 30.
				layoutParam_M.topMargin = (m_display.getWidth()/2 - m_display.getWidth()/6*4/6*4)/2;
				layoutParam_M.gravity=(Gravity.CENTER_HORIZONTAL);	
				
				pramecount = m_drawableH1[m_nameTagPoint];
			}
			
			// Text is rendered before the views are shown, so the info view appears with the
			// layout for the current orientation.
			infoGo();
			
			m_fl_edit_name_tag_total.setLayoutParams(layoutParam);
			m_ivEditPramePrame.setLayoutParams(layoutParam);
			m_ivEditPramePrame.setVisibility(View.VISIBLE);
			m_ivEditPramePrame.setImageDrawable(m_context.getResources().getDrawable(pramecount));
			
			m_photoView.setLayoutParams(layoutParam_M);
			m_photoView.setImageBitmap(m_bitmap);
			m_photoView.setVisibility(View.VISIBLE);
			photoViewDelayZoom();
			
			m_iv_edit_name_tag_info.setVisibility(View.VISIBLE);
			m_pbEditPrame.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Sets a zoom limit of 6 and a start scale of 2 around the view centre, with no animation. The
	 * 500 ms delay gives the layout pass set off by setLayoutParams time to run, so the pivot uses
	 * the new size.
	 */
	private void photoViewDelayZoom(){
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				m_photoView.setMaximumScale(6);
				m_photoView.setScale(2f, m_photoView.getWidth() / 2f, m_photoView.getHeight() / 2f, false);
			}}, 500);
    }
	
	/**
	 * Builds two canvases twice the size of the shared image, each with the image drawn at a
	 * quarter offset.
	 */
	private void setBitmapScail(){
		int originalWidth = ComFun.getBitmapOfWidth(MainActivity.s_imagePath[0]);
		int originalHeight = ComFun.getBitmapOfHeight(MainActivity.s_imagePath[0]);
		
		BitmapFactory.Options options = new BitmapFactory.Options();

		int sampleSize = ComFun.getImageSampleLarge(originalWidth, originalHeight, MainActivity.s_type);
		
		try{
			options.inSampleSize = sampleSize;
			options.inDither = true;
			
			m_bitmap = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
			m_canvasBitmap = Bitmap.createBitmap(m_bitmap.getWidth() * 2, m_bitmap.getHeight() * 2, Bitmap.Config.ARGB_4444);
			m_canvasBitmapPrame = Bitmap.createBitmap(m_bitmap.getWidth() * 2, m_bitmap.getHeight() * 2, Bitmap.Config.ARGB_8888);
			
			// A height over 2000 caps the canvas height at 4000; otherwise a width over 2000 caps
			// the width at 4000. The branch for both sides over 2000 is reached only when the
			// first test fails.
			if(m_bitmap.getHeight() > 2000 )
			{
				m_canvasBitmap = Bitmap.createBitmap(m_bitmap.getWidth() * 2, 4000, Bitmap.Config.ARGB_4444);
				m_canvasBitmapPrame = Bitmap.createBitmap(m_bitmap.getWidth() * 2, 4000, Bitmap.Config.ARGB_8888);
			}
			else if(m_bitmap.getWidth() > 2000)
			{
				m_canvasBitmap = Bitmap.createBitmap(4000, m_bitmap.getHeight() * 2, Bitmap.Config.ARGB_4444);
				m_canvasBitmapPrame = Bitmap.createBitmap(4000, m_bitmap.getHeight() * 2, Bitmap.Config.ARGB_8888);
			}
			else if(m_bitmap.getHeight() > 2000 && m_bitmap.getWidth() > 2000)
			{
				m_canvasBitmap = Bitmap.createBitmap(4000, 4000, Bitmap.Config.ARGB_4444);
				m_canvasBitmapPrame = Bitmap.createBitmap(4000, 4000, Bitmap.Config.ARGB_8888);
			}
			else
			{
				m_canvasBitmap = Bitmap.createBitmap(m_bitmap.getWidth() * 2, m_bitmap.getHeight() * 2, Bitmap.Config.ARGB_4444);
				m_canvasBitmapPrame = Bitmap.createBitmap(m_bitmap.getWidth() * 2, m_bitmap.getHeight() * 2, Bitmap.Config.ARGB_8888);
			}
			
			Canvas canvas = new Canvas(m_canvasBitmap);
			Paint paint = new Paint();
			// With a canvas exactly twice the image, a quarter offset centres it: an 800x600 image
			// on 1600x1200 sits at (400, 300) and ends at (1200, 900).
			canvas.drawBitmap(m_bitmap, canvas.getWidth() / 4 , canvas.getHeight() / 4, paint);
			canvas = new Canvas(m_canvasBitmapPrame);
			canvas.drawBitmap(m_bitmap, canvas.getWidth() / 4 , canvas.getHeight() / 4, paint);
		}catch(OutOfMemoryError e){
			LogTemp.error(e.toString());
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.MainActivity", "outofmemory");
		}
	}
	
	/**
	 * Handles the "result" extra: "init_name_tag" restarts the draw task so edited text and layout
	 * are redrawn, "finish" closes the screen.
	 */
	private BroadcastReceiver m_receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
	
			// Intents without a "result" extra are ignored.
			if(result == null)return;
			
			if(result.equals("init_name_tag")){
				if(m_imageDrawTask!=null)
				{
					m_imageDrawTask.cancel(true);
					m_imageDrawTask = null;
				}
				m_imageDrawTask = new ImageDrawTask();
				m_imageDrawTask.execute();
			}
			if (result.equals("finish"))
				((Activity) m_context).finish();
		}
	};

	@Override
	public void onClick(View v) {
		// Same click gate as the gallery, shared through m_clickTime, so a gallery tap also delays
		// the buttons.
		if(ComFun.checkToTime(m_clickTime, 500))
		{
			m_clickTime = System.currentTimeMillis();
			// While m_bitmap is null every button, back included, only shows the wait toast.
			if(m_bitmap == null)
			{
				Toast toast = Toast.makeText(m_context, m_context.getString(R.string.msg_wait_image), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			switch(v.getId())
			{
			case R.id.iv_edit_name_tag_top_back:
				((Activity)m_context).finish();
				break;
		
			case R.id.btn_edit_name_tag_top_right:
			{
				// Print size: 1111 on the long side, 732 on the short.
				int imageResource2 = 732;
				int imageResource1 = 1111;
				
				// Captures the frame container as drawn, frame, photo and text together, and
				// stretches it onto a 1111x1111 square.
				m_fl_edit_name_tag_total.buildDrawingCache();
				m_bitmap = m_fl_edit_name_tag_total.getDrawingCache();
				
				m_canvasBitmap = Bitmap.createBitmap(imageResource1, imageResource1, Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(m_canvasBitmap);
			
				cv.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				cv.drawBitmap(m_bitmap, null, new Rect(0, 0, imageResource1, imageResource1), null);
				
				// Crops the centred card: (1111 - 732) / 2 = 189.5, taken as 189, so stacked keeps
				// x 189 to 921 and side-by-side keeps y 189 to 921.
				if(!m_isHorizontal){
					m_bitmap = Bitmap.createBitmap(m_canvasBitmap, 189, 0, imageResource2, imageResource1);
				}else{
					m_bitmap = Bitmap.createBitmap(m_canvasBitmap, 0, 189, imageResource1, imageResource2);
				}
				
				// A copy is published so the shared image does not depend on m_bitmap, which
				// onDestroy recycles.
				MainActivity.s_canvasBitmap = m_bitmap.copy(Bitmap.Config.ARGB_8888, true);
				ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "re_image_load");
				
				((Activity)m_context).finish();
			}
				break;
			case R.id.btn_edit_name_tag_top_rota:
				// The button background shows the orientation just chosen, and the task is
				// restarted so every view is laid out for it.
				if(m_isHorizontal){
					m_btn_edit_name_tag_top_rota.setBackgroundResource(R.drawable.p16_high_btn_on);
					m_isHorizontal = false;
				}else{
					m_btn_edit_name_tag_top_rota.setBackgroundResource(R.drawable.p16_width_btn_on);
					m_isHorizontal = true;
				}

				if(m_imageDrawTask!=null)
				{
					m_imageDrawTask.cancel(true);
					m_imageDrawTask = null;
				}
				m_imageDrawTask = new ImageDrawTask();
				m_imageDrawTask.execute();
				break;
			// Opens the text entry screen; edits reach this screen through s_infoArray and the
			// "init_name_tag" broadcast.
			case R.id.iv_edit_name_tag_info:
				startActivity(new Intent(m_context, EditNameTagText.class));
				break;
			}
		}
	}
	
	/**
	 * Cancels the draw task, recycles every bitmap field still held, cancels any dialog, and
	 * unregisters the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(m_imageDrawTask!=null)
		{
			m_imageDrawTask.cancel(true);
			m_imageDrawTask = null;
		}
		if(m_canvasBitmapPrame!=null){
			m_canvasBitmapPrame.recycle();
			m_canvasBitmapPrame = null;
		}
		if(m_canvasBitmap!=null){
			m_canvasBitmap.recycle();
			m_canvasBitmap = null;
		}
		if(m_bitmap!=null){
			m_bitmap.recycle();
			m_bitmap = null;
		}
		if(m_bitmapView!=null){
			m_bitmapView.recycle();
			m_bitmapView = null;
		}
		if(m_progressDialog!=null){
			m_progressDialog.cancel();
			m_progressDialog = null;
		}
		
		unregisterReceiver(m_receiver);
	}
	

}
