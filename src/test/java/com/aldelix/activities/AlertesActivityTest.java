/*
 * Checks the alert-preferences screen against settings held for three accounts: the choices it
 * shows, a stored change, a refused change and a failed load. The email and push toggles act as a
 * pair, so turning push on turns email off. Each toggle's label follows its state. Toggle states
 * settle only after the server replies, so each check first waits with TestSupport.waitFor for an
 * expected state and then asserts the rest.
 */
package com.aldelix.activities;

import android.view.View;
import android.widget.ToggleButton;

import com.aldelix.R;
import com.aldelix.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.aldelix.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AlertesActivityTest {

	/**
	 * The trailing space belongs to the expected text, which is compared exactly.
	 */
	private static final String MESSAGE = "Impossible de contacter le serveur distant ";

	@Test
	public void storedChoicesAreShownAndAChangeIsStoredForTheNextVisit() {
		TestSupport.login("alertes1", "Alertes1!");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imageViewBtnAlertes).performClick();
		AlertesActivity alertes = TestSupport.next(main, AlertesActivity.class);
		// The email toggle turning on marks the end of the initial load; push must still be off at
		// that point.
		TestSupport.waitFor(() -> email(alertes).isChecked());
		assertFalse(push(alertes).isChecked());
		assertLabels(alertes, "notifications email activées", "notifications push désactivées");

		// This button reveals the reimbursements section and sets its title.
		alertes.findViewById(R.id.buttonAlerteRemboursements).performClick();
		assertEquals(View.VISIBLE, alertes.findViewById(R.id.scrollViewAlerteRemboursements).getVisibility());
		assertEquals("remboursements", text(alertes, R.id.textViewAlerteTitle));

		push(alertes).performClick();
		TestSupport.waitFor(() -> push(alertes).isChecked());
		assertFalse(email(alertes).isChecked());
		assertLabels(alertes, "notifications email désactivées", "notifications push activées");

		// A freshly built screen shows push on, so the change was stored and reloaded, not just
		// kept in the first screen's views.
		AlertesActivity next = Robolectric.buildActivity(AlertesActivity.class).setup().get();
		TestSupport.waitFor(() -> push(next).isChecked());
		assertFalse(email(next).isChecked());

		// Turning push back off leaves both toggles off; email is not switched back on.
		push(next).performClick();
		TestSupport.waitFor(() -> !push(next).isChecked());
		assertFalse(email(next).isChecked());
		assertLabels(next, "notifications email désactivées", "notifications push désactivées");
	}

	@Test
	public void aRefusedChangeShowsTheCodesMessageAndTheTogglesStay() {
		TestSupport.login("alertes2", "Alertes2!");
		AlertesActivity alertes = Robolectric.buildActivity(AlertesActivity.class).setup().get();
		// The email label reaching its off text marks the end of the load for this account.
		TestSupport.waitFor(() -> text(alertes, R.id.textViewNotifEmail).equals("notifications email désactivées"));

		// The refused change brings up the error alert and leaves both toggles and labels as they
		// were.
		email(alertes).performClick();
		assertEquals(MESSAGE, TestSupport.awaitAlert());
		assertFalse(email(alertes).isChecked());
		assertFalse(push(alertes).isChecked());
		assertLabels(alertes, "notifications email désactivées", "notifications push désactivées");
	}

	@Test
	public void settingsThatCannotBeLoadedShowTheCodesMessage() {
		TestSupport.login("alertes3", "Alertes3!");
		// Setup alone is enough to bring up the alert, with no user action.
		Robolectric.buildActivity(AlertesActivity.class).setup();
		assertEquals(MESSAGE, TestSupport.awaitAlert());
	}

	private static ToggleButton email(AlertesActivity a) {
		return (ToggleButton) a.findViewById(R.id.checkBoxAlerteNotifEmail);
	}

	private static ToggleButton push(AlertesActivity a) {
		return (ToggleButton) a.findViewById(R.id.checkBoxAlerteNotifPush);
	}

	private static void assertLabels(AlertesActivity a, String email, String push) {
		assertEquals(email, text(a, R.id.textViewNotifEmail));
		assertEquals(push, text(a, R.id.textViewNotifPush));
	}
}
