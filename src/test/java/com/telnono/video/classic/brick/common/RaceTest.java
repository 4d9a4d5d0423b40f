/*
 * Plays the race game through its cell grid. lane finds the player's car by matching
 * Car_Main.shape on the bottom four rows, carsComing reports which lanes hold cars in the top
 * twelve rows, and moveTo clicks until the car is in the wanted lane. The test dodges a wave, lets
 * the run end and restart faster, then steers into a car to end the game.
 */
package com.telnono.video.classic.brick.common;

import static com.telnono.video.classic.brick.common.Play.click;
import static com.telnono.video.classic.brick.common.Play.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telnono.video.classic.brick.Host;
import com.telnono.video.classic.brick.R;
import com.telnono.video.classic.brick.RaceActivity;
import com.telnono.video.classic.brick.entity.Car_Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RaceTest {
	@After
	public void tearDown() throws Exception {
		Host.stopAll();
	}

	/** The player's lane: the one whose columns hold the whole car on rows 16 to 19. */
	private static int lane(RaceActivity race) {
		int found = -1;
		// Lanes start at columns 0, 3 and 6 and are three columns wide.
		for (int lane = 0; lane <= 6; lane += 3) {
			boolean whole = true;
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 3; j++) {
					// Cells the car's shape leaves empty are not checked.
					whole &= Car_Main.shape[i][j] == 0 || race.cell[16 + i][lane + j].state == 1;
				}
			}
			if (whole) {
				// Only one lane may match.
				assertEquals(-1, found);
				found = lane;
			}
		}
		return found;
	}

	/** The lanes of the cars coming down, as a bit each: 1 for lane 0, 2 for lane 3, 4 for lane 6. */
	private static int carsComing(RaceActivity race) {
		int lanes = 0;
		for (int i = 0; i < 12; i++) {
			for (int j = 0; j < 9; j++) {
				// Integer division maps columns 0 to 2 to bit 1, 3 to 5 to bit 2, and 6 to 8 to
				// bit 4. For example, a block in column 7 sets 1 << 2, which is 4.
				lanes |= race.cell[i][j].state == 1 ? 1 << j / 3 : 0;
			}
		}
		return lanes;
	}

	private static void moveTo(RaceActivity race, int lane) {
		while (lane(race) != lane) {
			// Each click moves one lane, and the loop re-reads the lane after every click.
			click(race, lane(race) < lane ? R.id.play_right_btn : R.id.play_left_btn);
		}
	}

	@Test
	public void playerChangesLanesWavesScoreLevelsUpAndAHitEndsIt() throws Exception {
		// At speed 1 a run ends at 2000 points, so the score carried in takes one scoring wave.
		RaceActivity race = Host.launch(RaceActivity.class, new Intent().putExtra("SCORE", 1900));
		// The car starts in the middle lane.
		assertEquals(3, lane(race));
		click(race, R.id.play_left_btn);
		assertEquals(0, lane(race));
		click(race, R.id.play_left_btn);
		// A left click in lane 0 leaves the car there, so movement is clamped at the edge.
		assertEquals(0, lane(race));
		click(race, R.id.play_right_btn);
		click(race, R.id.play_right_btn);
		assertEquals(6, lane(race));
		click(race, R.id.play_right_btn);
		assertEquals(6, lane(race));

		// The first cars leave a lane open: the player takes it.
		Host.waitFor("cars coming", () -> carsComing(race) != 0);
		// The lowest clear bit picks the open lane. With cars in lanes 0 and 6 the mask is 5, the
		// lowest zero of ~5 is bit 1, and 1 * 3 gives lane 3.
		int open = Integer.numberOfTrailingZeros(~carsComing(race)) * 3;
		moveTo(race, open);
		assertEquals("1900", text(race, R.id.play_score_tv));
		// The next wave scores nothing, the one after scores 100 and reaches the run's end, so the
		// game starts again faster.
		Host.waitFor("the next run", race::isFinishing);
		// Slot 2 is Race's, and the final 2000 is stored there.
		assertEquals(2000, SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getHiScore(2));
		RaceActivity next = (RaceActivity) Host.follow(race);
		assertEquals("2", text(next, R.id.play_speed_tv));
		// The next run carries on at speed 2 with 2500, which is 500 more than the stored score.
		assertEquals("2500", text(next, R.id.play_score_tv));

		Host.waitFor("cars coming", () -> carsComing(next) != 0);
		// Steers into the lowest lane that holds a car, so the car is hit.
		moveTo(next, Integer.numberOfTrailingZeros(carsComing(next)) * 3);
		Host.waitFor("the hit", () -> Play.gameOver(next));
	}
}
