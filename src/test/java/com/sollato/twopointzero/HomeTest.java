/*
 * Checks the home screen that Harness launched: the tile text and font, the country label, that
 * each tile starts its screen or opens the location chooser, and that a chosen country is saved to
 * settings and shown again by a fresh HomeActivity.
 */
package com.sollato.twopointzero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.sollato.SettingsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadow.api.Shadow;

public class HomeTest extends Harness {
    @Test
    public void HomeShowsTilesInSollatoFontAndOpensTheirScreens() {
        TextView tile = Home.findViewById(R.id.track_parcel_textview);
        assertEquals("Track a Parcel", tile.getText().toString());
        // Traces the tile's typeface back, through the typeface shadow, to the asset path it was
        // loaded from.
        assertEquals("fonts/Sollato-MediumItalic.otf", ((ShadowLegacyTypeface) Shadow.extract(tile.getTypeface())).getFontDescription().getFamilyName());
        assertEquals("New Zealand", Text(Home, R.id.country_button));

        Home.findViewById(R.id.track_parcel_imageview).performClick();
        Next(Home, TrackTraceActivity.class);
        Home.findViewById(R.id.tracking_history_imageview).performClick();
        Next(Home, HistoryActivity.class);
        Home.findViewById(R.id.get_quote_imageview).performClick();
        Next(Home, PSCActivity.class);
        Home.findViewById(R.id.change_location_imageview).performClick();
        assertEquals("Select Location", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void ChosenCountryIsStoredAndShownAfterRestart() {
        Home.findViewById(R.id.change_location_imageview).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] { "Australia", "New Zealand", "Ireland & N. Ireland", "South Africa" }, shadowOf(chooser).getItems());
        // Index 3 is the fourth entry, "South Africa", which the app stores as country code "24";
        // the setting is read straight back from the database.
        shadowOf(chooser).clickOnItem(3);
        assertEquals("24", SettingsManager.GetSetting("default.country_code"));
        assertEquals("South Africa", Text(Home, R.id.country_button));

        // A new activity reads the setting again, which shows the choice outlives the first
        // instance.
        HomeActivity restarted = Robolectric.setupActivity(HomeActivity.class);
        assertEquals("South Africa", Text(restarted, R.id.country_button));
    }
}
