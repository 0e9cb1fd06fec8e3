/*
 * Shows a title-less popup on a transparent window offering four collage choices as image buttons.
 * The caller's single View.OnClickListener is set on every button, so the caller tells the choices
 * apart by the clicked view; nothing here dismisses the dialog on a click. The show, dismiss and
 * onBackPressed overrides only defer to Dialog.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixbenix.photoprinter.R;

public class CollageDialog extends Dialog
{
	private Context m_context;
	private View.OnClickListener m_clickListener;

	private LinearLayout m_llCollageBg;
	private ImageView m_ivCollageID;
	private ImageView m_ivCollageTwo;
	private ImageView m_ivCollageThree;
	private ImageView m_ivCollageFour;

	public CollageDialog(Context context, View.OnClickListener clickListener)
	{
		super(context);
		// Must come before setContentView, because Android throws if a window feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collage_dialog);
		// ColorDrawable(0) is fully transparent, so only the layout's own background is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setCancelable(true);

		m_context = context;
		m_clickListener = clickListener;

		// Each lookup depends on these ids existing in collage_dialog, or the listener calls below
		// hit a null view.
		m_llCollageBg = (LinearLayout)findViewById(R.id.ll_collage_bg);
		m_ivCollageID = (ImageView)findViewById(R.id.iv_collage_id);
		m_ivCollageTwo = (ImageView)findViewById(R.id.iv_collage_two);
		m_ivCollageThree = (ImageView)findViewById(R.id.iv_collage_three);
		m_ivCollageFour = (ImageView)findViewById(R.id.iv_collage_four);

		m_ivCollageID.setOnClickListener(m_clickListener);
		m_ivCollageTwo.setOnClickListener(m_clickListener);
		m_ivCollageThree.setOnClickListener(m_clickListener);
		m_ivCollageFour.setOnClickListener(m_clickListener);
	}

	@Override
	public void show()
	{
		super.show();
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
}
