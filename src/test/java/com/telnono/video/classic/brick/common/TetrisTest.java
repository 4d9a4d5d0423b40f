/*
 * Plays TetrisActivity under Robolectric, reading the falling piece from Play.board as a
 * 200-character string of ten cells a row, where 'o' marks the piece. The test checks that the
 * piece falls one row a tick, keeps its shape when turned only if it is the square, moves while
 * held left and stops on release. A held drop must clear a filled row, and the next piece must
 * match the preview. Rows and scores are set by hand, through cell states, isDelLine bit masks and
 * the private Score field.
 */
package com.telnono.video.classic.brick.common;

import static com.telnono.video.classic.brick.common.Play.click;
import static com.telnono.video.classic.brick.common.Play.press;
import static com.telnono.video.classic.brick.common.Play.release;
import static com.telnono.video.classic.brick.common.Play.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telnono.video.classic.brick.Host;
import com.telnono.video.classic.brick.R;
import com.telnono.video.classic.brick.TetrisActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class TetrisTest {
	@After
	public void tearDown() throws Exception {
		Host.stopAll();
	}

	/** The falling piece's cells, each as {row, column}. */
	private static List<int[]> piece(TetrisActivity tetris) {
		List<int[]> cells = new ArrayList<>();
		String board = Play.board(tetris);
		// Index k in the board string maps to row k / 10 and column k % 10, so index 47 is row 4,
		// column 7.
		for (int k = board.indexOf('o'); k >= 0; k = board.indexOf('o', k + 1)) {
			cells.add(new int[] { k / 10, k % 10 });
		}
		return cells;
	}

	/**
	 * Rows grow downward, so the largest row is the piece's bottom.
	 */
	private static int lowest(List<int[]> cells) {
		return cells.stream().mapToInt(c -> c[0]).max().getAsInt();
	}

	private static int left(List<int[]> cells) {
		return cells.stream().mapToInt(c -> c[1]).min().getAsInt();
	}

	/** The cells moved to the top left corner, so that shapes can be compared wherever they are. */
	private static String shape(List<int[]> cells) {
		int top = cells.stream().mapToInt(c -> c[0]).min().getAsInt(), left = left(cells);
		TreeSet<String> s = new TreeSet<>();
		cells.forEach(c -> s.add((c[0] - top) + "," + (c[1] - left)));
		return s.toString();
	}

	private static String preview(TetrisActivity tetris) {
		List<int[]> cells = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				// The preview is a 4 by 4 grid that must hold exactly the four cells of the coming
				// piece.
				if (tetris.cellNextBlock[i][j].state == 1) {
					cells.add(new int[] { i, j });
				}
			}
		}
		assertEquals(4, cells.size());
		return shape(cells);
	}

	@Test
	public void pieceFallsTurnsMovesDropsAndClearsARow() throws Exception {
		TetrisActivity tetris = Host.launch(TetrisActivity.class, new Intent().putExtra("SPEED", 1));
		// A new piece may show only part of itself at first, so the test waits until all four
		// cells are on the board.
		Host.waitFor("a whole piece", () -> piece(tetris).size() == 4);
		int row = lowest(piece(tetris));
		Host.waitFor("a tick", () -> lowest(piece(tetris)) != row);
		assertEquals(row + 1, lowest(piece(tetris)));

		List<int[]> before = piece(tetris);
		click(tetris, R.id.play_rotate_btn);
		// Every piece but the square looks different once turned.
		assertEquals(shape(before).equals("[0,0, 0,1, 1,0, 1,1]"), shape(piece(tetris)).equals(shape(before)));
		assertEquals(4, piece(tetris).size());

		int column = left(piece(tetris));
		press(tetris, R.id.play_left_btn);
		Host.waitFor("two steps left", () -> left(piece(tetris)) <= column - 2);
		release(tetris, R.id.play_left_btn);
		// After release the piece may end a step it began, so it is read only once 300 ms have
		// passed, and it must stay there for 600 ms more.
		Host.run(300);
		int stopped = left(piece(tetris));
		Host.run(600);
		assertEquals(stopped, left(piece(tetris)));

		// The bottom row is filled but under the piece, so the piece completes it when it lands.
		List<int[]> cells = piece(tetris);
		for (int j = 0; j < 10; j++) {
			int col = j;
			// Bottom row columns under the piece's lowest cells stay open, so the landing fills
			// the row.
			if (cells.stream().noneMatch(c -> c[0] == lowest(cells) && c[1] == col)) {
				tetris.cell[19][j].setState(1);
				// Bit j of isDelLine marks column j filled; all ten bits together are 0x03FF, a
				// full row.
				tetris.isDelLine[19] |= 1 << j;
			}
		}
		String next = preview(tetris);
		int top = lowest(cells);
		press(tetris, R.id.play_down_btn);
		// Held down, the piece falls five times a normal tick.
		Host.run(600);
		// At least three rows in 600 ms show that the drop is faster than a plain tick.
		assertTrue(lowest(piece(tetris)) >= top + 3);
		Host.waitFor("the cleared row", () -> text(tetris, R.id.play_score_tv).equals("100"));
		release(tetris, R.id.play_down_btn);
		assertNotEquals(0x03FF, tetris.isDelLine[19]);
		assertEquals(100, SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getHiScore(1));
		assertEquals("100", text(tetris, R.id.play_hi_score_tv));
		Host.waitFor("the next piece", () -> piece(tetris).size() == 4);
		assertEquals(next, shape(piece(tetris)));

		// Only full rows go; 2000 points bring speed 2, a held drop a fifth of its tick.
		java.lang.reflect.Field score = TetrisActivity.class.getDeclaredField("Score");
		score.setAccessible(true);
		score.setInt(tetris, 1800);
		for (int i = 17; i < 20; i++) {
			// Rows 17 and 19 are full, while 0x201 fills only columns 0 and 9 of row 18.
			tetris.isDelLine[i] = i == 18 ? 0x201 : 0x03FF;
			for (int j = 0; j < 10; j++) {
				// (bit * 2) - 1 gives state 1 for a filled cell and -1 for an empty one.
				tetris.cell[i][j].setState((tetris.isDelLine[i] >> j & 1) * 2 - 1);
			}
		}
		press(tetris, R.id.play_down_btn);
		Host.waitFor("the rows", () -> tetris.isDelLine[17] != 0x03FF);
		assertEquals("2000", text(tetris, R.id.play_score_tv));
		// Clearing rows 17 and 19 adds 200 points to the 1800 and lets row 18, 0x201, fall to the
		// bottom.
		assertEquals(0x201, tetris.isDelLine[19]);
		// A fifth of speed 2's tick is 110, so that tick is 550.
		assertEquals(110, tetris.timePeriodNow);
	}
}
