/*
 * Login screen that authenticates the user and then routes them to the main screen or through
 * required account-update screens. On start it restores a saved login from private preferences,
 * which the "save identifiers" toggle controls. The access button calls balooClient's SOAP
 * authentication, and the String callback reads the current Assure from the DataManager singleton.
 * If the consultation rights reach 100, the code uses the email and temp-password value to decide
 * between opening MainActivity directly and showing an alert. That alert chains into email
 * editing, password editing, or both, and onActivityResult continues the chain when each screen
 * returns.
 */
package com.aldelix.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Window;
import com.aldelix.R;
import com.aldelix.data.Consts;
import com.aldelix.data.DataManager;
import com.aldelix.model.Assure;
import com.aldelix.webservices.balooClient;
import com.smartapp.utils.QuickAlert;
import com.smartapp.utils.Utils;

import java.util.Vector;

import org.droidparts.widget.ClearableEditText;

public class Accueil extends SherlockFragmentActivity {
	
	private ClearableEditText mEditTextLogin;
	private ClearableEditText mEditTextPassword;
	
	private ToggleButton mCheckBoxIdentifiants;
	private ProgressDialog mProgress;
	private ImageView mImageviewBtnAcceder;
	private ImageView mImageViewBtnAddUser;
	private ImageView mImageViewBtnLostPassword;
	
	/**
	 * Mirrors the toggle state, and the access click reads it to decide whether to persist the
	 * login. At startup it becomes true only when a saved login is restored.
	 */
	private boolean isSaveIdentifiants;
	/**
	 * Request codes that let onActivityResult tell which edit screen has returned.
	 */
	public static final int	REQUEST_EMAIL = 10;
	public static final int REQUEST_PASSWORD = 20;
	
	
	private SharedPreferences prefs;	
	private Context mContext;
	
	/**
	 * Values compared with Assure.getTempPassValue(). Zero means no password change is needed, and
	 * 2 selects the complexity-specific messages. Any other value counts as requiring a change and
	 * gets the generic messages.
	 */
	private static final int TEMP_PASSWORD_IGNORED = 0;
	private static final int TEMP_PASSWORD_DUE_TO_COMPLEXITY = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Indeterminate progress feature (Sherlock long variant)
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(R.layout.activity_accueil);
	    mContext = this;
	    DataManager.getInstance(mContext)
				.setOnDisconnectAction(false);
		// Holds the "isSaveId" and "login" keys, which the restore block below and the access
		// click handler share.
		prefs = getSharedPreferences("com.aldelix",
				Context.MODE_PRIVATE);
		mProgress = new ProgressDialog(mContext);
		mProgress.setTitle("Veuillez patienter");
		mProgress.setMessage("Chargement en cours...");
		mEditTextLogin = (ClearableEditText) findViewById(R.id.editTextLogin);
		mEditTextPassword = (ClearableEditText) findViewById(R.id.editTextPassword);
		mEditTextPassword.setTypeface(Typeface.DEFAULT);
		mImageviewBtnAcceder = (ImageView) findViewById(R.id.imageViewBtnAcceder);
		mImageViewBtnAddUser = (ImageView) findViewById(R.id.imageViewButtonAddUser);
		mImageViewBtnLostPassword = (ImageView) findViewById(R.id.imageViewButtonLostpassword);
		mCheckBoxIdentifiants = (ToggleButton) findViewById(R.id.checkBoxIdentifiants);
		
		// The login is restored only when the flag exists and is true and a non-empty "login"
		// string is stored. In every other case the field stays empty and isSaveIdentifiants stays
		// false.
		if(prefs.contains("isSaveId")){
			if(prefs.getBoolean("isSaveId", false)){
				if(prefs.contains("login")){
					if(!Utils.isNullOrEmpty(prefs.getString("login", ""))){
						mEditTextLogin.setText(prefs.getString("login", ""));
						mCheckBoxIdentifiants.setChecked(true);
						isSaveIdentifiants = true;
					}
				}
			}
		}
		
