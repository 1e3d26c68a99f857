package com.CytaNo.toddlerpolice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	Main main;

	@Before
	public void launch() {
		// The host's part: the media host knows every sound's length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		main = Robolectric.setupActivity(Main.class);
	}

	@Test
	public void hornPlaysBeep() {
		main.btHorn.performClick();
		assertEquals(R.raw.beepbeep, shadowOf(main.mPlayer).getSourceResId());
		assertTrue(main.mPlayer.isPlaying());
	}
}
