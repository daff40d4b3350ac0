/*
 * Edits one value during account creation. DataManager's current edit mode chooses the kind of
 * value, and its current item to edit supplies the label. onCreate sets input types, filters and
 * the prompt for that mode and prefills the old value. The action bar Ok button validates by mode;
 * on success it stores the result in DataManager and finishes with RESULT_OK for the caller to
 * read. Password mode also shows a confirmation field, and both values are stored. onPause records
 * the pause time in DataManager for the shared inactivity timeout.
 */
package com.aldelix.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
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
import com.aldelix.utils.PasswordUtils;
import com.aldelix.widget.FontTextView;
import com.smartapp.utils.QuickAlert;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.droidparts.widget.ClearableEditText;

public class EditCreationActivity extends SherlockActivity {

	private boolean isEditing;

	private ClearableEditText mEditTextCreation;
	private FontTextView mTextViewTitle;
	private TextView mTextViewActionBarModifier;
	private TextView mTextViewSentence;
	private TextView mTextViewReglesMdp;
	private TextView mTextViewConfirmMdp;
	private ClearableEditText mEditTextConfirmMdp;

	private Context mContext;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//init context
		mContext = this;

		//ajout layout de title dans l'actionbar
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RelativeLayout customView = (RelativeLayout) inflater.inflate(R.layout.custom_action_bar_title, null);
		ImageView backButton = (ImageView) customView.findViewById(R.id.back_btn);
		mTextViewActionBarModifier = (TextView) customView.findViewById(R.id.right_btn);
		// The right-hand action bar button is reused as the submit button.
		mTextViewActionBarModifier.setText("Ok");

