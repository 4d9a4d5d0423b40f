/*
 * Drives the exit screen along the path a player takes: the menu gets a back key, Host follows the
 * intent it started, and then the paused background executor and the main looper are run so the
 * list fetch and its UI updates have finished. The list's URL reaches the app through the
 * allapplink system property. It points either at a local HTTP server that serves a TSV of apps,
 * or at a port where nothing answers. tearDown clears the property, stops the server and cancels
 * the timers of the launched screens.
 */
package com.telnono.video.classic.brick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import exitapps.ExitAppsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The exit screen and its apps list, served by the stand-in in stubs/exit-apps. */
@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
	/**
	 * A Robolectric executor that queues AsyncTask work instead of running it, so nothing in it
	 * runs until runAll is called.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private HttpServer server;

	@Before
	public void setUp() {
		// The screen's fetch runs when the test says, so the test knows when it has ended.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void tearDown() throws Exception {
		// Cleared so that a later test does not read this test's port.
		System.clearProperty("allapplink");
		if (server != null) {
			server.stop(0);
		}
		// Cancels the timers of the menu and exit screens opened by this test.
		Host.stopAll();
	}

	/** Opens the exit screen from the menu with back, as a player does. */
	private ExitActivity openWithList(String link) throws Exception {
		// Set before anything is launched, so the exit screen finds the link whenever it reads it.
		System.setProperty("allapplink", link);
		MenuActivity menu = Host.launch(MenuActivity.class, new Intent());
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key makes the menu start the exit screen. follow pauses and stops the menu,
		// then launches that intent.
		ExitActivity exit = (ExitActivity) Host.follow(menu);
		// Runs the queued fetch on this thread. Idling the main looper next delivers its result to
		// the grid.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		return exit;
	}

	@Test
	public void listsOtherAppsWithIconsAndOpensTheirStorePages() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		server = ExitAppsServer.start(0, Paths.get("stubs/exit-apps/apps.tsv"));
		ExitActivity exit = openWithList("http://127.0.0.1:" + server.getAddress().getPort() + "/list.php");
		GridView grid = exit.findViewById(R.id.gridView_exit);
		// Grid children exist only after layout passes, which run on the main looper that waitFor
		// drives.
		Host.waitFor("the grid's cells", () -> grid.getChildCount() == 3);

		// Each listed app but this one, by name, with its package and the colour of its icon.
		Map<String, String[]> apps = Map.of("Puzzle Blocks", new String[] { "com.example.puzzleblocks", "ff3060c0" },
				"Space Racer", new String[] { "com.example.spaceracer", "ffc03030" },
				"Word Hunt", new String[] { "com.example.wordhunt", "ff30a040" });
		Set<String> names = new HashSet<>();
		for (int i = 0; i < 3; i++) {
			String name = ((TextView) grid.getChildAt(i).findViewById(R.id.exit_page_appname)).getText().toString();
			names.add(name);
			ImageView icon = grid.getChildAt(i).findViewById(R.id.exit_page_appicon);
			// Icons load separately from names, so each cell is waited on until its drawable is a
			// bitmap whose pixel at (5, 5), as lowercase ARGB hex from Integer.toHexString, equals
			// that app's expected value.
			Host.waitFor("the icon of " + name, () -> icon.getDrawable() instanceof BitmapDrawable
					&& Integer.toHexString(((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(5, 5)).equals(apps.get(name)[1]));
		}
		// Compared as sets, so the test does not depend on the grid's order.
		assertEquals(apps.keySet(), names);

		// The name is read before the click, so the expected package follows whichever app
		// position 1 holds.
		String name = ((TextView) grid.getChildAt(1).findViewById(R.id.exit_page_appname)).getText().toString();
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent store = shadowOf(exit).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + apps.get(name)[0], store.getDataString());
	}

	@Test
	public void buttonsCloseRateAndBackDoNothing() throws Exception {
		// Nothing is expected to answer on port 1, so no list loads and only the buttons are
		// exercised.
		ExitActivity exit = openWithList("http://127.0.0.1:1/list.php");
		// Back is swallowed: the screen stays open and starts nothing.
		exit.onBackPressed();
		assertFalse(exit.isFinishing());
		assertNull(shadowOf(exit).getNextStartedActivity());

		exit.findViewById(R.id.rate).performClick();
		Intent rate = shadowOf(exit).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.telnono.video.classic.brick", rate.getDataString());

		exit.findViewById(R.id.close).performClick();
		assertTrue(exit.isFinishing());
		// Close finishes the exit screen, and the intent it leaves leads back to the menu.
		assertEquals(MenuActivity.class, Host.follow(exit).getClass());
	}

	@Test
	public void unreachableServerOrNoNetworkLeavesGridEmpty() throws Exception {
		// Binding port 0 and closing the socket gives a port that was free a moment ago, so the
		// connection is refused rather than left waiting.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		ExitActivity unreachable = openWithList("http://127.0.0.1:" + closedPort + "/list.php");
		// With no data the grid never gets an adapter, and the screen stays open.
		assertNull(((GridView) unreachable.findViewById(R.id.gridView_exit)).getAdapter());
		assertFalse(unreachable.isFinishing());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the screen's own check shows the alert and the grid stays
		// without an adapter.
		shadowOf(cm).setActiveNetworkInfo(null);
		ExitActivity offline = openWithList("http://127.0.0.1:1/list.php");
		assertEquals("Please Connect Internet !!!!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(((GridView) offline.findViewById(R.id.gridView_exit)).getAdapter());
	}

	@Test
	public void yesEndsTheWholeProcess() throws Exception {
		ExitActivity exit = openWithList("http://127.0.0.1:1/list.php");
		// Kept so the security manager in force before this test is put back in finally.
		SecurityManager before = System.getSecurityManager();
		// Stops System.exit, so that the call is seen without ending the test run.
		System.setSecurityManager(new SecurityManager() {
			// Allows every other permission, so only exiting is blocked.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The message carries the exit status, which the catch checks.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			exit.findViewById(R.id.yes).performClick();
			// Reached only if the click returned without calling System.exit.
			fail("Yes did not end the process");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored even on failure, or System.exit would stay blocked for the rest of the test
			// run.
			System.setSecurityManager(before);
		}
		// Besides calling System.exit, Yes kills the app's own process, which Robolectric's shadow
		// records instead of carrying out.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
