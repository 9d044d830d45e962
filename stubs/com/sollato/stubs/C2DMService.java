/*
 * Stand-in for Google's push service (C2DM), which is not rebuilt. In a Robolectric run it answers the REGISTER and
 * UNREGISTER intents that the app started with a REGISTRATION broadcast, and delivers as RECEIVE broadcasts the
 * pushes that SollatoAPIServer queued for its registration id.
 */
package com.sollato.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.UUID;

public class C2DMService {
    private String RegistrationID = "";

    /** Answer the C2DM intents the app started since the last call */
    public void Answer(Application app) {
        Intent started;
        while ( (started = shadowOf(app).getNextStartedService()) != null ) {
            Intent reply = new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName());
            if ( started.getAction().equals("com.google.android.c2dm.intent.REGISTER") ) {
                RegistrationID = UUID.randomUUID().toString();
                app.sendBroadcast(reply.putExtra("registration_id", RegistrationID));
            } else if ( started.getAction().equals("com.google.android.c2dm.intent.UNREGISTER") ) {
                RegistrationID = "";
                app.sendBroadcast(reply.putExtra("unregistered", app.getPackageName()));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Deliver the pushes that the API stand-in queued for this device */
    public void Deliver(Application app, SollatoAPIServer api) {
        for ( String id : api.TakePushes(RegistrationID) ) {
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
            app.sendBroadcast(push.putExtra("payload", "{\"PushID\": \"" + id + "\"}"));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
