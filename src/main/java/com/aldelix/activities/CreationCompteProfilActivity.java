/*
 * Runs the account-creation form: each row of the layout opens a way to fill one profile field,
 * and the Valider button sends all fields to the server. The birth date comes from a date picker
 * and the security question from a list dialog, and both are kept in fields of this activity. Each
 * text field is edited in EditCreationActivity, launched for a result. The field label, old value
 * and edit mode go to that editor through the DataManager singleton, and onActivityResult reads
 * the edited value back from the same singleton. Submission needs allIsCompleted, a yes/no
 * confirmation and then an asynchronous balooClient call whose callbacks close the progress dialog
 * and show the outcome.
 */
package com.aldelix.activities;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.data.Consts;
import com.aldelix.data.DataManager;
import com.aldelix.webservices.balooClient;
import com.smartapp.utils.QuickAlert;
import com.smartapp.utils.Utils;

import java.util.Calendar;
import java.util.Vector;

public class CreationCompteProfilActivity extends SherlockActivity
{
	//REQUEST CODE
	private final static int REQUEST_NUMSECU = 42;
	/**
	 * Request codes for startActivityForResult; onActivityResult compares the returned code with
	 * them to pick which text view receives the edited value read from DataManager.
	 */
	private final static int REQUEST_NOM = 43;
	private final static int REQUEST_TELMOBILE = 44;
	private final static int REQUEST_EMAIL = 45;
	private final static int REQUEST_REPONSE = 46;
	private final static int REQUEST_MDP = 47;
	private final static int REQUEST_MDPCONFIRM = 48;
	private final static int REQUEST_PRENOM = 49;
	
	//CONTEXT
	private Context mContext;
	
	//BUTTONS
	private Button mButtonValider;
	private Button mButtonAnnuler;
	
	//TEXT VIEWS
	private TextView mTextViewDateNaissance;
	/**
	 * These views hold the current value of each field: allIsCompleted checks their text and the
	 * submit call sends it.
	 */
	private TextView mTextViewQuestionSecrete;
	private TextView mTextViewNumSecu;
	private TextView mTextViewNom;
	private TextView mTextViewPrenom;
	private TextView mTextViewTelMobile;
	private TextView mTextViewEmail;
	private TextView mTextViewReponse;
	private TextView mTextViewMotDePasse;
	/**
	 * Filled only with the second edited value after a password edit; it must be non-empty for
	 * allIsCompleted but is not part of the submitted data.
	 */
	private TextView mTextViewConfirmation;
	
	
	//PROGRESS DIALOG
	private ProgressDialog mProgress;
	
	//LINEAR LAYOUT FORM
	private LinearLayout mLinearLayoutDateNaissance;
	/**
	 * Each layout row is the click target that opens the editor for its field; the text views
	 * inside only display the result.
	 */
	private LinearLayout mLinearLayoutQuestionSecrete;
	private LinearLayout mLinearLayoutnumSecu;
	private LinearLayout mLinearLayoutNom;
	private LinearLayout mLinearLayoutPrenom;
	private LinearLayout mLinearLayoutTelMobile;
	private LinearLayout mLinearLayoutEmail;
	private LinearLayout mLinearLayoutReponse;
	private LinearLayout mLinearLayoutMotDePasse;
	private LinearLayout mLinearLayoutConfirmation;
	
	//DATE PICKER
	private int mYear;
	/**
	 * Reset to today's date on every click of the birth-date row, so the picker always opens on
	 * the current day, not on a date chosen earlier.
	 */
	private int mMonth;
	private int mDay;
	
	//DATE NAISSANCE
	private boolean dateNaissanceIsCompleted;
	/**
	 * Set only by the date picker, in the server format, e.g. "1985-03-07T00:00:00Z";
	 * dateNaissanceIsCompleted becomes true at the same moment.
	 */
	private String mDateNaissance;
	
	//QUESTION SECRETE
	private boolean questionSecreteIsCompleted;
	/**
	 * The dialog shows these questions in this order; the position picked maps to the 1-based
	 * index sent to the server.
	 */
	private final String mTabStringQuestionsSecretes[]={"Quelle est votre ville de naissance?","Quel est le prénom de votre meilleur(e) ami(e) d'enfance?","Quel est le nom de jeune fille de votre mère?","Comment s'appelait votre premier animal de compagnie?"};
	/**
	 * 1-based: list position 0 is stored as 1, so a chosen question is 1 to 4. The field stays at
	 * 0 until a choice is made, and questionSecreteIsCompleted guards against sending that.
	 */
	private int mIndexQuestionSecrete;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the findViewById calls below, or they would return null.
		setContentView(R.layout.activity_creation_compte_profil);
		
