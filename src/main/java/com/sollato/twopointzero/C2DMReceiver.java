/*
 * Handles push broadcasts of two kinds: registration replies, whose ID is saved to settings, and
 * incoming messages, whose JSON payload supplies a push ID. That ID drives an API request for the
 * notification detail, and the reply becomes a status-bar notification that opens the tracking
 * result screen for its label. JSON failures are only logged, so a bad message shows nothing to
 * the user.
 */
package com.sollato.twopointzero;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sollato.Database;
import com.sollato.SollatoAPI;
import com.sollato.SettingsManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class C2DMReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();

        // The ID and the error are checked separately, so a reply carrying both saves the ID and
        // logs the error. The ID goes under the key BaseActivity reads, where "false" means none.
        if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
            String reg_id = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");

            if (reg_id != null) {
                Log.d("C2DMReceiver", "Got registration ID: " + reg_id);
                SettingsManager.StoreSetting("pushnotifications.registration_id", reg_id);
            }

            if (error != null) {
                Log.e("C2DMReceiver", "Got error: " + error);
            }

        } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
            // The payload must be a JSON object with a string "PushID"; without it the
            // JSONException is logged and no request is made.
            String message = intent.getStringExtra("payload");
            Log.d("C2DMReceiver", "Got message: " + message);

            try {
                JSONObject o = new JSONObject(message);
                String PushID = o.getString("PushID");
                HandleNotification(ctx, PushID);
            } catch (JSONException ex) {
                Log.e("C2DMReceiver", "Error with returned json: ", ex);
            }
        }
    }

    protected void HandleNotification(final Context ctx, String PushID) {
        // The push ID is appended to the path unchanged, so an ID of 42 gives
        // "/tt/notifications/detail/42".
        String method = "/tt/notifications/detail/" + PushID;
        SollatoAPI.CallMethod(method, new HashMap<String, String>(), new SollatoAPI.MethodCallback(null) {

            @Override
            public void OnComplete(JSONObject response) {
                try {
                    // The notification text joins label and status with ": ", so label "ABC123"
                    // and status "Delivered" give "ABC123: Delivered".
                    String text = String.format("%s: %s", response.getString("LabelNumber"), response.getString("StatusDescription"));
                    NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification n = new Notification(R.drawable.status_bar_icon_reverse_new, text, System.currentTimeMillis());
                    Context context = ctx.getApplicationContext();
                    // The database instance is set from the application context, as HomeActivity
                    // does on start, because a receiver can run with no activity open.
                    Database.SetInstance(context);

                    Intent notificationIntent = new Intent(ctx, TrackTraceResultActivity.class);
                    notificationIntent.putExtra("label_no", response.getString("LabelNumber"));
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and
                    // replaces its extras, so tapping opens the most recent label.
                    PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    n.setLatestEventInfo(context, "Sollato", text, contentIntent);
                    n.defaults |= Notification.DEFAULT_ALL;
                    n.flags |= Notification.FLAG_AUTO_CANCEL;
                    n.flags |= Notification.FLAG_SHOW_LIGHTS;
                    // The fixed ID 1 makes each new notification replace the previous one instead
                    // of stacking.
                    nm.notify(1, n);
                } catch (JSONException ex) {
                    Log.e("handle-notification", "JSON error", ex);
                }
            }
        });
    }
}
