/*
 * Lets the user register or unregister the device for push messages and turn notifications on or
 * off. onCreate wires up the checkbox and the register button, then calls UpdateStatusMessage.
 * That method sets the status text, the button label and the checkbox from
 * HavePushNotificationsRegistrationID and IsPushNotificationsEnabled. A click decides between
 * registering and unregistering from the button's current label, so UpdateStatusMessage must run
 * after every change to keep the label in step with the stored state. Registration finishes
 * asynchronously: a background thread polls for the ID and reports back on the UI thread.
 */
package com.sollato.twopointzero;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sollato.SettingsManager;

public class PushNotificationSettingsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.twopointzero_pushnotification_settings_layout);
		
		SetEnablePushNotifications(GetCheckBox(R.id.pushnotifications_enable_checkbox));
		
		SetRegisterForPushNotifications(GetButton(R.id.pushnotifications_register_button));
		
		UpdateStatusMessage();
	}
	
	private void SetEnablePushNotifications(CheckBox cb) {
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton self, boolean checked) {
				// This listener also runs when UpdateStatusMessage sets the box in code, not only
				// when the user taps it.
				if (checked) {
					// Ensure we can actually do this.
					if (!HavePushNotificationsRegistrationID()) {
						ShowError("You need to register for push notifications first!");
						// Unchecking the box fires this listener again with checked false. Since
						// there is no ID, that second call stores nothing.
						self.setChecked(false);
					}
					else
					{
						SettingsManager.StoreSetting("pushnotifications.enabled", "true");
					}
				}
				else if (HavePushNotificationsRegistrationID())
				{
					SettingsManager.StoreSetting("pushnotifications.enabled", "false");
				}
			}
			
		});
	}
	
	private void SetRegisterForPushNotifications(Button b) {
		final PushNotificationSettingsActivity activity = this;
		
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View self) {
				// UpdateStatusMessage gives the button a label starting with "Register" only when
				// no registration ID is held.
				boolean register = ((Button)self).getText().toString().startsWith("Register");
				if (!register) {
					ProgressDialog pd = ShowProgress("Unregistering...","Unregistering your device from Push Notifications...");
					
					// Unregister.
					SettingsManager.StoreSetting("pushnotifications.registration_id", "false");
					
					Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
					unregIntent.setPackage("com.google.android.gsf");
					unregIntent.putExtra("app", PendingIntent.getBroadcast(self.getContext(), 0, new Intent(), 0));
					startService(unregIntent);
					
					pd.dismiss();
					
					UpdateStatusMessage();
				}
				else
				{
					// Push notifications registration.
					final ProgressDialog pd = ShowProgress("Registering...","Registering your device for Push Notifications...");
					
					// The stored ID is overwritten with "false" before the request is sent, and
					// the poll below waits for HavePushNotificationsRegistrationID to report an ID
					// again.
					SettingsManager.StoreSetting("pushnotifications.registration_id", "false");
					
					Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
					registrationIntent.setPackage("com.google.android.gsf");
		            // The "app" extra is a broadcast PendingIntent that the c2dm service uses to
		            // identify the calling application.
		            PendingIntent pi = PendingIntent.getBroadcast(self.getContext(), 0, new Intent(), 0);
		            registrationIntent.putExtra("app", pi);
		            registrationIntent.putExtra("sender", "push-sender@example.com");
		            startService(registrationIntent);
		            
		            // Both runnables touch the dialog and the views, so the polling thread posts
		            // them through runOnUiThread rather than running them itself.
		            final Runnable success = new Runnable() {
		            	public void run() {
		            		pd.dismiss();
					
		            		UpdateStatusMessage();
		            	}
		            };
		            
		            final Runnable failure = new Runnable() {
		            	public void run() {
		            		pd.dismiss();
		            		ShowError("Unable to register for Push Notifications!");
		            	}
		            };
		            
		            // Poll for the registration ID a few times with increasing delays.
		            Thread regThread = new Thread(new Runnable() {
		            	@Override
		            	public void run() {
		            		boolean got = false;
		            		// The thread waits 5, then 10, then 15 seconds before each check, 30
		            		// seconds in all, and reports success at the first check that finds an
		            		// ID. An interrupt stops the polling and falls through to the failure
		            		// path.
		            		for (int x = 1; x <= 3; x++) {
		            			int seconds = x * 5;
		            			try {
		            				Thread.sleep(seconds * 1000);
		            			} catch (InterruptedException ex) {
		            				Log.e("pn-settings","Thread interrupted",ex);
		            				break;
		            			}
		            			if (HavePushNotificationsRegistrationID()) {
		            				activity.runOnUiThread(success);
		            				got = true;
		            				break;
		            			}
		            			else {
		            				Log.d("pn-settings","No ID yet.");
		            			}
		            		}
		            		if (!got) {
		            			activity.runOnUiThread(failure);
		            		}
		            	}
		            });
		            
		            regThread.start();
		        }
		    }
		});
	}
	
	/**
	 * When an ID is held, the status text is white and the button offers to unregister. Otherwise
	 * the text is red and the button offers to register, which is the label the click handler
	 * reads.
	 */
	protected void UpdateStatusMessage() {
		TextView tv = GetTextView(R.id.pushnotifications_status_text);
		
		Button b = GetButton(R.id.pushnotifications_register_button);
		
		if (HavePushNotificationsRegistrationID()) {
			tv.setText("You are registered for push notifications.");
			tv.setTextColor(Color.WHITE);
			b.setText("Unregister from Push Notifications");
		}
		else
		{
			tv.setText("You are not registered for push notifications!");
			tv.setTextColor(Color.RED);
			b.setText("Register for Push Notifications");
		}
		
		// The checkbox is super simple:
		// if you're registered, and it says notifications enabled, it's checked.
		CheckBox cb = GetCheckBox(R.id.pushnotifications_enable_checkbox);
		cb.setChecked(IsPushNotificationsEnabled() && HavePushNotificationsRegistrationID());
	}
}
