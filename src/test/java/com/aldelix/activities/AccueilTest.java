package com.aldelix.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccueilTest {

	@Test
	public void emptyLoginOrPasswordIsRefusedWithoutCallingTheServer() {
		Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		((EditText) accueil.findViewById(R.id.editTextLogin)).setText("jdupont");

		accueil.findViewById(R.id.imageViewBtnAcceder).performClick();

		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("Merci de saisir l'ensemble des informations",
				((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		// The progress dialog opens before any server call; only the alert was shown.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
