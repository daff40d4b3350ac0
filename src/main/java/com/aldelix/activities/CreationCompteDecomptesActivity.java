/*
 * Runs the first step of account creation: the user picks email or postal delivery, then Valider
 * opens CreationCompteProfilActivity. The two choice rows behave as a mutually exclusive pair,
 * stored in isEmailChecked and isPostaleCHecked and shown by which check image is visible; email
 * starts out selected. The profile screen is started for a result, and an OK result under request
 * code 1 closes this screen as well. The custom action bar's back arrow and Annuler both simply
 * finish, and each pause writes its time to DataManager.
 */
package com.aldelix.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.data.DataManager;

public class CreationCompteDecomptesActivity extends SherlockActivity {
	
	private Context mContext;
	private Button mButtonAnnuler;
	private Button mButtonValider;
	private RelativeLayout mRelativeLayoutEmail;
	private RelativeLayout mRelativeLayoutPostale;
	private ImageView mImageViewCheckEmail;
	private ImageView mImageViewCHeckPostale;
	private boolean isReceptionSelected;
	/**
	 * Starts true to match the initial UI, where the email check is shown and the postal check is
	 * hidden in onCreate.
	 */
	private boolean isEmailChecked = true;
	private boolean isPostaleCHecked;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		ImageView back;
		TextView title, rightBtn;
		
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout customNav = (RelativeLayout) mInflater.inflate(
				R.layout.custom_action_bar_title, null);
		back = (ImageView) customNav.findViewById(R.id.back_btn);
		rightBtn = (TextView) customNav.findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.GONE);
		title = (TextView) customNav.findViewById(R.id.title_txt);
		title.setText("créer mon compte");
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.white)));

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(customNav, params);
		
		setContentView(R.layout.activity_creation_compte_decomptes);
		
		mButtonAnnuler = (Button)findViewById(R.id.buttonAnnulerCreationCompteDecomptes);
		mButtonValider = (Button)findViewById(R.id.buttonValiderCreationCompteDecomptes);
		mRelativeLayoutEmail = (RelativeLayout)findViewById(R.id.relativeLayoutCreationCompteEmail);
		mRelativeLayoutPostale = (RelativeLayout)findViewById(R.id.relativeLayoutCreationComptePostale);
		mImageViewCheckEmail = (ImageView)findViewById(R.id.imageViewCreationCompteCheckEmail);
		mImageViewCHeckPostale = (ImageView)findViewById(R.id.imageViewCreationCompteCheckPostale);
		
		// Hiding the postal check here keeps the visible images in line with the initial flag
		// values.
		mImageViewCHeckPostale.setVisibility(View.GONE);
		
		mButtonAnnuler.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mButtonValider.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, CreationCompteProfilActivity.class);
				// Request code 1 must match the value tested in onActivityResult, or a successful
				// profile step will not close this screen.
				startActivityForResult(i, 1);
			}
		});
		
		mRelativeLayoutEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the row that is already selected does nothing; otherwise both images and
				// both flags are swapped together so exactly one option stays selected.
				if (!isEmailChecked){
					mImageViewCheckEmail.setVisibility(View.VISIBLE);
					mImageViewCHeckPostale.setVisibility(View.GONE);
					
					isEmailChecked = true;
					isPostaleCHecked = false;
				}
				
			}
		});
		
		mRelativeLayoutPostale.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isPostaleCHecked){
					mImageViewCHeckPostale.setVisibility(View.VISIBLE);
					mImageViewCheckEmail.setVisibility(View.GONE);
					
					isPostaleCHecked = true;
					isEmailChecked = false;
				}
			}
		});
	}
	
	/**
	 * Any other result, such as RESULT_CANCELED when the user backs out of the profile screen,
	 * leaves this screen open so the choice can still be changed.
	 */
	@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			// Closes this screen once the account creation has succeeded
			if (resultCode == RESULT_OK && requestCode == 1){
				finish();
			}
		}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("TIME PAUSED", "==========>"+System.currentTimeMillis());
		// The time is written on every pause, without the disconnect-flag check that
		// ContactsActivity makes, so it always replaces the shared timestamp that
		// ContactsActivity.onResume compares against.
		DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
	}
}
