/*
 * Checks Splashscreen's delayed handoff to Accueil by advancing the main looper's clock by hand,
 * so no real time passes. It also checks that pausing the splash stops the handoff while still
 * finishing it.
 */
package com.aldelix.activities;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.aldelix.TestSupport.assertStarted;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {

	@Test
	public void handsOverToAccueilAfterItsDelay() {
		Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		// 1900 + 200 = 2100 ms in all, so the handoff delay must be over 1900 ms and at most 2100
		// ms; a delay outside that window breaks this test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertStarted(Accueil.class, shadowOf(splash).getNextStartedActivity());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void pausedSplashDoesNotStartAccueil() {
		ActivityController<Splashscreen> controller = Robolectric.buildActivity(Splashscreen.class).setup();
		controller.pause();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		assertTrue(controller.get().isFinishing());
	}
}
