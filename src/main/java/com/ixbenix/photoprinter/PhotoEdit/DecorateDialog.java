/*
 * Title-less popup on a transparent window offering four decoration choices (name tag, memo,
 * sticker and frame) as image buttons. The caller's single View.OnClickListener handles all four,
 * so it must tell them apart by view id and dismiss the dialog itself if needed; the overrides
 * only call Dialog.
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

public class DecorateDialog extends Dialog
{
	private Context m_context;
	private View.OnClickListener m_clickListener;

	private LinearLayout m_llDecoBg;
	private ImageView m_ivDecoNameTag;
	private ImageView m_ivDecoMemo;
	private ImageView m_ivDecoStiker;
	private ImageView m_ivDecoPrame;

	public DecorateDialog(Context context, View.OnClickListener clickListener)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before the findViewById calls below, which search only this
		// dialog's content.
		setContentView(R.layout.decorate_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setCancelable(true);

		m_context = context;
		m_clickListener = clickListener;

		m_llDecoBg = (LinearLayout)findViewById(R.id.ll_deco_bg);
		m_ivDecoNameTag = (ImageView)findViewById(R.id.iv_deco_nametag);
		m_ivDecoMemo = (ImageView)findViewById(R.id.iv_deco_memo);
		m_ivDecoStiker = (ImageView)findViewById(R.id.iv_deco_stiker);
		m_ivDecoPrame = (ImageView)findViewById(R.id.iv_deco_prame);

		// The same listener instance goes on every button, so the caller's handling decides what
		// each choice does.
		m_ivDecoNameTag.setOnClickListener(m_clickListener);
		m_ivDecoMemo.setOnClickListener(m_clickListener);
		m_ivDecoStiker.setOnClickListener(m_clickListener);
		m_ivDecoPrame.setOnClickListener(m_clickListener);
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
