/*
 * Draws a two-row, three-column gun on board rows 18 and 19, centred on column position, so its
 * columns run from position - 1 to position + 1.
 */
package com.telnono.video.classic.brick.entity;

public class Gun_Main {
    public int position = 4;
    public Gun_Main(Cell_Main[][] board) {
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                if (shape[i][j] == 1) {
                    // position + j > 0 means column position + j - 1 is at least 0; at position 0
                    // the left column, -1, is skipped and columns 0 and 1 are drawn.
                    if (position + j > 0 && position + j - 1 < 10) {
                        board[i + 18][position + j - 1].setState(1);
                    }
                }
            }
        }
    }

    public void moveGun(Cell_Main[][] board, int changeJ) {
        // Only the centre is kept within columns 0 to 9; side columns past an edge are clipped.
        if (position + changeJ < 0 || position + changeJ >= 10) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                if (shape[i][j] == 1) {
                    if (position + j > 0 && position + j - 1 < 10) {
                        board[i + 18][position + j - 1].setState(-1);
                    }
                }
            }
        }
        position += changeJ;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                if (shape[i][j] == 1) {
                    if (position + j > 0 && position + j - 1 < 10) {
                        board[i + 18][position + j - 1].setState(1);
                    }
                }
            }
        }
    }

    public static final int[][] shape = {
            {0, 1, 0},
            {1, 1, 1}
    };
}
