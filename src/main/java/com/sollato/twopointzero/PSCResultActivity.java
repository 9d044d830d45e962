/*
 * Turns the JSON "Results" parameter into three HTML rows and shows them in a list: a route
 * header, the service options with prices, and the terms. onCreate parses the parameter,
 * GetFormattedResults builds the strings, and PSCResultAdapter renders each string as HTML in a
 * TextView. Prices and the tax wording depend on GetCountryCode. Code "1" uses the price fields
 * that include tax, and any other code uses the "_exgst" fields. A JSON error is logged and also
 * shown to the user as a data error.
 */
package com.sollato.twopointzero;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSCResultActivity extends PSCActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.twopointzero_psc_result_view_layout);
		
		ListView lv = GetListView(R.id.psc_result_listview);
		lv.setClickable(true);
		
		try {
			JSONObject psc = new JSONObject(GetParameterValue("Results"));
			
			lv.setAdapter(new PSCResultAdapter(getBaseContext(),GetFormattedResults(psc)));
		
		} catch (JSONException ex) {
			Log.e("psc-result","error",ex);
			ShowError("Data error: " + ex.getMessage());
		}
	}
	
	protected List<String> GetFormattedResults(JSONObject r) throws JSONException {
		List<String> ret = new ArrayList<String>();
		
		ret.add(String.format("<h2><b>From %s to %s</b></h2><b>Delivery time:</b> %s days<SUP>*</SUP><br /><b>Parcel weight:</b> %skg", 
								r.getString("from"),
								r.getString("to"),
								r.getString("delivery_timeframe_days"),
								r.getString("parcel_weight_kg")));
	
		String so = "<h2>Service Options</h2>";
		
		JSONArray services = r.getJSONArray("services");
		for (int x = 0; x < services.length(); x++) {
			JSONObject s = services.getJSONObject(x);
			JSONArray colours = s.getJSONArray("labelcolour_pretty_array");
			// The flag is reset for each service. A Satchel service with several colours therefore
			// gives one "National satchel" heading and one price line. A Parcel service gives a
			// heading and a price line for each colour.
			boolean already_got_satchel = false;
			for(int y = 0; y < colours.length(); y++) {
				// A type that is neither Parcel nor Satchel gets no heading, but it still gets a
				// price line for each colour.
				String type = s.getString("type");
				if (type.equals("Parcel")) {
					so += String.format("<b>%s label",colours.getString(y));
					int excess = s.getInt("excess_labels_required");
					if (excess > 0) {
						so += String.format(" plus %d Excess labels",excess);
					}
					so += "</b><br />";
				} else if (type.equals("Satchel")) {
					// If it's a satchel and we've already got the base satchel, just skip.
					if (already_got_satchel) {
						// The continue also skips the price line below, so a repeated satchel
						// colour adds nothing at all.
						continue;
					}
					so += String.format("<b>%s</b><br />","National satchel");
					already_got_satchel = true;
				}
				
				String CountryCode = GetCountryCode();
				
				String price_normal="";
				if(CountryCode.equals("1"))
					price_normal = s.getString("totalprice_normal");
				else
					price_normal = s.getString("totalprice_normal_exgst");
				
				String price_frequent="";
				if(CountryCode.equals("1"))
					price_frequent = s.getString("totalprice_frequent");
				else
					price_frequent = s.getString("totalprice_frequent_exgst");
				
				String inc_or_ex="";
				if(CountryCode.equals("1"))
					inc_or_ex = "inc";				
				else
					inc_or_ex = "ex";

				// For example, with a frequent price of "10.50", a normal price of "12.00" and
				// country "1", this produces "$10.50 - $12.00# inc GST". The # and the * in the
				// header point to the notes in the terms row.
				so += String.format("$%s - $%s<SUP>#</SUP> %s %s<br /><br />", 
						price_frequent, 
						price_normal,
						inc_or_ex,GetTaxName(CountryCode));
			}
		}
		ret.add(so);
		
		ret.add(
		 "<h2>Terms and Conditions</h2>" +
		 "<SUP>*</SUP> Denotes business days<br />" +
		 "<SUP>#</SUP> Prices displayed are approximate costs for Sollato customers. Price may vary and is subject to change, please contact your local Sollato Courier Franchisee to become a customer.");
		
		return ret;
	}
	
	/**
	 * Picks the first size tag the string contains, checking A5, then A4, A3, A2 and E11 in that
	 * order. A string with none of these tags is returned unchanged.
	 */
	protected String GetSatchelColour(String colour) {
		if (colour.contains("A5"))
			colour = "National A5 Satchel";
		else if (colour.contains("A4"))
			colour = "National A4 Satchel";
		else if (colour.contains("A3"))
			colour = "National A3 Satchel";
		else if (colour.contains("A2"))
			colour = "National A2 Satchel";
		else if (colour.contains("E11"))
			colour = "National DL Satchel";
		return colour;
	}		
	
	/**
	 * Returns "GST" for country codes "1" and "6", and "VAT" for every other code, including one
	 * that is not recognised.
	 */
	protected String GetTaxName(String CountryCode){
	String TaxName="";
	if(CountryCode.equals("1"))
		TaxName = "GST";
	else
		if(CountryCode.equals("6"))
			TaxName = "GST";
		else
			TaxName = "VAT";
		
	return TaxName;
	}
	
	private class PSCResultAdapter extends ArrayAdapter<String> {
		private List<String> items;
		/**
		 * This must be the same item layout passed to super, because getView inflates it directly.
		 */
		private int layout_id = R.layout.twopointzero_psc_multiplesuburbs_list_item;

		public PSCResultAdapter(Context context,List<String> objects) {
			super(context,R.layout.twopointzero_psc_multiplesuburbs_list_item,objects);
			items = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// The list's recycled view is reused when it offers one. Otherwise the item layout is
			// inflated, and its root must be a TextView because of the cast below.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(layout_id, null);
			}
			
			TextView tv = (TextView)v;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			// Each row string is parsed as HTML, so the h2, b, br and SUP tags added in
			// GetFormattedResults are rendered rather than shown as text.
			tv.setText(Html.fromHtml(items.get(position)));
			
			return tv;
		}
		
	}
}
