/*
 * Shows a legal-notice page in a WebView. onCreate builds a white custom action bar with a back
 * arrow and title, shows a progress dialog, and asks balooClient for the notice. On success it
 * loads the returned string as a URL and dismisses the dialog once the page finishes; on failure
 * it dismisses the dialog and shows an alert. onPause and onResume share a pause timestamp held in
 * DataManager and close the screen when it was left for more than ten minutes.
 */
package com.aldelix.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.data.DataManager;
import com.aldelix.webservices.balooClient;
import com.smartapp.utils.QuickAlert;

import java.util.Vector;

public class MentionsLegalesActivity extends SherlockActivity {

    private Context mContext;
    private ProgressDialog mProgress;
    private WebView mWebView;

    @SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        RelativeLayout customView = (RelativeLayout) ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.custom_action_bar_title, null);

        ImageView backButton = (ImageView) customView
                .findViewById(R.id.back_btn);
        TextView rightBtn = (TextView) customView
                .findViewById(R.id.right_btn);
        // The shared action bar layout includes a right button; hiding it leaves only the back
        // arrow and the title.
        rightBtn.setVisibility(View.GONE);

        TextView mTxtvTitre = (TextView) customView
                .findViewById(R.id.title_txt);
        mTxtvTitre.setText("mentions légales");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Finishing returns to whichever activity is below this one in the back stack.
            	finish();
            }
        });

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        // These flags switch off the default home icon and title, so only the custom view set
        // below is drawn.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // MATCH_PARENT in both directions makes the custom view fill the whole action bar.
        getSupportActionBar().setCustomView(customView, params);
        
        mProgress = new ProgressDialog(mContext);
        mProgress.setTitle("Veuillez patienter");
        mProgress.setMessage("Chargement en cours...");

        setContentView(R.layout.activity_mentions_legales);

        mWebView = (WebView) findViewById(R.id.webViewMentionsLegales);
        // Scripts in the loaded page run because JavaScript is enabled here.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // The dialog stays up through both the server request and the page load, and is
                // dismissed only here or in the failure branch below.
                mProgress.dismiss();
            }
        });

        mProgress.show();
        balooClient.getInstance().getMentionsLegales(mContext, new balooClient.OnFinishClientListener() {
            @Override
            public void onFinishClient(boolean response) {

            }

            @Override
            public void onFinishClient(boolean response, String message) {
                // When response is true, message is treated as the page address and loaded into
                // the WebView.
                if(response){
                    mWebView.loadUrl(message);
                }else{
                    mProgress.dismiss();
                    QuickAlert alert = new QuickAlert(mContext);
                    alert.setMessage("Impossible de contacter le serveur distant");
                    alert.setNeutralButton("Fermer", null);
                    alert.show();
                }
            }

            @Override
            public void onFinishClient(boolean response, Vector items) {

            }

            @Override
            public void onFinishClient(boolean response, String message1, String message2) {

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("TIME PAUSED", "==========>"+System.currentTimeMillis());
        // While a disconnect is flagged, the stored pause time is left alone, so it keeps the
        // earlier timestamp.
        if(!DataManager.getInstance(mContext).isOnDisconnectAction()) DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        long timeResume = System.currentTimeMillis();
        // The difference is in milliseconds. Paused at 1,000,000 and resumed at 1,700,000 gives
        // 700,000, which is over 600,000, so the flag is set and the screen closes. Resumed at
        // 1,500,000 gives 500,000, so the screen stays.
        if((timeResume - DataManager.getInstance(mContext).getCurrentTimePaused()) > 600000L){
            Log.d("DISCONNECT TIME", "==========>"+timeResume);
            DataManager.getInstance(mContext).setOnDisconnectAction(true);
            finish();
        }
    }
}
