/*
 * Checks the effective-date step that follows a change to the landline number in the member file.
 * A date in the past is pulled back to today. A future date leaves the previous number shown both
 * in the open file and in a newly opened one. TestSupport helpers chain the steps: the file
 * screen, the row editor, the date screen opened from the intent submitEdit returns, and the
 * hand-back to the file.
 */
package com.aldelix.activities;

import android.content.Intent;
import android.widget.DatePicker;

import com.aldelix.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.aldelix.TestSupport.editDossierRow;
import static com.aldelix.TestSupport.handBack;
import static com.aldelix.TestSupport.openDossier;
import static com.aldelix.TestSupport.start;
import static com.aldelix.TestSupport.submitEdit;
import static com.aldelix.TestSupport.text;
import static com.aldelix.TestSupport.validateDateEffet;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DateEffetActivityTest {

	@Test
	public void pastDateSnapsBackToTodayAndAFutureDateLeavesTheShownValueUntilThen() {
		MonDossierActivity dossier = openDossier("h4dateeffet", "Effet104!");
		EditDossierActivity edit = editDossierRow(dossier, R.id.relativeLayoutMonDossierTelFixe);
		Intent toDate = submitEdit(edit, "0491000005");
		DateEffetActivity date = start(toDate, DateEffetActivity.class);
		DatePicker picker = (DatePicker) date.findViewById(R.id.datePicker);
		Calendar today = Calendar.getInstance();
		// January 1 of last year is in the past, so the picker must be reset.
		picker.updateDate(today.get(Calendar.YEAR) - 1, 0, 1);
		// The picker ends on today: same year and same day of the year.
		assertEquals(today.get(Calendar.YEAR), picker.getYear());
		assertEquals(today.get(Calendar.DAY_OF_YEAR), dayOfYear(picker));

		// The first day of the current month in the following year is accepted as a future date.
		picker.updateDate(today.get(Calendar.YEAR) + 1, today.get(Calendar.MONTH), 1);
		validateDateEffet(date, edit, toDate);
		handBack(edit, dossier, edit.getIntent());
		// The shown number is still the previous one, and a freshly opened file shows the same.
		assertEquals("04 91 10 40 05", text(dossier, R.id.textViewMonDossierTelFixe));
		assertEquals("04 91 10 40 05", text(openDossier("h4dateeffet", "Effet104!"), R.id.textViewMonDossierTelFixe));
	}

	/**
	 * Turns the picker's date into a day of the year with a Calendar; for example, 2 February
	 * gives 33.
	 */
	private static int dayOfYear(DatePicker picker) {
		Calendar c = Calendar.getInstance();
		c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		return c.get(Calendar.DAY_OF_YEAR);
	}
}
