/*
 * Checks the account-creation step that chooses how statements are received. Email is selected by
 * default, and tapping the postal row swaps the two check marks. Valider opens the profile step
 * for result, and this screen stays open until that step answers RESULT_OK, then finishes itself.
 */
package com.aldelix.activities;

import android.app.Activity;
import android.view.View;

import com.aldelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.aldelix.TestSupport.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreationCompteDecomptesActivityTest {

	@Test
	public void choosingPostThenValiderOpensTheProfileAndClosesOnceTheAccountExists() {
		CreationCompteDecomptesActivity decomptes = Robolectric.buildActivity(CreationCompteDecomptesActivity.class).setup().get();
		View email = decomptes.findViewById(R.id.imageViewCreationCompteCheckEmail);
		View postale = decomptes.findViewById(R.id.imageViewCreationCompteCheckPostale);
		assertEquals(View.VISIBLE, email.getVisibility());
		assertEquals(View.GONE, postale.getVisibility());
		decomptes.findViewById(R.id.relativeLayoutCreationComptePostale).performClick();
		assertEquals(View.GONE, email.getVisibility());
		assertEquals(View.VISIBLE, postale.getVisibility());

		decomptes.findViewById(R.id.buttonValiderCreationCompteDecomptes).performClick();
		// getNextStartedActivityForResult removes the queued launch; its intent is then reused to
		// route the result back.
		ShadowActivity.IntentForResult profil = shadowOf(decomptes).getNextStartedActivityForResult();
		assertStarted(CreationCompteProfilActivity.class, profil.intent);
		assertFalse(decomptes.isFinishing());
		// Only the result code is sent, with no data; RESULT_OK alone is enough to close the
		// screen.
		shadowOf(decomptes).receiveResult(profil.intent, Activity.RESULT_OK, null);
		assertTrue(decomptes.isFinishing());
	}
}
