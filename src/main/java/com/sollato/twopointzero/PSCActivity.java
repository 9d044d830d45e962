/*
 * Quick quote form: it restores the last pickup region, suburb, postcode and weight from settings,
 * lets the user choose a pickup region from the database for the current country, checks the
 * input, saves it, and calls the quote lookup. Depending on the reply it opens a screen for
 * choosing among several regions or the result screen. The chosen region code is held in a field
 * shared by the chooser, the checks and the save.
 */
package com.sollato.twopointzero;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.sollato.Database;
import com.sollato.SollatoAPI;
import com.sollato.SettingsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSCActivity extends BaseActivity {
    /**
     * Code of the chosen pickup region; empty means none is chosen, which blocks the quote. Set
     * from settings on create and from the chooser.
     */
    private String PickupFranchiseeCode = "";
    
	/**
     * OnCreate
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.twopointzero_psc_view_layout);

		// Defaults are loaded before the listeners are attached so the restored region code is in
		// place for the first quote.
		LoadDefaultsFromDatabase();
		SetPickupLocationChooser();
		SetGetQuoteButton();
	}
	
	protected void LoadDefaultsFromDatabase() {
		String pickup = SettingsManager.GetSettingOrDefault("psc.pickuplocation", "");
		String delivery = SettingsManager.GetSettingOrDefault("psc.deliverysuburb", "");
		String weight = SettingsManager.GetSettingOrDefault("psc.weight", "");
		String postcode = SettingsManager.GetSettingOrDefault("psc.postcode", "");
		GetEditText(R.id.psc_from_edittext).setText(pickup);
        GetEditText(R.id.psc_suburb_edittext).setText(delivery);
		GetEditText(R.id.psc_postcode_edittext).setText(postcode);
		GetEditText(R.id.psc_weight_edittext).setText(weight);
		
		// GetSetting can return null, so it is turned into "" so the later trim check in the quote
		// button cannot fail.
		PickupFranchiseeCode = SettingsManager.GetSetting("psc.pickuprf");
		if ( PickupFranchiseeCode == null ) PickupFranchiseeCode = "";
	}
	
	protected void SaveDefaultsToDatabase() {
		SettingsManager.StoreSetting( "psc.pickuplocation", GetEditText(R.id.psc_from_edittext).getText().toString() );
		SettingsManager.StoreSetting( "psc.deliverysuburb", GetEditText(R.id.psc_suburb_edittext).getText().toString() );
		SettingsManager.StoreSetting( "psc.postcode", GetEditText(R.id.psc_postcode_edittext).getText().toString() );
		SettingsManager.StoreSetting( "psc.weight", GetEditText(R.id.psc_weight_edittext).getText().toString() );
		// The region code is saved next to its name so the restored text and code stay matched.
		SettingsManager.StoreSetting( "psc.pickuprf", PickupFranchiseeCode );
	}
	
	protected void SetPickupLocationChooser() {
	    final EditText pickup = GetEditText(R.id.psc_from_edittext);
	    if ( pickup != null ) {
	        final EditText delivery = GetEditText(R.id.psc_suburb_edittext);
	        // TYPE_NULL keeps the keyboard from editing the field, so the region can only come
	        // from the chooser and always has a code.
	        pickup.setInputType(InputType.TYPE_NULL);
	        pickup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The query runs on each tap so it follows the current country from
                    // GetCountryCode, which falls back to "6". items and codes are filled from the
                    // same row index, so position x names and codes the same region; no rows give
                    // an empty dialog.
                    List<Map<String, String>> data = Database.GetTable("SELECT franchisename, franchisecode FROM PickupRegions WHERE CountryCode=?", new String[] { GetCountryCode() });
                    final CharSequence[] items = new CharSequence[data.size()];
                    final String[] codes = new String[data.size()];
                    for ( int x = 0; x < data.size(); x++ ) {
                        Map<String, String> row = data.get(x);
                        items[x] = row.get("franchisename");
                        codes[x] = row.get("franchisecode");
                    }
                    
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setTitle("Choose region");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int pos) {
                            // pos indexes both arrays; focus then moves to the delivery suburb
                            // field.
                            pickup.setText( items[pos].toString() );
                            PickupFranchiseeCode = codes[pos];
                            delivery.requestFocus();
                        }
                    });
                    AlertDialog d = builder.create();
                    d.show();
                }
	        });
	    }
	}
	
	protected void SetGetQuoteButton() {
		Button b = GetButton( R.id.psc_quote_button );
		if ( b != null ) {
			b.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View view) {
					String to = GetEditText(R.id.psc_suburb_edittext).getText().toString();
					String postcode = GetEditText(R.id.psc_postcode_edittext).getText().toString();
					String weight = GetEditText(R.id.psc_weight_edittext).getText().toString();
					
					// Checks run in order region, suburb, weight, and only the first failure is
					// shown; the postcode may be blank.
					if ( PickupFranchiseeCode.trim().equals("") ) {
						ShowError( "Please select a pickup region" );
					} else if ( to.trim().equals("") ) {
						ShowError( "Please enter a destination suburb" );
					}  else if ( weight.trim().equals("") ) {
						ShowError( "Please enter a parcel weight" );
					} else {
						try {
							// The weight must parse as a whole number of at most 25: "25" passes,
							// "30" shows the limit error, and "2.5" fails to parse and shows the
							// numeric error.
							int w = Integer.parseInt(weight);
							if ( w > 25 ) {
								ShowError( "Please enter a weight up to 25kg" );
								return;
							}
						} catch ( Exception e ) {
							ShowError( "Please enter a numeric weight" );
							return;
						}
						// Input is saved only after every check has passed, then sent trimmed; the
						// weight goes as the string, not the parsed number.
						SaveDefaultsToDatabase();
						DoPSCLookup( PickupFranchiseeCode.trim(), to.trim(), postcode.trim(), weight.trim() );
					}

				}
				
			});
		}
	}
	
	protected void DoPSCLookup(String RFCode, String Suburb, String Postcode, String Weight) {
		if ( !IsNetworkAvailable() ) {
			ShowError( "You must be connected to the internet!" );
		} else {
			final ProgressDialog pd = ShowProgress( "Quick Quote", "Getting your quote..." );
			Map<String, String> params = new HashMap<String, String>();
			params.put( "RFCode", RFCode );
			params.put( "Suburb", Suburb );
			params.put( "WeightInKg", Weight );
            // This flag is always sent, so a reply can report several matching regions instead of
            // a quote.
            params.put( "AllowMultipleRegions", "true" );
			// DestPostcode is sent only when non-blank, so an empty postcode is left out of the
			// request.
			if ( !Postcode.trim().equals("") ) {
			    params.put( "DestPostcode", Postcode );
			}
	
			SollatoAPI.CallMethod("/psc/lookup", params, new SollatoAPI.MethodCallback(this) {
                @Override
				public void OnComplete( JSONObject response ) {
					// Each callback dismisses the progress dialog first so it never stays open
					// after a reply or failure.
					pd.dismiss();

					try {
                        // A missing "multiple_regions" or "regions" key throws and shows "Response
                        // error." Several regions pass the array as the "Regions" extra; otherwise
                        // the whole reply goes as "Results".
                        boolean multiple_regions = response.getBoolean( "multiple_regions" );

                        if ( multiple_regions ) {
                            JSONArray regions = response.getJSONArray( "regions" );
                            StartActivity( PSCMultipleSuburbsActivity.class, new String[][] { {"Regions", regions.toString()} } );
                        } else {
                            StartActivity( PSCResultActivity.class, new String[][] { {"Results", response.toString()} } );
                        }
					} catch ( JSONException ex ) {
					    ShowError( "Response error." );
					    Log.e( "psc", "JSONException", ex );
					}
				}
			
				@Override
				public void OnError( String Message ) {
					pd.dismiss();
                    ShowError( Message );
				}
				
				@Override
				public void OnCommunicationsError( Exception ex ) {
					pd.dismiss();
					// Communication failures add the exception message, so a timeout shows its own
					// text after the prefix.
					ShowError( "Unable to talk to Sollato: " + ex.getMessage() );
				}
            });
		}
	}
}
