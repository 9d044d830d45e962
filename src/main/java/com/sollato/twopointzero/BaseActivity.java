package com.sollato.twopointzero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollato.SettingsManager;

/**
 * Shared base for the screens. It provides view lookup helpers, Sollato typefaces, standard
 * dialogs, the stored country setting, child error reporting and push notification settings.
 */
public abstract class BaseActivity extends Activity {
	protected final String FONT_BOLD_ITALIC = "fonts/Sollato-BoldItalic.otf";
	protected final String FONT_MEDIUM_ITALIC = "fonts/Sollato-MediumItalic.otf";
	protected final String FONT_LIGHT_ITALIC = "fonts/Sollato-LightItalic.otf";
	protected final String FONT_REGULAR = "fonts/Sollato-Regular.otf";
	
	private final String ERROR_KEY = "com.sollato.twopointzero.error";
	
    /**
     * OnCreate
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
    /**
     * Set typefaces for this view and the country button text
     */
    @Override
	public void onStart() {
		super.onStart();
		
		// Title, subtitle and country button are each optional, because not every layout has them;
		// any that are missing are skipped.
		TextView title = GetTextView(R.id.title_textview);
		if ( title != null ) {
			SetSollatoTypeface(title, FONT_MEDIUM_ITALIC);
		}
		
		TextView subtitle = GetTextView(R.id.subtitle_textview);
		if( subtitle != null ) {
		    SetSollatoTypeface(subtitle, FONT_MEDIUM_ITALIC);
		}
		
		Button country = GetButton(R.id.country_button);
		if ( country != null ) {
		    SetCountryButton(country);
		}
	}
	
	/**
	 * Get an ImageView by resource id
	 */
	protected ImageView GetImageView(int res) {
		return ( ImageView ) findViewById(res);
	}
	
	/**
     * Get an ImageView by resource id inside a layout
     */
	protected ImageView GetImageView(View container, int res) {
        return ( ImageView ) container.findViewById(res);
    }
	
	/**
	 * Get an EditText (text box) by resource id
	 */
	protected EditText GetEditText(int res) {
		return ( EditText ) findViewById(res);
	}

	/**
	 * Get a Button by resource id
	 */
	protected Button GetButton(int res) {
		return ( Button ) findViewById(res);
	}
	
	/**
	 * Get a CheckBox by resource id
	 */
	protected CheckBox GetCheckBox(int res) {
		return ( CheckBox ) findViewById(res);
	}
	
	
	/**
	 * Get a TextView by resource id
	 */
	protected TextView GetTextView(int res) {
		return ( TextView ) findViewById(res);
	}
	
	/**
     * Get a TextView by resource id inside a layout
     */
    protected TextView GetTextView(View container, int res) {
        return ( TextView ) container.findViewById(res);
    }
	
	/**
	 * Get a drawable from resource id
	 */
	protected Drawable GetDrawable(int res) {
		return getApplicationContext().getResources().getDrawable( res );
	}
	
	/**
	 * Get a ListView by resource id
	 */
	protected ListView GetListView(int res) {
		return ( ListView ) findViewById(res);
	}
	
	/**
	 * Start another activity
	 * @param dest Class of activity to be started
	 * @param Data Array of key/value pairs to be passed as intent extras
	 */
	protected void StartActivity( Class<? extends Activity> dest, String[][] Data ) {
		Intent i = new Intent(this, dest);
		// Data must not be null. Rows shorter than two entries are skipped, and anything past
		// index 1 is ignored.
		for ( String[] s : Data ) {
		    if ( s.length >= 2 ) i.putExtra( s[0], s[1] );
		}
		// Started for a result with request code 0, so that onActivityResult below can show an
		// error sent back by SendErrorToParentActivity.
		startActivityForResult(i, 0);
		
	}
	
	/**
	 * Start another activity with no intent parameters
	 * @param dest Class of activity to be started
	 */
	protected void StartActivity( Class<? extends Activity> dest ) {
        StartActivity( dest, new String[][] {} );
	}
	
	/**
	 * Set the country button text
	 */
	protected void SetCountryButton(Button b) {
	    b.setText(GetCountryName());
	}
	
