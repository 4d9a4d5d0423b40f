/*
 * Drives the menu through its buttons: up and down change speed, left and right change level,
 * rotate steps through the five games, and start opens the chosen game with LEVEL and SPEED
 * extras. The preview is checked against the map files in the app's assets, read in the board's 20
 * by 10 layout. Stored settings are read back through SharedPreferencesManager.
 */
package com.telnono.video.classic.brick.common;

import static com.telnono.video.classic.brick.common.Play.click;
import static com.telnono.video.classic.brick.common.Play.shown;
import static com.telnono.video.classic.brick.common.Play.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.telnono.video.classic.brick.Host;
import com.telnono.video.classic.brick.MenuActivity;
import com.telnono.video.classic.brick.R;
import com.telnono.video.classic.brick.SnakeActivity;
import com.telnono.video.classic.brick.TetrisActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** The menu: speed, level, the game's choice with its high score and preview, and the settings that last. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private final SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());

	@After
	public void tearDown() throws Exception {
		Host.stopAll();
	}

	private static void clicks(MenuActivity menu, int id, int times) {
		for (int i = 0; i < times; i++) {
			click(menu, id);
		}
	}

	/** The map as the board shows it, '#' for each cell that a '0' lights. */
	private static String map(MenuActivity menu, int game, int map) throws Exception {
		StringBuilder s = new StringBuilder();
		// Assets are named game_map.txt, so map 3 of game 2 is 2_3.txt.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(menu.getAssets().open(game + "_" + map + ".txt")))) {
			for (int i = 0; i < 20; i++) {
				// Only the first ten characters of each of the first 20 lines count. Every
				// character but '0' becomes '.', which matches an empty cell in Play.board.
				s.append(in.readLine().substring(0, 10).replaceAll("[^0]", ".").replace('0', '#'));
			}
		}
		return s.toString();
	}

	@Test
	public void choosesSpeedLevelAndGameThenStartsIt() throws Exception {
		for (int game = 1; game <= 5; game++) {
			// Each game gets a distinct score, 1000 times its number, so the shown score tells
			// which game is selected.
			prefs.setHiScore(game * 1000, game);
		}
		MenuActivity menu = Host.launch(MenuActivity.class, new Intent());
		clicks(menu, R.id.play_up_btn, 12);
		// Twelve ups from 1 stop at 10, so speed is clamped, not wrapped. Level behaves the same
		// below.
		assertEquals("10", text(menu, R.id.play_speed_tv));
		clicks(menu, R.id.play_down_btn, 12);
		assertEquals("1", text(menu, R.id.play_speed_tv));
		clicks(menu, R.id.play_right_btn, 12);
		assertEquals("10", text(menu, R.id.play_level_tv));
		clicks(menu, R.id.play_left_btn, 12);
		assertEquals("1", text(menu, R.id.play_level_tv));
		// Leaves speed 3 and level 2 for the start at the end.
		clicks(menu, R.id.play_up_btn, 2);
		click(menu, R.id.play_right_btn);

		for (int game = 1; game <= 6; game++) {
			if (game > 1) {
				click(menu, R.id.play_rotate_btn);
			}
			// Six steps through five games: the sixth wraps back to game 1.
			int shown = (game - 1) % 5 + 1;
			assertEquals(String.valueOf(shown * 1000), text(menu, R.id.play_hi_score_tv));
			// The preview shows the game's four maps in turn.
			for (int map = 1; map <= 4; map++) {
				String expected = map(menu, shown, map);
				// Each map is waited on in turn, so the preview must show them in order 1 to 4.
				Host.waitFor("map " + shown + "_" + map, () -> Play.board(menu).equals(expected));
			}
		}

		// Two more rotates from game 1 select game 3, Snake.
		clicks(menu, R.id.play_rotate_btn, 2);
		click(menu, R.id.play_start_btn);
		Intent start = shadowOf(menu).getNextStartedActivity();
		assertEquals(SnakeActivity.class.getName(), start.getComponent().getClassName());
		assertEquals(2, start.getIntExtra("LEVEL", 0));
		assertEquals(3, start.getIntExtra("SPEED", 0));
	}

	@Test
	public void muteIsStoredAndKeptByTheNextScreen() throws Exception {
		MenuActivity menu = Host.launch(MenuActivity.class, new Intent());
		assertTrue(shown(menu, R.id.play_music_img));
		// Mute is stored as soon as it is clicked.
		click(menu, R.id.play_mute_btn);
		assertFalse(prefs.getSoundOn());
		assertFalse(shown(menu, R.id.play_music_img));

		click(menu, R.id.play_start_btn);
		TetrisActivity tetris = (TetrisActivity) Host.follow(menu);
		// The next screen reads the stored setting when it opens, so it starts muted.
		assertFalse(shown(tetris, R.id.play_music_img));
		click(tetris, R.id.play_mute_btn);
		assertTrue(prefs.getSoundOn());
		assertTrue(shown(tetris, R.id.play_music_img));
	}

	@Test
	public void volumeKeysChangeTheMusicStream() throws Exception {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Volume 5 leaves room to move either way.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		MenuActivity menu = Host.launch(MenuActivity.class, new Intent());
		menu.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// A volume key steps the music stream by one.
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		TetrisActivity tetris = Host.launch(TetrisActivity.class, new Intent());
		tetris.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		tetris.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// Game screens handle the keys too: two downs take the volume from 6 to 4.
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
