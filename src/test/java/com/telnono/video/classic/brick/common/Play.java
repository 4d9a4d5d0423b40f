/*
 * Static helpers shared by the game tests. board turns a game's cell states into one string for
 * comparing. The others act on views by id, and press and release send raw touch events for
 * buttons that act while held rather than on click.
 */
package com.telnono.video.classic.brick.common;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telnono.video.classic.brick.R;

/** Reads a game's board and works its buttons as a player's finger would. */
public final class Play {
	/** The board a row after another: '#' a settled cell, 'o' a moving one, '.' an empty one. */
	public static String board(AbstractActivity game) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < AbstractActivity.numberI; i++) {
			for (int j = 0; j < AbstractActivity.numberJ; j++) {
				int state = game.cell[i][j].state;
				// State 1 is settled and 0 is moving. Any other value counts as empty.
				s.append(state == 1 ? '#' : state == 0 ? 'o' : '.');
			}
		}
		return s.toString();
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	public static void press(Activity screen, int id) {
		touch(screen, id, MotionEvent.ACTION_DOWN);
	}

	public static void release(Activity screen, int id) {
		touch(screen, id, MotionEvent.ACTION_UP);
	}

	private static void touch(Activity screen, int id, int action) {
		// Down and up are sent as separate events, so a test can hold a button across ticks. The
		// coordinates are 0, 0.
		MotionEvent event = MotionEvent.obtain(0, 0, action, 0, 0, 0);
		screen.findViewById(id).dispatchTouchEvent(event);
		// Recycled after dispatch, as MotionEvent.obtain expects of its caller.
		event.recycle();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Game over has begun: the game is stopped without the pause icon. */
	public static boolean gameOver(AbstractActivity game) {
		// A player's pause shows the icon, so it is never mistaken for the end of the game.
		return game.isPause && !shown(game, R.id.play_pause_img);
	}
}
