/*
 * Tests the password change screen opened with the extras used right after login. submit fills the
 * three fields, taps the action bar's right button, returns the alert message and then dismisses
 * the alert, so several local refusals can be checked on one screen instance. A wrong old password
 * passes those checks and is refused by the server, so that test waits for the answer instead.
 */
package com.aldelix.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.aldelix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.aldelix.TestSupport.alertMessage;
import static com.aldelix.TestSupport.awaitAnswer;
import static com.aldelix.TestSupport.login;
import static com.aldelix.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The screen as Accueil starts it after login: no back button, no confirmation dialog. */
@RunWith(RobolectricTestRunner.class)
public class ModifMotDePasseActivityTest {

	/**
	 * Built fresh for each test by openAfterLogin.
	 */
	private ModifMotDePasseActivity modif;

	@Before
	public void openAfterLogin() {
		login("jdupont", "Secret123!");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifMotDePasseActivity.class)
				.putExtra("displayBackButtonExtra", false).putExtra("titleExtra", "")
				.putExtra("displayConfirmationDialogExtra", false);
		modif = Robolectric.buildActivity(ModifMotDePasseActivity.class, intent).setup().get();
	}

	private void fillAndFinish(String oldPassword, String newPassword, String confirmation) {
		((EditText) modif.findViewById(R.id.editTextModifProfilAncienMotDePasse)).setText(oldPassword);
		((EditText) modif.findViewById(R.id.editTextModifProfilNouveauMotDePasse)).setText(newPassword);
		((EditText) modif.findViewById(R.id.editTextModifProfilConfirmationMotDePasse)).setText(confirmation);
		// The finish button sits in the action bar's custom view, not in the content layout.
		modif.getSupportActionBar().getCustomView().findViewById(R.id.right_btn).performClick();
	}

	private String submit(String oldPassword, String newPassword, String confirmation) {
		fillAndFinish(oldPassword, newPassword, confirmation);
		String message = alertMessage();
		// Dismisses the alert so that the next submit's alertMessage reads a new one.
		press(AlertDialog.BUTTON_NEUTRAL);
		return message;
	}

	@Test
	public void localChecksRefuseBeforeAnyServerCall() {
		assertEquals(modif.getString(R.string.modifMotDePasseActivity_newConfirmDifferentMessage),
				submit("Secret123!", "Nouveau2024!", "Nouveau2024?"));
		String invalid = modif.getString(R.string.modifMotDePasseActivity_invalidPasswordMessage);
		// Both samples match their confirmation. The first is seven characters long, and the
		// second has no upper case letter and no symbol.
		assertEquals(invalid, submit("Secret123!", "Ab1!xyz", "Ab1!xyz"));
		assertEquals(invalid, submit("Secret123!", "nouveaumotdepasse1", "nouveaumotdepasse1"));
		assertEquals(modif.getString(R.string.modifMotDePasseActivity_newOldSameMessage),
				submit("Secret123!", "Secret123!", "Secret123!"));
		// None of these refusals closes the screen.
		assertFalse(modif.isFinishing());
	}

	@Test
	public void wrongOldPasswordIsReportedFromTheServer() {
		fillAndFinish("Secret999!", "Nouveau2024!", "Nouveau2024!");
		// This input passes the local checks, so the refusal comes from the server and must be
		// awaited.
		awaitAnswer();

		assertEquals("L'ancien mot de passe est incorrect.", alertMessage());
		assertFalse(modif.isFinishing());
	}
}
