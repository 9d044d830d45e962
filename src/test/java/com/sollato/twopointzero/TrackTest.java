/*
 * Covers tracking: the label checks on the track screen, and the result list of scans with their
 * dates, descriptions and icons. It also covers the history list, the email share intent, opening
 * a signature for a signed scan, and error answers passed back to the track screen. GiveParcel
 * queues three scans for a label on the API server. Track walks from the home screen and searches,
 * and Scans waits until the result screen's list has been filled from the answer.
 */
package com.sollato.twopointzero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollato.HistoryManager;
import com.sollato.SettingsManager;

import java.util.Locale;

import org.junit.Test;

public class TrackTest extends Harness {
    /** From the home screen, track a label; returns the track screen */
    private TrackTraceActivity Track(String label) {
        return Search(TrackScreen(), label);
    }

    /** The result screen that the track screen opened, once its scans are listed */
    private static ListView Scans(TrackTraceResultActivity result) throws InterruptedException {
        ListView lv = result.findViewById(R.id.track_result_listview);
        // A null adapter means the answer has not been shown yet, so this waits until the adapter
        // is set.
        Await(() -> lv.getAdapter() != null);
        return lv;
    }

    private void GiveParcel(String label) throws Exception {
        Api.AddScan(label, "P", "Auckland", "2026-03-13 09:05", "Picked up");
        Api.AddScan(label, "T", "Wellington", "2026-03-14 06:40", "In transit");
        Api.AddScan(label, "D", "Wellington", "2026-03-14 14:15", "Delivered");
    }

    @Test
    public void LabelChecks() {
        // A blank label is refused as missing and "AB12345" as invalid; neither starts the result
        // screen.
        TrackTraceActivity track = Track("  ");
        assertEquals("Please enter a label number!", Dialog());
        Search(track, "AB12345");
        assertEquals("Please enter a valid label number!", Dialog());
        assertEquals(null, shadowOf(track).getNextStartedActivity());
    }

    @Test
    public void ResultListsScansWithDatesAndIcons() throws Exception {
        GiveParcel("AB1234567890");
        ListView lv = Scans(Next(Track("AB1234567890"), TrackTraceResultActivity.class));
        assertEquals(3, lv.getAdapter().getCount());
        View delivered = lv.getAdapter().getView(2, null, lv);
        // The scan time 14:15 is shown on a 12-hour clock as "02.15PM" with the month spelled out,
        // the same pattern that HistoryManager writes.
        assertEquals("14 March 2026 02.15PM", ((TextView) delivered.findViewById(R.id.track_result_item_date)).getText().toString());
        assertEquals("Delivered", ((TextView) delivered.findViewById(R.id.track_result_item_description)).getText().toString());
        // The icon is matched by resource id: the delivery scan of type "D" maps to
        // d_scan_icon_new.
        assertEquals(R.drawable.d_scan_icon_new, shadowOf(((ImageView) delivered.findViewById(R.id.track_result_item_icon)).getDrawable()).getCreatedFromResId());

        // Locale.setDefault affects the whole JVM, so any later formatting in the run also uses
        // Japanese month and AM/PM text.
        Locale.setDefault(Locale.JAPAN);
        lv = Scans(Next(Track("AB1234567890"), TrackTraceResultActivity.class));
        delivered = lv.getAdapter().getView(2, null, lv);
        assertEquals("14 3\u6708 2026 02.15\u5348\u5f8c", ((TextView) delivered.findViewById(R.id.track_result_item_date)).getText().toString());
    }

    @Test
    public void GoodLabelIsAddedToHistoryAndOpensItsResult() {
        TrackTraceResultActivity result = Next(Track("AB1234567890"), TrackTraceResultActivity.class);
        assertEquals("AB1234567890", Text(result, R.id.subtitle_textview));
        // The searched label becomes the newest history entry even though no scans were queued for
        // it.
        assertEquals("AB1234567890", HistoryManager.GetHistoryItems().get(0).GetLabelNo());
    }

