/*
 * Free crop screen: the picture sits in a zoomable PhotoView, and OK keeps only the part currently
 * inside the view, at the bitmap's full resolution.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import com.ixbenix.photoprinter.Common.ComVal;
import com.ixbenix.photoprinter.R;

import uk.co.senab.photoview.PhotoView;

public class EditCropFree extends EditScreen
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setEditView(R.layout.edit_crop_free, ComVal.BROADCAST_EDIT_CROPFREE);
	}

	/**
	 * The part of the picture that lies inside the PhotoView, at the picture's own resolution.
	 */
	@Override
	protected Bitmap makeResult()
	{
		RectF shown = ((PhotoView) m_ivImage).getDisplayRect();
		// Bitmap pixels per screen pixel. A 2000-pixel-wide bitmap shown 1000 pixels wide gives 2.
		float scale = m_bitmap.getWidth() / shown.width();

		// The view's corners are mapped into bitmap pixels. With shown.left at -100 and a scale of
		// 2, the crop starts at x 200.
		Rect part = new Rect((int) (-shown.left * scale), (int) (-shown.top * scale), (int) ((m_ivImage.getWidth() - shown.left) * scale), (int) ((m_ivImage.getHeight() - shown.top) * scale));
		// Clips to the bitmap when the picture is smaller than the view and the mapped edges fall
		// outside it.
		part.intersect(0, 0, m_bitmap.getWidth(), m_bitmap.getHeight());
		return Bitmap.createBitmap(m_bitmap, part.left, part.top, part.width(), part.height());
	}
}
