/*
 * Lets the current insured user filter reimbursements by beneficiary, care nature, payment type
 * and a start and end date, then fetches matching records and opens ListRemboursementActivity.
 * onCreate builds the label arrays for the three pickers from DataManager's current assure,
 * inflates the custom action bar and wires every click handler. Picker choices are kept as id
 * strings, where "0" means no filter. Date pickers fill the request strings and set two flags that
 * the search button requires. Both fetch callbacks read the results from
 * DataManager.getRemboursements() rather than from the callback arguments. onPause and onResume
 * share a pause timestamp in DataManager to close the screen after a long absence.
 */
package com.aldelix.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.data.DataManager;
import com.aldelix.model.Beneficiaire;
import com.aldelix.model.NatureSoin;
import com.aldelix.model.TypeRemboursement;
import com.aldelix.webservices.balooClient;
import com.smartapp.utils.QuickAlert;

import java.util.Calendar;
import java.util.Vector;

/**
 * Holds all filter state in fields that the anonymous listeners created in onCreate read and
 * write; nothing is saved to the Bundle, so the selections live only as long as this instance.
 */
public class MesRemboursementActivity extends SherlockActivity {

	private Context mContext;
	private TextView mTextViewBeneficiaire;
	private TextView mTextViewNatureSoin;
	private TextView mTextViewTypeReglement;
	private TextView mTextViewDateDebut;
	private TextView mTextViewDateFin;

	/**
	 * Request-format start date built in onDateSet, e.g. day 5, month index 2, year Y gives
	 * "Y-03-05T00:00:00Z"; it is only meaningful while isDateDebutSelected is true.
	 */
	private String mDateDebut;
	private String mDateFin;
	/**
	 * Human-readable form used in the list screen's header, e.g. "05 MARS Y", built with
	 * getMonthName.
	 */
	private String mDisplayDateDebut;
	private String mDisplayDateFin;
	/**
	 * Set only when a specific beneficiary is picked ("Nom Prenom" with a space); the reset button
	 * leaves it as is, but the search only uses it when mIdBeneficiaire is not "0".
	 */
	private String mNomBenef;
	
	/**
	 * Set to true only by an accepted date pick and cleared by the reset button; the search
	 * refuses to run unless both are true.
	 */
	private boolean isDateDebutSelected;
	private boolean isDateFinSelected;

	private RelativeLayout mRelativeLayoutBeneficiaire;
	private RelativeLayout mRelativeLayoutNatureSoin;
	private RelativeLayout mRelativeLayoutTypeReglement;
	private RelativeLayout mRelativeLayoutDateDebut;
	private RelativeLayout mrelativeLayoutDateFin;

	private ImageView mImageViewBtnInit;
	private ImageView mImageViewBtnRecherche;
	private ImageView mImageViewBtnLastRemboursements;
	private ImageView mImageViewBtnAlertes;

	/**
	 * "0" stands for "Tous" in each filter and is sent to getRemboursements unchanged; any other
	 * value is the chosen item's id converted with String.valueOf.
	 */
	private String mIdBeneficiaire = "0";
	private String mIdSoin = "0";
	private String mIdTypeRemb = "0";
	
	private ProgressDialog mProgress;
	
	/**
	 * In each array, index 0 is always "Tous" and index i+1 is element i of the matching
	 * DataManager list, so a dialog position maps back to the list with which-1.
	 */
	private String[] mTabStringBeneficiaires;
	private String[] mTabStringNatureSoins;
	private String[] mTabStringTypereglement;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		
		// The custom title layout replaces the default ActionBarSherlock title; its back button
		// simply finishes this activity.
		LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// inflate the custom title 
		RelativeLayout titleBar = (RelativeLayout)inflator.inflate(R.layout.custom_action_bar_title, null);
		ImageView back_btn  = (ImageView) titleBar.findViewById(R.id.back_btn);
		TextView right_btn  = (TextView) titleBar.findViewById(R.id.right_btn);
		TextView title_txt  = (TextView) titleBar.findViewById(R.id.title_txt);
		// The shared title layout has a right-hand button that this screen does not use.
		right_btn.setVisibility(View.GONE);
		title_txt.setText("mes remboursements");
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// MATCH_PARENT in both directions lets the custom view fill the whole action bar.
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		
		// Home, up and the built-in title are turned off so that only the custom view set below is
		// displayed.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white))); 
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(titleBar, params);

		
		// One dialog is shared by both requests: it is shown before each call and dismissed in the
		// single-argument onFinishClient callback.
		mProgress = new ProgressDialog(mContext);
		mProgress.setTitle("Veuillez patienter");
		mProgress.setMessage("Chargement en cours...");
		
