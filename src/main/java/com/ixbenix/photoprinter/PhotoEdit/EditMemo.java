/*
 * Memo screen: on OK, the typed text is drawn onto the working copy, and that copy becomes the new
 * picture.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.EditText;

import com.ixbenix.photoprinter.Common.ComVal;
import com.ixbenix.photoprinter.R;

public class EditMemo extends EditScreen
{
	private EditText m_etMemo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setEditView(R.layout.edit_memo, ComVal.BROADCAST_EDIT_MEMO);

		m_etMemo = (EditText) findViewById(R.id.et_edit_memo_text);
	}

	/**
	 * The typed text in black on the picture's centre, an eighth of the picture's height tall.
	 */
	@Override
	protected Bitmap makeResult()
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		// Integer division: a height of 732 gives a text size of 91.
		paint.setTextSize(m_bitmap.getHeight() / 8);
		paint.setTextAlign(Paint.Align.CENTER);

		// The y coordinate is the text baseline, so the text sits just above the centre line. The
		// copy is drawn on in place and returned.
		new Canvas(m_bitmap).drawText(m_etMemo.getText().toString(), m_bitmap.getWidth() / 2, m_bitmap.getHeight() / 2, paint);
		return m_bitmap;
	}
}
