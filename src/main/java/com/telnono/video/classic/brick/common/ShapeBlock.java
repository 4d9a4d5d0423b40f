/*
 * Holds every piece's rotation grids in one static table, read by shape index and rotation state
 * through getBlock. nSide gives the width and height of each shape's grids and nRotate how many
 * states it has, so a caller's state must stay below nRotate[shape]. changeIBlock gives the row
 * offset for placing a new piece.
 */
package com.telnono.video.classic.brick.common;

/**
 * The seven Tetris pieces: 0 I, 1 J, 2 L, 3 S, 4 Z, 5 O (the square, never turned), 6 T. Each
 * rotation state is an nSide x nSide grid where 1 marks a filled cell.
 */
public class ShapeBlock {
	/**
	 * Side of every grid of that shape: 4 for I, 2 for O, 3 for the rest, so BLOCKS[shape][state]
	 * has nSide[shape] rows of nSide[shape] cells each.
	 */
	public static final int[] nSide = { 4, 3, 3, 3, 3, 2, 3 };
	/**
	 * Count of grids stored per shape in BLOCKS: I, S and Z alternate between two, O has one, and
	 * J, L and T have four.
	 */
	public static final int[] nRotate = { 2, 4, 4, 2, 2, 1, 4 };
	/**
	 * Row offset of a new piece: state 0 keeps its top row above the board and lands its second
	 * row on row 0, so a spawn onto a full stack is seen at once.
	 */
	public static final int[] changeIBlock = { -1, -1, -1, -1, -1, -1, -1 };

	/**
	 * Indexed as [shape][state][row][col], with shapes in the order given above.
	 */
	private static final int[][][][] BLOCKS = {
			{ { { 0, 0, 0, 0 }, { 1, 1, 1, 1 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } },
					{ { 0, 1, 0, 0 }, { 0, 1, 0, 0 }, { 0, 1, 0, 0 }, { 0, 1, 0, 0 } } },
			{ { { 1, 0, 0 }, { 1, 1, 1 }, { 0, 0, 0 } }, { { 0, 1, 1 }, { 0, 1, 0 }, { 0, 1, 0 } },
					{ { 0, 0, 0 }, { 1, 1, 1 }, { 0, 0, 1 } }, { { 0, 1, 0 }, { 0, 1, 0 }, { 1, 1, 0 } } },
			{ { { 0, 0, 1 }, { 1, 1, 1 }, { 0, 0, 0 } }, { { 0, 1, 0 }, { 0, 1, 0 }, { 0, 1, 1 } },
					{ { 0, 0, 0 }, { 1, 1, 1 }, { 1, 0, 0 } }, { { 1, 1, 0 }, { 0, 1, 0 }, { 0, 1, 0 } } },
			{ { { 0, 1, 1 }, { 1, 1, 0 }, { 0, 0, 0 } }, { { 0, 1, 0 }, { 0, 1, 1 }, { 0, 0, 1 } } },
			{ { { 1, 1, 0 }, { 0, 1, 1 }, { 0, 0, 0 } }, { { 0, 0, 1 }, { 0, 1, 1 }, { 0, 1, 0 } } },
			{ { { 1, 1 }, { 1, 1 } } },
			{ { { 0, 1, 0 }, { 1, 1, 1 }, { 0, 0, 0 } }, { { 0, 1, 0 }, { 0, 1, 1 }, { 0, 1, 0 } },
					{ { 0, 0, 0 }, { 1, 1, 1 }, { 0, 1, 0 } }, { { 0, 1, 0 }, { 1, 1, 0 }, { 0, 1, 0 } } } };

	/**
	 * The grid of a shape in a rotation state from 0 to nRotate[shape] - 1.
	 */
	public static int[][] getBlock(int shape, int state) {
		// There is no range check, so a shape outside 0 to 6, or a state at or above
		// nRotate[shape], throws ArrayIndexOutOfBoundsException. The shared array itself is
		// returned, so callers must only read it.
		return BLOCKS[shape][state];
	}
}
