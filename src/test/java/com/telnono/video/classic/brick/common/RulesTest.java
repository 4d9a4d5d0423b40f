/*
 * Builds a 20 by 10 board of cells with image views, then checks each of the seven shapes. Each
 * grid must be square, at most four wide and hold four cells, and a new Block_Main must show a
 * cell on the board. Turning it nRotate times must leave its start and come back only on the last
 * turn, with stateBlock at 0. The last check shows that a settled cell stops a turn.
 */
package com.telnono.video.classic.brick.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.telnono.video.classic.brick.entity.Block_Main;
import com.telnono.video.classic.brick.entity.Cell_Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Sorting the "row,col" strings in a TreeSet makes two placings compare equal whatever order
	 * the cell list holds them in.
	 */
	private static String cells(Block_Main block) {
		TreeSet<String> s = new TreeSet<>();
		block.cell.forEach(c -> s.add(c.row + "," + c.col));
		return s.toString();
	}

	@Test
	public void shapesEnterTheBoardFitThePreviewAndTurnRound() {
		Cell_Main[][] board = new Cell_Main[20][10];
		for (int i = 0; i < 20; i++) {
			for (int j = 0; j < 10; j++) {
				board[i][j] = new Cell_Main();
				board[i][j].img = new ImageView(RuntimeEnvironment.getApplication());
			}
		}
		for (int shape = 0; shape < 7; shape++) {
			int side = ShapeBlock.nSide[shape], turns = ShapeBlock.nRotate[shape];
			assertTrue(side <= 4);
			Block_Main block = new Block_Main(shape);
			assertTrue(block.cell.stream().anyMatch(c -> c.row >= 0));
			String start = cells(block);
			for (int turn = 1; turn <= turns; turn++) {
				// turn % turns makes the last turn read grid 0, the state the block started in;
				// with two turns, for example, grids 1 then 0 are read.
				int[][] grid = ShapeBlock.getBlock(shape, turn % turns);
				assertEquals(side, grid.length);
				assertEquals(4, java.util.Arrays.stream(grid).peek(r -> assertEquals(side, r.length))
						.mapToInt(r -> java.util.Arrays.stream(r).sum()).sum());
				block.rotateBlock(board);
				assertEquals(4, block.cell.size());
				// Each turn gives a new placing until the last one, which brings the first back.
				assertEquals(turn == turns, cells(block).equals(start));
			}
			assertEquals(0, block.stateBlock);
		}
		// A turn onto a settled cell is refused.
		Block_Main bar = new Block_Main(0);
		String flat = cells(bar);
		// State 1 marks the cell settled; the check below relies on the bar's turn needing
		// board[1][5], so that the bar stays flat.
		board[1][5].setState(1);
		bar.rotateBlock(board);
		assertEquals(flat, cells(bar));
	}
}
