/*
 * Shows a beneficiary-change screen whose action bar has only a title and an OK button that closes
 * it, and whose info image opens the phone dialer on a fixed number. onPause and onResume share
 * DataManager's stored pause time and disconnect flag: the time is recorded when the screen leaves
 * the foreground, and on return a long enough gap marks a disconnect and closes the screen.
 */
package com.aldelix.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

public class ModifBeneficiairesActivity extends SherlockActivity {
	private Context mContext;
	private ImageView mImageViewInfos;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mContext = this;
		setContentView(R.layout.activity_dossier_modif_beneficiaire);
        RelativeLayout customView = (RelativeLayout) ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_action_bar_title, null);

        ImageView backButton = (ImageView) customView.findViewById(R.id.back_btn);
        // No back button here; the screen is left through OK, the dialer image or the timeout.
        backButton.setVisibility(View.GONE);
        TextView rigthBtn = (TextView) customView.findViewById(R.id.right_btn);
        rigthBtn.setText("OK");
        TextView titleText = (TextView) customView.findViewById(R.id.title_txt);
        titleText.setText("mon dossier");
        rigthBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                finish();
			}
		});

        // The custom view fills the whole bar, and home, up and the default title are turned off
        // so only it shows.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams( ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));


        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customView, params);


        mImageViewInfos = (ImageView) findViewById(R.id.imageViewModifBenefs);
        mImageViewInfos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String uri = "tel:"+"+33100000000";
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                // The dialer is started and this screen finished straight away, so coming back
                // from the dialer does not land on this screen.
                startActivityForResult(intent, 42);
                finish();
            }
		});
        
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("TIME PAUSED", "==========>"+System.currentTimeMillis());
		// While a disconnect is underway the stored time is left untouched, keeping the older
		// pause moment that triggered it.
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
			// The flag is set before finish so the onPause that runs as the screen closes does not
			// overwrite the pause time.
			DataManager.getInstance(mContext).setOnDisconnectAction(true);
			finish();
		}
	}
}
