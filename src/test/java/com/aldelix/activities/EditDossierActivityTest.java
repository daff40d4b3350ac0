/*
 * Checks editing the email and mobile rows of the user's file. A bad value is refused with an
 * alert and nothing is started for a result. Pressing back leaves edit mode and shows the stored
 * number again, formatted in pairs.
 */
package com.aldelix.activities;

import android.view.View;
import android.widget.EditText;

import com.aldelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.aldelix.TestSupport.alertMessage;
import static com.aldelix.TestSupport.editDossierRow;
import static com.aldelix.TestSupport.openDossier;
import static com.aldelix.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditDossierActivityTest {

	@Test
	public void invalidEmailOrPhoneNumberIsRefusedAndBackRestoresTheOldValue() {
		MonDossierActivity dossier = openDossier("jdupont", "Secret123!");
		EditDossierActivity email = editDossierRow(dossier, R.id.relativeLayoutMonDossierEmail);
		assertEquals("jean.dupont@example.com", text(email, R.id.editTextDossierEdit));
		// A domain with no dot-suffix is taken as malformed.
		submitRefused(email, "jean.dupont@example", "Veuillez saisir une adresse email valide");

		EditDossierActivity mobile = editDossierRow(dossier, R.id.relativeLayoutMonDossierTelMobile);
		assertEquals("0612345678", text(mobile, R.id.editTextDossierEdit));
		// Only six digits, with spaces, so the number is refused.
		submitRefused(mobile, "06 12 34", "Veuillez saisir un numéro de téléphone valide");

		mobile.findViewById(R.id.back_btn).performClick();
		// After back, the edit field is hidden and the read-only text shows the stored number in
		// pairs, not the refused input. The right button returns to its Modifier label.
		assertEquals(View.GONE, mobile.findViewById(R.id.editTextDossierEdit).getVisibility());
		assertEquals("06 12 34 56 78", text(mobile, R.id.textViewDossierEdit));
		assertEquals("Modifier", text(mobile, R.id.right_btn));
	}

	private static void submitRefused(EditDossierActivity edit, String value, String message) {
		((EditText) edit.findViewById(R.id.editTextDossierEdit)).setText(value);
		edit.findViewById(R.id.right_btn).performClick();
		assertEquals(message, alertMessage());
		// Nothing started for a result shows that the refused value was not passed on.
		assertNull(shadowOf(edit).getNextStartedActivityForResult());
	}
}
