/*
 * The start command's host: runs the real MainActivity under Robolectric as a phone would, with
 * the photos of the folder given as -Dphotos in the media store, on the Wi-Fi of the printer
 * stand-in (which it starts), then prints the texts on screen and writes a screenshot
 * (-Dscreenshot, default target/screenshot.png) of the album screen, or of the screen that the view
 * ids given as -Dtaps lead to. The web service stand-in serves the firmware folder given as
 * -Dfirmware (default target/firmware).
 */
package com.ixbenix.photoprinter.host;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixbenix.photoprinter.MainActivity;
import com.ixbenix.photoprinter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Host.grantPermissions();
		Host.mediaStore(new File(System.getProperty("photos", "samples")));
		WebService web = new WebService(new File(System.getProperty("firmware", "target/firmware"))).start();
		Printer printer = new Printer().start();
		Host.wifi("PhotoBee-7A21");
		MainActivity activity = Host.startMain(null).get();
		ListView list = (ListView) activity.findViewById(R.id.lv_photo_album);
		Host.idleUntil(() -> list.getCount() > 0 && list.getChildCount() > 0
			&& ((ImageView) list.getChildAt(0).findViewById(R.id.iv_photo_album_list_cell_top)).getDrawable() != null, 10000);

		// -Dtaps: view ids tapped in turn, each on the screen the last tap opened
		Activity screen = activity;
		for(String name : System.getProperty("taps", "").split(","))
		{
			if(name.isEmpty())
				continue;
			screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName())).performClick();
			Intent next = shadowOf(screen).getNextStartedActivity();
			if(next != null)
				screen = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
			Host.idleUntil(() -> false, 3000);
		}

		for(String text : Host.texts(screen.getWindow().getDecorView()))
			System.out.println(text);
		File shot = new File(System.getProperty("screenshot", "target/screenshot.png"));
		Host.screenshot(screen, shot);
		System.out.println("screenshot: " + shot.getAbsolutePath());
		Host.reset();
		web.stop();
		printer.stop();
	}
}
