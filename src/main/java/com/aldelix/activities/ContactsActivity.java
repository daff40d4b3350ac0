/*
 * Shows the contact screen for the current insured record held by the DataManager singleton.
 * onCreate builds a white custom action bar whose back arrow closes the screen, fills the visit
 * and contact text views from that record, and places a marker on the embedded map. Tapping the
 * map button opens a directions link, the phone icon opens the dialer on phones only, and the mail
 * icon opens EmailActivity. onPause and onResume share a pause timestamp and a disconnect flag
 * with other screens through DataManager, so a resume after a long absence sets the flag and
 * closes this screen.
 */
package com.aldelix.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelix.R;
import com.aldelix.data.DataManager;
import com.aldelix.model.Assure;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ContactsActivity extends FragmentActivity {
	
	private Context mContext;
	private GoogleMap mMap;
	private TextView mTextViewRencontrerEntreeParking;
	private TextView mTextViewRencontrerAdresseEntreeParking;
	private TextView mTextViewRencontrerHorairesEntreeParking;
	private TextView mTextViewContacterTel;
	private TextView mTextviewContacterHorairesTel;
	private TextView mTextViewContacterTitreFax;
	private TextView mTextViewContacterNumFax;
	private TextView mTextViewContacterTitreAdressePostale;
	private TextView mTextViewContacterAdressePostale;
	private TextView mTextViewContacterEmail;
	private ImageView mImageViewBtnMap;
	private LinearLayout mLinearLayoutContacter;
	private RelativeLayout mRelativeLayoutRencontrer;
	private ImageView mImageViewTel;
	private ImageView mImageViewEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		ImageView back;
		TextView title, rightBtn;
		
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the ActionBar.LayoutParams given to setCustomView below
		// decide its size, making it fill the whole bar.
		RelativeLayout customNav = (RelativeLayout) mInflater.inflate(
				R.layout.custom_action_bar_title, null);
		back = (ImageView) customNav.findViewById(R.id.back_btn);
		rightBtn = (TextView) customNav.findViewById(R.id.right_btn);
		// The shared title layout has a right-hand button that this screen does not use, so it is
		// removed from the layout.
		rightBtn.setVisibility(View.GONE);
		title = (TextView) customNav.findViewById(R.id.title_txt);
		title.setText("contactez-nous");
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.white)));

		// Custom display has to be switched on, or the view set on the next line is not drawn.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(customNav, params);
		
		setContentView(R.layout.activity_contacts);
		// The map may be null here, and all marker and zoom work below runs only after a null
		// check.
		mMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		
		mImageViewBtnMap = (ImageView)findViewById(R.id.imageViewBtnPlan);
		
		mLinearLayoutContacter = (LinearLayout)findViewById(R.id.linearLayoutContacter);
		mRelativeLayoutRencontrer = (RelativeLayout)findViewById(R.id.relativeLayoutRencontrer);
		// The visit section starts hidden, so only the contact section is visible when the screen
		// opens.
		mRelativeLayoutRencontrer.setVisibility(View.GONE);
		
		mImageViewTel = (ImageView)findViewById(R.id.imageViewContacterTel);
		mImageViewEmail = (ImageView)findViewById(R.id.imageViewContacterMail);
		
		mTextViewRencontrerEntreeParking = (TextView)findViewById(R.id.textViewRencontrerEntreeParking);
		mTextViewRencontrerAdresseEntreeParking = (TextView)findViewById(R.id.textViewRencontrerAdresseEntreeParking);
		mTextViewRencontrerHorairesEntreeParking = (TextView)findViewById(R.id.textViewRencontrerHorairesEntreeParking);
		mTextViewContacterTel = (TextView)findViewById(R.id.textViewContacterTel);
		mTextviewContacterHorairesTel = (TextView)findViewById(R.id.textViewContacterHorairesTel);
		mTextViewContacterTitreFax = (TextView)findViewById(R.id.textViewContacterTitreFax);
		mTextViewContacterNumFax = (TextView)findViewById(R.id.textViewContacterNumFax);
		mTextViewContacterTitreAdressePostale = (TextView)findViewById(R.id.textViewContacterTitreAdressePostale);
		mTextViewContacterAdressePostale = (TextView)findViewById(R.id.textViewContacterAdressePostale);
		mTextViewContacterEmail = (TextView)findViewById(R.id.textViewContacterMail);
		
		Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/Avenir-Next-Condensed.ttc");
		
		String adresseEntree = DataManager.getInstance(mContext).getmCurrentAssure().getAdrLocaux();
		
		// Puts the postal code part of the address on its own line; an address without it is shown as is
		if(adresseEntree != null && adresseEntree.contains("13010")) {
			// For example, "1 rue X 13010 Ville" becomes "1 rue X " on the first line and "13010
			// Ville" on the second, because the split happens at the first occurrence of the code.
			String startAddr = adresseEntree.substring(0, adresseEntree.indexOf("13010"));
			String postalCode = adresseEntree.substring(adresseEntree.indexOf("13010"), adresseEntree.length());
			mTextViewRencontrerAdresseEntreeParking.setText(startAddr+"\n"+postalCode);
		} else {
			mTextViewRencontrerAdresseEntreeParking.setText(adresseEntree);
		}
		
		mTextViewRencontrerHorairesEntreeParking.setText(DataManager.getInstance(mContext).getmCurrentAssure().getAdrHoraires());
		mTextViewContacterTel.setText(DataManager.getInstance(mContext).getmCurrentAssure().getTelContact());
		mTextviewContacterHorairesTel.setText(DataManager.getInstance(mContext).getmCurrentAssure().getTelHoraires());
		mTextViewContacterNumFax.setText(DataManager.getInstance(mContext).getmCurrentAssure().getFaxContact());
		mTextViewContacterAdressePostale.setText(DataManager.getInstance(mContext).getmCurrentAssure().getAdrPostale());
		
		
		// initMarker uses mMap without checking it, so it must only be called from inside this
		// null check.
		if (mMap!=null){
			mMap.getUiSettings().setZoomControlsEnabled(false);
			initMarker();
		}
		
		mImageViewBtnMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The destination is the two coordinate strings joined by a comma, getBalooLon
				// first and getBalooLat second, the same order that initMarker passes to LatLng.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse("http://maps.google.com/maps?daddr="+DataManager.getInstance(mContext).getmCurrentAssure().getBalooLon()+","+DataManager.getInstance(mContext).getmCurrentAssure().getBalooLat()));
				startActivity(intent);
			}
		});
		
		mImageViewTel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Tablets cannot dial, so nothing happens there
				if (!isTablet()) {
					// Spaces are stripped and the first character dropped before the country
					// prefix is added, so "01 23 45 67 89" becomes "0123456789", then "123456789",
					// then "tel:+33123456789".
					String uri = "tel:+33"+DataManager.getInstance(mContext).getmCurrentAssure().getTelContact().replaceAll(" +", "").substring(1);
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(uri));
					startActivity(intent);
				}
			}
		});
		
		mImageViewEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(mContext, EmailActivity.class);
				startActivity(i);
			}
		});
	}
	
	/**
	 * Adds one marker and animates the camera to it at zoom 17.5. It does nothing when there is no
	 * current record or either coordinate is null or empty. A non-numeric coordinate string makes
	 * Double.valueOf throw a NumberFormatException.
	 */
	public void initMarker(){
		
		Assure assure = DataManager.getInstance(mContext).getmCurrentAssure();
		
		if(assure != null){
			
			String lon = assure.getBalooLon();
			String lat = assure.getBalooLat();
			
			if(lat != null && !lat.isEmpty() && lon != null && !lon.isEmpty()) {
				MarkerOptions marker = new MarkerOptions();
				marker.position(new LatLng(Double.valueOf(lon), Double.valueOf(lat)));
				marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
							
				mMap.addMarker(marker);
				
				CameraUpdate center= CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(lon), Double.valueOf(lat)), 17.5f);
							
				mMap.animateCamera(center);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("TIME PAUSED", "==========>"+System.currentTimeMillis());
		// While the disconnect flag is set, the timestamp is left as it was, so a later resume
		// still measures from the pause before the disconnection.
		if(!DataManager.getInstance(mContext).isOnDisconnectAction()){
			DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The stored time may have been written by any screen that records it in DataManager. For
		// example, a pause at t followed by a resume at t + 600001 ms sets the flag and closes
		// this screen.
		long currentTimeOnResume = System.currentTimeMillis();
		// Disconnects after more than ten minutes in the background
		if (currentTimeOnResume - DataManager.getInstance(mContext).getCurrentTimePaused() > 600000L){
			Log.d("DISCONNECT TIME","==========>"+currentTimeOnResume);
			DataManager.getInstance(mContext).setOnDisconnectAction(true);
			finish();
		}
	}
	
	/**
	 * Masks out the size bits of screenLayout; because the size constants rise from small to
	 * xlarge, both large and xlarge screens count as tablets.
	 */
	private boolean isTablet() {
	    return (mContext.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
