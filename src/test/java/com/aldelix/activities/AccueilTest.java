/*
 * Drives the Accueil login screen through each result of pressing Accéder: empty fields, accepted
 * and refused credentials, an account without an email, one with a temporary password, one with
 * both, and the lost-password link. Each test builds a fresh Accueil, types credentials with
 * logIn, then reads the alert or the intent that follows. Follow-up screens are opened with
 * openForResult and answered with returnResult. That order matters: the first only peeks at the
 * queued request and the second removes it. Several tests then build another Accueil to check what
 * the first login left behind.
 */
package com.aldelix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.aldelix.R;
import com.aldelix.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.aldelix.TestSupport.alertMessage;
import static com.aldelix.TestSupport.assertStarted;
import static com.aldelix.TestSupport.awaitAnswer;
import static com.aldelix.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccueilTest {

	@Test
	public void emptyLoginOrPasswordIsRefusedWithoutCallingTheServer() {
		// setup() takes the activity through create, start and resume, so its views exist and
		// accept clicks.
		Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		((EditText) accueil.findViewById(R.id.editTextLogin)).setText("jdupont");

		// Only the login was typed, so the empty password must stop the click at the local check,
		// before any server call.
		accueil.findViewById(R.id.imageViewBtnAcceder).performClick();

		// getLatestDialog returns the most recently shown dialog, which here is the refusal alert.
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("Merci de saisir l'ensemble des informations",
				((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		// The progress dialog opens before any server call; only the alert was shown.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void goodCredentialsOpenTheMenuAndRememberedLoginIsRestored() {
		Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		// Ticking the remember toggle before logging in is what makes the next Accueil prefill the
		// login.
		accueil.findViewById(R.id.checkBoxIdentifiants).performClick();
		logIn(accueil, "jdupont", "Secret123!");
		assertStarted(MainActivity.class, shadowOf(accueil).getNextStartedActivity());
		// Accueil finishes itself after starting the menu.
		assertTrue(accueil.isFinishing());

		// A second instance in the same test shows what the first one stored: the login text and
		// the ticked toggle.
		Accueil next = Robolectric.buildActivity(Accueil.class).setup().get();
		assertEquals("jdupont", ((EditText) next.findViewById(R.id.editTextLogin)).getText().toString());
		assertTrue(((ToggleButton) next.findViewById(R.id.checkBoxIdentifiants)).isChecked());

		// Unticking the toggle and logging in again clears the remembered login, so a third
		// instance starts with an empty field.
		next.findViewById(R.id.checkBoxIdentifiants).performClick();
		logIn(next, "jdupont", "Secret123!");
		Accueil third = Robolectric.buildActivity(Accueil.class).setup().get();
		assertEquals("", ((EditText) third.findViewById(R.id.editTextLogin)).getText().toString());
	}

	@Test
	public void refusedLoginShowsTheServersRetour() {
		Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		logIn(accueil, "jdupont", "Mauvais1!");
		assertEquals("Identifiant ou mot de passe incorrect.", alertMessage());
		// No intent is queued, so a refusal keeps the user on this screen.
		assertNull(shadowOf(accueil).getNextStartedActivity());
	}

	@Test
	public void missingEmailIsAskedThenSentBeforeTheMenu() {
		Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		logIn(accueil, "h3courriel", "Courriel103!");
		assertEquals(accueil.getString(R.string.accueil_securityGenericWarningMail), alertMessage());
		// Dismissing the warning with the neutral button is what launches the email editor under
		// REQUEST_EMAIL.
		press(AlertDialog.BUTTON_NEUTRAL);

		EditDossierActivity edit = openForResult(accueil, EditDossierActivity.class, Accueil.REQUEST_EMAIL);
		// Email is the only pending step here, so the right button reads Terminer and the back
		// button is hidden.
		TextView terminer = edit.getSupportActionBar().getCustomView().findViewById(R.id.right_btn);
		assertEquals("Terminer", terminer.getText().toString());
		assertEquals(View.GONE, edit.getSupportActionBar().getCustomView().findViewById(R.id.back_btn).getVisibility());
		((EditText) edit.findViewById(R.id.editTextDossierEdit)).setText("hugo.leroy@example.com");
		terminer.performClick();
		// Once the editor's result is handed back, Accueil sends the address, so its answer must
		// be awaited before the confirmation alert can be read.
		returnResult(accueil, edit);

		awaitAnswer();
		assertEquals("Nous avons bien pris en compte vos modifications.", alertMessage());
		press(AlertDialog.BUTTON_NEUTRAL);
		// The menu is started only after the confirmation is dismissed.
		assertStarted(MainActivity.class, shadowOf(accueil).getNextStartedActivity());

		// A later login with the same credentials goes straight to the menu, so the address was
		// kept.
		Accueil again = Robolectric.buildActivity(Accueil.class).setup().get();
		logIn(again, "h3courriel", "Courriel103!");
		assertStarted(MainActivity.class, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void temporaryPasswordMustBeChangedBeforeTheMenu() {
		Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		logIn(accueil, "mrobert", "Provisoire2");
		// A temporary password alone gives a different warning from the email-only case.
		assertEquals(accueil.getString(R.string.accueil_securityWarningMessage), alertMessage());
		press(AlertDialog.BUTTON_NEUTRAL);

		// The old password typed here must be the temporary one just used to log in.
		changePassword(accueil, "Provisoire2", "Robert2024!");
		assertStarted(MainActivity.class, shadowOf(accueil).getNextStartedActivity());

		// The new password now opens the menu without any warning.
		Accueil again = Robolectric.buildActivity(Accueil.class).setup().get();
		logIn(again, "mrobert", "Robert2024!");
		assertStarted(MainActivity.class, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void missingEmailAndTemporaryPasswordAreAskedInSequence() {
		Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		logIn(accueil, "pmartin", "Provisoire1");
		// When both steps are pending, a combined warning is shown.
		assertEquals(accueil.getString(R.string.accueil_securityWarningMessageWithMail), alertMessage());
		press(AlertDialog.BUTTON_NEUTRAL);

		EditDossierActivity edit = openForResult(accueil, EditDossierActivity.class, Accueil.REQUEST_EMAIL);
		TextView suivant = edit.getSupportActionBar().getCustomView().findViewById(R.id.right_btn);
		// Suivant replaces Terminer because the password step still follows the email step.
		assertEquals("Suivant", suivant.getText().toString());
		((EditText) edit.findViewById(R.id.editTextDossierEdit)).setText("paul.martin@example.com");
		suivant.performClick();
		returnResult(accueil, edit);

		// The password step is opened under REQUEST_PASSWORD right after the email result is
		// handed back.
		changePassword(accueil, "Provisoire1", "Martin2024!");
		assertStarted(MainActivity.class, shadowOf(accueil).getNextStartedActivity());

		Accueil again = Robolectric.buildActivity(Accueil.class).setup().get();
		logIn(again, "pmartin", "Martin2024!");
		assertStarted(MainActivity.class, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void lostPasswordOpensThePortalAfterConfirmation() {
		Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		accueil.findViewById(R.id.imageViewButtonLostpassword).performClick();
		assertEquals("Vous allez être redirigé sur la version web de baloo.", alertMessage());
		// The positive button confirms leaving the app for the web version.
		press(AlertDialog.BUTTON_POSITIVE);

		// The browser intent is the next started activity, with ACTION_VIEW and the portal address
		// as data.
		Intent browser = shadowOf(accueil).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://portal.example/", browser.getDataString());
	}

	/** Types the credentials, taps Accéder and waits for the server's answer. */
	static void logIn(Accueil accueil, String login, String password) {
		((EditText) accueil.findViewById(R.id.editTextLogin)).setText(login);
		((EditText) accueil.findViewById(R.id.editTextPassword)).setText(password);
		accueil.findViewById(R.id.imageViewBtnAcceder).performClick();
		awaitAnswer();
	}

	/**
	 * Peeks rather than takes the queued for-result launch, so that returnResult can take the same
	 * entry later. The request-code check ties the screen to the step Accueil expects, and
	 * TestSupport.start then runs the screen from that intent.
	 */
	private static <T extends Activity> T openForResult(Accueil accueil, Class<T> screen, int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(accueil).peekNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return TestSupport.start(started.intent, screen);
	}

	/**
	 * The screen must have finished before its result is final. Its result code and data are then
	 * delivered to Accueil, and the request is matched through the intent taken from the queue.
	 */
	private static void returnResult(Accueil accueil, Activity screen) {
		assertTrue(screen.isFinishing());
		shadowOf(accueil).receiveResult(shadowOf(accueil).getNextStartedActivityForResult().intent,
				shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The password step as Accueil starts it: no back button, no confirmation dialog. */
	private static void changePassword(Accueil accueil, String oldPassword, String newPassword) {
		// Accueil must have asked for the password screen under REQUEST_PASSWORD.
		ModifMotDePasseActivity modif = openForResult(accueil, ModifMotDePasseActivity.class, Accueil.REQUEST_PASSWORD);
		View customView = modif.getSupportActionBar().getCustomView();
		assertEquals(View.GONE, customView.findViewById(R.id.back_btn).getVisibility());
		((EditText) modif.findViewById(R.id.editTextModifProfilAncienMotDePasse)).setText(oldPassword);
		((EditText) modif.findViewById(R.id.editTextModifProfilNouveauMotDePasse)).setText(newPassword);
		((EditText) modif.findViewById(R.id.editTextModifProfilConfirmationMotDePasse)).setText(newPassword);
		// The right button submits all three fields; the server's answer is awaited before the
		// confirmation alert is read.
		customView.findViewById(R.id.right_btn).performClick();
		awaitAnswer();
		assertEquals("Nous avons bien pris en compte vos modifications, vous allez recevoir un email de confirmation.",
				alertMessage());
		// Dismissing the confirmation finishes the password screen, which returnResult then
		// checks.
		press(AlertDialog.BUTTON_NEUTRAL);
		returnResult(accueil, modif);
	}
}
