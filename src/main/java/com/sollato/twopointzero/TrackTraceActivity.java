/*
 * Takes a label number from the user, checks its format, records it in the history and opens the
 * tracking result screen with it. onCreate applies the typeface to the input and attaches a
 * watcher that switches the keyboard to digits after two characters. It then wires up the search
 * button and enables the push settings button only on Froyo or later.
 */
package com.sollato.twopointzero;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sollato.HistoryManager;

public class TrackTraceActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.twopointzero_tracktrace_view_layout);
		
		EditText label_no = (EditText)findViewById(R.id.track_label_number_edittext);
		SetSollatoTypeface(label_no);

		label_no.addTextChangedListener(GetLabelNumberTextWatcher(label_no));
		
		SetSearchButton(GetButton(R.id.track_search_label_button),label_no);
		
		Button pn = GetButton(R.id.pushnotification_settings_button);
		// Hide the push notification settings button if we're on an old version of android.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			pn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View self) {
					StartActivity(PushNotificationSettingsActivity.class);
				}
				
			});
		}
		else
		{
			pn.setVisibility(Button.INVISIBLE);
		}
	}
	
	private void SetSearchButton(Button b, final EditText label_no) {
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View self) {
				String l = label_no.getText().toString();
				// Whitespace-only input counts as empty. The value checked and passed on is not
				// trimmed, though, so leading or trailing spaces fail the pattern below.
				if (l.trim().equals("")) {
					ShowError("Please enter a label number!");
				}
				else if (!l.matches("\\w{2}\\d{10}|\\w{1}\\d{7}|\\w{2}\\d{6}|\\w{2}\\d{7}")) {
				/* Accepted label numbers: (2 word chars + 10 digits) |
				 * (1 word char + 7 digits) | (2 word chars + 6 digits) | (2 word chars + 7 digits)
				 */
					ShowError("Please enter a valid label number!");
				}
				else {
					
					// Add history item
					HistoryManager.HistoryItem hi = new HistoryManager.HistoryItem("",l);
					// The label is added to the history before the result screen opens, so it is
					// recorded even if the lookup later finds nothing.
					HistoryManager.AddItem(hi);
					
					// The result screen receives the untrimmed label under the "label_no" key.
					StartActivity(TrackTraceResultActivity.class,new String[][] { {"label_no",l} });
				}
			}
			
		});
		
	}
	
	private TextWatcher GetLabelNumberTextWatcher(final EditText label_no) {
		// The starting input type is captured once, so it can be restored whenever the text drops
		// below two characters.
		final int orig_input_type = label_no.getInputType();
		
		return new TextWatcher() {

			@Override
			public void afterTextChanged(Editable e) {
				// From the second character on, the keyboard switches to numbers, matching the
				// label forms' letters-then-digits shape. The check against the current type stops
				// the type from being reset on every keystroke.
				if (e.toString().length() >= 2) {
					if (label_no.getInputType() != InputType.TYPE_CLASS_NUMBER) {
						
						label_no.setInputType(InputType.TYPE_CLASS_NUMBER);
						// Move to end of text.
						label_no.setSelection(2);
					}
				}
				else if (label_no.getInputType() != orig_input_type) {
					label_no.setInputType(orig_input_type);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// nothing
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// nothing
			}
			
		};
	}
}
