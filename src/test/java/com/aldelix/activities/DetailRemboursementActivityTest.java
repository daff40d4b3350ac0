/*
 * Checks the reimbursement detail screen. The test logs in, goes from the reimbursements summary
 * to the list, and checks the list's alerts button. It then taps the list's second row and checks
 * that the detail pager opens on that reimbursement. Finally it swipes to the first page and
 * checks the alerts button on a detail page. The helpers page() and shown() read the nine text
 * fields of whichever pager page is on screen.
 */
package com.aldelix.activities;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.aldelix.R;
import com.aldelix.TestSupport;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.aldelix.TestSupport.assertStarted;
import static com.aldelix.TestSupport.next;
import static com.aldelix.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailRemboursementActivityTest {

	@Test
	public void opensOnTheTappedReimbursementAndSwipingShowsTheOthers() {
		TestSupport.login("jdupont", "Secret123!");
		// setup() takes the activity through create, start and resume, so its views exist and can
		// be clicked.
		MesRemboursementActivity mes = Robolectric.buildActivity(MesRemboursementActivity.class).setup().get();
		mes.findViewById(R.id.imageViewDernierRemboursement).performClick();
		ListRemboursementActivity list = next(mes, ListRemboursementActivity.class);
		list.findViewById(R.id.imageViewListeRembBtnAlertes).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so the next check only
		// sees later starts.
		assertStarted(AlertesActivity.class, shadowOf(list).getNextStartedActivity());

		// The sticky-header list wraps a plain ListView, and item clicks have to go to that inner
		// list for its listener to fire.
		ListView rows = ((StickyListHeadersListView) list.findViewById(R.id.listViewRemb)).getWrappedList();
		// Position 1 is the second row, so the pager is expected to open on a page other than its
		// first.
		rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
		DetailRemboursementActivity detail = next(list, DetailRemboursementActivity.class);
		ViewPager pager = detail.findViewById(R.id.viewpager);

		assertEquals(Arrays.asList("Réglé le MARDI 4 MARS 2025", "JEUDI 27 FEVRIER 2025", "Hospitalisation", "DUPONT Jean",
				"920.00€", "100.00%", "736.00€", "184.00€", "Assuré"), shown(pager));

		// With smoothScroll false the pager jumps at once, and idling the main looper lets it lay
		// out the new page before shown() reads it.
		pager.setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Réglé le LUNDI 28 AVRIL 2025", "MARDI 22 AVRIL 2025", "Pharmacie", "DUPONT Marie",
				"23.90€", "100.00%", "15.54€", "8.36€", "Assuré"), shown(pager));

		page(pager).findViewById(R.id.imageViewDetailRembBtnAlertes).performClick();
		assertStarted(AlertesActivity.class, shadowOf(detail).getNextStartedActivity());
	}

	/** The page on screen: the pager's child at its scroll position. */
	private static View page(ViewPager pager) {
		// A ViewPager keeps its neighbouring pages as children, laid side by side. Only the one
		// whose left edge equals the pager's scroll offset is on screen.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		throw new AssertionError("no page on screen");
	}

	/**
	 * Returns the fields in the same order as the expected lists: the two dates, care type,
	 * beneficiary, costs, the percentage, the three amounts and the recipient.
	 */
	private static List<String> shown(ViewPager pager) {
		View page = page(pager);
		return Arrays.asList(text(page, R.id.textViewDetailRembDateRemb), text(page, R.id.textViewDetailDateSoins),
				text(page, R.id.textViewDetailRembTypeSoins), text(page, R.id.textViewDetailRembBenef),
				text(page, R.id.textViewDetailRembFrais), text(page, R.id.textViewDetailRembRembCompte),
				text(page, R.id.textViewDetailRembRembSecu), text(page, R.id.textViewDetailRembRembBaloo),
				text(page, R.id.textViewDetailRembDestReglement));
	}
}
