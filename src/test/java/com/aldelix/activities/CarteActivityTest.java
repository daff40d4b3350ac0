/*
 * Exercises the tiers-payant card screen: opening the generated card PDF, the refusal when rights
 * are closed, the capped number of card re-editions sent by mail, and the Modifier path to the
 * email editor. Each test logs in, opens CarteActivity through open, which waits for the card
 * data, then drives buttons and dialogs. sendByMail covers the confirmation and the result dialog
 * that follows it, and returns the result text. The re-edition count is shared by every screen
 * opened for the account. A screen opened before the limit still offers to send, while one opened
 * after it refuses at once.
 */
package com.aldelix.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import com.aldelix.R;
import com.aldelix.TestSupport;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.aldelix.TestSupport.awaitViewer;
import static com.aldelix.TestSupport.installPdfViewer;
import static com.aldelix.TestSupport.pdf;
import static com.aldelix.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CarteActivityTest {

	/**
	 * The content URI that the viewer receives for the cached card file.
	 */
	private static final String CARD_PDF = "content://com.aldelix.provider/pdf/cache_carteTP.pdf";
	/**
	 * The refusal shown once the re-edition limit is reached, both on a send attempt and when the
	 * screen is opened.
	 */
	private static final String LIMIT = "Désolé, nous ne pouvons rééditer votre carte de Tiers Payant, car vous avez atteint le nombre de "
			+ "réédition autorisé. Merci de bien vouloir prendre contact avec notre service de gestion au 04 91 00 00 00";

	/**
	 * Runs before each test, so none of them starts with FileProvider roots kept from an earlier
	 * one.
	 */
	@Before
	public void forgetFileProviderRoots() {
		TestSupport.forgetFileProviderRoots();
	}

	@Test
	public void tappingTheCardOrTurningToLandscapeOpensTheCardPdf() {
		TestSupport.login("jdupont", "Secret123!");
		ActivityController<CarteActivity> controller = Robolectric.buildActivity(CarteActivity.class).setup();
		CarteActivity carte = controller.get();
		TestSupport.awaitAnswer();
		// A PDF viewer is installed once the card data has arrived, before the tap that needs
		// something to handle the view intent.
		installPdfViewer();

		carte.findViewById(R.id.imageViewCarte).performClick();
		Intent view = awaitViewer(carte);
		assertEquals(CARD_PDF, view.getData().toString());
		// In the PDF text the title's parentheses are escaped, hence the \\( and \\) around MINI.
		// The year is the current calendar year.
		assertTrue(pdf(carte, "cache_carteTP.pdf").contains("(Carte de tiers payant " + Calendar.getInstance().get(Calendar.YEAR) + " \\(MINI\\))"));
		assertTrue(pdf(carte, "cache_carteTP.pdf").contains("(Carte n\u00b0 TP100001 - Famille DUPONT)"));

		Configuration landscape = new Configuration(carte.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// configurationChange applies the landscape orientation to the running controller.
		controller.configurationChange(landscape);
		// The same instance is still there, so the activity handled the rotation itself instead of
		// being recreated. The rotation alone opens the viewer again.
		assertSame(carte, controller.get());
		assertEquals(CARD_PDF, awaitViewer(carte).getData().toString());
	}

	@Test
	public void closedRightsSayWhyAndCloseTheScreen() {
		CarteActivity carte = open("h6droits", "Droits106!");
		assertEquals("Votre situation ne vous permet pas de visualiser votre carte de Tiers payant, pour plus "
				+ "d’information, contactez nous au 04 91 00 00 00.", TestSupport.awaitAlert());
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(carte.isFinishing());
	}

	@Test
	public void cardSentByMailCountsEditionsUntilTheLimit() {
		// The first send leaves 1 re-edition. Sending again from the first screen after a second
		// screen was opened leaves 0.
		CarteActivity first = open("h6carte", "Carte106!");
		assertEquals(sent(1), sendByMail(first));
		CarteActivity second = open();
		assertEquals(sent(0), sendByMail(first));

		// With the count used up, the first screen shows LIMIT straight away instead of the
		// address confirmation.
		first.findViewById(R.id.imageViewBtnCarteEmail).performClick();
		assertEquals(LIMIT, TestSupport.awaitAlert());
		// The second screen was opened while one re-edition remained, so it still asks for
		// confirmation, and the send then ends in the generic error.
		assertEquals("Une erreur s'est produite lors de l'envoi de l'email. Veuillez réessayer ultérieurement",
				sendByMail(second));

		// A screen opened after the limit shows LIMIT at once and closes when it is dismissed.
		CarteActivity again = open();
		assertEquals(LIMIT, TestSupport.awaitAlert());
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(again.isFinishing());
	}

	@Test
	public void modifierInTheMailConfirmationOpensTheEmailEdit() {
		CarteActivity carte = open("jdupont", "Secret123!");
		carte.findViewById(R.id.imageViewBtnCarteEmail).performClick();
		// In the mail confirmation the neutral button is Modifier, which opens the email editor
		// showing the current address.
		press(DialogInterface.BUTTON_NEUTRAL);

		EditDossierActivity screen = TestSupport.next(carte, EditDossierActivity.class);
		assertEquals("jean.dupont@example.com", TestSupport.text(screen, R.id.textViewDossierEdit));
	}

	private static CarteActivity open(String login, String password) {
		TestSupport.login(login, password);
		return open();
	}

	/** Opens the screen and waits for the card's information. */
	private static CarteActivity open() {
		CarteActivity carte = Robolectric.buildActivity(CarteActivity.class).setup().get();
		TestSupport.awaitAnswer();
		return carte;
	}

	/** Taps "envoyer par mail", confirms the address and answers the message that follows. */
	private static String sendByMail(CarteActivity carte) {
		carte.findViewById(R.id.imageViewBtnCarteEmail).performClick();
		// The confirmation names the address on file for the logged-in account.
		assertEquals("Confirmez-vous l'envoi de votre document à l'adresse: julie.morel@example.com", TestSupport.awaitAlert());
		press(DialogInterface.BUTTON_POSITIVE);
		String message = TestSupport.awaitAlert();
		press(DialogInterface.BUTTON_NEUTRAL);
		return message;
	}

	/**
	 * Builds the success message for the number of re-editions left; for example, sent(1) reads
	 * "réediter 1 fois".
	 */
	private static String sent(int left) {
		return "Nous avons bien pris en compte votre demande.\n\nA titre d'information, vous avez encore la possibilité de réediter "
				+ left + " fois votre carte de tiers payant. Votre document vous sera envoyé dans les meilleurs délais.";
	}
}
