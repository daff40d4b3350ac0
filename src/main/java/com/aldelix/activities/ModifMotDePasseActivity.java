/*
 * Lets the insured person change their password. The action bar's right button runs
 * doTerminateAction, which checks the three fields in a fixed order and, through an optional
 * confirmation dialog, reaches doUpdatePassword. That method sends the old and new passwords with
 * the current Assure from DataManager to the web client and shows the outcome in a dialog. Launch
 * extras choose whether the back button and the confirmation dialog appear and which title is
 * shown. On success the in-memory Assure gets the new password and the screen finishes with
 * RESULT_OK.
 */
package com.aldelix.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.data.DataManager;
import com.aldelix.model.Assure;
import com.aldelix.utils.PasswordUtils;
import com.aldelix.webservices.balooClient;
import com.smartapp.utils.QuickAlert;

import java.util.Vector;

import org.droidparts.widget.ClearableEditText;

public class ModifMotDePasseActivity extends SherlockActivity {
	
	private Context mContext;
	
	/**
	 * Boolean extra, true when absent; false hides the action bar back button.
	 */
	public static final String DISPLAY_BACK_EXTRA = "displayBackButtonExtra";
	private boolean displayBackButton;
	
	/**
	 * Boolean extra, true when absent; false sends the update as soon as the checks pass, without
	 * asking.
	 */
	public static final String DISPLAY_CONFIRMATION_DIALOG_EXTRA = "displayConfirmationDialogExtra";
	private boolean displayconfirmationDialog;
	
	/**
	 * Created in onCreate and shown for the length of the server call; the two message callbacks
	 * dismiss it before showing their result dialog.
	 */
	private ProgressDialog mProgress;

	public static final int REQUEST_PASSWORD = 70;

