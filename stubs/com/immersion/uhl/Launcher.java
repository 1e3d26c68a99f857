// Stand-in for the haptics library's effect launcher, over Android's own Vibrator: every effect
// is one brief vibration.
package com.immersion.uhl;

import android.content.Context;
import android.os.Vibrator;

public class Launcher {

	private final Vibrator vibrator;

	public Launcher(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void play(int effect) {
		// The effect is ignored here, whereas Immersion's Launcher plays the numbered effect.
		vibrator.vibrate(100);
	}

	public void stop() {
		vibrator.cancel();
	}
}
