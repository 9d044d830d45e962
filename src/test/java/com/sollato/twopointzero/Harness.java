package com.sollato.twopointzero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sollato.Database;
import com.sollato.SettingsManager;
import com.sollato.stubs.SollatoAPIServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the Sollato API stand-in, points api.url at it and launches the app as the launcher does
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected Application App;
    protected SollatoAPIServer Api;
    protected HomeActivity Home;

    @Before
    public void Launch() throws Exception {
        App = RuntimeEnvironment.getApplication();
        Api = new SollatoAPIServer();
        Database.SetInstance(App);
        SettingsManager.StoreSetting("api.url", Api.Url);
        Intent launch = App.getPackageManager().getLaunchIntentForPackage(App.getPackageName());
        // Checks that the manifest's launcher entry is HomeActivity.
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, as a real launch does.
        Home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

    @After
    public void StopApi() {
        Api.Stop();
    }

    /** From the home screen, open Track a Parcel */
    protected TrackTraceActivity TrackScreen() {
        Home.findViewById(R.id.track_parcel_imageview).performClick();
        return Next(Home, TrackTraceActivity.class);
    }

    /** Type a label on the track screen and search for it */
    protected static TrackTraceActivity Search(TrackTraceActivity track, String label) {
        ((EditText) track.findViewById(R.id.track_label_number_edittext)).setText(label);
        track.findViewById(R.id.track_search_label_button).performClick();
        return track;
    }

    /** Start the activity that `from` asked for, as Android would */
    protected static <T extends Activity> T Next(Activity from, Class<T> type) {
        // This takes the intent off the queue. A second Next for one click gets null and fails.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Let the UI thread run until done holds, or 15 seconds pass */
    protected static void Await(BooleanSupplier done) throws InterruptedException {
        // 300 polls of 50 ms make 15 seconds. A timeout returns quietly, so the caller's next
        // assertion is what fails.
        for ( int x = 0; x < 300 && !done.getAsBoolean(); x++ ) {
            Thread.sleep(50);
            // Runs what API threads posted with runOnUiThread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static String Text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String Dialog() {
        // Throws NullPointerException when no dialog has been shown yet.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
