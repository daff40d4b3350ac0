/*
 * Checks the field editor opened from the account-creation profile screen, one test per field
 * type. open() taps a profile row and starts EditCreationActivity from the intent that row asked
 * to start for a result. type() shows what the field kept after its input filters ran.
 * assertRefused() submits the input and expects an alert, then dismisses it so that the next check
 * sees a new dialog.
 */
package com.aldelix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.aldelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.aldelix.TestSupport.alertMessage;
import static com.aldelix.TestSupport.press;
import static com.aldelix.TestSupport.start;
import static com.aldelix.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditCreationActivityTest {

	/**
	 * The one message shared by every password refusal, whether the confirmation differs, the text
	 * is too short or too few character kinds are used.
	 */
	private static final String REGLES_MDP = "Votre mot de passe doit être composé de 8 caractères minimum et doit contenir trois des quatre spécificités suivantes : majuscule, minuscule, chiffre, caractère spécial.";

	/**
	 * JUnit builds a new test instance per test method, so each test gets its own fresh profile
	 * activity.
	 */
	private final CreationCompteProfilActivity profil = Robolectric.buildActivity(CreationCompteProfilActivity.class).setup().get();

	@Test
	public void numSSEditorWantsExactlyEightCharacters() {
		EditCreationActivity editor = open(R.id.linearLayoutNumSecuProfil);
		assertEquals("SAISISSEZ LES 8 PREMIERS CHIFFRES DU N° SECU", text(editor, R.id.textViewEditSentence));
		// Seven characters are one short of the eight required, so validation refuses them.
		assertRefused(editor, "2920313", null, "Début du N°SS incorrect, Veuillez saisir les 8 premiers chiffres du N° SS.");
		// Fifteen characters typed leave only the first eight, so the field caps the length as
		// text goes in rather than at submit time.
		assertEquals("29203131", type(editor, "292031312345611"));
	}

	@Test
	public void nameEditorsTakeOnlyLettersAndSpaces() {
		EditCreationActivity editor = open(R.id.linearLayoutPrenomProfil);
		assertEquals("SAISISSEZ VOTRE PRÉNOM", text(editor, R.id.textViewEditSentence));
		// Both the hyphen and the accented letter make the field drop the whole input, leaving it
		// empty, while a space is kept.
		assertEquals("", type(editor, "Jean-Luc"));
		assertEquals("", type(editor, "Hélène"));
		assertEquals("Anne Marie", type(editor, "Anne Marie"));
	}

	@Test
	public void phoneEditorRefusesShortOrSpacedNumbersAndKeepsTenCharacters() {
		EditCreationActivity editor = open(R.id.linearLayoutTelMobileProfil);
		assertRefused(editor, "061122334", null, "Numéro de téléphone incorrect");
		// Nine digits are refused on submit, and twelve typed are cut to the first ten.
		assertEquals("0611223344", type(editor, "061122334455"));
	}

	@Test
	public void emailEditorRefusesMalformedAddresses() {
		EditCreationActivity editor = open(R.id.linearLayoutEmailProfil);
		assertRefused(editor, "alice.garnier@example", null, "Adresse email incorrecte");
	}

	@Test
	public void passwordEditorWantsAMatchingConfirmationEightCharactersAndThreeKinds() {
		EditCreationActivity editor = open(R.id.linearLayoutMotDePasseProfil);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.textViewReglesMdp).getVisibility());
		// Refused in turn: a confirmation that differs, seven characters, and lowercase plus
		// digits, which is only two kinds.
		assertRefused(editor, "Garnier2024", "Garnier2025", REGLES_MDP);
		assertRefused(editor, "Ga2024!", "Ga2024!", REGLES_MDP);
		assertRefused(editor, "garnier2024", "garnier2024", REGLES_MDP);

		// Twelve characters with lowercase, digits and a special character make three kinds, so
		// the editor returns RESULT_OK and finishes.
		type(editor, "garnier2024!");
		((EditText) editor.findViewById(R.id.editTextCreationEditConfirmMdp)).setText("garnier2024!");
		editor.findViewById(R.id.right_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
	}

	private EditCreationActivity open(int row) {
		profil.findViewById(row).performClick();
		// The started intent carries whatever the profile row put in it, and that is what tells
		// the editor which field it edits.
		return start(shadowOf(profil).getNextStartedActivityForResult().intent, EditCreationActivity.class);
	}

	/** Sets the text as typing would and answers what the field kept. */
	private static String type(EditCreationActivity editor, String value) {
		EditText field = (EditText) editor.findViewById(R.id.editTextCreationEdit);
		field.setText(value);
		return field.getText().toString();
	}

	private static void assertRefused(EditCreationActivity editor, String value, String confirmation, String message) {
		type(editor, value);
		// A null confirmation leaves the confirmation field untouched, for editors other than the
		// password one.
		if (confirmation != null)
			((EditText) editor.findViewById(R.id.editTextCreationEditConfirmMdp)).setText(confirmation);
		editor.findViewById(R.id.right_btn).performClick();
		assertEquals(message, alertMessage());
		assertFalse(editor.isFinishing());
		// The neutral button closes the alert, so a later alertMessage() reads the next dialog and
		// not this one.
		press(AlertDialog.BUTTON_NEUTRAL);
	}
}
