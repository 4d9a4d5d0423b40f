/*
 * Runs a fill-up game in which rows of blocks, kept both as per-row bitmasks in isDelLine and as
 * cell states, creep down the grid while the player shoots single blocks into the gun's column to
 * complete rows. A timer built by initCounter calls moveAll every timePeriodNow ms, shifting every
 * row down one and adding a random new row 0. Holding rotate runs doGun every 300 ms, and each
 * shot that fills a row goes through checkDelLine, which removes it and scores through addScore.
 * Level sets how many rows start filled, and speed sets the shift period.
 */
package com.telnono.video.classic.brick;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.telnono.video.classic.brick.common.AbstractActivity;
import com.telnono.video.classic.brick.entity.Gun_Main;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class FillUpActivity extends AbstractActivity {

	private Gun_Main gun;
	private int Score;
	private Timer timerGun;

	/**
	 * Init
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Intent intent = getIntent();
		level = intent.getIntExtra("LEVEL", 1);
		speed = intent.getIntExtra("SPEED", 1);
		// Speed 1 gives 2900 ms between row shifts and speed 10 gives 2000 ms.
		timePeriod = 3000 - (speed * 100);

		initBasicView();
		initView();
		initScreen();
		initDisplayBegin();
		initStart();
		initCounter();
		initAdView();
	}

	/**
	 * If clicked on the button
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.play_left_btn:
			if (!isPause) {
				gun.moveGun(cell, -1);
			}
			break;
		case R.id.play_right_btn:
			if (!isPause) {
				gun.moveGun(cell, 1);
			}
			break;
		case R.id.play_start_btn:
			if (isPause) {
				doResume();
			} else {
				doPause();
			}
			break;
		case R.id.play_mute_btn:
			changeSoundMode();
			break;
		case R.id.play_onoff_btn:
			showAlertForExit();
			break;
		default:
			break;
		}
	}

	/**
	 * Button set view on Rotate
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void initView() {

		tvHiScore.setText(String.valueOf(sharedPref.getHiScore(4)));

		final Button btDown = (Button) findViewById(R.id.play_down_btn);
		btDown.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean result = false;

				if (!isPause) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						// Holding down makes rows shift five times faster, e.g. 2900 / 5 = 580 ms.
						// The counter is cancelled and rebuilt because a Timer task's period is
						// fixed when it is scheduled.
						timePeriodNow = timePeriod / 5;
						// Set Press Down
						btDown.setBackgroundResource(R.drawable.brick_button_press);
						timeCounter.cancel();
						initCounter();
						// Returning true on the press makes Android deliver the matching release
						// to this listener, which restores the normal period.
						result = true;

					} else if (event.getAction() == MotionEvent.ACTION_UP) {

						btDown.setBackgroundResource(R.drawable.brick_button);
						timePeriodNow = timePeriod;
						timeCounter.cancel();
						initCounter();
					}
				}
				return result;
			}
		});

		final Button btRotate = (Button) findViewById(R.id.play_rotate_btn);
		btRotate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean result = false;

				// Only a press waits for play: a release or a cancel always ends the shots.
				if (!isPause || event.getAction() != MotionEvent.ACTION_DOWN) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						btRotate.setBackgroundResource(R.drawable.brick_button_press);
						doGun();
						result = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						btRotate.setBackgroundResource(R.drawable.brick_button);
						timerGun.cancel();
					}
				}
				return result;
			}

		});

		// Created here so that the first doGun and any early release have a timer to cancel.
		timerGun = new Timer();
	}

	/**
	 * Init first start
	 */
	private void initStart() {

		// Must run before initCounter, which reads timePeriodNow as its period.
		timePeriodNow = timePeriod;
		gun = new Gun_Main(cell);
		Score = 0;
	}

	/**
	 * Do Gun
	 */
	private void doGun() {

		// A cancelled Timer cannot schedule again, so each press gets a fresh one.
		timerGun.cancel();
		timerGun = new Timer();
		// Fires at once and then every 300 ms while rotate is held, but not while paused; the UP or
		// CANCEL event cancels it.
		timerGun.schedule(new TimerTask() {

			@Override
			public void run() {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (isPause) {
							return;
						}
						int i;
						// Scans from the last playable row, 17, upward for the lowest filled cell
						// in the gun's column; the shot lands in the row just below it.
						for (i = 17; i >= 0; i--) {
							if (cell[i][gun.position].state == 1) {
								if (cell[i + 1][gun.position].state == 1) {
									// The cell just below is already filled, so the shot has
									// nowhere to go and ends the game.
									doGameOver();
								} else {
									cell[i + 1][gun.position].setState(1);
									// Keeps the row's bitmask in step with the cell so that
									// checkDelLine sees the new block.
									isDelLine[i + 1] = isDelLine[i + 1]
											| (1 << gun.position);
									checkDelLine(i + 1);
								}
								return;
							}
						}
						// An empty column takes the shot in the top row.
						cell[0][gun.position].setState(1);
						isDelLine[0] = isDelLine[0] | (1 << gun.position);
						checkDelLine(0);
					}
				});
			}
		}, 0L, 300L);
	}

	/**
	 * To init view
	 */
	@Override
	protected void initCounter() {

		timeCounter = new Timer();
		timeCounter.scheduleAtFixedRate(new TimerTask() {

			public void run() {

				runOnUiThread(new Runnable() {
					public void run() {

						moveAll();
					}
				});
			}
		}, 0L, timePeriodNow);
	}

	/**
	 * Move All
	 */
	private void moveAll() {

		int j;

		// A block already in row 17 would be pushed past the last playable row by this shift, so
		// the game ends.
		if (isDelLine[17] > 0) {
			doGameOver();
		}

		// Works from the bottom up so that each row is read before it is overwritten, then redraws
		// the row from its copied mask.
		for (j = 17; j > 0; j--) {
			isDelLine[j] = isDelLine[j - 1];
			for (int k = 0; k < numberJ; k++) {
				if ((isDelLine[j] & (1 << k)) == 0) {
					cell[j][k].setState(-1);
				} else {
					cell[j][k].setState(1);
				}
			}
		}

		// nextInt(1023) yields 0 to 1022, so a new row is never the full mask 1023 and never
		// clears on its own.
		isDelLine[0] = new Random().nextInt(1023);
		for (j = 0; j < numberJ; j++) {
			if ((isDelLine[0] & (1 << j)) != 0) {
				cell[0][j].setState(1);
			} else {
				cell[0][j].setState(-1);
			}
		}
		if (isDelLine[18] > 0) {
			doGameOver();
		}
	}

	/**
	 * Check Line
	 * @param i
	 */
	private void checkDelLine(int i) {

		// 1023 is the mask with the low ten bits set. Only a shot calls this, so rows are cleared
		// only by the player.
		if (isDelLine[i] == 1023) {

			playSound(R.raw.delete_linesound);
			// One cleared row is worth 100 points.
			addScore(1);

			// Rows after i, up to 17, move one index back to close the gap; row 17 takes row 18,
			// which the rows never reach, so it is left empty.
			for (int j = i + 1; j < 19; j++) {
				isDelLine[j - 1] = isDelLine[j];
				for (int k = 0; k < numberJ; k++) {
					if ((isDelLine[j - 1] & (1 << k)) == 0) {
						cell[j - 1][k].setState(-1);
					} else {
						cell[j - 1][k].setState(1);
					}
				}
			}
		}
	}

	/**
	 * if user press the home button
	 */
	@Override
	protected void onPause() {

		doPause();
		super.onPause();
	}

	/**
	 * One bitmask per row: bit k set means column k of that row holds a block, matching cell state
	 * 1.
	 */
	public int[] isDelLine;

	/**
	 * Init display Begin
	 */
	private void initDisplayBegin() {

		isDelLine = new int[numberI];
		for (int i = 0; i < numberI; i++)
			isDelLine[i] = 0;

		// Level n prefills rows 0 to n-1, e.g. level 3 fills rows 0, 1 and 2. Only set bits are
		// drawn, and clear bits leave their cells untouched.
		for (int i = 0; i < level; i++) {
			isDelLine[i] = new Random().nextInt(1023);
			for (int j = 0; j < numberJ; j++) {
				if ((isDelLine[i] & (1 << j)) != 0) {
					cell[i][j].setState(1);
				}
			}
		}
	}

	/**
	 * Add Score
	 * @param lines
	 */
	private void addScore(int lines) {

		Score += lines * 100;
		playSound(R.raw.blocksound);
		tvScore.setText(String.valueOf(Score));

		// Slot 4 is this game's high score, the same slot the menu shows for its fourth entry.
		if (Score > sharedPref.getHiScore(4)) {
			sharedPref.setHiScore(Score, 4);
			tvHiScore.setText(String.valueOf(sharedPref.getHiScore(4)));
		}
	}
}
