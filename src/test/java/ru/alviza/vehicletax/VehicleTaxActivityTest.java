package ru.alviza.vehicletax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static ru.alviza.vehicletax.VehicleTaxLauncher.start;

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
	private static final int NOW = Calendar.getInstance().get(Calendar.YEAR);

	private static String[] items(Spinner spinner) {
		String[] items = new String[spinner.getCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = spinner.getItemAtPosition(i).toString();
		return items;
	}

	@Test
	public void startFillsTheForm() {
		start();
		assertArrayEquals(new String[] { "2016", "2015" }, items(VehicleTaxActivity.taxPeriod));
		assertEquals("2016", VehicleTaxActivity.taxPeriod.getSelectedItem());
		assertArrayEquals(new String[] { MOSCOW, PETERSBURG }, items(VehicleTaxActivity.region));
		assertEquals(5, VehicleTaxActivity.transportTypes.getCount());
		assertEquals(CAR, VehicleTaxActivity.transportTypes.getSelectedItem());
		assertEquals(String.valueOf(NOW), VehicleTaxActivity.editYear.getText().toString());
		assertEquals("0", VehicleTaxActivity.editLS.getText().toString());
	}
}
