/*
 * Checks that a ListAdapter built from the application context alone gives a ListView a count of
 * zero items.
 */
package com.aldelix.adapter;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ListAdapterTest {

	@Test
	public void aListShowingANewAdapterIsEmpty() {
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		list.setAdapter(new ListAdapter(RuntimeEnvironment.getApplication()));
		assertEquals(0, list.getCount());
	}
}
