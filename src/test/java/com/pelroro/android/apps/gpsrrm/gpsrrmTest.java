/*
 * Drives the gpsrrm activity under Robolectric. Each test launches it with a launcher intent, then
 * feeds it simulated GPS fixes whose spacing comes from advancing the main looper's clock. It
 * reads the position and rate statistics back from the GPSText view. The fix helper is the only
 * way data gets in, and listening reports whether a GPS listener is still registered, which the
 * completion and lifecycle tests check. Menu actions go through the shadow activity, and their
 * effects are read from the latest dialog or the next started intent.
 */
package com.pelroro.android.apps.gpsrrm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelroro.android.apps.gpsrrm")
public class gpsrrmTest {
	/**
	 * Kept after setup so later tests can drive pause and resume on the same activity.
	 */
	private ActivityController<gpsrrm> controller;
	private gpsrrm activity;
	private LocationManager lm;

	@Before
	public void launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.pelroro.android.apps.gpsrrm");
		// Frames would move the clock on their own: only the fixes' gaps may move it.
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		// setup runs create, start and resume, so the intro dialog is up and the GPS listener is
		// registered before any test body runs.
		controller = Robolectric.buildActivity(gpsrrm.class, launcher).setup();
		activity = controller.get();
		lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Delivers a GPS fix the given milliseconds after the previous one and returns the shown text. */
	private String fix(long gap) {
		// Advancing the clock first sets the interval the activity measures for this fix; the
		// first fix's gap counts from launch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(gap));
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(48.5);
		loc.setLongitude(-2.25);
		shadowOf(lm).simulateLocation(loc);
		// Runs the work the delivery posted, so the text is updated before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) activity.findViewById(R.id.GPSText)).getText().toString();
	}

	private boolean listening() {
		return !shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty();
	}

	@Test
	public void launchShowsIntroAndListensToGps() {
		assertEquals(activity.getComponentName(), activity.getPackageManager()
				.resolveActivity(activity.getIntent(), 0).activityInfo.getComponentName());
		AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS Refresh Rate Meter", shadowOf(intro).getTitle());
		assertTrue(shadowOf(intro).getMessage().toString().contains("refresh rate of your internal GPS"));
		assertNotNull(activity.findViewById(R.id.GPSText));
		assertTrue(listening());
	}

	@Test
	public void fixesShowPositionAndRates() {
		fix(1000);
		// 1000 ms gives 1 Hz and 250 ms gives 4 Hz; Mean 2.0 equals (1 + 1 + 4) / 3, as if one
		// extra 1 Hz sample is averaged in, while Min and Max come from the fixes alone.
		assertEquals("GPS Inputs\n\nLatitude: 48.5\nLongitude: -2.25\n\n\nGPS Refresh Rates\n\n"
				+ "Current : 4.0 Hz\nMean : 2.0 Hz\nMax : 4.0 Hz\nMin : 1.0 Hz", fix(250));
	}

	@Test
	public void runCompletesAfterHundredFixes() {
		for (int n = 1; n < 100; n++) assertFalse(fix(100).contains("complete"));
		assertTrue(listening());
		// The hundredth fix ends the run: 100 samples of 10 Hz plus that extra 1 Hz give 1001 /
		// 101, and the float's string form must match the shown text exactly.
		assertTrue(fix(100).endsWith("GPS test complete, the refresh rate of your GPS is :" + 1001f / 101 + " Hz"));
		assertFalse(listening());
	}

	@Test
	public void outOfRangeSampleDiscardsRun() {
		fix(10); // 100 Hz
		// 2.5 equals (1 + 4) / 2, so the 100 Hz sample emptied the run and the 250 ms fix started
		// it over.
		assertTrue(fix(250).contains("Mean : 2.5 Hz"));
		fix(3000); // 0.33 Hz
		assertTrue(fix(250).contains("Mean : 2.5 Hz"));
		fix(20); // 50 Hz and 0.4 Hz are still kept
		fix(2500);
		assertTrue(fix(250).contains("Max : 50.0 Hz"));
	}

	@Test
	public void pauseStopsUpdatesAndResumeRestartsThem() {
		controller.pause();
		assertFalse(listening());
		controller.resume();
		assertTrue(listening());
	}

	@Test
	public void aboutMarketButtonOpensMarketSearch() {
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals(2, menu.size());
		assertEquals("About", menu.findItem(gpsrrm.ABOUT_ID).getTitle());
		assertEquals("Reset", menu.findItem(gpsrrm.RESET_ID).getTitle());
		shadowOf(activity).clickMenuItem(gpsrrm.ABOUT_ID);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About", shadowOf(about).getTitle());
		about.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The neutral button must start a VIEW intent with exactly this search URI.
		assertEquals("http://market.android.com/search?q=pub:ExampleDeveloper", market.getDataString());
	}

	@Test
	public void resetStartsStatisticsOver() {
		fix(1000);
		fix(250);
		shadowOf(activity).clickMenuItem(gpsrrm.RESET_ID);
		// After reset only the 500 ms fix counts: Mean 1.5 equals (1 + 2) / 2, and Min and Max are
		// both 2.0.
		assertTrue(fix(500).endsWith("Current : 2.0 Hz\nMean : 1.5 Hz\nMax : 2.0 Hz\nMin : 2.0 Hz"));
	}
}