	private String GetCountryName() {
	    String country_code = SettingsManager.GetSetting("default.country_code");
        // With no stored code, "6" is both used and saved, so later reads find it stored.
        if ( country_code == null ) {
            /* Default to New Zealand */
            country_code = "6";
            SettingsManager.StoreSetting( "default.country_code", "6" );
        }
        // An unrecognised code gives an empty name, so the button shows blank text.
        String country_name = "";
        if ( country_code.equals("1") ) {
            country_name = "Australia";
        } else if ( country_code.equals("6") ) {
            country_name = "New Zealand";
        } else if ( country_code.equals("11") ) {
            country_name = "Ireland";
        } else if ( country_code.equals("24") ) {
            country_name = "South Africa";
        }
        
        return country_name;
	}
	/**
	 * Show the country chooser for setting country code for API lookups, etc
	 * Can be called from external views
	 */
    protected void ShowCountryChooser(final Button b) {
	    // Item order must match the pos branches below (0 is "1", 1 is "6", 2 is "11", 3 is "24"),
	    // and those codes must match GetCountryName.
	    final CharSequence[] items = {"Australia", "New Zealand", "Ireland & N. Ireland", "South Africa"};

	    AlertDialog.Builder builder = new AlertDialog.Builder(b.getContext());
	    builder.setTitle("Select Location");
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int pos) {
	        if ( pos == 0 ) {
	            SettingsManager.StoreSetting("default.country_code", "1");
	        } else if ( pos == 1 ) {
	            SettingsManager.StoreSetting("default.country_code", "6");
	        } else if ( pos == 2 ) {
	            SettingsManager.StoreSetting("default.country_code", "11");
	        } else if ( pos == 3 ) {
	            SettingsManager.StoreSetting("default.country_code", "24");
	        }
	        b.setText(GetCountryName());
	    }
	    });
	    
	    AlertDialog d = builder.create();
	    // Dismissing the chooser puts back the normal change-location icon in place of the
	    // rollover icon set on click. This is skipped when the layout has no such view.
	    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ImageView iv = GetImageView(R.id.change_location_imageview);
                if ( iv != null ) {
                    iv.setImageResource(R.drawable.icon_change_location);
                }
            }
            });
	    d.show();
	}
	 
	/**
	 * Create a simple alert dialog box with a message and a standard OK button
	 */
	protected AlertDialog ShowMessage(String title, String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle( title );
		b.setMessage( message );
		// The dialog is not cancelable, so only OK closes it.
		b.setCancelable(false);
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int i) {
				di.dismiss();
				}});
		AlertDialog ad = b.create();
		ad.show();
		return ad;
	}
	
	/**
	 * Create a standard error message
	 */
	protected AlertDialog ShowError(String Message) {
		return ShowMessage("An error has occured!", Message);
	}
		
	/**
	 * Show a progress spinner with a message
	 */
	protected ProgressDialog ShowProgress(String title, String message) {
		return ProgressDialog.show(this, title, message);
	}
	
	/**
	 * Set the Typeface for the view to a valid asset
	 */
	protected void SetSollatoTypeface(TextView v, String File) {
		// File is an asset path such as the FONT_ constants. A new Typeface is created on every
		// call.
		v.setTypeface(Typeface.createFromAsset(v.getContext().getAssets(), File));
	}
	
	/**
	 * Set Regular typeface for the view
	 */
	protected void SetSollatoTypeface(TextView v) {
		SetSollatoTypeface(v, FONT_REGULAR);
	}
	
	/**
	 * Return an activity's parameter by key, or null if there are no extras
	 */
	protected String GetParameterValue( String key ) {
	    Bundle b = getIntent().getExtras();
	    String r = null;
	    if ( b != null ) {
	        r = b.getString( key );
	    }
	    return r;
	}
	
	/**
	   * Return the current country code for API lookups, etc
	   */
    protected String GetCountryCode() {
        // The default "6" matches GetCountryName, but this method does not store it.
        return SettingsManager.GetSettingOrDefault("default.country_code", "6");
    }
    
    /**
	 * Send an error message to the parent activity
	 * Parent activity must implement onActivityResult
	 */
	protected void SendErrorToParentActivity( String message ) {
	    Intent i = new Intent();
	    i.putExtra( ERROR_KEY, message );
	    // RESULT_CANCELED plus the ERROR_KEY extra is exactly what onActivityResult checks for in
	    // the parent.
	    setResult(RESULT_CANCELED, i);
	    finish();
	}
	
	/**
     * Retrieve and show an error from child activity
     */
	@Override
    public void onActivityResult( int req, int res, Intent data ) {
        // A cancel with no data, or with data lacking the error extra, shows nothing.
        if ( res == RESULT_CANCELED && data != null ) {
            String error = data.getStringExtra(ERROR_KEY);
            if ( error != null ) {
                ShowError(error);
            }
        }
    }
	
	/**
     * Indicate whether internet connectivity is available
     */
    protected Boolean IsNetworkAvailable() {
        ConnectivityManager cm = ( ConnectivityManager ) getApplicationContext().getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if ( ni != null ) {
            // Both available and connected are required. No active network also gives false.
            if ( ni.isAvailable() && ni.isConnected() ) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    /**
     * Is push notifications enabled?
     */
    protected boolean IsPushNotificationsEnabled() {
        return ( SettingsManager.GetSettingOrDefault("pushnotifications.enabled", "false").equals("true") );
    }
    
    /**
     * Indicates if we currently have a push notifications registration ID
     */
    protected boolean HavePushNotificationsRegistrationID() {
        // The default "false" stands for no stored ID. Any other value, even empty, counts as
        // present.
        return !( GetPushNotificationsRegistrationID().equals( "false" ) );
    }
    
    /**
     * Return our push notifications registration ID
     */
    protected String GetPushNotificationsRegistrationID() {
        String id = SettingsManager.GetSettingOrDefault("pushnotifications.registration_id", "false");
        return id;
    }
    
    /**
     * Display a toast
     */
    protected void ShowToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }


    /**
     * Convert a text block to title case, good for titles and headings.
     */
    public String ToTitleCase(String input) {
        // The whole input is lowercased first, so only word starts are capitalised: "hELLO wORLD"
        // becomes "Hello World". Words start only after Unicode space separators, so a word after
        // a tab or newline stays lowercase. Null input throws.
        String s = input.toLowerCase();
        StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : s.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }

            titleCase.append(c);
        }

        return titleCase.toString();
    }


}
