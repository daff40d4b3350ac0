package com.aldelix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelix.activities.DateEffetActivity;
import com.aldelix.activities.EditDossierActivity;
import com.aldelix.activities.MainActivity;
import com.aldelix.activities.MonDossierActivity;
import com.aldelix.data.DataManager;
import com.aldelix.webservices.balooClient;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: waiting for the app's background calls to the stub server, logging in, reading and
 * answering alerts, opening the started screens, and the steps that several screens' tests go through.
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

	/** Taps a button of the alert shown last and runs what the tap posts. */
	public static void press(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static void assertStarted(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	/** Waits for the activity to start something other than the location permission prompt. */
	public static Intent started(Activity from) {
		waitFor(() -> {
			Intent next = shadowOf(from).peekNextStartedActivity();
			if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()))
				shadowOf(from).getNextStartedActivity();
			return shadowOf(from).peekNextStartedActivity() != null;
		});
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits for the activity to start the next screen, checks it and builds it. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		return start(started(from), screen);
	}

	/** Checks that the Intent starts this screen and builds the screen from it. */
	public static <T extends Activity> T start(Intent intent, Class<T> screen) {
		assertStarted(screen, intent);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	// ------------------------------------------------------------------ PDF documents

	/** Installs an app that views PDF files. */
	public static void installPdfViewer() {
		ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(viewer);
		try {
			IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW, "application/pdf");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			pm.addIntentFilterForActivity(viewer, filter);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the PDF viewer to be started and checks how it is asked to show the file. */
	public static Intent awaitViewer(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		return view;
	}

	/** The downloaded document in the cache's pdf folder, as text (ISO-8859-1). */
	public static String pdf(Activity activity, String name) {
		try {
			String pdf = new String(Files.readAllBytes(new File(activity.getExternalCacheDir(), "pdf/" + name).toPath()),
					StandardCharsets.ISO_8859_1);
			assertTrue(pdf.startsWith("%PDF-") && pdf.trim().endsWith("%%EOF"));
			return pdf;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	// ------------------------------------------------------------------ position and maps

	public static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Location permission granted, GPS on, and a fix at this position. */
	public static void givePosition(double latitude, double longitude) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(fix);
	}

	/** A device without a geocoder backend: reverse geocoding answers null. */
	@Implements(Geocoder.class)
	public static class ShadowGeocoderWithoutBackend {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return null;
		}
	}

	private static ViewGroup mapView(FragmentActivity map) {
		return (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
	}

	/** What each marker on the map is labelled with, in order. */
	public static List<String> markerTitles(FragmentActivity map) {
		ViewGroup markers = (ViewGroup) mapView(map).getChildAt(0);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < markers.getChildCount(); i++)
			titles.add(String.valueOf(markers.getChildAt(i).getContentDescription()));
		return titles;
	}

	/** Taps the marker whose label holds this text and answers the info window it opens. */
	public static View tapMarker(FragmentActivity map, String label) {
		ArrayList<View> found = new ArrayList<>();
		mapView(map).findViewsWithText(found, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertEquals(1, found.size());
		found.get(0).performClick();
		return mapView(map).getChildAt(mapView(map).getChildCount() - 1);
	}

	/** Logs in and taps the menu's "recherche pro" tile. */
	public static MainActivity tapRechercheProTile(String login, String password) {
		login(login, password);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imageViewBtnRecherchePro).performClick();
		return main;
	}

	// ------------------------------------------------------------------ Mon dossier changes

	public static final String CHANGES_TAKEN = "Nous avons bien pris en compte vos modifications, vous allez recevoir un email de confirmation.";

	public static MonDossierActivity openDossier(String login, String password) {
		login(login, password);
		return Robolectric.buildActivity(MonDossierActivity.class).setup().get();
	}

	/** Opens the edit screen of a contact row of Mon dossier and switches it to editing. */
	public static EditDossierActivity editDossierRow(MonDossierActivity dossier, int row) {
		dossier.findViewById(row).performClick();
		EditDossierActivity edit = start(shadowOf(dossier).getNextStartedActivityForResult().intent, EditDossierActivity.class);
		edit.findViewById(R.id.right_btn).performClick();
		return edit;
	}

	/** Types the value in the edit screen, submits it and returns the Intent of the started DateEffet screen. */
	public static Intent submitEdit(EditDossierActivity edit, String value) {
		((EditText) edit.findViewById(R.id.editTextDossierEdit)).setText(value);
		edit.findViewById(R.id.right_btn).performClick();
		return shadowOf(edit).getNextStartedActivityForResult().intent;
	}

	/** DateEffet's Valider: confirms, acknowledges the success and hands the result back to the caller. */
	public static void validateDateEffet(DateEffetActivity date, Activity caller, Intent toDate) {
		date.findViewById(R.id.buttonDateEffetValider).performClick();
		assertTrue(alertMessage().startsWith("Confirmez-vous la modification de vos coordonnées ?"));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(CHANGES_TAKEN, awaitAlert());
		press(AlertDialog.BUTTON_NEUTRAL);
		handBack(date, caller, toDate);
	}

	public static void handBack(Activity child, Activity parent, Intent started) {
		assertTrue(child.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
		shadowOf(parent).receiveResult(started, Activity.RESULT_OK, shadowOf(child).getResultIntent());
	}
}
