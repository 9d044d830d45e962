/*
 * Shows the scan history of one label number: onCreate reads the label from the launch parameters,
 * shows a progress dialog and requests /tt/detail, and on success ShowTrackDetails turns the Scans
 * array into TrackTraceItem rows that TrackTraceAdapter renders. A delivery row carries the
 * signature URL as its view tag, and tapping it opens TrackTraceSignatureActivity with that URL.
 * After a successful load the label is also registered for push notifications if push is enabled
 * and a registration ID is stored. The email button shares a tracking link that GetEmailLink
 * builds from the country code.
 */
package com.sollato.twopointzero;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollato.SollatoAPI;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackTraceResultActivity extends BaseActivity
{
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twopointzero_tracktrace_result_view_layout);
        
        // Final so the request callbacks and the email click listener below can capture it.
        final String label_no = this.GetParameterValue("label_no");
        
        // Check network connectivity
		if(!IsNetworkAvailable())
			this.SendErrorToParentActivity("Network connectivity must be available!");
        else
        {
			// Set label no
		    TextView labelno_tv = this.GetTextView(R.id.subtitle_textview);
		    labelno_tv.setText(label_no);
            
            // Show progress dialog
			final ProgressDialog pd = ShowProgress("Tracing...", String.format("Tracing label %s", label_no));
            
            // The request sends the label and the current country code; ShowTrackDetails expects
            // Scans and Signature fields in the response.
            Map<String,String> params = new HashMap<String, String>();
            params.put("LabelNo", label_no);
            params.put("CountryCode", this.GetCountryCode());
            params.put("SortByType", "true");
            // Each of the three callbacks dismisses the progress dialog first, so it is closed
            // however the request ends; errors go to the parent activity rather than being shown
            // here.
            SollatoAPI.CallMethod("/tt/detail", params, new SollatoAPI.MethodCallback(this){
				@Override
				public void OnError(String message) {
					pd.dismiss();
					TrackTraceResultActivity.this.SendErrorToParentActivity(message);
				}
				
				@Override
				public void OnComplete(JSONObject response) {
					pd.dismiss();
					TrackTraceResultActivity.this.ShowTrackDetails(response);
					
					// Registration runs only after the details have loaded, and only when push is
					// enabled and a registration ID is already stored.
					if(TrackTraceResultActivity.this.IsPushNotificationsEnabled() && TrackTraceResultActivity.this.HavePushNotificationsRegistrationID())
						TrackTraceResultActivity.this.RegisterForPushNotifications(label_no, TrackTraceResultActivity.this.GetPushNotificationsRegistrationID());
				}
				
				@Override
				public void OnCommunicationsError(Exception ex) {
					pd.dismiss();
					TrackTraceResultActivity.this.SendErrorToParentActivity("Connection error: " + ex.toString());
				}
			});
        		
            // Set email button's behaviour
        	final Button email_button = this.GetButton(R.id.track_result_email_button);
        	email_button.setOnClickListener(new View.OnClickListener()
        	{
                @Override
                public void onClick(View v)
                {
                	TrackTraceResultActivity.this.SendEmail(label_no);
                }     
            });
        	
        }
	}

	/**
	 * Show a trace result from a JSON result set
	 * @param response JSON response from server
	 */
	private void ShowTrackDetails(JSONObject response)
	{
    	Context c = this.getApplicationContext();
    	
    	try 
    	{
    		// A missing Scans or Signature field, or a scan missing a required field, throws
    		// JSONException, so no list is shown and the error goes to the parent activity
    		// instead.
    		List<TrackTraceItem> as_list = ScansAsList(response.getJSONArray("Scans"));
			ListView lv = GetListView(R.id.track_result_listview);
			// The same Signature string goes to the adapter for the whole list; the adapter
			// attaches it only to delivery rows.
			lv.setAdapter(new TrackTraceAdapter(c, R.layout.twopointzero_tracktrace_result_item, as_list, response.getString("Signature"))); 	
			lv.setBackgroundColor(Color.TRANSPARENT);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
				{
					// The label is read again from the launch parameters because onCreate's local
					// variable is not reachable from here.
					String label_no = TrackTraceResultActivity.this.GetParameterValue("label_no");
					// Rows without a tag give an empty string, and then the tap does nothing.
					String sig_url = v.getTag() != null ? 
						v.getTag().toString() : "";

					if(!sig_url.equals(""))
						TrackTraceResultActivity.this.StartActivity(TrackTraceSignatureActivity.class, 
							new String[][]{{"label_no", label_no}, {"signature_url", sig_url}});				
				}
			});
		} 
    	catch (JSONException ex) 
		{
			SendErrorToParentActivity(ex.toString());
		}
	}

	/**
	 * Sends an email with just a link to the tracking web page for the given label number        
	 * @param label_no label number to track
	 */
	private void SendEmail(String label_no)
	{
        Intent ei = new Intent(Intent.ACTION_SEND);
        ei.setType("text/html");
        
        ei.putExtra(android.content.Intent.EXTRA_SUBJECT, "Parcel Track and Trace - " + label_no);
        
        // Text of the stuff you want to share
        String link = GetEmailLink(label_no);
        // Html.fromHtml turns the markup into styled text, so the anchor is carried as a link span
        // rather than as raw tags.
        ei.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(
        		String.format("Please use the following link to track your parcel: <br /><a href='%s'>Track and Trace</a>", link)
        ));
        
        // The chooser lets the user pick any app that accepts ACTION_SEND with this type.
        startActivity(Intent.createChooser(ei, "Send email with:"));
	}
	
	/**
	 * Builds a tracking link for the given label number, depending on the current country code
	 * @param label_no label number to search
	 * @return link URL
	 */
	private String GetEmailLink(String label_no)
	{
		String CountryCode = this.GetCountryCode();
		// The &amp; separators are HTML entities because the result is placed inside the HTML that
		// SendEmail passes to Html.fromHtml.
		String MagicPart = String.format("appname=FW&amp;prgname=PodResultNew&amp;arguments=-A%s,-N%s,-AN", label_no, CountryCode);
        
		// Codes "1" and "6" map to sites that take the label as an l query parameter, codes "11"
		// and "24" map to hosts that take MagicPart, and any other code falls back to the default
		// host with MagicPart.
		return CountryCode.equals("1") ? 
			"http://parcels-au.example/courier-services/track-your-parcel?l=" + label_no :				
		CountryCode.equals("6") ?	
			"http://parcels-nz.example/courier-services/track-your-parcel?l=" + label_no :	
		CountryCode.equals("11") ?	
			"http://www.parcels-ie.example/Magic94Scripts/mgrqispi94.dll?" + MagicPart :
		CountryCode.equals("24") ?	
			"http://www.parcels-za.example/Magic94Scripts/mgrqispi94.dll?" + MagicPart :
		"http://www.parcels.example/Magic94Scripts/mgrqispi94.dll?" + MagicPart;
	}

	/**
	 * Converts a TT result scans block to a list
	 * @param scans JSON array of scans
	 * @return list of track and trace items
	 * @throws JSONException if a scan is missing a field
	 */
	private List<TrackTraceItem> ScansAsList(JSONArray scans) throws JSONException
	{
		List<TrackTraceItem> items = new ArrayList<TrackTraceItem>();
		
		// The API sends 12-hour times with an AM/PM marker, parsed in English so the marker
		// matches on any device locale; the display format uses the device locale for the month
		// name.
		DateFormat api_format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH);
		DateFormat desired_format = new SimpleDateFormat("dd MMMM yyyy hh.mma");
		
		for(int x = 0; x < scans.length(); x++)
		{
			JSONObject scan = scans.getJSONObject(x);
			
			TrackTraceItem t = new TrackTraceItem();
			t.Type = scan.getString("Type");
			t.Franchise = scan.getString("Name");
			
			try 
			{
				// Example: a value ending in 02:15:00 p.m. is rewritten to 02:15:00 PM, which the
				// a field of api_format accepts, and is shown as day, full month name, year and
				// 02.15PM.
				Date d = api_format.parse(scan.getString("Date").replace("a.m.", "AM").replace("p.m.", "PM"));				
				t.Date = desired_format.format(d);
			} 
			catch (ParseException ex) 
			{
				// After a bad date the item keeps an empty Date and is still added, so one
				// malformed date does not drop the scan.
				Log.d("tt-result", "Unable to parse date: " + ex.toString());
			}
			
			t.Description = scan.getString("StatusDescription");
			items.add(t);
		}
		
		return items;
	}
	

	/**
	 * Holds one scan row; the fields start empty, so a row whose date failed to parse shows blank
	 * text rather than null.
	 */
	private class TrackTraceItem
	{
		public String Type = "";
		public String Franchise = "";
		public String Date = "";
		public String Description = "";
	}
	
	/**
	 * Adapter for showing a result item
	 */
	private class TrackTraceAdapter extends ArrayAdapter<TrackTraceItem>
	{
        /**
         * Kept beside the ArrayAdapter's own storage so getView can index rows directly.
         */
        private List<TrackTraceItem> items;
        private int layout_id;
        /**
         * Loaded once per adapter and reused for every row.
         */
        private Drawable PScanIcon, TScanIcon, DScanIcon;
        /**
         * When this is blank, no delivery row becomes tappable.
         */
        private String SignatureURL = "";

        public TrackTraceAdapter(Context context, int textViewResourceId, 
        		List<TrackTraceItem> items, String SignatureURL) 
        {
                super(context, textViewResourceId, items);
                this.items = items;
                this.layout_id = textViewResourceId;
                this.PScanIcon = TrackTraceResultActivity.this.GetDrawable(R.drawable.p_scan_icon_new);
                this.TScanIcon = TrackTraceResultActivity.this.GetDrawable(R.drawable.t_scan_icon_new);
                this.DScanIcon = TrackTraceResultActivity.this.GetDrawable(R.drawable.d_scan_icon_new);
                
                this.SignatureURL = SignatureURL;
        }
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Row views are recycled, so every field below is set again on each call.
			View v = convertView;
			if (v == null) 
			{
				LayoutInflater vi =    (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(layout_id, null);
			}
			
			TrackTraceItem o = items.get(position);
			if (o != null) 
			{
				TextView date = TrackTraceResultActivity.this.GetTextView(v, R.id.track_result_item_date);
				TextView franchise = TrackTraceResultActivity.this.GetTextView(v, R.id.track_result_item_franchise);
				TextView description = TrackTraceResultActivity.this.GetTextView(v, R.id.track_result_item_description);
				ImageView icon = TrackTraceResultActivity.this.GetImageView(v, R.id.track_result_item_icon);
				TextView arrow = TrackTraceResultActivity.this.GetTextView(v, R.id.track_result_item_arrow);
				// Cleared first so that a recycled row which showed an arrow does not keep it.
				arrow.setText("");
				
				date.setText(o.Date);
				description.setText(o.Description);
				franchise.setText(o.Franchise);
				// Rows default to clickable; a clickable row handles the tap itself, so the list's
				// item listener fires only for rows set to not clickable below.
				v.setClickable(true);
				
				// Types "P" and "D" get their own icons; any other type, including an empty one,
				// gets the T icon.
				if(o.Type.equals("P"))
					icon.setImageDrawable(PScanIcon);
				else if(o.Type.equals("D"))
				{
					icon.setImageDrawable(DScanIcon);
					// Only a delivery row with a non-blank signature URL gets the arrow and the
					// URL as its tag, which the item click listener in ShowTrackDetails reads to
					// open the signature screen.
					if(!SignatureURL.trim().equals(""))
					{
						arrow.setText(">");
						v.setTag(SignatureURL);
						v.setClickable(false); // IF set to false, ListView.setOnItemClickListener works 'properly'
					}
					
				}
				else
					icon.setImageDrawable(TScanIcon);
			}
			
			v.setBackgroundColor(Color.TRANSPARENT);
			return v;
		}
	}

	/**
	 * Sends push registration to server with LabelNo filter
	 */
	protected void RegisterForPushNotifications(String labelno, String reg_id) 
	{
		// Registers the device ID against this label with Interest set to all, through the same
		// API helper used for the detail lookup.
		Map<String,String> params = new HashMap<String, String>();        
        params.put("Type", "android");
        params.put("Identifier", reg_id);
        params.put("LabelNo", labelno);
        params.put("Interest", "all");
        
        Log.d("tt-result", "Registering for push notifications on: " + labelno);
        // Failures reported by the server are shown to the user as a toast, while communication
        // failures are only logged.
        SollatoAPI.CallMethod("/tt/notifications/register", params, new SollatoAPI.MethodCallback(this){
			@Override
			public void OnError(String message) {
				TrackTraceResultActivity.this.ShowToast("Unable to register for push notifications: " + message);
			}
			
			@Override
			public void OnComplete(JSONObject response) {
				TrackTraceResultActivity.this.ShowToast("Registered for push notifications.");
				Log.d("tt-result", "Registered for push notifications.");
			}
			
			@Override
			public void OnCommunicationsError(Exception ex) {
				Log.e("tt-result", "Communications error registering for push notifications", ex);				
			}
		});
	}
}
