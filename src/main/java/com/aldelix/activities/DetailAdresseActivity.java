/*
 * Shows the current insured person's postal address, read from DataManager once when the screen is
 * created. A Modifier button in the custom action bar opens ModifProfilActivity for a result. When
 * that screen returns RESULT_OK, this one closes as well instead of refreshing its fields. The
 * same ten-minute inactivity check as in DateEffetActivity runs in onPause and onResume through
 * DataManager.
 */
package com.aldelix.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.data.DataManager;

public class DetailAdresseActivity extends SherlockActivity {

	private TextView mTextViewNumeroLibelleVoie;
	private TextView mTextViewAppartementEtageBatiment;
	private TextView mTextViewComplement;
	private TextView mTextViewCodePostal;
	private TextView mTextViewVille;
	
	private Context mContext;
	
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		prefs = getSharedPreferences("com.aldelix", Context.MODE_PRIVATE);
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout customView = (RelativeLayout) inflater.inflate(R.layout.custom_action_bar_title, null);

		// Same custom action-bar layout as the other screens, here with its right button
		// relabelled and wired to the edit screen.
		final ImageView backButton = (ImageView) customView.findViewById(R.id.back_btn);
		final TextView rightButton = (TextView) customView.findViewById(R.id.right_btn);
		rightButton.setText("Modifier");
		final TextView title = (TextView) customView.findViewById(R.id.title_txt);
		title.setText("mon dossier");

		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, ModifProfilActivity.class);
				// Request code 42 is the only one onActivityResult acts on.
				startActivityForResult(i, 42);
            }
		});
		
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
		
		setContentView(R.layout.activity_detail_adresse);
		
		mTextViewNumeroLibelleVoie = (TextView) findViewById(R.id.textViewAdresseNumeroLibelleVoie);
		mTextViewAppartementEtageBatiment = (TextView) findViewById(R.id.textViewAdresseAppartementEtageBatiment);
		mTextViewComplement = (TextView) findViewById(R.id.textViewAdresseNumeroComplement);
		mTextViewCodePostal = (TextView) findViewById(R.id.textViewAdresseCodePostal);
		mTextViewVille = (TextView) findViewById(R.id.textViewAdresseVille);
		
		// Without a current insured record, the text views keep whatever the layout gives them.
		if (DataManager.getInstance(mContext).getmCurrentAssure() != null) {
			mTextViewNumeroLibelleVoie.setText(DataManager.getInstance(mContext).getmCurrentAssure().getAdresse1());
			mTextViewAppartementEtageBatiment.setText(DataManager.getInstance(mContext).getmCurrentAssure().getAdresse2());
			mTextViewComplement.setText(DataManager.getInstance(mContext).getmCurrentAssure().getAdresse3());
			mTextViewCodePostal.setText(DataManager.getInstance(mContext).getmCurrentAssure().getCodePostal());
			mTextViewVille.setText(DataManager.getInstance(mContext).getmCurrentAssure().getVille());
		}
		
		
	}

	@Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	     switch (requestCode) {
	    	case 42:
	    		// Any other result, such as backing out of the edit screen, leaves this screen
	    		// open with the values loaded in onCreate.
	    		if (resultCode == RESULT_OK) {
	    			finish();
	    		}
	    		break;
	    	default:
	    			break;
	     }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("TIME PAUSED", "==========>" + System.currentTimeMillis());
		// While a disconnect is flagged, the stored pause time is left unchanged, so the gap
		// measured on the next resume keeps growing.
		if (!DataManager.getInstance(mContext).isOnDisconnectAction()) {
			DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		long timeResumed = System.currentTimeMillis();
		long tMore = timeResumed - DataManager.getInstance(mContext).getCurrentTimePaused();
		// A gap longer than 600,000 ms (ten minutes) since the stored pause time marks a
		// disconnect and closes this screen.
		if ( tMore > (10 * 60 * 1000)) {
			Log.d("DISCONNECT TIME", "==========>" + timeResumed);
			DataManager.getInstance(mContext).setOnDisconnectAction(true);
			finish();
		}
	}
}
