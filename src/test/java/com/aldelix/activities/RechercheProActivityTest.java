/*
 * Tests the practitioner search screen. A postal code sent from the keyboard loads its towns
 * asynchronously; the user then chooses a town and a care category, and launching the search opens
 * a map activity. On the map, a marker's info window leads to a directions intent. A second path
 * uses a given device position, with the geocoder shadowed, so no postal code is needed. A third
 * checks that "around me" without a position offers the location settings, and the last covers an
 * unknown postal code, missing input and an empty result.
 */
package com.aldelix.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.aldelix.R;
import com.aldelix.TestSupport;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.aldelix.TestSupport.givePosition;
import static com.aldelix.TestSupport.locationManager;
import static com.aldelix.TestSupport.markerTitles;
import static com.aldelix.TestSupport.next;
import static com.aldelix.TestSupport.started;
import static com.aldelix.TestSupport.tapMarker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechercheProActivityTest {

	/**
	 * These messages are compared verbatim with the app's alerts.
	 */
	private static final String NO_POSITION = "La localisation n'est pas activée. Voulez-vous ouvrir les paramètres de localisation ?";
	private static final String MISSING_INPUT = "Veuillez renseigner le code postal et séléctionner une ville";
	private static final String UNKNOWN_POSTAL_CODE = "Désolé, nous ne connaissons pas ce code postal. Merci de réessayer avec un autre code postal.";

	@Test
	public void findsOpticiansOfAChosenTownAndOpensTheWayToOne() {
		RechercheProActivity recherche = Robolectric.buildActivity(RechercheProActivity.class).setup().get();
		// Towns load after a server answer, and townsOf waits until the town field is visible.
		TextView ville = townsOf(recherche, "13520");
		assertEquals("Sélectionnez une ville...", ville.getText().toString());
		ville.performClick();
		ShadowAlertDialog villes = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Index 1 of the towns dialog, chosen next, is the second town in this order.
		assertEquals(Arrays.asList("LES BAUX-DE-PROVENCE", "MAUSSANE-LES-ALPILLES", "PARADOU"), Arrays.asList(villes.getItems()));
		villes.clickOnItem(1);
		assertEquals("MAUSSANE-LES-ALPILLES", ville.getText().toString());

		recherche.findViewById(R.id.imageViewBtnRechercheLaunch).performClick();
		// No category box is clicked in this test, and the map shows the optique category.
		MapProActivity map = next(recherche, MapProActivity.class);

		assertEquals("optique", TestSupport.text(map, R.id.textViewCategory));
		// Each marker title is the name, a space, a line break and the phone number.
		assertEquals(Arrays.asList("BLANC \n04 90 54 10 10", "CHAUVET \n04 90 54 20 20"), markerTitles(map));
		View window = tapMarker(map, "CHAUVET");
		// tapMarker returns the info window view, whose first child holds the marker title.
		assertEquals("CHAUVET \n04 90 54 20 20", ((TextView) ((ViewGroup) window).getChildAt(0)).getText().toString());
		window.performClick();
		Intent way = started(map);
		assertEquals(Intent.ACTION_VIEW, way.getAction());
		// With no position, the route URL carries only the destination, as loc:latitude,longitude.
		assertEquals("http://maps.google.com/maps?q=loc:43.7230,4.8070", way.getDataString());
	}

	@Test
	@Config(shadows = TestSupport.ShadowGeocoderWithoutBackend.class)
	public void findsDentistsAroundThePositionAndRoutesFromIt() {
		// The position is given before the screen exists; the route checked below starts from
		// these coordinates.
		givePosition(43.2965, 5.3698);
		RechercheProActivity recherche = Robolectric.buildActivity(RechercheProActivity.class).setup().get();
		recherche.findViewById(R.id.checkBoxRechercheDentaire).performClick();
		recherche.findViewById(R.id.checkBoxRechercheAProximite).performClick();
		// "Around me" hides the postal code row, so no postal code is needed.
		assertEquals(View.GONE, recherche.findViewById(R.id.relativeLayoutRechercheCodePostal).getVisibility());

		recherche.findViewById(R.id.imageViewBtnRechercheLaunch).performClick();
		MapProActivity map = next(recherche, MapProActivity.class);

		assertEquals("dentaire", TestSupport.text(map, R.id.textViewCategory));
		assertEquals(Arrays.asList("FAURE \n04 91 33 50 50", "ROUSSEL \n04 91 48 60 60"), markerTitles(map));
		tapMarker(map, "FAURE").performClick();
		// With a position, saddr is the given position and daddr is the practitioner's
		// coordinates.
		assertEquals("http://maps.google.com/maps?saddr=43.2965,5.3698&daddr=43.2934,5.3770",
				started(map).getDataString());
	}

	@Test
	public void withoutPositionAroundMeOffersTheLocationSettings() {
		RechercheProActivity recherche = Robolectric.buildActivity(RechercheProActivity.class).setup().get();
		View aroundMe = recherche.findViewById(R.id.checkBoxRechercheAProximite);
		aroundMe.performClick();
		// There is no permission and no provider yet, so the check is refused and the toggle stays
		// off.
		assertEquals(NO_POSITION, TestSupport.alertMessage());
		assertFalse(((ToggleButton) aroundMe).isChecked());

		// Permission and provider, but no fix yet.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		aroundMe.performClick();
		// With no fix the same alert appears, and its positive button opens the location settings.
		assertEquals(NO_POSITION, TestSupport.alertMessage());
		TestSupport.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(recherche).getAction());
	}

	@Test
	public void searchNeedsAKnownPostalCodeAndTownAndReportsNoResult() {
		RechercheProActivity recherche = Robolectric.buildActivity(RechercheProActivity.class).setup().get();
		View launch = recherche.findViewById(R.id.imageViewBtnRechercheLaunch);
		sendPostalCode(recherche, "99999");
		// The unknown code is reported after the server answers.
		assertEquals(UNKNOWN_POSTAL_CODE, TestSupport.awaitAlert());
		// Dismissed so that the next alertMessage reads a new alert.
		TestSupport.press(AlertDialog.BUTTON_NEUTRAL);

		TextView ville = townsOf(recherche, "13520");
		launch.performClick();
		// A postal code with no town chosen is refused locally.
		assertEquals(MISSING_INPUT, TestSupport.alertMessage());

		ville.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		recherche.findViewById(R.id.checkBoxRechercheDentaire).performClick();
		launch.performClick();
		// The search returns no practitioner for this town and category, so the answer is an alert
		// and no map opens.
		assertEquals("Aucun praticien trouvé. Merci de réessayer avec un autre code postal.", TestSupport.awaitAlert());
	}

	// ------------------------------------------------------------------ helpers

	/** Types the postal code and sends it from the keyboard. */
	private static void sendPostalCode(RechercheProActivity recherche, String cp) {
		EditText codePostal = (EditText) recherche.findViewById(R.id.editTextRechercheCodePostal);
		codePostal.setText(cp);
		// Sending the search editor action starts the town lookup; setting the text alone does
		// not.
		codePostal.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Sends the postal code and waits for its towns. */
	private static TextView townsOf(RechercheProActivity recherche, String cp) {
		sendPostalCode(recherche, cp);
		TextView ville = (TextView) recherche.findViewById(R.id.textViewRechercheVille);
		// The town field becoming visible is the sign that the towns have arrived.
		TestSupport.waitFor(() -> ville.getVisibility() == View.VISIBLE);
		return ville;
	}
}
