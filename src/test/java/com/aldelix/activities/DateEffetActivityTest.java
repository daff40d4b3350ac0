package com.aldelix.activities;

import android.content.Intent;
import android.widget.DatePicker;

import com.aldelix.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.aldelix.activities.MonDossierActivityTest.edit;
import static com.aldelix.activities.MonDossierActivityTest.handBack;
import static com.aldelix.activities.MonDossierActivityTest.open;
import static com.aldelix.activities.MonDossierActivityTest.start;
import static com.aldelix.activities.MonDossierActivityTest.submit;
import static com.aldelix.activities.MonDossierActivityTest.text;
import static com.aldelix.activities.MonDossierActivityTest.validate;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DateEffetActivityTest {

	@Test
	public void pastDateSnapsBackToTodayAndAFutureDateLeavesTheShownValueUntilThen() {
		MonDossierActivity dossier = open("h4dateeffet", "Effet104!");
		EditDossierActivity edit = edit(dossier, R.id.relativeLayoutMonDossierTelFixe);
		Intent toDate = submit(edit, "0491000005");
		DateEffetActivity date = start(toDate, DateEffetActivity.class);
		DatePicker picker = (DatePicker) date.findViewById(R.id.datePicker);
		Calendar today = Calendar.getInstance();
		picker.updateDate(today.get(Calendar.YEAR) - 1, 0, 1);
		assertEquals(today.get(Calendar.YEAR), picker.getYear());
		assertEquals(today.get(Calendar.DAY_OF_YEAR), dayOfYear(picker));

		picker.updateDate(today.get(Calendar.YEAR) + 1, today.get(Calendar.MONTH), 1);
		validate(date, edit, toDate);
		handBack(edit, dossier, edit.getIntent());
		assertEquals("04 91 10 40 05", text(dossier, R.id.textViewMonDossierTelFixe));
		assertEquals("04 91 10 40 05", text(open("h4dateeffet", "Effet104!"), R.id.textViewMonDossierTelFixe));
	}

	private static int dayOfYear(DatePicker picker) {
		Calendar c = Calendar.getInstance();
		c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		return c.get(Calendar.DAY_OF_YEAR);
	}
}
