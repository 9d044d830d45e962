/*
 * Exercises the quick quote screens. The pickup region chooser lists the current country's
 * regions, and the filled form is sent to the API server. The answer then opens a result list, a
 * suburb list when the suburb matches more than one region, or an alert. Form values persist
 * between visits, prices carry the country's tax wording, and invalid input or an unreachable API
 * keeps the user on the form with a message.
 */
package com.sollato.twopointzero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollato.SettingsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class QuoteTest extends Harness {
    /** From the home screen, open Quick Quote */
    private PSCActivity Quote() {
        Home.findViewById(R.id.get_quote_imageview).performClick();
        return Next(Home, PSCActivity.class);
    }

    /** Choose a pickup region, fill the form and ask for the quote; returns what the region chooser offered */
    private static CharSequence[] Ask(PSCActivity psc, int region, String suburb, String weight) throws InterruptedException {
        psc.findViewById(R.id.psc_from_edittext).performClick();
        // The offered regions are captured so callers can compare them; region is a zero-based
        // index, so 1 picks Wellington in the first test.
        CharSequence[] regions = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(region);
        ((EditText) psc.findViewById(R.id.psc_suburb_edittext)).setText(suburb);
        ((EditText) psc.findViewById(R.id.psc_weight_edittext)).setText(weight);
        psc.findViewById(R.id.psc_quote_button).performClick();
        // Returns only once the answer has led somewhere, so later lookups do not see the progress
        // dialog.
        AwaitAnswer(psc);
        return regions;
    }

    private static String Row(Activity a, int list, int position) {
        ListView lv = a.findViewById(list);
        // Builds a fresh row view from the adapter and casts it to TextView, so this only suits
        // lists whose rows are plain text views.
        return ((TextView) lv.getAdapter().getView(position, null, lv)).getText().toString();
    }

    private static void AwaitAnswer(PSCActivity psc) throws InterruptedException {
        // The wait ends when the screen has started another activity or when the latest dialog no
        // longer shows the progress message; a validation alert also replaces that message, so it
        // ends the wait too.
        Await(() -> shadowOf(psc).peekNextStartedActivity() != null || !Dialog().equals("Getting your quote..."));
    }

    @Test
    public void QuoteOffersTheCountrysRegionsAndRemembersTheForm() throws Exception {
        PSCActivity psc = Quote();
        // Index 1 picks the second region, Wellington, which the result's first row then names as
        // the origin.
        assertArrayEquals(new CharSequence[] { "Auckland", "Wellington", "Christchurch" }, Ask(psc, 1, "Petone", "4"));
        assertTrue(Row(Next(psc, PSCResultActivity.class), R.id.psc_result_listview, 0).contains("From Wellington to Petone 5012"));

        PSCActivity again = Quote();
        // The new screen repeats the previous region, suburb and weight, so the quote button works
        // without typing them again.
        assertEquals("Wellington Petone 4", Text(again, R.id.psc_from_edittext) + " " + Text(again, R.id.psc_suburb_edittext) + " " + Text(again, R.id.psc_weight_edittext));
        again.findViewById(R.id.psc_quote_button).performClick();
        AwaitAnswer(again);
        Next(again, PSCResultActivity.class);
    }

    @Test
    public void QuoteResultShowsPricesWithTheCountrysTax() throws Exception {
        SettingsManager.StoreSetting("default.country_code", "1");
        PSCActivity psc = Quote();
        Ask(psc, 0, "Fortitude Valley", "7");
        PSCResultActivity result = Next(psc, PSCResultActivity.class);
        // With country code "1" the first region is Brisbane; the heading joins the route,
        // delivery time and weight with a blank line and single line breaks.
        assertEquals("From Brisbane to Fortitude Valley 4006\n\nDelivery time: 1 days*\nParcel weight: 7kg", Row(result, R.id.psc_result_listview, 0));
        String services = Row(result, R.id.psc_result_listview, 1);
        assertTrue(services, services.contains("Red label plus 1 Excess labels\n$8.92 - $10.50# inc GST"));

        SettingsManager.StoreSetting("default.country_code", "11");
        psc = Quote();
        Ask(psc, 0, "Swords", "2");
        services = Row(Next(psc, PSCResultActivity.class), R.id.psc_result_listview, 1);
        // Country code "11" labels prices "ex VAT" where code "1" used "inc GST", so the tax
        // wording follows the stored country.
        assertTrue(services, services.contains("Red label\n$4.49 - $5.28# ex VAT"));
        assertTrue(services, services.contains("National satchel\n$5.53 - $6.50# ex VAT"));
    }

    @Test
    public void SuburbInSeveralRegionsOffersEachAndQuotesTheChosen() throws Exception {
        PSCActivity psc = Quote();
        Ask(psc, 0, "Richmond", "3");
        PSCMultipleSuburbsActivity suburbs = Next(psc, PSCMultipleSuburbsActivity.class);
        assertEquals("Richmond 7020", Row(suburbs, R.id.psc_multiplesuburbs_listview, 0));
        assertEquals("Richmond 8013", Row(suburbs, R.id.psc_multiplesuburbs_listview, 1));
        ListView lv = suburbs.findViewById(R.id.psc_multiplesuburbs_listview);
        // Clicks the second suburb, so the quote is asked for Richmond 8013 rather than 7020.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        AwaitAnswer(suburbs);
        assertTrue(Row(Next(suburbs, PSCResultActivity.class), R.id.psc_result_listview, 0).contains("From Auckland to Richmond 8013"));
    }

    @Test
    public void QuoteFormChecksAndRefusals() throws Exception {
        PSCActivity psc = Quote();
        psc.findViewById(R.id.psc_quote_button).performClick();
        assertEquals("Please select a pickup region", Dialog());
        // Each case gives a suburb, a weight and the expected alert: "26" is over the 25kg limit,
        // and "2.5" is refused even though it is under that limit.
        String[][] cases = { { "", "", "Please enter a destination suburb" }, { "Ponsonby", "", "Please enter a parcel weight" },
            { "Ponsonby", "26", "Please enter a weight up to 25kg" }, { "Ponsonby", "2.5", "Please enter a numeric weight" },
            { "Atlantis", "2", "Unknown suburb Atlantis" } };
        for ( String[] c : cases ) {
            Ask(psc, 0, c[0], c[1]);
            assertEquals(c[2], Dialog());
        }
        // Stopping the server makes the request fail, which must end in an alert and start no new
        // screen.
        Api.Stop();
        Ask(psc, 0, "Ponsonby", "2");
        assertTrue(Dialog().startsWith("Unable to talk to Sollato: "));
        assertEquals(null, shadowOf(psc).getNextStartedActivity());
    }
}
