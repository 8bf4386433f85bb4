/*
 * Tests MainActivity's start screen: the banner view and loading toast, the rule that chooses
 * between the charging animation and an empty battery by local hour, battery broadcasts updating
 * the level text, the full-battery dialog, and Back opening ExitActivity. The hour is set by
 * moving the default time zone instead of the clock.
 */
package com.cyvano.apps.solar.batterycharger.prank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Opens the main screen with the local time at half past the given hour (0-23). */
	static MainActivity openAt(int hour) {
		LocalTime utc = LocalTime.now(ZoneOffset.UTC);
		// For example, at 14:10 UTC with hour 10: 600 + 30 - 840 - 10 = -220, and floorMod with
		// 1440 gives 1220 minutes ahead of UTC.
		int minutes = Math.floorMod(hour * 60 + 30 - utc.getHour() * 60 - utc.getMinute(), 1440);
		// Shifts above 840 minutes (14 h) become negative: 1220 becomes -220, an offset of -3:40,
		// which makes local time 10:30. This keeps every offset within -10:00 to +14:00.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((minutes > 840 ? minutes - 1440 : minutes) * 60)));
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void battery(MainActivity activity, int level) {
		// The broadcast carries only the level extra.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
		// Idling delivers the broadcast to the activity's receiver before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean charging(MainActivity activity) {
		// The charging state is judged by the background type; hours outside the charging window
		// get a static drawable.
		return activity.Batteryset.getBackground() instanceof AnimationDrawable;
	}

	@Test
	public void opensWithTheBannerAndTheAdToast() {
		MainActivity activity = openAt(10);
		assertTrue(activity.findViewById(R.id.adView1) instanceof AdView);
		assertTrue(ShadowToast.showedToast("Please wait ad loading..."));
	}

	@Test
	public void dayHoursAnimateAndRaiseTheBatteryLevel() {
		MainActivity activity = openAt(10);
		assertEquals(R.drawable.bg, shadowOf(activity.top.getBackground()).getCreatedFromResId());
		assertTrue(((AnimationDrawable) activity.Batteryset.getBackground()).isRunning());
		battery(activity, 42);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After one second the text shows the broadcast level of 42.
		assertEquals("Battery Level : 42%", activity.txtView.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// Twenty seconds later the shown level has gone up by one, to 43.
		assertEquals("Battery Level : 43%", activity.txtView.getText().toString());
	}

	@Test
	public void otherHoursShowAnEmptyBatteryAndIgnoreBroadcasts() {
		MainActivity activity = openAt(22);
		assertEquals(R.drawable.bettery1, shadowOf(activity.Batteryset.getBackground()).getCreatedFromResId());
		assertEquals("This light is not sufficent for charging", ShadowToast.getTextOfLatestToast());
		battery(activity, 100);
		// No full dialog appears even at 100, which shows that broadcasts are ignored outside
		// charging hours.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theTimeRuleChargesFrom1AmTo9Pm() {
		// Checks the edges: 0:30 and 21:30 do not charge, while 1:30 through 20:30 do.
		assertTrue(!charging(openAt(0)));
		assertTrue(charging(openAt(1)));
		assertTrue(charging(openAt(11)));
		assertTrue(charging(openAt(12)));
		assertTrue(charging(openAt(20)));
		assertTrue(!charging(openAt(21)));
	}

	@Test
	public void aFullBatteryShowsTheFullDialog() {
		battery(openAt(10), 100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Charging level", shadowOf(dialog).getTitle().toString());
		assertEquals("Full", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void backOpensTheExitScreen() {
		MainActivity activity = openAt(10);
		activity.onBackPressed();
		assertEquals(ExitActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
