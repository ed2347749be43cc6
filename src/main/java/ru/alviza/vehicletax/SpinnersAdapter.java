/*
 * Binds one Spinner to a string list, restores and saves its selected position in the shared
 * preferences, and reacts to each selection by recalculating the tax. A tax-period selection
 * reloads the rate data and the dependent region and transport-type lists. A transport-type
 * selection relabels the value field. Every selection then refreshes the age fields' visibility
 * and the result, in that order, through the shared TaxCalculator.
 */
package ru.alviza.vehicletax;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class SpinnersAdapter implements AdapterView.OnItemSelectedListener {

	private Spinner spinner = null;
	private VehicleTaxActivity context = null;

	public SpinnersAdapter(Spinner spinner) {
		this.spinner = spinner;
		this.context = (VehicleTaxActivity) spinner.getContext();
	}

	public void loadList(String[] list) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		// Positions are stored under PREF_VALUE plus the spinner's view id, the same key scheme
		// the activity uses for its text fields. A saved index past the end of a shorter list
		// falls back to 0; for example, 7 with a 5-item list becomes 0.
		int position = VehicleTaxActivity.sharedPreferences.getInt(VehicleTaxActivity.PREF_VALUE + spinner.getId(), 0);
		if (position > list.length - 1) {
			position = 0;
		}
		try {
			spinner.setSelection(position);
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
		String name = parent.getSelectedItem().toString();
		if (parent == VehicleTaxActivity.taxPeriod) {
			VehicleTaxActivity.taxCalculator.LoadTaxParserFile(name);
		}
		if (parent == VehicleTaxActivity.transportTypes) {
			String valueLabel = "Мощность двигателя, л/с:";
			// The checks run in sequence, so if a name contains several of these phrases, the last
			// matching one sets the label.
			if (name.contains("валовая")) {
				valueLabel = "Валовая вместимость, т:";
			}
			if (name.contains("реактивные")) {
				valueLabel = "Сила тяги, кг:";
			}
			if (name.contains("не имеющие двигателей")) {
				valueLabel = "Количество ТС, шт:";
			}
			VehicleTaxActivity.textLS.setText(valueLabel);
		}
		// Both calls re-read the form, so age visibility is settled before the sum is computed
		// from the same selections.
		VehicleTaxActivity.taxCalculator.CheckNeedAge();
		VehicleTaxActivity.taxCalculator.Calculate();
		// The position is saved only after recalculation, and commit writes it synchronously.
		SharedPreferences.Editor editor = VehicleTaxActivity.sharedPreferences.edit();
		editor.putInt(VehicleTaxActivity.PREF_VALUE + spinner.getId(),selectedItemPosition).commit();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing
	}
}
