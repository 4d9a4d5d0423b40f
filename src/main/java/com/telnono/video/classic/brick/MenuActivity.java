/*
 * Shows the game-selection menu, which previews the chosen game by redrawing the grid from asset
 * text maps every 400 ms and launches that game with the chosen level and speed. The rotate button
 * steps through the five entries of classGame, each with its own high-score slot and four preview
 * frames. Up and down set speed, and left and right set level, each kept between 1 and 10. Start
 * passes these as the LEVEL and SPEED extras that FillUpActivity and RaceActivity read in
 * onCreate.
 */
package com.telnono.video.classic.brick;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.telnono.video.classic.brick.common.AbstractActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class MenuActivity extends AbstractActivity {

	// game mode
	private int mapIndexNow, gameIndexNow;

	/**
	 * Array order fixes the game index: entry n uses high-score slot n + 1 and preview assets
	 * numbered n + 1.
	 */
	private Class[] classGame = { TetrisActivity.class,
			RaceActivity.class,
			SnakeActivity.class,
			FillUpActivity.class,
			DelItActivity.class };

	/**
	 * Init
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// init Speed/Level
		speed = 1;
		level = 1;

		initBasicView();
		initView();
		initScreen();
		initAdView();

		mapIndexNow = 0;
		gameIndexNow = 0;

		initCounter();

	}

	/**
	 * If clicked on the button
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.play_up_btn:
			if (speed < 10) {
				speed++;
				tvSpeed.setText(String.valueOf(speed));
			}
			break;
		case R.id.play_down_btn:
			if (speed > 1) {
				speed--;
				tvSpeed.setText(String.valueOf(speed));
			}
			break;

		case R.id.play_left_btn:
			if (level > 1) {
				level--;
				tvLevel.setText(String.valueOf(level));
			}
			break;
		case R.id.play_right_btn:
			if (level < 10) {
				level++;
				tvLevel.setText(String.valueOf(level));
			}
			break;

		case R.id.play_rotate_btn:
			// Wraps from 4 back to 0. The counter is restarted so that the new game's first frame
			// shows at once, since the timer's delay is 0.
			gameIndexNow = (gameIndexNow + 1) % 5;
			tvHiScore.setText(String.valueOf(sharedPref
					.getHiScore(gameIndexNow + 1)));
			mapIndexNow = 0;
			timeCounter.cancel();
			initCounter();
			break;

		case R.id.play_start_btn:

			Intent intent = new Intent(context, classGame[gameIndexNow]);
			intent.putExtra("LEVEL", level);
			intent.putExtra("SPEED", speed);
			startActivityWithNextAnimation(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * To init view
	 */
	@Override
	protected void initView() {

		tvHiScore.setText(String.valueOf(sharedPref.getHiScore(1)));

	}

	/**
	 * Display Mode
	 * 
	 * @param indexGame
	 *            : game
	 * @param indexMap
	 *            : map
	 */
	private void displayMap(int indexGame, int indexMap) {

		try {
			// The asset name is the game number, then the frame number, e.g. game 2 frame 3 reads
			// 2_3.txt.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(getAssets().open(
							String.valueOf(indexGame) + "_"
									+ String.valueOf(indexMap) + ".txt")));
			String mLine = reader.readLine();

			// Reads at most numberI lines; a shorter file leaves the remaining rows as they were.
			for (int i = 0; mLine != null && i < numberI; i++, mLine = reader
					.readLine()) {
				for (int j = 0; j < numberJ; j++) {

					// A '0' marks a filled cell, and any other character clears it.
					if (mLine.charAt(j) == '0') {
						cell[i][j].setState(1);
					} else {
						cell[i][j].setState(-1);
					}
				}
			}

			reader.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Set timeperiod for counter
	 */
	@Override
	protected void initCounter() {

		timeCounter = new Timer();
		timeCounter.scheduleAtFixedRate(new TimerTask() {

			public void run() {

				runOnUiThread(new Runnable() {
					public void run() {

						displayMap(gameIndexNow + 1, mapIndexNow + 1);
						// Cycles the frame index 0 to 3, shown from files 1 to 4.
						mapIndexNow = (mapIndexNow + 1) % 4;
					}
				});
			}
		}, 0L, 400L);
	}

	// Hardware keys
	@Override
	public boolean onKeyDown(int code, KeyEvent event) {

		// Volume keys are consumed here. Keys other than volume and back return false without
		// reaching super.
		switch (code) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, 1);
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, 1);
			return true;
		case KeyEvent.KEYCODE_BACK:

			// Back opens the exit screen and closes the menu, the same as onBackPressed.
			startActivity(new Intent(this, ExitActivity.class));
			finish();

			return true;
		}
		return false;
	}

	// onBackPressed override
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, ExitActivity.class));
		finish();
	}
}
