/*
 * Checks the FAQ screen. After login it opens the FAQ from the main screen and waits for the
 * server's questions to fill the list. It checks the question and answer texts and that the
 * answers are cut to one line. Tapping an answer opens a second FAQ screen holding only that pair,
 * with the answer shown in full.
 */
package com.aldelix.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelix.R;
import com.aldelix.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

	@Test
	public void listShowsTheServersQuestionsAndTappingAnAnswerOpensItInFull() {
		TestSupport.login("jdupont", "Secret123!");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imageViewBtnFAQ).performClick();
		FAQActivity list = TestSupport.next(main, FAQActivity.class);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.linearLayoutFAQ);
		// The rows are added asynchronously, so the test waits until the first one appears.
		TestSupport.waitFor(() -> rows.getChildCount() > 0);

		// Depth-first, in child order, so the texts come as question, answer, question, answer.
		List<TextView> texts = textViews(rows, new ArrayList<>());
		String question = "Quel est le délai de remboursement ?";
		String reponse = "Avec la télétransmission, votre part mutuelle est versée sous 48 heures après le remboursement de l'Assurance Maladie.";
		assertEquals(Arrays.asList("Comment obtenir ma carte de tiers payant ?",
				"Votre carte est disponible dans l'espace « Carte tiers payant » : vous pouvez l'afficher ou la recevoir par email.",
				question, reponse, "Comment ajouter un bénéficiaire ?",
				"Envoyez-nous un message depuis « Contacts » avec la copie de l'attestation de sécurité sociale du bénéficiaire."),
				strings(texts));
		// Index 3 is the second answer, shown on one line in the list.
		assertTrue(texts.get(3).isSingleLine());

		texts.get(3).performClick();
		// The detail is the same activity class, started again for the tapped pair.
		FAQActivity detail = TestSupport.next(list, FAQActivity.class);
		List<TextView> shown = textViews(detail.findViewById(R.id.linearLayoutFAQ), new ArrayList<>());
		assertEquals(Arrays.asList(question, reponse), strings(shown));
		assertFalse(shown.get(1).isSingleLine());
	}

	private static List<TextView> textViews(View v, List<TextView> found) {
		// TextView is tested first, so any TextView subclass is collected and its insides are not
		// searched.
		if (v instanceof TextView)
			found.add((TextView) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				textViews(((ViewGroup) v).getChildAt(i), found);
		return found;
	}

	private static List<String> strings(List<TextView> views) {
		List<String> s = new ArrayList<>();
		for (TextView t : views)
			s.add(t.getText().toString());
		return s;
	}
}
