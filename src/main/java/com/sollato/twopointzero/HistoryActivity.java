/*
 * Lists the stored tracking history, one row per item showing label number and date. Tapping a row
 * records a new check date for that item and opens the tracking result for its label. With no
 * history, a footer text says so and the list itself stays empty.
 */
package com.sollato.twopointzero;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollato.HistoryManager;
import com.sollato.HistoryManager.HistoryItem;

import java.util.List;

public class HistoryActivity extends BaseActivity {
	/**
     * OnCreate
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        setContentView(R.layout.twopointzero_tracktrace_history_view_layout);
        
        ListView lv = GetListView(R.id.track_history_listview);
        List<HistoryItem> items = HistoryManager.GetHistoryItems();
        if ( items.size() > 0 ) {
            HistoryAdapter la = new HistoryAdapter(this, R.layout.twopointzero_history_item, items);
            lv.setAdapter(la);
        } else {
            TextView tv = new TextView(lv.getContext());
            tv.setText("No items in History yet.");
            lv.addFooterView(tv);
            HistoryAdapter la = new HistoryAdapter(this, R.layout.twopointzero_history_item, items);
            lv.setAdapter(la);
        }
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // getView stores each row's item as its tag, which is how a click finds its label;
                // the footer view has no tag.
                HistoryItem hi = (HistoryItem) view.getTag();
                // The empty-list footer carries no history item
                if ( hi == null ) return;
                // The check date is updated before the result screen starts.
                HistoryManager.UpdateLastCheckDate(hi.id);
                StartActivity(TrackTraceResultActivity.class, new String[][] { {"label_no", hi.LabelNo} });
            }
        });
	}
	
	/**
	 * Keeps its own reference to the list so rows can look up items by position; a recycled row
	 * view is reused instead of inflating a new one.
	 */
	public class HistoryAdapter extends ArrayAdapter<HistoryItem> {
        private List<HistoryItem> items;
        private int layout_id;

        public HistoryAdapter(Context context, int textViewResourceId, List<HistoryItem> items) {
                super(context, textViewResourceId, items);
                this.items = items;
                layout_id = textViewResourceId;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(layout_id, null);
                }
                HistoryItem hi = items.get(position);
                if (hi != null) {
                        TextView labelno = (TextView) v.findViewById(R.id.track_history_item_labelno);
                        TextView date = (TextView) v.findViewById(R.id.track_history_item_date);
                        labelno.setText(hi.GetLabelNo());
                        date.setText(hi.GetDate());
                        v.setTag(hi);
                }
                return v;
        }
}
}
