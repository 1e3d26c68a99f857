/*
 * Drives the Main activity under Robolectric and checks its sounds, its background drawable and
 * the rotation matrices of the two tyre images and the needle. Every activity is built through
 * launchMain, which records its controller so that stopTimers can tear each one down. It also
 * points tyre, tyre2 and needle at the views of the activity launched last. Timed behaviour is
 * observed by letting wall-clock time pass while draining the main looper: run drains it in bulk,
 * and runUntil steps it task by task until a condition holds. Rotations are read back from each
 * ImageView's matrix through angle.
 */
package com.CytaNo.toddlerpolice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Every controller built by launchMain, including the extra activities some tests open, so
	 * that none is left running after a test.
	 */
	List<ActivityController<Main>> launched = new ArrayList<>();
	Main main;
	/**
	 * Views of the activity launched most recently; a later launchMain overwrites them, so after a
	 * second launch they no longer belong to main.
	 */
	ImageView tyre, tyre2, needle;

	@Before
	public void launch() {
		// The host's part: the media host knows every sound's length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		main = launchMain();
	}

	Main launchMain() {
		// setup() takes the activity through create, start, resume and visible, so the layout is
		// measured and findViewById returns the inflated views.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		launched.add(controller);
		Main activity = controller.get();
		tyre = activity.findViewById(R.id.imageView_rim);
		tyre2 = activity.findViewById(R.id.imageView_rim2);
		needle = activity.findViewById(R.id.ivSui);
		return activity;
	}

	// Destroying each activity cancels its timers.
	@After
	public void stopTimers() {
		for (ActivityController<Main> controller : launched) {
			controller.pause().stop().destroy();
		}
	}

	/** Lets real time pass while the main looper runs what Main's timers post to it. */
	void run(long millis) throws InterruptedException {
		// The loop body runs at least once, so even run(0) sleeps 5 ms and drains the looper once;
		// work posted after the last idle stays queued.
		long end = System.currentTimeMillis() + millis;
		do {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		} while (System.currentTimeMillis() < end);
	}

	/** Runs what the timers post one task at a time, so that no state passes unseen. */
	void runUntil(BooleanSupplier reached) throws InterruptedException {
		// A 20 s wall-clock limit, so the assert below fails the test instead of looping forever
		// on a state that never comes.
		long end = System.currentTimeMillis() + 20000;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (!reached.getAsBoolean()) {
			assertTrue("state not reached in 20 s", System.currentTimeMillis() < end);
			// When nothing is queued, the loop waits 1 ms for a timer to post more instead of
			// spinning.
			if (looper.isIdle()) {
				Thread.sleep(1);
			} else {
				// Only one task runs before the condition is checked again, so a brief state such
				// as a single flash frame is not skipped.
				looper.runOneTask();
			}
		}
	}

	/**
	 * Asserts that the current player is playing before reading its source, so a stopped player
	 * fails here.
	 */
	int sound(Main activity) {
		assertTrue(activity.mPlayer.isPlaying());
		return shadowOf(activity.mPlayer).getSourceResId();
	}

	int background(Main activity) {
		return shadowOf(activity.layout1.getBackground()).getCreatedFromResId();
	}

	/**
	 * For a rotation by θ, MSCALE_X is proportional to cos θ and MSKEW_Y to sin θ, so atan2
	 * returns θ in degrees within (-180, 180]; a uniform scale cancels out. For example, skew 1
	 * and scale 0 give 90.
	 */
	static float angle(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
	}

	static boolean atRest(ImageView view) {
		// Within half a degree of zero counts as at rest.
		return Math.abs(angle(view)) < 0.5f;
	}

	static void touch(View view, int action, float x, float y, long time) {
		// The down time is always 0, so time is the time since the gesture began; x and y are in
		// the view's own coordinates because the event is dispatched to the view directly.
		view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}

	static void press(View view, int action) {
		// A touch at (1, 1) at time 0, enough for buttons that only read the action.
		touch(view, action, 1, 1, 0);
	}

	@Test
	public void launchPlaysStartupAndScalesAndCentresTyresAndNeedle() {
		assertEquals(R.raw.startup, sound(main));
		for (ImageView view : new ImageView[] { tyre, tyre2, needle }) {
			int side = Math.min(view.getWidth(), view.getHeight());
			// The views are not square, so the centring checks below mean something. side is the
			// shorter edge, and the drawable is expected at exactly that size.
			assertNotEquals(view.getWidth(), view.getHeight());
			assertEquals(side, view.getDrawable().getIntrinsicWidth());
			assertEquals(side, view.getDrawable().getIntrinsicHeight());
			float[] values = new float[9];
			view.getImageMatrix().getValues(values);
			// A side-by-side image centred in its view: a 300×200 view gives side 200, an x offset
			// of 50 and a y offset of 0, using integer division.
			assertEquals(view.getWidth() / 2 - side / 2, values[Matrix.MTRANS_X], 0);
			assertEquals(view.getHeight() / 2 - side / 2, values[Matrix.MTRANS_Y], 0);
		}
	}

	@Test
	public void launchesOnEveryScreenHeightBand() {
		for (int height : new int[] { 1000, 600, 400, 320 }) {
			// The width is 1.5 times the height, so h400 gives w600dp; each launch is landscape
			// with a different height band.
			RuntimeEnvironment.setQualifiers("w" + (height * 3 / 2) + "dp-h" + height + "dp");
			Main activity = launchMain();
			for (Object view : new Object[] { activity.btDoor, activity.btRace, activity.btBreak,
					activity.btHorn, activity.btFront, activity.btStart, activity.btSiren,
					activity.layout1, tyre, tyre2, needle,
					activity.findViewById(R.id.adView) }) {
				assertNotNull("view missing at height " + height, view);
			}
		}
	}

	@Test
	public void hornStopsTheSoundAndBeeps() {
		MediaPlayer startup = main.mPlayer;
		main.btHorn.performClick();
		// ShadowMediaPlayer reports END after release(), so the startup player was released and
		// not only stopped.
		assertEquals(State.END, shadowOf(startup).getState());
		assertEquals(R.raw.beepbeep, sound(main));

		MediaPlayer beep = main.mPlayer;
		// Advances the looper clock by one second, past the 500 ms every sound is given in launch,
		// so the beep plays to its end.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse("the beep has played to its end", beep.isPlaying());
		main.btHorn.performClick();
		assertEquals(State.END, shadowOf(beep).getState());
	}

	@Test
	public void engineRunRestsRisesAndEndsWithCountersReset() throws Exception {
		main.btStart.performClick();
		assertEquals(R.raw.startup, sound(main));
		// The needle is expected to stay at rest for a while as RPMCounter climbs. Then it rises
		// past 25°, dips below 15° and rises past 40° before the counter returns to 0.
		run(100);
		assertTrue(main.RPMCounter > 0);
		assertTrue(atRest(needle));
		runUntil(() -> angle(needle) > 25);
		runUntil(() -> angle(needle) < 15);
		runUntil(() -> angle(needle) > 40);
		runUntil(() -> main.RPMCounter == 0);
		run(100);
		// The counter must not move once it is back at 0, which shows the run ended rather than
		// restarted.
		int counter = main.RPMCounter;
		run(200);
		assertEquals(counter, main.RPMCounter);
		assertTrue(needle.getImageMatrix().isIdentity());
	}

	@Test
	public void secondStartTapStopsTheRunAndRestsTheNeedle() throws Exception {
		main.btStart.performClick();
		runUntil(() -> !atRest(needle));
		main.btStart.performClick();
		assertTrue(needle.getImageMatrix().isIdentity());
		// A short wait lets timer work that is already queued finish before the counter is
		// sampled.
		run(50);
		int counter = main.RPMCounter;
		run(200);
		assertEquals(counter, main.RPMCounter);
	}

	@Test
	public void raceRevsWhileHeldAndSettlesOnRelease() throws Exception {
		float restTyre = angle(tyre);
		press(main.btRace, MotionEvent.ACTION_DOWN);
		assertEquals(R.raw.carsound, sound(main));
		run(100);
		// tyreCounter is expected to shrink as the engine revs, so a smaller value means faster
		// tyres.
		double speed = main.tyreCounter;
		run(100);
		assertTrue("tyres spin faster", main.tyreCounter < speed);
		assertNotEquals(restTyre, angle(tyre), 0.01f);
		assertNotEquals(restTyre, angle(tyre2), 0.01f);
		assertTrue(angle(needle) > 0);

		MediaPlayer carsound = main.mPlayer;
		press(main.btRace, MotionEvent.ACTION_UP);
		assertEquals(State.END, shadowOf(carsound).getState());
		assertNull(main.mPlayer);
		// Both the stopping count and the needle settle through timer work, so the looper is
		// stepped until both are at rest; after that, the tyre angle must hold for 100 ms.
		runUntil(() -> main.stoppingCounter == 0 && atRest(needle));
		run(50);
		float stopped = angle(tyre);
		run(100);
		assertEquals(stopped, angle(tyre), 0.01f);
	}

	@Test
	public void brakeStopsTheEngineRunAndShowsTheBrakeLight() throws Exception {
		main.btStart.performClick();
		run(100);
		press(main.btBreak, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.back, background(main));
		assertEquals(R.raw.brake, sound(main));
		assertTrue(needle.getImageMatrix().isIdentity());
		run(50);
		int counter = main.RPMCounter;
		run(200);
		// The brake must also freeze the engine run's counter.
		assertEquals("the run goes on under the brake", counter, main.RPMCounter);
		press(main.btBreak, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.main, background(main));
	}

	@Test
	public void brakeWithHeadlightsShowsFrontback() {
		// With the headlights on, the brake switches to a different drawable and restores the
		// headlight background when released.
		main.btFront.performClick();
		press(main.btBreak, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.frontback, background(main));
		press(main.btBreak, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.front, background(main));
	}

	@Test
	public void headlightsToggleTheBackground() {
		main.btFront.performClick();
		assertEquals(R.drawable.front, background(main));
		main.btFront.performClick();
		assertEquals(R.drawable.main, background(main));
	}

	@Test
	public void doorAlarmFlashes() throws Exception {
		main.btDoor.performClick();
		assertEquals(R.raw.alarm, sound(main));
		// The alarm is expected to alternate between the alarm and main backgrounds.
		runUntil(() -> background(main) == R.drawable.alarm);
		runUntil(() -> background(main) == R.drawable.main);
		runUntil(() -> background(main) == R.drawable.alarm);
	}

	@Test
	public void sirenFlashesRedAndBlueAndEndsOnMain() throws Exception {
		main.btSiren.performClick();
		assertEquals(R.raw.policesiren, sound(main));
		runUntil(() -> background(main) == R.drawable.siren_blue);
		runUntil(() -> background(main) == R.drawable.siren_red);
		// sirenCheck reaching 1 marks the end of the flashing, after which the background must
		// return to main.
		runUntil(() -> main.sirenCheck == 1);
		run(100);
		assertEquals(R.drawable.main, background(main));
	}

	@Test
	public void doorAndSirenIgnoreEachOther() {
		// Whichever of the siren and the door starts first keeps the sound, and the second click
		// changes nothing. A fresh activity checks the reverse order.
		main.btSiren.performClick();
		main.btDoor.performClick();
		assertEquals(R.raw.policesiren, sound(main));

		Main other = launchMain();
		other.btDoor.performClick();
		other.btSiren.performClick();
		assertEquals(R.raw.alarm, sound(other));
	}

	@Test
	public void tyresTurnByDragAndFling() {
		for (ImageView view : new ImageView[] { tyre, tyre2 }) {
			float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
			float rest = angle(view);
			// From the right of the centre to above it: a quarter turn with the finger.
			touch(view, MotionEvent.ACTION_DOWN, x + 40, y, 0);
			// On screen y grows downward, so a move from (x+40, y) to (x, y-40) turns the finger
			// by -90° about the centre, and the tyre must turn by the same amount.
			touch(view, MotionEvent.ACTION_MOVE, x, y - 40, 20);
			assertEquals(rest - 90, angle(view), 0.5f);
			touch(view, MotionEvent.ACTION_MOVE, x - 40, y, 40);
			// Half a turn in 50 ms, released 10 ms after the last move, gives the fling its speed.
			touch(view, MotionEvent.ACTION_UP, x - 40, y, 50);
			float released = angle(view);
			// One drain runs the fling frames now due, and the angle must change; a second drain
			// must leave it where it is.
			shadowOf(Looper.getMainLooper()).idle();
			assertNotEquals("fling spins the tyre", released, angle(view), 1f);
			float spun = angle(view);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("the spin dies away", spun, angle(view), 0);
		}
	}

	@Test
	public void touchingATyreStopsAFlingAndRestsTheNeedle() throws Exception {
		press(main.btRace, MotionEvent.ACTION_DOWN);
		run(100);
		press(main.btRace, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(atRest(needle));

		float x = tyre.getWidth() / 2f, y = tyre.getHeight() / 2f;
		// Touching a tyre must rest the needle at once and zero stoppingCounter.
		touch(tyre, MotionEvent.ACTION_DOWN, x + 40, y, 0);
		assertTrue(needle.getImageMatrix().isIdentity());
		assertEquals(0, main.stoppingCounter);
		touch(tyre, MotionEvent.ACTION_MOVE, x, y - 40, 20);
		touch(tyre, MotionEvent.ACTION_MOVE, x - 40, y, 40);
		touch(tyre, MotionEvent.ACTION_UP, x - 40, y, 50);
		float released = angle(tyre);
		// A new touch-down during the fling must stop it, so 100 ms later the angle is still
		// within half a degree of where the tyre was released.
		touch(tyre, MotionEvent.ACTION_DOWN, x, y + 40, 100);
		run(100);
		assertEquals("a fling frame turns a degree or more", released, angle(tyre), 0.5f);
		assertTrue(atRest(needle));
	}

	@Test
	public void backStopsTheSoundAndFinishes() {
		MediaPlayer startup = main.mPlayer;
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(State.END, shadowOf(startup).getState());
		assertTrue(main.isFinishing());
	}

	@Test
	public void pauseStopsAndReleasesTheSound() {
		// Not recorded in launched, so stopTimers never touches this controller.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		MediaPlayer startup = controller.get().mPlayer;
		controller.pause();
		assertEquals(State.END, shadowOf(startup).getState());
		assertNull(controller.get().mPlayer);
	}
}
