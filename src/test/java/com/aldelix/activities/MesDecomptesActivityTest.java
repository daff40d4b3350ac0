/*
 * Drives the statements screen under Robolectric against the backend reached through TestSupport.
 * Each test logs in, builds the activity and waits for its asynchronous answer. It then reads the
 * sticky-header list's wrapped ListView child by child. The tests cover the year-grouped listing,
 * opening a statement's PDF through the content provider once a viewer is installed, a failed
 * download reported by an alert, and an empty list for a member without statements.
 */
package com.aldelix.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelix.R;
import com.aldelix.TestSupport;
import com.aldelix.data.DataManager;
import com.aldelix.model.Decompte;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.aldelix.TestSupport.alertMessage;
import static com.aldelix.TestSupport.awaitViewer;
import static com.aldelix.TestSupport.installPdfViewer;
import static com.aldelix.TestSupport.pdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MesDecomptesActivityTest {

	/**
	 * Alert text the screen shows when a statement file cannot be fetched; it is compared
	 * verbatim, so any change in the app's wording breaks the second test.
	 */
	static final String DOWNLOAD_FAILED = "Une erreur s'est produite lors de l'ouverture du fichier. Veuillez réessayer ultérieurement.";

	@Before
	public void forgetFileProviderRoots() {
		// Runs before every test, so each one starts without file provider roots left by an
		// earlier one.
		TestSupport.forgetFileProviderRoots();
	}

	@Test
	public void listsStatementsUnderYearHeadersAndOpensTheTappedOne() {
		TestSupport.login("jdupont", "Secret123!");
		MesDecomptesActivity mes = Robolectric.buildActivity(MesDecomptesActivity.class).setup().get();
		ListView rows = ((StickyListHeadersListView) mes.findViewById(R.id.listViewDecomptes)).getWrappedList();
		// The list is filled from a background answer, so its children exist only after that
		// answer arrives; reading rows any earlier would see an empty list.
		TestSupport.waitFor(() -> rows.getChildCount() > 0);
		// Five entries come from three statement rows: a year entry is added only where a group
		// starts, so two years add two entries to the three statement labels.
		assertEquals(Arrays.asList("2025", "Décompte MARS 2025", "Décompte JANVIER 2025", "2024", "Décompte NOVEMBRE 2024"),
				rows(rows));

		// Child 1 is the second statement row, the first month of the later year, which matches
		// the 202501 suffix in the file name asserted below.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		// No PDF viewer is installed yet, so the tap ends in an alert instead of a started intent.
		assertEquals("Aucune application installée n'est en mesure d'ouvrir ce fichier", TestSupport.awaitAlert());

		installPdfViewer();
		// This is the same tap after installPdfViewer, so it is now expected to start a viewer
		// whose data is a content URI under the provider's pdf path.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent view = awaitViewer(mes);
		assertEquals("content://com.aldelix.provider/pdf/decompte_100001_202501.pdf", view.getData().toString());
		// The file behind that URI is checked for a text fragment of the statement, which shows
		// that the downloaded bytes landed where the URI points.
		assertTrue(pdf(mes, "decompte_100001_202501.pdf").contains("(Optique du 09/01/2025 - DUPONT Marie : 120,00 EUR rembours"));
	}

	@Test
	public void aStatementThatCannotBeDownloadedIsReported() {
		TestSupport.login("jdupont", "Secret123!");
		MesDecomptesActivity mes = Robolectric.buildActivity(MesDecomptesActivity.class).setup().get();
		ListView rows = ((StickyListHeadersListView) mes.findViewById(R.id.listViewDecomptes)).getWrappedList();
		TestSupport.waitFor(() -> rows.getChildCount() > 0);
		installPdfViewer();
		// A statement whose file the server no longer holds.
		Decompte decompte = DataManager.getInstance(mes).getmDecomptes().get(1);
		// Inserting a suffix before the extension gives a file name the backend does not serve.
		decompte.setUri(decompte.getUri().replace(".pdf", "_retire.pdf"));

		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals(DOWNLOAD_FAILED, TestSupport.awaitAlert());
		// No activity was started, so the failure stopped the flow before any viewer intent.
		assertNull(shadowOf(mes).getNextStartedActivity());
	}

	@Test
	public void memberWithoutStatementsGetsAnEmptyList() {
		TestSupport.login("cpetit", "Courriel1!");
		MesDecomptesActivity mes = Robolectric.buildActivity(MesDecomptesActivity.class).setup().get();
		// With no rows to wait for, the test waits for the server answer itself before counting.
		TestSupport.awaitAnswer();

		assertEquals(0, ((StickyListHeadersListView) mes.findViewById(R.id.listViewDecomptes)).getWrappedList().getCount());
		// An empty result is not treated as an error, so no alert is shown.
		assertNull(alertMessage());
	}

	/** The rows as shown: the year where a group starts, then each statement. */
	private static List<String> rows(ListView rows) {
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// The year view is absent or hidden on rows that continue a group, so only a visible
			// one marks where a group starts.
			TextView year = rows.getChildAt(i).findViewById(R.id.textViewListeDecompteAnnee);
			if (year != null && year.getVisibility() == View.VISIBLE)
				shown.add(year.getText().toString());
			shown.add(TestSupport.text(rows.getChildAt(i), R.id.textViewItemDecompteMois));
		}
		return shown;
	}
}
