/*
 * A row and column pair locating one square on the board.
 */
package com.telnono.video.classic.brick.entity;

public class PointCell_Main {
    public PointCell_Main(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public int row;
    public int col;
}
