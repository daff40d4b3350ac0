/*
 * Shows the current decompte document from DataManager in a WebView and lets the user share it as
 * a PDF. onCreate builds a custom action bar, reads the document URI, loads it through the Google
 * Docs embedded viewer and wires the share button to a DownloadFile task. That task caches the
 * file under the external cache dir and hands a FileProvider URI to a send intent. One
 * ProgressDialog serves both page loading and downloading; onPause dismisses and nulls it, so each
 * use checks for null. onPause and onResume share a pause time in DataManager to close the screen
 * after ten minutes away.
 */
package com.aldelix.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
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
import com.aldelix.utils.FileDownloader;
import com.aldelix.webservices.APITokenManager;
import com.smartapp.utils.QuickAlert;

import java.io.File;
import java.io.IOException;

public class DetailDecompteActivity extends SherlockActivity {

	public static final String ARGUMENT_URI_DECOMPTE = "uridecompte";

	private Context mContext;
	private WebView mWebView;
	private String mURI;
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		//init context
		mContext = this;

		//ajout layout de title dans l'actionbar
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with a null parent; its layout params come from the setCustomView call below,
		// which makes the title view fill the bar.
		RelativeLayout customView = (RelativeLayout) inflater.inflate(R.layout.custom_action_bar_title, null);
		ImageView backButton = (ImageView) customView.findViewById(R.id.back_btn);
		TextView rightBtn = (TextView) customView.findViewById(R.id.right_btn);

		rightBtn.setVisibility(View.GONE);

		TextView title = (TextView) customView.findViewById(R.id.title_txt);
		title.setText("mes décomptes");

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);

		// Home, up and the default title are turned off so that only the custom view shows in the
		// bar.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.white)));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(customView,params);

		mProgress = new ProgressDialog(mContext);
		mProgress.setTitle("Veuillez patienter");
		mProgress.setMessage("Chargement en cours...");

		//récupération de l'url du document
		mURI = DataManager.getInstance(mContext).getCurrentDecompte().getUri();

		// setContentView must come before the findViewById calls below, which would otherwise find
		// no views.
		setContentView(R.layout.activity_detail_decompte);

		mImageViewBtnShare = (ImageView) findViewById(R.id.imageViewDetailDecompteBtnShare);

		//gestion Webview
		mWebView = (WebView) findViewById(R.id.webViewDecompte);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				// The null check is needed because onPause sets mProgress to null. Nothing
				// rebuilds it afterwards, so later page loads and shares run without a dialog.
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
			}
		});
		mProgress.show();
		// The viewer page fetches whatever URI is given in its url parameter and renders it inside
		// the WebView.
		mWebView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + mURI);

		//gestion clic sur le bouton de partage
		mImageViewBtnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mProgress != null) {
					mProgress.show();
				}
				// The cache file name is the decompte's file name plus ".pdf", so two decomptes
				// with the same file name share one cached file.
				DownloadFile downloadTask = new DownloadFile(APITokenManager.getInstance(mContext), mURI, DataManager.getInstance(mContext).getCurrentDecompte().getFileName() + ".pdf");
				downloadTask.execute();
			}
		});
	}

	private ImageView mImageViewBtnShare;

	/**
	 * Runs the download off the UI thread. execute() is called with no arguments, so the String
	 * params go unused and all input comes from the constructor.
	 */
	private class DownloadFile extends AsyncTask<String, Void, Void> {

		private String mUrl;
		private String mFileName;
		private APITokenManager mTokenManager;
		private File file;

		public DownloadFile(APITokenManager tokenManager, String url, String fileName) {
			mUrl = url;
			mFileName = fileName;
			mTokenManager = tokenManager;
		}

		@Override
		protected Void doInBackground(String... strings) {
			// Files go to a "pdf" folder under the external cache dir, created on first use.
			String extStorageDirectory = getExternalCacheDir().getAbsolutePath();
			File folder = new File(extStorageDirectory, "pdf");
			if(!folder.exists()){
				folder.mkdirs();
			}
			file = new File(folder, mFileName);
			try {
				// An existing file with this name is reused without a new download, until the
				// cache is cleared. A failed download deletes the file, so the next share tries
				// again.
				if (!file.exists()) {
					file.createNewFile();
					FileDownloader.downloadDocumentFile(mTokenManager.getToken(),
							mUrl,
							file);
				}
			} catch (IOException e) {
				// The exception is only printed; onPostExecute judges success solely by whether
				// the file exists.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			if (mProgress != null) {
				mProgress.dismiss();
			}
			// With no file, the user gets an alert and no share intent is started.
			if (!file.exists()) {
				QuickAlert alert = new QuickAlert(mContext);
				alert.setMessage("Une erreur s'est produite lors de l'ouverture du fichier. Veuillez réessayer ultérieurement.");
				alert.setNeutralButton("Ok", null);
				alert.show();
				return;
			}

			final Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// Set the MIME type
			sendIntent.setType("application/pdf");

			// The authority must match a FileProvider declared for the app, and the file must lie
			// under a path that provider exposes, or getUriForFile throws
			// IllegalArgumentException.
			Uri fileURI = FileProvider.getUriForFile(DetailDecompteActivity.this, "com.aldelix.provider",
					file);

			// Grants the receiving app temporary read access to the content URI; without it the
			// target could not open the PDF.
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			sendIntent.putExtra(
					android.content.Intent.EXTRA_STREAM,
					fileURI);
			startActivity(sendIntent);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Dismissed before nulling so a showing dialog does not outlive the paused window.
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();

		}
		mProgress = null;
		Log.d("TIME PAUSED","==========>"+System.currentTimeMillis());

		// While a disconnect is already under way, the stored pause time is left unchanged, so
		// later checks still measure from the first pause.
		if (!DataManager.getInstance(mContext).isOnDisconnectAction()) {
			DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		long resumeTime = System.currentTimeMillis();
		// 10 * 60 * 1000 = 600000 ms. Paused at 1000000 and resumed at 1600001, the gap is 600001,
		// so the disconnect flag is set and the screen finishes. A gap of exactly 600000 keeps it
		// open.
		if ((resumeTime - DataManager.getInstance(mContext).getCurrentTimePaused()) > (10 * 60 * 1000)) {
			Log.d("DISCONNECT TIME","==========>"+resumeTime);
			DataManager.getInstance(mContext).setOnDisconnectAction(true);
			finish();
		}
	}
}
