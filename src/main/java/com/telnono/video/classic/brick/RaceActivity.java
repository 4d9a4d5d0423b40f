/*
 * Runs a car-dodging game. The player's car sits at row 16 and switches among lanes at columns 0,
 * 3 and 6, while batches of cars enter above the grid and move down one row per tick. Each tick of
 * the timer from initCounter also scrolls the striped right edge and counts ticks; every 12 ticks
 * a new batch spawns and, after the first cycle, 100 points are scored. A false result from
 * Car_Main.moveCar ends the game. Reaching a score that depends on speed restarts the activity one
 * speed higher, carrying the score in the SCORE extra.
 */
package com.telnono.video.classic.brick;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.telnono.video.classic.brick.common.AbstractActivity;
import com.telnono.video.classic.brick.entity.Car_Main;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RaceActivity extends AbstractActivity {

	/**
	 * Picks which rows are blank in the edge stripe; it steps 1, 2, 0 each tick.
	 */
	public int loopMargin;
	public int[] isDelLine;
	/**
	 * Ticks since the last batch of cars, reset at 12.
	 */
	public int countCar;

	/**
	 * Stays false through the first 12-tick cycle, so that cycle scores nothing.
	 */
	private boolean isThree;
	private int Score;
	private Car_Main myCar;
	private ArrayList<Car_Main> arrCar;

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
		Score = intent.getIntExtra("SCORE", 0);
		// Speed 1 gives a 230 ms tick and speed 10 gives 50 ms.
		timePeriod = 250 - (speed * 20);

		initBasicView();
		initView();
		initScreen();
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
				moveCar(myCar, 0, -3);
			}
			break;
		case R.id.play_right_btn:
			if (!isPause) {
				moveCar(myCar, 0, 3);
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

		// Score may already be nonzero when carried in from the previous speed.
		tvHiScore.setText(String.valueOf(sharedPref.getHiScore(2)));
		tvScore.setText(String.valueOf(Score));

		final Button btRotate = (Button) findViewById(R.id.play_rotate_btn);
		btRotate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean result = false;

				if (!isPause) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Holding rotate triples the pace, e.g. 230 / 3 = 76 ms with integer
						// division. The timer is rebuilt because its period is fixed when it is
						// scheduled.
						timePeriodNow = timePeriod / 3;
						// Set Press Down
						btRotate.setBackgroundResource(
								R.drawable.brick_button_press);
						timeCounter.cancel();
						initCounter();
						result = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						btRotate.setBackgroundResource(R.drawable.brick_button);
						timePeriodNow = timePeriod;
						timeCounter.cancel();
						initCounter();
					}
				}
				return result;
			}
		});
	}

	/**
	 * Init first start
	 */
	private void initStart() {

		timePeriodNow = timePeriod;

		arrCar = new ArrayList<Car_Main>();
		loopMargin = 0;
		moveMargin();

		// The player starts in the middle lane, column 3.
		myCar = new Car_Main(cell, 16, 3);

		countCar = 0;
		// A first batch is placed at once, before any tick.
		newCar();
		isThree = false;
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

						moveMargin();
						countCar++;

						// The first 12 ticks only set isThree, so the first 100 points come at
						// tick 24 and then every 12 ticks.
						if (countCar == 12) {

							if (isThree) {
								addScore();
							} else {
								isThree = true;
							}

							countCar = 0;
							newCar();
						}

						for (int i = 0; i < arrCar.size(); i++) {
							moveCar(arrCar.get(i), 1, 0);
						}
					}
				});
			}
		}, 0, timePeriodNow);
	}

	/**
	 * If can not move car
	 * 
	 * @param car
	 * @param changeI
	 * @param changeJ
	 */
	private void moveCar(Car_Main car, int changeI, int changeJ) {

		// Only three-column moves, which come from the player's buttons, are tested here, always
		// against myCar's column, to keep the car within lanes 0 to 6.
		if (changeJ == 3 && myCar.positionJ == 6
				|| changeJ == -3 && myCar.positionJ == 0) {
			return;
		}

		if (!car.moveCar(cell, changeI, changeJ)) {
			doGameOver();
		}
	}

	/**
	 * Create New car
	 */
	private void newCar() {

		// nbCar is a lane mask from 1 to 6: bit 1 is lane 0, bit 2 is lane 3 and bit 4 is lane 6.
		// It is never 0 or 7, so each batch has one or two cars and leaves a lane free; e.g. 5
		// gives lanes 0 and 6.
		int nbCar = new Random().nextInt(6) + 1;

		// Drops the oldest cars first, leaving at most four before the new ones are added.
		while (arrCar.size() > 4) {
			arrCar.remove(0);
		}

		if ((nbCar & 1) != 0) {
			// Row -4 starts the car above the visible grid.
			arrCar.add(new Car_Main(cell, -4, 0));
		}

		if ((nbCar & 2) != 0) {
			arrCar.add(new Car_Main(cell, -4, 3));
		}

		if ((nbCar & 4) != 0) {
			arrCar.add(new Car_Main(cell, -4, 6));
		}
	}

	/**
	 * Move White Margin
	 */
	private void moveMargin() {

		loopMargin = (loopMargin + 1) % 3;

		for (int i = 0; i < numberI; i++) {
			// Two rows in three show the edge; e.g. with loopMargin 1, rows 1, 4 and 7 are blank.
			if (i % 3 != loopMargin) {
				cell[i][numberJ - 1].setState(1);
			} else {
				cell[i][numberJ - 1].setState(-1);
			}
		}
	}

	/**
	 * Add Score
	 */
	private void addScore() {

		playSound(R.raw.block_rotatesound);
		Score += 100;
		tvScore.setText(String.valueOf(Score));

		if (Score > sharedPref.getHiScore(2)) {
			sharedPref.setHiScore(Score, 2);
			tvHiScore.setText(String.valueOf(sharedPref.getHiScore(2)));
		}

		// The target is speed * 2500 - 500, so speed 1 needs 2000. With the 500 bonus, speed 2
		// starts at 2500 and needs 4500. Because the score rises in steps of 100, the equality is
		// hit exactly.
		if (Score == (speed * 2500 - 500) && speed <= 10) {

			// Closes this run and starts a fresh RaceActivity, which rebuilds the board at the new
			// speed.
			finish();
			Intent intent = new Intent(context, RaceActivity.class);
			intent.putExtra("LEVEL", level);
			intent.putExtra("SCORE", Score + 500);
			intent.putExtra("SPEED", speed + 1);
			startActivityWithNextAnimation(intent);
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
}
