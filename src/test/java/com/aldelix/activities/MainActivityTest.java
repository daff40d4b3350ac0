/*
 * Checks the home screen. Menu bits from the server hide tiles, and a cleared pro bit removes the
 * search block and widens the logo. Logout asks first and then goes back to Accueil. A session
 * ends once the app has been in the background past ten minutes. The login and the session time
 * are read from and written to the DataManager singleton.
 */
package com.aldelix.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.aldelix.R;
import com.aldelix.data.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.aldelix.TestSupport.alertMessage;
import static com.aldelix.TestSupport.assertStarted;
import static com.aldelix.TestSupport.login;
import static com.aldelix.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The same instance the activities use, so the tests can read or change the session they see.
	 */
	private static DataManager dataManager() {
		return DataManager.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void menuBitsFromTheServerHideTheirTiles() {
		login("sdurand", "Visible5!");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// This user's server bits hide only the reimbursement tile, and as INVISIBLE, so it keeps
		// its place in the layout.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.linearLayoutRemboursement).getVisibility());
		for (int id : new int[] { R.id.linearLayoutDossier, R.id.linearLayoutDecomptes, R.id.linearLayoutCarte,
				R.id.linearLayoutContact, R.id.linearLayoutFaq, R.id.relativeLayoutPro })
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
	}

	@Test
	public void zeroProBitRemovesTheSearchBlockAndWidensTheLogo() {
		login("jdupont", "Secret123!");
		// Overwrites the bits before the activity is built, since it reads them when it is
		// created. In 0b1101111 only the fifth bit from the right is clear.
		dataManager().getmCurrentAssure().setMnuVisibilite(0b1101111);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(View.GONE, main.findViewById(R.id.relativeLayoutPro).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.frameLayoutMargeMain).getVisibility());
		// With the block gone the logo's layout weight becomes 2, and a margin frame is shown.
		assertEquals(2.0f, ((LinearLayout.LayoutParams) main.findViewById(R.id.imageViewLogoMain).getLayoutParams()).weight, 0f);
		assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutFaq).getVisibility());
	}

	@Test
	public void logoutAsksThenReturnsToAccueil() {
		login("jdupont", "Secret123!");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		main.findViewById(R.id.imageViewBtnDeconnexion).performClick();
		assertEquals("Voulez-vous vraiment vous déconnecter ?", alertMessage());
		press(AlertDialog.BUTTON_NEGATIVE);
		// The negative button dismisses the dialog without starting anything.
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.imageViewBtnDeconnexion).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertStarted(Accueil.class, shadowOf(main).getNextStartedActivity());
		assertTrue(main.isFinishing());
		// Confirming starts Accueil, finishes the home screen and clears the current insured
		// person.
		assertNull(dataManager().getmCurrentAssure());
	}

	@Test
	public void sessionEndsAfterTenMinutesInTheBackground() {
		login("jdupont", "Secret123!");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

		controller.pause().stop();
		// Nine minutes back is under the limit, so resuming starts nothing.
		dataManager().setCurrentTimePaused(System.currentTimeMillis() - 9 * 60 * 1000);
		controller.restart().resume();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());

		controller.pause().stop();
		// Eleven minutes back is past the limit, so resuming logs out as a manual logout does.
		dataManager().setCurrentTimePaused(System.currentTimeMillis() - 11 * 60 * 1000);
		controller.restart().resume();
		assertStarted(Accueil.class, shadowOf(controller.get()).getNextStartedActivity());
		assertTrue(controller.get().isFinishing());
		assertNull(dataManager().getmCurrentAssure());
	}
}
