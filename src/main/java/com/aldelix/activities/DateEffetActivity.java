/*
 * Lets the user pick an effective date for new contact details and, once confirmed, sends them
 * through the web client together with the current insured person's id. The details come from
 * intent extras, and each missing key falls back to the matching value of the current insured
 * record held by DataManager. The date picker starts on today and refuses earlier days. Its
 * listener keeps mDateEffet, mDateMillis and isTodayDate in step, and the Valider button reads
 * them. On a successful send the chosen date's millis go to shared preferences, the local record
 * is updated only for a same-day date, and the screen returns RESULT_OK.
 */
package com.aldelix.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.data.DataManager;
import com.aldelix.webservices.balooClient;
import com.smartapp.utils.QuickAlert;

import java.util.Calendar;
import java.util.Vector;

public class DateEffetActivity extends SherlockActivity {

	public static int RESULT_DEFAULT = 0x0;
	
	/**
	 * Intent extra keys a caller may set to supply the new contact values; any key left out falls
	 * back to the stored value of the current insured record.
	 */
	public static final String ARGUMENT_EMAIL = "email";
	public static final String ARGUMENT_TEL_FIXE = "TelephoneFixe";
	public static final String ARGUMENT_TEL_MOBILE = "TelePhoneMobile";
	
	public static final String ARGUMENT_LIBELLE_VOIE = "LibelleVoie";
	public static final String ARGUMENT_APPARTEMENT = "Appartement";
	public static final String ARGUMENT_COMPLEMENT = "Complement";
	public static final String ARGUMENT_CODE_POSTAL = "CodePostal";
	public static final String ARGUMENT_VILLE = "Ville";
	
	private DatePicker mDatePicker;
	private Button mButtonAnnuler;
	private Button mButtonValider;
	
	private int mYear;
	private int mMonth;
	private int mDay;
	
	/**
	 * Effective date as "YYYY-MM-DDT00:00:00Z" and sent to the server; mTodayDate holds today in
	 * the same format so the two strings can be compared for equality.
	 */
	private String mDateEffet;
	private String mTodayDate;
	/**
	 * Millis of the chosen day, carrying the time of day at which its calendar was read; written
	 * to preferences under "dateeffet" only after the server reports success.
	 */
	private Long mDateMillis;
	
	private boolean isDateEffetSelected;
	/**
	 * True when the chosen date is today; only then are the new values copied into the in-memory
	 * insured record after a successful send.
	 */
	private boolean isTodayDate = true;
	
	private String mEmail;
	private String mLibelle;
	private String mAppartement;
	private String mComplement;
	private String mCodePostal;
	private String mVille;
	private String mTelFixe;
	private String mTelMobile;
	
	/**
	 * Shown while the web call runs and dismissed in the boolean callback.
	 */
	private ProgressDialog mProgress;
	
	private Context mContext;
	
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		prefs = getSharedPreferences("com.aldelix", Context.MODE_PRIVATE);
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout customView = (RelativeLayout) inflater.inflate(R.layout.custom_action_bar_title, null);

