/*
 * Tests the reimbursement search screen. Filters are picked from list dialogs and the start and
 * end dates from date pickers, then the search opens the result list activity. The rows helper
 * flattens that list into header lines and "payee price" lines. Setup logs in one member and
 * builds the screen before each test. The h1000dp qualifier makes the screen tall, and the rows
 * helper reads only laid-out children, so the expected lists assume that height. Other tests cover
 * the no-match alert, date validation, the latest-reimbursements shortcut, reset and the alerts
 * button.
 */
package com.aldelix.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelix.R;
import com.aldelix.TestSupport;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.aldelix.TestSupport.alertMessage;
import static com.aldelix.TestSupport.assertStarted;
import static com.aldelix.TestSupport.next;
import static com.aldelix.TestSupport.press;
import static com.aldelix.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MesRemboursementActivityTest {

	/**
	 * The screen under test, rebuilt by openScreen after login for every test.
	 */
	private MesRemboursementActivity mes;

	@Before
	public void openScreen() {
		TestSupport.login("jdupont", "Secret123!");
		mes = Robolectric.buildActivity(MesRemboursementActivity.class).setup().get();
	}

	@Test
	public void searchForOneBeneficiaryListsHerReimbursementsGroupedByPayee() {
		// Chooses the item at index 2 of the beneficiary dialog; the list header checked below
		// names the beneficiary it maps to.
		pick(mes, R.id.relativeLayoutBeneficiaireRemboursement, 2);
		// Months are zero-based, as in Calendar and DatePicker, so 8 and 11 are the ninth and
		// twelfth months; this is why the headers read SEPTEMBRE and DECEMBRE.
		pickDates(mes, 2024, 8, 1, 2025, 11, 31);
		mes.findViewById(R.id.imageViewBtnRechercheRemboursement).performClick();

		ListRemboursementActivity list = next(mes, ListRemboursementActivity.class);
		assertEquals("DUPONT Marie", text(list, R.id.textViewListeRemboursementBeneficiaire));
		// There is one group per payment type. Each group opens with a header carrying the date
		// range, because the search was dated, and its payees and amounts follow in list order.
		assertEquals(Arrays.asList("RÉGLÉ AU PROFESSIONNEL / DU 01 SEPTEMBRE 2024 AU 31 DECEMBRE 2025",
				"Pharmacie du Prado 23.90€", "Laboratoire Castellane 64.80€", "Centre dentaire du Prado 180.00€",
				"RÉGLÉ SUR VOTRE COMPTE / DU 01 SEPTEMBRE 2024 AU 31 DECEMBRE 2025", "Assuré 30.00€"), rows(list));
	}

	@Test
	public void careAndPaymentTypeFiltersNarrowTheSearch() {
		// Index 2 in the care-type dialog and index 2 in the payment-type dialog map to the labels
		// that the next two assertions check.
		pick(mes, R.id.relativeLayoutNatureSoinsRemboursement, 2);
		pick(mes, R.id.relativeLayoutTypeReglementRemboursement, 2);
		assertEquals("Pharmacie", text(mes, R.id.textViewMesRemboursementsNatureSoins));
		assertEquals("Réglé au professionnel", text(mes, R.id.textViewMesRemboursementsTypeReglement));
		pickDates(mes, 2024, 0, 1, 2025, 11, 31);
		mes.findViewById(R.id.imageViewBtnRechercheRemboursement).performClick();
		ListRemboursementActivity list = next(mes, ListRemboursementActivity.class);
		// No beneficiary was chosen, so the list is labelled for all beneficiaries.
		assertEquals("Tous les bénéficiaires", text(list, R.id.textViewListeRemboursementBeneficiaire));
		// The payment type is fixed, so only the group for payments to the professional appears.
		assertEquals(Arrays.asList("RÉGLÉ AU PROFESSIONNEL / DU 01 JANVIER 2024 AU 31 DECEMBRE 2025",
				"Pharmacie du Prado 23.90€", "Pharmacie du Prado 42.60€"), rows(list));
	}

	@Test
	public void searchMatchingNothingSaysSo() {
		// This range holds no reimbursement for the logged-in member.
		pickDates(mes, 2025, 5, 1, 2025, 11, 31);
		mes.findViewById(R.id.imageViewBtnRechercheRemboursement).performClick();

		// The search goes to the server, so the alert appears only once the answer has arrived.
		TestSupport.awaitAnswer();
		assertEquals("Aucun remboursement disponible.", alertMessage());
		// No result list is started when nothing matches.
		assertNull(shadowOf(mes).getNextStartedActivity());
	}

	@Test
	public void missingOrFutureDateIsRefused() {
		mes.findViewById(R.id.imageViewBtnRechercheRemboursement).performClick();
		// Both dates are still unset, so the search is refused locally.
		assertEquals("Veuillez renseigner une date de début et une date de fin.", alertMessage());

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(mes, R.id.relativeLayoutDateDebutRemboursement, 2025, 0, 1);
		// The end date is tomorrow, later than today, so the pick is rejected with an alert. The
		// end field keeps "--" while the valid start date is kept.
		pickDate(mes, R.id.relativeLayoutDateFinRemboursmeent, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
				tomorrow.get(Calendar.DAY_OF_MONTH));
		assertEquals("Veuillez séléctionner une date antérieure ou égale à celle d'aujourd'hui", alertMessage());
		assertEquals("01/01/2025", text(mes, R.id.textViewMesRemboursementsDateDebut));
		assertEquals("--", text(mes, R.id.textViewMesRemboursementsDateFin));

		mes.findViewById(R.id.imageViewBtnRechercheRemboursement).performClick();
		// A start date alone is not enough; the search still needs the end date.
		assertEquals("Veuillez renseigner une date de début et une date de fin.", alertMessage());
		assertNull(shadowOf(mes).getNextStartedActivity());
	}

	@Test
	public void latestFiveListsTheMostRecentReimbursements() {
		// This shortcut needs no dates or filters.
		mes.findViewById(R.id.imageViewDernierRemboursement).performClick();
		ListRemboursementActivity list = next(mes, ListRemboursementActivity.class);

		assertEquals("Tous les bénéficiaires", text(list, R.id.textViewListeRemboursementBeneficiaire));
		// With no date range, the headers carry no date part. There are 2 rows paid to the
		// professional and 3 paid to the account, five reimbursements in all.
		assertEquals(Arrays.asList("RÉGLÉ AU PROFESSIONNEL", "Pharmacie du Prado 23.90€", "Clinique du Parc 920.00€",
				"RÉGLÉ SUR VOTRE COMPTE", "Assuré 75.00€", "Assuré 60.00€", "Assuré 18.40€"), rows(list));
	}

	@Test
	public void latestWithoutAnyReimbursementSaysNoneWasMade() {
		// Logs in another member and builds a separate screen; the one built by openScreen for the
		// first member is left unused.
		TestSupport.login("cpetit", "Courriel1!");
		MesRemboursementActivity other = Robolectric.buildActivity(MesRemboursementActivity.class).setup().get();
		other.findViewById(R.id.imageViewDernierRemboursement).performClick();

		// Waits for the server answer before reading its alert.
		TestSupport.awaitAnswer();
		assertEquals("Aucun remboursement n'a été effectué sur votre compte.", alertMessage());
	}

	@Test
	public void resetClearsTheFilters() {
		pick(mes, R.id.relativeLayoutBeneficiaireRemboursement, 3);
		pick(mes, R.id.relativeLayoutNatureSoinsRemboursement, 3);
		pick(mes, R.id.relativeLayoutTypeReglementRemboursement, 2);
		pickDates(mes, 2025, 0, 1, 2025, 1, 28);
		// Index 3 of the beneficiary dialog gives a different beneficiary from index 2 used above.
		assertEquals("DUPONT Léa", text(mes, R.id.textViewMesRemboursementsBenefs));

		mes.findViewById(R.id.imageViewBtnInitRemboursement).performClick();
		// Reset puts every filter label back to Tous and both date labels back to --.
		assertEquals(Arrays.asList("Tous", "Tous", "Tous", "--", "--"), Arrays.asList(text(mes, R.id.textViewMesRemboursementsBenefs),
				text(mes, R.id.textViewMesRemboursementsNatureSoins), text(mes, R.id.textViewMesRemboursementsTypeReglement),
				text(mes, R.id.textViewMesRemboursementsDateDebut), text(mes, R.id.textViewMesRemboursementsDateFin)));
		mes.findViewById(R.id.imageViewBtnRechercheRemboursement).performClick();
		// The dates were cleared as well, so the search is refused again.
		assertEquals("Veuillez renseigner une date de début et une date de fin.", alertMessage());

		pickDates(mes, 2024, 0, 1, 2025, 11, 31);
		mes.findViewById(R.id.imageViewBtnRechercheRemboursement).performClick();
		ListRemboursementActivity list = next(mes, ListRemboursementActivity.class);
		assertEquals("Tous les bénéficiaires", text(list, R.id.textViewListeRemboursementBeneficiaire));
		// getCount counts adapter items, not laid-out children, so every reimbursement in the
		// range is counted whatever the screen height.
		assertEquals(12, ((StickyListHeadersListView) list.findViewById(R.id.listViewRemb)).getWrappedList().getCount());
	}

	@Test
	public void alertsButtonOpensAlertes() {
		mes.findViewById(R.id.imageViewRechercheRembBtnAlertes).performClick();

		// Only the started intent is checked; the alerts activity is not built.
		assertStarted(AlertesActivity.class, shadowOf(mes).getNextStartedActivity());
	}

	/** The list's rows as shown: a header line where a group starts ("header / date" when the date shows), then "payee price". */
	private static List<String> rows(ListRemboursementActivity list) {
		// getWrappedList gives the plain ListView under the sticky-header wrapper, and its
		// children are the row views.
		ListView rows = ((StickyListHeadersListView) list.findViewById(R.id.listViewRemb)).getWrappedList();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// Only rows that start a group hold a header view; on the other rows the lookup
			// returns null.
			TextView header = row.findViewById(R.id.textViewListeRemboursementRegle);
			if (header != null) {
				TextView date = row.findViewById(R.id.textViewListeRemboursementDates);
				// The date is visible only when the search had a range, which gives "header /
				// range".
				shown.add(header.getText() + (date.getVisibility() == View.VISIBLE ? " / " + date.getText() : ""));
			}
			shown.add(text(row, R.id.textViewItemRembNom) + " " + text(row, R.id.textViewItemRembPrix));
		}
		return shown;
	}

	private static void pick(MesRemboursementActivity mes, int field, int index) {
		// Clicking the field opens a list dialog, and the latest dialog is the one just shown.
		mes.findViewById(field).performClick();
		// clickOnItem chooses by position, so each index depends on the order of the dialog's
		// items.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
	}

	private static void pickDates(MesRemboursementActivity mes, int y1, int m1, int d1, int y2, int m2, int d2) {
		pickDate(mes, R.id.relativeLayoutDateDebutRemboursement, y1, m1, d1);
		pickDate(mes, R.id.relativeLayoutDateFinRemboursmeent, y2, m2, d2);
	}

	private static void pickDate(MesRemboursementActivity mes, int field, int year, int month, int day) {
		mes.findViewById(field).performClick();
		// The click is expected to have opened a DatePickerDialog as the latest dialog.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		// updateDate only changes the picker; pressing the positive button confirms the date to
		// the screen.
		press(DialogInterface.BUTTON_POSITIVE);
	}
}
