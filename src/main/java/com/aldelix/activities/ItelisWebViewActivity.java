/*
 * Shows a partner web page inside a WebView under a custom white action bar whose back arrow
 * closes the screen. onCreate builds the bar, enables cookies, JavaScript and DOM storage, then
 * hands a fixed URL to startWebView, which installs the clients and starts the load. The
 * WebViewClient keeps navigation inside the view and shows a progress dialog from page start to
 * page finish. onPause and onResume share a pause timestamp and a disconnect flag through the
 * DataManager singleton, so the screen closes after more than ten minutes away.
 */
package com.aldelix.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.data.DataManager;

public class ItelisWebViewActivity extends SherlockActivity {


    private WebView geolocNavigator;
    private ProgressDialog mProgress;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cookie setup sits in a try with an empty catch, so a failure there is dropped and the
        // screen still builds.
        try {
            CookieManager.getInstance().setAcceptCookie(true);
        } catch (Exception e) {
        }

        mContext = this;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent; its layout params come from the MATCH_PARENT params passed to
        // setCustomView below, so the custom view fills the bar.
        RelativeLayout actionbar = (RelativeLayout) inflater.inflate(R.layout.custom_action_bar_title, null);
        ImageView backBtn = (ImageView) actionbar.findViewById(R.id.back_btn);
        TextView rightBtn = (TextView) actionbar.findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.GONE);
        TextView titleTxt = (TextView) actionbar.findViewById(R.id.title_txt);

        titleTxt.setText("trouver un professionnel de santé");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItelisWebViewActivity.this.finish();
            }
        });

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        // Home icon, up arrow and built-in title are all turned off so only the custom view shows,
        // and custom display must be on for setCustomView to be drawn.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setCustomView(actionbar, layout);

        setContentView(R.layout.activity_web_view);

        geolocNavigator = (WebView) findViewById(R.id.itelisWebViewNavigator);
        // These settings are applied before startWebView calls loadUrl, so the first page already
        // runs with JavaScript and DOM storage.
        geolocNavigator.getSettings().setJavaScriptEnabled(true);
        geolocNavigator.getSettings().setDomStorageEnabled(true);

        startWebView("https://partenaires.itelis.fr/partners?access_token=YOUR_ACCESS_TOKEN");
    }

    private void startWebView(String url) {


        geolocNavigator.getSettings().setGeolocationEnabled(true);
        geolocNavigator.setWebChromeClient(new WebChromeClient() {

            public void onReceivedTitle(WebView view, String title) {
                ItelisWebViewActivity.this.getWindow().setTitle(title);
            }

            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Every origin that asks for location is granted at once, with no prompt shown to
                // the user; the false last argument means the grant is not remembered, so this
                // callback runs again on the next request.
                callback.invoke(origin, true, false);
            }

        });

        //Setting WebViewClient to avoid web_view to open links in separated Browser
        geolocNavigator.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;

            public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {

                Log.d("onReceivedSslError", "<===============> ERROR SSL " + error);

                // The super call leaves the decision on the request to the default WebViewClient
                // handling, which cancels it; the dialog below only informs the user, and its
                // cancel button just closes the dialog.
                super.onReceivedSslError(view, handler, error);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The dialog is held in a field of this client; the null check stops a second
                // dialog when onPageStarted fires again, for example on a redirect, before the
                // page finishes.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(ItelisWebViewActivity.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        // Nulling the field lets the next navigation's onPageStarted create and
                        // show a fresh dialog.
                        progressDialog = null;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

        });
        geolocNavigator.loadUrl(url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("TIME PAUSED", "==========>" + System.currentTimeMillis());
        // While a disconnect is under way the stored stamp is left as it was, so this closing
        // screen does not refresh it and each screen below, on resume, still sees the old time and
        // closes too.
        if(!DataManager.getInstance(mContext).isOnDisconnectAction()){
            DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        long currentTime = System.currentTimeMillis();
        // Auto logout after ten minutes in background
        if( (currentTime - DataManager.getInstance(mContext).getCurrentTimePaused()) > 600000L ){
            Log.d("DISCONNECT TIME","==========>"+currentTime);
            DataManager.getInstance(mContext).setOnDisconnectAction(true);
            finish();
        }
    }
}
