/*
 * Drives VehicleTaxActivity under Robolectric through the launcher's start, select and type
 * helpers, then reads the activity's static view fields to check the rates, sums and row
 * visibility it shows. Each select or type idles the main looper, so the assertions see the screen
 * after the activity has reacted. Sums are the value times the rate, shown with two decimals and a
 * ruble suffix.
 */
package ru.alviza.vehicletax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static ru.alviza.vehicletax.VehicleTaxLauncher.select;
import static ru.alviza.vehicletax.VehicleTaxLauncher.start;
import static ru.alviza.vehicletax.VehicleTaxLauncher.type;

import android.view.View;
import android.widget.Spinner;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VehicleTaxActivityTest {

	private static final String MOSCOW = "[77] Москва";
	private static final String PETERSBURG = "[78] Санкт-Петербург";
	private static final String CAR = "Автомобили легковые";
	private static final String BUS = "Автобусы";
	/**
	 * Year inputs and expected ages are computed from the current calendar year, so the tests hold
	 * in any year.
	 */
	private static final int NOW = Calendar.getInstance().get(Calendar.YEAR);

	/**
	 * Reads every adapter item as text so a spinner's whole contents can be compared as an array.
	 */
	private static String[] items(Spinner spinner) {
		String[] items = new String[spinner.getCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = spinner.getItemAtPosition(i).toString();
		return items;
	}

	private static String rate() {
		return VehicleTaxActivity.tax.getText().toString();
	}

	@Test
	public void startFillsTheForm() {
		start();
		assertArrayEquals(new String[] { "2016", "2015" }, items(VehicleTaxActivity.taxPeriod));
		assertEquals("2016", VehicleTaxActivity.taxPeriod.getSelectedItem());
		assertArrayEquals(new String[] { MOSCOW, PETERSBURG }, items(VehicleTaxActivity.region));
		// Only the count of transport types and the default car selection are checked here.
		assertEquals(5, VehicleTaxActivity.transportTypes.getCount());
		assertEquals(CAR, VehicleTaxActivity.transportTypes.getSelectedItem());
		assertEquals(String.valueOf(NOW), VehicleTaxActivity.editYear.getText().toString());
		assertEquals("0", VehicleTaxActivity.editLS.getText().toString());
	}

	@Test
	public void periodReloadsRatesAndSwitchesBack() {
		start();
		// The value is typed first so the final sum can be checked: 150 × 35.0 = 5250.00 once 2015
		// is chosen again.
		type(VehicleTaxActivity.editLS, "150");
		select(VehicleTaxActivity.taxPeriod, "2015");
		assertEquals("35.0", rate());
		// Changing the period keeps the chosen region.
		assertEquals(MOSCOW, VehicleTaxActivity.region.getSelectedItem());
		select(VehicleTaxActivity.taxPeriod, "2016");
		assertEquals("36.0", rate());
		select(VehicleTaxActivity.taxPeriod, "2015");
		assertEquals("35.0", rate());
		assertEquals("5250.00 руб.", VehicleTaxActivity.sum.getText().toString());
	}

	@Test
	public void typeSetsLabelAgeRowsAndSum() {
		start();
		type(VehicleTaxActivity.editLS, "10");
		// Each row holds a type, the label the value field gets, and the sum for value 10, for
		// example 10 × 200 = 2000.00.
		String[][] labels = { { "Несамоходные (буксируемые) суда, для которых определяется валовая вместимость",
				"Валовая вместимость, т:", "2000.00 руб." },
				{ "Самолеты, имеющие реактивные двигатели", "Сила тяги, кг:", "750.00 руб." },
				{ "Другие водные и воздушные транспортные средства, не имеющие двигателей", "Количество ТС, шт:",
						"20000.00 руб." },
				{ CAR, "Мощность двигателя, л/с:", "120.00 руб." } };
		for (String[] label : labels) {
			select(VehicleTaxActivity.transportTypes, label[0]);
			assertEquals(label[1], VehicleTaxActivity.textLS.getText().toString());
			assertEquals(label[2], VehicleTaxActivity.sum.getText().toString());
			// For each of these types in Moscow the age row stays hidden.
			assertEquals(View.GONE, VehicleTaxActivity.layoutAge.getVisibility());
		}
		select(VehicleTaxActivity.transportTypes, BUS);
		assertEquals(View.VISIBLE, VehicleTaxActivity.layoutAge.getVisibility());
		assertEquals(View.VISIBLE, VehicleTaxActivity.layoutYear.getVisibility());
		// Petersburg's bus rates do not narrow age, so both the year and age rows hide.
		select(VehicleTaxActivity.region, PETERSBURG);
		assertEquals(View.GONE, VehicleTaxActivity.layoutAge.getVisibility());
		assertEquals(View.GONE, VehicleTaxActivity.layoutYear.getVisibility());
	}

	@Test
	public void regionGivesItsRate() {
		start();
		type(VehicleTaxActivity.editLS, "80");
		assertEquals("12.0", rate());
		select(VehicleTaxActivity.region, PETERSBURG);
		assertEquals("24.0", rate());
	}

	@Test
	public void valueAndYearGiveAgeRateAndSum() {
		start();
		select(VehicleTaxActivity.transportTypes, BUS);
		type(VehicleTaxActivity.editLS, "150");
		// A year 16 before now shows age 15, giving 150 × 12.5 = 1875.00.
		type(VehicleTaxActivity.editYear, String.valueOf(NOW - 16));
		assertEquals("15", VehicleTaxActivity.age.getText().toString());
		assertEquals("12.5", rate());
		assertEquals("1875.00 руб.", VehicleTaxActivity.sum.getText().toString());
		// A typed value is saved as a string under PREF_VALUE plus the view's id.
		assertEquals("150", VehicleTaxActivity.sharedPreferences.getString(
				VehicleTaxActivity.PREF_VALUE + VehicleTaxActivity.editLS.getId(), null));
		// A future year yields age 0 and the rate for that age.
		type(VehicleTaxActivity.editYear, String.valueOf(NOW + 1));
		assertEquals("0", VehicleTaxActivity.age.getText().toString());
		assertEquals("26.0", rate());
		// Empty and over-long values both give a sum of 0.00 instead of failing.
		type(VehicleTaxActivity.editLS, "");
		assertEquals("0.00 руб.", VehicleTaxActivity.sum.getText().toString());
		type(VehicleTaxActivity.editLS, "99999999999");
		assertEquals("0.00 руб.", VehicleTaxActivity.sum.getText().toString());
		type(VehicleTaxActivity.editLS, "150");
		// An over-long year leaves the age at 0.
		type(VehicleTaxActivity.editYear, "99999999999");
		assertEquals("0", VehicleTaxActivity.age.getText().toString());
	}

	@Test
	public void formIsRememberedAndStalePositionFallsBack() {
		start();
		select(VehicleTaxActivity.taxPeriod, "2015");
		select(VehicleTaxActivity.region, PETERSBURG);
		select(VehicleTaxActivity.transportTypes, BUS);
		type(VehicleTaxActivity.editLS, "220");
		type(VehicleTaxActivity.editYear, "2005");
		// A second start rebuilds the activity from the saved preferences.
		start();
		assertEquals("2015", VehicleTaxActivity.taxPeriod.getSelectedItem());
		assertEquals(PETERSBURG, VehicleTaxActivity.region.getSelectedItem());
		assertEquals(BUS, VehicleTaxActivity.transportTypes.getSelectedItem());
		assertEquals("220", VehicleTaxActivity.editLS.getText().toString());
		assertEquals("2005", VehicleTaxActivity.editYear.getText().toString());
		// 220 × 50 = 11000.00 for the restored selections.
		assertEquals("11000.00 руб.", VehicleTaxActivity.sum.getText().toString());
		// Spinner positions are stored as ints, and position 7 lies past the two periods.
		VehicleTaxActivity.sharedPreferences.edit()
				.putInt(VehicleTaxActivity.PREF_VALUE + VehicleTaxActivity.taxPeriod.getId(), 7).commit();
		start();
		// An out-of-range saved position falls back to the first period, 2016.
		assertEquals("2016", VehicleTaxActivity.taxPeriod.getSelectedItem());
	}
}
