package com.telnono.video.classic.brick.entity;

public class PointCell_Main {
    public PointCell_Main(int I, int J) {
        this.row = I;
        this.col = J;
    }

    public int row;
    public int col;
}
