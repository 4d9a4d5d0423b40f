/*
 * Reads and writes lasting settings in one private preferences file: a sound flag and one
 * high-score int per game number. Every instance wraps the same file, and writes go through apply,
 * which returns at once and leaves the disk write to the background.
 */
package com.telnono.video.classic.brick.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The sound setting and each game's high score, kept in the app's SharedPreferences so they last
 * across screens and restarts. Games are numbered 1 to 5 in MenuActivity's order.
 */
public class SharedPreferencesManager {
	private static final String PREFS_NAME = "brick_settings";
	private static final String KEY_SOUND_ON = "sound_on";
	/**
	 * A prefix to which the game number is appended, so game 4's score is kept under hi_score_4.
	 */
	private static final String KEY_HI_SCORE = "hi_score_";

	private final SharedPreferences prefs;

	private SharedPreferencesManager(Context context) {
		// Uses the application context so that the instance holds no reference to the screen that
		// created it.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Android keeps one SharedPreferences per name, so every instance sees the same values.
	 */
	public static SharedPreferencesManager getInstance(Context context) {
		return new SharedPreferencesManager(context);
	}

	/**
	 * Sound is on until the player turns it off.
	 */
	public boolean getSoundOn() {
		return prefs.getBoolean(KEY_SOUND_ON, true);
	}

	public void setSoundOn(boolean soundOn) {
		prefs.edit().putBoolean(KEY_SOUND_ON, soundOn).apply();
	}

	public int getHiScore(int game) {
		// A game with no stored score reads 0.
		return prefs.getInt(KEY_HI_SCORE + game, 0);
	}

	public void setHiScore(int score, int game) {
		// Stores the score as given, without comparing it to the one already stored.
		prefs.edit().putInt(KEY_HI_SCORE + game, score).apply();
	}
}
