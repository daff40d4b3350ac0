package com.aldelix.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelix.R;
import com.aldelix.TestSupport;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static com.aldelix.TestSupport.alertMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MesDecomptesActivityTest {

	@Before
	@After
	public void forgetFileProviderRoots() {
		TestSupport.forgetFileProviderRoots();
	}

	@Test
	public void listsStatementsUnderYearHeadersAndOpensTheTappedOne() {
		TestSupport.login("jdupont", "Secret123!");
		MesDecomptesActivity mes = Robolectric.buildActivity(MesDecomptesActivity.class).setup().get();
		ListView rows = ((StickyListHeadersListView) mes.findViewById(R.id.listViewDecomptes)).getWrappedList();
		TestSupport.waitFor(() -> rows.getChildCount() > 0);
		assertEquals(Arrays.asList("2025", "Décompte MARS 2025", "Décompte JANVIER 2025", "2024", "Décompte NOVEMBRE 2024"),
				rows(rows));

		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals("Aucune application installée n'est en mesure d'ouvrir ce fichier", TestSupport.awaitAlert());

		installPdfViewer();
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent view = awaitViewer(mes);
		assertEquals("content://com.aldelix.provider/pdf/decompte_100001_202501.pdf", view.getData().toString());
		assertTrue(pdf(mes, "decompte_100001_202501.pdf").contains("(Optique du 09/01/2025 - DUPONT Marie : 120,00 EUR rembours"));
	}

	@Test
	public void memberWithoutStatementsGetsAnEmptyList() {
		TestSupport.login("cpetit", "Courriel1!");
		MesDecomptesActivity mes = Robolectric.buildActivity(MesDecomptesActivity.class).setup().get();
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		assertEquals(0, ((StickyListHeadersListView) mes.findViewById(R.id.listViewDecomptes)).getWrappedList().getCount());
		assertNull(alertMessage());
	}

	/** The rows as shown: the year where a group starts, then each statement. */
	private static List<String> rows(ListView rows) {
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView year = rows.getChildAt(i).findViewById(R.id.textViewListeDecompteAnnee);
			if (year != null && year.getVisibility() == View.VISIBLE)
				shown.add(year.getText().toString());
			shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.textViewItemDecompteMois)).getText().toString());
		}
		return shown;
	}

	/** Installs an app that views PDF files. */
	static void installPdfViewer() {
		ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(viewer);
		try {
			IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW, "application/pdf");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			pm.addIntentFilterForActivity(viewer, filter);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the PDF viewer to be started and checks how it is asked to show the file. */
	static Intent awaitViewer(Activity activity) {
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		return view;
	}

	/** The downloaded document in the cache's pdf folder, as text (ISO-8859-1). */
	static String pdf(Activity activity, String name) {
		try {
			String pdf = new String(Files.readAllBytes(new File(activity.getExternalCacheDir(), "pdf/" + name).toPath()),
					StandardCharsets.ISO_8859_1);
			assertTrue(pdf.startsWith("%PDF-") && pdf.trim().endsWith("%%EOF"));
			return pdf;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
