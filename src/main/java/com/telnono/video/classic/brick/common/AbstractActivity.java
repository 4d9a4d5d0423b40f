/*
 * Base screen for the brick games, holding a numberI-by-numberJ board of cells plus a 4x4 preview
 * grid, built from inflated layouts. onCreate fills the shared preferences, audio and a
 * full-screen ad that opens the exit screen when closed. Subclasses then call initBasicView,
 * initScreen and initAdView, and supply initCounter to start the game Timer in timeCounter.
 * doPause and doGameOver cancel that Timer, so it must exist before they run. doResume restarts
 * play through initCounter, and the exit dialog, back key and game-over sweep all end the
 * activity.
 */
package com.telnono.video.classic.brick.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telnono.video.classic.brick.ExitActivity;
import com.telnono.video.classic.brick.MenuActivity;
import com.telnono.video.classic.brick.R;
import com.telnono.video.classic.brick.entity.Cell_Main;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Board is numberI rows by numberJ columns.
 */
@SuppressLint("NewApi")
public abstract class AbstractActivity extends FragmentActivity implements OnClickListener {
	public static final int numberI = 20;
	public static final int numberJ = 10;

	protected AdView adView;
	/**
	 * Created only when the game-over sweep finishes; its load callback shows it through
	 * displayInterstitial.
	 */
	private InterstitialAd interstitial = null;

	protected TextView tvHiScore, tvScore, tvLevel, tvSpeed;
	protected AudioManager audio;
	protected int level, speed;
	protected int timePeriodNow, timePeriod;
	/**
	 * Indexed cell[row][column] with rows 0..numberI-1; initScreen allocates it and sets every
	 * cell to state -1.
	 */
	protected Cell_Main[][] cell;
	protected Cell_Main[][] cellNextBlock;