		// Sized one larger than the list to leave room for the "Tous" entry at index 0.
		mTabStringTypereglement = new String[DataManager.getInstance(mContext).getmCurrentAssure().getTypeRemboursements().size()+1];
		mTabStringTypereglement[0]="Tous";
		
		for(int i = 0;i<DataManager.getInstance(mContext).getmCurrentAssure().getTypeRemboursements().size();i++){
			mTabStringTypereglement[i+1]=DataManager.getInstance(mContext).getmCurrentAssure().getTypeRemboursements().get(i).getLibelleTypeRemb();
		}
		
		mTabStringNatureSoins = new String[DataManager.getInstance(mContext).getmCurrentAssure().getNatureSoins().size()+1];
		mTabStringNatureSoins[0]="Tous";
		
		for(int i = 0;i<DataManager.getInstance(mContext).getmCurrentAssure().getNatureSoins().size();i++){
			mTabStringNatureSoins[i+1]=DataManager.getInstance(mContext).getmCurrentAssure().getNatureSoins().get(i).getLibelleSoin();
		}
		
		mTabStringBeneficiaires = new String[DataManager.getInstance(mContext).getmCurrentAssure().getBeneficiaires().size()+1];
		mTabStringBeneficiaires[0]="Tous";

		for(int i = 0;i<DataManager.getInstance(mContext).getmCurrentAssure().getBeneficiaires().size();i++){
			// Labels read "Nom , Prenom", while mNomBenef later joins the same parts with a single
			// space.
			mTabStringBeneficiaires[i+1]=DataManager.getInstance(mContext).getmCurrentAssure().getBeneficiaires().get(i).getNomBenef() + " , " +DataManager.getInstance(mContext).getmCurrentAssure().getBeneficiaires().get(i).getPrenomBenef(); 
		}
		
		// Content is set after the arrays are built but before any findViewById, which needs the
		// inflated layout.
		setContentView(R.layout.activity_mes_remboursements);

		mRelativeLayoutBeneficiaire = (RelativeLayout) findViewById(R.id.relativeLayoutBeneficiaireRemboursement);
		mRelativeLayoutNatureSoin = (RelativeLayout) findViewById(R.id.relativeLayoutNatureSoinsRemboursement);
		mRelativeLayoutTypeReglement = (RelativeLayout) findViewById(R.id.relativeLayoutTypeReglementRemboursement);
		mRelativeLayoutDateDebut = (RelativeLayout) findViewById(R.id.relativeLayoutDateDebutRemboursement);
		mrelativeLayoutDateFin = (RelativeLayout) findViewById(R.id.relativeLayoutDateFinRemboursmeent);
		mImageViewBtnInit = (ImageView) findViewById(R.id.imageViewBtnInitRemboursement);
		mImageViewBtnLastRemboursements = (ImageView) findViewById(R.id.imageViewDernierRemboursement);
		mImageViewBtnRecherche = (ImageView) findViewById(R.id.imageViewBtnRechercheRemboursement);

		mTextViewBeneficiaire = (TextView) findViewById(R.id.textViewMesRemboursementsBenefs);
		mTextViewNatureSoin = (TextView) findViewById(R.id.textViewMesRemboursementsNatureSoins);
		mTextViewTypeReglement = (TextView) findViewById(R.id.textViewMesRemboursementsTypeReglement);
		mTextViewDateDebut = (TextView) findViewById(R.id.textViewMesRemboursementsDateDebut);
		mTextViewDateFin = (TextView) findViewById(R.id.textViewMesRemboursementsDateFin);
		
		mImageViewBtnAlertes = (ImageView) findViewById(R.id.imageViewRechercheRembBtnAlertes);