		mImageviewBtnAcceder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utils.isNullOrEmpty(mEditTextLogin) &&
						!Utils.isNullOrEmpty(mEditTextPassword)){
					// When saving is off, only the flag is cleared. The stored login stays in
					// preferences but is never restored, because the restore block checks the flag
					// first.
					if(isSaveIdentifiants){
						prefs.edit().putBoolean("isSaveId", true).commit();
						prefs.edit().putString("login", mEditTextLogin.getText().toString()).commit();
					}else{
						prefs.edit().putBoolean("isSaveId", false).commit();
					}
					// The dialog is shown before the asynchronous call and dismissed in the String
					// callback, the only overload that handles the authentication result.
					mProgress.show();
					balooClient.getInstance().getAuthentificationWithSoap(
						mContext,
						mEditTextLogin.getText().toString(),
						mEditTextPassword.getText().toString(),
						new balooClient.OnFinishClientListener() {
							
							@Override
							public void onFinishClient(boolean response, Vector vector) {}
							
							@Override
							public void onFinishClient(boolean response) {}
							
							@Override
							public void onFinishClient(boolean response, String retour) {
								// An exception from dismiss is swallowed, so the result handling
								// below still runs.
								try{
									if(mProgress != null)
										mProgress.dismiss();
								} catch (Exception ex) {}
				
								if(response){
									Assure mAssure = DataManager.getInstance(mContext).getmCurrentAssure();
									Log.d("DROITS DE CONSULTATION", "==========>" + mAssure.getDroitsDeConsultation());
									// Rights below 100 keep the user on this screen and show the
									// Assure's own retour message.
									if(mAssure.getDroitsDeConsultation() >= 100){
										DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
										Log.d("ID ASSURE", "==========>" + mAssure.getIdAssure());
										
										final String email = mAssure.getEmail();
										final boolean hasEmail = email != null && !email.trim().isEmpty();
										final int tempPassValue = mAssure.getTempPassValue();
										final boolean ignoreTempPassword = tempPassValue == TEMP_PASSWORD_IGNORED;
										// Example: a value of 0 with an email opens MainActivity
										// at once. A value of 2 without an email shows the
										// "WithMail" warning, and 1 with an email shows the
										// generic password warning. A value of 0 without an email
										// shows the generic mail warning, and any non-zero value
										// other than 2 without an email falls to the combined
										// mail-and-password warning.
										if (ignoreTempPassword && hasEmail) {
											startMainActivity();
										} else {
											final String msgToShow;
											
											// Display adapted message
											if(tempPassValue == TEMP_PASSWORD_DUE_TO_COMPLEXITY && hasEmail)
												msgToShow = getString(R.string.accueil_securityWarningMessage);
											else if(tempPassValue == TEMP_PASSWORD_DUE_TO_COMPLEXITY && !hasEmail)
                                            	msgToShow =getString(R.string.accueil_securityWarningMessageWithMail);
											else if(hasEmail && !ignoreTempPassword) // We may add request for password only here. We treat the email thereafter
												msgToShow = getString(R.string.accueil_securityGenericWarningPassword);
											else if(!hasEmail && ignoreTempPassword) // Asking for email only
                                            	msgToShow = getString(R.string.accueil_securityGenericWarningMail);
											else
												msgToShow =	getString(R.string.accueil_securityGenericWarningMailPassword);
											
											
                            				// The alert cannot be cancelled, so pressing Ok is the
                            				// only way to reach launchRequiredUpdatesOperation.
                            				QuickAlert alert = new QuickAlert(mContext);
                            				alert.setMessage(msgToShow);
                            				alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialogInterface, int which) {
													launchRequiredUpdatesOperation(ignoreTempPassword,hasEmail);
												}
											});
                            				alert.setCancelable(false);
                            				alert.show();
										}
									}else{
										showDroitsAlert(mAssure.getRetour());
									}
								}else{
									// A non-empty server message is shown as is. Otherwise a
									// generic message says the remote server could not be reached.
									if(!Utils.isNullOrEmpty(retour)){
										QuickAlert alert = new QuickAlert(mContext);
										alert.setMessage(retour);
										alert.setNeutralButton("Ok", null);
										alert.show();
									}else{
										QuickAlert alert = new QuickAlert(mContext);
										alert.setMessage("Impossible de contacter le serveur distant.");
										alert.setNeutralButton("Ok", null);
										alert.show();
									}
								}
							}
							
							@Override
							public void onFinishClient(boolean response, String message1, String message2) {}
						});
				}else if(Utils.isNullOrEmpty(mEditTextLogin) ||
						Utils.isNullOrEmpty(mEditTextPassword)){
					showDroitsAlert("Merci de saisir l'ensemble des informations");
				}
			}
		});
		
		mImageViewBtnAddUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, CreationCompteProfilActivity.class);
				startActivity(i);
			}
		});
		
		mImageViewBtnLostPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A confirmation comes first, and only the positive button opens the web page in
				// an external viewer.
				QuickAlert alert = new QuickAlert(mContext);
				alert.setMessage("Vous allez être redirigé sur la version web de baloo.");
				alert.setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mProgress.show();
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("https://portal.example/"));
						startActivity(i);
					}
				});
				
				alert.setNegativeButton("Annuler", null);
				
				alert.show();
			}
		});
		
		// Only the in-memory flag changes here. Preferences are written on the next access click
		// that has both fields filled.
		mCheckBoxIdentifiants.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isSaveIdentifiants = true;
				}else{
					isSaveIdentifiants = false;
				}
			}
		});
	}
	
	
	/**
	 * A missing email is handled first. When a password change is also required,
	 * onEmailActivitySuccessResult starts the password screen after the email screen succeeds.
	 */
	private void launchRequiredUpdatesOperation(boolean ignoreTempPassword, boolean hasEmail) {
		if (!hasEmail)
			startEmailEditActivityForResult(ignoreTempPassword);
		else
			startPasswordEditActivityForResult();
		
	}


	protected void startMainActivity() {
		Intent i = new Intent(mContext, MainActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * The back button and confirmation dialog are turned off and the title is left empty. The
	 * result returns under REQUEST_PASSWORD.
	 */
	private void startPasswordEditActivityForResult() {
		final Intent intent = new Intent(mContext, ModifMotDePasseActivity.class);
		intent.putExtra("displayBackButtonExtra", false);
		intent.putExtra("titleExtra", "");
		intent.putExtra("displayConfirmationDialogExtra", false);
		startActivityForResult(intent, REQUEST_PASSWORD);
	}
	
	private void startEmailEditActivityForResult(boolean ignoreTempPassword) {
		
		// The tag set here is the key that onEmailActivitySuccessResult later uses to read the
		// email from the result Intent.
		DataManager.getInstance(mContext).setCurrentItemToEdit("email");
		DataManager.getInstance(mContext).setCurrentTag("email");
		DataManager.getInstance(mContext).setCurrentEditMode(Consts.EDIT_MODE_MAIL);
		final Intent intent = new Intent(mContext, EditDossierActivity.class);
		
		intent.putExtra("displayBackButtonExtra", false);
		intent.putExtra("isEditingExtra", true);
		intent.putExtra("titleExtra", "");
		intent.putExtra("skipDateActivityExtra", true);
		// The label reads "Suivant" when a password step follows and "Terminer" when the email is
		// the last step.
		if(!ignoreTempPassword)
			intent.putExtra("rightButtonTextExtra", "Suivant");
		else
			intent.putExtra("rightButtonTextExtra", "Terminer");
		
		startActivityForResult(intent, REQUEST_EMAIL);
	}

	private void showDroitsAlert(String message){
		QuickAlert alert = new QuickAlert(mContext);
		alert.setMessage(message);
		alert.setNeutralButton("Ok", null);
		alert.show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The pause time is recorded on every pause, just as it is right after a successful login.
		DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancel, does nothing and leaves the user on
		// the login screen.
		if(requestCode == REQUEST_EMAIL) {
			if (resultCode == RESULT_OK) {
				onEmailActivitySuccessResult(data);
					
			} 
		} else if (requestCode == REQUEST_PASSWORD) {
			if (resultCode == RESULT_OK) {
				onPasswordActivitySuccessResult(data);
			}
		}
	}

	private void onPasswordActivitySuccessResult(Intent data) {
		// Just start main activity
		startMainActivity();
		
	}

	/**
	 * The returned email is stored on the current Assure. It is sent to the server only when no
	 * password change is needed. Otherwise the password screen runs next, and the email is not
	 * sent from here.
	 */
	private void onEmailActivitySuccessResult(Intent data) {
		Assure assure = DataManager.getInstance(mContext).getmCurrentAssure();
		final String email = data.getStringExtra(DataManager.getInstance(mContext).getCurrentTag());
		assure.setEmail(email);
		final int tempPassValue = assure.getTempPassValue();
		final boolean ignoreTempPassword = tempPassValue == TEMP_PASSWORD_IGNORED;
		if(ignoreTempPassword) {
		// We update the email if needed
			mProgress.show();
			String id = String.valueOf(assure.getIdAssure());
			String nom = assure.getNom();
			balooClient client = balooClient.getInstance();
			// Sends the id, name and new email, with two empty strings and null for the other
			// parameters. On success a confirmation alert leads to MainActivity, and on failure
			// the user stays here.
			client.updateRequiredInformations(mContext, id, "", "",email, nom, null, new balooClient.OnFinishClientListener() {
				
				@Override
				public void onFinishClient(boolean response, Vector vector) {}
				
				@Override
				public void onFinishClient(boolean response) {
					// The boolean-only callback forwards to the String overload with an empty
					// message, so both overloads share the same dismissal and result handling.
					onFinishClient(response,"");
				}
				
				@Override
				public void onFinishClient(boolean response, String retour) {
					mProgress.dismiss();
					if(response) {
						QuickAlert alert = new QuickAlert(mContext);
        				alert.setMessage("Nous avons bien pris en compte vos modifications.");
        				alert.setNeutralButton(getString(R.string.all_OkText), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								startMainActivity();
							}
						});
        				alert.show();
					} else {
						showDroitsAlert("Impossible de contacter le serveur distant");
					}
				}
				
				@Override
				public void onFinishClient(boolean response, String message1, String message2) {}
			});
			
		} else {
			// Otherwise launch the temp password change activity
			startPasswordEditActivityForResult();
		}
	}
}
