package com.aldelix.activities;

import android.content.Intent;
import android.widget.ListView;

import com.aldelix.R;
import com.aldelix.TestSupport;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListRemboursementActivityTest {

	@Test
	public void tappingARowOpensItsDetailAndAlertsOpensAlertes() {
		ListRemboursementActivity list = openLatestList();

		tapRow(list, 1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(DetailRemboursementActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("currentposition", -1));

		list.findViewById(R.id.imageViewListeRembBtnAlertes).performClick();
		assertEquals(AlertesActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	/** Logs in as jdupont and opens the list of the latest reimbursements through the search screen. */
	static ListRemboursementActivity openLatestList() {
		TestSupport.login("jdupont", "Secret123!");
		return MesRemboursementActivityTest.openLatest(Robolectric.buildActivity(MesRemboursementActivity.class).setup().get());
	}

	static void tapRow(ListRemboursementActivity list, int position) {
		ListView rows = ((StickyListHeadersListView) list.findViewById(R.id.listViewRemb)).getWrappedList();
		rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
	}
}