    @Test
    public void HistoryListsSearchedLabelsAndReopensThem() {
        Home.findViewById(R.id.tracking_history_imageview).performClick();
        ListView empty = Next(Home, HistoryActivity.class).findViewById(R.id.track_history_listview);
        // With no history, the list shows one placeholder row instead of being empty.
        assertEquals("No items in History yet.", ((TextView) empty.getAdapter().getView(0, null, empty)).getText().toString());

        Track("AB1234567890");
        Home.findViewById(R.id.tracking_history_imageview).performClick();
        HistoryActivity history = Next(Home, HistoryActivity.class);
        ListView lv = history.findViewById(R.id.track_history_listview);
        View item = lv.getAdapter().getView(0, null, lv);
        assertEquals("AB1234567890", ((TextView) item.findViewById(R.id.track_history_item_labelno)).getText().toString());
        // The date is checked only for its shape (two digits, a word, then a year), because it
        // holds the current time.
        assertTrue(((TextView) item.findViewById(R.id.track_history_item_date)).getText().toString().matches("\\d\\d \\w+ \\d{4} .*"));
        lv.performItemClick(item, 0, 0);
        // Clicking a history row opens the result screen with the label passed as label_no.
        assertEquals("AB1234567890", Next(history, TrackTraceResultActivity.class).GetParameterValue("label_no"));
    }

    @Test
    public void EmailCarriesTheLinkForTheCurrentCountry() throws Exception {
        // Country code "1" selects the host of the tracking link that goes into the email text.
        SettingsManager.StoreSetting("default.country_code", "1");
        GiveParcel("AB1234567890");
        TrackTraceResultActivity result = Next(Track("AB1234567890"), TrackTraceResultActivity.class);
        result.findViewById(R.id.track_result_email_button).performClick();
        // The email intent is wrapped in the started intent's EXTRA_INTENT, as a chooser does.
        Intent email = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Parcel Track and Trace - AB1234567890", email.getStringExtra(Intent.EXTRA_SUBJECT));
        Spanned text = (Spanned) email.getCharSequenceExtra(Intent.EXTRA_TEXT);
        // The link is read as a URLSpan, so the body must be styled text rather than a plain
        // string.
        assertEquals("http://parcels-au.example/courier-services/track-your-parcel?l=AB1234567890", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
    }

    @Test
    public void SignedDeliveryScanOpensTheSignature() throws Exception {
        GiveParcel("AB1234567890");
        Api.SetSigner("AB1234567890", "J. Smith");
        TrackTraceResultActivity result = Next(Track("AB1234567890"), TrackTraceResultActivity.class);
        ListView lv = Scans(result);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        // Clicking the first scan, the pickup, starts nothing; only the signed delivery scan opens
        // the signature screen.
        assertEquals(null, shadowOf(result).getNextStartedActivity());
        lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 0);
        TrackTraceSignatureActivity signature = Next(result, TrackTraceSignatureActivity.class);
        ImageView image = signature.findViewById(R.id.track_signature_imageview);
        assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void ResultErrorsAreShownOnTheTrackScreen() throws Exception {
        TrackTraceActivity track = Track("ZZ1234567");
        TrackTraceResultActivity result = Next(track, TrackTraceResultActivity.class);
        // The result screen finishes itself on an error, and the test passes its result code and
        // intent back to the track screen by hand.
        Await(result::isFinishing);
        track.onActivityResult(0, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        assertEquals("Label ZZ1234567 was not found.", Dialog());

        // With the server stopped, the same search fails to connect, and the message carries the
        // exception's text.
        Api.Stop();
        // Clicking search again reuses the label still in the field.
        track.findViewById(R.id.track_search_label_button).performClick();
        result = Next(track, TrackTraceResultActivity.class);
        Await(result::isFinishing);
        track.onActivityResult(0, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        assertTrue(Dialog().startsWith("Connection error: java.net.ConnectException"));
    }
}
