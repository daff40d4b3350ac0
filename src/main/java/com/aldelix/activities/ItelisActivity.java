/*
 * Lets the user search for optical or dental practitioners, either by a typed postal code or
 * around their current GPS position, and opens ItelisMapActivity when results come back. The
 * category toggles keep mCategoryPro in step with whichever of the two is checked, and the
 * proximity toggle swaps the postal-code input for a read-only postal code derived from the
 * position. Each search shows mProgress, calls balooClient.getProItelis, and then reads the result
 * list from DataManager in the two-argument callback. onPause and onResume share a pause timestamp
 * in DataManager and close the screen after a long absence.
 */
package com.aldelix.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.data.DataManager;
import com.aldelix.utils.GPSTracker;
import com.aldelix.webservices.balooClient;
import com.smartapp.utils.QuickAlert;
import com.smartapp.utils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class ItelisActivity extends SherlockActivity {
	private TextView mTextViewCodePostal;
	private EditText mEditTextCodePostal;
	private ToggleButton mCheckBoxAProximite;
	private ToggleButton mCheckBoxOptique;
	private ToggleButton mCheckBoxDentaire;
	private ImageView mImageViewLancerRecherche;
	private RelativeLayout mRelativeLayoutCodePostal;
	private ImageView mImageViewBtnAlertes;
	private Context mContext;
	private ProgressDialog mProgress;

	/**
	 * Category code sent with each search; always either CATEGORY_OPTIQUE or CATEGORY_DENTAIRE,
	 * because the toggle listeners only assign those two values.
	 */
	private String mCategoryPro;
	private final static String CATEGORY_OPTIQUE = "1";
	private final static String CATEGORY_DENTAIRE = "2";
	/**
	 * Request code passed to requestPermissions for the fine-location prompt at the end of
	 * onCreate.
	 */
	private final static int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 201;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The custom action bar view is inflated without a parent, then attached through
		// setCustomView below with match-parent sizing.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout customView = (RelativeLayout) inflater.inflate(R.layout.custom_action_bar_title, null);

		ImageView backButton = (ImageView) customView.findViewById(R.id.back_btn);
		TextView rightButton = (TextView) customView.findViewById(R.id.right_btn);
		rightButton.setVisibility(View.GONE);
		TextView textView = (TextView) customView.findViewById(R.id.title_txt);
		textView.setText("trouver un professionnel de santé");

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(customView, params);

		mProgress = new ProgressDialog(mContext);
		mProgress.setTitle("Veuillez patienter");
		mProgress.setMessage("Chargement en cours...");

		setContentView(R.layout.activity_itelis);

		mCheckBoxOptique = (ToggleButton) findViewById(R.id.checkBoxRechercheOptique);
		mCheckBoxDentaire = (ToggleButton) findViewById(R.id.checkBoxRechercheDentaire);
		mCheckBoxAProximite = (ToggleButton) findViewById(R.id.checkBoxRechercheAProximite);
		mEditTextCodePostal = (EditText) findViewById(R.id.editTextRechercheCodePostal);
		mImageViewLancerRecherche = (ImageView) findViewById(R.id.imageViewBtnRechercheLaunch);
		mTextViewCodePostal = (TextView) findViewById(R.id.textViewRechercheCodePostal);
		mTextViewCodePostal.setVisibility(View.GONE);
		mImageViewBtnAlertes = (ImageView) findViewById(R.id.imageViewRechercheProBtnAlertes);

		mRelativeLayoutCodePostal = (RelativeLayout) findViewById(R.id.relativeLayoutRechercheCodePostal);

		// Both toggles are set before their listeners are registered further down, so these calls
		// fire no listener and the category is set by hand on the next line.
		mCheckBoxDentaire.setChecked(false);
		mCheckBoxOptique.setChecked(true);

		// default category is optique
		mCategoryPro = CATEGORY_OPTIQUE;

		// Caps the postal-code field at five characters.
		InputFilter[] FilterArrayNum = new InputFilter[1];
		FilterArrayNum[0] = new InputFilter.LengthFilter(5);
		mEditTextCodePostal.setFilters(FilterArrayNum);

		mImageViewBtnAlertes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, AlertesActivity.class);
				startActivity(i);

			}
		});

		// The editor action starts a city lookup for the typed code, but all its callbacks are
		// empty. Returning false lets the keyboard's default action run as usual.
		mEditTextCodePostal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				final String zipcode = mEditTextCodePostal.getText().toString();

				balooClient.getInstance().getListevillesFromCp(mContext, zipcode, new balooClient.OnFinishClientListener() {

					@Override
					public void onFinishClient(boolean response) {
					}
					@Override
					public void onFinishClient(boolean response, String message) {
					}
					@Override
					public void onFinishClient(boolean response, String firstMessage, String secondMessage) {
					}
					@Override
					public void onFinishClient(boolean response, Vector items) {

					}
				});

				return false;
			}
		});

		// Search button: proximity mode sends coordinates with a null postal code, otherwise the
		// typed postal code with null coordinates. Either way the category goes in mCategoryPro.
		mImageViewLancerRecherche.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// search for pro with user position (latitude and longitude)
				if (mCheckBoxAProximite.isChecked()) {
					// Location is read again at click time, even though the proximity toggle
					// already stored it, so the search uses the latest fix.
					if (GPSTracker.getInstance(mContext).canGetLocation()) {
						DataManager.getInstance(mContext).setUserLatitude(GPSTracker.getInstance(mContext).getLatitude());
						DataManager.getInstance(mContext).setUserLongitude(GPSTracker.getInstance(mContext).getLongitude());
						// A zero latitude or longitude counts as no fix. In that case no request
						// is sent and the click does nothing.
						if (DataManager.getInstance(mContext).getUserLatitude() != 0 && DataManager.getInstance(mContext).getUserLongitude() != 0) {
							mProgress.show();
							balooClient.getInstance().getProItelis(
									mContext,
									"5",
									String.valueOf(DataManager.getInstance(mContext).getmCurrentAssure().getIdAssure()),
									null,
									String.valueOf(DataManager.getInstance(mContext).getUserLatitude()),
									String.valueOf(DataManager.getInstance(mContext).getUserLongitude()),
									mCategoryPro, new balooClient.OnFinishClientListener() {
										@Override
										public void onFinishClient(boolean response) {}
										@Override
										public void onFinishClient(boolean response, String message) {
											// The result arrives through the (boolean, String)
											// overload, which is the only one that dismisses the
											// progress dialog. The other overloads leave it
											// showing.
											mProgress.dismiss();
											if (response) {
												// We have a list of
												// results
												if (DataManager.getInstance(mContext).getTiersItelis().size() == 0) {
													showArlet("Aucun praticien trouvé. Merci de réessayer avec un autre code postal.");
												} else {
													Intent i = new Intent(mContext, ItelisMapActivity.class);
													// The map screen gets only a boolean, true for
													// optique and false for dentaire, which it uses for
													// its category label.
													if (mCategoryPro.equals(CATEGORY_OPTIQUE)) {
														i.putExtra(ItelisMapActivity.ARGUMENT_IS_OPTIQUE, true);
													} else {
														i.putExtra(ItelisMapActivity.ARGUMENT_IS_OPTIQUE, false);
													}
													startActivity(i);
												}
											} else {
												showArlet("Aucun praticien trouvé. Merci de réessayer avec un autre code postal.");
											}
										}
										@Override
										public void onFinishClient(boolean response, Vector items) {}
										@Override
										public void onFinishClient(boolean response, String firstMessage, String secondMessage) {}
									}
									);
						}

					} else {
						GPSTracker.getInstance(mContext).showSettingsAlert();
					}
				} else {
					// An empty postal-code field blocks the request and shows an alert instead of
					// calling the client.
					if (!Utils.isNullOrEmpty(mEditTextCodePostal)) {
						mProgress.show();
						balooClient.getInstance().getProItelis(
								mContext,
								"5",
								String.valueOf(DataManager.getInstance(mContext)
										.getmCurrentAssure().getIdAssure()),
										mEditTextCodePostal.getText().toString(), null, null, mCategoryPro,
										new balooClient.OnFinishClientListener() {

											@Override
											public void onFinishClient(boolean response) {}
											@Override
											public void onFinishClient(boolean response, String message) {
												mProgress.dismiss();
												if (response) {
													// We have a list of results
													if (DataManager
															.getInstance(mContext)
															.getTiersItelis()
															.size() == 0) {
														showArlet("Aucun praticien trouvé. Merci de réessayer avec un autre code postal.");
													} else {
														Intent i = new Intent(mContext, ItelisMapActivity.class);
														if (mCategoryPro.equals(CATEGORY_OPTIQUE)) {
															i.putExtra(ItelisMapActivity.ARGUMENT_IS_OPTIQUE, true);
														} else {
															i.putExtra(ItelisMapActivity.ARGUMENT_IS_OPTIQUE, false);
														}
														startActivity(i);
													}
												} else {
													showArlet("Aucun praticien trouvé. Merci de réessayer avec un autre code postal.");
												}
											}
											@Override
											public void onFinishClient(boolean response, Vector items) {}
											@Override
											public void onFinishClient(boolean response, String firstMessage, String secondMessage) {}
										});
					} else {
						showArlet("Veuillez renseigner le code postal et séléctionner une ville");
					}
				}
			}
		});

		// The two category toggles act like radio buttons. Unchecking optique checks dentaire,
		// which fires the dentaire listener with true. That listener sets the category to "2" and
		// unchecks optique. Optique is already unchecked, so setChecked fires no further event and
		// the chain stops.
		mCheckBoxOptique.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mCategoryPro = CATEGORY_OPTIQUE;
					mCheckBoxDentaire.setChecked(false);
				} else {
					mCategoryPro = CATEGORY_DENTAIRE;
					mCheckBoxDentaire.setChecked(true);
				}
			}
		});

		mCheckBoxDentaire.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mCategoryPro = CATEGORY_DENTAIRE;
					mCheckBoxOptique.setChecked(false);
				} else {
					mCategoryPro = CATEGORY_OPTIQUE;
					mCheckBoxOptique.setChecked(true);
				}
			}
		});

		// Turning proximity on needs a usable fix. If there is none, the toggle unchecks itself,
		// which runs the else branch below to restore the postal-code input, and the GPS settings
		// prompt is shown.
		mCheckBoxAProximite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (GPSTracker.getInstance(mContext).canGetLocation()) {
						if (GPSTracker.getInstance(mContext).getLatitude() != 0
								&& GPSTracker.getInstance(mContext).getLongitude() != 0) {
							mRelativeLayoutCodePostal.setVisibility(View.GONE);
							mTextViewCodePostal.setVisibility(View.VISIBLE);

							// The fix is stored in DataManager and then read back into a Location,
							// which is used only for reverse geocoding.
							DataManager.getInstance(mContext).setUserLatitude(GPSTracker.getInstance(mContext).getLatitude());
							DataManager.getInstance(mContext).setUserLongitude(
									GPSTracker.getInstance(mContext).getLongitude());
							Location userLocation = new Location("user");
							userLocation.setLatitude(DataManager.getInstance(mContext).getUserLatitude());
							userLocation.setLongitude(DataManager.getInstance(mContext).getUserLongitude());

							// Shows an empty string when the geocoder finds no postal code. See
							// getAddressFromLocation.
							mTextViewCodePostal.setText(getZipCodeFromLocation(userLocation));
						} else {
							mCheckBoxAProximite.setChecked(false);
							GPSTracker.getInstance(mContext).showSettingsAlert();
						}
					} else {
						mCheckBoxAProximite.setChecked(false);
						GPSTracker.getInstance(mContext).showSettingsAlert();
					}
				} else {
					// Leaving proximity mode clears the field, so a later search cannot reuse a
					// postal code typed earlier.
					mEditTextCodePostal.setText("");
					mRelativeLayoutCodePostal.setVisibility(View.VISIBLE);
					mTextViewCodePostal.setVisibility(View.GONE);
				}
			}
		});

		// The permission is requested only when it is not granted and the system does not ask for
		// a rationale first. When a rationale is expected, nothing is requested here.
		if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION)) {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
						MY_PERMISSIONS_ACCESS_FINE_LOCATION);
			}
		}
	}

	/**
	 * Shows a dialog with the given message and a single "Fermer" button that has no listener, so
	 * tapping it just closes the dialog.
	 */
	private void showArlet(String pMessage) {
		QuickAlert qa = new QuickAlert(mContext);
		qa.setMessage(pMessage);
		qa.setNeutralButton("Fermer", null);
		qa.show();
	}

	/**
	 * Never returns null. A missing postal code, including the empty Address fallback, becomes "".
	 */
	private String getZipCodeFromLocation(Location currentLocation) {
		Address address = getAddressFromLocation(currentLocation);
		String mCurrentZipCode = "";

		if (address.getPostalCode() == null) {
			mCurrentZipCode = "";
		} else {
			mCurrentZipCode = address.getPostalCode();
		}

		return mCurrentZipCode;
	}

	/**
	 * Same pattern as getZipCodeFromLocation, applied to the locality.
	 */
	private String getCityFromLocation(Location currentLocation) {
		Address address = getAddressFromLocation(currentLocation);
		String mCurrentCity = "";

		if (address.getLocality() == null) {
			mCurrentCity = "";
		} else {
			mCurrentCity = address.getLocality();
		}

		return mCurrentCity;
	}

	/**
	 * Returns the first geocoder match for the position. If the geocoder returns null, returns no
	 * match, or throws IOException, it returns an empty Address in the default locale, whose
	 * fields are null. That is why callers null-check them.
	 */
	private Address getAddressFromLocation(Location currentLocation) {
		Geocoder geocoder = new Geocoder(this);
		Address address = new Address(Locale.getDefault());

		try {
			// Asks for one result at most, since only the first is used.
			List<Address> addresses = geocoder.getFromLocation(currentLocation.getLatitude(),
					currentLocation.getLongitude(), 1);

			if (addresses != null && addresses.size() > 0) {
				address = addresses.get(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return address;
	}
	
	/**
	 * Saves the pause time unless a disconnect is already under way, so the timestamp of the first
	 * timed-out pause is not overwritten while screens close.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("TIME PAUSED", "==========>"+System.currentTimeMillis());
		if(!DataManager.getInstance(mContext).isOnDisconnectAction()){
			DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		long mCurrentTime = System.currentTimeMillis();
		// 10*60*1000 = 600000 ms, so a gap of just over ten minutes since the stored pause sets
		// the shared disconnect flag and finishes this screen.
		if((mCurrentTime - DataManager.getInstance(mContext).getCurrentTimePaused()) > 10*60*1000){
			Log.d("DISCONNECT TIME", "==========>"+mCurrentTime);
			DataManager.getInstance(mContext).setOnDisconnectAction(true);
			finish();
		}
	}
}
