/*
 * Builds a GET request from the api.url setting, a method name and URL-encoded parameters, then
 * fetches and parses the JSON reply on a new thread. The reply is routed to exactly one callback
 * method: transport or parse failures go to OnCommunicationsError, a reply carrying an "error" key
 * goes to OnError, and anything else goes to OnComplete. The routing runs on the activity's UI
 * thread when the callback holds an activity.
 */
package com.sollato;

import android.app.Activity;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Calls the Sollato web API, whose base address is the setting api.url
 */
public class SollatoAPI {
    private static final String DEFAULT_URL = "http://api.sollato.example";

    /**
     * What to do with an API answer: run on the activity's UI thread, or on the calling thread when there is none
     */
    public static abstract class MethodCallback {
        private Activity activity;

        public MethodCallback(Activity activity) {
            this.activity = activity;
        }

        public abstract void OnComplete(JSONObject response);

        /**
         * Empty by default, so a subclass that does not override it drops error replies without
         * any sign.
         */
        public void OnError(String message) {
        }

        public void OnCommunicationsError(Exception ex) {
        }
    }

    /**
     * GET <api.url><method>?<params> off the UI thread, handing the JSON answer to the callback
     */
    public static void CallMethod(final String method, final Map<String, String> params, final MethodCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                Exception error = null;
                try {
                    // The method name is appended straight after the base address, so any
                    // separating slash must already be in one of them. Each parameter adds
                    // "key=value&", for example {l: "A B"} appends "l=A+B&", which leaves a
                    // trailing '&'.
                    StringBuilder url = new StringBuilder(SettingsManager.GetSettingOrDefault("api.url", DEFAULT_URL) + method + "?");
                    for ( Map.Entry<String, String> p : params.entrySet() ) {
                        url.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8")).append('&');
                    }
                    Scanner s = new Scanner(new URL(url.toString()).openStream(), "UTF-8");
                    response = new JSONObject(s.useDelimiter("\\A").next());
                    s.close();
                } catch ( Exception ex ) {
                    error = ex;
                }
                // These are copied into finals so that the answer runnable can capture them.
                final JSONObject r = response;
                final Exception e = error;
                Runnable answer = new Runnable() {
                    @Override
                    public void run() {
                        // When an exception was caught, r is null, so this check must come before
                        // the r.has call.
                        if ( e != null ) {
                            callback.OnCommunicationsError(e);
                        } else if ( r.has("error") ) {
                            callback.OnError(r.optString("error"));
                        } else {
                            callback.OnComplete(r);
                        }
                    }
                };
                if ( callback.activity != null ) {
                    callback.activity.runOnUiThread(answer);
                } else {
                    answer.run();
                }
            }
        }).start();
    }
}
