package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.ComVal;
import com.ixbenix.photoprinter.MainActivity;
import com.ixbenix.photoprinter.R;

/**
 * What the edit screens EditCropFree, EditMemo, EditSticker and PrameChoice share: each works on a
 * copy of MainActivity.s_canvasBitmap, OK puts the result back there and tells EditMain to reload
 * it, back finishes, and "finish" or "cancel" on the screen's own action finishes it.
 */
public abstract class EditScreen extends Activity implements View.OnClickListener
{
	protected Context m_context;
	protected ImageView m_ivImage;
	protected Bitmap m_bitmap;
	protected Bitmap m_result;

	private long m_clickTime;

	protected void setEditView(int layoutId, String action)
	{
		setContentView(layoutId);
		m_context = this;

		findViewById(R.id.iv_edit_top_back).setOnClickListener(this);
		findViewById(R.id.btn_edit_top_right).setOnClickListener(this);

		m_bitmap = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
		m_result = m_bitmap;
		m_ivImage = (ImageView) findViewById(R.id.iv_edit_image);
		m_ivImage.setImageBitmap(m_bitmap);

		registerReceiver(m_receiver, new IntentFilter(action));
	}

	/**
	 * The picture OK hands back: the last previewed choice, or the picture as it came.
	 */
	protected Bitmap makeResult()
	{
		return m_result;
	}

	/**
	 * A Gallery of sticker_choice cells showing the drawables; a tap draws the chosen one with
	 * drawChoice on a fresh copy of the picture and shows that as the preview.
	 */
	protected void setChoices(final int[] drawables)
	{
		Gallery gallery = (Gallery) findViewById(R.id.gallery_edit_choice);
		gallery.setAdapter(new BaseAdapter()
		{
			public int getCount() { return drawables.length; }

			public Object getItem(int position) { return position; }

			public long getItemId(int position) { return position; }

			public View getView(int position, View convertView, ViewGroup parent)
			{
				if(convertView == null)
					convertView = LayoutInflater.from(m_context).inflate(R.layout.sticker_choice, parent, false);
				((ImageView) convertView.findViewById(R.id.iv_sticker_choice_image)).setImageResource(drawables[position]);
				return convertView;
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				m_result = m_bitmap.copy(Bitmap.Config.ARGB_8888, true);
				drawChoice(new Canvas(m_result), BitmapFactory.decodeResource(getResources(), drawables[position]));
				m_ivImage.setImageBitmap(m_result);
			}
		});
	}

	protected void drawChoice(Canvas canvas, Bitmap choice)
	{
	}

	@Override
	public void onClick(View view)
	{
		if(!ComFun.checkToTime(m_clickTime, 500))
			return;
		m_clickTime = System.currentTimeMillis();

		if(view.getId() == R.id.btn_edit_top_right)
		{
			MainActivity.s_canvasBitmap = makeResult();
			ComFun.sendBC(m_context, ComVal.BROADCAST_EDIT_MAIN, "re_image_load");
		}
		finish();
	}

	private BroadcastReceiver m_receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String result = intent.getStringExtra("result");
			if("finish".equals(result) || "cancel".equals(result))
				finish();
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(m_receiver);
	}
}
