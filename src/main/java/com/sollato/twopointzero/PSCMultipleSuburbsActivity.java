/*
 * Shows a list of regions taken from the "Regions" parameter, which holds a JSON array, and starts
 * a lookup for the region the user taps. onCreate parses the parameter and passes the array to
 * PopulateRegionsListView. That method builds a Region array with GetRegionArray, binds it to the
 * list through an ArrayAdapter, and on each tap sends the chosen region's fields to DoPSCLookup.
 * If the JSON cannot be parsed, the error is only logged and no adapter is set, so the list stays
 * empty.
 */
package com.sollato.twopointzero;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSCMultipleSuburbsActivity extends PSCActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.twopointzero_psc_multiplesuburbs_view_layout);
		
		try {
			JSONArray regions = new JSONArray(GetParameterValue("Regions"));
			PopulateRegionsListView(regions);

		} catch (JSONException ex) {
			Log.e("psc-multiplesuburbs","Unable to parse regions json",ex);
		}
	}
	
	protected void PopulateRegionsListView(JSONArray regions) throws JSONException {
		final Region[] allRegions = GetRegionArray(regions);
		ListView lv = GetListView(R.id.psc_multiplesuburbs_listview);
		lv.setAdapter(new ArrayAdapter<Region>(lv.getContext(),R.layout.twopointzero_psc_multiplesuburbs_list_item,allRegions));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int index, long id) {
					
				// The tap position can index allRegions directly because the adapter was built
				// over this same array, in the same order.
				Region r = allRegions[index];
				
				DoPSCLookup(r.PickupRF,r.Name,r.PostCode,r.WeightInKg);
			}
			
		});
	}
	
	private class Region {
		public String Name = "";
		public String PostCode = "";
		public String WeightInKg = "";
		public String PickupRF = "";
		
		public Region(String name, String postcode, String weight, String pickuprf) {
			Name = name;
			PostCode = postcode;
			WeightInKg = weight;
			PickupRF = pickuprf;
		}
		
		@Override
		public String toString() {
			// ArrayAdapter shows each row through toString, so a row reads as the title-cased
			// suburb followed by the postcode.
			return ToTitleCase(Name) + " " + PostCode;
		}
	}
	
	protected Region[] GetRegionArray(JSONArray regions) throws JSONException {
		Region[] ret = new Region[regions.length()];
		for (int x = 0; x < regions.length(); x++) {
			JSONObject region = regions.getJSONObject(x);
			// getString throws JSONException when any of the four keys is missing; the exception
			// reaches onCreate, so one bad entry stops the whole list from being shown.
			ret[x] = new Region(region.getString("Suburb"),region.getString("DestPostcode"),region.getString("WeightInKg"),region.getString("RFCode"));
		}
		return ret;
	}
	
	
}