		final ImageView backButton = (ImageView) customView.findViewById(R.id.back_btn);
		final TextView rightButton = (TextView) customView.findViewById(R.id.right_btn);
		// The shared action-bar layout's right button is hidden here, because this screen confirms
		// through its own Valider button.
		rightButton.setVisibility(View.GONE);
		final TextView title = (TextView) customView.findViewById(R.id.title_txt);
		title.setText("mon dossier");
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ActionBar.LayoutParams cusLayoutP = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customView, cusLayoutP);
   		
        mProgress = new ProgressDialog(mContext);
		mProgress.setTitle("Veuillez patienter");
		mProgress.setMessage("Chargement en cours...");
        
		// --- Recup arguments ---
		Bundle b = getIntent().getExtras();
		// With no extras bundle at all, none of the contact fields is assigned, so all stay null
		// and are passed on as null.
		if (b != null) {
			if (b.containsKey(ARGUMENT_EMAIL)) {
				mEmail = b.getString(ARGUMENT_EMAIL);
			} else {
				mEmail = DataManager.getInstance(mContext).getmCurrentAssure().getEmail();
			}
			if (b.containsKey(ARGUMENT_TEL_FIXE)) {
				mTelFixe = b.getString(ARGUMENT_TEL_FIXE);
			} else {
				mTelFixe = DataManager.getInstance(mContext).getmCurrentAssure().getTelephoneFixe();
			}
			if (b.containsKey(ARGUMENT_TEL_MOBILE)) {
				mTelMobile = b.getString(ARGUMENT_TEL_MOBILE);
			} else {
				mTelMobile = DataManager.getInstance(mContext).getmCurrentAssure().getTelephoneMobile();
			}
			if (b.containsKey(ARGUMENT_LIBELLE_VOIE)) {
				mLibelle = b.getString(ARGUMENT_LIBELLE_VOIE);
			} else {
				mLibelle = DataManager.getInstance(mContext).getmCurrentAssure().getAdresse1();
			}
			if (b.containsKey(ARGUMENT_APPARTEMENT)) {
				mAppartement = b.getString(ARGUMENT_APPARTEMENT);
			} else {
				mAppartement = DataManager.getInstance(mContext).getmCurrentAssure().getAdresse2();
			}
			if (b.containsKey(ARGUMENT_COMPLEMENT)) {
				mComplement = b.getString(ARGUMENT_COMPLEMENT);
			} else {
				mComplement = DataManager.getInstance(mContext).getmCurrentAssure().getAdresse3();
			}
			if (b.containsKey(ARGUMENT_CODE_POSTAL)) {
				mCodePostal = b.getString(ARGUMENT_CODE_POSTAL);
			} else {
				mCodePostal = DataManager.getInstance(mContext).getmCurrentAssure().getCodePostal();
			}
			if (b.containsKey(ARGUMENT_VILLE)) {
				mVille = b.getString(ARGUMENT_VILLE);
			} else {
				mVille = DataManager.getInstance(mContext).getmCurrentAssure().getVille();
			}
		}
		
		setContentView(R.layout.activity_date_effet);
		
		mDatePicker = (DatePicker) findViewById(R.id.datePicker);
		mButtonAnnuler = (Button) findViewById(R.id.buttonDateEffetAnnuler);
		mButtonValider = (Button) findViewById(R.id.buttonDateEffetValider);
		
		// c fixes today's date and the current time of day; it is the lower bound for the picker
		// and the source of the values restored when an earlier day is picked.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		// The listener never lets the picker go before today: a change to an earlier day
		// re-initialises it on today, with this same listener, and resets the date fields to
		// today.
		mDatePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				newDate.set(year, monthOfYear, dayOfMonth);
					
					// newDate keeps the current time of day, read just after c, so picking today
					// itself is not before c and takes the else branch; only strictly earlier days
					// are rejected.
					if (c.after(newDate)) {
						view.init(mYear, mMonth, mDay, this);
						
						String strYear = String.valueOf(mYear);
						String strMonth;
						// Calendar months are zero-based, hence the +1; single digits get a
						// leading zero, e.g. month index 2 and day 5 give "03" and "05".
						if (mMonth + 1 < 10) {
							strMonth = "0" + String.valueOf(mMonth + 1);
						} else {
							strMonth = String.valueOf(mMonth + 1);
						}
						String strDay;
						if (mDay < 10) {
							strDay = "0" + String.valueOf(mDay);
						} else {
							strDay = String.valueOf(mDay);
						}
						mDateEffet = strYear + "-" + strMonth + "-" + strDay + "T" + "00:00:00Z";
						mDateMillis = c.getTimeInMillis();
						isTodayDate = true;
						
					} else {
				
						String strYear = String.valueOf(year);
						String strMonth;
						if (monthOfYear + 1 < 10) {
							strMonth = "0" + String.valueOf(monthOfYear + 1);
						} else {
							strMonth = String.valueOf(monthOfYear + 1);
						}
						String strDay;
						if (dayOfMonth < 10) {
							strDay = "0" + String.valueOf(dayOfMonth);
						} else {
							strDay = String.valueOf(dayOfMonth);
						}
						mDateMillis = newDate.getTimeInMillis();
						mDateEffet = strYear + "-" + strMonth + "-" + strDay + "T" + "00:00:00Z";
						isDateEffetSelected = true;
						
						// String equality with today's formatted value decides whether the change
						// is applied at once to the local record.
						if (mDateEffet.equals(mTodayDate)) {
							isTodayDate = true;
						} else {
							isTodayDate = false;
						}
				}
			}
		});
		
		// Same formatting as in the listener, done once up front so that confirming without
		// touching the picker sends today's date.
		String strYear = String.valueOf(mYear);
		String strMonth;
		if (mMonth + 1 < 10) {
			strMonth = "0" + String.valueOf(mMonth + 1);
		} else {
			strMonth = String.valueOf(mMonth + 1);
		}
		String strDay;
		if (mDay < 10) {
			strDay = "0" + String.valueOf(mDay);
		} else {
			strDay = String.valueOf(mDay);
		}
		mDateMillis = c.getTimeInMillis();
		mDateEffet = strYear + "-" + strMonth + "-" + strDay + "T" + "00:00:00Z";
		mTodayDate = strYear + "-" + strMonth + "-" + strDay + "T" + "00:00:00Z";
		isDateEffetSelected = true;
		
		mButtonAnnuler.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mButtonValider.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isDateEffetSelected) {
					QuickAlert qa = new QuickAlert(mContext);
					qa.setMessage("Confirmez-vous la modification de vos coordonnées ? Une fois validée vous ne pourrez plus les modifier avant la date d'effet choisie.");
					qa.setNegativeButton("Annuler", null);
					qa.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The progress dialog stays up until the boolean onFinishClient
							// callback dismisses it; the other callback overloads do nothing here.
							mProgress.show();
							
							// The insured id is read from the current record at send time and
							// turned into a string; every other value is the one gathered in
							// onCreate.
							balooClient.getInstance().setCoordonnees(mContext, mDateEffet,
									String.valueOf(DataManager.getInstance(mContext).getmCurrentAssure().getIdAssure()),
									mLibelle, mAppartement, mComplement, mCodePostal, mVille, mTelFixe, mTelMobile, mEmail,
									new balooClient.OnFinishClientListener() {

										@Override
										public void onFinishClient(boolean response, String responseData,
												String detailData) {}
										
										@Override
										public void onFinishClient(boolean response, String responseData) {}

										@Override
										public void onFinishClient(boolean response, Vector responseData) {}

										@Override
										public void onFinishClient(boolean response) {
											mProgress.dismiss();
											
											if (response) {
												QuickAlert qa = new QuickAlert(mContext);
												qa.setMessage("Nous avons bien pris en compte vos modifications, vous allez recevoir un email de confirmation.");
												qa.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// Written only in the success alert's button
														// handler, so a failed call leaves the stored date
														// as it was.
														prefs.edit().putLong("dateeffet", mDateMillis).commit();
														
														// For a later effective date the local record keeps
														// its old values.
														if (isTodayDate) {
															DataManager.getInstance(mContext).getmCurrentAssure().setAdresse1(mLibelle);
															DataManager.getInstance(mContext).getmCurrentAssure().setAdresse2(mAppartement);
															DataManager.getInstance(mContext).getmCurrentAssure().setAdresse3(mComplement);
															DataManager.getInstance(mContext).getmCurrentAssure().setCodePostal(mCodePostal);
															DataManager.getInstance(mContext).getmCurrentAssure().setVille(mVille);
															DataManager.getInstance(mContext).getmCurrentAssure().setTelephoneFixe(mTelFixe);
															DataManager.getInstance(mContext).getmCurrentAssure().setTelephoneMobile(mTelMobile);
															DataManager.getInstance(mContext).getmCurrentAssure().setEmail(mEmail);
														}
														
														Intent returnIntent = new Intent();
														// Cancelling or the back arrow finishes without
														// calling setResult, which leaves the framework's
														// default cancelled result.
														setResult(RESULT_OK, returnIntent);
														finish();
													}
												});
												qa.show();
											} else {
												// A false response ends here; the entered values
												// stay in this screen, so Valider can be pressed
												// again.
												QuickAlert qa = new QuickAlert(mContext);
												qa.setMessage("Impossible de contacter le serveur distant");
												qa.setNeutralButton("Fermer", null);
												qa.show();
											}
										}
							});
						}
					});
					qa.show();
				} else {
					QuickAlert qa = new QuickAlert(mContext);
					qa.setMessage("Veuillez renseigner une date d'effet pour vos modifications.");
					qa.setNeutralButton("Fermer", null);
					qa.show();
				}
			}
		});
		
		
	}
	
	@Override
	protected void onPause() {
		// Records the pause moment in DataManager unless a disconnect is already flagged, so the
		// pause time that caused it is not overwritten.
		super.onPause();
		Log.d("TIME PAUSED", "==========>" + System.currentTimeMillis());
		if (!DataManager.getInstance(mContext).isOnDisconnectAction()) {
			DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		long timeResumed = System.currentTimeMillis();
		long tMore = timeResumed - DataManager.getInstance(mContext).getCurrentTimePaused();
		// 10 * 60 * 1000 ms is ten minutes; a longer gap since the recorded pause flags a
		// disconnect and closes this screen.
		if ( tMore > (10 * 60 * 1000)) {
			Log.d("DISCONNECT TIME", "==========>" + timeResumed);
			DataManager.getInstance(mContext).setOnDisconnectAction(true);
			finish();
		}
	}
}
