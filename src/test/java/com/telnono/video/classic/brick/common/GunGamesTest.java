/*
 * Plays Fill-up and Del-it at level 10 and speed 10, steering by their cell grid and by isDelLine,
 * one int per row in which bit j marks a block in column j. tick waits for the rows to shift,
 * lowest finds the bottom block above the gun in a column, and fire holds rotate until a condition
 * holds. Both tests end by holding down until the rows reach the gun.
 */
package com.telnono.video.classic.brick.common;

import static com.telnono.video.classic.brick.common.Play.click;
import static com.telnono.video.classic.brick.common.Play.press;
import static com.telnono.video.classic.brick.common.Play.release;
import static com.telnono.video.classic.brick.common.Play.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telnono.video.classic.brick.DelItActivity;
import com.telnono.video.classic.brick.FillUpActivity;
import com.telnono.video.classic.brick.Host;
import com.telnono.video.classic.brick.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Fill-up and Del-it, the two games of rows that come down onto a gun. */
@RunWith(RobolectricTestRunner.class)
public class GunGamesTest {
	/**
	 * Reads the same stored scores the games write, so high scores are checked from outside the
	 * game.
	 */
	private final SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
	private final Intent hardest = new Intent().putExtra("LEVEL", 10).putExtra("SPEED", 10);

	@After
	public void tearDown() throws Exception {
		Host.stopAll();
	}

	/** Waits for the next tick, which moves every row down one and brings a new one in at the top. */
	private static void tick(int[] rows) throws Exception {
		// rows is the game's live array, so this copy is the only record of the state before the
		// tick.
		int[] before = rows.clone();
		Host.waitFor("a tick", () -> !Arrays.equals(rows, before));
		// After the tick, row i equals the old row i - 1 for the 18 rows above the gun.
		for (int i = 1; i < 18; i++) {
			assertEquals(before[i - 1], rows[i]);
		}
	}

	/** The lowest block of a column above the gun, or -1 when it has none. */
	private static int lowest(AbstractActivity game, int col) {
		// Searches upward from row 17, the last row above the gun.
		for (int i = 17; i >= 0; i--) {
			if (game.cell[i][col].state == 1) {
				return i;
			}
		}
		return -1;
	}

	/** Holds rotate until the shot has done what it should, then lets go. */
	private static void fire(AbstractActivity game, BooleanSupplier done) throws Exception {
		press(game, R.id.play_rotate_btn);
		Host.waitFor("the shot", done);
		// Released so firing stops, since a held button keeps firing.
		release(game, R.id.play_rotate_btn);
	}

	@Test
	public void fillUpFiresUnderTheLowestBlockAndScoresFullRows() throws Exception {
		FillUpActivity game = Host.launch(FillUpActivity.class, hardest);
		tick(game.isDelLine);
		// One right moves the gun to column 5.
		click(game, R.id.play_right_btn);
		// A Fill-up shot lands just below the column's lowest block. With an empty column, -1 + 1
		// gives row 0.
		int target = lowest(game, 5) + 1;
		fire(game, () -> game.cell[target][5].state == 1);
		// The shot also sets bit 5 of that row's mask: 1 << 5 is 32.
		assertEquals(1 << 5, game.isDelLine[target] & 1 << 5);

		// A row that lacks only the gun's column is completed by the next shot, and the rows
		// below it close up.
		int row = target + 1, after = game.isDelLine[row + 1];
		// 1023 has ten set bits, and clearing bit 5 leaves 991, a row missing only the gun's
		// column.
		game.isDelLine[row] = 1023 & ~(1 << 5);
		// Row 17 gets a block in column 0 so the close-up can be traced: it must move up to row
		// 16.
		game.isDelLine[17] = 1;
		for (int j = 0; j < 10; j++) {
			// The cells are set by hand to match the mask, since the board and isDelLine are
			// separate.
			game.cell[row][j].setState(j == 5 ? -1 : 1);
		}
		// Completing the row scores 100.
		fire(game, () -> text(game, R.id.play_score_tv).equals("100"));
		assertEquals(after, game.isDelLine[row]);
		assertEquals(1, game.isDelLine[16]);
		assertEquals(0, game.isDelLine[17]);
		// Slot 4 is Fill-up's, and it now holds the new 100.
		assertEquals(100, prefs.getHiScore(4));

		// Held through a pause, rotate fires nothing; let go, it stops.
		press(game, R.id.play_rotate_btn);
		click(game, R.id.play_start_btn);
		String paused = Play.board(game);
		Host.run(400);
		assertEquals(paused, Play.board(game));
		release(game, R.id.play_rotate_btn);
		click(game, R.id.play_start_btn);
		// Waiting for a tick first starts the 400 ms right after one, so an unchanged board shows
		// that nothing was fired after the release.
		tick(game.isDelLine);
		String resumed = Play.board(game);
		Host.run(400);
		assertEquals(resumed, Play.board(game));

		press(game, R.id.play_down_btn);
		Host.waitFor("rows reaching the gun", () -> Play.gameOver(game));
	}

	@Test
	public void delItShotsRemoveTheLowestBlockAndScore() throws Exception {
		// Both slots start at 15, so Del-it's first shot, worth 10, must not replace its high
		// score.
		prefs.setHiScore(15, 4);
		prefs.setHiScore(15, 5);
		DelItActivity game = Host.launch(DelItActivity.class, hardest);
		// Ticks until at least two rows hold a block in column 4, the gun's column, so both shots
		// have a target.
		do {
			tick(game.isDelLine);
		} while (Arrays.stream(game.isDelLine).filter(row -> (row & 1 << 4) != 0).count() < 2);
		for (int shot = 1; shot <= 2; shot++) {
			int lowest = lowest(game, 4);
			// A Del-it shot empties the lowest block, and -1 is the empty state.
			fire(game, () -> game.cell[lowest][4].state == -1);
			assertEquals(0, game.isDelLine[lowest] & 1 << 4);
			assertEquals(String.valueOf(10 * shot), text(game, R.id.play_score_tv));
			// A game's high score is replaced only by a higher one, and only in its own slot.
			assertEquals(Math.max(15, 10 * shot), prefs.getHiScore(5));
			assertEquals(15, prefs.getHiScore(4));
		}
		// Holding down drives the rows onto the gun, which ends the game.
		press(game, R.id.play_down_btn);
		Host.waitFor("rows reaching the gun", () -> Play.gameOver(game));
	}
}
