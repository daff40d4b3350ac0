/*
 * Screen for a member's alert preferences. onCreate sets up a custom action bar, shows a progress
 * dialog and loads the current settings through balooClient.getNotifications. That callback maps
 * each returned code to toggle states and labels, then clears isInit. After loading, each toggle
 * change is undone at once and turned into a target code, which launchSetNotificationWS sends.
 * Only its success callback applies the new toggle states, with isInit raised so the listeners
 * just refresh labels. onPause records when the screen was left, and onResume closes it after more
 * than ten minutes away.
 */
package com.aldelix.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.data.DataManager;
import com.aldelix.webservices.balooClient;
import com.aldelix.widget.FontTextView;
import com.smartapp.utils.QuickAlert;

import java.util.Vector;

public class AlertesActivity extends SherlockActivity {
	
	private ToggleButton mCheckBoxNotifPush, mCheckBoxNotifEmail;
	private Context mContext;
	private ProgressDialog mProgress;
	private Button mButtonRemboursements;
	private TextView mTextViewNotifPush,mTextViewNotifEmail;
	private ScrollView mScrollViewRemboursements;
	private FontTextView   mTextViewTitle;
	private ImageView mImageViewToShow,mImageViewToHide;
	/**
	 * isInit starts true so the setChecked calls made while loading only refresh labels. If
	 * loading fails it stays true, and later toggle changes are never sent to the server.
	 */
	private boolean isPostaleCHecked,isEmailChecked=true, isInit=true;
	/**
	 * Codes last read from or chosen for the server; each one is sent back on every update. The
	 * notification code is "0" for none, "1" for email and "2" for push.
	 */
	private String mIdAlertDecompte, mIdAlertNotification;
	/**
	 * Toggle to check and toggle to uncheck once the server accepts the pending change; either can
	 * be null, meaning no change on that side.
	 */
	private ToggleButton mCheckBoxToCHeck;
	private ToggleButton mCheckBoxToUncheck;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout vCustomLayout = (RelativeLayout)mInflater.inflate(R.layout.custom_action_bar_title, null); 
        ImageView vBackBtn=(ImageView)vCustomLayout.findViewById(R.id.back_btn);
        TextView vRightBtn=(TextView)vCustomLayout.findViewById(R.id.right_btn);
        vRightBtn.setVisibility(View.GONE);
        TextView vTitle=(TextView)vCustomLayout.findViewById(R.id.title_txt);
        vTitle.setText("mes alertes");
        vBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(vCustomLayout, layout);
		mProgress=new ProgressDialog(mContext);
		mProgress.setTitle("Veuillez patienter");
        mProgress.setMessage("Chargement en cours...");
		setContentView(R.layout.activity_alertes);
		
		mCheckBoxNotifPush=(ToggleButton) findViewById(R.id.checkBoxAlerteNotifPush);
		mCheckBoxNotifEmail=(ToggleButton) findViewById(R.id.checkBoxAlerteNotifEmail);
		mButtonRemboursements=(Button) findViewById(R.id.buttonAlerteRemboursements);
		mScrollViewRemboursements=(ScrollView) findViewById(R.id.scrollViewAlerteRemboursements);
		mTextViewTitle=(FontTextView) findViewById(R.id.textViewAlerteTitle);
		
