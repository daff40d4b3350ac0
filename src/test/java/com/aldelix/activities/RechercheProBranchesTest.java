/*
 * Taps MainActivity's professional-search tile for different accounts and checks where each tap
 * leads: a browser view, a closing alert, the in-app partner web page or RechercheProActivity.
 * Only the two strings passed to tapRechercheProTile differ between tests.
 */
package com.aldelix.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.aldelix.R;
import com.aldelix.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.aldelix.TestSupport.next;
import static com.aldelix.TestSupport.started;
import static com.aldelix.TestSupport.tapRechercheProTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's "recherche pro" tile, by the member's network (monReseauGeoLoc). */
@RunWith(RobolectricTestRunner.class)
public class RechercheProBranchesTest {

	@Test
	public void network4OpensItsSiteInTheBrowser() {
		// Both the action and the full URL string must match, so any change to the site's path or
		// query breaks this test.
		Intent browser = started(tapRechercheProTile("h7reseau4", "Reseau4!"));
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://geoloc.reseau4.example/recherche", browser.getDataString());
	}

	@Test
	public void aNetworkWithoutSiteShowsTheContactNumberThenCloses() {
		MainActivity main = tapRechercheProTile("h7reseau6", "Reseau6!");
		assertEquals("Désolé, nous ne pouvons accéder à votre espace de géolocalisation. Merci de bien vouloir reessayer "
				+ "dans quelques minutes ou prendre contact avec notre service de gestion au 04 91 00 00 00", TestSupport.awaitAlert());
		// The neutral button must finish MainActivity; if it only closed the dialog, the
		// isFinishing check would fail.
		TestSupport.press(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(main.isFinishing());
	}

	@Test
	public void network9OpensTheCbpPlatformInTheBrowser() {
		Intent browser = started(tapRechercheProTile("h7reseau9", "Reseau9!"));
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://cbp.example/plateforme/geoloc", browser.getDataString());
	}

	@Test
	public void network5ShowsThePartnerPage() {
		ItelisWebViewActivity page = next(tapRechercheProTile("h7reseau5", "Reseau5!"), ItelisWebViewActivity.class);
		WebView web = (WebView) page.findViewById(R.id.itelisWebViewNavigator);
		assertEquals("https://partenaires.itelis.fr/partners?access_token=YOUR_ACCESS_TOKEN", shadowOf(web).getLastLoadedUrl());

		// The page asks for the position to find the practitioners nearby.
		boolean[] allowed = new boolean[1];
		// The chrome client's geolocation prompt is called directly, with a callback that records
		// the allow flag. allowed stays false unless the client answers through the callback
		// before the call returns.
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://partenaires.itelis.fr",
				(origin, allow, retain) -> allowed[0] = allow);
		assertTrue(allowed[0]);
	}

	@Test
	public void otherNetworksOpenTheProfessionalSearch() {
		// No assertion follows, so this passes as long as next returns for RechercheProActivity
		// without throwing.
		next(tapRechercheProTile("jdupont", "Secret123!"), RechercheProActivity.class);
	}
}
