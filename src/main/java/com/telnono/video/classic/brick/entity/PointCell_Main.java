package com.telnono.video.classic.brick.entity;

public class PointCell_Main {
    public PointCell_Main(int I, int J) {
        this.pointI = I;
        this.pointJ = J;
    }

    public int pointI;
    public int pointJ;
}
