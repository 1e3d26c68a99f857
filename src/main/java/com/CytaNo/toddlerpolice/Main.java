/*
 * Drives a toy police-car dashboard screen. It picks a layout by screen height, then wires buttons
 * to sounds, background swaps and Timer-driven animations of two tyre images and a needle image.
 * Each animation is a java.util.Timer whose task posts a Runnable to the UI thread. The counters
 * those tasks change (counter, stoppingCounter, overallCounter, tyreCounter, RPMCounter) are
 * shared by the race, brake, start and tyre-touch handlers, and each of these may reset them.
 * Rotations append to Matrix objects and reapply them, so every rotate call is a relative turn,
 * and a single MediaPlayer is released and recreated whenever a new sound starts.
 */
package com.CytaNo.toddlerpolice;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.immersion.uhl.Launcher;

import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity {

	RelativeLayout layout1;
	Button btDoor, btRace, btBreak, btHorn, btFront, btStart, btSiren;
	MediaPlayer mPlayer;
	/**
	 * flashTimer is shared by the door and siren effects, raceTimer and raceReleaseTimer by the
	 * race button's press and release, and rpmTimer by the start button. Each run creates a new
	 * Timer, because a cancelled java.util.Timer cannot be scheduled again.
	 */
	Timer flashTimer, raceTimer, raceReleaseTimer, tt3, rpmTimer;
	Launcher viber;

	PublisherInterstitialAd interstitial;
	PublisherAdRequest publisherAdRequest;

	private ImageView dialer, dialer2, needleDialer2;
	private GestureDetector detector, detector2;
	private double startAngle, startAngle2;
	/**
	 * Indexed by getQuadrant's result of 1 to 4, so index 0 is never set. It is cleared on each
	 * touch-down and read by the matching fling handler.
	 */
	private boolean[] quadrantTouched, quadrantTouched2;
	private boolean allowRotating, allowRotating2;
	private int dialerHeight, dialerWidth, dialerHeight2, dialerWidth2,
			needleDialerHeight2, needleDialerWidth2;
	/**
	 * Static, so decoded bitmaps and matrices outlive this activity instance. onCreate decodes
	 * only when a bitmap is null, and resets existing matrices so a recreated activity starts from
	 * an identity matrix.
	 */
	private static Bitmap imageOriginal, imageScaled, imageOriginal2,
			imageScaled2, needleOriginal2, needleScaled2;
	private static Matrix matrix, matrix2, needleMatrix2;
	/**
	 * Volatile because both the timer thread and the UI thread touch them: the UI runnable
	 * decrements i and the timer task reads i and sets doorCheck.
	 */
	volatile int i = 6, doorCheck = 1;
	int sirenCheck = 1, toggleScreen = 1;
	boolean vibrateCheck = false;
	boolean threadCheck = false;
	boolean rpmThreadCheck = false;
	/**
	 * Race state. counter drives the needle pattern, overallCounter caps how long the needle keeps
	 * moving, stoppingCounter counts the climbing steps that release has to unwind, and
	 * tyreCounter is the per-tick tyre turn in degrees. RPMCounter counts ticks of the start-up
	 * sweep.
	 */
	int counter = 0, stoppingCounter = 0, overallCounter = 0, threadCounter = 0;
	int RPMCounter = 0;
	double tyreCounter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A default layout is set first, and the height branches below replace it.
		setContentView(R.layout.layout_med);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		Display display = getWindowManager().getDefaultDisplay();

		int screenHeight = display.getHeight();

		// Heights of 1000 px or more get layout_high, 500 to 999 get main, 321 to 499 get
		// layout_med and 320 or less get layout_small. A 720-pixel-high display therefore uses
		// main.
		if (screenHeight >= 1000) {
			setContentView(R.layout.layout_high);
		} else if (screenHeight < 1000 && screenHeight >= 500) {
			setContentView(R.layout.main);
		} else if (screenHeight < 500 && screenHeight > 320) {
			setContentView(R.layout.layout_med);
		} else if (screenHeight <= 320) {
			setContentView(R.layout.layout_small);
		}

		// The interstitial starts loading now so that it can be shown when Back is pressed.
		interstitial = new PublisherInterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// Create ad request.
		publisherAdRequest = new PublisherAdRequest.Builder()
				.build();

		// Begin loading your interstitial.
		interstitial.loadAd(publisherAdRequest);

		btDoor = findViewById(R.id.btDoor);
		btRace = findViewById(R.id.btRaace);
		btBreak = findViewById(R.id.btBreak);
		btHorn = findViewById(R.id.btHorn);
		btFront = findViewById(R.id.btHeadlight);
		btStart = findViewById(R.id.btStart);
		btSiren = findViewById(R.id.btSiren);
		layout1 = findViewById(R.id.layout1);

		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		}
		mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.startup);
		mPlayer.start();

		// If the Launcher constructor throws, viber stays null. Later uses are either guarded by
		// vibrateCheck or wrapped in catches of RuntimeException, which also covers a
		// NullPointerException.
		try {
			viber = new Launcher(this);
		} catch (Exception e) {

		}
		if (vibrateCheck) {
			viber.play(114);
		}

		// Each tyre bitmap is decoded once per process into a static field. An OutOfMemoryError is
		// only printed, which leaves the bitmap null.
		try {
			if (imageOriginal == null) {
				imageOriginal = BitmapFactory.decodeResource(getResources(),
						R.drawable.tyre);
			}
			if (imageOriginal2 == null) {
				imageOriginal2 = BitmapFactory.decodeResource(getResources(),
						R.drawable.tyre);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		if (matrix == null) {
			matrix = new Matrix();
		} else {
			matrix.reset();
		}

		if (matrix2 == null) {
			matrix2 = new Matrix();
		} else {
			matrix2.reset();
		}

		// Each tyre has its own GestureDetector, so a fling spins only the tyre it started on.
		detector = new GestureDetector(this, new MyGestureDetector());
		detector2 = new GestureDetector(this, new MyGestureDetector2());

		quadrantTouched = new boolean[] { false, false, false, false, false };
		allowRotating = true;
		quadrantTouched2 = new boolean[] { false, false, false, false, false };
		allowRotating2 = true;

		dialer = findViewById(R.id.imageView_rim);
		dialer.setOnTouchListener(new MyOnTouchListener());

		ViewTreeObserver vto = dialer.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				try {
					// onGlobalLayout fires on every layout pass, but this block runs only until a
					// pass reports a non-zero size, which makes the work happen once per activity
					// instance. Passes that still report zero are retried on later layouts.
					if (dialerHeight == 0 || dialerWidth == 0) {
						dialerHeight = dialer.getHeight();
						dialerWidth = dialer.getWidth();

						Matrix mtx = new Matrix();
						// Both axes scale by min(width, height) over the bitmap's own dimension,
						// so the tyre becomes a square that fits the view. For a 300x200 view and
						// a 400x400 bitmap the factor is 0.5, which gives 200x200, and the
						// translation below is (50, 0) to centre it.
						mtx.postScale(
								(float) Math.min(dialerWidth, dialerHeight)
										/ (float) imageOriginal.getWidth(),
								(float) Math.min(dialerWidth, dialerHeight)
										/ (float) imageOriginal.getHeight());

						imageScaled = Bitmap.createBitmap(imageOriginal, 0, 0,
								imageOriginal.getWidth(),
								imageOriginal.getHeight(), mtx, false);

						float xTranslation = dialerWidth / 2
								- imageScaled.getWidth() / 2;
						float yTranslation = dialerHeight / 2
								- imageScaled.getHeight() / 2;

						// The centring translation goes into the shared matrix before any
						// rotation. Every later postRotate pivots on the view centre, so the image
						// spins in place.
						matrix.postTranslate(xTranslation, yTranslation);

						dialer.setImageBitmap(imageScaled);
						dialer.setImageMatrix(matrix);
					}
				} catch (OutOfMemoryError e) {

				}
			}
		});

		dialer2 = findViewById(R.id.imageView_rim2);
		dialer2.setOnTouchListener(new MyOnTouchListener2());

		ViewTreeObserver vto2 = dialer2.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				try {
					// Same once-only sizing and centring as the first tyre, using its own size
					// fields and matrix2.
					if (dialerHeight2 == 0 || dialerWidth2 == 0) {
						dialerHeight2 = dialer2.getHeight();
						dialerWidth2 = dialer2.getWidth();

						Matrix mtx2 = new Matrix();
						mtx2.postScale((float) Math.min(dialerWidth2,
								dialerHeight2)
								/ (float) imageOriginal2.getWidth(),
								(float) Math.min(dialerWidth2, dialerHeight2)
										/ (float) imageOriginal2.getHeight());

						imageScaled2 = Bitmap.createBitmap(imageOriginal2, 0, 0,
								imageOriginal2.getWidth(),
								imageOriginal2.getHeight(), mtx2, false);

						float xTranslation2 = dialerWidth2 / 2
								- imageScaled2.getWidth() / 2;
						float yTranslation2 = dialerHeight2 / 2
								- imageScaled2.getHeight() / 2;

						matrix2.postTranslate(xTranslation2, yTranslation2);

						dialer2.setImageBitmap(imageScaled2);
						dialer2.setImageMatrix(matrix2);
					}
				} catch (OutOfMemoryError e) {

				}
			}
		});

		if (needleOriginal2 == null) {
			needleOriginal2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.needle2);
		}

		if (needleMatrix2 == null) {
			needleMatrix2 = new Matrix();
		} else {
			needleMatrix2.reset();
		}

		needleDialer2 = findViewById(R.id.ivSui);

		ViewTreeObserver vto3 = needleDialer2.getViewTreeObserver();
		vto3.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Scales and centres the needle the same way as the tyres. rotateNeedle pivots on
				// this view's centre, so this translation must be in needleMatrix2 before the
				// needle rotates.
				if (needleDialerHeight2 == 0 || needleDialerWidth2 == 0) {
					needleDialerHeight2 = needleDialer2.getHeight();
					needleDialerWidth2 = needleDialer2.getWidth();

					Matrix needleMatrix = new Matrix();
					needleMatrix.postScale((float) Math.min(
							needleDialerWidth2, needleDialerHeight2)
							/ (float) needleOriginal2.getWidth(),
							(float) Math.min(needleDialerWidth2,
									needleDialerHeight2)
									/ (float) needleOriginal2.getHeight());
					needleScaled2 = Bitmap.createBitmap(needleOriginal2, 0, 0,
							needleOriginal2.getWidth(),
							needleOriginal2.getHeight(), needleMatrix, false);

					float xNeedleDialerTranslation = needleDialerWidth2 / 2
							- needleScaled2.getWidth() / 2;
					float yNeedleDialerTranslation = needleDialerHeight2 / 2
							- needleScaled2.getHeight() / 2;

					needleMatrix2.postTranslate(xNeedleDialerTranslation,
							yNeedleDialerTranslation);

					needleDialer2.setImageBitmap(needleScaled2);
					needleDialer2.setImageMatrix(needleMatrix2);

				}

			}
		});

		btHorn.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {
				// Stopping, releasing and nulling before creating keeps only one MediaPlayer
				// alive. The same sequence comes before every new sound in this class.
				if (mPlayer != null) {
					if (mPlayer.isPlaying()) {
						mPlayer.stop();
					}
					mPlayer.release();
					mPlayer = null;
				}
				mPlayer = MediaPlayer.create(getApplicationContext(),
						R.raw.beepbeep);
				mPlayer.start();
			}
		});

		btStart.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {

				// A non-zero RPMCounter means a sweep has run or is running, so the button then
				// acts as a reset: it zeroes the shared counters, resets the needle matrix and
				// cancels rpmTimer. Otherwise the button starts a new sweep.
				if (RPMCounter > 0) {
					rpmThreadCheck = true;
				} else {
					rpmThreadCheck = false;

				}
				if (rpmThreadCheck == true) {
					try {
						stoppingCounter = 0;
						overallCounter = 0;
						counter = 0;
						tyreCounter = 0;
						RPMCounter = 0;
						needleMatrix2.reset();
						needleDialer2.setImageMatrix(needleMatrix2);

						rpmThreadCheck = false;
						rpmTimer.cancel();
					} catch (NullPointerException e) {
						Toast.makeText(getApplicationContext(),
								"Press start button", Toast.LENGTH_LONG).show();
					}

				}

				else {
					rpmThreadCheck = true;
					rpmTimer = new Timer();

					rpmTimer.schedule(new TimerTask() {
						@Override
						public void run() {

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									RPMCounter++;
									Log.e("value of counter: ", RPMCounter + "");
									// Each tick adds one to RPMCounter and nudges the needle. It
									// holds still below 1900, climbs 0.05° per tick up to 2500
									// (about 30°), falls 0.05° per tick up to 2900 (20°), and
									// climbs 0.1° per tick up to 3299 (about 40°). After that the
									// timer cancels itself and everything resets.
									if (RPMCounter < 1900) {
										rotateNeedle(0.0f);
									} else if (RPMCounter > 1900
											&& RPMCounter < 2500) {
										rotateNeedle(0.05f);
									}

									else if (RPMCounter >= 2500
											&& RPMCounter < 2900) {
										rotateNeedle(-0.05f);
									} else if (RPMCounter > 2900
											&& RPMCounter < 3299) {
										rotateNeedle(0.1f);
									}

									else if (RPMCounter > 3299) {
										rpmTimer.cancel();
										needleMatrix2.reset();
										needleDialer2
												.setImageMatrix(needleMatrix2);

										stoppingCounter = 0;
										overallCounter = 0;
										counter = 0;
										tyreCounter = 0;
										RPMCounter = 0;
									}
								}

							});

						}
					}, 0, 1);

					if (mPlayer != null) {
						if (mPlayer.isPlaying()) {
							mPlayer.stop();
						}
						mPlayer.release();
						mPlayer = null;

					}
					mPlayer = MediaPlayer.create(Main.this, R.raw.startup);
					mPlayer.start();
				}
			}
		});

		btBreak.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// A press stops the start-up sweep, whose timer would otherwise keep moving
					// the needle after the reset below.
					if (rpmThreadCheck == true) {
						rpmTimer.cancel();
						rpmThreadCheck = false;
					}
					Log.e("Vibration is: ", vibrateCheck + "");
					try {
						if (vibrateCheck) {
							viber.play(43);
						}

					} catch (RuntimeException e) {

					}

					// toggleScreen picks the brake-light image that matches the current view: back
					// for main and frontback for front. ACTION_UP restores main or front the same
					// way.
					if (toggleScreen == 1) {
						layout1.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.back));
					} else {
						layout1.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.frontback));
					}

					// A zero-degree rotate turns nothing and only reapplies each tyre's current
					// matrix. The needle matrix, by contrast, is reset, and the race counters are
					// zeroed so the next race press starts its pattern from the beginning.
					rotateDialer(0.0f);
					rotateDialer2(0.0f);
					needleMatrix2.reset();
					needleDialer2.setImageMatrix(needleMatrix2);

					stoppingCounter = 0;
					overallCounter = 0;
					counter = 0;
					tyreCounter = 0;
					RPMCounter = 0;
					if (mPlayer != null) {
						if (mPlayer.isPlaying()) {
							mPlayer.stop();
						}
						mPlayer.release();
						mPlayer = null;

					}
					mPlayer = MediaPlayer.create(Main.this, R.raw.brake);
					mPlayer.start();

				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {

					if (toggleScreen == 1) {
						layout1.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.main));
					} else {
						layout1.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.front));
					}

					try {
						if (vibrateCheck) {
							viber.play(120);

						}

					} catch (RuntimeException e) {

					}
				}
				// Returning false leaves the event to the Button's own handling. A Button is
				// clickable, so it takes ACTION_DOWN, and the ACTION_UP still reaches this
				// listener.
				return false;
			}
		});

		btRace.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// threadCheck is set once a release timer has been started. Cancelling that
					// timer here keeps two timers from rotating the same matrices at once.
					if (threadCheck == true) {
						raceReleaseTimer.cancel();
						threadCheck = false;
					}
					if (rpmThreadCheck == true) {
						rpmTimer.cancel();
						rpmThreadCheck = false;
					}
					if (mPlayer != null) {
						if (mPlayer.isPlaying()) {
							mPlayer.stop();
						}
						mPlayer.release();
						mPlayer = null;
					}
					mPlayer = MediaPlayer.create(Main.this, R.raw.carsound);
					mPlayer.start();

					try {
						if (vibrateCheck) {
							viber.play(112);
						} else {
							viber.stop();
						}
					} catch (RuntimeException e) {

					}

					// while held: spin the tyres and rev the needle
					raceTimer = new Timer();
					raceTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// While held, each tick below overallCounter 6569 moves the
									// needle. It climbs 0.05° per tick for counter 1 to 2179
									// (about 109°), drops 20° at 2180, and climbs 0.04° per tick
									// up to 4099 (about 77°). At 4100 it drops 20° again and
									// counter jumps back to 2181, so the needle sways in the upper
									// range until overallCounter reaches 6569 and it freezes.
									if (overallCounter < 6569) {
										stoppingCounter++;
										overallCounter++;
										counter++;

										if (counter < 2180) {
											rotateNeedle(0.05f);
										} else if (counter == 2180) {
											// stoppingCounter is taken back on the two 20° drop
											// ticks, so it counts only the small climbing steps.
											stoppingCounter--;
											rotateNeedle(-20f);
										} else if (counter > 2180
												&& counter < 4100) {
											rotateNeedle(0.04f);
										} else if (counter == 4100) {
											stoppingCounter--;
											counter = 2181;
											rotateNeedle(-20f);
										}
									}
									// tyreCounter is the degrees added per tick, not an angle. It
									// grows 0.001 more negative on every tick, so the tyres speed
									// up: after 1000 ticks they turn 1° counterclockwise per tick.
									// Because the press does not reset the counters, a press
									// during a release carries on from the values the release
									// left.
									tyreCounter -= 0.001;
									rotateDialer((float) tyreCounter);
									rotateDialer2((float) tyreCounter);
								}
							});
						}
					}, 0, 1);
				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {

					// raceTimer is cancelled before the release timer starts, so only one of them
					// changes the counters.
					threadCheck = true;
					raceTimer.cancel();

					// after release: slow the tyres and drop the needle back
					raceReleaseTimer = new Timer();
					raceReleaseTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (tyreCounter != 0) {
										tyreCounter += 0.001;
										rotateDialer((float) tyreCounter);
										rotateDialer2((float) tyreCounter);
									}
									// Each tick moves the tyre speed 0.001 back toward zero and
									// lowers stoppingCounter by one. The needle falls 0.024° per
									// tick above 2180 and 0.05° per tick below it, and 2180 jumps
									// straight to 2179 without a move. At zero the timer cancels
									// itself and the tyre speed is zeroed.
									if (stoppingCounter != 0) {
										stoppingCounter--;

										if (stoppingCounter < 2180) {
											rotateNeedle(-0.05f);
										} else if (stoppingCounter == 2180) {
											stoppingCounter = 2179;
										} else if (stoppingCounter > 2180) {
											rotateNeedle(-0.024f);
										}
									} else {
										raceReleaseTimer.cancel();
										tyreCounter = 0;
										rotateDialer(0.0f);
										rotateDialer2(0.0f);
									}
									// overallCounter and counter also fall, so a new press resumes
									// the climb from a lower point.
									if (overallCounter != 0) {
										overallCounter--;
									}
									if (counter != 0) {
										counter--;
									}
								}
							});
						}
					}, 0, 1);

					try {
						if (vibrateCheck) {
							viber.play(120);
						} else {
							viber.stop();
						}
					} catch (RuntimeException e) {

					}

					mPlayer.stop();
					mPlayer.release();
					mPlayer = null;
				}
				return false;
			}
		});

		btFront.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// toggleScreen is 1 while the main background shows and 0 while the front one
				// does; the brake, door and siren handlers read it.
				if (toggleScreen == 1) {
					layout1.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.front));
					toggleScreen = 0;
				} else {
					layout1.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.main));
					toggleScreen = 1;

				}

			}
		});

		btDoor.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {
				// Door and siren share flashTimer and i, so each runs only while the other's flag is
				// 1. Each sets its own flag back to 1 when its timer ends.
				if (doorCheck == 1 && sirenCheck == 1) {
					doorCheck = 0;
					if (mPlayer != null) {
						if (mPlayer.isPlaying()) {
							mPlayer.stop();
						}
						mPlayer.release();
						mPlayer = null;
					}
					mPlayer = MediaPlayer.create(Main.this, R.raw.alarm);
					mPlayer.start();

					flashTimer = new Timer();
					// i starts at 10 and drops every 500 ms. Even values show the normal (main or
					// front) background and odd ones the alarm, so the flashing lasts roughly 5.5
					// seconds until i passes -1 and ends on the normal background.
					i = 10;
					flashTimer.schedule(new TimerTask() {

						@Override
						public void run() {

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									i--;
									Log.e("value i", i + "");

									if (i % 2 == 0 || i < 0) {
										layout1.setBackgroundDrawable(getResources()
												.getDrawable(toggleScreen == 1 ? R.drawable.main
														: R.drawable.front));
									} else {
										layout1.setBackgroundDrawable(getResources()
												.getDrawable(R.drawable.alarm));
									}

								}
							});

							if (i <= -1) {
								flashTimer.cancel();
								doorCheck = 1;

							}

						}
					}, 0, 500);
				}
			}
		});

		// Applies the vibration state once more. With vibrateCheck false this calls viber.stop(),
		// and an exception from it, including one from a null viber, is swallowed.
		if (vibrateCheck) {
			try {
				viber.play(120);
			} catch (RuntimeException e) {

			}

		} else {
			try {
				viber.stop();
			} catch (RuntimeException e) {
			}

		}

		btSiren.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (doorCheck == 1 && sirenCheck == 1) {
					sirenCheck = 0;
					if (mPlayer != null) {
						if (mPlayer.isPlaying()) {
							mPlayer.stop();
						}
						mPlayer.release();
						mPlayer = null;
					}
					mPlayer = MediaPlayer.create(Main.this, R.raw.policesiren);
					mPlayer.start();
					
					flashTimer = new Timer();
					// From 8, backgrounds alternate red on even and blue on odd values every 500
					// ms. Once i is below -1, the normal (main or front) background returns and the
					// timer stops.
					i = 8;
					flashTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									i--;
									Log.e("value i", i + "");

									if (i % 2 == 0) {
										layout1.setBackgroundDrawable(getResources()
												.getDrawable(R.drawable.siren_red));
									} else {
										layout1.setBackgroundDrawable(getResources()
												.getDrawable(R.drawable.siren_blue));
									}
									if (i < -1) {
										layout1.setBackgroundDrawable(getResources()
												.getDrawable(toggleScreen == 1 ? R.drawable.main
														: R.drawable.front));
									}
								}
							});
							if (i < -1) {
								flashTimer.cancel();
								sirenCheck = 1;

							}
						}
					}, 0, 500);
				}
			}
		});

		if (vibrateCheck) {
			try {
				viber.play(120);
			} catch (RuntimeException e) {

			}

		} else {
			try {
				viber.stop();
			} catch (RuntimeException e) {
			}

		}

	}

	/**
	 * Shows the interstitial only once loading has finished. Otherwise nothing is shown and no new
	 * load is requested.
	 */
	private void displayInterstitial() {
		// Show the ad if it's ready.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * Spins the first tyre with a decaying speed. Each run turns velocity/5 degrees, divides
	 * velocity by 1.0666 and reposts itself, stopping once |velocity| is 5 or less or a touch-down
	 * clears allowRotating. A fling of 1000 turns 200° first, then about 187.5°, and stops after
	 * about 83 turns.
	 */
	private class FlingRunnable implements Runnable {
		private float velocity;

		public FlingRunnable(float velocity) {
			this.velocity = velocity;
		}

		public void run() {
			if ((Math.abs(velocity) > 5) && (allowRotating)) {
				rotateDialer(velocity / 5);
				velocity /= 1.0666F;

				dialer.post(this); // post itself for the next turn
			}
		}
	}

	/**
	 * Same decay for the second tyre, gated by allowRotating2.
	 */
	private class FlingRunnable2 implements Runnable {
		private float velocity;

		public FlingRunnable2(float velocity) {
			this.velocity = velocity;
		}

		public void run() {
			if ((Math.abs(velocity) > 5) && (allowRotating2)) {
				rotateDialer2(velocity / 5);
				velocity /= 1.0666F;

				dialer2.post(this); // post itself for the next turn
			}
		}
	}

	private class MyGestureDetector extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			int q1 = getQuadrant(e1.getX() - (dialerWidth / 2),
					dialerHeight - e1.getY() - (dialerHeight / 2));
			int q2 = getQuadrant(e2.getX() - (dialerWidth / 2),
					dialerHeight - e2.getY() - (dialerHeight / 2));

			// The spin direction comes from the quadrants of the fling's start (e1) and end (e2),
			// with y flipped so up is positive. The same drag turns the wheel opposite ways on
			// opposite sides of the centre, so the listed pairs negate velocityX + velocityY. A
			// mostly rightward fling inside quadrant 4 (below right) turns the wheel
			// counterclockwise and is negated, while a mostly downward one there keeps its sign.
			// For 2→4 and 4→2, a visit to quadrant 3 shows that the path went around the bottom
			// left.
			if ((q1 == 2 && q2 == 2 && Math.abs(velocityX) < Math
					.abs(velocityY))
					|| (q1 == 3 && q2 == 3)
					|| (q1 == 1 && q2 == 3)
					|| (q1 == 4 && q2 == 4 && Math.abs(velocityX) > Math
							.abs(velocityY)) || ((q1 == 2 && q2 == 3) || (q1 == 3 && q2 == 2))
					|| ((q1 == 3 && q2 == 4) || (q1 == 4 && q2 == 3))
					|| (q1 == 2 && q2 == 4 && quadrantTouched[3])
					|| (q1 == 4 && q2 == 2 && quadrantTouched[3])) {

				dialer.post(new FlingRunnable(-1 * (velocityX + velocityY)));
			} else {

				dialer.post(new FlingRunnable(velocityX + velocityY));
			}

			return true;
		}
	}

	/**
	 * Same direction rule for the second tyre, using its own size and quadrantTouched2.
	 */
	private class MyGestureDetector2 extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			int q1 = getQuadrant2(e1.getX() - (dialerWidth2 / 2),
					dialerHeight2 - e1.getY() - (dialerHeight2 / 2));
			int q2 = getQuadrant2(e2.getX() - (dialerWidth2 / 2),
					dialerHeight2 - e2.getY() - (dialerHeight2 / 2));

			if ((q1 == 2 && q2 == 2 && Math.abs(velocityX) < Math
					.abs(velocityY))
					|| (q1 == 3 && q2 == 3)
					|| (q1 == 1 && q2 == 3)
					|| (q1 == 4 && q2 == 4 && Math.abs(velocityX) > Math
							.abs(velocityY)) || ((q1 == 2 && q2 == 3) || (q1 == 3 && q2 == 2))
					|| ((q1 == 3 && q2 == 4) || (q1 == 4 && q2 == 3))
					|| (q1 == 2 && q2 == 4 && quadrantTouched2[3])
					|| (q1 == 4 && q2 == 2 && quadrantTouched2[3])) {

				dialer2.post(new FlingRunnable2(-1 * (velocityX + velocityY)));
			} else {

				dialer2.post(new FlingRunnable2(velocityX + velocityY));
			}

			return true;
		}
	}
	/**
	 * postRotate appends to the matrix, so degrees is a turn relative to the current angle,
	 * pivoting on the view centre found by the layout listener. Before that listener has run, the
	 * pivot is (0, 0).
	 */
	private void rotateDialer(float degrees) {
		matrix.postRotate(degrees, dialerWidth / 2, dialerHeight / 2);

		dialer.setImageMatrix(matrix);
	}
	private void rotateDialer2(float degrees) {
		matrix2.postRotate(degrees, dialerWidth2 / 2, dialerHeight2 / 2);

		dialer2.setImageMatrix(matrix2);
	}
	/**
	 * Same relative rotation for the needle, about the needle view's centre.
	 */
	private void rotateNeedle(float degrees) {

		needleMatrix2.postRotate(degrees, needleDialerWidth2 / 2,
				needleDialerHeight2 / 2);

		needleDialer2.setImageMatrix(needleMatrix2);
	}

	/**
	 * Converts a touch point to an angle from 0 to 360 degrees, counterclockwise from the positive
	 * x axis around the view centre. asin gives -90 to 90, so quadrants 2 and 3 mirror it as 180 −
	 * asin and quadrant 4 adds 360. A point 10 px left of and 10 px above the centre gives 180 −
	 * 45 = 135.
	 */
	private double getAngle(double xTouch, double yTouch) {
		double x = xTouch - (dialerWidth / 2d);
		double y = dialerHeight - yTouch - (dialerHeight / 2d);

		switch (getQuadrant(x, y)) {
		case 1:
			return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
		case 2:
		case 3:
			return 180 - (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
		case 4:
			return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
		default:
			return 0;
		}
	}

	/**
	 * Points on an axis count as the positive side: x = 0 counts as right and y = 0 as up.
	 */
	private static int getQuadrant(double x, double y) {
		if (x >= 0) {
			return y >= 0 ? 1 : 4;
		} else {
			return y >= 0 ? 2 : 3;
		}
	}

	private class MyOnTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Touching a tyre also zeroes the race counters and resets the needle matrix.
				// Clearing allowRotating stops a running fling at its next step.
				stoppingCounter = 0;
				tyreCounter = 0.0;
				overallCounter = 0;
				counter = 0;
				needleMatrix2.reset();
				needleDialer2.setImageMatrix(needleMatrix2);
				for (int i = 0; i < quadrantTouched.length; i++) {
					quadrantTouched[i] = false;
				}

				allowRotating = false;

				startAngle = getAngle(event.getX(), event.getY());

				break;
			case MotionEvent.ACTION_UP:
				allowRotating = true;
				break;
			// The tyre turns by startAngle − currentAngle, and currentAngle then becomes the new
			// start, so each move applies only the change since the last event. Moving the finger
			// from 90° to 80° (clockwise on screen) gives +10, a clockwise postRotate. Crossing
			// 0°/360° gives a step near 360°, which looks the same as the small one.
			case MotionEvent.ACTION_MOVE:
				double currentAngle = getAngle(event.getX(), event.getY());
				Log.e("angle",
						String.valueOf(((float) (startAngle - currentAngle))));
				rotateDialer((float) (startAngle - currentAngle));
				startAngle = currentAngle;

				break;
			}

			// This runs for every event, so quadrantTouched collects each quadrant the finger
			// visited since touch-down.
			quadrantTouched[getQuadrant(event.getX() - (dialerWidth / 2),
					dialerHeight - event.getY() - (dialerHeight / 2))] = true;
			detector.onTouchEvent(event);

			// Returning true consumes ACTION_DOWN, which is what makes the view deliver the MOVE
			// and UP events that follow.
			return true;
		}
	}
	
	/**
	 * Second-tyre twin of MyOnTouchListener with its own angle, quadrant and rotation state. It
	 * still resets the same shared race counters and needle.
	 */
	private class MyOnTouchListener2 implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				stoppingCounter = 0;
				tyreCounter = 0.0;
				overallCounter = 0;
				counter = 0;
				needleMatrix2.reset();
				needleDialer2.setImageMatrix(needleMatrix2);
				for (int i = 0; i < quadrantTouched2.length; i++) {
					quadrantTouched2[i] = false;
				}

				allowRotating2 = false;

				startAngle2 = getAngle2(event.getX(), event.getY());

				break;
			case MotionEvent.ACTION_UP:
				allowRotating2 = true;
				break;
			case MotionEvent.ACTION_MOVE:
				double currentAngle2 = getAngle2(event.getX(), event.getY());
				Log.e("angle",
						String.valueOf(((float) (startAngle2 - currentAngle2))));
				rotateDialer2((float) (startAngle2 - currentAngle2));
				startAngle2 = currentAngle2;

				break;

			}

			quadrantTouched2[getQuadrant2(event.getX() - (dialerWidth2 / 2),
					dialerHeight2 - event.getY() - (dialerHeight2 / 2))] = true;
			detector2.onTouchEvent(event);

			return true;
		}
	}

	/**
	 * Same angle computation as getAngle, measured against the second tyre's size.
	 */
	private double getAngle2(double xTouch2, double yTouch2) {
		double x2 = xTouch2 - (dialerWidth2 / 2d);
		double y2 = dialerHeight2 - yTouch2 - (dialerHeight2 / 2d);

		switch (getQuadrant2(x2, y2)) {
		case 1:
			return Math.asin(y2 / Math.hypot(x2, y2)) * 180 / Math.PI;
		case 2:
		case 3:
			return 180 - (Math.asin(y2 / Math.hypot(x2, y2)) * 180 / Math.PI);
		case 4:
			return 360 + Math.asin(y2 / Math.hypot(x2, y2)) * 180 / Math.PI;
		default:
			return 0;
		}
	}

	private static int getQuadrant2(double x2, double y2) {
		if (x2 >= 0) {
			return y2 >= 0 ? 1 : 4;
		} else {
			return y2 >= 0 ? 2 : 3;
		}
	}

	/**
	 * The banner ad loads on every start, and the vibration state is applied again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		try {
			if (vibrateCheck) {
				viber.play(120);
			} else {
				viber.stop();
			}

		} catch (RuntimeException e) {
		}

	}

	/**
	 * Releasing here leaves mPlayer null after a pause, and the next sound handler creates a fresh
	 * player.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			viber.stop();
		} catch (Exception e) {

		}
		
		try {
			if (mPlayer != null) {
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Timers still running would go on posting view updates after the activity is gone.
		for (Timer timer : new Timer[] { flashTimer, raceTimer, raceReleaseTimer, rpmTimer }) {
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	/**
	 * Back stops vibration, releases the player, shows the interstitial if it is ready and
	 * finishes the activity. super.onKeyDown is still called afterwards. An exception in any step
	 * is logged and skips the steps after it, including finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				viber.stop();
				if (mPlayer != null) {
					mPlayer.release();
					mPlayer = null;
				}

				displayInterstitial();

				finish();

			} catch (Exception e) {
				Log.e("No able to release", e.toString());
			}

		}
		return super.onKeyDown(keyCode, event);
	}

}
