/*
 * Frame screen: it offers tall or wide frames depending on MainActivity.s_isHeightLong, which
 * EditMain sets from the current picture, and draws the chosen one around the edges.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;

import com.ixbenix.photoprinter.Common.ComVal;
import com.ixbenix.photoprinter.MainActivity;
import com.ixbenix.photoprinter.R;

public class PrameChoice extends EditScreen
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setEditView(R.layout.edit_choice, ComVal.BROADCAST_EDIT_FRAME_CHOICE);

		if(MainActivity.s_isHeightLong)
			setChoices(new int[] { R.drawable.prame_h01, R.drawable.prame_h02 });
		else
			setChoices(new int[] { R.drawable.prame_w01, R.drawable.prame_w02 });
	}

	/**
	 * The frame stretched over the picture's four edges, as bands a sixteenth of its shorter side
	 * wide.
	 */
	@Override
	protected void drawChoice(Canvas canvas, Bitmap choice)
	{
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// A 1111x732 picture gives 45-pixel bands.
		int band = Math.min(width, height) / 16;

		// The top and bottom bands span the full width.
		canvas.drawBitmap(choice, null, new Rect(0, 0, width, band), null);
		canvas.drawBitmap(choice, null, new Rect(0, height - band, width, height), null);
		// The side bands run only between the top and bottom bands, so the corners are not drawn
		// twice. Each band gets the whole frame image stretched into it.
		canvas.drawBitmap(choice, null, new Rect(0, band, band, height - band), null);
		canvas.drawBitmap(choice, null, new Rect(width - band, band, width, height - band), null);
	}
}
