/*
 * Keeps a registry of each screen it launches, mapped to its Robolectric controller. follow uses
 * it to take the old screen through pause, stop and, if finishing, destroy, before launching the
 * intent that screen left. stopAll uses it later to cancel every Timer field. Screens are built
 * with setup, which runs them through create, start and resume. waitFor and run pass real time
 * while draining the main looper every 5 ms, so work posted from other threads gets run.
 */
package com.telnono.video.classic.brick;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
	/**
	 * Insertion-ordered and static, so it lasts across tests until stopAll clears it.
	 */
	private static final Map<Activity, ActivityController<?>> launched = new LinkedHashMap<>();

	public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		// Robolectric's MediaPlayer plays a sound only when it has media info for it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
		// setup runs the screen through create, start, resume and its first layout, so its views
		// have sizes on return.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		T activity = controller.get();
		launched.put(activity, controller);
		System.out.println("Screen shown: " + screen.getSimpleName());
		return activity;
	}

	/** Starts the app as a phone's launcher does: the activity that the manifest names for it. */
	public static Activity start() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/**
	 * Starts the screen that the given one asked for last. The given screen goes to the background
	 * first, and is destroyed if it has finished.
	 */
	public static Activity follow(Activity from) throws ClassNotFoundException {
		// Read before the old screen is stopped. If that screen started nothing, next is null and
		// open fails on it.
		Intent next = shadowOf(from).getNextStartedActivity();
		ActivityController<?> controller = launched.get(from);
		controller.pause().stop();
		// A screen that is not finishing stays created, as it would on a phone's back stack.
		if (from.isFinishing()) {
			controller.destroy();
		}
		return open(next);
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws ClassNotFoundException {
		// Only explicit intents work, because the class is loaded from the component's name.
		return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Runs the main thread until the condition holds, failing after twenty seconds. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each pass drains the main looper first, so a condition already met returns without
			// sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so one last try is always made at the deadline before
			// the test fails.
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
		// A final drain runs any work posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stops the timers of every launched screen, so none ticks into the next test. */
	public static void stopAll() throws IllegalAccessException {
		for (Activity activity : launched.keySet()) {
			// Walks up to Object, because a timer may be declared in a superclass such as the
			// shared game screen.
			for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					// Matches only fields whose declared type is exactly Timer.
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
		// Cleared so that no screen from this test is stopped or followed in the next one.
		launched.clear();
	}
}
