/*
 * Exercises the controls every game screen shares, launching screens through Host and pressing
 * buttons through Play. Boards are compared as Play.board strings, so any cell change shows up as
 * a different string. answer acts on whichever dialog opened last and idles the looper so the
 * button's handler has run before the caller checks.
 */
package com.telnono.video.classic.brick.common;

import static com.telnono.video.classic.brick.common.Play.click;
import static com.telnono.video.classic.brick.common.Play.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telnono.video.classic.brick.DelItActivity;
import com.telnono.video.classic.brick.ExitActivity;
import com.telnono.video.classic.brick.FillUpActivity;
import com.telnono.video.classic.brick.Host;
import com.telnono.video.classic.brick.MenuActivity;
import com.telnono.video.classic.brick.R;
import com.telnono.video.classic.brick.TetrisActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What every game screen shares: pause, the quit dialog, reset, game over and the screenshot. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	@After
	public void tearDown() throws Exception {
		Host.stopAll();
	}

	@Test
	public void startPausesAndResumes() throws Exception {
		// Speed 10 makes the board change soon after the game resumes.
		TetrisActivity game = Host.launch(TetrisActivity.class, new Intent().putExtra("SPEED", 10));
		click(game, R.id.play_start_btn);
		assertTrue(shown(game, R.id.play_pause_img));
		// A short run lets any move already under way land before the paused board is recorded.
		Host.run(50);
		String paused = Play.board(game);
		Host.run(600);
		// Six hundred milliseconds of running leave the paused board as it was.
		assertEquals(paused, Play.board(game));
		click(game, R.id.play_start_btn);
		assertFalse(shown(game, R.id.play_pause_img));
		Host.waitFor("the board moving", () -> !Play.board(game).equals(paused));
	}

	private static AlertDialog answer(int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// getButton needs a shown dialog, which isShowing has just confirmed.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void quitDialogAnswersAndReset() throws Exception {
		DelItActivity game = Host.launch(DelItActivity.class, new Intent());
		click(game, R.id.play_onoff_btn);
		// The on/off button pauses the game and opens the quit dialog.
		assertTrue(game.isPause);
		// Neutral closes the dialog and leaves the game paused, with nothing started.
		assertFalse(answer(AlertDialog.BUTTON_NEUTRAL).isShowing());
		assertTrue(game.isPause);
		assertNull(shadowOf(game).getNextStartedActivity());

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Negative opens the publisher's store search and finishes the game.
		answer(AlertDialog.BUTTON_NEGATIVE);
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=pub:Example+Game+Studio", store.getDataString());
		assertTrue(game.isFinishing());

		FillUpActivity other = Host.launch(FillUpActivity.class, new Intent());
		other.onBackPressed();
		// Positive finishes the game and goes to the exit screen.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(other.isFinishing());
		assertEquals(ExitActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());

		TetrisActivity third = Host.launch(TetrisActivity.class, new Intent());
		// Reset finishes the game and reopens the menu with REOPEN set.
		click(third, R.id.play_reset_btn);
		assertTrue(third.isFinishing());
		Intent menu = shadowOf(third).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		assertTrue(menu.getBooleanExtra("REOPEN", false));
	}

	@Test
	public void gameOverFillsTheBoardThenReturnsToTheMenu() throws Exception {
		MenuActivity menu = Host.launch(MenuActivity.class, new Intent());
		// Nine clicks each take level and speed from 1 to their top of 10.
		for (int i = 0; i < 9; i++) {
			click(menu, R.id.play_right_btn);
			click(menu, R.id.play_up_btn);
		}
		click(menu, R.id.play_start_btn);
		// No game has been chosen, so start opens the first game, Tetris.
		TetrisActivity game = (TetrisActivity) Host.follow(menu);
		// Dropped fast onto the stack, the pieces soon reach the top.
		Play.press(game, R.id.play_down_btn);
		// Game over begins with isPause set while the pause icon stays hidden, which is what
		// Play.gameOver tests.
		Host.waitFor("game over", () -> Play.gameOver(game));
		List<Integer> lit = new ArrayList<>();
		Host.waitFor("a full board", () -> {
			// Removing the empty and moving cells leaves the settled ones. All 200 must end up
			// lit.
			lit.add(Play.board(game).replace(".", "").replace("o", "").length());
			return lit.get(lit.size() - 1) == 200;
		});
		// The count only grows from one sample to the next.
		for (int i = 1; i < lit.size(); i++) {
			assertTrue(lit.get(i) >= lit.get(i - 1));
		}
		// More than five distinct counts shows that the board fills over several steps, not all at
		// once.
		assertTrue(lit.stream().distinct().count() > 5);
		Host.waitFor("the game's end", game::isFinishing);
		// After game over the screen finishes without starting another, and the menu underneath
		// stays open.
		assertNull(shadowOf(game).getNextStartedActivity());
		assertFalse(menu.isFinishing());
	}

	@Test
	public void screenshotOfAStartedScreen() throws Exception {
		MenuActivity menu = Host.launch(MenuActivity.class, new Intent());
		// The content view is the decor view's first child, and the screenshot must match its
		// size.
		View content = ((ViewGroup) menu.getWindow().getDecorView()).getChildAt(0);
		Bitmap shot = BaseApplication.takeScreenshot(menu);
		// A zero width would let the size checks pass with an empty bitmap.
		assertTrue(content.getWidth() > 0);
		assertEquals(content.getWidth(), shot.getWidth());
		assertEquals(content.getHeight(), shot.getHeight());
	}
}
