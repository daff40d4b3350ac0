/*
 * Drives the account-creation profile form. Each row opens an EditCreationActivity for result, the
 * date comes from a DatePickerDialog and the secret question from a list dialog. Valider then asks
 * for confirmation and shows the server's answer. One test creates an account and logs in with its
 * member number from the same Accueil. The other goes through the local missing-field check and
 * two server refusals.
 */
package com.aldelix.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.aldelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.aldelix.TestSupport.alertMessage;
import static com.aldelix.TestSupport.assertStarted;
import static com.aldelix.TestSupport.awaitAlert;
import static com.aldelix.TestSupport.next;
import static com.aldelix.TestSupport.press;
import static com.aldelix.TestSupport.start;
import static com.aldelix.TestSupport.text;
import static com.aldelix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreationCompteProfilActivityTest {

	/**
	 * The form under test. Each test sets it before calling fillForm, edit or validate, which all
	 * act on it.
	 */
	private CreationCompteProfilActivity profil;

	@Test
	public void createdAccountLogsInWithItsMemberNumberAndReachesTheMenu() {
		Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		accueil.findViewById(R.id.imageViewButtonAddUser).performClick();
		profil = next(accueil, CreationCompteProfilActivity.class);
		fillForm("29203131", "GARNIER", "Alice", 1992, 2, 5);
		// DatePicker months start at 0, so month 2 and day 5 of 1992 are shown as 05-03-1992.
		assertEquals("05-03-1992", text(profil, R.id.textViewDateNaissanceProfil));
		// Picking item 0 in the question list fills in the first secret question.
		assertEquals("Quelle est votre ville de naissance?", text(profil, R.id.textViewQuestionSecreteProfil));

		assertEquals("Félicitations, votre compte baloo a été créé.\n Un email de confirmation avec vos identifiants de connexion vous a été envoyé.",
				validate());
		press(DialogInterface.BUTTON_NEUTRAL);
		// Dismissing the success alert closes the profile form.
		assertTrue(profil.isFinishing());

		((EditText) accueil.findViewById(R.id.editTextLogin)).setText("1010001");
		((EditText) accueil.findViewById(R.id.editTextPassword)).setText("Garnier2024");
		accueil.findViewById(R.id.imageViewBtnAcceder).performClick();
		// Accueil finishing is taken as the sign that the login went through, before its started
		// intent is read.
		waitFor(() -> accueil.isFinishing());
		assertStarted(MainActivity.class, shadowOf(accueil).getNextStartedActivity());
	}

	@Test
	public void incompleteFormAndRefusedCreationsShowTheirMessages() {
		profil = Robolectric.buildActivity(CreationCompteProfilActivity.class).setup().get();
		profil.findViewById(R.id.buttonValiderCreationCompteProfil).performClick();
		// This message uses a typographic apostrophe, unlike the similar message on Accueil.
		assertEquals("Merci de saisir l’ensemble des informations", alertMessage());
		press(DialogInterface.BUTTON_NEUTRAL);

		// With the first name left out, the local check still refuses the form.
		fillForm("18005751", "DUPONT", null, 1980, 4, 12);
		profil.findViewById(R.id.buttonValiderCreationCompteProfil).performClick();
		assertEquals("Merci de saisir l’ensemble des informations", alertMessage());
		press(DialogInterface.BUTTON_NEUTRAL);

		// Adding the first name passes the local check, and the server then refuses an account
		// that already exists.
		edit(R.id.linearLayoutPrenomProfil, "Alice", null);
		assertEquals("Un compte existe déjà pour ce numéro de sécurité sociale.", validate());
		press(DialogInterface.BUTTON_NEUTRAL);

		// A different number passes the duplicate check, but the server finds no matching member.
		edit(R.id.linearLayoutNumSecuProfil, "19912345", null);
		assertEquals("Aucun adhérent ne correspond au N° SS, à la date de naissance et au nom saisis.", validate());
	}

	/** Fills every field; a null first name is left out. */
	private void fillForm(String numSS, String nom, String prenom, int year, int month, int day) {
		edit(R.id.linearLayoutNumSecuProfil, numSS, null);
		edit(R.id.linearLayoutNomProfil, nom, null);
		if (prenom != null)
			edit(R.id.linearLayoutPrenomProfil, prenom, null);
		edit(R.id.linearLayoutTelMobileProfil, "0611223344", null);
		edit(R.id.linearLayoutEmailProfil, "alice.garnier@example.com", null);
		edit(R.id.linearLayoutReponseProfil, "Arles", null);
		edit(R.id.linearLayoutMotDePasseProfil, "Garnier2024", "Garnier2024");
		profil.findViewById(R.id.linearLayoutDateNaissanceProfil).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month; the positive button then applies it to the form.
		picker.updateDate(year, month, day);
		press(DialogInterface.BUTTON_POSITIVE);
		profil.findViewById(R.id.linearLayoutQuestionSecreteProfil).performClick();
		// clickOnItem(0) picks the first question in the list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	/** Opens the row's editor, types the value (and confirmation), presses Ok and hands the result back. */
	private void edit(int row, String value, String confirmation) {
		profil.findViewById(row).performClick();
		// Taking the launch removes it from the queue; the same intent later routes the result
		// back.
		Intent intent = shadowOf(profil).getNextStartedActivityForResult().intent;
		EditCreationActivity editor = start(intent, EditCreationActivity.class);
		((EditText) editor.findViewById(R.id.editTextCreationEdit)).setText(value);
		if (confirmation != null)
			((EditText) editor.findViewById(R.id.editTextCreationEditConfirmMdp)).setText(confirmation);
		editor.findViewById(R.id.right_btn).performClick();
		// The editor must have accepted the value with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// Only RESULT_OK with no data is handed back; the editor's own result intent is not
		// forwarded.
		shadowOf(profil).receiveResult(intent, Activity.RESULT_OK, null);
	}

	/** Valider, Oui, then the alert that answers the server's reply. */
	private String validate() {
		profil.findViewById(R.id.buttonValiderCreationCompteProfil).performClick();
		// Valider first asks for confirmation. Yes sends the request, and the alert that answers
		// it is returned.
		assertEquals("Voulez-vous vraiment créer votre compte ?", alertMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		return awaitAlert();
	}
}
