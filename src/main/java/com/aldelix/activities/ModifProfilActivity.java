/*
 * Edits the postal address of the current insured person. The fields are filled from DataManager's
 * current Assure and capped in length. The Terminer button passes their five values as extras to
 * DateEffetActivity, which is started for a result. When that activity returns RESULT_OK for
 * request 1, this one also returns RESULT_OK and finishes, so both close together. The pause and
 * resume handlers share DataManager's pause time and disconnect flag to close the screen after a
 * long absence.
 */
package com.aldelix.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.data.DataManager;

public class ModifProfilActivity extends SherlockActivity {
	private Context mContext;
	private EditText mEditTextLibelleVoie;
	private EditText mEditTextAppartement;
	private EditText mEditTextComplement;
	private EditText mEditTextCodePostal;
	private EditText mEditTextVille;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		mContext = this;

		// CustomActionBar
        RelativeLayout customView = (RelativeLayout) ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_action_bar_title, null);
        ImageView backButton =  (ImageView) customView.findViewById(R.id.back_btn);
        TextView rigthBtn = (TextView) customView.findViewById(R.id.right_btn);
        rigthBtn.setText("Terminer");
        TextView titleText = (TextView) customView.findViewById(R.id.title_txt);
        titleText.setText("mon dossier");
        
        backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
                finish();
			}
		});
        
        rigthBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The values are sent as typed; nothing is written back to the Assure here.
				Intent i = new Intent(mContext, DateEffetActivity.class);
				i.putExtra("LibelleVoie", mEditTextLibelleVoie.getText().toString());
				i.putExtra("Appartement", mEditTextAppartement.getText().toString());
				i.putExtra("Complement", mEditTextComplement.getText().toString());
				i.putExtra("CodePostal", mEditTextCodePostal.getText().toString());
				i.putExtra("Ville", mEditTextVille.getText().toString());

				// Request code 1 is the one onActivityResult checks for.
				startActivityForResult(i, 1);
			}
		});
        
        ActionBar.LayoutParams params = new ActionBar.LayoutParams( ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));


        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customView, params);
        
        
        // The layout is set after the action bar is configured; the findViewById calls below need
        // it, so it must stay ahead of them.
        setContentView(R.layout.activity_modif_profil);
        
        mEditTextLibelleVoie = (EditText) findViewById(R.id.editTextModifProfilNumLibelle);
        mEditTextAppartement = (EditText) findViewById(R.id.editTextModifProfilAppartementEtage);
        mEditTextComplement = (EditText) findViewById(R.id.editTextModifProfilComplement);
        
        mEditTextCodePostal = (EditText) findViewById(R.id.editTextModifProfilCodePostal);
        mEditTextVille = (EditText) findViewById(R.id.editTextModifProfilVille);
        
        // Requires a current Assure; each field is loaded from it.
        mEditTextLibelleVoie.setText(DataManager.getInstance(mContext).getmCurrentAssure().getAdresse1());
        mEditTextAppartement.setText(DataManager.getInstance(mContext).getmCurrentAssure().getAdresse2());
        mEditTextComplement.setText(DataManager.getInstance(mContext).getmCurrentAssure().getAdresse3());
        
        mEditTextCodePostal.setText(DataManager.getInstance(mContext).getmCurrentAssure().getCodePostal());
        mEditTextVille.setText(DataManager.getInstance(mContext).getmCurrentAssure().getVille());

        // The filters are added after loading, so they cap typing and later edits but leave a
        // longer stored value as loaded; the postal code allows 5 characters and the others 50.
        mEditTextLibelleVoie.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        mEditTextAppartement.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        mEditTextComplement.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        mEditTextCodePostal.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        mEditTextVille.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});


	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as a cancel, leaves this screen open with the user's edits in
		// place.
		if (requestCode == 1 && resultCode == RESULT_OK) {
		     Intent returnIntent = new Intent();
			 setResult(RESULT_OK,returnIntent);     
		     finish();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("TIME PAUSED", "==========>"+System.currentTimeMillis());
		// While a disconnect is underway the stored time is kept, so it still holds the pause that
		// started it.
		if(!DataManager.getInstance(mContext).isOnDisconnectAction())
			DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
	}
	@Override
	protected void onResume() {
		super.onResume();
		long currentTime = System.currentTimeMillis();
		// Disconnect after more than 10 minutes in the background
		if((currentTime - DataManager.getInstance(mContext).getCurrentTimePaused()) > 600000){
			Log.d("DISCONNECT TIME", "==========>"+currentTime);
			// The flag is set before finish so the onPause that follows keeps the older pause
			// time.
			DataManager.getInstance(mContext).setOnDisconnectAction(true);
			finish();
		}
	}
}