		TextView title = (TextView) customView.findViewById(R.id.title_txt);
		title.setText("créer mon compte");

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		mTextViewActionBarModifier.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// EDIT_MODE_PASSWORD stores both the password and its confirmation. The NUMSS, MAIL and
				// PHONE modes are validated first. Any other mode is accepted as typed.
				if (DataManager.getInstance(mContext).getCurrentEditMode() == Consts.EDIT_MODE_PASSWORD) {
					if (isValidPassword()) {
						// The confirmation is stored too, in the separate "Bis" slot, so the
						// caller can read both values.
						DataManager.getInstance(mContext).setCurrentEditedValue(mEditTextCreation.getText().toString());
						DataManager.getInstance(mContext).setCurrentEditedvalueBis(mEditTextConfirmMdp.getText().toString());
						setResult(Activity.RESULT_OK);
						finish();
					}
					else {
						showAlert("Votre mot de passe doit être composé de 8 caractères minimum et doit contenir trois des quatre spécificités suivantes : majuscule, minuscule, chiffre, caractère spécial.");
					}
				} else if (DataManager.getInstance(mContext).getCurrentEditMode() == Consts.EDIT_MODE_NUMSS) {
					if (isValidNumSecu(mEditTextCreation.getText().toString())) {
						DataManager.getInstance(mContext).setCurrentEditedValue(mEditTextCreation.getText().toString());
						setResult(Activity.RESULT_OK);
						finish();
					}
					else {
						showAlert("Début du N°SS incorrect, Veuillez saisir les 8 premiers chiffres du N° SS.");
					}
				} else if (DataManager.getInstance(mContext).getCurrentEditMode() == Consts.EDIT_MODE_MAIL) {
					if (isValidEmail(mEditTextCreation.getText().toString())) {
						DataManager.getInstance(mContext).setCurrentEditedValue(mEditTextCreation.getText().toString());
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						showAlert("Adresse email incorrecte");
					}
				}
				else if (DataManager.getInstance(mContext).getCurrentEditMode() == Consts.EDIT_MODE_PHONE) {
					if (isValidPhoneNumber(mEditTextCreation.getText().toString())) {
						DataManager.getInstance(mContext).setCurrentEditedValue(mEditTextCreation.getText().toString());
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						showAlert("Numéro de téléphone incorrect");
					}
				}
				else {
					DataManager.getInstance(mContext).setCurrentEditedValue(mEditTextCreation.getText().toString());
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		});

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.white)));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(customView,params);

		setContentView(R.layout.activity_edit_creation);

		mTextViewTitle = (FontTextView) findViewById(R.id.textViewTitleEditCreation);
		mEditTextCreation = (ClearableEditText) findViewById(R.id.editTextCreationEdit);
		mTextViewSentence = (TextView) findViewById(R.id.textViewEditSentence);
		mTextViewReglesMdp = (TextView) findViewById(R.id.textViewReglesMdp);
		mTextViewConfirmMdp = (TextView) findViewById(R.id.textViewEditConfirmMdp);
		mEditTextConfirmMdp = (ClearableEditText) findViewById(R.id.editTextCreationEditConfirmMdp);

		// EDIT_MODE_LETTERS allows only ASCII letters and spaces.
		if (DataManager.getInstance(mContext).getCurrentEditMode() == Consts.EDIT_MODE_LETTERS) {
			List<InputFilter> filters = new ArrayList<InputFilter>();

			filters.add(new InputFilter() {

				@Override
				public CharSequence filter(CharSequence src, int start,
						int end, Spanned dst, int dstart, int dend) {

					// An empty source is a deletion and must pass, or backspace would stop
					// working. Any other insertion is kept whole or dropped whole. Typing "a"
					// passes, but pasting "Jean-Luc" or typing "é" inserts nothing, since the
					// pattern allows only ASCII letters and spaces.
					if (src.equals("") || src.toString().matches("[a-zA-Z ]+")) {
						return src;
					}
					return "";
				}
			});

			// Compared with the exact labels "nom" and "prénom"; other letters-only items get no
			// length cap.
			if ("nom".equals(DataManager.getInstance(mContext).getCurrentItemToEdit()) ||
					"prénom".equals(DataManager.getInstance(mContext).getCurrentItemToEdit())) {
				filters.add(new InputFilter.LengthFilter(80));
			}
			mEditTextCreation.setFilters(filters.toArray(new InputFilter[filters.size()]));
		}
		
		// A setFilters call in these cases replaces the whole filter list. Only EDIT_MODE_LETTERS sets
		// filters above, so none are lost.
		switch (DataManager.getInstance(mContext).getCurrentEditMode()) {
		case Consts.EDIT_MODE_PASSWORD:
			mEditTextCreation.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mEditTextConfirmMdp.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mTextViewReglesMdp.setVisibility(View.VISIBLE);
			mTextViewConfirmMdp.setVisibility(View.VISIBLE);
			mEditTextConfirmMdp.setVisibility(View.VISIBLE);
			break;
		case Consts.EDIT_MODE_NUMBER:
			mEditTextCreation.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			break;
		case Consts.EDIT_MODE_MAIL:
			// Mail input is capped at 50 characters.
			mEditTextCreation.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
			mEditTextCreation.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case Consts.EDIT_MODE_PHONE:
			mEditTextCreation.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(10);
			// Capped at 10 characters. isValidPhoneNumber accepts 10 to 13, so typed input can
			// pass only at exactly 10 digits.
			mEditTextCreation.setFilters(FilterArray);
			break;
		case Consts.EDIT_MODE_NUMSS:
			InputFilter[] FilterArrayNum = new InputFilter[1];
			FilterArrayNum[0] = new InputFilter.LengthFilter(8);
			// Capped at 8 characters, the exact length isValidNumSecu requires.
			mEditTextCreation.setFilters(FilterArrayNum);
			break;
		default:
			break;
		}

		mTextViewTitle.setText(DataManager.getInstance(mContext).getCurrentItemToEdit());
		// Prefilled after the filters are set. TextView.setText runs the text through them, so an
		// old value that is too long is cut, and in letters mode one with a disallowed character
		// is dropped.
		mEditTextCreation.setText(DataManager.getInstance(mContext).getCurrentOldValueToEdit());

		if (DataManager.getInstance(mContext).getCurrentEditMode() == Consts.EDIT_MODE_NUMSS) {
			mTextViewSentence.setText("SAISISSEZ LES 8 PREMIERS CHIFFRES DU N° SECU");

		} else {
			// The upper-cased label fills the prompt; a label of "nom" gives "SAISISSEZ VOTRE
			// NOM".
			mTextViewSentence.setText("SAISISSEZ VOTRE " + DataManager.getInstance(mContext).getCurrentItemToEdit().toUpperCase());
		}
	}

	
	/**
	 * Checks in order: equal to the confirmation, at least 8 characters, then
	 * PasswordUtils.isPassWordCompliant for the rest. "Abc12345" against "Abc1234" fails at the
	 * equality test before length is checked.
	 */
	private boolean isValidPassword() {

		String newPassword = mEditTextCreation.getText().toString();
		String confirmPassword = mEditTextConfirmMdp.getText().toString();

		if (!newPassword.equals(confirmPassword)) {
			return false;
		} else if (newPassword.length() < 8) {
			return false;
		} else {
			return PasswordUtils.isPassWordCompliant(newPassword);
		}
	}

	private void showAlert(String errorMessage) {

		QuickAlert alert = new QuickAlert(mContext);
		alert.setMessage(errorMessage);
		alert.setNeutralButton("Ok", null);
		alert.show();
	}
	
	/**
	 * Only the length is checked. With the 8-character filter, "1234567" fails and any full 8
	 * characters pass.
	 */
	private boolean isValidNumSecu (String numSecu) {
		if (numSecu.length() == 8) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isValidEmail (String value) {
		Pattern EMAIL_ADDRESS_PATTERN = Pattern
				.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
						"\\@" +
						"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
						"(" +
						"\\." +
						"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
						")+"
						);
		return EMAIL_ADDRESS_PATTERN.matcher(value).matches();
	}

	/**
	 * The optional leading + counts toward the 13-character limit. "0612345678" (10) and
	 * "+33612345678" (12) pass. "+061234567" is 10 characters but only 9 digits, so the regex
	 * rejects it.
	 */
	public static final boolean isValidPhoneNumber(String value) {
		String regexStr = "^[+]?[0-9]{10,13}$";

		if(value.length() < 10 || value.length() > 13 || !value.matches(regexStr))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("TIME PAUSED","==========>"+System.currentTimeMillis());
		// This screen writes the pause time whatever the disconnect flag says and has no onResume
		// timeout check of its own.
		DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
	}
	
	private void showKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditTextCreation, InputMethodManager.SHOW_IMPLICIT);
	}
}
