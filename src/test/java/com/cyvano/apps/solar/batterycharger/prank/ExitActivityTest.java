/*
 * Tests ExitActivity under Robolectric against a local HTTP server on the loopback address, which
 * answers the list request from a temporary JSON file of three entries, one of them this app's own
 * package. Each test opens the exit screen the way the main screen does: it calls Back on
 * MainActivity, then builds ExitActivity from the intent that was started, and points exitlink at
 * the server before setup. The tests check the offline alert, the filtered rows, the Play Store
 * question with its web fallback, exiting, and cancelling.
 */
package com.cyvano.apps.solar.batterycharger.prank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import adserver.ExitLinksServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
	/**
	 * The app's own package is served as one entry and must be left out of the rows; the activity
	 * also posts it as packagename.
	 */
	static final String SELF = "com.cyvano.apps.solar.batterycharger.prank";
	ExitLinksServer server;
	Path entries;

	/**
	 * Builds one JSON object with an empty app_icon and app_desc set to "About " plus the name;
	 * name and pkg are pasted in unescaped, so they must hold no quotes or backslashes.
	 */
	static String entry(String name, String pkg) {
		return "{\"app_name\":\"" + name + "\",\"app_desc\":\"About " + name + "\",\"package_name\":\"" + pkg
				+ "\",\"app_icon\":\"\"}";
	}

	@Before
	public void startServer() throws Exception {
		// A fresh file is made for each test and deleted in stopServer. The server rereads it on
		// every request.
		entries = Files.createTempFile("entries", ".json");
		// The entry order is Sun Clock, own package, Moon Lamp. The list test compares rows as a
		// set, and the tap test reads arraydata.get(0), so neither depends on which app comes
		// first.
		Files.writeString(entries, "[" + entry("Sun Clock", "com.example.sun") + "," + entry("Prank", SELF) + ","
				+ entry("Moon Lamp", "com.example.moon") + "]");
		// The server binds port 0, so each test gets a free port; url() reports the port that was
		// chosen.
		server = new ExitLinksServer(entries);
		// The fetch runs on the calling thread, so the list is shown once the activity is set up.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() throws Exception {
		server.server.stop(0);
		Files.delete(entries);
	}

	/** Opens the exit screen as Back on the main screen does, with exitlink pointed at the stand-in. */
	ExitActivity open() {
		// Back on the main screen starts the exit intent, and that same intent builds ExitActivity
		// here.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onBackPressed();
		ActivityController<ExitActivity> controller = Robolectric.buildActivity(ExitActivity.class,
				shadowOf(main).getNextStartedActivity());
		// This must happen after get() but before setup(), because setup runs the lifecycle that
		// sends the request.
		controller.get().exitlink = server.url();
		return controller.setup().get();
	}

	/** Taps the first row and answers the question with the given button. */
	static void tapFirstRow(ExitActivity activity, int button) {
		// Position 0 runs the list's item listener as a tap on the first row; the view argument is
		// null.
		activity.listView.performItemClick(null, 0, 0);
		// The latest dialog is the question raised by that tap; button is one of the
		// DialogInterface.BUTTON_ constants.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the posted work so the dismissal and any started activity settle before the
		// caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void offlineShowsTheConnectionAlert() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Alert !", shadowOf(dialog).getTitle().toString());
		assertEquals("Please Check Internet Connection!!!!", shadowOf(dialog).getMessage().toString());
		// A null lastForm shows that no request reached the server while offline.
		assertNull(server.lastForm);
	}

	@Test
	public void onlineListsEveryOtherAppOnce() {
		ExitActivity activity = open();
		// The request body is form-encoded and carries the app's own package.
		assertEquals("packagename=" + SELF, server.lastForm);
		ListAdapter adapter = activity.listView.getAdapter();
		Set<String> rows = new HashSet<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, activity.listView);
			rows.add(text(row, R.id.appname) + ": " + text(row, R.id.appdescription));
			// The entries have no icon address: the loader shows the placeholder.
			assertEquals(R.drawable.exit_sample_loading,
					shadowOf(((ImageView) row.findViewById(R.id.appicon)).getDrawable()).getCreatedFromResId());
			assertNotNull(((ImageView) row.findViewById(R.id.apprating)).getDrawable());
		}
		// Three entries minus the app's own package leave 2 rows. The HashSet would hide a
		// duplicate row, so the count is checked on its own.
		assertEquals(2, adapter.getCount());
		assertEquals(Set.of("Sun Clock: About Sun Clock", "Moon Lamp: About Moon Lamp"), rows);
	}

	@Test
	public void anUnreachableServerListsNothing() {
		// With the server stopped before open, the request fails and listView is never set up.
		server.server.stop(0);
		assertNull(open().listView);
	}

	@Test
	public void tappingARowAsksBeforeOpeningTheStore() {
		ExitActivity activity = open();
		// The first record is taken before the tap so that its name and package can be checked
		// against the dialog and the intent.
		linkclass.AdData first = activity.arraydata.get(0);
		tapFirstRow(activity, DialogInterface.BUTTON_NEGATIVE);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to open " + first.getApp_name() + " in Play Store?",
				shadowOf(dialog).getMessage().toString());
		// The negative button closes the dialog and starts nothing.
		assertTrue(!dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		tapFirstRow(activity, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + first.getPackage_name(),
				shadowOf(activity).getNextStartedActivity().getDataString());

		// With no app for market: links, the web store opens instead.
		String web = "http://play.google.com/store/apps/details?id=" + first.getPackage_name();
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		// Only the web address resolves to an activity; nothing is registered for market: links.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)),
				browser);
		// With activity checks on, starting an intent with no matching activity throws, so the
		// market: start fails and the activity falls back to the http link.
		shadowOf(activity.getApplication()).checkActivities(true);
		tapFirstRow(activity, DialogInterface.BUTTON_POSITIVE);
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void exitAndBackEndTheApp() {
		// Two separate screens are needed, one for the exit button and one for Back, since each
		// path ends its own activity.
		ExitActivity exit = open(), back = open();
		// This security manager turns System.exit into a SecurityException so the test JVM keeps
		// running; the empty checkPermission lets every other check pass.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {
			}

			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			assertThrows(SecurityException.class, () -> exit.findViewById(R.id.btnlay_exit).performClick());
			assertThrows(SecurityException.class, back::onBackPressed);
		} finally {
			// Restored in finally so that later tests run without the manager.
			System.setSecurityManager(null);
		}
		// The exception stops each handler at System.exit, so these asserts require finish and the
		// process kill to run before exit is called.
		assertTrue(exit.isFinishing() && back.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void cancelReturnsToTheStartScreen() {
		ExitActivity activity = open();
		// Cancel must start MainActivity and finish this screen.
		activity.findViewById(R.id.btnlay_cancel).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
