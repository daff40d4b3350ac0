/*
 * Tests the member dossier screen, its tabs and the screens it opens. It covers coordinates shown
 * after login, the contract and teletransmission panels, and the beneficiaries list with each
 * beneficiary's teletransmission status. Address, email and phone edits go through a
 * date-of-effect screen, the password change asks for confirmation, and the guarantees tab
 * downloads a summary PDF. Edit tests use their own member accounts and check the new values
 * twice: once on the open dossier and once on a dossier opened after a fresh login. Screens are
 * chained through TestSupport helpers that build the next activity from the recorded intent and
 * pass results back.
 */
package com.aldelix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelix.R;
import com.aldelix.TestSupport;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.aldelix.TestSupport.CHANGES_TAKEN;
import static com.aldelix.TestSupport.alertMessage;
import static com.aldelix.TestSupport.awaitAlert;
import static com.aldelix.TestSupport.awaitAnswer;
import static com.aldelix.TestSupport.awaitViewer;
import static com.aldelix.TestSupport.editDossierRow;
import static com.aldelix.TestSupport.handBack;
import static com.aldelix.TestSupport.next;
import static com.aldelix.TestSupport.openDossier;
import static com.aldelix.TestSupport.pdf;
import static com.aldelix.TestSupport.press;
import static com.aldelix.TestSupport.start;
import static com.aldelix.TestSupport.submitEdit;
import static com.aldelix.TestSupport.text;
import static com.aldelix.TestSupport.validateDateEffet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonDossierActivityTest {

	@Test
	public void showsCoordinatesContractAndTeletransmissionFromTheLogin() {
		TestSupport.login("jdupont", "Secret123!");
		// Reaches the dossier through the main screen's button rather than through openDossier.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imageViewBtnMonDossier).performClick();
		MonDossierActivity dossier = next(main, MonDossierActivity.class);
		assertEquals("100001", text(dossier, R.id.textViewMonDossierNumSecu));
		assertEquals("DUPONT", text(dossier, R.id.textViewMonDossierNom));
		assertEquals("Jean", text(dossier, R.id.textViewMonDossierPrenom));
		assertEquals("12/05/1980", text(dossier, R.id.textViewMonDossierDateNaissance));
		assertEquals("jean.dupont@example.com", text(dossier, R.id.textViewMonDossierEmail));
		assertEquals("04 91 12 34 56", text(dossier, R.id.textViewMonDossierTelFixe));
		assertEquals("06 12 34 56 78", text(dossier, R.id.textViewMonDossierTelMobile));
		assertEquals("FR76 3000 1007 9412 3456 7890 185", text(dossier, R.id.textViewMonDossierRIB));

		// Switching tabs changes the title and shows the contract scroll view within the same
		// activity.
		dossier.findViewById(R.id.imageViewBtnMonDossierContrat).performClick();
		assertEquals("mon contrat", text(dossier, R.id.textViewMonDossierTitle));
		assertEquals(View.VISIBLE, dossier.findViewById(R.id.scrollViewMonDossierContrat).getVisibility());
		assertEquals("Régime général", text(dossier, R.id.textViewMonDossierRegime));
		assertEquals("Cadres", text(dossier, R.id.textViewMonDossierCollegeBASE));
		assertEquals("Option 2", text(dossier, R.id.textViewMonDossierOptionBASE));
		assertEquals("Cadres", text(dossier, R.id.textViewMonDossierCollegeOPT));
		assertEquals("Renfort optique", text(dossier, R.id.textViewMonDossierOptionOPT));
		LinearLayout surco = (LinearLayout) dossier.findViewById(R.id.LayoutSurco);
		// LayoutSurco holds one child per extra option, and this member has one.
		assertEquals(1, surco.getChildCount());
		assertEquals("Surcomplémentaire Confort", text(surco.getChildAt(0), R.id.textViewMonDossierOptionSURCO));
		assertEquals("Non", text(dossier, R.id.textViewMonDossierAutreMutuelle));
		assertEquals("Active", text(dossier, R.id.textViewMonDossierTeletransStatut));
		assertEquals("CPAM des Bouches-du-Rhône", text(dossier, R.id.textViewMonDossierTeletransCaisse));
		// The reason row is hidden for an active status; the beneficiary test below shows a reason
		// for an inactive one.
		assertEquals(View.GONE, dossier.findViewById(R.id.layoutMonDossierTeletransMotif).getVisibility());
	}

	@Test
	public void listsBeneficiariesAndOpensOnesTeletransmissionStatus() {
		MonDossierActivity dossier = openDossier("jdupont", "Secret123!");
		dossier.findViewById(R.id.imageViewBtnMonDossierBeneficiaires).performClick();
		assertEquals("mes bénéficiaires", text(dossier, R.id.textViewMonDossierTitle));
		ListView list = (ListView) dossier.findViewById(R.id.listViewMonDossierBenefs);
		// The adapter count covers all three beneficiaries, whether or not their rows are laid
		// out.
		assertEquals(3, list.getAdapter().getCount());
		// Building row 1 directly from the adapter with no view to reuse avoids depending on which
		// rows are on screen.
		View marie = list.getAdapter().getView(1, null, list);
		assertEquals("Marie", text(marie, R.id.textViewDossierBeneficiairePrenom));
		assertEquals("282091312345612", text(marie, R.id.textViewDossierBeneficiaireNumSecu));
		assertEquals("Alsace-Moselle", text(marie, R.id.textViewDossierBeneficiaireRegime));

		marie.findViewById(R.id.relativeLayoutBeneficiaireTeletransmission).performClick();
		TeletransmissionBeneficiaireActivity teletrans = next(dossier, TeletransmissionBeneficiaireActivity.class);
		assertEquals("Inactive", text(teletrans, R.id.textViewBeneficiaireTeletransmissionStatut));
		assertEquals("Télétransmission refusée par votre caisse", text(teletrans, R.id.textViewBeneficiaireTeletransmissionMotif));
		assertEquals("CPAM des Bouches-du-Rhône", text(teletrans, R.id.textViewBeneficiaireTeletransmissionCaisse));

		// Position 0 is a beneficiary with an active status, so its reason view is hidden.
		list.getAdapter().getView(0, null, list).findViewById(R.id.relativeLayoutBeneficiaireTeletransmission).performClick();
		teletrans = next(dossier, TeletransmissionBeneficiaireActivity.class);
		assertEquals("Active", text(teletrans, R.id.textViewBeneficiaireTeletransmissionStatut));
		assertEquals(View.GONE, teletrans.findViewById(R.id.textViewBeneficiaireTeletransmissionMotif).getVisibility());
	}

	@Test
	public void changesTheAddressThroughDetailModifProfilAndDateEffet() {
		// Uses a dedicated account, so the change leaves the data other tests read untouched.
		MonDossierActivity dossier = openDossier("h4adresse", "Adresse104!");
		dossier.findViewById(R.id.relativeLayoutMonDossierAdresse).performClick();
		DetailAdresseActivity detail = next(dossier, DetailAdresseActivity.class);
		assertEquals("2 rue Breteuil", text(detail, R.id.textViewAdresseNumeroLibelleVoie));
		detail.findViewById(R.id.right_btn).performClick();
		// The edit screen is started for a result, so its intent is read from the for-result
		// record.
		Intent toModif = shadowOf(detail).getNextStartedActivityForResult().intent;
		ModifProfilActivity modif = start(toModif, ModifProfilActivity.class);
		assertEquals("13005", text(modif, R.id.editTextModifProfilCodePostal));
		((EditText) modif.findViewById(R.id.editTextModifProfilNumLibelle)).setText("31 rue Saint-Ferréol");
		((EditText) modif.findViewById(R.id.editTextModifProfilAppartementEtage)).setText("3e étage");
		((EditText) modif.findViewById(R.id.editTextModifProfilCodePostal)).setText("13001");
		modif.findViewById(R.id.right_btn).performClick();
		// Validating the edit opens the date-of-effect screen, which is also started for a result.
		Intent toDate = shadowOf(modif).getNextStartedActivityForResult().intent;
		validateDateEffet(start(toDate, DateEffetActivity.class), modif, toDate);
		// Passes the edit's result back to the detail screen, which then finishes.
		handBack(modif, detail, toModif);
		assertTrue(detail.isFinishing());

		showsNewAddress(dossier);
		// Reopening after a new login shows that the change is not only held by the screens
		// already open.
		showsNewAddress(openDossier("h4adresse", "Adresse104!"));
	}

	private static void showsNewAddress(MonDossierActivity dossier) {
		dossier.findViewById(R.id.relativeLayoutMonDossierAdresse).performClick();
		DetailAdresseActivity detail = next(dossier, DetailAdresseActivity.class);
		assertEquals("31 rue Saint-Ferréol", text(detail, R.id.textViewAdresseNumeroLibelleVoie));
		assertEquals("3e étage", text(detail, R.id.textViewAdresseAppartementEtageBatiment));
		assertEquals("13001", text(detail, R.id.textViewAdresseCodePostal));
		// Only the postal code was typed here, not the town.
		assertEquals("MARSEILLE", text(detail, R.id.textViewAdresseVille));
	}

	@Test
	public void changesEmailAndPhonesThroughEditDossierAndDateEffet() {
		MonDossierActivity dossier = openDossier("h4contact", "Contact104!");
		// Each contact row goes through the same chain in changeContact: edit, date of effect,
		// then hand back.
		changeContact(dossier, R.id.relativeLayoutMonDossierEmail, "anne.garnier@courriel.example");
		changeContact(dossier, R.id.relativeLayoutMonDossierTelFixe, "0491999999");
		changeContact(dossier, R.id.relativeLayoutMonDossierTelMobile, "0799999999");
		showsNewContacts(dossier);
		showsNewContacts(openDossier("h4contact", "Contact104!"));
	}

	private static void showsNewContacts(MonDossierActivity dossier) {
		assertEquals("anne.garnier@courriel.example", text(dossier, R.id.textViewMonDossierEmail));
		assertEquals("0491999999", text(dossier, R.id.textViewMonDossierTelFixe));
		assertEquals("0799999999", text(dossier, R.id.textViewMonDossierTelMobile));
	}

	@Test
	public void changesThePasswordFromTheDossier() {
		MonDossierActivity dossier = openDossier("h4motdepasse", "Passe104!");
		dossier.findViewById(R.id.relativeLayoutMonDossierPassword).performClick();
		ModifMotDePasseActivity password = next(dossier, ModifMotDePasseActivity.class);
		((EditText) password.findViewById(R.id.editTextModifProfilAncienMotDePasse)).setText("Passe104!");
		((EditText) password.findViewById(R.id.editTextModifProfilNouveauMotDePasse)).setText("Nouveau104!");
		((EditText) password.findViewById(R.id.editTextModifProfilConfirmationMotDePasse)).setText("Nouveau104!");
		password.findViewById(R.id.right_btn).performClick();
		// Opened from the dossier, the screen asks for confirmation before it sends anything.
		assertEquals("Confirmez-vous la modification de votre mot de passe ?", alertMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		// The change is sent to the server, and the success alert comes with its answer.
		assertEquals(CHANGES_TAKEN, awaitAlert());
		press(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(password.isFinishing());
		// The screen finishes with RESULT_OK for the dossier that started it.
		assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
		// Logging in with the new password checks that the server took the change.
		TestSupport.login("h4motdepasse", "Nouveau104!");
	}

	@Test
	public void garantiesTabListsQualifyingContractsAndOpensTheChosenSummary() {
		TestSupport.forgetFileProviderRoots();
		TestSupport.installPdfViewer();
		MonDossierActivity dossier = openDossier("jdupont", "Secret123!");
		dossier.findViewById(R.id.imageViewBtnMonDossierGaranties).performClick();
		LinearLayout rows = (LinearLayout) dossier.findViewById(R.id.linearLayoutResumGar);
		// The first three children exist before the answer arrives and summary rows are added
		// after it, so the test waits for more than three.
		TestSupport.waitFor(() -> rows.getChildCount() > 3);
		assertEquals("mes garanties", text(dossier, R.id.textViewMonDossierTitle));
		// Three fixed children plus one summary row per qualifying contract: 3 + 2 = 5.
		assertEquals(5, rows.getChildCount());
		assertEquals("Résumé de garanties Option 2", ((TextView) rows.getChildAt(3)).getText().toString());
		assertEquals("Résumé de garanties Renfort optique", ((TextView) rows.getChildAt(4)).getText().toString());

		rows.getChildAt(4).performClick();
		Intent view = awaitViewer(dossier);
		// The expected name is built at run time the same way the file is named: today's date as
		// yyyy-MM-dd, then the option name with its space turned into an underscore.
		String name = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_Renfort_optique.pdf";
		assertEquals("content://com.aldelix.provider/pdf/" + name, view.getData().toString());
		String content = pdf(dossier, name);
		// The file must run from the PDF header to the end-of-file trailer.
		assertTrue(content.startsWith("%PDF-1.4") && content.endsWith("%%EOF\n"));
		// The content also holds the name of the source summary file.
		assertTrue(content.contains("(Optique : forfait de 150 ") && content.contains("(resume_garanties_100001_renfort_optique.pdf)"));
	}

	@Test
	public void garantiesWithoutAQualifyingContractSaySo() {
		MonDossierActivity dossier = openDossier("h4garanties", "Garantie104!");
		dossier.findViewById(R.id.imageViewBtnMonDossierGaranties).performClick();
		assertEquals("Aucun résumé de garanties n'est disponible pour l'instant.", awaitAlert());
		// When no contract qualifies, only the three fixed children remain.
		assertEquals(3, ((LinearLayout) dossier.findViewById(R.id.linearLayoutResumGar)).getChildCount());

		// A second member with no summary available gets a different message.
		dossier = openDossier("sdurand", "Visible5!");
		dossier.findViewById(R.id.imageViewBtnMonDossierGaranties).performClick();
		assertEquals("Merci de vous rapprocher de votre service du personnel pour obtenir votre résumé de garanties",
				awaitAlert());
	}

	@Test
	public void garantiesLeftBeforeTheirAnswerShowNoAlert() {
		MonDossierActivity dossier = openDossier("h4garanties", "Garantie104!");
		dossier.findViewById(R.id.imageViewBtnMonDossierGaranties).performClick();
		// The screen is finished before the answer arrives, and that late answer must show no
		// alert.
		dossier.finish();
		awaitAnswer();
		assertNull(alertMessage());
	}

	private static void changeContact(MonDossierActivity dossier, int row, String value) {
		// editDossierRow opens the edit screen for the tapped row, and submitEdit types the value
		// and returns the intent for the date-of-effect screen.
		EditDossierActivity edit = editDossierRow(dossier, row);
		Intent toDate = submitEdit(edit, value);
		validateDateEffet(start(toDate, DateEffetActivity.class), edit, toDate);
		// The result goes back to the dossier together with the edit activity's own starting
		// intent.
		handBack(edit, dossier, edit.getIntent());
	}
}
