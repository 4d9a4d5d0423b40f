/*
 * Runs a falling-block game on the shared cell grid, where state 1 marks settled cells, 0 the
 * falling block and -1 an empty cell. A repeating timer moves the block down each tick. When it
 * cannot move, newBlock settles it, records its cells in the isDelLine row bitmasks, clears full
 * rows through checkDelLine and spawns the previewed shape. Touch listeners speed the drop while
 * down is held and repeat sideways moves while left or right is held, each by replacing a Timer.
 * Each cleared row scores 100 and can raise the speed and the stored high score.
 */
package com.telnono.video.classic.brick;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.telnono.video.classic.brick.common.AbstractActivity;
import com.telnono.video.classic.brick.common.ShapeBlock;
import com.telnono.video.classic.brick.entity.Block_Main;
import com.telnono.video.classic.brick.entity.PointCell_Main;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TetrisActivity extends AbstractActivity {

	/**
	 * The falling block; it is null only before the first newBlock call.
	 */
	private Block_Main block = null;
	/**
	 * Shape index of the previewed block, -1 until the first one is drawn.
	 */
	private int nextBlock = -1;
	private int Score;
	/**
	 * One bitmask per row, with bit j set when column j holds a settled cell. A row equal to
	 * 0x03FF has all ten low bits set and counts as full.
	 */
	public int[] isDelLine;
	/**
	 * Repeats a held sideways move; it is always replaced, never rescheduled.
	 */
	private Timer timerLR;

	// --------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Intent i = getIntent();
		level = i.getIntExtra("LEVEL", 1);
		speed = i.getIntExtra("SPEED", 1);
		// Tick in ms: speed 1 gives 600 and speed 12 gives 50.
		timePeriod = 650 - speed * 50;
		initBasicView();
		initView();
		initScreen();
		// Garbage rows are painted before initStart spawns the first block, so the spawn check
		// sees them.
		initDisplayBegin();
		initStart();
		initCounter();
		initAdView();

	}

	// --------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_rotate_btn:
			if (!isPause) {
				playSound(R.raw.block_rotatesound);
				// rotateBlock returns the grid with the block redrawn, so the field takes its
				// result.
				cell = block.rotateBlock(cell);
			}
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

		tvHiScore.setText(String.valueOf(sharedPref.getHiScore(1)));
		Button btDown = (Button) findViewById(R.id.play_down_btn);
		btDown.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (!isPause) {
					if (e.getAction() == MotionEvent.ACTION_DOWN) {
						// Holding down drops five times faster, 600 / 5 = 120 ms at speed 1. The
						// timer is rebuilt because its period cannot change.
						timePeriodNow = timePeriod / 5;
						btDown.setBackgroundResource(R.drawable.brick_button_press);
						timeCounter.cancel();
						initCounter();
						return true;
					}
					if (e.getAction() == MotionEvent.ACTION_UP) {
						btDown.setBackgroundResource(R.drawable.brick_button);
						timePeriodNow = timePeriod;
						timeCounter.cancel();
						initCounter();
						return false;
					}
				}
				return false;
			}
		});

		final Button btLeft = (Button) findViewById(R.id.play_left_btn);
		btLeft.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Only a press waits for play: a release or a cancel always ends the repeat.
				if (!isPause || e.getAction() != MotionEvent.ACTION_DOWN) {
					if (e.getAction() == MotionEvent.ACTION_DOWN) {
						counterMoveLR(-1);
						btLeft.setBackgroundResource(R.drawable.brick_button_press);
						return true;
					}
					if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
						btLeft.setBackgroundResource(R.drawable.brick_button);
						timerLR.cancel();
						return false;
					}
				}
				return false;
			}
		});

		final Button btRight = (Button) findViewById(R.id.play_right_btn);
		btRight.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (!isPause || e.getAction() != MotionEvent.ACTION_DOWN) {
					if (e.getAction() == MotionEvent.ACTION_DOWN) {
						btRight.setBackgroundResource(R.drawable.brick_button_press);
						counterMoveLR(1);
						return true;
					}
					if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
						btRight.setBackgroundResource(R.drawable.brick_button);
						timerLR.cancel();
						return false;
					}
				}
				return false;
			}
		});
		// Created here so the first release or counterMoveLR call has a timer to cancel.
		timerLR = new Timer();
	}

	// --------------------------
	private void initStart() {
		timePeriodNow = timePeriod;
		newBlock();
		Score = 0;
	}

	// --------------------------
	private void counterMoveLR(int changeJ) {
		// Only one sideways repeat may run at a time. A cancelled Timer cannot be rescheduled, so
		// a new one is made. While held, the block shifts every 200 ms, but not while paused.
		timerLR.cancel();
		timerLR = new Timer();
		timerLR.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						// The pause check runs on each repeat, so a held button stops moving the
						// block while paused.
						if (!isPause && checkCanMove(0, changeJ)) {
							moveBlock(0, changeJ);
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
						// A block that cannot fall further is settled and replaced on this same
						// tick.
						if (checkCanMove(1, 0)) {
							moveBlock(1, 0);

						} else {
							newBlock();
						}
					}
				});
			}
		}, 0, timePeriodNow);
	}

	// --------------------------
	private void moveBlock(int changeI, int changeJ) {
		PointCell_Main point;
		// All old cells are cleared before any new one is painted, so cells shared by the old and
		// new positions stay painted. Rows above 0 lie off the grid and are skipped.
		for (int i = 0; i < block.cell.size(); i++) {
			point = block.cell.get(i);
			if (point.row >= 0)
				cell[point.row][point.col].setState(-1);
		}
		for (int i = 0; i < block.cell.size(); i++) {
			point = block.cell.get(i);
			point.row += changeI;
			point.col += changeJ;
			block.cell.set(i, point);
			if (point.row >= 0)
				cell[point.row][point.col].setState(0);
		}
		// Keeps the block's total offset in step with its moved cells.
		block.changeI += changeI;
		block.changeJ += changeJ;
	}

	// --------------------------
	private boolean checkCanMove(int changeI, int changeJ) {
		int pointI, pointJ;
		for (int i = 0; i < block.cell.size(); i++) {
			pointI = block.cell.get(i).row + changeI;
			pointJ = block.cell.get(i).col + changeJ;
			// Only the bottom and both side walls block a move. Rows above 0 are allowed, so a
			// block can enter from the top.
			if (pointI >= numberI || pointJ < 0 || pointJ >= numberJ) {
				return false;
			}
			// Only settled cells block; the block's own cells are in state 0.
			if (pointI >= 0 && cell[pointI][pointJ].state == 1) {
				return false;
			}
		}
		return true;
	}

	// --------------------------
	private void newBlock() {
		if (block != null) {
			for (int i = 0; i < block.cell.size(); i++) {
				if (block.cell.get(i).row >= 0) {
					try {
						cell[block.cell.get(i).row][block.cell.get(i).col]
								.setState(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Adding 1 << col sets that column's bit while it is clear, for example column
					// 3 adds 8.
					isDelLine[block.cell.get(i).row] += 1 << block.cell.get(i).col;
				}
			}
		}
		checkDelLine();

		// The very first block comes from the default constructor, and later ones take the
		// previewed shape.
		if (nextBlock == -1) {
			block = new Block_Main();
		} else {

			block = new Block_Main(nextBlock);
		}
		// Picks the next shape, 0 to 6, for the preview.
		nextBlock = (new Random()).nextInt(7);
		playSound(R.raw.blocksound);

		// --------- New block ---------------
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				cellNextBlock[i][j].setState(-1);
			}
		}
		// Redraws the preview from the shape's rotation 0, using only its nSide by nSide corner of
		// the 4 by 4 preview.
		for (int i = 0; i < ShapeBlock.nSide[nextBlock]; i++) {
			for (int j = 0; j < ShapeBlock.nSide[nextBlock]; j++) {
				if (ShapeBlock.getBlock(nextBlock, 0)[i][j] == 1) {
					cellNextBlock[i][j].setState(1);
				}
			}
		}
		// --------- End New block ------------
		for (int i = 0; i < block.cell.size(); i++) {
			// A spawned cell that lands on a settled cell ends the game; the other visible cells
			// are still painted as the falling block.
			if ((block.cell.get(i).row >= 0)) {
				if (cell[block.cell.get(i).row][block.cell.get(i).col].state == 1) {
					doGameOver();
				} else
					cell[block.cell.get(i).row][block.cell.get(i).col]
							.setState(0);
			}
		}
	}

	// --------------------------
	private void checkDelLine() {
		// firstLine and lastLine are the topmost and bottommost full rows. With none full,
		// numberI - 1 > 0 makes the method return.
		int firstLine = numberI - 1;
		int lastLine = 0;
		for (int i = 0; i < numberI; i++) {
			if (isDelLine[i] == 0x03FF) {
				firstLine = i;
				break;
			}
		}
		for (int i = numberI - 1; i >= 0; i--) {
			if (isDelLine[i] == 0x03FF) {
				lastLine = i;
				break;
			}
		}
		if (firstLine > lastLine) {
			return;
		}
		// Each full row from firstLine to lastLine is removed, at 100 points per row.
		for (int i = firstLine; i <= lastLine; i++) {
			if (isDelLine[i] == 0x03FF) {
				Score += 100;
			}
		}
		tvScore.setText(String.valueOf(Score));
		// Speed rises once Score/2000 reaches it, for example 2000 points at speed 1, up to 12.
		// The tick follows onCreate's formula: at speed 2, 650 - 2*50 gives 550 ms. The new timer
		// runs at the new tick, or at a fifth of it while down is held.
		if (Score / 2000 >= speed && speed < 12) {
			showToast("Increase speed", 1);
			speed++;
			tvSpeed.setText(String.valueOf(speed));
			// held keeps the faster drop across the speed change: at speed 3 it becomes 500 / 5 =
			// 100 ms.
			boolean held = timePeriodNow < timePeriod;
			timePeriod = 650 - speed * 50;
			timePeriodNow = held ? timePeriod / 5 : timePeriod;

			timeCounter.cancel();
			initCounter();
		}
		// The high score for this game is kept under key 1.
		if (Score > sharedPref.getHiScore(1)) {
			sharedPref.setHiScore(Score, 1);
			tvHiScore.setText(String.valueOf(sharedPref
					.getHiScore(1)));
		}

		// del line: each full row, the top one first, takes the rows above it down one
		for (int k = firstLine; k <= lastLine; k++) {
			if (isDelLine[k] != 0x03FF) {
				continue;
			}
			// Each row from k up to 1 copies the row above it, both mask and cells, and row 0
			// becomes empty. Rows below k are untouched, so working from top to bottom leaves
			// later full rows at their indices.
			for (int i = k; i >= 0; i--) {
				if (i - 1 >= 0) {
					isDelLine[i] = isDelLine[i - 1];
				} else {
					isDelLine[i] = 0;
				}
				for (int j = 0; j < numberJ; j++) {
					if (i - 1 >= 0) {
						cell[i][j].setState(cell[i - 1][j].state);
					} else {
						cell[i][j].setState(-1);
					}
				}
			}
		}
		// Reached only when at least one row was full.
		playSound(R.raw.delete_linesound);
		return;
	}

	@Override
	protected void onPause() {
		// The down listener ignores a release while paused, so the held rate is reset here to the
		// normal tick.
		timePeriodNow = timePeriod;
		doPause();
		super.onPause();
	}

	private void initDisplayBegin() {
		isDelLine = new int[numberI];
		for (int i = 0; i < numberI; i++) {
			isDelLine[i] = 0;
		}

		// Fills the bottom level - 1 rows with random settled cells: level 1 fills none and level
		// 3 fills two. nextInt(1023) yields 0 to 1022, never 0x03FF, so no starting row is full.
		for (int i = numberI - 1; i > (numberI - 1) - level + 1; i--) {
			isDelLine[i] = (new Random()).nextInt(1023);
			for (int j = 0; j < numberJ; j++) {
				if ((isDelLine[i] & (1 << j)) != 0) {
					cell[i][j].setState(1);
				}
			}
		}
	}

}
