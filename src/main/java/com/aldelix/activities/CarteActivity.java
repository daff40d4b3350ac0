/*
 * Shows the user's third-party payment card screen. On creation, a background task fetches the
 * card details through SApiCartesTPServicesManager and copies three of them into fields: closed
 * rights, card exists and edition count. Depending on those values, the screen either closes
 * behind an alert or stores the card in DataManager. The same fields then decide what later
 * actions may do. Tapping the card image, or turning to landscape when the card is available,
 * downloads the PDF into the external cache and opens it through a FileProvider URI; the email
 * button confirms the address and calls sendCarte. onPause records the pause time, and onResume
 * closes the screen after more than ten minutes away.
 */
package com.aldelix.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.data.Consts;
import com.aldelix.data.DataManager;
import com.aldelix.model.CarteTp;
import com.aldelix.webservices.SApiCartesTPServicesManager;
import com.smartapp.utils.QuickAlert;
import com.smartapp.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CarteActivity extends SherlockActivity {

    /**
     * These three flags are set only when the initial fetch returns a card, so until then they
     * stay false, false and 0. A tap on the email button before the fetch finishes therefore takes
     * the "cannot edit" branch.
     */
    private boolean mDroitsFermes;
    private boolean mCarteTpeExists;
    private int mNbEdition;
    private Context mContext;
    private String mURI;
    private ImageView mImageViewBtnEmail;
    private ImageView mImageViewBtnAlertes;
    private ImageView mImageViewCarteTP;
    private String mFileName;
    private String mIdCarte;
    /**
     * ".pdf" is appended at both download call sites, so each download writes the same
     * cache_carteTP.pdf and replaces the previous one.
     */
    private final static String CARTETP_CACHE_FILENAME = "cache_carteTP";
    /**
     * One dialog is shared by the initial fetch, the PDF download and the email send; each path
     * dismisses it in every branch of its result handling.
     */
    private ProgressDialog mProgress;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so its size comes from the LayoutParams passed to setCustomView
        // below.
        RelativeLayout customNav = (RelativeLayout) mInflater.inflate(R.layout.custom_action_bar_title, null);

        ImageView backBtn = (ImageView) customNav.findViewById(R.id.back_btn);
        TextView rightBtn = (TextView) customNav.findViewById(R.id.right_btn);
        TextView title = (TextView) customNav.findViewById(R.id.title_txt);
        rightBtn.setVisibility(View.GONE);
        title.setText("ma carte de tiers payant");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        // Home, up and title are switched off so that only the custom bar with its own back button
        // and title is drawn.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customNav, layout);

        mProgress = new ProgressDialog(mContext);
        mProgress.setTitle("Veuillez patienter");
        mProgress.setMessage("Chargement en cours...");

        setContentView(R.layout.activity_carte);

        mImageViewBtnEmail = (ImageView) findViewById(R.id.imageViewBtnCarteEmail);
        mImageViewBtnAlertes = (ImageView) findViewById(R.id.imageViewCarteBtnAlertes);
        mImageViewCarteTP = (ImageView) findViewById(R.id.imageViewCarte);

        // Shown before the task starts and dismissed in every branch of onPostExecute, including
        // the null-result branch.
        mProgress.show();

        AsyncTask<Object, Void, CarteTp> task = new AsyncTask<Object, Void, CarteTp>() {

            @Override
            @SuppressLint("WrongThread")
            protected CarteTp doInBackground(Object... params) {

                // The cached card list is cleared before the request, so a failed or refused fetch
                // never leaves the card list from an earlier visit in DataManager.
                DataManager.getInstance(mContext).setmCartesTP(null);

                SApiCartesTPServicesManager service = SApiCartesTPServicesManager.getInstance();
                return service.getCarteTPInfo(mContext);
            }

            // Runs on the UI thread with the service result; a null result takes the error branch
            // at the end.
            protected void onPostExecute(CarteTp data) {
                super.onPostExecute(data);

                if (data != null) {
                    // Kept in fields because the click handlers, sendCarte and
                    // onConfigurationChanged re-check these values without fetching again.
                    mDroitsFermes = data.isDroitsFermes();
                    mCarteTpeExists = data.isCarteTpeExists();
                    mNbEdition = data.getNbEdition();

                    // Les droits sont fermés ou la carte n'existe pas dans le dossier
                    if (data.isDroitsFermes() || !data.isCarteTpeExists()) {
                        mProgress.dismiss();
                        // On affiche une alerte indiquant que l'on ne peut éditer la carte de TP
                        QuickAlert alert = new QuickAlert(mContext);
                        // The phone number comes from the current insured person in DataManager,
                        // and the only button finishes the activity, so the user cannot stay on a
                        // card that must not be shown.
                        alert.setMessage("Votre situation ne vous permet pas de visualiser votre carte de Tiers payant, pour plus d’information, contactez nous au " + DataManager.getInstance(mContext).getmCurrentAssure().getTelContact() + ".");
                        alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        alert.show();

                        // Des droits sont ouverts et la carte existe
                    } else {
                        // More than one edition blocks the card, so a count of 2 or more is
                        // refused and 0 or 1 is accepted. This matches the "mNbEdition < 2" checks
                        // in the email button and sendCarte, and the "2 - mNbEdition" remaining
                        // count.
                        if (data.getNbEdition() > 1) {
                            mProgress.dismiss();
                            QuickAlert alert = new QuickAlert(mContext);
                            alert.setMessage("Désolé, nous ne pouvons rééditer votre carte de Tiers Payant, car vous avez atteint le nombre de réédition autorisé. Merci de bien vouloir prendre contact avec notre service de gestion au " + DataManager.getInstance(mContext).getmCurrentAssure().getTelContact());
                            alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            alert.show();

                            // On n'a pas atteint le nombre d'éditions : on enregistre la carteTP
                        } else {
                            // On enregistre la carteTP pour le téléchargement du fichier
                            ArrayList<CarteTp> cartes = new ArrayList<CarteTp>();
                            // The single fetched card is stored as a one-element list, the form
                            // DataManager holds cards in.
                            cartes.add(data);

                            DataManager.getInstance(mContext).setmCartesTP(cartes);

                            mProgress.dismiss();
                        }
                    }
                } else {
                    mProgress.dismiss();
                    QuickAlert alert = new QuickAlert(mContext);
                    alert.setMessage("Une erreur s'est produite lors de la récupération des données de la carte. Veuillez réessayer ultérieurement.");
                    alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    alert.show();
                }
            }
        };

        // doInBackground runs off the UI thread, and onPostExecute is delivered back on it, where
        // the dialogs and finish() are allowed.
        task.execute();

        // The flags are not checked on a tap; every tap starts a new DownloadFile that overwrites
        // the same cache file.
        mImageViewCarteTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProgress.show();
                String fileName = CARTETP_CACHE_FILENAME + ".pdf";

                DownloadFile downloadTask = new DownloadFile(mContext, fileName);
                downloadTask.execute();
            }
        });

        mImageViewBtnAlertes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, AlertesActivity.class);
                startActivity(i);
            }
        });

        mImageViewBtnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes the loading dialog if it is still open, for example when the button is
                // tapped before the initial fetch returns.
                mProgress.dismiss();

                // On verifie si l'assuré à une adresse email dans son dossier
                if (!Utils.isNullOrEmpty(DataManager.getInstance(mContext).getmCurrentAssure().getEmail())) {

                    DataManager.getInstance(mContext).getmCartesTP();

                    // La carte existe dans le dossier de l'assuré et elle peut être éditée
                    if (mCarteTpeExists && !mDroitsFermes) {

                        // Le nombre de rééditions autorisé n'est pas atteint
                        if (mNbEdition < 2) {
                            String email = "-";
                            if (!Utils.isNullOrEmpty(DataManager.getInstance(mContext).getmCurrentAssure().getEmail())) {
                                email = DataManager.getInstance(mContext).getmCurrentAssure().getEmail();
                            }

                            QuickAlert alert = new QuickAlert(mContext);
                            alert.setMessage("Confirmez-vous l'envoi de votre document à l'adresse: " + email);
                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On appelle le webservice d'envoi de mail
                                    mProgress.show();
                                    // sendCarte shows the dialog itself and checks the flags again
                                    // before calling the service.
                                    sendCarte("0", mIdCarte);
                                }
                            });
                            alert.setNegativeButton("Annuler", null);
                            // "Modifier" puts the item name, old value, tag and edit mode into
                            // DataManager before it starts EditDossierActivity, so the edit
                            // context is in place when that screen opens.
                            alert.setNeutralButton("Modifier", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DataManager.getInstance(mContext).setCurrentItemToEdit("email");
                                    DataManager.getInstance(mContext).setCurrentOldValueToEdit(DataManager.getInstance(mContext).getmCurrentAssure().getEmail());
                                    DataManager.getInstance(mContext).setCurrentTag("email");
                                    DataManager.getInstance(mContext).setCurrentEditMode(Consts.EDIT_MODE_MAIL);
                                    Intent i = new Intent(mContext, EditDossierActivity.class);
                                    startActivity(i);
                                }
                            });
                            alert.show();

                        } else {
                            QuickAlert alert = new QuickAlert(mContext);
                            alert.setMessage("Désolé, nous ne pouvons rééditer votre carte de Tiers Payant, car vous avez atteint le nombre de réédition autorisé. Merci de bien vouloir prendre contact avec notre service de gestion au " + DataManager.getInstance(mContext).getmCurrentAssure().getTelContact());
                            // A null listener just closes the alert, and the user stays on the
                            // screen, unlike the alerts in the fetch result, which finish it.
                            alert.setNeutralButton("Ok", null);
                            alert.show();
                        }
                    } else {
                        QuickAlert alert = new QuickAlert(mContext);
                        alert.setMessage("Désolé, nous ne pouvons éditer votre carte de Tiers Payant. Merci de bien vouloir prendre contact avec notre service de gestion au " + DataManager.getInstance(mContext).getmCurrentAssure().getTelContact());
                        alert.setNeutralButton("Ok", null);
                        alert.show();
                    }
                } else {
                    QuickAlert alert = new QuickAlert(mContext);
                    alert.setMessage("Veuillez renseigner une adresse email dans votre dossier afin de pouvoir éditer votre carte par email.");
                    alert.setNeutralButton("Ok", null);
                    alert.show();
                }
            }
        });
    }

    /**
     * Shows the progress dialog and sends the card by email on a background thread, but only if
     * the same three conditions still hold. On success, it raises the local edition count and
     * reports how many re-editions remain.
     */
    private void sendCarte (String typeAdresse, String numCarte) {
        mProgress.show();
        AsyncTask<Object, Void, Boolean> task = new AsyncTask<Object, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... objects) {

                // Null is the result when the gate fails, so a skipped call and a service failure
                // both end in the same error alert.
                Boolean success = null;

                // Des droits sont ouverts pour cette carte TPE et le nombre de rééditions autorisé n'est pas atteint
                if (!mDroitsFermes && mCarteTpeExists && mNbEdition < 2) {
                    SApiCartesTPServicesManager service = SApiCartesTPServicesManager.getInstance();
                    success = service.envoyerCarteTPParMail(mContext);
                }

                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                mProgress.dismiss();

                // Both null and FALSE count as failure; only an explicit TRUE reaches the success
                // message.
                if (success != null && success) {

                    // The count is only raised locally. Starting from 0 it becomes 1 and the
                    // message says 1 more time; starting from 1 it becomes 2, the message says 0,
                    // and the next email tap takes the limit branch without calling the service.
                    mNbEdition++;

                    QuickAlert alert = new QuickAlert(mContext);
                    alert.setMessage("Nous avons bien pris en compte votre demande.\n\nA titre d'information, vous avez encore la possibilité de réediter " + (2 - mNbEdition) + " fois votre carte de tiers payant. Votre document vous sera envoyé dans les meilleurs délais.");
                    alert.setNeutralButton("Fermer", null);
                    alert.show();
                } else {
                    QuickAlert alert = new QuickAlert(mContext);
                    alert.setMessage("Une erreur s'est produite lors de l'envoi de l'email. Veuillez réessayer ultérieurement");
                    alert.setNeutralButton("Fermer", null);
                    alert.show();
                }
            }
        };

        task.execute();
    }

    /**
     * Downloads the card PDF into a fresh file in the external cache, then offers it to an
     * installed PDF viewer. As an inner class, it uses the activity's cache directory, progress
     * dialog and startActivity. It is run with no parameters, and the params argument is ignored.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {
        private Context context;
        private File file;
        private String mFileName;
        private String mUrl;
        /**
         * Stays false unless the service call completes, so an IOException from createNewFile
         * leads to the error alert in onPostExecute.
         */
        private boolean isSuccess;

        public DownloadFile(Context context, String fileName) {
            this.context = context;
            mFileName = fileName;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Get the path to the cache directory on EXTERNAL Storage.
            String extStorageDirectory = getExternalCacheDir().getAbsolutePath();
            File folder = new File(extStorageDirectory, "pdf");
            if (!folder.exists()) {
                // Creates the "pdf" folder, and any missing parents, the first time a download
                // runs.
                folder.mkdirs();
            }
            file = new File(folder, mFileName);

            // On supprimme le fichier s'il existe déjà
            if (file.exists()) {
                // Deleting and then recreating the file means the service always writes into an
                // empty file instead of appending to an earlier download.
                file.delete();
            }

            try {
                file.createNewFile();
                SApiCartesTPServicesManager manager = SApiCartesTPServicesManager.getInstance();
                isSuccess = manager.getCarteTPFile(context, file);
            } catch (IOException e) {
                Log.e("DownloadFile", "Erreur lors de la récupération de la carte", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dialog is dismissed before either the viewer or an alert appears, whatever the
            // outcome.
            if (mProgress != null) {
                mProgress.dismiss();
            }

            if (isSuccess) {
                PackageManager packageManager = mContext.getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority must match a FileProvider declared by the app, and its configured
                // paths must cover the external cache "pdf" folder. Otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri fileURI = FileProvider.getUriForFile(mContext, "com.aldelix.provider", file);

                // Grant temporary read permission to the content URI
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(fileURI, "application/pdf");
                // With NO_HISTORY, the viewer is not kept on the back stack once the user leaves
                // it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // On vérifie s'il y a une application pour ouvrir un fichier PDF
                if (packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                    // startActivity would throw ActivityNotFoundException if no handler existed;
                    // the query above rules that case out first.
                    startActivity(intent);

                    // On affiche un message
                } else {

                    QuickAlert alert = new QuickAlert(mContext);
                    alert.setMessage("Aucune application installée n'est en mesure d'ouvrir ce fichier");
                    alert.setNeutralButton("Ok", null);
                    alert.show();
                }
            } else {
                QuickAlert alert = new QuickAlert(mContext);
                alert.setMessage("Une erreur s'est produite lors de l'ouverture du fichier. Veuillez réessayer ultérieurement.");
                alert.setNeutralButton("Ok", null);
                alert.show();
            }
        }
    }

    /**
     * Called only when the activity handles orientation changes itself; otherwise Android
     * recreates the activity and onCreate fetches again. In landscape, with open rights and an
     * existing card, it starts the same download as tapping the image. The edition count is not
     * checked here.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("NEW CONFIG ORIENTATION", "==========>" + (newConfig != null ? newConfig.orientation : ""));

        // si l'on est en mode paysage, on permet l'affichage de la carte
        if (!mDroitsFermes && mCarteTpeExists && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("ORIENTATION CHANGE", "===========> LANDSCAPE");
            // Shown here because DownloadFile's onPostExecute dismisses the shared dialog whether
            // or not the download succeeds.
            mProgress.show();
            String fileName = CARTETP_CACHE_FILENAME + ".pdf";

            DownloadFile downloadTask = new DownloadFile(mContext, fileName);
            downloadTask.execute();
        }
    }

    protected void onPause() {
        super.onPause();

        // On ferme le mProgress si encore ouvert
        if (mProgress != null && mProgress.isShowing()) {
            // Dismissing here keeps the dialog from staying attached to a window that is leaving
            // the screen.
            mProgress.dismiss();
        }

        Log.d("TIME PAUSED", "==========>" + System.currentTimeMillis());

        // Once a disconnect has been flagged, the pause time is left as it is, so later pauses
        // cannot restart the ten-minute count.
        if (!DataManager.getInstance(mContext).isOnDisconnectAction()) {
            DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
        }
    }

    protected void onResume() {
        super.onResume();

        // On limite le temps de lecture à 10 minutes
        long now = System.currentTimeMillis();
        // 600000 ms is 10 × 60 × 1000, ten minutes. For example, a pause at time t and a resume at
        // t + 11 minutes gives 660000 > 600000, which flags the disconnect and finishes the
        // screen. A resume after 9 minutes gives 540000 and keeps the screen.
        if (now - DataManager.getInstance(mContext).getCurrentTimePaused() > 600000L) {
            Log.d("DISCONNECT TIME", "==========>" + now);
            DataManager.getInstance(mContext).setOnDisconnectAction(true);
            finish();
        }
    }

}
