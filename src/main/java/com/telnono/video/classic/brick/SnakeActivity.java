/*
 * Runs a snake game on the shared cell grid of AbstractActivity, where state 1 marks the snake, -1
 * an empty cell, and the food blinks between the two. One repeating timer moves the head one cell
 * per tick in snake.direction, which the arrow buttons set, and a second timer blinks the food
 * every 200 ms. Eating food grows the snake, adds 100 points and places new food on a random empty
 * cell. At a score threshold the activity finishes and restarts itself one speed higher, passing
 * level, score and speed through the Intent extras.
 */
package com.telnono.video.classic.brick;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.telnono.video.classic.brick.common.AbstractActivity;
import com.telnono.video.classic.brick.entity.PointCell_Main;
import com.telnono.video.classic.brick.entity.Snake_Main;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SnakeActivity extends AbstractActivity {
	// --------------------------
	private Snake_Main snake = null;
	/**
	 * Row and column of the current food cell; moveSnake compares the head with them and
	 * makeNewPoint sets them.
	 */
	public int iPoint, jPoint;
	private int Score;
	/**
	 * Row and column steps indexed by direction: 0 up, 1 right, 2 down, 3 left. Opposite
	 * directions differ by exactly 2, which changeDirection relies on.
	 */
	public final static int changeI[] = { -1, 0, 1, 0 };
	public final static int changeJ[] = { 0, 1, 0, -1 };
	/**
	 * Blinks the food cell; it is cancelled in onDestroy.
	 */
	private Timer timerFlash;

	// --------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Intent i = getIntent();
		level = i.getIntExtra("LEVEL", 1);
		speed = i.getIntExtra("SPEED", 1);
		Score = i.getIntExtra("SCORE", 0);
		// Tick in ms: speed 1 gives 500 and speed 9 gives 100.
		timePeriod = 550 - speed * 50;
		initBasicView();
		initView();
		initScreen();
		initStart();
		initCounter();
		initAdView();
	}

	// --------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_up_btn:
			if (!isPause)
				changeDirection(0);
			break;
		case R.id.play_down_btn:
			if (!isPause)
				changeDirection(2);
			break;
		case R.id.play_left_btn:
			if (!isPause)
				changeDirection(3);
			break;
		case R.id.play_right_btn:
			if (!isPause)
				changeDirection(1);
			break;
		case R.id.play_start_btn:
			if (isPause)
				doResume();
			else
				doPause();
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

	// --------------------------
	@SuppressLint("ClickableViewAccessibility") @Override
	protected void initView() {
		tvHiScore.setText(String.valueOf(sharedPref.getHiScore(3)));
		tvScore.setText(String.valueOf(Score));
		Button btRotate = (Button) findViewById(R.id.play_rotate_btn);
		btRotate.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (!isPause) {
					if (e.getAction() == MotionEvent.ACTION_DOWN) {
						// Direction -1 means the snake has not started yet, so holding this button
						// also starts it moving right.
						if (snake.direction == -1)
							snake.direction = 1;
						// Holding the button runs the snake three times faster, for example 500 /
						// 3 = 166 ms at speed 1. A Timer's period is fixed, so the old one is
						// cancelled and a new one started; the release restores the normal tick
						// the same way.
						timePeriodNow = timePeriod / 3;
						btRotate.setBackgroundResource(R.drawable.brick_button_press);
						timeCounter.cancel();
						initCounter();
						return true;
					}

					if (e.getAction() == MotionEvent.ACTION_UP) {
						btRotate.setBackgroundResource(R.drawable.brick_button);
						timePeriodNow = timePeriod;
						timeCounter.cancel();
						initCounter();
					}
				}
				return false;
			}
		});
	}

	// --------------------------
	private void initStart() {
		timePeriodNow = timePeriod;
		snake = new Snake_Main();
		// Paints the starting body before makeNewPoint, so the food lands on a cell the body does
		// not cover.
		for (int i = 0; i < snake.cell.size(); i++) {
			cell[snake.cell.get(i).row][snake.cell.get(i).col].setState(1);
		}
		makeNewPoint();
		timerFlash = new Timer();
		timerFlash.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (cell[iPoint][jPoint].state == 1) {
							cell[iPoint][jPoint].setState(-1);
						} else {
							cell[iPoint][jPoint].setState(1);
						}
					}
				});
			}
		}, 0, 200);
	}

	// --------------------------
	@Override
	protected void initCounter() {
		timeCounter = new Timer();
		timeCounter.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						// The snake stays still until a first direction is given.
						if (snake.direction >= 0)
							moveSnake(snake.direction);
					}
				});
			}
		}, 0, timePeriodNow);
	}

	// --------------------------
	private void changeDirection(int directionMove) {
		// A waiting snake always starts moving right, whatever arrow was pressed.
		if (snake.direction == -1) {
			snake.direction = 1;
			return;
		}
		// Reversing onto the body is refused: moving right (1), a left press (3) gives |3 - 1| = 2
		// and is ignored.
		if (Math.abs(directionMove - snake.direction) == 2)
			return;
		snake.direction = directionMove;
	}

	// --------------------------
	private void moveSnake(int directionMove) {
		// The last cell in the list is the head, and the next head position is one step from it.
		PointCell_Main point = snake.cell.get(snake.cell.size() - 1);
		int i_now = point.row + changeI[directionMove];
		int j_now = point.col + changeJ[directionMove];
		// Stepping off the grid on any side ends the game.
		if (i_now == numberI || i_now == -1 || j_now == numberJ || j_now == -1) {
			doGameOver();
			return;
		}
		// the flashing food cell can also be in state 1, so it is not a collision
		if (cell[i_now][j_now].state == 1 && (i_now != iPoint || j_now != jPoint)) {
			doGameOver();
			return;
		}
		// On food the snake grows into that cell without its tail moving, so its length rises by
		// one.
		if (i_now == iPoint && j_now == jPoint) {
			addScore();
			snake.add(cell, i_now, j_now);
			makeNewPoint();
			return;
		}
		// Any other free cell: the body advances one step.
		snake.move(cell);
	}

	// --------------------------
	private void makeNewPoint() {
		Random ran = new Random();
		// The loop counts down once for each empty (-1) cell. Food goes where the count reaches
		// zero, so index runs from 1 (the first empty cell) to the number of empty cells.
		int index = ran.nextInt(numberI * numberJ - snake.cell.size()) + 1;
		for (int i = 0; i < numberI; i++) {
			for (int j = 0; j < numberJ; j++) {
				if (cell[i][j].state == -1)
					index--;
				if (index == 0) {
					iPoint = i;
					jPoint = j;
					// State 0 shows the new food at once; the flash timer then toggles it between
					// 1 and -1.
					cell[i][j].setState(0);
					return;
				}
			}
		}
	}

	// --------------------------
	private void addScore() {
		playSound(R.raw.block_rotatesound);
		Score += 100;
		tvScore.setText(String.valueOf(Score));
		// The high score for this game is stored under key 3.
		if (Score > sharedPref.getHiScore(3)) {
			sharedPref.setHiScore(Score, 3);
			tvHiScore.setText(String.valueOf(sharedPref
					.getHiScore(3)));
		}
		// The level is complete at 2000 points for speed 1 (20 foods) and 4500 for speed 2. The
		// activity then restarts with speed + 1, up to the menu's top speed 10, whose tick of
		// 550 - 10*50 = 50 ms is the last above zero.
		if (Score == 2500 * speed - 500) {
			if (speed < 10) {
				finish();
				Intent i = new Intent(context, SnakeActivity.class);
				i.putExtra("LEVEL", level);
				// The next round starts 500 points higher: finishing speed 1 at 2000 passes 2500,
				// and the speed 2 target of 4500 is again 2000 points on.
				i.putExtra("SCORE", Score + 500);
				i.putExtra("SPEED", speed + 1);
				startActivityWithNextAnimation(i);
			}

		}
	}

	@Override
	protected void onPause() {
		// Pauses the game whenever the screen loses the foreground.
		doPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The food's blink ends with the screen.
		timerFlash.cancel();
		super.onDestroy();
	}

}
