/*
 * The only screen holds its widgets, preferences, spinner adapters and calculator in public static
 * fields, which the other classes read and write directly. onCreate loads the layout and an ad
 * banner, then fills every static in turn. The calculator is built last, because its constructor
 * fills the tax-period spinner and reads the text fields and preferences. Finishing a text field
 * saves its text and recomputes the result.
 */
package ru.alviza.vehicletax;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class VehicleTaxActivity extends Activity implements TextView.OnEditorActionListener
{
  public static Spinner         transportTypes     = null;
  public static SpinnersAdapter transportTypesAdapter = null;
  public static Spinner         taxPeriod          = null;
  public static Spinner         region             = null;
  public static TextView        textLS             = null;
  public static EditText        editLS             = null;
  public static EditText        editYear           = null;
  public static TextView        age                = null;
  public static TextView        tax                = null;
  public static TextView        sum                = null;
  public static LinearLayout    layoutAge          = null;
  public static LinearLayout    layoutYear         = null;
  public static SpinnersAdapter taxPeriodAdapter   = null;
  public static SpinnersAdapter regionAdapter      = null;
  public static TaxCalculator   taxCalculator      = null;
  public static SharedPreferences sharedPreferences = null;
  
  /**
   * Prefix of every stored key. The view id is appended, so each spinner and field keeps its own
   * saved value.
   */
  public static final String PREF_VALUE = "Pref_value_";
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    AdView mAdView = (AdView) findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);

    // Must be set before any SpinnersAdapter.loadList or TaxCalculator runs, since both read from
    // it.
    sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
    taxPeriod = (Spinner) findViewById(R.id.taxPeriod);
    taxPeriodAdapter = new SpinnersAdapter(taxPeriod);
    region = (Spinner) findViewById(R.id.region);
    regionAdapter = new SpinnersAdapter(region);
    transportTypes = (Spinner) findViewById(R.id.transportTypes);
    transportTypesAdapter = new SpinnersAdapter(transportTypes);
    textLS = (TextView) findViewById(R.id.textLS);
    editLS = (EditText) findViewById(R.id.editLS);
    editYear = (EditText) findViewById(R.id.editYear);
    age = (TextView) findViewById(R.id.age);
    tax = (TextView) findViewById(R.id.tax);
    sum = (TextView) findViewById(R.id.sum);
    layoutAge = (LinearLayout) findViewById(R.id.layoutAge);
    layoutYear = (LinearLayout) findViewById(R.id.layoutYear);
    editLS.setOnEditorActionListener(this);
    editYear.setOnEditorActionListener(this);
    // Creating the calculator starts the chain: period list, then parser load, then region and
    // type lists, then calculation. So this line must stay after every findViewById above.
    taxCalculator = new TaxCalculator();
  }

  @Override
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
  {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    // Saved under the same key the TaxCalculator constructor reads, so the entered value comes
    // back on the next launch.
    editor.putString(PREF_VALUE + textView.getId(), textView.getText().toString()).commit();
    if (textView == editLS) {
      // The soft keyboard is hidden only when editing the value field. For the year field it stays
      // open.
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(textView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    taxCalculator.Calculate();
    // Returning false leaves the action unconsumed, so the platform's default handling for the
    // editor action still applies.
    return false;
  }

}
