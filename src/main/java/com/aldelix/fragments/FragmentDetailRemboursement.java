/*
 * Shows the detail screen for one reimbursement. The fragment reads the list index from its
 * arguments and fetches that Remboursement from the DataManager singleton. It then fills the text
 * views with formatted dates, the care type, the beneficiary's name and the amounts. The care type
 * and the beneficiary name come from scanning the current Assure's lists for matching ids. The two
 * private helpers turn Calendar month and weekday numbers into upper-case French names, which both
 * date lines use. The fragment must be built through newInstance, because onCreateView reads the
 * "position" argument that only newInstance stores.
 */
package com.aldelix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelix.R;
import com.aldelix.activities.AlertesActivity;
import com.aldelix.data.DataManager;
import com.aldelix.model.Beneficiaire;
import com.aldelix.model.NatureSoin;
import com.aldelix.model.Remboursement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FragmentDetailRemboursement extends Fragment{
	
	private TextView mTextViewDateRemboursement;
	private TextView mTextViewTypeSoin;
	private TextView mTextViewBenef;
	private TextView mTextViewFraisReel;
	private TextView mTextViewRembCompte;
	private TextView mTextViewDestRemb;
	private TextView mTextViewRembSecu;
	private TextView mTextViewRembBaloo;
	private ImageView mImageViewBtnAlertes;
	private TextView mTextViewDetailDateSoins;

	/**
	 * Index into DataManager's reimbursement list, read from the arguments in onCreateView; it
	 * must be inside that list's bounds or the get call throws.
	 */
	private int mPosition;
	/**
	 * The host activity, taken in onCreateView; it is used for every DataManager lookup and as the
	 * Intent source for the alerts screen.
	 */
	private Context mContext;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		mContext = getActivity();
		// getArguments is only non-null when the fragment was built through newInstance or had
		// setArguments called, otherwise the next line throws.
		Bundle args = getArguments();
		mPosition = args.getInt("position");
		View mainView = inflater.inflate(R.layout.fragment_detail_remboursement, null);
		mTextViewDateRemboursement = (TextView) mainView.findViewById(R.id.textViewDetailRembDateRemb);
		mTextViewTypeSoin = (TextView) mainView.findViewById(R.id.textViewDetailRembTypeSoins);
		mTextViewBenef = (TextView) mainView.findViewById(R.id.textViewDetailRembBenef);
		mTextViewFraisReel = (TextView) mainView.findViewById(R.id.textViewDetailRembFrais);
		mTextViewRembCompte = (TextView) mainView.findViewById(R.id.textViewDetailRembRembCompte);
		mTextViewRembSecu = (TextView) mainView.findViewById(R.id.textViewDetailRembRembSecu);
		mTextViewRembBaloo = (TextView) mainView.findViewById(R.id.textViewDetailRembRembBaloo);
		mImageViewBtnAlertes = (ImageView) mainView.findViewById(R.id.imageViewDetailRembBtnAlertes);
		mTextViewDestRemb = (TextView) mainView.findViewById(R.id.textViewDetailRembDestReglement);
		mTextViewDetailDateSoins = (TextView) mainView.findViewById(R.id.textViewDetailDateSoins);
		Remboursement remboursement = DataManager.getInstance(mContext).getRemboursements().get(mPosition);
		
		String dateReglement = remboursement.getDtReglement();
		Log.d("Date reglement", "==========>"+dateReglement);
		// The stored settlement date must match dd-MM-yyyy; SimpleDateFormat is lenient by
		// default, so an out-of-range field such as day 32 rolls into the next month instead of
		// failing.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		Date date;
		try {
			date = dateFormat.parse(dateReglement);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			Log.d("Cal reglement", "==========>"+cal.getTime().toString());
			// Calendar.MONTH is zero-based, so +1 maps it onto getMonthName's 1 to 12 range: a
			// January date gives 0, then 1, then JANVIER. DAY_OF_WEEK already returns the
			// SUNDAY..SATURDAY constants that getDayName switches on.
			mTextViewDateRemboursement.setText("Réglé le "+this.getDayName(cal.get(Calendar.DAY_OF_WEEK))+" "+cal.get(Calendar.DAY_OF_MONTH)+" "+getMonthName(cal.get(Calendar.MONTH)+1)+" "+cal.get(Calendar.YEAR));
		} catch (ParseException e) {
			// On a parse failure the stack trace is printed and the view keeps the text from the
			// layout; the rest of the screen is still filled.
			e.printStackTrace();
		}
		
		
		// The care date goes through the same parse-and-format path as the settlement date, but
		// without the "Réglé le" prefix.
		String dateSoins = remboursement.getDtSoin();
		Log.d("Date soins", "==========>"+dateSoins);
		SimpleDateFormat dateSoinsFormat = new SimpleDateFormat("dd-MM-yyyy");
		
		
		Date datesoins;
		try {
			
			datesoins = dateSoinsFormat.parse(dateSoins);
			Calendar cal = Calendar.getInstance();
			cal.setTime(datesoins);
			Log.d("Cal dt soins", "==========>"+cal.getTime().toString());
			mTextViewDetailDateSoins.setText(this.getDayName(cal.get(Calendar.DAY_OF_WEEK))+" "+cal.get(Calendar.DAY_OF_MONTH)+" "+getMonthName(cal.get(Calendar.MONTH)+1)+" "+cal.get(Calendar.YEAR));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Starts empty so the view shows blank text when no NatureSoin has a matching id.
		String natureSoin = "";
		// Linear scan over the current Assure's NatureSoin list; the loop does not stop at a
		// match, so with duplicate ids the last matching label wins.
		for (int i = 0; i < DataManager.getInstance(mContext).getmCurrentAssure().getNatureSoins().size(); i++) {
			if(DataManager.getInstance(mContext).getmCurrentAssure().getNatureSoins().get(i).getIdSoin() == remboursement.getNatureSoins()){
				natureSoin = DataManager.getInstance(mContext).getmCurrentAssure().getNatureSoins().get(i).getLibelleSoin();
			}
		}
		mTextViewTypeSoin.setText(natureSoin);
		String nomBenef = "";
		// Same scan for the beneficiary: a match on id yields the surname and first name joined by
		// one space, no match leaves the view empty, and a later duplicate overrides an earlier
		// one.
		for (int j = 0; j < DataManager.getInstance(mContext).getmCurrentAssure().getBeneficiaires().size(); j++) {
			if(DataManager.getInstance(mContext).getmCurrentAssure().getBeneficiaires().get(j).getIdBenef() == remboursement.getIdPersonne()){
				nomBenef = DataManager.getInstance(mContext).getmCurrentAssure().getBeneficiaires().get(j).getNomBenef()+" "+DataManager.getInstance(mContext).getmCurrentAssure().getBeneficiaires().get(j).getPrenomBenef();
			}
		}
		mTextViewBenef.setText(nomBenef);
		// %.2f rounds to two decimals with the device's default locale, so an amount of 12.5 shows
		// as 12.50€ or 12,50€ depending on the decimal separator.
		mTextViewFraisReel.setText(String.format("%.2f", remboursement.getMtFraisReel())+"€");
		// This view shows a rate from getTxRembst followed by a percent sign, unlike the euro
		// amounts around it.
		mTextViewRembCompte.setText(String.format("%.2f", remboursement.getTxRembst())+"%");
		mTextViewRembSecu.setText(String.format("%.2f", remboursement.getMtRembstSecu())+"€");
		mTextViewRembBaloo.setText(String.format("%.2f", remboursement.getMtRembstMutuelle())+"€");
		// The payee text is a fixed label and is not read from the reimbursement.
		mTextViewDestRemb.setText("Assuré");
		
		
		// Tapping the alerts button starts AlertesActivity from the host activity context.
		mImageViewBtnAlertes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext,AlertesActivity.class);
				startActivity(i);
			}
		});
		
		return mainView;
	}
	
	/**
	 * Factory that stores the list index under the "position" key that onCreateView reads back; a
	 * fragment created any other way has no arguments.
	 */
	public static FragmentDetailRemboursement newInstance(int position){
		FragmentDetailRemboursement fragment = new FragmentDetailRemboursement();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Maps 1 to 12 onto upper-case French month names without accents; any other value returns an
	 * empty string, so callers must add 1 to Calendar.MONTH first.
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
	 * Maps Calendar.SUNDAY through Calendar.SATURDAY (1 to 7) onto upper-case French weekday
	 * names; any other value yields an empty string.
	 */
	private String getDayName(int day){
		String dayString = "";
		switch (day) {
		case Calendar.SUNDAY:
			dayString = "DIMANCHE";
			break;
		case Calendar.MONDAY:
			dayString = "LUNDI";
			break;
		case Calendar.TUESDAY:
			dayString = "MARDI";
			break;
		case Calendar.WEDNESDAY:
			dayString = "MERCREDI";
			break;
		case Calendar.THURSDAY:
			dayString = "JEUDI";
			break;
		case Calendar.FRIDAY:
			dayString = "VENDREDI";
			break;
		case Calendar.SATURDAY:
			dayString = "SAMEDI";
			break;
		
		default:
			break;
		}
		return dayString;
	}
	
}
