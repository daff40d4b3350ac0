/*
 * Checks the search for partner practitioners. A postal code search shows opticians on a map. A
 * search around the device's position with the dental box ticked shows dentists. With neither a
 * code nor a position, the search shows alerts. Tapping a marker's info window starts an external
 * maps link built from coordinates.
 */
package com.aldelix.activities;

import android.view.View;
import android.widget.EditText;

import com.aldelix.R;
import com.aldelix.TestSupport;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.aldelix.TestSupport.givePosition;
import static com.aldelix.TestSupport.markerTitles;
import static com.aldelix.TestSupport.next;
import static com.aldelix.TestSupport.started;
import static com.aldelix.TestSupport.tapMarker;
import static com.aldelix.TestSupport.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ItelisActivityTest {

	@Before
	public void logIn() {
		TestSupport.login("jdupont", "Secret123!");
	}

	@Test
	public void findsTheNetworksOpticiansOfAPostalCode() {
		ItelisActivity itelis = Robolectric.buildActivity(ItelisActivity.class).setup().get();
		((EditText) itelis.findViewById(R.id.editTextRechercheCodePostal)).setText("13008");
		itelis.findViewById(R.id.imageViewBtnRechercheLaunch).performClick();
		ItelisMapActivity map = next(itelis, ItelisMapActivity.class);

		// No category box is ticked, and the map reports the optical category.
		assertEquals("optique", text(map, R.id.textViewCategory));
		assertEquals(Arrays.asList("Optique Prado", "PERRIN OPTIQUE SARL"), markerTitles(map));
		View window = tapMarker(map, "PERRIN");
		assertEquals("PERRIN OPTIQUE SARL", text(window, R.id.title));
		assertEquals("Tel : 04 91 76 30 30", text(window, R.id.snippet));
		// The address keeps the server's spacing, including trailing spaces, across two lines.
		assertEquals("2 rue Paradis Résidence Le Parc \n13008 MARSEILLE 8E ", text(window, R.id.snippet2));
		window.performClick();
		// For a postal-code search the link is a single point at the optician's coordinates.
		assertEquals("http://maps.google.com/maps?q=loc:43.2650,5.3850", started(map).getDataString());
	}

	@Test
	@Config(shadows = TestSupport.ShadowGeocoderWithoutBackend.class)
	public void findsTheNetworksDentistsAroundThePosition() {
		// Sets the position that the proximity search reads.
		givePosition(43.2965, 5.3698);
		ItelisActivity itelis = Robolectric.buildActivity(ItelisActivity.class).setup().get();
		itelis.findViewById(R.id.checkBoxRechercheDentaire).performClick();
		itelis.findViewById(R.id.checkBoxRechercheAProximite).performClick();
		itelis.findViewById(R.id.imageViewBtnRechercheLaunch).performClick();
		ItelisMapActivity map = next(itelis, ItelisMapActivity.class);

		assertEquals("dentaire", text(map, R.id.textViewCategory));
		assertEquals(Arrays.asList("Dr. FAURE Hélène"), markerTitles(map));
		tapMarker(map, "FAURE").performClick();
		// A proximity search links directions: saddr is the position given above and daddr is the
		// dentist's.
		assertEquals("http://maps.google.com/maps?saddr=43.2965,5.3698&daddr=43.2934,5.3770", started(map).getDataString());
	}

	@Test
	public void searchNeedsAPostalCodeOrAPosition() {
		ItelisActivity itelis = Robolectric.buildActivity(ItelisActivity.class).setup().get();
		itelis.findViewById(R.id.imageViewBtnRechercheLaunch).performClick();
		// With no postal code and no proximity box, the search is refused.
		assertEquals("Veuillez renseigner le code postal et séléctionner une ville", TestSupport.alertMessage());

		// No position was given in this test, so ticking proximity asks whether to open the
		// location settings.
		itelis.findViewById(R.id.checkBoxRechercheAProximite).performClick();
		assertEquals("La localisation n'est pas activée. Voulez-vous ouvrir les paramètres de localisation ?",
				TestSupport.alertMessage());
	}
}
