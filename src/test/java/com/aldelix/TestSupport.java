package com.aldelix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.aldelix.data.DataManager;
import com.aldelix.webservices.balooClient;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: waiting for the app's background calls to the stub server, logging in, reading alerts.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds (the server calls run on background threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through balooClient, as Accueil does, so that DataManager holds the account. */
	public static void login(String login, String password) {
		final boolean[] done = new boolean[2];
		balooClient.getInstance().getAuthentificationWithSoap(RuntimeEnvironment.getApplication(), login, password,
				new balooClient.OnFinishClientListener() {
					@Override
					public void onFinishClient(boolean response) {
					}

					@Override
					public void onFinishClient(boolean response, String retour) {
						done[1] = response;
						done[0] = true;
					}

					@Override
					public void onFinishClient(boolean response, String message1, String message2) {
					}

					@Override
					public void onFinishClient(boolean response, Vector vector) {
					}
				});
		waitFor(() -> done[0]);
		assertTrue("login " + login, done[1]);
		DataManager.getInstance(RuntimeEnvironment.getApplication()).setCurrentTimePaused(System.currentTimeMillis());
	}

	/** The message of the alert shown last and still showing (progress dialogs aside), or null. */
	public static String alertMessage() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				TextView message = dialog.findViewById(android.R.id.message);
				return message == null ? null : message.getText().toString();
			}
		}
		return null;
	}

	/**
	 * FileProvider keeps the folders it serves in a static cache, while each test gets new app folders:
	 * tests that share files call this first.
	 */
	public static void forgetFileProviderRoots() {
		ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
	}

	/** Waits until the progress dialog of a server call has made way for the answer. */
	public static void awaitAnswer() {
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Waits for the server's answer and answers the message of the alert that it shows. */
	public static String awaitAlert() {
		awaitAnswer();
		waitFor(() -> alertMessage() != null);
		return alertMessage();
	}
}
