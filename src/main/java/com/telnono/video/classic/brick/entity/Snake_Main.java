/*
 * Keeps the snake as board cells ordered tail first, head last. It moves by erasing the tail and
 * appending a new head offset by SnakeActivity's step arrays at index direction.
 */
package com.telnono.video.classic.brick.entity;

import com.telnono.video.classic.brick.SnakeActivity;

import java.util.ArrayList;

public class Snake_Main {
    public ArrayList<PointCell_Main> cell = new ArrayList<>();
    public int direction;

    public Snake_Main() {
        cell.add(new PointCell_Main(0, 0));
        cell.add(new PointCell_Main(0, 1));
        cell.add(new PointCell_Main(0, 2));
        // direction starts at -1 and must be set to a valid index before move is called.
        direction = -1;
    }

    public void move(Cell_Main[][] board) {

        board[cell.get(0).row][cell.get(0).col].setState(-1);
        cell.remove(0);
        PointCell_Main tmp = cell.get(cell.size() - 1);
        cell.add(new PointCell_Main(tmp.row + SnakeActivity.changeI[direction], tmp.col + SnakeActivity.changeJ[direction]));
        board[cell.get(cell.size() - 1).row][cell.get(cell.size() - 1).col].setState(1);
    }

    public void add(Cell_Main[][] board, int toadoI, int toadoJ) {
        cell.add(new PointCell_Main(toadoI, toadoJ));
        board[cell.get(cell.size() - 1).row][cell.get(cell.size() - 1).col].setState(1);
    }
}
