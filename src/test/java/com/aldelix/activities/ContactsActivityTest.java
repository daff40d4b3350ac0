/*
 * Checks the contact screen: office phone, hours, fax and postal address, the single map marker,
 * how the entrance address is split, and the intents behind the plan, phone and mail buttons. It
 * also checks that a large-screen configuration does not dial. Every test runs logged in through
 * the @Before method. The entrance-address test edits the current Assure held by the DataManager
 * singleton before building each screen, so the screen reads the changed value. markers walks the
 * map fragment's view tree to count the marker icons.
 */
package com.aldelix.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldelix.R;
import com.aldelix.TestSupport;
import com.aldelix.data.DataManager;
import com.aldelix.model.Assure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.aldelix.TestSupport.assertStarted;
import static com.aldelix.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

	@Before
	public void logIn() {
		TestSupport.login("jdupont", "Secret123!");
	}

	/** The marker icons drawn on the map. */
	private static int markers(View v) {
		// An ImageView counts 1 only when its drawable was created from R.drawable.marker; its
		// children are not searched.
		if (v instanceof ImageView)
			return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.marker ? 1 : 0;
		int n = 0;
		// Because the instanceof check is part of the loop condition, any other non-group view
		// adds 0. For example, a group holding two marker images and a text view gives 2.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			n += markers(((ViewGroup) v).getChildAt(i));
		return n;
	}

	@Test
	public void showsTheOfficeDetailsAndItsMarker() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imageViewBtnContacts).performClick();
		ContactsActivity contacts = TestSupport.next(main, ContactsActivity.class);

		assertEquals("04 91 00 00 00", text(contacts, R.id.textViewContacterTel));
		assertEquals("Du lundi au vendredi de 8h30 à 18h00", text(contacts, R.id.textViewContacterHorairesTel));
		assertEquals("04 91 00 00 99", text(contacts, R.id.textViewContacterNumFax));
		assertEquals("Service Adhérents - CS 80001 - 13010 Marseille Cedex 10",
				text(contacts, R.id.textViewContacterAdressePostale));
		// The map fragment's root view is the tree that markers searches.
		View map = contacts.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		assertEquals(1, markers(map));
	}

	@Test
	public void anEntranceAddressIsShownOnTwoLinesOrWholeWithAnotherPostalCode() {
		Assure assure = DataManager.getInstance(RuntimeEnvironment.getApplication()).getmCurrentAssure();
		// The address is changed on the shared Assure before the screen is built, which is when
		// the screen reads it.
		assure.setAdrLocaux("12 avenue de Lyon 13010 Marseille");
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		// An address with 13010 is broken before its postal code, and the space before the line
		// break is kept.
		assertEquals("12 avenue de Lyon \n13010 Marseille", text(contacts, R.id.textViewRencontrerAdresseEntreeParking));

		assure.setAdrLocaux("3 rue de la Paix 75002 Paris");
		contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		// An address with a different postal code is shown whole on one line.
		assertEquals("3 rue de la Paix 75002 Paris", text(contacts, R.id.textViewRencontrerAdresseEntreeParking));
	}

	@Test
	public void planPhoneAndMailStartTheirIntents() {
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();

		// The plan button opens a maps URL built from the office's coordinates.
		contacts.findViewById(R.id.imageViewBtnPlan).performClick();
		Intent plan = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, plan.getAction());
		assertEquals("http://maps.google.com/maps?daddr=43.2766,5.4203", plan.getDataString());

		// The phone button starts ACTION_DIAL with the number in international form.
		contacts.findViewById(R.id.imageViewContacterTel).performClick();
		Intent dial = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+33491000000", dial.getDataString());

		contacts.findViewById(R.id.imageViewContacterMail).performClick();
		assertStarted(EmailActivity.class, shadowOf(contacts).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "large")
	public void aTabletDoesNotDial() {
		// With the large qualifier the same tap starts no activity at all.
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();

		contacts.findViewById(R.id.imageViewContacterTel).performClick();

		assertNull(shadowOf(contacts).getNextStartedActivity());
	}
}