		mRelativeLayoutBeneficiaire.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		        alertDialogBuilder.setTitle("bénéficiaire");
		        alertDialogBuilder.setItems(mTabStringBeneficiaires, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Position 0 is "Tous"; any other position is shifted by one, e.g. which 2
						// selects the beneficiary at list index 1.
						if(which > 0){
							mIdBeneficiaire = String.valueOf(DataManager.getInstance(mContext).getmCurrentAssure().getBeneficiaires().get(which-1).getIdBenef());
							mNomBenef = DataManager.getInstance(mContext).getmCurrentAssure().getBeneficiaires().get(which-1).getNomBenef() + " " + DataManager.getInstance(mContext).getmCurrentAssure().getBeneficiaires().get(which-1).getPrenomBenef();
							mTextViewBeneficiaire.setText(mNomBenef);
						}else{
							mIdBeneficiaire = "0";
							mTextViewBeneficiaire.setText("Tous");
						}
					}
				});
		        alertDialogBuilder.show();
		        
			}
		});
		
		mRelativeLayoutNatureSoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		        alertDialogBuilder.setTitle("nature des soins");
		        alertDialogBuilder.setItems(mTabStringNatureSoins, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same position-to-index mapping as the beneficiary dialog; the label
						// shown is the care nature's own libelle.
						if(which > 0){
							mIdSoin=String.valueOf(DataManager.getInstance(mContext).getmCurrentAssure().getNatureSoins().get(which-1).getIdSoin());
							mTextViewNatureSoin.setText(DataManager.getInstance(mContext).getmCurrentAssure().getNatureSoins().get(which-1).getLibelleSoin());
						}else{
							mIdSoin="0";
							mTextViewNatureSoin.setText("Tous");
						}
							
					}
				});
		        alertDialogBuilder.show();
				
			}
		});
		
		mRelativeLayoutTypeReglement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		        alertDialogBuilder.setTitle("type de règlement");
		        alertDialogBuilder.setItems(mTabStringTypereglement, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same position-to-index mapping; the label shown is the payment type's
						// libelle.
						if(which > 0){
							mIdTypeRemb = String.valueOf(DataManager.getInstance(mContext).getmCurrentAssure().getTypeRemboursements().get(which-1).getIdTypeRemb());
							mTextViewTypeReglement.setText(DataManager.getInstance(mContext).getmCurrentAssure().getTypeRemboursements().get(which-1).getLibelleTypeRemb());
						}else{
							mIdTypeRemb = "0";
							mTextViewTypeReglement.setText("Tous");
						}
					}
				});
		        alertDialogBuilder.show();
				
			}
		});
		
		mRelativeLayoutDateDebut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Captured by the listener as "now" at the moment the dialog opened; it also seeds
				// the picker's initial date.
				final Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog dpd = new DatePickerDialog(mContext,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								
								Calendar newDate = Calendar.getInstance();
								newDate.set(year, monthOfYear, dayOfMonth);
								
								// newDate keeps the time of day at which the date was set, so even
								// today's date compares as after c; the second clause therefore
								// accepts the same calendar day and rejects only later days.
								if(c.before(newDate) && !(year == c.get(Calendar.YEAR) && monthOfYear == c.get(Calendar.MONTH) && dayOfMonth == c.get(Calendar.DAY_OF_MONTH))){
									QuickAlert quickAlert = new QuickAlert(mContext);
									quickAlert.setMessage("Veuillez séléctionner une date antérieure ou égale à celle d'aujourd'hui");
									quickAlert.setNeutralButton("Fermer", null);
									quickAlert.show();
								}else{
									String mYear = String.valueOf(year);
									String mMonth;
									// DatePicker months are 0-based, so one is added before
									// zero-padding, e.g. monthOfYear 2 becomes "03" and
									// monthOfYear 10 becomes "11".
									if(monthOfYear + 1 < 10){
										mMonth = "0" + String.valueOf(monthOfYear + 1);
									}else{
										mMonth = String.valueOf(monthOfYear + 1);
									}
									String mDay;
									// Days below 10 are padded to two digits so the request string
									// keeps a fixed yyyy-MM-dd layout.
									if(dayOfMonth < 10){
										mDay = "0" + String.valueOf(dayOfMonth);
									}else{
										mDay = String.valueOf(dayOfMonth);
									}
									// Always midnight with a Z suffix; the hour is not taken from
									// the picker.
									mDateDebut = mYear + "-" + mMonth + "-" + mDay + "T00:00:00Z";
									mDisplayDateDebut = mDay + " " + getMonthName(monthOfYear + 1) + " " + mYear;

									Log.d("DATE Debut", "==========>" + mDateDebut);
									isDateDebutSelected = true;
									// The on-screen field shows dd/MM/yyyy, separate from both the
									// request and header formats.
									mTextViewDateDebut.setText(mDay + "/" + mMonth + "/"
											+ mYear);
								}
							}
						}, mYear, mMonth, mDay);
				dpd.show();
			}
		});

		mrelativeLayoutDateFin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR); 
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog dpd = new DatePickerDialog(mContext,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								
								Calendar newDate = Calendar.getInstance();
								newDate.set(year, monthOfYear, dayOfMonth);
								
								// Same future-date rule as the start date: only days after the
								// current calendar day are refused.
								if(c.before(newDate) && !(year == c.get(Calendar.YEAR) && monthOfYear == c.get(Calendar.MONTH) && dayOfMonth == c.get(Calendar.DAY_OF_MONTH))){
									QuickAlert quickAlert = new QuickAlert(mContext);
									quickAlert.setMessage("Veuillez séléctionner une date antérieure ou égale à celle d'aujourd'hui");
									quickAlert.setNeutralButton("Fermer", null);
									quickAlert.show();
								}else{
									String mYear = String.valueOf(year);
									String mMonth;
									if(monthOfYear + 1 < 10){
										mMonth = "0" + String.valueOf(monthOfYear + 1);
									}else{
										mMonth = String.valueOf(monthOfYear + 1);
									}
									String mDay;
									if(dayOfMonth < 10){
										mDay = "0" + String.valueOf(dayOfMonth);
									}else{
										mDay = String.valueOf(dayOfMonth);
									}
									// Built the same way as mDateDebut; nothing here compares it
									// with the start date.
									mDateFin = mYear + "-" + mMonth + "-" + mDay + "T00:00:00Z";
									mDisplayDateFin = mDay + " " + getMonthName(monthOfYear + 1) + " " + mYear;

									Log.d("DATE Debut", "==========>" + mDateFin);
									isDateFinSelected = true;
									mTextViewDateFin.setText(mDay + "/" + mMonth + "/"
											+ mYear);
								}
								
								
							}
						}, mYear, mMonth, mDay);
				dpd.show();
			}
		});
		
		mImageViewBtnLastRemboursements.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The progress dialog is dismissed only in the single-argument callback below, so
				// that is the overload this request must end on.
				mProgress.show();
				balooClient.getInstance().getDernierRemboursements(mContext, String.valueOf(DataManager.getInstance(mContext).getmCurrentAssure().getIdAssure()),"5", new balooClient.OnFinishClientListener() {
					
					@Override
					public void onFinishClient(boolean result) {
						mProgress.dismiss();
						// A failed call shows a "no reimbursement made" message; a successful call
						// with an empty DataManager list shows "none available" instead of opening
						// the list.
						if(result){
							if(DataManager.getInstance(mContext).getRemboursements().size() == 0){
								QuickAlert quickAlert = new QuickAlert(mContext);
								quickAlert.setMessage("Aucun remboursement disponible.");
								quickAlert.setNeutralButton("Fermer", null);
								quickAlert.show();
							}else{
								// The list screen gets a fixed beneficiary label, the dernierremb
								// flag set to true and a fixed header text instead of a date
								// range.
								Intent i = new Intent(mContext, ListRemboursementActivity.class);
								i.putExtra("argumentbenef", "Tous les bénéficiaires");
								i.putExtra("dernierremb", true);
								i.putExtra("argumentdate", "REGLE SUR VOTRE COMPTE");
								MesRemboursementActivity.this.startActivity(i);
							}
						}else{
							QuickAlert quickAlert = new QuickAlert(mContext);
							quickAlert.setMessage("Aucun remboursement n'a été effectué sur votre compte.");
							quickAlert.setNeutralButton("Fermer", null);
							quickAlert.show();
						}
					}
					
					// The remaining overloads are required by the listener interface and are left
					// empty; only the boolean-only callback drives the UI.
					@Override
					public void onFinishClient(boolean result, Vector response) {
						
					}
					
					@Override
					public void onFinishClient(boolean result, String message1,String message2) {
						
					}
					
					@Override
					public void onFinishClient(boolean result, String response) {
						
					}
				});
				
			}
		});
		
		mImageViewBtnRecherche.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Both flags must be set, so the date strings sent below have always been built by
				// an accepted pick since the last reset.
				if(isDateDebutSelected && isDateFinSelected){
					mProgress.show();
					// The three id fields are sent as they stand, so "0" reaches the client for
					// every filter left on "Tous".
					balooClient.getInstance().getRemboursements(mContext, String.valueOf(DataManager.getInstance(mContext).getmCurrentAssure().getIdAssure()), "0", mIdBeneficiaire, mIdSoin, mIdTypeRemb, mDateDebut, mDateFin, new balooClient.OnFinishClientListener() {
						
						@Override
						public void onFinishClient(boolean result) {
							mProgress.dismiss();
							if(result){
								// As with the last-reimbursements button, success with an empty
								// result list gets a message rather than an empty list screen.
								if(DataManager.getInstance(mContext).getRemboursements().size() == 0){
									QuickAlert quickAlert = new QuickAlert(mContext);
									quickAlert.setMessage("Aucun remboursement disponible.");
									quickAlert.setNeutralButton("Fermer", null);
									quickAlert.show();
								}else{
									Intent i = new Intent(mContext, ListRemboursementActivity.class);
									// The header uses the stored name only when a specific
									// beneficiary is chosen; otherwise it falls back to the
									// generic label.
									if(mIdBeneficiaire.equals("0")){
										i.putExtra("argumentbenef", "Tous les bénéficiaires");
									}else{
										i.putExtra("argumentbenef", mNomBenef);
									}
									// Produces a header such as "DU 05 MARS Y AU 20 MARS Y" from
									// the display strings built in the date listeners.
									i.putExtra("argumentdate", "DU " + mDisplayDateDebut + " AU " + mDisplayDateFin);
									MesRemboursementActivity.this.startActivity(i);
								}
							}else{
								// Unlike the last-reimbursements path, a failed search is reported
								// as a server connection problem.
								QuickAlert quickAlert = new QuickAlert(mContext);
								quickAlert.setMessage("Impossible de contacter le serveur distant ");
								quickAlert.setNeutralButton("Fermer", null);
								quickAlert.show();
							}
						}
						
						@Override
						public void onFinishClient(boolean result, Vector response) {
							
						}
						
						@Override
						public void onFinishClient(boolean result, String message1,String message2) {
							
						}
						
						@Override
						public void onFinishClient(boolean result, String response) {
							
						}
					});
				}else{
					QuickAlert quickAlert = new QuickAlert(mContext);
					quickAlert.setMessage("Veuillez renseigner une date de début et une date de fin.");
					quickAlert.setNeutralButton("Fermer", null);
					quickAlert.show();
				}
				
			}
		});
		
		// Clears the flags, ids and labels but not the date or name strings; the cleared flags
		// keep stale dates from being sent until new ones are picked.
		mImageViewBtnInit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				isDateFinSelected = false;
				isDateDebutSelected = false;
				
				mIdBeneficiaire = "0";
				mIdSoin = "0";
				mIdTypeRemb = "0";
				
				mTextViewBeneficiaire.setText("Tous");
				mTextViewNatureSoin.setText("Tous");
				mTextViewTypeReglement.setText("Tous");
				mTextViewDateDebut.setText("--");
				mTextViewDateFin.setText("--");
				
			}
		});
		
		// Opens the alerts screen without passing any of the current filter state.
		mImageViewBtnAlertes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, AlertesActivity.class);
				MesRemboursementActivity.this.startActivity(i);
			}
		});
	}

	/**
	 * Maps a 1-based month number to its upper-case French name for the display dates, e.g. 3
	 * gives "MARS"; any value outside 1–12 returns an empty string.
	 */
	private String getMonthName(int month){
		String monthString = "";
		
		switch (month) {
		case 1:
			monthString = "JANVIER";
			break;
		case 2:
			monthString = "FEVRIER";
			break;
		case 3:
			monthString = "MARS";
			break;
		case 4:
			monthString = "AVRIL";
			break;
		case 5:
			monthString = "MAI";
			break;
		case 6:
			monthString = "JUIN";
			break;
		case 7:
			monthString = "JUILLET";
			break;
		case 8:
			monthString = "AOUT";
			break;
		case 9:
			monthString = "SEPTEMBRE";
			break;
		case 10:
			monthString = "OCTOBRE";
			break;
		case 11:
			monthString = "NOVEMBRE";
			break;
		case 12:
			monthString = "DECEMBRE";
			break;

		default:
			break;
		}
		
		return monthString;
	}
	
	/**
	 * Records when the screen went to the background so that onResume can measure the time spent
	 * away.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("TIME PAUSED", "==========>" + System.currentTimeMillis());
		// While a disconnect is under way the stored timestamp is left unchanged, so screens
		// finishing during the disconnect do not reset the timer.
		if(!DataManager.getInstance(mContext).isOnDisconnectAction()){
			DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
		}
	}
	
	/**
	 * Runs on each return to the foreground and compares the current time with the timestamp
	 * stored by any screen's onPause in the shared DataManager.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		long currentTime = System.currentTimeMillis();
		// disconnect after 10 minutes in the background
		if((currentTime - DataManager.getInstance(mContext).getCurrentTimePaused()) > 10 * 60 * 1000 ){
			Log.d("DISCONNECT TIME", "==========>" + currentTime);
			DataManager.getInstance(mContext).setOnDisconnectAction(true);
			finish();
		}
	}

}
