/*
 * Lets the user view and change one stored value, an email or a phone number, that comes from
 * DataManager's current edit state, then sends the accepted value on to DateEffetActivity or
 * straight back to the caller. onCreate reads the intent extras and DataManager to build a custom
 * action bar, the input limits and the starting text. The back and right action-bar buttons then
 * switch between display and edit through isEditing. When DateEffetActivity returns RESULT_OK for
 * request 1, this screen also reports RESULT_OK and closes. onPause and onResume share a pause
 * timestamp in DataManager that closes the screen after a long absence.
 */
package com.aldelix.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.data.Consts;
import com.aldelix.data.DataManager;
import com.aldelix.widget.FontTextView;
import com.smartapp.utils.QuickAlert;

import org.droidparts.widget.ClearableEditText;

/**
 * Edits one value taken from DataManager's current edit state. EDIT_MODE_MAIL is an email and
 * EDIT_MODE_PHONE a phone number. The read-only TextView and the ClearableEditText are swapped by visibility, and
 * isEditing records which one is showing.
 */
public class EditDossierActivity extends SherlockActivity {

	/**
	 * Intent extra keys that callers must use exactly as written. They are read in onCreate and in
	 * the right-button handler.
	 */
	public static final String RIGHT_BUTTON_TEXT_EXTRA = "rightButtonTextExtra";
	public static final String TITLE_EXTRA = "titleExtra";
	public static final String DISPLAY_BACK_EXTRA = "displayBackButtonExtra";
	public static final String IS_EDITING_EXTRA = "isEditingExtra";
	public static final String SKIP_DATE_ACTIVITY_EXTRA = "skipDateActivityExtra";

	private FontTextView mTextViewTitle;
	private TextView mTextViewDossier;
	private ClearableEditText mEditTextDossier;
	private TextView mTextViewRightActionBar;
	private Context mContext;
	/**
	 * Comes from DISPLAY_BACK_EXTRA and defaults to true when the caller leaves that extra out.
	 */
	private boolean displayBackButton;
	/**
	 * True while the edit field is visible. In that state the right button submits and the back
	 * button cancels instead of closing the screen.
	 */
	private boolean isEditing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		Intent intent = getIntent();
		displayBackButton = intent.getBooleanExtra(DISPLAY_BACK_EXTRA, true);
		isEditing = intent.getBooleanExtra(IS_EDITING_EXTRA, false);

		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout customView = (RelativeLayout) mInflater.inflate(
				R.layout.custom_action_bar_title, null);

		mTextViewRightActionBar = (TextView) customView
				.findViewById(R.id.right_btn);
		String rightActionBarButtonText = intent
				.getStringExtra(RIGHT_BUTTON_TEXT_EXTRA);
		// When no label is passed, the display-mode label is used, which is the same text the
		// back-button cancel restores.
		if (rightActionBarButtonText == null)
			rightActionBarButtonText = "Modifier";
		mTextViewRightActionBar.setText(rightActionBarButtonText);

		TextView titleBarTxt = (TextView) customView
				.findViewById(R.id.title_txt);
		String title = intent.getStringExtra(TITLE_EXTRA);
		if (title == null)
			title = "mon dossier";
		titleBarTxt.setText(title);