	protected FragmentActivity context;
	/**
	 * True while the Timer is cancelled, set by doPause and doGameOver and cleared by doResume.
	 */
	protected boolean isPause = false;
	protected Timer timeCounter;
	/**
	 * Current position of the game-over sweep; doGameOver resets both to 0.
	 */
	protected int iGameOver;
	protected int jGameOver;
	protected SharedPreferencesManager sharedPref;
	/**
	 * Loaded in onCreate; closing it opens ExitActivity and finishes this screen.
	 */
	private InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// sharedPref and audio must be ready before playSound or onKeyDown run, so they are set
		// here.
		super.onCreate(savedInstanceState);
		context = this;
		sharedPref = SharedPreferencesManager.getInstance(context);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		loadInterstitialAd();
	}

	private void loadInterstitialAd() {
		// Prepare the Interstitial Ad
		mInterstitialAd = new InterstitialAd(this);
		// Insert the Ad Unit ID
		mInterstitialAd.setAdUnitId(getString(R.string.google_full_id));

		AdRequest adRequest = new AdRequest.Builder().build();
		// Load ad into Interstitial Ads
		mInterstitialAd.loadAd(adRequest);
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded() {

			}

			// Closing the ad leaves the game for the exit screen, as the exit dialog's "Yes" does.
			public void onAdClosed() {
				Intent i = new Intent(getApplicationContext(), ExitActivity.class);
				startActivity(i);
				finish();
			};

			public void onAdFailedToLoad(int errorCode) {

			};
		});
	}

	protected boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// True when the system reports any active network; the network's connection state isn't
		// read.
		return cm.getActiveNetworkInfo() != null;
	}

	public void enableNetworkSettings() {
		startActivity(new Intent(Settings.ACTION_SETTINGS));
	}

	protected void showToast(String s, int duration) {
		Toast.makeText(context, s, duration).show();
	}

	protected void startActivityWithNextAnimation(Intent i) {
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * Each call makes its own MediaPlayer that releases itself on completion, so clips can
	 * overlap; nothing plays while sound is off.
	 */
	public void playSound(int id) {
		if (sharedPref.getSoundOn()) {
			MediaPlayer mp = MediaPlayer.create(context, id);
			mp.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.start();
		}
	}

	protected void changeSoundMode() {
		if (sharedPref.getSoundOn()) {
			// Played before the flag is cleared, since playSound skips clips once sound is off.
			playSound(R.raw.sound_offsound);
			((ImageView) findViewById(R.id.play_music_img)).setVisibility(View.INVISIBLE);
			sharedPref.setSoundOn(false);
		} else {
			// Turned on before its clip plays, as playSound checks the flag.
			sharedPref.setSoundOn(true);
			playSound(R.raw.sound_onsound);
			((ImageView) findViewById(R.id.play_music_img)).setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint({"CutPasteId", "InflateParams"})
	protected void initScreen() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int sizeCell, sizeCellNextBlock;
		// Taller screens get cells of width/20, e.g. 720 px wide gives 36 px board cells and 25 px
		// preview cells (720/28). Shorter ones shrink the pause and music icons to fixed pixel
		// sizes and use width/28 and width/45, e.g. 320 px gives 11 and 7.
		if (displaymetrics.heightPixels > 480) {
			sizeCell = displaymetrics.widthPixels / 20;
			sizeCellNextBlock = displaymetrics.widthPixels / 28;
		} else {
			ImageView imgPause = ((ImageView) findViewById(R.id.play_pause_img));
			ImageView imgMusic = ((ImageView) findViewById(R.id.play_music_img));
			imgPause.getLayoutParams().height = 25;
			imgPause.getLayoutParams().width = 25;
			imgMusic.getLayoutParams().height = 15;
			imgMusic.getLayoutParams().width = 15;
			sizeCell = displaymetrics.widthPixels / 28;
			sizeCellNextBlock = displaymetrics.widthPixels / 45;
		}

		cell = new Cell_Main[numberI][numberJ];
		cellNextBlock = new Cell_Main[4][4];

		LinearLayout lScreen = (LinearLayout) findViewById(R.id.play_screen_main_layout);
		LinearLayout lNext = (LinearLayout) findViewById(R.id.play_next_block_layout);

		// Each preview row is a line layout inflated with four cell layouts, and each Cell_Main
		// keeps the ImageView it draws through.
		for (int i = 0; i < 4; i++) {
			LinearLayout l = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_line_cell, null);
			for (int j = 0; j < 4; j++) {
				LinearLayout lCell = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_cell, null);
				cellNextBlock[i][j] = new Cell_Main();
				cellNextBlock[i][j].img = (ImageView) lCell.findViewById(R.id.item_cell_img);
				cellNextBlock[i][j].setState(-1);
				lCell.setLayoutParams(new FrameLayout.LayoutParams(sizeCellNextBlock, sizeCellNextBlock));
				l.addView(lCell);
			}
			lNext.addView(l);
		}

		// Rows are added in index order, so cell[i] is backed by the i-th line view in the main
		// layout.
		for (int i = 0; i < numberI; i++) {
			LinearLayout l = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_line_cell, null);
			for (int j = 0; j < numberJ; j++) {
				LinearLayout lCell = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_cell, null);
				cell[i][j] = new Cell_Main();
				cell[i][j].img = (ImageView) lCell.findViewById(R.id.item_cell_img);
				cell[i][j].setState(-1);
				lCell.setLayoutParams(new FrameLayout.LayoutParams(sizeCell, sizeCell));
				l.addView(lCell);
			}
			lScreen.addView(l);
		}
	}

	/**
	 * Level and speed are shown as they stand now, so a subclass sets them before this call. The
	 * arrow, rotate and start buttons go to this activity's onClick.
	 */
	protected void initBasicView() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		tvHiScore = (TextView) findViewById(R.id.play_hi_score_tv);
		tvScore = (TextView) findViewById(R.id.play_score_tv);
		tvLevel = (TextView) findViewById(R.id.play_level_tv);
		tvLevel.setText(String.valueOf(level));
		tvSpeed = (TextView) findViewById(R.id.play_speed_tv);
		tvSpeed.setText(String.valueOf(speed));

		findViewById(R.id.play_up_btn).setOnClickListener(this);
		findViewById(R.id.play_down_btn).setOnClickListener(this);
		findViewById(R.id.play_left_btn).setOnClickListener(this);
		findViewById(R.id.play_right_btn).setOnClickListener(this);
		findViewById(R.id.play_rotate_btn).setOnClickListener(this);
		findViewById(R.id.play_start_btn).setOnClickListener(this);
		findViewById(R.id.play_mute_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSoundMode();
			}
		});
		findViewById(R.id.play_onoff_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlertForExit();
			}
		});
		// Finishes this screen and reopens the menu with the "REOPEN" extra and the slide
		// animation.
		findViewById(R.id.play_reset_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AbstractActivity.this.finish();
				Intent i = new Intent(context, MenuActivity.class);
				i.putExtra("REOPEN", true);
				startActivityWithNextAnimation(i);
			}
		});

		// The music icon mirrors the saved sound flag.
		ImageView imgSound = ((ImageView) findViewById(R.id.play_music_img));
		if (sharedPref.getSoundOn()) {
			imgSound.setVisibility(View.VISIBLE);
		} else {
			imgSound.setVisibility(View.INVISIBLE);
		}
	}

	protected void doPause() {
		// The guard keeps repeat calls from replaying the sound or cancelling twice.
		if (!isPause) {
			playSound(R.raw.pausesound);
			((ImageView) findViewById(R.id.play_pause_img)).setVisibility(View.VISIBLE);
			isPause = true;
			// A cancelled java.util.Timer takes no new tasks, so doResume builds a fresh one
			// through initCounter.
			timeCounter.cancel();
		}
	}

	protected void doResume() {
		// Refreshes context to this activity before initCounter runs.
		context = this;
		if (isPause) {
			playSound(R.raw.pausesound);
			((ImageView) findViewById(R.id.play_pause_img)).setVisibility(View.INVISIBLE);
			isPause = false;
			initCounter();
		}
	}

	protected abstract void initCounter();

	protected abstract void initView();

	@Override
	public void onBackPressed() {
		showAlertForExit();
	}

	protected void showAlertForExit() {
		// The game stays paused behind the dialog. "No" only dismisses it, so play resumes only
		// through doResume.
		doPause();
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Confirm")
				.setMessage("Sure you want to quit?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Launch the Exit Activity
						Intent i = new Intent(getApplicationContext(), ExitActivity.class);
						startActivity(i);
						finish();

					}
				}).setNeutralButton("No", null).setNegativeButton("More game", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens a store search and finishes this screen.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://search?q=pub:Example+Game+Studio")));
						context.finish();
					}
				}).show();
	}

	protected void initAdView() {
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP: {
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 1);
			break;
		}
		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 1);
			break;
		}
		case KeyEvent.KEYCODE_BACK: {
			showAlertForExit();
			break;
		}
		default: {
			result = false;
			break;
		}
		}
		return result;
	}

	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	protected void doGameOver() {
		// The play Timer is stopped and isPause set so the pause logic treats the game as halted
		// during the sweep.
		timeCounter.cancel();
		isPause = true;
		playSound(R.raw.bigboomsound);
		iGameOver = 0;
		jGameOver = 0;
		// A new Timer is needed because the cancelled one can't schedule the sweep.
		timeCounter = new Timer();
		cell[iGameOver][jGameOver].setState(1);
		// Fill the board cell by cell in a zigzag, row by row
		timeCounter.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// Timer tasks run on a background thread, so board views are changed on the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Ticks queued before the sweep ended do nothing after it.
						if (iGameOver == numberI) {
							return;
						}
						if (iGameOver % 2 == 0) {
							jGameOver++;
						} else {
							jGameOver--;
						}
						if (jGameOver == numberJ || jGameOver == -1) {
							iGameOver++;
							if (iGameOver % 2 == 0) {
								jGameOver = 0;
							} else {
								jGameOver = numberJ - 1;
							}
						}
						// Once row numberI is reached, no cell is lit; the Timer stops, the screen
						// finishes and an interstitial is requested.
						if (iGameOver == numberI) {
							timeCounter.cancel();
							context.finish();

							interstitial = new InterstitialAd(context);

							// Insert the Ad Unit ID

							interstitial.setAdUnitId(getResources().getString(R.string.google_full_id));

							// Request for Ads
							AdRequest adRequest = new AdRequest.Builder().build();

							interstitial.loadAd(adRequest);

							interstitial.setAdListener(new AdListener() {
								@Override
								public void onAdLoaded() {

									displayInterstitial();
								}

							});
						} else {
							cell[iGameOver][jGameOver].setState(1);
						}
					}
				});
			}
		}, 0, 20);
	}
}
