/*
 * Plain JUnit checks of ImageUtil geometry: the scale that fits an image inside a rectangle, the
 * largest centred sub-rectangle of a target shape, and how an image is placed in a crop.
 */
package com.ixbenix.photoprinter.Common;

import android.graphics.Rect;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ImageUtilTest
{
	@Test
	public void pointScaleCheckFitsTheImageInside()
	{
		// The expected scale is the smaller of the two ratios: 100/400=0.25 beats 100/200, and
		// 200/400=0.5 beats 300/200.
		assertEquals(0.25, ImageUtil.pointScaleCheck(400, 200, new Rect(0, 0, 100, 100)), 1e-9);
		assertEquals(0.5, ImageUtil.pointScaleCheck(200, 400, new Rect(0, 0, 300, 200)), 1e-9);
		assertEquals(0.25, ImageUtil.pointScaleCheck(200, 200, new Rect(0, 0, 100, 50)), 1e-9);
		assertEquals(0.5, ImageUtil.pointScaleCheck(200, 400, new Rect(0, 0, 100, 400)), 1e-9);
	}

	@Test
	public void centerRectZoomCentresTheLargestTargetShape()
	{
		Rect rect = new Rect(10, 10, 110, 60);
		// For a 100x50 box and a square target, the largest square is 50x50, centred at left
		// 10+25=35.
		assertEquals(new Rect(35, 10, 85, 60), ImageUtil.centerRectZoom(rect, 200, 200));
		// centerRectZoom is expected to move the passed rect to the origin in place as well.
		assertEquals(new Rect(0, 0, 100, 50), rect);
		assertEquals(new Rect(555, 107, 1110, 623), ImageUtil.centerRectZoom(new Rect(555, 0, 1110, 732), 1600, 1490));
		assertEquals(new Rect(100, 0, 200, 200), ImageUtil.centerRectZoom(new Rect(0, 0, 300, 200), 50, 100));
	}

	@Test
	public void centerRectPFFitsTheImageInTheCrop()
	{
		assertEquals(new Rect(0, 75, 300, 225), ImageUtil.centerRectPF(new Rect(0, 0, 200, 100), new Rect(0, 0, 300, 300), 0));
		assertEquals(new Rect(85, 10, 235, 310), ImageUtil.centerRectPF(new Rect(0, 0, 100, 200), new Rect(10, 10, 310, 310), 0));
		// Any other orientation: the crop's part of the image, short side to short side; right and
		// bottom hold its size.
		assertEquals(new Rect(50, 0, 300, 400), ImageUtil.centerRectPF(new Rect(0, 0, 400, 300), new Rect(0, 0, 300, 400), 1));
		assertEquals(new Rect(100, 100, 800, 800), ImageUtil.centerRectPF(new Rect(100, 100, 900, 500), new Rect(0, 0, 200, 200), 1));
	}
}
