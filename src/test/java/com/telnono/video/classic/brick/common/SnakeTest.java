/*
 * Plays SnakeActivity under Robolectric by clicking its buttons through Play and waiting on Host,
 * while it reads the private snake field by reflection to follow the head. eat steers one choice
 * per step until the body grows, and awaitStep blocks until the head moves or the game ends. Games
 * are launched with SPEED and SCORE extras, and tearDown stops them through Host after every test.
 */
package com.telnono.video.classic.brick.common;

import static com.telnono.video.classic.brick.common.Play.click;
import static com.telnono.video.classic.brick.common.Play.press;
import static com.telnono.video.classic.brick.common.Play.release;
import static com.telnono.video.classic.brick.common.Play.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telnono.video.classic.brick.Host;
import com.telnono.video.classic.brick.R;
import com.telnono.video.classic.brick.SnakeActivity;
import com.telnono.video.classic.brick.entity.PointCell_Main;
import com.telnono.video.classic.brick.entity.Snake_Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SnakeTest {
	/** The buttons of the directions 0 up, 1 right, 2 down, 3 left. */
	private static final int[] BUTTONS = { R.id.play_up_btn, R.id.play_right_btn, R.id.play_down_btn, R.id.play_left_btn };

	@After
	public void tearDown() throws Exception {
		Host.stopAll();
	}

	/**
	 * snake is a private field of SnakeActivity, so reflection is the only way the test can reach
	 * the live body.
	 */
	private static Snake_Main snake(SnakeActivity game) throws Exception {
		Field field = SnakeActivity.class.getDeclaredField("snake");
		field.setAccessible(true);
		return (Snake_Main) field.get(game);
	}

	/**
	 * The head is the last element of the cell list, so a step shows up as a new object at that
	 * end.
	 */
	private static PointCell_Main head(Snake_Main snake) {
		return snake.cell.get(snake.cell.size() - 1);
	}

	/**
	 * A cell is free inside the 20 by 10 board unless its state is 1, but the food's cell is let
	 * through even when it reads 1.
	 */
	private static boolean free(SnakeActivity game, int row, int col) {
		return row >= 0 && row < 20 && col >= 0 && col < 10
				&& (game.cell[row][col].state != 1 || row == game.iPoint && col == game.jPoint);
	}

	/** Steers the snake with the direction buttons, a step at a time, until it has eaten the food. */
	private static void eat(SnakeActivity game) throws Exception {
		Snake_Main snake = snake(game);
		int length = snake.cell.size();
		// Thirty seconds of real time bound the chase, so a snake that never reaches its food
		// fails the test instead of hanging it.
		long end = System.currentTimeMillis() + 30000;
		PointCell_Main steered = null;
		while (snake.cell.size() == length && !game.isFinishing()) {
			assertTrue("the snake did not reach its food", System.currentTimeMillis() < end);
			assertFalse(Play.gameOver(game));
			PointCell_Main head = head(snake);
			// The head object changes with each step, so one button is clicked per step and not on
			// every poll.
			if (head != steered) {
				steered = head;
				int best = -1, bestDistance = Integer.MAX_VALUE;
				for (int d = 0; d < 4; d++) {
					int row = head.row + SnakeActivity.changeI[d], col = head.col + SnakeActivity.changeJ[d];
					// Rows count once and columns twice, plus 1 for leaving the current direction;
					// a cell one row and three columns from the food, off the current direction,
					// scores 1 + 6 + 1 = 8.
					int distance = Math.abs(row - game.iPoint) + Math.abs(col - game.jPoint) * 2 + (d == snake.direction ? 0 : 1);
					// Opposite directions differ by exactly 2 (0 and 2, 1 and 3), so this skips
					// the reverse, which the game ignores.
					if (Math.abs(d - snake.direction) != 2 && free(game, row, col) && distance < bestDistance) {
						best = d;
						bestDistance = distance;
					}
				}
				click(game, BUTTONS[best]);
			}
			// Idling the main looper runs the work posted to it, and the short sleep lets real
			// time pass between polls.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(2);
		}
	}

	/** Waits for the snake's next step, or for the game to end instead. */
	private static void awaitStep(SnakeActivity game, Snake_Main snake) throws Exception {
		// The head is captured before waiting, so any new head object counts as a step.
		PointCell_Main head = head(snake);
		Host.waitFor("a step or the end", () -> head != head(snake) || Play.gameOver(game));
	}

	@Test
	public void startsTurnsEatsGrowsAndEndsOnItsBody() throws Exception {
		SnakeActivity game = Host.launch(SnakeActivity.class, new Intent().putExtra("SPEED", 5));
		Snake_Main snake = snake(game);
		PointCell_Main still = head(snake);
		// 700 ms pass with the head unchanged, so the snake stays still until a direction is
		// given.
		Host.run(700);
		assertEquals(still, head(snake));
		// Any direction starts it to the right, and a reverse turn is ignored.
		click(game, R.id.play_up_btn);
		click(game, R.id.play_left_btn);
		awaitStep(game, snake);
		assertEquals(0, head(snake).row);
		assertEquals(3, head(snake).col);

		// One food must grow the body to 4 cells, show 100 points and store 100 as getHiScore(3).
		eat(game);
		assertEquals(4, snake.cell.size());
		assertEquals("100", text(game, R.id.play_score_tv));
		assertEquals(100, SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getHiScore(3));

		// Three turns the same way take the head onto its tail, to a side where the board has room.
		int d = snake.direction, turn = 0;
		PointCell_Main head = head(snake);
		for (int t = 3; t > 0; t -= 2) {
			int row = head.row + SnakeActivity.changeI[(d + t) % 4], col = head.col + SnakeActivity.changeJ[(d + t) % 4];
			// Neither of the first two steps may eat: the snake must keep its length.
			boolean food = row == game.iPoint && col == game.jPoint
					|| row - SnakeActivity.changeI[d] == game.iPoint && col - SnakeActivity.changeJ[d] == game.jPoint;
			turn = free(game, row, col) && !food ? t : turn;
		}
		// turn stays 0 when neither side fits, and the test fails here.
		assertTrue(turn > 0);
		// A curled body may meet the head a turn sooner.
		for (int k = 1; k <= 3 && !Play.gameOver(game); k++) {
			d = (d + turn) % 4;
			click(game, BUTTONS[d]);
			awaitStep(game, snake);
		}
		assertTrue(Play.gameOver(game));
		// A length still at 4 shows that the snake ate nothing on its way into itself.
		assertEquals(4, snake.cell.size());
	}

	@Test
	public void levelUpCarriesTheScoreAndAWallEndsIt() throws Exception {
		// At speed 4 a level ends at 9500 points, so the score carried in takes one food.
		SnakeActivity game = Host.launch(SnakeActivity.class, new Intent().putExtra("SPEED", 4).putExtra("SCORE", 9400));
		assertEquals("9400", text(game, R.id.play_score_tv));
		// A press and release of the rotate button starts the snake and must leave its direction
		// at 1, right.
		press(game, R.id.play_rotate_btn);
		release(game, R.id.play_rotate_btn);
		assertEquals(1, snake(game).direction);
		eat(game);
		assertTrue(game.isFinishing());

		// Host.follow gives the activity the finished game went on to; the old one is still read
		// below for its blinking.
		SnakeActivity next = (SnakeActivity) Host.follow(game);
		// The finished screen's food blinks no more.
		Host.run(0);
		// The food cell is cleared by hand; if it is still 0 after 300 ms, nothing has set it
		// back.
		game.cell[game.iPoint][game.jPoint].setState(0);
		Host.run(300);
		assertEquals(0, game.cell[game.iPoint][game.jPoint].state);
		assertEquals("5", text(next, R.id.play_speed_tv));
		// The score is carried in as 10000, not the 9500 reached, and another food then adds 100.
		assertEquals("10000", text(next, R.id.play_score_tv));
		click(next, R.id.play_right_btn);
		eat(next);
		assertEquals("10100", text(next, R.id.play_score_tv));
		// Left alone, it runs into a wall.
		Host.waitFor("the wall", () -> Play.gameOver(next));

		// Speed 10 is the last: its end plays on.
		SnakeActivity last = Host.launch(SnakeActivity.class, new Intent().putExtra("SPEED", 10).putExtra("SCORE", 24400));
		click(last, R.id.play_right_btn);
		eat(last);
		assertFalse(last.isFinishing());
	}
}
