/*
 * Holds one board square's state and view; state -1 shows the empty drawable and any other value
 * the filled one.
 */
package com.telnono.video.classic.brick.entity;

import android.widget.ImageView;

import com.telnono.video.classic.brick.R;

public class Cell_Main {
    public int state = -1;
    public ImageView img;

    public void setState(int newState) {
        if (newState == -1)
            img.setImageResource(R.drawable.cell_empty);
        else
            img.setImageResource(R.drawable.cell);
        state = newState;
    }
}
