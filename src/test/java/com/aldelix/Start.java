package com.aldelix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays the host. It launches the manifest's LAUNCHER activity, runs the main
 * looper until that screen hands over, and prints the activity in front with its visible texts.
 * Run it with: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		Activity front = launchActivity(launcher.activityInfo.name, launch);
		Intent next;
		while ((next = handOver(front)) != null)
			front = launchActivity(next.getComponent().getClassName(), next);
		System.out.println("Activity in front: " + front.getClass().getName());
		printTexts(front.getWindow().getDecorView());
	}

	private static Activity launchActivity(String name, Intent intent) throws ClassNotFoundException {
		System.out.println("Launching " + name);
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	/** Runs the main looper for a few seconds and answers the activity that the screen started, if any. */
	private static Intent handOver(Activity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void printTexts(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
			System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText() + hint);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				printTexts(group.getChildAt(i));
		}
	}
}
