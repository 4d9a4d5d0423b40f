/*
 * Draws a fixed four-row, three-column car shape onto the 20-row, 10-column board as cells of
 * state 1, and moves it by erasing and redrawing. The top-left corner sits at positionI,
 * positionJ. Any shape cell that falls off the board is skipped, so a car can sit partly above or
 * beside the board.
 */
package com.telnono.video.classic.brick.entity;

public class Car_Main {
    public Car_Main(Cell_Main[][] board, int toadoI, int toadoJ) {
        this.positionI = toadoI;
        this.positionJ = toadoJ;
        for (int i = 0; i < numberI; i++) {
            for (int j = 0; j < numberJ; j++) {
                if (shape[i][j] == 1) {
                    // With positionI at -2, shape rows 0 and 1 are skipped and rows 2 and 3 land
                    // on board rows 0 and 1.
                    if (i + positionI >= 0 && i + positionI < 20) {
                        if (j + positionJ >= 0 && j + positionJ < 10) {
                            board[i + positionI][j + positionJ].setState(1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false at the first redrawn cell that is already 1; cells drawn before it stay set
     * and the position keeps the shifted value.
     */
    public boolean moveCar(Cell_Main[][] board, int changeI, int changeJ) {
        for (int i = 0; i < numberI; i++) {
            for (int j = 0; j < numberJ; j++) {
                if (shape[i][j] == 1) {
                    if (positionI + i >= 0 && positionI + i < 20) {
                        if (positionJ + j >= 0 && positionJ + j < 10) {
                            board[positionI + i][positionJ + j].setState(-1);
                        }
                    }
                }
            }
        }
        positionI += changeI;
        positionJ += changeJ;
        for (int i = 0; i < numberI; i++) {
            for (int j = 0; j < numberJ; j++) {
                if (shape[i][j] == 1) {

                    if (positionI + i >= 0 && positionI + i < 20) {
                        if (positionJ + j >= 0 && positionJ + j < 10) {
                            if (board[positionI + i][positionJ + j].state == 1) {
                                return false;
                            } else {
                                board[positionI + i][positionJ + j].setState(1);
                            }
                        }
                    }
                }
            }

        }

        return true;
    }

    public static final int[][] shape = {
            {0, 1, 0},
            {1, 1, 1},
            {0, 1, 0},
            {1, 0, 1}
    };

    public static final int numberI = 4;
    public static final int numberJ = 3;
    public int positionI;
    public int positionJ;
}
