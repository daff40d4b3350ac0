package com.aldelix.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.aldelix.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.aldelix.activities.MesRemboursementActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailRemboursementActivityTest {

	@Test
	public void opensOnTheTappedReimbursementAndSwipingShowsTheOthers() {
		ListRemboursementActivity list = ListRemboursementActivityTest.openLatestList();
		ListRemboursementActivityTest.tapRow(list, 1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		DetailRemboursementActivity detail = Robolectric.buildActivity(DetailRemboursementActivity.class, intent).setup().get();
		ViewPager pager = detail.findViewById(R.id.viewpager);

		assertEquals(Arrays.asList("Réglé le MARDI 4 MARS 2025", "JEUDI 27 FEVRIER 2025", "Hospitalisation", "DUPONT Jean",
				"920.00€", "100.00%", "736.00€", "184.00€", "Assuré"), shown(pager));

		pager.setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Réglé le LUNDI 28 AVRIL 2025", "MARDI 22 AVRIL 2025", "Pharmacie", "DUPONT Marie",
				"23.90€", "100.00%", "15.54€", "8.36€", "Assuré"), shown(pager));

		page(pager).findViewById(R.id.imageViewDetailRembBtnAlertes).performClick();
		assertEquals(AlertesActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	/** The page on screen: the pager's child at its scroll position. */
	private static View page(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		throw new AssertionError("no page on screen");
	}

	private static List<String> shown(ViewPager pager) {
		View page = page(pager);
		return Arrays.asList(text(page, R.id.textViewDetailRembDateRemb), text(page, R.id.textViewDetailDateSoins),
				text(page, R.id.textViewDetailRembTypeSoins), text(page, R.id.textViewDetailRembBenef),
				text(page, R.id.textViewDetailRembFrais), text(page, R.id.textViewDetailRembRembCompte),
				text(page, R.id.textViewDetailRembRembSecu), text(page, R.id.textViewDetailRembRembBaloo),
				text(page, R.id.textViewDetailRembDestReglement));
	}
}
