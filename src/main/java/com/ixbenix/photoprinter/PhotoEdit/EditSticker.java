/*
 * Sticker screen: the shared gallery lists three stickers, and a tap previews the chosen one drawn
 * on the picture's centre.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;

import com.ixbenix.photoprinter.Common.ComVal;
import com.ixbenix.photoprinter.R;

public class EditSticker extends EditScreen
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setEditView(R.layout.edit_choice, ComVal.BROADCAST_EDIT_STICKER);

		setChoices(new int[] { R.drawable.sticker_01, R.drawable.sticker_02, R.drawable.sticker_03 });
	}

	/**
	 * The sticker on the picture's centre, as a square a third of the picture's shorter side.
	 */
	@Override
	protected void drawChoice(Canvas canvas, Bitmap choice)
	{
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// For a 1111x732 picture, side is 244, giving the rect (433, 244, 677, 488). A null source
		// rect scales the whole sticker into it.
		int side = Math.min(width, height) / 3;

		canvas.drawBitmap(choice, null, new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2), null);
	}
}
