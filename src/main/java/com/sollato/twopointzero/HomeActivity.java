/*
 * Entry screen: it sets up the database, wires four image buttons to open tracking, history or
 * quote screens or the country chooser, and applies the medium italic font to their labels. Each
 * tap swaps the icon to its rollover image first; onStart puts the normal icons back, so after
 * returning from a child screen no button looks pressed.
 */
package com.sollato.twopointzero;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.sollato.Database;

public class HomeActivity extends BaseActivity
{

    /**
     * OnCreate, used to initialise the buttons
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.i( "Sollato", "Program started." );
        // Done before the layout and any button, so later screens that query the database find it
        // set.
        Database.SetInstance( getApplicationContext() );

        Log.i( "Sollato", "SQlite Database initialised." );

        setContentView( R.layout.twopointzero_home_view_layout );

        ImageView track_button = GetImageView( R.id.track_parcel_imageview );
        track_button.setOnClickListener( new OnClickListener(){
            @Override
            public void onClick( View view )
            {
                ( ( ImageView )view ).setImageResource( R.drawable.icon_track_parcel_rollover );
                StartActivity( TrackTraceActivity.class );
            }
        } );

        ImageView track_history_button = GetImageView( R.id.tracking_history_imageview );
        track_history_button.setOnClickListener( new OnClickListener(){
            @Override
            public void onClick( View view )
            {
                ( ( ImageView )view ).setImageResource( R.drawable.icon_tracking_history_rollover );
                StartActivity( HistoryActivity.class );
            }
        } );

        ImageView get_quote_button = GetImageView( R.id.get_quote_imageview );
        get_quote_button.setOnClickListener( new OnClickListener(){
            @Override
            public void onClick( View view )
            {
                ( ( ImageView )view ).setImageResource( R.drawable.icon_get_quote_rollover );
                StartActivity( PSCActivity.class );
            }
        } );

        ImageView change_location_button = ( ImageView )findViewById( R.id.change_location_imageview );
        change_location_button.setOnClickListener( new OnClickListener(){
            @Override
            public void onClick( View view )
            {
                ( ( ImageView )view ).setImageResource( R.drawable.icon_change_location_rollover );
                // No activity starts here, so onStart will not reset this icon; the chooser's
                // dismiss listener in BaseActivity restores it and updates the country button
                // text.
                ShowCountryChooser( GetButton( R.id.country_button ) );
            }
        } );

        SetSollatoTypeface( GetTextView( R.id.track_parcel_textview ), FONT_MEDIUM_ITALIC );
        SetSollatoTypeface( GetTextView( R.id.tracking_history_textview ), FONT_MEDIUM_ITALIC );
        SetSollatoTypeface( GetTextView( R.id.get_quote_textview ), FONT_MEDIUM_ITALIC );
        SetSollatoTypeface( GetTextView( R.id.change_location_textview ), FONT_MEDIUM_ITALIC );
    }

    /**
     * Reset the icons on the object - OnStart
     */
    @Override
    public void onStart()
    {
        // BaseActivity's onStart sets the title font and the country button text, so it must run
        // first.
        super.onStart();

        // These resets undo the rollover images set by the click handlers.
        GetImageView( R.id.track_parcel_imageview ).setImageResource( R.drawable.icon_track_parcel );
        GetImageView( R.id.tracking_history_imageview ).setImageResource( R.drawable.icon_tracking_history );
        GetImageView( R.id.get_quote_imageview ).setImageResource( R.drawable.icon_get_quote );
        GetImageView( R.id.change_location_imageview ).setImageResource( R.drawable.icon_change_location );
    }
}