		//CONTEXT
		mContext=this;
		
		//CREATE CUSTOM ACTIONBAR
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; it is attached later through setCustomView with explicit layout
		// params.
		RelativeLayout v = (RelativeLayout) mInflater.inflate(R.layout.custom_action_bar_title, null);					
		ImageView imageViewBack = (ImageView) v.findViewById(R.id.back_btn);
		TextView textViewTitle=(TextView) v.findViewById(R.id.title_txt);
		TextView textViewRightBtn=(TextView) v.findViewById(R.id.right_btn);
		
		// The right-hand button of the shared title layout has no use on this screen, so it is
		// hidden.
		textViewRightBtn.setVisibility(View.GONE);
		
		textViewTitle.setText("créer mon compte");
		imageViewBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Leaves without calling setResult, so the caller gets Android's default
				// RESULT_CANCELED.
				finish();
			}
		});
		
        // FILL_PARENT in both directions makes the custom title view span the whole action bar.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
               LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Home, up and the default title are turned off so that only the custom view is drawn in
        // the bar.
        this.getSupportActionBar().setDisplayShowHomeEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        this.getSupportActionBar().setDisplayShowCustomEnabled(true);
        this.getSupportActionBar().setCustomView(v, params);
		
		//PROGRESS DIALOG
        mProgress=new ProgressDialog(mContext);
        mProgress.setTitle("Veuillez patienter");
        mProgress.setMessage("Chargement en cours...");
		
        //ASSOCIATE VIEW REFS FROM UI
		mButtonAnnuler=(Button) findViewById(R.id.buttonAnnulerCreationCompteProfil);
		mButtonValider=(Button) findViewById(R.id.buttonValiderCreationCompteProfil);
		mLinearLayoutnumSecu=(LinearLayout) findViewById(R.id.linearLayoutNumSecuProfil);
		mLinearLayoutNom=(LinearLayout) findViewById(R.id.linearLayoutNomProfil);
		mLinearLayoutPrenom=(LinearLayout) findViewById(R.id.linearLayoutPrenomProfil);
		mLinearLayoutTelMobile=(LinearLayout) findViewById(R.id.linearLayoutTelMobileProfil);
		mLinearLayoutEmail=(LinearLayout) findViewById(R.id.linearLayoutEmailProfil);
		mLinearLayoutReponse=(LinearLayout) findViewById(R.id.linearLayoutReponseProfil);
		mLinearLayoutMotDePasse=(LinearLayout) findViewById(R.id.linearLayoutMotDePasseProfil);
		mLinearLayoutConfirmation=(LinearLayout) findViewById(R.id.linearLayoutConfirmationProfil);
		mLinearLayoutDateNaissance=(LinearLayout) findViewById(R.id.linearLayoutDateNaissanceProfil);
		mLinearLayoutQuestionSecrete=(LinearLayout) findViewById(R.id.linearLayoutQuestionSecreteProfil);
		mTextViewDateNaissance=(TextView) findViewById(R.id.textViewDateNaissanceProfil);
		mTextViewQuestionSecrete=(TextView) findViewById(R.id.textViewQuestionSecreteProfil);
		mTextViewNumSecu=(TextView) findViewById(R.id.textViewNumSecuProfil);
		mTextViewNom=(TextView) findViewById(R.id.textViewNomProfil);
		mTextViewPrenom=(TextView) findViewById(R.id.textViewPrenomProfil);
		mTextViewTelMobile=(TextView) findViewById(R.id.textViewNumMobileProfil);
		mTextViewEmail=(TextView) findViewById(R.id.textViewEmailProfil);
		mTextViewReponse=(TextView) findViewById(R.id.textViewReponseProfil);
		mTextViewMotDePasse=(TextView) findViewById(R.id.editTextMotDePasseProfil);
		mTextViewConfirmation=(TextView) findViewById(R.id.editTextConfirmationProfil);
		
		//ANNULER
		mButtonAnnuler.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Cancel reports RESULT_OK, the same code as a successful creation, so the caller
				// cannot tell the two apart by result code alone.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		
		//VALIDER
		mButtonValider.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Nothing is sent until every field is filled; otherwise one generic error alert
				// is shown.
				if(allIsCompleted())
				{
					QuickAlert mAlert=new QuickAlert(mContext);
					mAlert.setMessage("Voulez-vous vraiment créer votre compte ?");
					mAlert.setPositiveButton("Oui", new DialogInterface.OnClickListener() 
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// Shown before the asynchronous call so the user sees activity until a
							// callback dismisses it.
							mProgress.show();
							// Argument order: social security number, birth date, last name, first
							// name, password, mobile, email, question index as a string (e.g.
							// "2"), then the answer. The confirmation text is not sent.
							balooClient.getInstance().setNewAccountWithSoap(mContext, mTextViewNumSecu.getText().toString(),
							mDateNaissance, mTextViewNom.getText().toString(), mTextViewPrenom.getText().toString(), mTextViewMotDePasse.getText().toString(),
							mTextViewTelMobile.getText().toString(), mTextViewEmail.getText().toString(), String.valueOf(mIndexQuestionSecrete), mTextViewReponse.getText().toString(), new balooClient.OnFinishClientListener() {
								
								@Override
								public void onFinishClient(boolean success) 
								{
									// Boolean-only variant: on success it shows the same
									// congratulation alert as the message variant; on failure it
									// does nothing.
									if(success)
									{
										// Finishing only from the alert's Ok button keeps the
										// screen open until the user has read the message.
										QuickAlert mAlert=new QuickAlert(mContext);
										mAlert.setMessage("Félicitations, votre compte baloo a été créé.\n Un email de confirmation avec vos identifiants de connexion vous a été envoyé.");
										mAlert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
											
											public void onClick(DialogInterface dialog, int which) 
											{
												setResult(Activity.RESULT_OK);
												finish();
											}
										});
										mAlert.show();
									}
								}
								
								// Left empty: this screen takes no action on the list or
								// two-message callback variants.
								@Override
								public void onFinishClient(boolean success, Vector items) 
								{								
								}
								
								@Override
								public void onFinishClient(boolean success, String message) 
								{
									// Dismissed first so the progress dialog disappears on success
									// and on failure alike.
									mProgress.dismiss();
									if(!success)
									{
										// Uses the server's message when there is one, otherwise a
										// generic "cannot reach server" text.
										if(!Utils.isNullOrEmpty(message))
											showAlert("Erreur", message);
										else
											showAlert("Erreur","Impossible de contacter le serveur distant ");
									}
									else
									{
										QuickAlert mAlert=new QuickAlert(mContext);
										mAlert.setMessage("Félicitations, votre compte baloo a été créé.\n Un email de confirmation avec vos identifiants de connexion vous a été envoyé.");
										mAlert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
											
											public void onClick(DialogInterface dialog, int which) 
											{
												setResult(Activity.RESULT_OK);
												finish();
											}
										});
										mAlert.show();
									}
								}

								@Override
								public void onFinishClient(boolean success, String message1,
										String message2) 
								{
								}
	
							} );
						}
					});
					// A null listener means "Non" only closes the dialog; nothing is sent.
					mAlert.setNegativeButton("Non", null);
					mAlert.show();
				}
				else
					showAlert("Erreur", "Merci de saisir l’ensemble des informations");
			}
		});
		
		//DATE NAISSANCE
		mLinearLayoutDateNaissance.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// A new Calendar holds the current date and time, so the picker's starting values
				// are always today.
				final Calendar c = Calendar.getInstance();
		        mYear = c.get(Calendar.YEAR);
		        mMonth = c.get(Calendar.MONTH);
		        mDay = c.get(Calendar.DAY_OF_MONTH);
		        final DatePickerDialog dpd=new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
		        	
		        	@Override
		        	public void onDateSet(DatePicker view, int year,
		        			int monthOfYear, int dayOfMonth) 
		        	{
		        		String month;
		        		String day;
		        		String yearText=String.valueOf(year);
		        		
		        		// DatePicker months are 0-based, so 1 is added before padding: March gives
		        		// monthOfYear 2, hence "03". Days below 10 are padded the same way, so 7
		        		// becomes "07".
		        		if((monthOfYear+1)<10)
		        			month="0"+String.valueOf(monthOfYear+1);
		        		else
		        			month=String.valueOf(monthOfYear+1);
		        		
		        		if(dayOfMonth<10)
		        			day="0"+String.valueOf(dayOfMonth);
		        		else
		        			day=String.valueOf(dayOfMonth);
		        		
		        		// With year 1985, month "03" and day "07" this yields
		        		// "1985-03-07T00:00:00Z", midnight UTC of the chosen day.
		        		mDateNaissance=yearText+"-"+month+"-"+day+"T00:00:00Z";

		        		Log.d("DATE NAISSANCE", "==========>"+mDateNaissance);
		        		
		        		dateNaissanceIsCompleted=true;
		        		
		        		// The display uses day-month-year order, "07-03-1985" for the same
		        		// example, while the stored value keeps year first.
		        		mTextViewDateNaissance.setText(day+"-"+month+"-"+yearText);
		        	}
				},mYear,mMonth,mDay);
		        dpd.show();
			}
		});
		
		//QUESTION SECRETE
		mLinearLayoutQuestionSecrete.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("Question de sécurité");
		    	builder.setItems(mTabStringQuestionsSecretes, new DialogInterface.OnClickListener()
		    	{
		           public void onClick(DialogInterface dialog, int position) 
		           {
		        		   // Stores position+1, so the first question is sent as 1; the text view
		        		   // shows the question itself.
		        		   mIndexQuestionSecrete=position+1;
		    	    	   questionSecreteIsCompleted=true;
		    	    	   mTextViewQuestionSecrete.setText(mTabStringQuestionsSecretes[position]);
		    	       }
		    	});
		    	builder.show();
			}
		});
		
		//NUMERO SECU
		mLinearLayoutnumSecu.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// The label, current value and edit mode are put in the DataManager singleton just
				// before the editor starts; the Intent carries no extras, so this is the only way
				// the editor gets them.
				DataManager.getInstance(mContext).setCurrentItemToEdit("numéro sécu.");
				DataManager.getInstance(mContext).setCurrentOldValueToEdit(mTextViewNumSecu.getText().toString());
				DataManager.getInstance(mContext).setCurrentEditMode(Consts.EDIT_MODE_NUMSS);
				
				Intent i=new Intent(mContext, EditCreationActivity.class);
				startActivityForResult(i, REQUEST_NUMSECU);
			}
		});
		
		//NOM
		mLinearLayoutNom.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				DataManager.getInstance(mContext).setCurrentItemToEdit("nom");
				DataManager.getInstance(mContext).setCurrentOldValueToEdit(mTextViewNom.getText().toString());
				// Last name and first name share the letters-only edit mode.
				DataManager.getInstance(mContext).setCurrentEditMode(Consts.EDIT_MODE_LETTERS);
				
				Intent i=new Intent(mContext, EditCreationActivity.class);
				startActivityForResult(i, REQUEST_NOM);
			}
		});
		//PRENOM
		mLinearLayoutPrenom.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				DataManager.getInstance(mContext).setCurrentItemToEdit("prénom");
				DataManager.getInstance(mContext).setCurrentOldValueToEdit(mTextViewPrenom.getText().toString());
				DataManager.getInstance(mContext).setCurrentEditMode(Consts.EDIT_MODE_LETTERS);
				
				Intent i=new Intent(mContext, EditCreationActivity.class);
				startActivityForResult(i, REQUEST_PRENOM);
			}
		});
		
		//TEL MOBILE
		mLinearLayoutTelMobile.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				DataManager.getInstance(mContext).setCurrentItemToEdit("tél. mobile");
				DataManager.getInstance(mContext).setCurrentOldValueToEdit(mTextViewTelMobile.getText().toString());
				DataManager.getInstance(mContext).setCurrentEditMode(Consts.EDIT_MODE_PHONE);
				
				Intent i=new Intent(mContext, EditCreationActivity.class);
				startActivityForResult(i, REQUEST_TELMOBILE);
			}
		});
		
		//EMAIL
		mLinearLayoutEmail.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				DataManager.getInstance(mContext).setCurrentItemToEdit("email");
				DataManager.getInstance(mContext).setCurrentOldValueToEdit(mTextViewEmail.getText().toString());
				DataManager.getInstance(mContext).setCurrentEditMode(Consts.EDIT_MODE_MAIL);
				
				Intent i=new Intent(mContext, EditCreationActivity.class);
				startActivityForResult(i, REQUEST_EMAIL);
			}
		});
		
		//REPONSE
		mLinearLayoutReponse.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				DataManager.getInstance(mContext).setCurrentItemToEdit("réponse");
				DataManager.getInstance(mContext).setCurrentOldValueToEdit(mTextViewReponse.getText().toString());
				// The answer uses the unrestricted mode, unlike the letters, phone, mail and
				// password fields.
				DataManager.getInstance(mContext).setCurrentEditMode(Consts.EDIT_MODE_ALL);
				
				Intent i=new Intent(mContext, EditCreationActivity.class);
				startActivityForResult(i, REQUEST_REPONSE);
			}
		});
		
		//MOT DE PASSE
		mLinearLayoutMotDePasse.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				DataManager.getInstance(mContext).setCurrentItemToEdit("mot de passe");
				DataManager.getInstance(mContext).setCurrentOldValueToEdit(mTextViewMotDePasse.getText().toString());
				// After a password edit, onActivityResult fills both the password and the
				// confirmation views from two separate DataManager values.
				DataManager.getInstance(mContext).setCurrentEditMode(Consts.EDIT_MODE_PASSWORD);
				
				Intent i=new Intent(mContext, EditCreationActivity.class);
				startActivityForResult(i, REQUEST_MDP);
			}
		});
		
	}

	/**
	 * True only when both picker flags are set and all eight text views hold non-empty text; it
	 * checks only that values are present, not what they contain or whether two of them agree.
	 */
	private boolean allIsCompleted()
	{
		if(dateNaissanceIsCompleted&&questionSecreteIsCompleted
			&&!Utils.isNullOrEmpty(mTextViewNumSecu.getText().toString())
			&&!Utils.isNullOrEmpty(mTextViewNom.getText().toString())
			&&!Utils.isNullOrEmpty(mTextViewPrenom.getText().toString())
			&&!Utils.isNullOrEmpty(mTextViewTelMobile.getText().toString())
			&&!Utils.isNullOrEmpty(mTextViewEmail.getText().toString())
			&&!Utils.isNullOrEmpty(mTextViewReponse.getText().toString())
			&&!Utils.isNullOrEmpty(mTextViewMotDePasse.getText().toString())
			&&!Utils.isNullOrEmpty(mTextViewConfirmation.getText().toString()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Shows text in a QuickAlert whose "Fermer" button has a null listener, so a tap only closes
	 * it.
	 */
	private void showAlert(String title,String text)
	{
		QuickAlert mAlert=new QuickAlert(mContext);
		mAlert.setMessage(text);
		mAlert.setNeutralButton("Fermer", null);
		mAlert.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled edit leaves the view's previous text unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode==REQUEST_NUMSECU&&resultCode==RESULT_OK)
		{
			// The new value is read from the DataManager singleton, not from the returned Intent,
			// so it reflects whatever the editor last stored there.
			mTextViewNumSecu.setText(DataManager.getInstance(mContext).getCurrentEditedValue());
		}
		else if(requestCode==REQUEST_NOM&&resultCode==RESULT_OK)
		{
			mTextViewNom.setText(DataManager.getInstance(mContext).getCurrentEditedValue());
		}
		else if(requestCode==REQUEST_PRENOM&&resultCode==RESULT_OK)
		{
			mTextViewPrenom.setText(DataManager.getInstance(mContext).getCurrentEditedValue());
		}
		else if(requestCode==REQUEST_TELMOBILE&&resultCode==RESULT_OK)
		{
			mTextViewTelMobile.setText(DataManager.getInstance(mContext).getCurrentEditedValue());
		}
		else if(requestCode==REQUEST_EMAIL&&resultCode==RESULT_OK)
		{
			mTextViewEmail.setText(DataManager.getInstance(mContext).getCurrentEditedValue());
		}
		else if(requestCode==REQUEST_REPONSE&&resultCode==RESULT_OK)
		{
			mTextViewReponse.setText(DataManager.getInstance(mContext).getCurrentEditedValue());
		}
		else if(requestCode==REQUEST_MDP&&resultCode==RESULT_OK)
		{
			mTextViewMotDePasse.setText(DataManager.getInstance(mContext).getCurrentEditedValue());
			// The second edited value from the same password edit fills the confirmation view.
			mTextViewConfirmation.setText(DataManager.getInstance(mContext).getCurrentEditedvalueBis());
		}

	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		Log.d("TIME PAUSED", "==========>"+System.currentTimeMillis());
		// Records the wall-clock pause time in milliseconds in the shared DataManager, overwriting
		// any earlier value, each time this screen goes to the background.
		DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
	}
}
