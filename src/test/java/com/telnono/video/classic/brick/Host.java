package com.telnono.video.classic.brick;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part as a phone would: launches a screen, starts the screen that one asks for,
 * and lets the main thread run while the app's timers tick. It prints each screen that shows.
 */
public final class Host {
	private static final Map<Activity, ActivityController<?>> launched = new LinkedHashMap<>();

	public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		// Robolectric's MediaPlayer plays a sound only when it has media info for it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		T activity = controller.get();
		launched.put(activity, controller);
		System.out.println("Screen shown: " + screen.getSimpleName());
		return activity;
	}

	/**
	 * Starts the screen that the given one asked for last, or returns null if it asked for none.
	 * The given screen goes to the background first, and is destroyed if it has finished.
	 */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			return null;
		}
		ActivityController<?> controller = launched.get(from);
		controller.pause().stop();
		if (from.isFinishing()) {
			controller.destroy();
		}
		return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
	}

	/** Runs the main thread until the condition holds, failing after twenty seconds. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	/** Runs the main thread for the given real time, so the app's timers tick meanwhile. */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stops the timers of every launched screen, so none ticks into the next test. */
	public static void stopAll() throws IllegalAccessException {
		for (Activity activity : launched.keySet()) {
			for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (field.getType() == Timer.class) {
						field.setAccessible(true);
						Timer timer = (Timer) field.get(activity);
						if (timer != null) {
							timer.cancel();
						}
					}
				}
			}
		}
		launched.clear();
	}
}
