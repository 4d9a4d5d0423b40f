/*
 * Models a falling piece as the list of board cells it fills. Each piece comes from a square shape
 * grid in ShapeBlock, placed with its top-left corner at row changeI and column changeJ. Both
 * constructors fill cell from rotation state 0, one with a random shape and one with a given one.
 * rotateBlock tests the next rotation state against a 20-row, 10-column board of Cell_Main. Only
 * if it fits does it erase the old cells, rebuild the list and redraw them with state 0, which
 * keeps them apart from settled cells of state 1.
 */
package com.telnono.video.classic.brick.entity;

import com.telnono.video.classic.brick.common.ShapeBlock;

import java.util.ArrayList;
import java.util.Random;

public class Block_Main {
    public Block_Main() {
        // nextInt(7) picks a shape index from 0 to 6; the grid starts at column 4 and at the
        // shape's own start row.
        shapeBlock = new Random().nextInt(7);
        changeJ = 4;
        changeI = ShapeBlock.changeIBlock[shapeBlock];
        int[][] blockShape = ShapeBlock.getBlock(shapeBlock, 0);
        stateBlock = 0;

        // Only grid entries equal to 1 become cells; if changeI were -1, entry [1][2] would land
        // on board row 0, column 6.
        for(int i = 0; i < ShapeBlock.nSide[shapeBlock]; ++i) {
            for(int j = 0; j < ShapeBlock.nSide[shapeBlock]; ++j) {
                if(blockShape[i][j] == 1) {
                    cell.add(new PointCell_Main(changeI + i, changeJ + j));
                }
            }
        }

    }


    public Block_Main(int shapeBlock) {
        this.shapeBlock = shapeBlock;
        this.changeJ = 4;
        this.changeI = ShapeBlock.changeIBlock[shapeBlock];
        int[][] blockShape = ShapeBlock.getBlock(shapeBlock, 0);
        this.stateBlock = 0;

        for(int i = 0; i < ShapeBlock.nSide[shapeBlock]; ++i) {
            for(int j = 0; j < ShapeBlock.nSide[shapeBlock]; ++j) {
                if(blockShape[i][j] == 1) {
                    this.cell.add(new PointCell_Main(this.changeI + i, this.changeJ + j));
                }
            }
        }

    }

    /**
     * Shape index 5 is returned untouched; every other shape advances one rotation state when the
     * turned shape fits.
     */
    public Cell_Main[][] rotateBlock(Cell_Main[][] board) {
        if(this.shapeBlock == 5) {
            return board;
        } else {
            // The next state wraps modulo the shape's rotation count, so for a shape with four
            // states, state 3 goes back to 0.
            int[][] newBlockShape = ShapeBlock.getBlock(this.shapeBlock, (this.stateBlock + 1) % ShapeBlock.nRotate[this.shapeBlock]);
            boolean blocked = false;

            int i;
            int j;
            // Every filled cell of the rotated shape must be on the board (rows above the top
            // aside) and not on a settled cell; else the block stays as it is.
            check:
            for(i = 0; i < ShapeBlock.nSide[this.shapeBlock]; ++i) {
                for(j = 0; j < ShapeBlock.nSide[this.shapeBlock]; ++j) {
                    if(newBlockShape[i][j] == 1) {
                        int row = i + this.changeI;
                        int col = j + this.changeJ;
                        // Rows below zero are accepted so a piece can turn while partly above the
                        // board; those rows skip the settled-cell test, since they have no board
                        // entry.
                        if(row >= 20 || col < 0 || col >= 10 || row >= 0 && board[row][col].state == 1) {
                            blocked = true;
                            break check;
                        }
                    }
                }
            }
            if(blocked) {
                return board;
            }

            // Old cells are cleared before the new ones are drawn, because the two sets can
            // overlap and clearing afterward would blank squares they share.
            for(i = 0; i < this.cell.size(); ++i) {
                PointCell_Main temp = this.cell.get(i);

                try {
                    if(temp.row >= 0) {
                        board[temp.row][temp.col].setState(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.cell.clear();
            // stateBlock only advances after the fit test passes, so a blocked turn leaves both it
            // and the cells unchanged.
            this.stateBlock = (this.stateBlock + 1) % ShapeBlock.nRotate[this.shapeBlock];

            for(i = 0; i < ShapeBlock.nSide[this.shapeBlock]; ++i) {
                for(j = 0; j < ShapeBlock.nSide[this.shapeBlock]; ++j) {
                    try {
                        if(newBlockShape[i][j] == 1) {
                            this.cell.add(new PointCell_Main(this.changeI + i, this.changeJ + j));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            for(i = 0; i < this.cell.size(); ++i) {
                PointCell_Main temp = this.cell.get(i);
                this.cell.set(i, temp);

                try {
                    if(temp.row >= 0) {
                        board[temp.row][temp.col].setState(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return board;
        }
    }


    public ArrayList<PointCell_Main> cell = new ArrayList<>();
    public int stateBlock;
    public int shapeBlock;
    public int changeJ;
    public int changeI;
}
