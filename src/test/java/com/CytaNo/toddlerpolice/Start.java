/*
 * Renders one frame of Main to a PNG file. The activity is set up in landscape with native
 * graphics, and its decor view is drawn into an ARGB_8888 bitmap of the view's own size. The
 * bitmap is then written out losslessly.
 */
package com.CytaNo.toddlerpolice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

/**
 * The start: Robolectric is Android's host here. Launches Main as the launcher does, in landscape,
 * lets it lay out and saves what the screen shows to target/screen.png. Run by the README's start
 * command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class Start {

	@Test
	public void start() throws Exception {
		// The host's part: the media host knows every sound's length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		Main main = Robolectric.setupActivity(Main.class);
		View screen = main.getWindow().getDecorView();
		// createBitmap throws for a zero width or height, so this depends on setupActivity having
		// laid out the window.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// FileOutputStream does not create folders, so target must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
