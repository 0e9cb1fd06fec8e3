/*
 * Lets the user pick photos from the device's image store, optionally limited to one album, and
 * hands them to the EditMain editor. onCreate queries the store into two parallel lists and shows
 * them in a grid whose cells read the shared pick list. With a maximum of one, a tap opens the
 * editor at once. Otherwise taps toggle picks until exactly the maximum is reached, and the OK
 * button then opens the editor. startEdit passes the picks through MainActivity's static fields
 * rather than intent extras. A "cancel" broadcast on BROADCAST_PHOTO_CHOICE closes the screen.
 */
package com.ixbenix.photoprinter.Attach;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.ComVal;
import com.ixbenix.photoprinter.MainActivity;
import com.ixbenix.photoprinter.PhotoEdit.EditMain;
import com.ixbenix.photoprinter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class PhotoChoice extends Activity implements View.OnClickListener
{
	private Context m_context;
	private Display m_display;
	private GridView m_gvPhotoChoice;
	private Button m_btnPhotoChoiceTopOk;

	private ImageLoader m_imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions m_options;

	/**
	 * Null when no album was given; the query then has no selection and lists every image.
	 */
	private String m_bucketId;
	private String m_bucketName;
	/**
	 * Comes from the "max_count" extra and defaults to 1, which selects the tap-to-edit mode.
	 */
	private int m_maxCount;
	/**
	 * Time of the last accepted click; the grid and the top buttons share it, so one 500 ms gap
	 * covers both.
	 */
	private long m_clickTime;

	/**
	 * Parallel to m_pathArray: the same index is the same image, and the grid position is that
	 * index.
	 */
	private ArrayList<String> m_idArray = new ArrayList<String>();
	private ArrayList<String> m_pathArray = new ArrayList<String>();
	// Picked positions, in the order they were tapped.
	private ArrayList<Integer> m_checkArray = new ArrayList<Integer>();
	/**
	 * Re-reads m_checkArray on every getView, so each pick change must be followed by
	 * notifyDataSetChanged.
	 */
	private PhotoAdapter m_adapter;
	// The print type this choice was opened for; a later collage elsewhere must not change it.
	private String m_type;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_choice);

		m_context = this;
		m_display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		m_bucketId = getIntent().getStringExtra("bucket_id");
		m_bucketName = getIntent().getStringExtra("bucket_name");
		// When the extra is missing, the screen works in single-pick mode.
		m_maxCount = getIntent().getIntExtra("max_count", 1);
		// Read once here, so a later change to MainActivity.s_type while this screen is open does
		// not affect it.
		m_type = MainActivity.s_type;

		findViewById(R.id.iv_photo_choice_top_back).setOnClickListener(this);
		m_btnPhotoChoiceTopOk = (Button) findViewById(R.id.btn_photo_choice_top_ok);
		m_btnPhotoChoiceTopOk.setOnClickListener(this);
		// Only multi-pick needs OK; it stays disabled until the item click listener enables it.
		m_btnPhotoChoiceTopOk.setVisibility(m_maxCount > 1 ? View.VISIBLE : View.GONE);
		m_btnPhotoChoiceTopOk.setEnabled(false);
		((TextView) findViewById(R.id.tv_photo_choice_name)).setText(m_bucketName);

		// Thumbnails are decoded subsampled, cached in memory and on disk, turned by their EXIF
		// orientation, and held as RGB_565, which uses two bytes per pixel instead of four.
		m_options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// Without a bucket (after the camera or a shared photo) every photo is shown.
		String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		// The album id goes in as a bound "?" argument. Sorting by "_id desc" puts the highest id
		// first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
				m_bucketId == null ? null : "bucket_id=?", m_bucketId == null ? null : new String[] { m_bucketId }, "_id desc");
		// A null cursor leaves both lists empty, so the grid shows nothing.
		if(cursor != null)
		{
			while(cursor.moveToNext())
			{
				// Columns 0 and 1 follow the order of proj: the id, then the file path.
				m_idArray.add(cursor.getString(0));
				m_pathArray.add(cursor.getString(1));
			}
			cursor.close();
		}

		m_gvPhotoChoice = (GridView) findViewById(R.id.gv_photo_choice);
		m_adapter = new PhotoAdapter();
		m_gvPhotoChoice.setAdapter(m_adapter);
		m_gvPhotoChoice.setOnItemClickListener(m_itemClickListener);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ComVal.BROADCAST_PHOTO_CHOICE);
		// Must stay paired with the unregisterReceiver in onDestroy.
		registerReceiver(m_photoChoiceReceiver, filter);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(m_photoChoiceReceiver);
	}

	private AdapterView.OnItemClickListener m_itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if(m_maxCount == 1)
			{
				// The tap is dropped unless more than 500 ms have passed since the last accepted
				// click.
				if(!ComFun.checkToTime(m_clickTime, 500))
					return;
				m_clickTime = System.currentTimeMillis();
				// Clearing the list first means startEdit sends exactly this one path.
				m_checkArray.clear();
				m_checkArray.add(position);
				startEdit();
				return;
			}

			// Integer.valueOf makes remove drop the value rather than the index. For example, with
			// picks [5], remove(5) as an int would look for index 5 and throw.
			if(m_checkArray.contains(position))
				m_checkArray.remove(Integer.valueOf(position));
			else if(m_checkArray.size() < m_maxCount)
				m_checkArray.add(position);
			// Enabled only at exactly the maximum: with a maximum of 3 and two picks it stays off,
			// and a fourth tap is ignored by the size check above.
			m_btnPhotoChoiceTopOk.setEnabled(m_checkArray.size() == m_maxCount);
			m_adapter.notifyDataSetChanged();
		}
	};

	// The picked photos go to the editor; an editor already open closes first.
	private void startEdit()
	{
		// Paths go in tap order, so the i-th tapped photo becomes the i-th collage cell in
		// EditMain.makeCollage.
		MainActivity.s_imagePath = new String[m_checkArray.size()];
		for(int i = 0; i < m_checkArray.size(); i++)
			MainActivity.s_imagePath[i] = m_pathArray.get(m_checkArray.get(i));
		// The first pick is also kept on its own in s_imagePathSendJPEG.
		MainActivity.s_imagePathSendJPEG = MainActivity.s_imagePath[0];
		// Puts back the type captured in onCreate, overriding any change made since then.
		MainActivity.s_type = m_type;

		// Sends EditMain its "cancel" so any editor already open finishes before the new one
		// starts. This screen itself stays open.
		ComFun.sendBC(m_context, ComVal.BROADCAST_EDIT_MAIN, "cancel");

		Intent intent = new Intent(m_context, EditMain.class);
		// The album is passed on so a collage started from the editor reopens the same album.
		intent.putExtra("bucket_id", m_bucketId);
		intent.putExtra("bucket_name", m_bucketName);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View view)
	{
		// Shares m_clickTime with the grid, so a tap right after a grid pick is ignored.
		if(!ComFun.checkToTime(m_clickTime, 500))
			return;
		m_clickTime = System.currentTimeMillis();

		switch(view.getId())
		{
			case R.id.iv_photo_choice_top_back:
				finish();
				break;
			case R.id.btn_photo_choice_top_ok:
				startEdit();
				break;
			default:
				break;
		}
	}

	private class PhotoAdapter extends BaseAdapter
	{
		private LayoutInflater m_inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/**
		 * Sized by the id list, which always has the same length as the path list.
		 */
		public int getCount() { return m_idArray.size(); }

		public Object getItem(int position) { return m_pathArray.get(position); }

		public long getItemId(int position) { return position; }

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Only a new cell gets the square size of a third of the display width; recycled cells
			// keep the size they already have.
			if(convertView == null)
			{
				convertView = m_inflater.inflate(R.layout.photo_choice_cell, null);
				ImageView image = (ImageView) convertView.findViewById(R.id.iv_photo_choice_cell);
				image.setLayoutParams(new FrameLayout.LayoutParams(m_display.getWidth() / 3, m_display.getWidth() / 3));
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_photo_choice_cell);
			TextView number = (TextView) convertView.findViewById(R.id.tv_photo_choice_cell_num);

			// The thumbnail is loaded through the content URI: the images base URI, then "/", then
			// the row id.
			m_imageLoader.displayImage(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + m_idArray.get(position), image, m_options);

			// A picked photo shows its place in the pick order.
			int check = m_checkArray.indexOf(position);
			// indexOf gives the 0-based tap order; adding 1 shows picks as 1, 2, 3.
			number.setText(check < 0 ? "" : String.valueOf(check + 1));
			number.setVisibility(check < 0 ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}

	private BroadcastReceiver m_photoChoiceReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only "cancel" closes the screen; other results are ignored.
			if("cancel".equals(intent.getStringExtra("result")))
				finish();
		}
	};
}
