/*
 * Turns the form's selections and numbers into a tax rate and a rounded total, using the TaxParser
 * for the chosen tax period. Period names come from raw resources whose names start with the
 * prefix. Each resource is Base64-decoded, parsed once and cached by period. Every spinner
 * selection and editor action calls into Calculate. Calculate reads the form into the fields,
 * looks up the rate and writes age, rate and total back. The constructor reads activity statics,
 * so those must be assigned before it runs.
 */
package ru.alviza.vehicletax;

import android.util.Base64;
import android.util.Base64InputStream;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class TaxCalculator {

	private static final String TAX_PERIOD_FILE_PREFIX = "rates_";

	private TaxParser taxParser;
	private String transportTypeId;
	private String regionId;
	private int ls;
	private float tax;
	private int age;
	private int nowYear;

	/**
	 * One parser per period name, so switching back to a period skips decoding and parsing.
	 */
	private Map<String, TaxParser> taxParsers = new HashMap<String, TaxParser>();

	public TaxCalculator() {
		VehicleTaxActivity.taxPeriodAdapter.loadList(GetTaxPeriod());
		// The current year is captured once here, and every later age computation uses it.
		nowYear = Calendar.getInstance().get(Calendar.YEAR);
		VehicleTaxActivity.editYear.setText(String.valueOf(nowYear));
		try {
			VehicleTaxActivity.editLS.setText(VehicleTaxActivity.sharedPreferences.getString(VehicleTaxActivity.PREF_VALUE
					+ VehicleTaxActivity.editLS.getId(), "0"));
		} catch (Exception e) {
		}
		try {
			VehicleTaxActivity.editYear.setText(VehicleTaxActivity.sharedPreferences.getString(VehicleTaxActivity.PREF_VALUE
					+ VehicleTaxActivity.editYear.getId(), String.valueOf(nowYear)));
		} catch (Exception e) {
		}
	}

	private String[] GetTaxPeriod() {
		ArrayList<String> files = new ArrayList<String>();
		// Each matching resource name has the prefix stripped. Inserting at index 0 leaves the
		// list in the reverse of the order reflection returns the fields.
		for (Field field : R.raw.class.getDeclaredFields())
			if (field.getName().startsWith(TAX_PERIOD_FILE_PREFIX))
				files.add(0, field.getName().substring(TAX_PERIOD_FILE_PREFIX.length()));
		return files.toArray(new String[files.size()]);
	}

	public void LoadTaxParserFile(String taxPeriod) {
		// A cached parser is reused, but the region and type lists below are still reloaded for
		// it.
		if (taxParsers.containsKey(taxPeriod)) {
			taxParser = taxParsers.get(taxPeriod);
		} else {
			InputStream ratesStream = null;
			Field fileNameField = null;
			try {
				fileNameField = R.raw.class.getDeclaredField(TAX_PERIOD_FILE_PREFIX + taxPeriod);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			try {
				ratesStream = VehicleTaxActivity.taxPeriod.getContext().getResources()
						.openRawResource(fileNameField.getInt(fileNameField));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// The raw resource is Base64 text that decodes to the XML TaxParser reads. The parser
			// consumes the stream in its constructor, so closing it afterwards is safe.
			InputStream decodedStream = new Base64InputStream(ratesStream, Base64.DEFAULT);
			taxParser = new TaxParser(decodedStream);
			try {
				decodedStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			taxParsers.put(taxPeriod, taxParser);
		}
		// Reloading these lists restores each one's saved position from preferences.
		VehicleTaxActivity.regionAdapter.loadList(taxParser.getRegionsList());
		VehicleTaxActivity.transportTypesAdapter.loadList(taxParser.getTransportTypes());
	}

	private void GetFormParams() {
		String transportTypeName = VehicleTaxActivity.transportTypes.getSelectedItem().toString();
		transportTypeId = taxParser.GetTransportTypeId(transportTypeName);
		// Region entries are formatted "[id] name" by TaxParser, so characters 1 and 2 are the id.
		// For example, "[05] Name" gives "05", which assumes a two-character id.
		regionId = VehicleTaxActivity.region.getSelectedItem().toString().substring(1, 3);
		String strYear = VehicleTaxActivity.editYear.getText().toString();
		int year = strYear.isEmpty() ? 0 : toIntCapped(strYear);
		// Age counts full years before the current one. If the entered year equals the current
		// year, the result is -1 and is clamped to 0. An empty year reads as 0, which gives a very
		// large age.
		age = nowYear - year - 1;
		if (age < 0)
			age = 0;
		String strLs = VehicleTaxActivity.editLS.getText().toString();
		ls = !strLs.isEmpty() ? toIntCapped(strLs) : 0;
	}

	// A number with more digits than an int holds is read as Integer.MAX_VALUE instead of throwing.
	private static int toIntCapped(String number) {
		// Only the upper side is capped. Text that is not a number still makes BigDecimal throw
		// NumberFormatException.
		return new BigDecimal(number).min(BigDecimal.valueOf(Integer.MAX_VALUE)).intValue();
	}

	public void Calculate() {
		GetFormParams();
		tax = GetTax();
		SetFormParams();
	}

	private void SetFormParams() {
		VehicleTaxActivity.age.setText(String.valueOf(age));
		VehicleTaxActivity.tax.setText(String.valueOf(tax));
		float s = tax * ls;
		// The product is rounded half-up to two decimals for display. For example, a rate of 12.5
		// and ls of 3 give 37.5, shown as "37.50 руб.".
		BigDecimal bd = new BigDecimal(s);
		BigDecimal roundfBd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		String sPrice = roundfBd.toPlainString();
		VehicleTaxActivity.sum.setText(sPrice + " руб."); 
	}

	private float GetTax() {
		return taxParser.GetTax(transportTypeId, regionId, age, ls);
	}

	public void CheckNeedAge() {
		GetFormParams();
		// The age and year rows are shown only when the chosen region and transport type have
		// rates that depend on age.
		if (taxParser.IsNeedAge(transportTypeId, regionId)) {
			VehicleTaxActivity.layoutAge.setVisibility(android.view.View.VISIBLE);
			VehicleTaxActivity.layoutYear.setVisibility(android.view.View.VISIBLE);
		} else {
			VehicleTaxActivity.layoutAge.setVisibility(android.view.View.GONE);
			VehicleTaxActivity.layoutYear.setVisibility(android.view.View.GONE);
		}
	}

}
