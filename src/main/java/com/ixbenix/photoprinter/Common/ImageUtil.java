/*
 * Rectangle geometry helpers for fitting an image into a box. rectWidth and rectHight give a
 * Rect's size, pointScaleCheck finds the largest scale that keeps an image inside a rectangle, and
 * centerRectZoom and centerRectPF use that kind of fitting to build a centred destination Rect.
 */
package com.ixbenix.photoprinter.Common;

import android.graphics.Rect;

public class ImageUtil
{
	public static int rectWidth(Rect _rect)
	{
		return _rect.right - _rect.left;
	}
	public static int rectHight(Rect _rect)
	{
		return _rect.bottom - _rect.top;
	}

	/**
	 * Scales by the image's longer side first, then shrinks the scale if the other side would
	 * overflow; e.g. a 400x200 image in a 100x100 rect gives 100/400 = 0.25, and the height
	 * becomes 50, which fits. A zero image size divides by zero in double and yields Infinity or
	 * NaN, not an exception.
	 */
	public static double pointScaleCheck(int _imageWidth, int _imageHeight, Rect _rectPoint)
	{
		double scale = 1.0;

		if(_imageWidth >= _imageHeight)
		{
			scale = (double)rectWidth(_rectPoint) / (double)_imageWidth;

			if((double)_imageHeight * scale > (double)rectHight(_rectPoint))
				scale = (double)rectHight(_rectPoint) / (double)_imageHeight;
		}
		else
		{
			scale = (double)rectHight(_rectPoint) / (double)_imageHeight;

			if((double)_imageWidth * scale > (double)rectWidth(_rectPoint))
				scale = (double)rectWidth(_rectPoint) / (double)_imageWidth;
		}

		return scale;
	}

	/**
	 * Mutates the caller's rect: it is moved to the origin and never moved back. E.g. rect
	 * (10,20,110,120) with a 200x100 target gives scale 0.5 and the result (0,25,100,75), then
	 * offset to (10,45,110,95).
	 */
	public static Rect centerRectZoom(Rect rect, int targetWidth, int targetHeight)
	{
		int nOffsetW = rect.left;
		int nOffsetH = rect.top;
		Rect rtn = new Rect();

		if(nOffsetW != 0 || nOffsetH != 0)
			rect.offset(-nOffsetW, -nOffsetH);

		double scale = pointScaleCheck(targetWidth, targetHeight, rect);

		// The int cast applies before the division by 2, so the gap is truncated first and then
		// halved with integer division.
		rtn.left = (int)((double) rectWidth(rect) - ((double) targetWidth * scale))/2;
		rtn.top = (int)((double)rectHight(rect) - ((double)targetHeight * scale))/2;
		rtn.right = (int)((double)rtn.left + ((double) targetWidth * scale));
		rtn.bottom = (int)((double)rtn.top + ((double)targetHeight * scale));

		if(nOffsetW != 0 || nOffsetH != 0)
			rtn.offset(nOffsetW, nOffsetH);

		return rtn;
	}

	//width,height,orientation fit... : result - w,h
	public static Rect centerRectPF(Rect imageRect, Rect cropRect,int nOrientation)
	{
		Rect rtn = new Rect();
		int imageW = imageRect.right - imageRect.left;
		int imageH = imageRect.bottom - imageRect.top;
		int cropW = cropRect.right - cropRect.left;
		int cropH = cropRect.bottom - cropRect.top;

		// Sizes the image's aspect ratio to the crop width, then refits it to the crop height if
		// too tall; e.g. a 200x100 image in a 100x100 crop gives h = 50, w = 100.
		double h = (((double)imageH / (double)imageW) * (double)cropW);
		double w = cropW;
		if(h > cropH)
		{
			w = (((double)cropH / h) * (double)cropW);
			h = cropH;
		}

		// Orientation 0 returns the fitted box centred inside cropRect, in cropRect's coordinates.
		if(nOrientation == 0)
		{
			rtn.left = cropRect.left + Math.max(0, (cropW - (int)w) / 2);
			rtn.top = cropRect.top + Math.max(0, (cropH - (int)h) / 2);
			rtn.right = rtn.left + (int)w;
			rtn.bottom = rtn.top + (int)h;
		}
		else
		{
			// Otherwise the ratio is the smaller of short-side/short-side and long-side/long-side,
			// and dividing the crop size by it maps the crop into image pixels.
			double cropsize = cropW < cropH ? cropW : cropH;
			double imageSize = imageW < imageH ? imageW : imageH;

			double ratio = cropsize / imageSize;

			cropsize = cropW > cropH ? cropW : cropH;
			imageSize = imageW > imageH ? imageW : imageH;

			ratio = ratio < (cropsize / imageSize)? ratio : (cropsize / imageSize);

			w = cropW / ratio;
			h = cropH / ratio;

			rtn.left = imageRect.left + Math.max(0, (imageW - (int)w) / 2);
			rtn.top = imageRect.top + Math.max(0, (imageH - (int)h) / 2);
			// right and bottom receive w and h themselves, not left + w and top + h as in the
			// branch above.
			rtn.right = (int)w;
			rtn.bottom = (int)h;
		}

		return rtn;
	}
}
