/*
 * Starts the app as a launcher would and checks the hand-over timing on the main looper's clock.
 * Nothing has been started at 2.9 s, and Splash finishes at 3 s. A second start checks that
 * pressing back on the splash screen cancels the hand-over, even after ten seconds.
 */
package com.telnono.video.classic.brick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The start: Splash, then the menu once the ad stand-in has said that there is no ad. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@After
	public void tearDown() throws Exception {
		Host.stopAll();
	}

	@Test
	public void splashHandsOverToMenuAfterNoAd() throws Exception {
		Activity splash = Host.start();
		assertEquals(Splash.class, splash.getClass());
		// The no-ad answer comes after loadAd returns; Splash then waits 3 s, well before its 10 s cap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		// The extra 100 ms reaches the 3 s mark, when Splash starts the menu and finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());

		// Splash is finishing, so follow destroys it before launching the menu.
		Activity menu = Host.follow(splash);
		assertEquals(MenuActivity.class, menu.getClass());
		// The menu runs on, its preview ticking.
		Host.run(500);

		// Back on a splash opens no menu.
		Activity left = Host.start();
		left.onBackPressed();
		// Ten seconds covers both the 3 s wait and the 10 s cap, so any delayed start would have
		// been seen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(shadowOf(left).peekNextStartedActivity());
	}
}
