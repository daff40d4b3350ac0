/*
 * Map screen for health professionals. It takes the Tiers list held by DataManager, puts one
 * marker per entry on a Google map, and keeps a marker-to-Tiers map so that a tapped info window
 * can be traced back to its entry; the camera is then framed around all of them. Tapping an info
 * window opens an external map URL for that professional, with the device position as origin when
 * GPSTracker has one. A boolean extra only picks the category label, and pause and resume close
 * the screen after more than ten minutes in the background.
 */
package com.aldelix.activities;

import android.Manifest;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelix.R;
import com.aldelix.data.DataManager;
import com.aldelix.model.Tiers;
import com.aldelix.utils.GPSTracker;
import com.aldelix.widget.FontTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapProActivity extends FragmentActivity {

    /**
     * Intent extra key. When the extra is absent, isOptique keeps its default false and the label
     * reads "dentaire".
     */
    public static final String ARGUMENT_IS_OPTIQUE = "isoptique";
    /**
     * Request code for the fine-location permission request made in onCreate.
     */
    private static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 201;

    private FontTextView mtextViewCategory;

    Context mContext;

    private boolean isOptique;
    private GoogleMap mMap;
    private ArrayList<Tiers> mTiers;

    /**
     * Filled by initMarkers so the info-window listener can find the Tiers behind a tapped marker.
     */
    private Map<Marker,Tiers> mapMarker;


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        mContext = MapProActivity.this;
        mapMarker = new HashMap<>();


        // Custom action bar view: a back button that finishes the activity, a hidden right button
        // and a fixed title.
        RelativeLayout customView = (RelativeLayout)( (LayoutInflater) mContext.getSystemService( Context
                .LAYOUT_INFLATER_SERVICE ) ).inflate( R.layout.custom_action_bar_title,null);

        ImageView backButton = (ImageView) customView.findViewById( R.id.back_btn );
        TextView rightBtn = (TextView) customView.findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.GONE);
        TextView title = (TextView) customView.findViewById( R.id.title_txt);

        title.setText("trouver un professionnel de santé");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // MATCH_PARENT lets the custom view span the whole bar. Home, up and the default title are
        // switched off so that only the custom view shows.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(false);

        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(customView, params);


        Bundle extras = getIntent().getExtras();

        if( extras!= null && extras.containsKey( MapProActivity.ARGUMENT_IS_OPTIQUE ) )
        {
            isOptique = extras.getBoolean( MapProActivity.ARGUMENT_IS_OPTIQUE );
        }

        // Must come before the lookups of the category text view and the map fragment, which live
        // in this layout.
        setContentView(R.layout.activity_map_pro);

        mTiers = DataManager.getInstance( mContext ).getTiers();

        //GET VIEWS
        mtextViewCategory = (FontTextView)findViewById(R.id.textViewCategory);


        //get gmap from fragment
        mMap = ( (SupportMapFragment) getSupportFragmentManager().findFragmentById( R.id.map ) ).getMap();

        if(isOptique)
            mtextViewCategory.setText("optique");
        else
            mtextViewCategory.setText("dentaire");

        // Markers and the click listener are set up only when the fragment returned a map.
        if( mMap != null )
        {
            initMarkers();
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick( Marker marker ) {
                    // Every marker added by initMarkers has an entry here, so the lookup finds the
                    // Tiers that was tapped.
                    Tiers currentTiers = mapMarker.get( marker );
                    //check gps status
                    if ( GPSTracker.getInstance( mContext ).canGetLocation() ){
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr=" + GPSTracker.getInstance( mContext ).getLatitude() +
                                        "," + GPSTracker.getInstance( mContext ).getLongitude() + "&daddr=" +
                                        String.valueOf(currentTiers.getLat()) + "," + String.valueOf
                                        (currentTiers.getLon())));
                        startActivity(intent);
                    }else{
                        String geoUri = "http://maps.google.com/maps?q=loc:" + String.valueOf(currentTiers.getLat()) + "," +
                                String.valueOf( currentTiers.getLon() );
                        Intent intent = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse( geoUri ) );
                        startActivity( intent );
                    }

                }
            });
        }

        // The permission is requested only when it is not granted and no rationale is due. When a
        // rationale is due, nothing is requested or shown.
        if ( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION))
            {
                // No request while a rationale should be shown

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_ACCESS_FINE_LOCATION);
            }
        }

    }
    /**
     * Adds one marker per Tiers, titled with the name and phone on separate lines, records marker
     * to Tiers, and then frames the camera. A null list adds nothing and leaves the camera where
     * it is.
     */
    public void initMarkers(){
        if(mTiers != null)
        {
            MarkerOptions markerOptions = null;
            for(int i = 0; i < mTiers.size(); i++)
            {
                Tiers tiers = mTiers.get( i );
                System.out.println(tiers.getNom());
                markerOptions = new MarkerOptions();

                LatLng latLng = new LatLng(Double.valueOf(tiers.getLat()),Double.valueOf(tiers.getLon()));
                markerOptions.position(latLng);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                markerOptions.title(tiers.getNom() + " \n" + tiers.getTelephone());

                Marker marker = mMap.addMarker( markerOptions );
                mapMarker.put( marker, tiers );

            }

            centerOverlays();
        }
    }

    /**
     * Builds bounds that cover every Tiers position and moves the camera to fit them, using the
     * full screen width and height with 50 px padding. This overload takes explicit dimensions, so
     * it does not depend on the map view's own measured size. An empty list is skipped, because
     * LatLngBounds.Builder.build throws when nothing was included.
     */
    private void centerOverlays() {
        if (mTiers != null && mTiers.size()>0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < mTiers.size(); i++) {
                builder.include(new LatLng(Double.valueOf(mTiers.get(i).getLat()), Double.valueOf(mTiers.get(i).getLon())));
            }
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                    getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 50));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //set time paused
        Log.d("TIME PAUSED", "==========>" + System.currentTimeMillis());
        // While a disconnect is under way, the stored pause time is left as it is, so the pause
        // that follows the finish in onResume cannot overwrite it with the exit time.
        if (!DataManager.getInstance(mContext).isOnDisconnectAction())
            DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
    }
    @Override
    protected void onResume() {
        super.onResume();
        //close after 10 minutes in background
        long currentTime = System.currentTimeMillis();
        // More than 600000 ms (ten minutes) away: the flag is set before finish so the onPause
        // that follows leaves the pause time unchanged. Unlike the main menu, this only closes the
        // screen and does not clear the current member.
        if ((currentTime - DataManager.getInstance(mContext).getCurrentTimePaused()) > (10 * 60 * 1000)) {
            Log.d("DISCONNECT TIME", "==========>" + currentTime);
            DataManager.getInstance(mContext).setOnDisconnectAction(true);
            finish();
        }
    }
}
