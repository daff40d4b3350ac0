/*
 * Opens a web search page inside a WebView by POSTing a freshly built API key to the URL received
 * in the KEY_URL_PS extra. The WebViewClient hides the view and shows a progress dialog while each
 * page loads, shows the view and drops the dialog when it finishes, and posts the first page again
 * after an error on any other URL. The WebChromeClient watches the console for the browser's
 * message about scripts closing windows and turns it into a back step through doBackAction.
 * WebView history is saved and restored with the instance state, so a recreated screen does not
 * post again.
 */
package com.aldelix.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class KaliviaRecherchePSActivity extends SherlockActivity {
    public static final String KEY_URL_PS = "URL_PS";

    /**
     * 62 characters: indexes 0-25 are lowercase letters, 26-51 uppercase letters and 52-61 digits;
     * getKaliviaApiKey indexes it with a value taken modulo 62.
     */
    private static final String KALIVIA_API_KEY_DICTIONNARY =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * Kept in lower case because the console text is lowercased before the comparison.
     */
    private static final String JS_CLOSING_MSG = "scripts may close only the windows that were opened by it.";
    private WebView mWebView;
    private ProgressDialog mProgress;


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so that the findViewById for the WebView further down finds it.
        setContentView(R.layout.activity_kalivia_recherche_ps);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout actionbar = (RelativeLayout) inflater.inflate(R.layout.custom_action_bar_title, null);
        ImageView backBtn = (ImageView) actionbar.findViewById(R.id.back_btn);
        TextView rightBtn = (TextView) actionbar.findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.GONE);
        TextView titleTxt = (TextView) actionbar.findViewById(R.id.title_txt);

        titleTxt.setText(getResourcesString(R.string.kalivia_ps_activity_title));

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setCustomView(actionbar, layout);

        mWebView = (WebView) findViewById(R.id.kaliviaRecherchePSWebView);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed, which finishes the screen, so the bar arrow closes
                // it instead of stepping back in web history.
                KaliviaRecherchePSActivity.this.onBackPressed();
            }
        });

        // Built here and shown just before the first load; the client later nulls this field when
        // a page finishes and rebuilds it on the next page start.
        mProgress = new ProgressDialog(KaliviaRecherchePSActivity.this);
        mProgress.setTitle(getResourcesString(R.string.kalivia_ps_progress_title));
        mProgress.setMessage(getResourcesString(R.string.kalivia_ps_progress_msg));

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        final Activity activity = this;
        final WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                // Posted to the view's handler so the visibility change runs from the UI message
                // queue after the current callback returns.
                view.getHandler().post(new Runnable() {
                    public void run() {
                        view.setVisibility(View.INVISIBLE);
                    }
                });
                // The field is null after a previous page finished, so a new dialog with the same
                // title and message is built.
                if (mProgress == null) {
                    mProgress = new ProgressDialog(activity);
                    mProgress.setTitle(getResourcesString(R.string.kalivia_ps_progress_title));
                    mProgress.setMessage(getResourcesString(R.string.kalivia_ps_progress_msg));
                }
                if (mProgress != null && !mProgress.isShowing()) {
                    mProgress.show();
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                view.getHandler().post(new Runnable() {
            public void run() {
                view.setVisibility(View.VISIBLE);
            }
        });
                // Dismissing and nulling here pairs with the null check in onPageStarted, giving
                // one dialog per page load.
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                    mProgress = null;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed first page is not posted again, or it would fail again without end.
                if (!failingUrl.toLowerCase().equals(getURL().toLowerCase())) {
                    // An error on any other URL posts the start page again with a newly built key,
                    // so the user lands back on the start page.
                    loadKaliviaFirstPage();
                }
            }

        };
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                boolean res = false;
                if(consoleMessage!= null){
                    // The message is lowercased and must match the whole constant, not merely
                    // contain it.
                    if(consoleMessage.message().toLowerCase().equals(JS_CLOSING_MSG)){
                        doBackAction();
                        // Returning true marks the console message as handled.
                        res = true;
                    } else {
                        res = super.onConsoleMessage(consoleMessage);
                    }
                }
                else{
                    res = super.onConsoleMessage(consoleMessage);
                }
                return res;
            }
        });

        // Shown before the first post so the dialog is already up before the first onPageStarted;
        // this line also runs when the screen is recreated from saved state.
        mProgress.show();

        // On recreation the saved WebView state is put back in onRestoreInstanceState instead, so
        // the start page is not posted again with a new key.
        if (savedInstanceState == null) {
            loadKaliviaFirstPage();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mWebView.restoreState(savedInstanceState);
    }

    private void loadKaliviaFirstPage() {
        String postData = null;
        try {
            // The key is URL-encoded to fit a form-encoded body; the result is plain ASCII, so
            // getBytes with Android's default UTF-8 charset keeps it as is.
            postData = "API_KEY=" + URLEncoder.encode(getKaliviaApiKey(), "UTF-8");
            mWebView.postUrl(getURL(), postData.getBytes());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private String getURL() {
        // Falls back to an empty string when there are no extras or the key is absent.
        String url = "";
        Bundle extras = getIntent().getExtras();
        if(extras!= null){
            if(extras.containsKey(KaliviaRecherchePSActivity.KEY_URL_PS)){
                url = extras.getString(KaliviaRecherchePSActivity.KEY_URL_PS);
            }
        }
        return url;
    }

    @NonNull
    private CharSequence getResourcesString(int rString) {
        // getText keeps any styling in the string resource, which is why a CharSequence is
        // returned.
        return getResources().getText(rString);
    }

    protected void doBackAction(){
        // The current URL is trimmed and then compared with the start URL, ignoring case.
        String currentUrl = mWebView.getUrl().trim();
        // On the start page there is nothing in this flow to go back to, so the screen closes; on
        // any other page the WebView steps back if it has history, and the screen closes
        // otherwise.
        if(currentUrl.toLowerCase().equals(getURL().toLowerCase())){
            finish();
        }else if(mWebView.canGoBack()){
            mWebView.goBack();
        }else{
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes straight away, so the system back key does not walk WebView history.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a still-showing dialog before destruction keeps its window from outliving the
        // activity.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        super.onDestroy();
    }

    // Key = timestamp followed by one dictionary char per pair of timestamp digits
    @NonNull
    private static String getKaliviaApiKey() {
        long timeStamp = System.currentTimeMillis();
        String strStamp =  timeStamp + "";
        StringBuilder sbKey = new StringBuilder(strStamp);
        // Example: the stamp 1400000000123 has 13 digits, so i takes 1, 3, 5, 7, 9 and 11 and
        // reads the pairs 40, 00, 00, 00, 01 and 23; these pick O, a, a, a, b and x, giving
        // 1400000000123Oaaaabx. The first digit is never paired.
        for (int i = 1; i < strStamp.length(); i += 2) {
            int substringInt = Integer.parseInt(strStamp.substring(i, i+2));
            // Pairs run from 00 to 99, so values from 62 up wrap round: 75 gives 13, the letter n.
            int position = substringInt % 62;
            char chr = KALIVIA_API_KEY_DICTIONNARY.charAt(position);
            sbKey.append(chr);
        }
        return sbKey.toString();
    }
}
