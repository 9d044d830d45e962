package com.sollato.twopointzero;

import org.junit.Test;

/**
 * The start: the app as its launcher starts it, against the Sollato API stand-in; prints the home screen.
 * mvn -q test -Dtest=Start
 */
public class Start extends Harness {
    /**
     * Asserts nothing beyond the launch checks in Harness. It prints the home screen for a manual
     * run.
     */
    @Test
    public void Run() {
        System.out.println("Sollato 2.0, API at " + Api.Url);
        for ( int id : new int[] { R.id.track_parcel_textview, R.id.tracking_history_textview, R.id.get_quote_textview, R.id.change_location_textview } ) {
            System.out.println("[ " + Text(Home, id) + " ]");
        }
        System.out.println("Country: " + Text(Home, R.id.country_button));
    }
}
