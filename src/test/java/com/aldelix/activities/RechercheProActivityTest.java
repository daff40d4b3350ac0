package com.aldelix.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.aldelix.R;
import com.aldelix.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechercheProActivityTest {

	static final String NO_POSITION = "La localisation n'est pas activée. Voulez-vous ouvrir les paramètres de localisation ?";
	static final String MISSING_INPUT = "Veuillez renseigner le code postal et séléctionner une ville";

	@Test
	public void findsOpticiansOfAChosenTownAndOpensTheWayToOne() {
		RechercheProActivity recherche = Robolectric.buildActivity(RechercheProActivity.class).setup().get();
		TextView ville = townsOf(recherche, "13520");
		assertEquals("Sélectionnez une ville...", ville.getText().toString());
		ville.performClick();
		ShadowAlertDialog villes = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("LES BAUX-DE-PROVENCE", "MAUSSANE-LES-ALPILLES", "PARADOU"), Arrays.asList(villes.getItems()));
		villes.clickOnItem(1);
		assertEquals("MAUSSANE-LES-ALPILLES", ville.getText().toString());

		recherche.findViewById(R.id.imageViewBtnRechercheLaunch).performClick();
		MapProActivity map = next(recherche, MapProActivity.class);

		assertEquals("optique", ((TextView) map.findViewById(R.id.textViewCategory)).getText().toString());
		assertEquals(Arrays.asList("BLANC \n04 90 54 10 10", "CHAUVET \n04 90 54 20 20"), markerTitles(map));
		View window = tapMarker(map, "CHAUVET");
		assertEquals("CHAUVET \n04 90 54 20 20", ((TextView) ((ViewGroup) window).getChildAt(0)).getText().toString());
		window.performClick();
		Intent way = started(map);
		assertEquals(Intent.ACTION_VIEW, way.getAction());
		assertEquals("http://maps.google.com/maps?q=loc:43.7230,4.8070", way.getDataString());
	}

	@Test
	public void findsDentistsAroundThePositionAndRoutesFromIt() {
		givePosition(43.2965, 5.3698);
		RechercheProActivity recherche = Robolectric.buildActivity(RechercheProActivity.class).setup().get();
		recherche.findViewById(R.id.checkBoxRechercheDentaire).performClick();
		recherche.findViewById(R.id.checkBoxRechercheAProximite).performClick();
		assertEquals(View.GONE, recherche.findViewById(R.id.relativeLayoutRechercheCodePostal).getVisibility());

		recherche.findViewById(R.id.imageViewBtnRechercheLaunch).performClick();
		MapProActivity map = next(recherche, MapProActivity.class);

		assertEquals("dentaire", ((TextView) map.findViewById(R.id.textViewCategory)).getText().toString());
		assertEquals(Arrays.asList("FAURE \n04 91 33 50 50", "ROUSSEL \n04 91 48 60 60"), markerTitles(map));
		tapMarker(map, "FAURE").performClick();
		assertEquals("http://maps.google.com/maps?saddr=43.2965,5.3698&daddr=43.2934,5.3770",
				started(map).getDataString());
	}

	@Test
	public void withoutPositionAroundMeOffersTheLocationSettings() {
		RechercheProActivity recherche = Robolectric.buildActivity(RechercheProActivity.class).setup().get();
		View aroundMe = recherche.findViewById(R.id.checkBoxRechercheAProximite);
		aroundMe.performClick();
		assertEquals(NO_POSITION, TestSupport.alertMessage());
		assertFalse(((ToggleButton) aroundMe).isChecked());

		// Permission and provider, but no fix yet.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		aroundMe.performClick();
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(NO_POSITION, TestSupport.alertMessage());
		settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(recherche).getAction());
	}

	@Test
	public void searchNeedsPostalCodeAndTownAndReportsNoResult() {
		RechercheProActivity recherche = Robolectric.buildActivity(RechercheProActivity.class).setup().get();
		View launch = recherche.findViewById(R.id.imageViewBtnRechercheLaunch);
		launch.performClick();
		assertEquals(MISSING_INPUT, TestSupport.alertMessage());

		TextView ville = townsOf(recherche, "13520");
		launch.performClick();
		assertEquals(MISSING_INPUT, TestSupport.alertMessage());

		ville.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		recherche.findViewById(R.id.checkBoxRechercheDentaire).performClick();
		launch.performClick();
		awaitMessage("Aucun praticien trouvé. Merci de réessayer avec un autre code postal.");
	}

	// ------------------------------------------------------------------ helpers

	/** Types the postal code, sends it from the keyboard and waits for its towns. */
	private static TextView townsOf(RechercheProActivity recherche, String cp) {
		EditText codePostal = (EditText) recherche.findViewById(R.id.editTextRechercheCodePostal);
		codePostal.setText(cp);
		codePostal.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TextView ville = (TextView) recherche.findViewById(R.id.textViewRechercheVille);
		TestSupport.waitFor(() -> ville.getVisibility() == View.VISIBLE);
		return ville;
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Location permission granted, GPS on, and a fix at this position. */
	static void givePosition(double latitude, double longitude) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(fix);
	}

	static void awaitMessage(String message) {
		TestSupport.waitFor(() -> message.equals(TestSupport.alertMessage()));
	}

	/** Waits for the activity to start something other than the location permission prompt. */
	static Intent started(Activity from) {
		TestSupport.waitFor(() -> {
			Intent next = shadowOf(from).peekNextStartedActivity();
			if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()))
				shadowOf(from).getNextStartedActivity();
			return shadowOf(from).peekNextStartedActivity() != null;
		});
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits for the activity to start the next screen, checks it and builds it. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = started(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static ViewGroup mapView(FragmentActivity map) {
		return (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
	}

	/** What each marker on the map is labelled with, in order. */
	static List<String> markerTitles(FragmentActivity map) {
		ViewGroup markers = (ViewGroup) mapView(map).getChildAt(0);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < markers.getChildCount(); i++)
			titles.add(String.valueOf(markers.getChildAt(i).getContentDescription()));
		return titles;
	}

	/** Taps the marker whose label holds this text and answers the info window it opens. */
	static View tapMarker(FragmentActivity map, String label) {
		ArrayList<View> found = new ArrayList<>();
		mapView(map).findViewsWithText(found, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertEquals(1, found.size());
		found.get(0).performClick();
		return mapView(map).getChildAt(mapView(map).getChildCount() - 1);
	}
}