		ImageView backButton = (ImageView) customView
				.findViewById(R.id.back_btn);
		if (displayBackButton){
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// In edit mode, back acts as cancel: both views are reset to the stored old
					// value, so anything typed is thrown away and the screen returns to display
					// mode. Outside edit mode it closes the activity.
					if (isEditing) {
						mTextViewRightActionBar.setText("Modifier");
						mTextViewDossier.setText(DataManager
								.getInstance(mContext)
								.getCurrentOldValueToEdit());
						// EDIT_MODE_PHONE: phone number edit mode
						if (DataManager.getInstance(mContext).getCurrentEditMode() == Consts.EDIT_MODE_PHONE){
							// Spaces are stripped so the stored value fits the 10-character phone
							// filter set further down. For example, "06 12 34 56 78" becomes
							// "0612345678".
							String val = formatPhoneNumber(DataManager.getInstance(mContext).getCurrentOldValueToEdit());
							mEditTextDossier.setText(val);
						} else {
							mEditTextDossier.setText(DataManager.getInstance(
									mContext).getCurrentOldValueToEdit());						
						}
						
						mEditTextDossier.setVisibility(View.GONE);
						mTextViewDossier.setVisibility(View.VISIBLE);
						isEditing = false;
	
					} else
						finish();
				}
	
			});
		} else {
			backButton.setVisibility(View.GONE);
		}

		mTextViewRightActionBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same button enters edit mode in display mode and submits in edit mode. Modes
				// other than EDIT_MODE_MAIL and EDIT_MODE_PHONE do nothing on submit.
				if (isEditing) {
					switch (DataManager.getInstance(mContext)
							.getCurrentEditMode()) {
					case Consts.EDIT_MODE_MAIL: // email
						if (isValidEmail(mEditTextDossier.getText().toString())) {
							// SKIP Date Activity Case
							boolean skipDateActivity = getIntent().getBooleanExtra(SKIP_DATE_ACTIVITY_EXTRA, false);
							if (skipDateActivity==true){
								Intent intent = new Intent();
								intent.putExtra(DataManager.getInstance(
										mContext).getCurrentTag(), mEditTextDossier
										.getText().toString());
								setResult(RESULT_OK, intent);
								finish();
							} else {
								// normal case
								Intent i = new Intent(mContext,
										DateEffetActivity.class);
								i.putExtra(DataManager.getInstance(mContext)
										.getCurrentTag(), mEditTextDossier
										.getText().toString());
								// Request code 1 is the only one that onActivityResult acts on.
								startActivityForResult(i, 1);
							}
						} else {
							QuickAlert alert = new QuickAlert(mContext);
							alert.setMessage("Veuillez saisir une adresse email valide");
							alert.setNeutralButton("Ok", null);
							alert.show();
						}
						break;
					// Phone values always go through DateEffetActivity, because only the email
					// branch checks SKIP_DATE_ACTIVITY_EXTRA.
					case Consts.EDIT_MODE_PHONE: // phone number
						// Whitespace is removed before validation, so an entry typed with spaces
						// is judged only by its digits and an optional '+'.
						String val = formatPhoneNumber(mEditTextDossier.getText().toString());
						if (isValidPhoneNumber(val)) {
							Intent i = new Intent(mContext,
									DateEffetActivity.class);
							i.putExtra(DataManager.getInstance(mContext)
									.getCurrentTag(), val);
							startActivityForResult(i, 1);
						} else {
							QuickAlert alert = new QuickAlert(mContext);
							alert.setMessage("Veuillez saisir un numéro de téléphone valide");
							alert.setNeutralButton("Ok", null);
							alert.show();
						}
	
						break;
	
					}
				} else {
					// Enters edit mode: swaps the views, focuses the field and asks for the soft
					// keyboard. The button label then changes to the submit wording.
					mTextViewDossier.setVisibility(View.GONE);
					mEditTextDossier.setVisibility(View.VISIBLE);
					mEditTextDossier.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mEditTextDossier,
							InputMethodManager.SHOW_IMPLICIT);
					mTextViewRightActionBar.setText("Terminer");
					isEditing = true;
				}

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
		getSupportActionBar().setCustomView(customView, params);

		// The action bar is set up before the content view. The findViewById calls below need this
		// layout to be set first.
		setContentView(R.layout.activity_edit_dossier);

		mTextViewTitle = (FontTextView) findViewById(R.id.textViewTitleEditDossier);
		mEditTextDossier = (ClearableEditText) findViewById(R.id.editTextDossierEdit);
		mTextViewDossier = (TextView) findViewById(R.id.textViewDossierEdit);

		// Input limits per mode: email allows text up to 50 characters, and phone allows numeric
		// input up to 10 characters. Any other mode keeps the layout's defaults.
		switch (DataManager.getInstance(mContext).getCurrentEditMode()) {
		case Consts.EDIT_MODE_MAIL: // email
			mEditTextDossier.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
			mEditTextDossier.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case Consts.EDIT_MODE_PHONE: // phone number
			mEditTextDossier.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			InputFilter[] FilterArray = new InputFilter[1];
		    FilterArray[0] = new InputFilter.LengthFilter(10);
		    mEditTextDossier.setFilters(FilterArray);
			break;
		}

		mTextViewTitle.setText(DataManager.getInstance(mContext)
				.getCurrentItemToEdit());
		// The read-only view shows the old value as stored, while in phone mode the edit field
		// gets the same value with its spaces removed.
		mTextViewDossier.setText(DataManager.getInstance(mContext)
				.getCurrentOldValueToEdit());
		if (DataManager.getInstance(mContext).getCurrentEditMode() == Consts.EDIT_MODE_PHONE){
			String val = formatPhoneNumber(DataManager.getInstance(mContext).getCurrentOldValueToEdit());
			mEditTextDossier.setText(val);
		} else {
			mEditTextDossier.setText(DataManager.getInstance(mContext).getCurrentOldValueToEdit());						
		}

		// When opened with IS_EDITING_EXTRA, the screen starts in edit mode but the right button
		// keeps the label passed in the extras.
		if (isEditing) {
			mTextViewDossier.setVisibility(View.GONE);
			mEditTextDossier.setVisibility(View.VISIBLE);
			mEditTextDossier.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEditTextDossier,
					InputMethodManager.SHOW_IMPLICIT);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from DateEffetActivity is passed on. A cancelled return leaves
		// this screen open for another try.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/** 
	 * return formatted phone number without spaces
	 */
	public static final String formatPhoneNumber(String target){
	    // Null or empty input gives "", so this method never returns null.
	    if (TextUtils.isEmpty(target)){
	        return "";
	    }else {
	        // Removes every run of whitespace, including tabs and line breaks, not just single
	        // spaces.
	        return target.replaceAll("\\s+","");
	    }
	}
	
	/*** Validate given email 
	*/
	public final static boolean isValidEmail(CharSequence target) {
	    // Null or empty text is rejected before the platform email pattern runs.
	    if (TextUtils.isEmpty(target)) {
	        return false;
	    } else {
	        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	    }
	}
	
	/**
	 * Accepts an optional leading '+' followed only by digits. Callers pass the result of
	 * formatPhoneNumber, which is never null.
	 */
	public static final boolean isValidPhoneNumber(String phoneNumber) {
		
		String regexStr = "^[+]?[0-9]{10,13}$";
		boolean isValid = false;
		
		// The length test also counts the '+', so with a plus sign only 10 to 12 digits pass. For
		// example, "+33612345678" (12 characters) passes, while a plus sign with 13 digits is 14
		// characters and fails.
		if (phoneNumber.length() >= 10 && phoneNumber.length() <= 13 && phoneNumber.matches(regexStr))
		    isValid = true;
		
		return isValid;
		
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    Log.d("TIME PAUSED","==========>"+System.currentTimeMillis());
	    // The pause time is not updated while a disconnect is in progress, so the stored timestamp
	    // stays as it was when the timeout happened.
	    if (!DataManager.getInstance(mContext).isOnDisconnectAction())
	    	DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    long resumeTime = System.currentTimeMillis();
	    // disconnect after 10 minutes in background
	    if ((resumeTime - DataManager.getInstance(mContext).getCurrentTimePaused()) > 600000L){
	        Log.d("DISCONNECT TIME","==========>" + resumeTime);
	        // Sets the shared disconnect flag before closing, which stops the onPause calls that
	        // follow from overwriting the pause time.
	        DataManager.getInstance(mContext).setOnDisconnectAction(true);
	        finish();
	    }
	}

}