		mTextViewNotifPush=(TextView) findViewById(R.id.textViewNotifPush);
		mTextViewNotifEmail=(TextView) findViewById(R.id.textViewNotifEmail);
		// The dialog stays up until the four-argument callback below dismisses it; the other
		// callback forms leave it showing.
		mProgress.show();
		balooClient.getInstance().getNotifications(mContext, String.valueOf(DataManager.getInstance(mContext).getmCurrentAssure().getIdAssure()), new balooClient.OnFinishClientListener() {
			
			@Override
			public void onFinishClient(boolean success) {
				
				
			}

			@Override
			public void onFinishClient(boolean success, String resultat) {
				
			}

			@Override
			public void onFinishClient(boolean success, Vector result) {
				
			}

			@Override
			public void onFinishClient(boolean success, String resultAlerDecompte,String resultAlertNotification) {
				mProgress.dismiss();
				if(success){
					// Any code other than "0" or "1" leaves mIdAlertDecompte null, and it is later
					// sent as it is.
					if(resultAlerDecompte.equals("0")){
						isPostaleCHecked=true;
						isEmailChecked=false;
						mIdAlertDecompte="0";
					}else if(resultAlerDecompte.equals("1")){
						isPostaleCHecked=false;
						isEmailChecked=true;
						mIdAlertDecompte="1";
					}
					// At most one channel is on: "1" checks email only, "2" checks push only, and
					// "0" clears both. While isInit is true, these setChecked calls trigger the
					// listeners, which only rewrite the labels.
					if(resultAlertNotification.equals("0")){
						mCheckBoxNotifEmail.setChecked(false);
						mCheckBoxNotifPush.setChecked(false);
						mTextViewNotifEmail.setText("notifications email désactivées");
						mTextViewNotifPush.setText("notifications push désactivées");
						mIdAlertNotification="0";
					}else if(resultAlertNotification.equals("1")){
						mCheckBoxNotifEmail.setChecked(true);
						mCheckBoxNotifPush.setChecked(false);
						mTextViewNotifEmail.setText("notifications email activées");
						mTextViewNotifPush.setText("notifications push désactivées");
						mIdAlertNotification="1";
					}else if(resultAlertNotification.equals("2")){
						mCheckBoxNotifEmail.setChecked(false);
						mCheckBoxNotifPush.setChecked(true);
						mTextViewNotifEmail.setText("notifications email désactivées");
						mTextViewNotifPush.setText("notifications push activées");
						mIdAlertNotification="2";
					}
					isInit=false;
				}else{
					QuickAlert q=new QuickAlert(mContext);
					 q.setMessage("Impossible de contacter le serveur distant ");
					 q.setNeutralButton("Fermer", null);
					 q.show();
				}		
				
			}
		});
		
		
		mCheckBoxNotifPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Undoing the toggle inside its own listener does not re-enter it, because
				// CompoundButton skips listeners while it is already notifying them.
				if(!isInit){
				// revert the toggle until the server confirms the change
				if(isChecked){
					mCheckBoxNotifPush.setChecked(false);
					 mIdAlertNotification="2";
					 mCheckBoxToCHeck=mCheckBoxNotifPush;
					 mCheckBoxToUncheck=mCheckBoxNotifEmail;
				}else{
					mCheckBoxNotifPush.setChecked(true);
					// Turning push off falls back to "1" if email is on, else "0". For example,
					// with push on and email off, unchecking push sends "0" and only clears push.
					if(mCheckBoxNotifEmail.isChecked()){
						
						 mIdAlertNotification="1";
						 mCheckBoxToCHeck=mCheckBoxNotifEmail;
						 mCheckBoxToUncheck=mCheckBoxNotifPush;
					}else{
						
					 mIdAlertNotification="0";
					 mCheckBoxToUncheck=mCheckBoxNotifPush;
					 mCheckBoxToCHeck=null;
					}
				}	
					launchSetNotificationWS(mIdAlertDecompte,mIdAlertNotification,false,false);
				}else{
					if(isChecked){
						mTextViewNotifPush.setText("notifications push activées");
					}else{
						mTextViewNotifPush.setText("notifications push désactivées");
					}
				}
					
			}
		});
		
		mCheckBoxNotifEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isInit){
				// Mirrors the push listener: turning email on targets "1" and unchecks push.
				// Turning email off keeps push ("2") if push is on, else sends "0".
				if(isChecked){
					mCheckBoxNotifEmail.setChecked(false);
					 mIdAlertNotification="1";
					 mCheckBoxToCHeck=mCheckBoxNotifEmail;
					 mCheckBoxToUncheck=mCheckBoxNotifPush;
					
				}else{
					mCheckBoxNotifEmail.setChecked(true);
					if(mCheckBoxNotifPush.isChecked()){
						 mIdAlertNotification="2";
						mCheckBoxToCHeck=mCheckBoxNotifPush;
						mCheckBoxToUncheck=mCheckBoxNotifEmail;
					}else{
						 mIdAlertNotification="0";
						mCheckBoxToCHeck=null;
						mCheckBoxToUncheck=mCheckBoxNotifEmail;
					}
				}	
				launchSetNotificationWS(mIdAlertDecompte,mIdAlertNotification,false,false);
				}else{
					if(isChecked){
						mTextViewNotifEmail.setText("notifications email activées");
					}else{
						mTextViewNotifEmail.setText("notifications email désactivées");
					}
				}
			}
		});
		
	mButtonRemboursements.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opening the reimbursements section also restyles its button and retitles the screen;
			// nothing here hides it again.
			mScrollViewRemboursements.setVisibility(View.VISIBLE);
			
			mButtonRemboursements.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_shape_selected_alerte));
			mButtonRemboursements.setTextColor(getResources().getColor(R.color.main_orange));
			mTextViewTitle.setText("remboursements");
		}
	});
	
	
	}
	
	/**
	 * Both listeners pass false for isCheckImage and isEmail, so only the toggle branch runs from
	 * them. The server call takes the notification code before the decompte code, the reverse of
	 * this method's parameters.
	 */
	private void launchSetNotificationWS(String idDecompte, String idNotifications,final boolean isCheckImage,final boolean isEmail){
		mProgress.show();
		balooClient.getInstance().setNotifications(mContext, String.valueOf(DataManager.getInstance(mContext).getmCurrentAssure().getIdAssure())
				, idNotifications, idDecompte, new balooClient.OnFinishClientListener() {
			
			@Override
			public void onFinishClient(boolean success) {
				
				
			}

			@Override
			public void onFinishClient(boolean success, Vector result) {
				
			}

			@Override
			public void onFinishClient(boolean success, String resultMessage) {
				// On failure, nothing is applied: the toggles stay reverted in their old state and
				// only an alert shows.
				mProgress.dismiss();
				if(success){
				
				if(!isCheckImage){
					// isInit suppresses the web service call from the change listeners
					if(mCheckBoxToCHeck!=null){
						isInit=true;
					mCheckBoxToCHeck.setChecked(true);
					isInit=false;
					}
					if(mCheckBoxToUncheck!=null){
						isInit=true;
						mCheckBoxToUncheck.setChecked(false);
						isInit=false;
					}
				}else{
					// In the image mode, the shown image marks its own channel as chosen and the
					// hidden one clears the other. isEmail picks whether email or postal is the
					// chosen channel.
					if(mImageViewToShow!=null){
						mImageViewToShow.setVisibility(View.VISIBLE);
						if(isEmail){
							isEmailChecked=true;
						}else{
							isPostaleCHecked=true;
						}
							
					}
					
					if(mImageViewToHide!=null){
						mImageViewToHide.setVisibility(View.GONE);
						if(isEmail){
							isPostaleCHecked=false;
						}else{
							isEmailChecked=false;
						}
					}
						
				}	
				
					
				}else{
					QuickAlert q=new QuickAlert(mContext);
					 q.setMessage("Impossible de contacter le serveur distant ");
					 q.setNeutralButton("Fermer", null);
					 q.show();
				}	
				
			}

			@Override
			public void onFinishClient(boolean success, String idNotif,String idDecompte) {
				
			}
		});
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("TIME PAUSED", "==========>" + System.currentTimeMillis());
		// While a disconnect is under way the pause time is not updated, so the stale timestamp
		// keeps triggering finish on later screens.
		if(!DataManager.getInstance(mContext).isOnDisconnectAction())
			DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
	}

	@Override
	protected void onResume() {
		super.onResume();
		long timeResumed = System.currentTimeMillis();
		// Ten minutes in milliseconds. For example, a pause at 1 000 000 ms and a resume at 1 600
		// 001 ms give 600 001 ms, which is past the limit, so the disconnect flag is set and the
		// screen closes.
		long timeToDisconnect = 600000;
		if (timeResumed - DataManager.getInstance(mContext).getCurrentTimePaused() > timeToDisconnect) {

			Log.d("DISCONNECT TIME", "==========>"
					+ timeResumed);
			DataManager.getInstance(mContext).setOnDisconnectAction(true);
			finish();
		}
	}
	}
