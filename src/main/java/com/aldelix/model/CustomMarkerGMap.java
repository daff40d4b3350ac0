/*
 * Supplies custom info-window views for Google Map markers: each call inflates a fresh
 * delta_marker layout, puts the marker title in one text view and spreads the snippet, split on
 * newlines, over the snippet views. The TextView fields are overwritten on every call and hold the
 * views of the last window built.
 */
package com.aldelix.model;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aldelix.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class CustomMarkerGMap implements GoogleMap.InfoWindowAdapter{

	private TextView textViewTitle;
	private TextView textViewSnippet;
	private TextView textViewSnippet2;
	private TextView textViewSnippet3;
    LayoutInflater inflater = null;
    
    public CustomMarkerGMap (LayoutInflater pInflater)
    {
        inflater = pInflater;
    }

	/**
	 * Splits with limit 2, so only the first newline counts: "a\nb\nc" gives "a" and "b\nc", and
	 * the second view shows the rest with its newline.
	 */
	public View getInfoWindow(Marker marker) {

        View v = inflater.inflate(R.layout.delta_marker, null);

        if(marker != null){

			textViewTitle = (TextView) v.findViewById(R.id.title);
			textViewTitle.setText(marker.getTitle());

            String[] multipleLines = marker.getSnippet().split("\n", 2);
            if (multipleLines != null)
            {

				if (multipleLines[0] != null)
				{
					textViewSnippet = (TextView) v.findViewById(R.id.snippet);
					textViewSnippet.setText(multipleLines[0]);
				}
				if (multipleLines.length > 1 && multipleLines[1] != null)
				{
					textViewSnippet2 = (TextView) v.findViewById(R.id.snippet2);
					textViewSnippet2.setText(multipleLines[1]);
				}

            }

        }

        return v;
	}
	
	
	
	
	/**
	 * Works like getInfoWindow but splits with limit 3, filling up to three views: "a\nb\nc\nd"
	 * gives "a", "b" and "c\nd".
	 */
	public View getInfoContents(Marker marker) {

        View v = inflater.inflate(R.layout.delta_marker, null);

        if(marker != null){

			textViewTitle = (TextView) v.findViewById(R.id.title);
			textViewTitle.setText(marker.getTitle());

            String[] multipleLines = marker.getSnippet().split("\n", 3);
            if (multipleLines != null)
            {

				if (multipleLines[0] != null)
				{
					textViewSnippet = (TextView) v.findViewById(R.id.snippet);
					textViewSnippet.setText(multipleLines[0]);
				}
				if (multipleLines.length > 1 && multipleLines[1] != null)
				{
					textViewSnippet2 = (TextView) v.findViewById(R.id.snippet2);
					textViewSnippet2.setText(multipleLines[1]);
				}
			if (multipleLines.length > 2 && multipleLines[2] != null)
			{
				textViewSnippet3 = (TextView) v.findViewById(R.id.snippet3);
				textViewSnippet3.setText(multipleLines[2]);
			}

            }

        }

        return v;
	}
}