    /**
     * Optional string extra; when missing, the title falls back to the string resource.
     */
    public static final String TITLE_EXTRA = "titleExtra";

	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_modif_password);
		
		mContext = this;

		final Intent intent = getIntent();
		displayBackButton = intent.getBooleanExtra(DISPLAY_BACK_EXTRA, true);
		displayconfirmationDialog = intent.getBooleanExtra(DISPLAY_CONFIRMATION_DIALOG_EXTRA, true);


		// Inflated without a parent because the action bar takes it as its custom view below.
		final RelativeLayout customView = (RelativeLayout) ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_action_bar_title, null);
		
		TextView terminateButton = (TextView) customView.findViewById(R.id.right_btn);
		terminateButton.setText(R.string.modifMotDePasseActivity_rightButtonText);



        final TextView titleBarTxt = (TextView) customView.findViewById(R.id.title_txt);
        String title = intent.getStringExtra(TITLE_EXTRA);
        if(title==null) {
            title = getString(R.string.modifMotDePasseActivity_titleBarText);
        }
        titleBarTxt.setText(title);

		ImageView backButton = (ImageView) customView.findViewById(R.id.back_btn);
		if(displayBackButton){
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
                    finish();
				}
			});
		}else{
			backButton.setVisibility(View.GONE);
		}
				
		terminateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doTerminateAction();
			}
		});

		ActionBar.LayoutParams params = new ActionBar.LayoutParams( ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));

		getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customView, params);

		mProgress  = new ProgressDialog(mContext);
		mProgress.setTitle("Veuillez patienter");
		mProgress.setMessage("Mise à jour en cours...");

    }
	
	/**
	 * Checks run in order and stop at the first failure, so only one alert shows: confirm mismatch
	 * first, then a weak password, then new equal to old. Example: new "Abcdefg1" and confirm
	 * "Abcdefg2" give the mismatch alert without the strength check running.
	 */
	private void doTerminateAction() {
		if(!isNewAndConfirmSamePassword()){
			showAlert(getString(R.string.modifMotDePasseActivity_newConfirmDifferentMessage));
		}else if(!isValidPassword()){
			showAlert(getString(R.string.modifMotDePasseActivity_invalidPasswordMessage));
		}else if(isOldAndNewSamePassword()){
			showAlert(getString(R.string.modifMotDePasseActivity_newOldSameMessage));
		}else{
			if(displayconfirmationDialog){
				QuickAlert confirmationDialog = new QuickAlert(mContext);
				confirmationDialog.setMessage("Confirmez-vous la modification de votre mot de passe ?");
				confirmationDialog.setNegativeButton("Annuler", null);
				// Cancel has no listener and only closes the dialog; Ok alone goes on to the
				// update.
				confirmationDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doUpdatePassword();
					}
				});
				confirmationDialog.show();
			}else{
				doUpdatePassword();
			}
		}
	}
	
	private void doUpdatePassword() {
     // The progress dialog is shown before the fields are read and stays up until the callback
     // answers.
     mProgress.show();
     balooClient bcl = balooClient.getInstance();
     ClearableEditText editTextNew = (ClearableEditText) findViewById(R.id.editTextModifProfilNouveauMotDePasse);
     ClearableEditText editTextOld = (ClearableEditText) findViewById(R.id.editTextModifProfilAncienMotDePasse);


     final String passwordNew = editTextNew.getText().toString();
     final String passwordOld = editTextOld.getText().toString();
     // Requires a current Assure in DataManager; its id, email and name go with the request.
     final Assure assure = DataManager.getInstance(mContext).getmCurrentAssure();
     final String assureId = String.valueOf(assure.getIdAssure());
     final String assureEmail = assure.getEmail();
     final String assureName = assure.getNom();
     String assureNewPassword = null;


     bcl.updateRequiredInformations(mContext, assureId, passwordOld, passwordNew, assureEmail, assureName, assureNewPassword, new balooClient.OnFinishClientListener() {
          @Override
          public void onFinishClient(boolean isOK) {
              // Delegates with an empty message, so a failure without a message falls into the
              // generic error branch rather than the old-password one.
              onFinishClient(isOK, "");
          }

          @Override
          public void onFinishClient(boolean isOK, String message) {
              mProgress.dismiss();
              if (isOK) {
                  QuickAlert confirmationDialog = new QuickAlert(mContext);
                  confirmationDialog.setMessage("Nous avons bien pris en compte vos modifications, vous allez recevoir un email de confirmation.");
                  confirmationDialog.setNeutralButton(getString(R.string.all_OkText), new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           // The result intent carries no data; callers learn of success only
                           // through RESULT_OK.
                           Intent returnIntent = new Intent();
                           setResult(RESULT_OK, returnIntent);
                           finish();
                       }
                  });
                  // The cached Assure takes the new password as soon as the server accepts it,
                  // before the user dismisses the dialog.
                  assure.setPassword(passwordNew);
                  confirmationDialog.show();
              } else {
                  // "ORIGINALKO" is the one message with its own text, telling the user the old
                  // password was wrong; any other message, including an empty one, gets the
                  // generic error.
                  if (message.equals("ORIGINALKO")) {
                      QuickAlert confirmationDialog = new QuickAlert(mContext);
                      confirmationDialog.setMessage("L'ancien mot de passe est incorrect.");
                      confirmationDialog.setNeutralButton("Ok", null);
                      confirmationDialog.show();
                  }  else{
                      QuickAlert confirmationDialog = new QuickAlert(mContext);
                      confirmationDialog.setMessage("Erreur lors de la modification du mot de passe. Veuillez nous contacter.");
                      confirmationDialog.setNeutralButton("Ok", null);
                      confirmationDialog.show();
                  }
              }
          }

		@Override
		public void onFinishClient(boolean isOK, Vector data) {
		}
         @Override
		 public void onFinishClient(boolean isOK, String message, String okMessage) {
          }
        });
     }
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);

	}
	/**
	 * Rejects anything under 8 characters before calling PasswordUtils.isPassWordCompliant, so a
	 * 7-character entry fails without reaching it, while an 8-character one must still pass that
	 * check.
	 */
	private boolean isValidPassword(){
		boolean isValid = true;
		
		ClearableEditText editTextNew = (ClearableEditText) findViewById(R.id.editTextModifProfilNouveauMotDePasse);
		String passwordNew = editTextNew.getText().toString();
		
		if(passwordNew.length()<8){
			isValid = false;
		}else{
			if(!PasswordUtils.isPassWordCompliant(passwordNew)){
				isValid = false;
			}
		}
		return isValid;
	}
	
	/**
	 * Exact, case-sensitive comparison: "Secret12" and "secret12" count as different, so that
	 * change is allowed.
	 */
	private boolean isOldAndNewSamePassword(){
		ClearableEditText editTextNew = (ClearableEditText) findViewById(R.id.editTextModifProfilNouveauMotDePasse);
		ClearableEditText editTextOld = (ClearableEditText) findViewById(R.id.editTextModifProfilAncienMotDePasse);
		
		String passwordNew = editTextNew.getText().toString();
		String passwordOld = editTextOld.getText().toString();
		
		return passwordNew.equals(passwordOld);		
	}
	
	/**
	 * Also exact; it runs first in doTerminateAction, so two empty fields pass here and then fail
	 * the length check.
	 */
	private boolean isNewAndConfirmSamePassword(){
		ClearableEditText editTextNew = (ClearableEditText) findViewById(R.id.editTextModifProfilNouveauMotDePasse);
		ClearableEditText editTextConfirm = (ClearableEditText) findViewById(R.id.editTextModifProfilConfirmationMotDePasse);
		
		String passwordNew = editTextNew.getText().toString();
		String passwordConfirm = editTextConfirm.getText().toString();
		
		return passwordNew.equals(passwordConfirm);
	}
	
	/**
	 * Single-button alert used for the validation failures; its Ok only closes it.
	 */
	private void showAlert(String message) {
		QuickAlert alert = new QuickAlert(mContext);
		alert.setMessage(message);
		alert.setNeutralButton("Ok", null);
		alert.show();
	}	
}
