package ru.alviza.vehicletax;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts VehicleTaxActivity as Android would, under Robolectric, fills the form from the system
 * properties period, region, type, value and year (each optional), prints what the screen shows and
 * saves it to target/screen.png. Run it with `mvn -q test -Dtest=VehicleTaxLauncher -Dperiod=...`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehicleTaxLauncher {

	/**
	 * Each system property left unset keeps the form's default.
	 */
	@Test
	public void run() throws Exception {
		VehicleTaxActivity activity = start();
		// Period goes first because it reloads the rates that the later choices are read against.
		select(VehicleTaxActivity.taxPeriod, System.getProperty("period"));
		select(VehicleTaxActivity.region, System.getProperty("region"));
		select(VehicleTaxActivity.transportTypes, System.getProperty("type"));
		type(VehicleTaxActivity.editLS, System.getProperty("value"));
		type(VehicleTaxActivity.editYear, System.getProperty("year"));
		System.out.println("Period: " + VehicleTaxActivity.taxPeriod.getSelectedItem()
				+ "\nRegion: " + VehicleTaxActivity.region.getSelectedItem()
				+ "\nType: " + VehicleTaxActivity.transportTypes.getSelectedItem()
				+ "\n" + VehicleTaxActivity.textLS.getText() + " " + VehicleTaxActivity.editLS.getText()
				+ "\nYear: " + VehicleTaxActivity.editYear.getText() + shown(VehicleTaxActivity.layoutYear)
				+ "\nAge: " + VehicleTaxActivity.age.getText() + shown(VehicleTaxActivity.layoutAge)
				+ "\nRate: " + VehicleTaxActivity.tax.getText()
				+ "\nSum: " + VehicleTaxActivity.sum.getText());
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Real pixels come only from the native graphics mode set on the class.
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static VehicleTaxActivity start() {
		// setup() takes the activity through create, start and resume, as a launch would.
		VehicleTaxActivity activity = Robolectric.buildActivity(VehicleTaxActivity.class).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		// Runs everything queued on the main looper, so work posted by a selection or an edit is
		// done before the views are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Selects the item whose text is given, as a user's tap would; null leaves the spinner as it is. */
	static void select(Spinner spinner, String text) {
		if (text == null)
			return;
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equals(text)) {
				spinner.setSelection(i);
				idle();
				return;
			}
		// An unknown text fails the run instead of silently keeping the default.
		throw new IllegalArgumentException("No item \"" + text + "\"");
	}

	/** Types the text into the field and presses Done; null leaves the field as it is. */
	static void type(EditText field, String text) {
		if (text == null)
			return;
		field.setText(text);
		// Done is sent after setText, as the keyboard would send it.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	private static String shown(View row) {
		return row.getVisibility() == View.VISIBLE ? " (shown)" : " (hidden)";
	}
}
