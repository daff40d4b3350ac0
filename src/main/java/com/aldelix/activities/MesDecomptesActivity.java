/*
 * Lists the current insured person's statements and opens one as a PDF. onCreate sets up the
 * action bar, shows a non-cancelable progress dialog and asks balooClient for the list using the
 * current insured person's id. The callback then fills the sticky-header list from DataManager.
 * Tapping a row starts DownloadFile, which saves the PDF with the API token into an external cache
 * "pdf" folder on a background thread, then hands it to a PDF viewer through a FileProvider URI.
 * onPause and onResume share a pause timestamp in DataManager and close the screen after more than
 * ten minutes away.
 */
package com.aldelix.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.adapter.DecomptesAdapter;
import com.aldelix.data.DataManager;
import com.aldelix.utils.FileDownloader;
import com.aldelix.webservices.APITokenManager;
import com.aldelix.webservices.balooClient;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.smartapp.utils.QuickAlert;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class MesDecomptesActivity extends SherlockActivity {
	private Context mContext;
	/**
	 * Created only after a successful load that returned at least one statement.
	 */
	private DecomptesAdapter mAdapter;
	private StickyListHeadersListView mListView;
	private ProgressDialog mProgress;
	private ImageView mImageViewBtnAlertes;

	@SuppressWarnings("deprecation")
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
		rightBtn.setVisibility(View.GONE);

		TextView mTxtvTitre = (TextView) customView
				.findViewById(R.id.title_txt);
		mTxtvTitre.setText("mes décomptes");

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.white)));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(customView, params);

		mProgress = new ProgressDialog(mContext);
		mProgress.setTitle("Veuillez patienter");
		mProgress.setMessage("Chargement en cours...");
		// With cancel disabled, Back cannot dismiss the dialog during loading or downloading. Only
		// the list callback or onPostExecute dismisses it.
		mProgress.setCancelable(false);

		setContentView(R.layout.activity_liste_decomptes);
		mListView = (StickyListHeadersListView) findViewById(R.id.listViewDecomptes);
		mImageViewBtnAlertes = (ImageView) findViewById(R.id.imageViewListeDecompteBtnAlertes);
		
		mProgress.show();
		
		// DataManager must already hold a current insured person here; getIdAssure is called on it
		// without a null check.
		Log.d("ID ASSURE", "===========>"+DataManager.getInstance(mContext).getmCurrentAssure().getIdAssure());

		balooClient.getInstance().getListeDecomptes(mContext,
				String.valueOf(DataManager.getInstance(mContext)
						.getmCurrentAssure().getIdAssure()),
				new balooClient.OnFinishClientListener() {

					@Override
					public void onFinishClient(boolean response) {
						// The dialog is dismissed before response is checked, so it also closes on
						// failure. A failed load leaves the list empty and shows no alert.
						mProgress.dismiss();
						if(response){
							// The statements are read from DataManager, not from the callback
							// arguments, so they must be stored there before this callback runs.
							// An empty list sets no adapter.
							if(DataManager.getInstance(mContext).getmDecomptes().size() > 0){
								mAdapter = new DecomptesAdapter(mContext, DataManager.getInstance(mContext).getmDecomptes());
								mListView.setAdapter(mAdapter);
							}
						}
					}

					@Override
					public void onFinishClient(boolean response, String message) {

					}

					@Override
					public void onFinishClient(boolean response,
							Vector items) {

					}

					@Override
					public void onFinishClient(boolean response, String message1,
							String message2) {

					}
				});
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pPosition, long id) {

						// ouvre pdf
						mProgress.show();
						
						// The row position indexes the same DataManager list the adapter was built
						// from. That list supplies both the download URI and the file name.
						DownloadFile downloadTask = new DownloadFile(APITokenManager.getInstance(mContext), DataManager.getInstance(mContext).getmDecomptes().get(pPosition).getUri(), DataManager.getInstance(mContext).getmDecomptes().get(pPosition).getFileName());
						// No parameters are passed, since doInBackground uses only the fields set
						// in the constructor.
						downloadTask.execute();
						

					}
				});

		mImageViewBtnAlertes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AlertesActivity.class);
				startActivity(intent);
			}
		});
		
		// The pdf cache folder is created here, and DownloadFile checks for it again before each
		// download.
		String lFilePath = getExternalCacheDir().getAbsolutePath();
		File lFileRoot = new File(lFilePath, "pdf");
		if(!lFileRoot.exists()) lFileRoot.mkdirs();
	}

	@SuppressWarnings("deprecation")
	private void showAlert(String pMessage) {
		QuickAlert alert = new QuickAlert(mContext);
		alert.setMessage(pMessage);
		alert.setNeutralButton("Fermer", null);
		alert.show();
	}

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("TIME PAUSED", "==========>" + System.currentTimeMillis());
        if (!DataManager.getInstance(mContext).isOnDisconnectAction()) DataManager.getInstance(mContext)
                .setCurrentTimePaused(System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        long timeResume = System.currentTimeMillis();
        // Same rule as the other timeout: a gap of more than 600,000 ms between pause and resume
        // marks a disconnect and closes the screen.
        if ((timeResume - DataManager.getInstance(mContext)
                .getCurrentTimePaused()) > 600000L) {
            Log.d("DISCONNECT TIME", "==========>" + timeResume);
            DataManager.getInstance(mContext).setOnDisconnectAction(true);
            finish();
        }
    }
    
    /**
     * Being an inner class, it uses the activity's mProgress, mContext and showAlert. Fields it
     * writes in doInBackground are read in onPostExecute on the main thread.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void>{
    	
    	private boolean isSuccess;
    	private String mUrl;
    	private File file;
    	private String mFileName;
    	private APITokenManager mTokenManager;

		public DownloadFile(APITokenManager pTokenManager, String pUrl, String pFileName) {
			mUrl = pUrl;
			mFileName =  pFileName;
			mTokenManager = pTokenManager;
		}

		@Override
		protected Void doInBackground(String... params) {
			File lFileRoot;
			// The folder is checked again on the background thread in case the cache was cleared
			// after onCreate.
			String lFilePath = getExternalCacheDir().getAbsolutePath();
			lFileRoot = new File(lFilePath, "pdf");
			if(!lFileRoot.exists()) lFileRoot.mkdirs();
			// The target path is the name plus ".pdf"; for example, a name of "D42" gives
			// <external cache>/pdf/D42.pdf.
			file = new File(lFileRoot,  mFileName+".pdf");
			
			// The token is read at download time, on the background thread, and passed with the
			// URL to FileDownloader.
			isSuccess = FileDownloader.downloadDocumentFile(mTokenManager.getToken(), mUrl, file);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			mProgress.dismiss();
			// On a failed download the file is not opened; the user sees an error and can tap the
			// row again.
			if (!isSuccess) {
				showAlert("Une erreur s'est produite lors de l'ouverture du fichier. Veuillez réessayer ultérieurement.");
				return;
			}
			
			PackageManager packageManager = mContext.getPackageManager();
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    // The authority string must match the provider declared for the app. The content URI
		    // lets another app read a file from this app's cache, together with the read-grant
		    // flag below.
		    Uri uri = FileProvider.getUriForFile(mContext, "com.aldelix.provider", file);
		    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
		    intent.setDataAndType(uri, "application/pdf");
		    // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
		    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		    // Checking for a matching activity first avoids calling startActivity when no
		    // installed app handles PDFs; that case gets an alert instead.
		    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY); 
		    if (list.size() > 0) {
		    	startActivity(intent);
		    } else {
		       showAlert("Aucune application installée n'est en mesure d'ouvrir ce fichier");
		    }
		}
    	
    }
}
