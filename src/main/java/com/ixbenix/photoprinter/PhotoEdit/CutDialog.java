/*
 * Title-less popup on a transparent window offering two cut choices, free and fixed, as image
 * buttons that both report to the one listener the caller passes in. The dialog does not close
 * itself on a click, and its overrides only call Dialog.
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

public class CutDialog extends Dialog
{
	private Context m_context;
	private View.OnClickListener m_clickListener;

	private LinearLayout m_llCutBg;
	private ImageView m_ivCutFree;
	private ImageView m_ivCutFix;

	public CutDialog(Context context, View.OnClickListener clickListener)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cut_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Lets the back key close the dialog through Dialog's default onBackPressed, which cancels
		// only when the dialog is cancelable.
		setCancelable(true);

		m_context = context;
		m_clickListener = clickListener;

		m_llCutBg = (LinearLayout)findViewById(R.id.ll_cut_bg);
		m_ivCutFree = (ImageView)findViewById(R.id.iv_cut_free);
		m_ivCutFix = (ImageView)findViewById(R.id.iv_cut_fix);

		m_ivCutFree.setOnClickListener(m_clickListener);
		m_ivCutFix.setOnClickListener(m_clickListener);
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
