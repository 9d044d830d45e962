/*
 * Drives push registration end to end. The settings screen starts register and unregister service
 * intents, C2DMService answers them with broadcasts, and the app's status text, button label and
 * settings follow. Once notifications are enabled, opening a track result makes the app register
 * that label with the API server. Pushes queued there then become notifications whose intent
 * reopens that label's result. Each test builds its own C2DMService, whose registration id lasts
 * only for that test.
 */
package com.sollato.twopointzero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.sollato.SettingsManager;
import com.sollato.stubs.C2DMService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends Harness {
    /**
     * Holds the registration id between Answer and Deliver, so both calls must use this same
     * instance.
     */
    private final C2DMService C2DM = new C2DMService();

    /** From the track screen, open the push settings and register; returns the settings screen once registered */
    private PushNotificationSettingsActivity Register(TrackTraceActivity track) throws InterruptedException {
        track.findViewById(R.id.pushnotification_settings_button).performClick();
        PushNotificationSettingsActivity settings = Next(track, PushNotificationSettingsActivity.class);
        settings.findViewById(R.id.pushnotifications_register_button).performClick();
        // Answer must come after the click, because it only replies to service intents already
        // started; it then idles the main looper so the broadcast is handled.
        C2DM.Answer(App);
        // Polls for the changed status text for at most 15 seconds; Await does not fail on
        // timeout, so a later assertion reports it.
        Await(() -> Text(settings, R.id.pushnotifications_status_text).equals("You are registered for push notifications."));
        return settings;
    }

    /** Register, enable notifications and track a label, as a user would */
    private void RegisterAndTrack(String label) throws Exception {
        TrackTraceActivity track = TrackScreen();
        Register(track).findViewById(R.id.pushnotifications_enable_checkbox).performClick();
        assertEquals("true", SettingsManager.GetSetting("pushnotifications.enabled"));
        Api.AddScan(label, "P", "Auckland", "2026-03-13 09:05", "Picked up");
        Next(Search(track, label), TrackTraceResultActivity.class);
        // The toast shows that the result screen registered this label with the API, and later
        // steps rely on this before queuing further scans.
        Await(() -> "Registered for push notifications.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void RegisterEnableAndUnregister() throws Exception {
        TrackTraceActivity track = TrackScreen();
        track.findViewById(R.id.pushnotification_settings_button).performClick();
        PushNotificationSettingsActivity settings = Next(track, PushNotificationSettingsActivity.class);
        assertEquals("You are not registered for push notifications!", Text(settings, R.id.pushnotifications_status_text));
        CheckBox enable = settings.findViewById(R.id.pushnotifications_enable_checkbox);
        // Enabling before registering must be refused with a dialog and must leave the box
        // unchecked.
        enable.performClick();
        assertEquals("You need to register for push notifications first!", Dialog());
        assertFalse(enable.isChecked());

        settings = Register(track);
        assertEquals("You are registered for push notifications.", Text(settings, R.id.pushnotifications_status_text));
        enable = settings.findViewById(R.id.pushnotifications_enable_checkbox);
        // Two clicks toggle the box on and then off, so the stored value ends as "false".
        enable.performClick();
        enable.performClick();
        assertEquals("false", SettingsManager.GetSetting("pushnotifications.enabled"));
        assertEquals("Unregister from Push Notifications", Text(settings, R.id.pushnotifications_register_button));
        settings.findViewById(R.id.pushnotifications_register_button).performClick();
        C2DM.Answer(App);
        assertEquals("You are not registered for push notifications!", Text(settings, R.id.pushnotifications_status_text));
        assertEquals("Register for Push Notifications", Text(settings, R.id.pushnotifications_register_button));
    }

    @Test
    public void RegistrationIdIsStoredAndTrackResultRegistersItsLabel() throws Exception {
        RegisterAndTrack("AB1234567890");
        assertNotEquals("false", SettingsManager.GetSetting("pushnotifications.registration_id"));
        assertEquals("Registered for push notifications.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void PushedScanBecomesANotificationOpeningItsResult() throws Exception {
        RegisterAndTrack("AB1234567890");
        Api.AddScan("AB1234567890", "D", "Wellington", "2026-03-14 14:15", "Delivered");
        // Deliver takes only the pushes queued for the current registration id and sends each one
        // as a RECEIVE broadcast whose payload holds only a PushID.
        C2DM.Deliver(App, Api);
        NotificationManager nm = (NotificationManager) App.getSystemService(Context.NOTIFICATION_SERVICE);
        Await(() -> shadowOf(nm).getAllNotifications().size() > 0);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("AB1234567890: Delivered", n.tickerText.toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TrackTraceResultActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("AB1234567890", open.getStringExtra("label_no"));

        Api.AddScan("CD1234567890", "P", "Auckland", "2026-03-14 09:00", "Picked up");
        Next(Search(TrackScreen(), "CD1234567890"), TrackTraceResultActivity.class);
        // A second toast shows that CD1234567890 was registered too, so its next scan is queued
        // for this device.
        Await(() -> ShadowToast.shownToastCount() == 2);
        Api.AddScan("CD1234567890", "T", "Wellington", "2026-03-14 15:00", "In transit");
        C2DM.Deliver(App, Api);
        // Waits until the first notification in the list is the one for the second label.
        Await(() -> shadowOf(nm).getAllNotifications().get(0).tickerText.toString().startsWith("CD"));
        n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("CD1234567890", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("label_no"));
    }
}
