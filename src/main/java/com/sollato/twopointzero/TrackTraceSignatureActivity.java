/*
 * Shows a delivery signature: the label number from the launch parameters goes into the subtitle,
 * and the image at the signature_url parameter is downloaded and shown on a white background. Any
 * failure while loading is logged, and the image view stays empty.
 */
package com.sollato.twopointzero;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class TrackTraceSignatureActivity extends BaseActivity
{
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.twopointzero_tracktrace_signature_view_layout);
	    
	    TextView labelno_tv = GetTextView(R.id.subtitle_textview);
	    labelno_tv.setText(this.GetParameterValue("label_no"));
	    
	    ImageView sig = this.GetImageView(R.id.track_signature_imageview);
	    sig.setBackgroundColor(Color.WHITE);
	    try 
	    {
			sig.setImageBitmap(GetImageFromURL(GetParameterValue("signature_url")));
		} 
	    catch (Exception ex) 
	    {
	    	Log.e("tt-sig", "Something bad happened with loading signature", ex);
		}
	}
	
	/**
	 * Opens the URL and decodes the response body into a bitmap; BitmapFactory returns null when
	 * the data cannot be decoded.
	 */
	public static Bitmap GetImageFromURL(String url) throws IOException, MalformedURLException
	{
		URL u = new URL(url);
	    InputStream is = u.openConnection().getInputStream();
		return BitmapFactory.decodeStream(is);
	}
}
