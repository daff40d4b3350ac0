/*
 * Checks sharing a statement from its detail screen. When the PDF download fails, an alert is
 * shown and nothing is started. Once the file can be reached again, sharing downloads it and
 * starts an ACTION_SEND carrying the PDF. MesDecomptesActivity is built only to fill the
 * DataManager with statements. The test picks one, sets it as current for DetailDecompteActivity,
 * and changes its URI to break and then restore the download.
 */
package com.aldelix.activities;

import android.app.AlertDialog;
import android.content.Intent;

import com.aldelix.R;
import com.aldelix.TestSupport;
import com.aldelix.data.DataManager;
import com.aldelix.model.Decompte;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.aldelix.TestSupport.awaitAlert;
import static com.aldelix.TestSupport.press;
import static com.aldelix.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailDecompteActivityTest {

	@Test
	public void aFailedDownloadIsReportedAndTheNextShareDownloadsAgain() {
		TestSupport.forgetFileProviderRoots();
		TestSupport.login("jdupont", "Secret123!");
		// Building the statements list is what loads the statements into the DataManager.
		DataManager data = DataManager.getInstance(Robolectric.buildActivity(MesDecomptesActivity.class).setup().get());
		TestSupport.waitFor(() -> !data.getmDecomptes().isEmpty());
		// Index 1 needs at least two statements to have loaded.
		Decompte decompte = data.getmDecomptes().get(1);
		data.setmCurrentDecompte(decompte);
		String uri = decompte.getUri();
		// The server does not hold this file.
		decompte.setUri(uri.replace(".pdf", "_retire.pdf"));
		DetailDecompteActivity detail = Robolectric.buildActivity(DetailDecompteActivity.class).setup().get();
		detail.findViewById(R.id.imageViewDetailDecompteBtnShare).performClick();
		assertEquals(MesDecomptesActivityTest.DOWNLOAD_FAILED, awaitAlert());
		// After a failed download, no share intent is started.
		assertNull(shadowOf(detail).getNextStartedActivity());
		press(AlertDialog.BUTTON_NEUTRAL);

		// With the original URI back, a new detail screen's share must download the file again
		// rather than stop at the earlier failure.
		decompte.setUri(uri);
		detail = Robolectric.buildActivity(DetailDecompteActivity.class).setup().get();
		detail.findViewById(R.id.imageViewDetailDecompteBtnShare).performClick();
		Intent send = started(detail);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/pdf", send.getType());
		// The downloaded file is read back and must contain the statement's text.
		assertTrue(TestSupport.pdf(detail, "decompte_100001_202501.pdf").contains("(Optique du 09/01/2025"));
	}
}
