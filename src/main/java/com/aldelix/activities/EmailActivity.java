/*
 * Runs a contact form: the user picks a subject from a list, types a message, attaches up to three
 * photos from the camera or gallery, and sends. The subject dialog sets both the subject and the
 * recipient address. selectImage records which photo slot was tapped, and onActivityResult fills
 * that slot's preview and file. The send button is throttled and starts SendEmailTask, which reads
 * the activity's fields through a weak reference. If any photo is attached and an API token
 * exists, the task first uploads the photos as a multipart POST, then sends the email with a note
 * about the upload result appended. onPause and onResume share a pause timestamp through
 * DataManager to close the screen after ten minutes away.
 */
package com.aldelix.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.data.DataManager;
import com.aldelix.webservices.APITokenManager;
import com.aldelix.webservices.balooClient;
import com.smartapp.utils.QuickAlert;
import com.smartapp.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activité de prise de contact avec les services assurés.
 * Passage d'un email qui peut contenir des pièces jointes.
 */
public class EmailActivity extends SherlockActivity {
    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes. Only gallery picks are checked against this in
     * onActivityResult; camera captures are not size-checked before being attached.
     */
    private static final long SIZE_LIMIT = 3 * 1024 * 1024; //Limite à 3 mo pour Upload
    /**
     * Megabyte figure inserted into the size-limit alert text. It is not derived from SIZE_LIMIT,
     * so the two must be changed together.
     */
    private static final int SIZE_LIMIT_MO = 3;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code is handed to the superclass.
     */
    private static final int MY_PERMISSIONS_READ_EXTERNAL_STORAGE = 200;

    private Context mContext;
    /**
     * Set only when an item is chosen in the subject dialog. It stays null until then, which makes
     * SendEmailTask refuse to send.
     */
    private String mObjet;
    /**
     * Recipient read from getEmailMotif at the same index as the chosen subject, so each subject
     * carries its own destination address.
     */
    private String mEmailAdress;
    private EditText mEditTextMessage;
    private TextView mTextViewObjet; //Affichage de l'objet du mail
    /**
     * A null photo file means the slot is empty. The files are set by onActivityResult, cleared by
     * the delete option in selectImage, and read by SendEmailTask when it builds the upload.
     */
    private File photo1File;
    private File photo2File;
    private File photo3File;
    private ImageView prevPhoto1, prevPhoto2, prevPhoto3;
    /**
     * Slot number 1 to 3, stored by selectImage before the camera or gallery is launched, so
     * onActivityResult knows which preview and file to fill. It is -1 until the first tap, and
     * onActivityResult only logs an error for any value outside 1 to 3.
     */
    private int lastIDPhotoTouched;

    /**
     * Variable contenant les différents objets pour le mail
     */
    private String[] mTabStringObjets;

    /**
     * Boolean déterminant si l'autorisation de lecture des stockage externe a été accordée
     */
    private boolean readExternalPermissionGranted;

    /**
     * Milliseconds measured on SystemClock.uptimeMillis, which BoutonEnvoyerOnClickListener uses
     * to ignore repeated taps on the send button.
     */
    protected static final long MIN_CLICK_INTERVAL = 3000;

    /**
     * Sets the fields explicitly to their empty states; -1 marks that no photo slot has been
     * chosen yet.
     */
    public EmailActivity(){
        photo1File = null;
        photo2File = null;
        photo3File = null;
        lastIDPhotoTouched = -1;
        mTabStringObjets = null;
    }

    /**
     * These getters are how SendEmailTask reads the activity's state from its background thread,
     * through its weak reference.
     */
    public Context getContext(){
        return mContext;
    }

    public EditText getEditTextMessage(){
        return mEditTextMessage;
    }

    public File getPhoto1File() {
        return photo1File;
    }

    public File getPhoto2File() {
        return photo2File;
    }

    public File getPhoto3File() {
        return photo3File;
    }

    public String getObjet(){
        return mObjet;
    }

    public String getEmailAdress(){
        return mEmailAdress;
    }

    /**
     * Reads the whole stream line by line and joins the lines. readLine strips line terminators,
     * so a body of "a" newline "b" comes back as "ab". The stream is closed in every case,
     * including on an exception, so callers cannot reuse it. The reader uses the platform default
     * charset.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader( inputStreamReader);
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
            return result.toString();
        } finally {
            if(inputStream != null)
                inputStream.close();
            if(inputStreamReader != null)
                inputStreamReader.close();
            if(bufferedReader != null)
                bufferedReader.close();

        }

    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        mContext = this;

        // AlertDialog.setItems takes an array, so the subject labels are copied out of the list.
        // Index i here lines up with index i of getEmailMotif, which is read when the user picks
        // an item.
        mTabStringObjets = new String[DataManager.getInstance(mContext).getmCurrentAssure().getMotifContacts().size()];
        for(int i =0; i <DataManager.getInstance(mContext).getmCurrentAssure().getMotifContacts().size(); i++) {
            mTabStringObjets[i] = DataManager.getInstance(mContext).getmCurrentAssure().getMotifContacts().get(i);
        }


        //On bricole l'actionBar pour placer les boutons et le titre où l'on veut et custom l'apparence.
        LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout v = (RelativeLayout) inflator.inflate(R.layout.custom_action_bar_title, null);
        if(v != null)
        {
            ImageView backButton = (ImageView) v.findViewById(R.id.back_btn);
            TextView rightButton = (TextView) v.findViewById(R.id.right_btn);
            rightButton.setVisibility(View.GONE);
            TextView titleText = (TextView) v.findViewById(R.id.title_txt);
            titleText.setText(R.string.emailactivity_contact_button_text);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    finish();
                }
            });
        }
        // MATCH_PARENT makes the custom view fill the whole bar. Home, up and title display are
        // turned off so that only the custom view (back button and title) shows.
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white))); //Couleur de la barre

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(v, layout);


        setContentView(R.layout.activity_email);

        mTextViewObjet= (TextView)findViewById(R.id.textViewEmailObjet);
        mEditTextMessage = (EditText)findViewById(R.id.editTextEmailMessage);


        Button buttonAnnuler = (Button) findViewById(R.id.buttonEmailAnnuler);
        Button buttonEnvoyer = (Button) findViewById(R.id.buttonEmailEnvoyer);
        prevPhoto1= (ImageView) findViewById(R.id.photoPrev1);
        prevPhoto2= (ImageView) findViewById(R.id.photoPrev2);
        prevPhoto3= (ImageView) findViewById(R.id.photoPrev3);


        // Each preview passes its slot number to selectImage. The null checks let a layout without
        // that preview skip the listener.
        if(prevPhoto1 != null) {
            prevPhoto1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectImage(1);
                }
            });
        }

        if(prevPhoto2 != null) {
            prevPhoto2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectImage(2);
                }
            });
        }

        if(prevPhoto3 != null) {
            prevPhoto3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectImage(3);
                }
            });
        }

        // Tapping the subject line opens a list dialog built from mTabStringObjets.
        mTextViewObjet.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("objet");

                builder.setItems(mTabStringObjets, new DialogInterface.OnClickListener() {

                    @SuppressLint("SetTextI18n")
                    public void onClick(DialogInterface dialog, int item) {

                        // The single item index drives the stored subject, the displayed label and
                        // the recipient address. This relies on the subject list and the
                        // getEmailMotif list being in the same order.
                        mObjet = mTabStringObjets[item];
                        mTextViewObjet.setText(getString(R.string.emailactivity_objet_textview_text)+mTabStringObjets[item]);
                        mEmailAdress = DataManager.getInstance(mContext).getmCurrentAssure().getEmailMotif().get(item);
                        Log.d("EMAIL MOTIF","=========>"+mEmailAdress);

                    }

                });
                builder.show();

            }

        });

        buttonAnnuler.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The listener keeps a reference to this activity so that the task it starts can reach the
        // form fields.
        buttonEnvoyer.setOnClickListener(new BoutonEnvoyerOnClickListener(this));

        // Vérification de l'autorisation de lecture des stockages externe
        readExternalPermissionGranted = false;
        // The flag starts false and becomes true only here or in onRequestPermissionsResult. When
        // a rationale is due, only the alert is shown and no request is made, so the flag stays
        // false and the gallery option stays hidden for this session.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // On vérifie si il va falloir afficher la raison de la demande d'autorisation
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                showQuickAlert("L'application a besoin de l'autorisation d'accès aux stockages pour l'envoi de fichier. Vous pouvez modifier cette autorisation dans les paramètres de votre téléphone.");

            } else { // Pas besoin d'afficher une informative, on demande simplement l'autorisation

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_READ_EXTERNAL_STORAGE);
            }
        } else {
            readExternalPermissionGranted = true;
        }
    }

    /**
     * Shows a one-button alert whose neutral button just closes it.
     */
    private void showQuickAlert(String response) {
        Log.d(getLocalClassName(), "Affichage QuickAlert");
        QuickAlert quickalert = new QuickAlert(mContext);
        quickalert.setMessage(response);
        quickalert.setNeutralButton(R.string.emailactivity_ok_text, null);
        quickalert.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("TIME PAUSED","==========>"+System.currentTimeMillis());
        // The pause time is only recorded while no disconnect is in progress. Once onResume has
        // set the disconnect flag, later pauses no longer overwrite the stored time.
        if(!DataManager.getInstance(mContext).isOnDisconnectAction()) {
            DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        long disconnectTime= System.currentTimeMillis();
        // 600000 ms is ten minutes. For example, if the pause is recorded at 1,000,000 and the
        // resume happens at 1,700,000, the gap of 700,000 exceeds 600,000, so the disconnect flag
        // is set and the screen closes.
        if((disconnectTime - DataManager.getInstance(mContext).getCurrentTimePaused() > 600000) ){
            Log.d("DISCONNECT TIME","==========>"+disconnectTime);
            DataManager.getInstance(mContext).setOnDisconnectAction(true);
            finish();

        }
    }

    /**
     * Box de sélection de l'image à insérer (prise de photo ou galerie).
     *
     * @param pNumPhoto   Id du bouton déclenchant l'action.
     */
    private void selectImage(final int pNumPhoto) {
        final String galleryActionText = getString(R.string.emailactivity_image_action_gallery);
        final String cameraActionText = getString(R.string.emailactivity_image_action_camera);
        final String deleteActionText = getString(R.string.emailactivity_image_action_delete);
        final String cancelActionText = getString(R.string.emailactivity_image_action_cancel);


        // The gallery entry is left out without the permission, so positions shift: delete sits at
        // index 2 with the permission and at index 1 without it. This is why onClick matches the
        // chosen entry by its text rather than by its index.
        final CharSequence[] options;
        if (readExternalPermissionGranted) {
            options = new CharSequence[] {cameraActionText, galleryActionText, deleteActionText, cancelActionText};
        } else {
            options = new CharSequence[] {cameraActionText, deleteActionText, cancelActionText};
        }

        // Stored before the dialog appears, because onActivityResult receives only the request
        // code and needs this value to find the target slot.
        lastIDPhotoTouched = pNumPhoto;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.emailactivity_imagechoice_builder_title);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The camera writes to a fixed temp.jpg in the app's own DCIM/baloo folder.
                // "com.aldelix.provider" must match the FileProvider authority declared for the app,
                // or getUriForFile throws.
                if (options[item].equals(cameraActionText)) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    String dcimDir = getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath();
                    File f = new File(dcimDir, "baloo");
                    boolean ret = f.mkdirs();

                    if (ret && !f.exists()) {
                        Log.e("PRISE PHOTO APN","Répertoire non créé.... ["+f.getAbsolutePath()+"]");
                    } else {
                        File photoFile = new File(f,"temp.jpg");
                        Uri mUri = FileProvider.getUriForFile(mContext, "com.aldelix.provider", photoFile);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);

                        // Request code 1 routes the result to the camera branch of
                        // onActivityResult.
                        startActivityForResult(intent, 1);
                    }
                } else if (options[item].equals(galleryActionText)) {
                    // l'action gallery n'est pas ajoutée dans le tableau si permission non accordée
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 2 routes the result to the gallery branch, which also checks
                    // readExternalPermissionGranted.
                    startActivityForResult(intent, 2);
                } else if (options[item].equals(deleteActionText)) {
                    // Deleting restores the placeholder image and nulls the slot's file, so
                    // SendEmailTask skips that slot and the upload is not triggered by it.
                    Drawable defaultBalooPhoto = getResources().getDrawable(R.mipmap.apn_bal);

                    if (pNumPhoto == 1) {
                        prevPhoto1.setImageDrawable(defaultBalooPhoto);
                        photo1File = null;
                    }

                    if (pNumPhoto == 2) {
                        prevPhoto2.setImageDrawable(defaultBalooPhoto);
                        photo2File = null;
                    }

                    if (pNumPhoto == 3) {
                        prevPhoto3.setImageDrawable(defaultBalooPhoto);
                        photo3File = null;
                    }
                    dialog.dismiss();
                } else if (options[item].equals(cancelActionText)) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Gestion du retour de la prise de photo ou de la sélection dans la galerie.
     *
     * @param requestCode Code de l'action.
     * @param resultCode  Code de retour.
     * @param data        Objet intent passé de l'appelant à l'appelé.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user cancelling the camera or picker, is
        // ignored and the slot keeps its previous photo.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                String dcimDir = getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath();
                File fileToUse = new File(dcimDir, "baloo");

                // Looks for temp.jpg in the folder that the camera wrote to. If it is not there,
                // fileToUse is left pointing at the folder itself.
                File[] files = fileToUse.listFiles();
                for (File temp : files) {
                    if (temp.getName().equals("temp.jpg")) {
                        fileToUse = temp;
                        break;
                    }
                }

                // On enregistre l'image capturée, puis on l'affiche
                try {
                    String photoDir = fileToUse.getParentFile().getAbsolutePath();
                    // The new file's name comes from the current time in milliseconds (for example
                    // "<millis>.jpg"), so each capture is kept as its own file while temp.jpg is
                    // reused for every capture.
                    File jpgFile = new File(photoDir, String.valueOf(System.currentTimeMillis())+".jpg");

                    OutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(jpgFile);
                        BitmapFactory.Options options=new BitmapFactory.Options();

                        Bitmap bitmap = BitmapFactory.decodeFile(fileToUse.getAbsolutePath(), options);

                        // The captured image is decoded at full size, re-encoded as JPEG at
                        // quality 85 into jpgFile, and the same bitmap is used as the preview.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);

                        // Préparation de l'affichage
                        if (lastIDPhotoTouched == 1) {
                            prevPhoto1.setImageBitmap(bitmap);
                            photo1File = jpgFile;
                        } else if (lastIDPhotoTouched == 2) {
                            prevPhoto2.setImageBitmap(bitmap);
                            photo2File = jpgFile;
                        } else if (lastIDPhotoTouched == 3) {
                            prevPhoto3.setImageBitmap(bitmap);
                            photo3File = jpgFile;
                        } else {
                            Log.e("Affichage miniature", "Impossible de trouver le numéro de la photo associée");
                        }
                    } catch (Exception e) {
                        Log.e(getLocalClassName() + "::onActivityResult", e.getMessage());
                    }
                    finally {
                        // Flush and close can throw IOException. This finally block sits inside an
                        // outer try, so those errors are caught there instead of escaping
                        // onActivityResult.
                        if (fOut != null) {
                            fOut.flush();
                            fOut.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Une fois l'image affichée, on la supprime du dossier temporaire
                //noinspection ResultOfMethodCallIgnored
                fileToUse.delete();
            } else if ((requestCode == 2) && (readExternalPermissionGranted)) {
                // Resolves the picked content URI to a file path through the MediaStore DATA
                // column, reading only the first row of the cursor.
                Uri selectedImage = data.getData();
                String[] filePath = { MediaStore.Images.Media.DATA };
                Cursor c = getContentResolver().query(selectedImage,filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = c.getString(columnIndex);
                c.close();
                File selectedFile = new File(picturePath);
                long fileSize = selectedFile.length();
                // For example, a 4,000,000-byte file is over 3,145,728, so the alert is shown and
                // the slot stays unchanged. A file of exactly 3,145,728 bytes is accepted.
                if(fileSize > SIZE_LIMIT) {
                    showQuickAlert(getString(R.string.emailactivity_filesizelimit_alert_text, SIZE_LIMIT_MO));
                }else {
                    // The picked image is decoded at full size for the preview, and its original
                    // path becomes the slot's file.
                    Bitmap thumbnail = (BitmapFactory.decodeFile(picturePath));

                    if (lastIDPhotoTouched == 1) {
                        prevPhoto1.setImageBitmap(thumbnail);
                        photo1File = new File(picturePath);
                    } else if (lastIDPhotoTouched == 2) {
                        prevPhoto2.setImageBitmap(thumbnail);
                        photo2File = new File(picturePath);
                    } else if (lastIDPhotoTouched == 3) {
                        prevPhoto3.setImageBitmap(thumbnail);
                        photo3File = new File(picturePath);
                    } else {
                        Log.e("Affichage miniature", "Impossible de trouver le numéro de la photo associée");
                    }
                }
            } else if (requestCode ==2){
                // Reached when a gallery pick returns OK but the permission flag is false.
                showQuickAlert("L'autorisation d'accès aux stockages est requise pour l'envoi des fichiers du téléphone. Vous pouvez modifier cette autorisation dans les paramètres de votre téléphone.");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_READ_EXTERNAL_STORAGE:
                // An empty grantResults array, as when the request is interrupted, counts as
                // denied. The flag only affects the options offered by the next selectImage
                // dialog.
                readExternalPermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Click listener for the send button that starts SendEmailTask at most once per
     * MIN_CLICK_INTERVAL for each view.
     */
    protected static class BoutonEnvoyerOnClickListener implements View.OnClickListener {

        private EmailActivity emailActivity;
        /**
         * The WeakHashMap holds one timestamp per view, and an entry goes away when its view is no
         * longer referenced.
         */
        private Map<View, Long> lastClickMap;

        private void onEnvoyerClick() {
            SendEmailTask sendEmailTask = new SendEmailTask(emailActivity);
            sendEmailTask.execute();
        }

        BoutonEnvoyerOnClickListener(EmailActivity emailActivity) {
            this.emailActivity = emailActivity;
            lastClickMap = new WeakHashMap<>();
        }

        @Override
        public void onClick(View v) {
            // The timestamp is stored even for ignored taps, so steady tapping keeps the window
            // open. For example, taps at 10000, 11500 and 14000: the first sends, the second is
            // 1500 after the first and is ignored, and the third is 2500 after the stored 11500
            // and is also ignored.
            Long previousClickTimestamp = lastClickMap.get(v);
            long currentTimestamp = SystemClock.uptimeMillis();

            // Stockage du timestamp dans la hashmap
            lastClickMap.put(v, currentTimestamp);

            // Assez de temps écoulé depuis le dernier appui ?
            if (previousClickTimestamp == null ||
                    ((Math.abs(currentTimestamp - previousClickTimestamp) > MIN_CLICK_INTERVAL))) {
                // A new task is created on each accepted click because an AsyncTask instance can
                // only be executed once.
                onEnvoyerClick();
            }

        }
    }

    /**
     * Tache d'envoi de la requête HTTP.
     *
     */

    protected static class SendEmailTask extends AsyncTask<Void, Void, Void> implements balooClient.OnFinishClientListener {
        /**
         * The task keeps the activity and its context only through weak references, and each use
         * reads them through get().
         */
        private final WeakReference<EmailActivity> mEmailActivityRef;
        private final WeakReference<Context> mContextRef;
        private ProgressDialog mProgress;
        /**
         * When non-null, this holds a validation or size error. onPostExecute shows it, and
         * doSendEmail has returned without sending the email.
         */
        private String mErorMessage;
        /**
         * Holds one line describing the upload outcome, appended to the confirmation message in
         * onFinishClient. It stays empty when no photo was attached.
         */
        private StringBuilder uploadFileMessage = new StringBuilder();

        SendEmailTask(EmailActivity emailActivity) {
            mEmailActivityRef=new WeakReference<>(emailActivity);
            mContextRef=new WeakReference<>(emailActivity.getContext());
            mErorMessage=null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Context context = mContextRef.get();
            // Indeterminate and not cancelable. It is dismissed in onPostExecute on the error
            // path, or in onFinishClient(boolean, String) once the email client reports back.
            mProgress = ProgressDialog.show(context, context.getString(R.string.emailactivity_progress_title), context.getString(R.string.emailactivity_progress_message), true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on the background thread; any outcome is passed on through mErorMessage,
            // uploadFileMessage and the client callback.
            doSendEmail();
            return null;
        }

        private void doSendEmail() {
            EmailActivity emailActivity = mEmailActivityRef.get();
            Context context = mContextRef.get();
            String mObjet = emailActivity.getObjet();
            EditText mEditTextMessage = emailActivity.getEditTextMessage();
            File photo1File = emailActivity.getPhoto1File();
            File photo2File = emailActivity.getPhoto2File();
            File photo3File = emailActivity.getPhoto3File();
            // -1 means no upload was attempted or finished, 0 means it succeeded, and 1 means it
            // failed. The value picks which HTML note is appended to the email body.
            int uploadStatus = -1;

            // The subject is checked first and then the message; the first failure sets
            // mErorMessage and nothing is sent.
            if (!Utils.isNullOrEmpty(mObjet)) {
                if (!Utils.isNullOrEmpty(mEditTextMessage)) {

                    // The upload runs only when at least one slot holds a file; otherwise the task
                    // goes straight to sending the email.
                    if(photo1File != null || photo2File != null || photo3File != null) {



                        // Récupération du token
                        APITokenManager tokenManager = APITokenManager.getInstance(context);
                        String token = tokenManager.getToken();

                        Log.d(EmailActivity.class.getSimpleName(), "Token présent : " + (token != null && !token.isEmpty()));

                        // API de routage non appelable sans token Authorization et token non null


                        if(token != null && !token.isEmpty()) {
                            String url = balooClient.UPLOAD_MULTIPLE_FILE_TO_ADHERENT_FMS;
                            HttpPost httppost;
                            try {
                                SSLContext ctx = getSSLContext();

                                // Replaces the process-wide default socket factory for
                                // HttpsURLConnection with one from a context built from the system
                                // defaults.
                                HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());

                                HttpClient httpclient = HttpClients.createSystem();
                                httppost = new HttpPost(url);
                                httppost.setHeader("Accept", "application/json");

                                // The current time makes each boundary unique. The same string
                                // must be given both to the Content-type header and to the entity
                                // builder, or the server cannot split the parts.
                                String boundary = "-------------" + System.currentTimeMillis();
                                httppost.setHeader("Content-type", "multipart/form-data; boundary="+boundary);
                                httppost.setHeader("Authorization", "Bearer " + token);

                                // Préparation du paramètre "infoDocument" au format json
                                String jsonInfoDocument = createJsonString();
                                // Préparation du paramètre "infoDocument"
                                StringBody infoDocument = new StringBody(jsonInfoDocument);
                                // Préparation des paramètres "files"
                                MultipartEntityBuilder mpeb = createMultipartEntityBuilder(boundary, infoDocument);
                                // The body holds the infoDocument JSON part, followed by one
                                // "files" part for each photo that was encoded.
                                httppost.setEntity(mpeb.build());
                                HttpResponse response = httpclient.execute(httppost);
                                HttpEntity resEntity = response.getEntity();
                                InputStream inputStream = resEntity.getContent();
                                String result = "Problème rencontré !";

                                if(inputStream != null) {
                                    result = convertInputStreamToString(inputStream);
                                    // Success is a plain substring match, so the response must
                                    // contain "isSuccess":true with no space after the colon. A
                                    // response of {"isSuccess": true} with a space is treated as a
                                    // failure.
                                    if(result.contains("\"isSuccess\":true")){
                                        // Marqueur à 0 si succés
                                        uploadStatus = 0;
                                        uploadFileMessage.append("Les fichiers ont été envoyés avec succès.");

                                    } else {
                                        uploadStatus = 1;
                                        //errorCode -> 100
                                        if(result.contains("\"errorCode\":100")){
                                            // Returning here abandons the whole send, email
                                            // included, and onPostExecute shows this size message
                                            // instead.
                                            mErorMessage = "La taille totale des fichiers sélectionnés ne doit pas dépasser 10 Mo.";
                                            return;
                                        }
                                        uploadFileMessage.append("Impossible d'envoyer les fichiers. Problème rencontré.");
                                    }
                                }
                                else {
                                    uploadStatus = 1;
                                    uploadFileMessage.append("Impossible d'envoyer les fichiers. Problème rencontré.");
                                }

                                Log.d("MultiUp Result : ", result);

                            } catch(Exception e) {
                                // Any exception, whether from TLS, JSON building, encoding or the
                                // network, marks the upload as failed. The email is still sent,
                                // carrying the failure note.
                                uploadStatus = 1;
                                Log.d("MultiUp Exception : ", e.getMessage() + e.getMessage());
                                uploadFileMessage.append("Impossible d'envoyer les fichiers. Problème rencontré.");
                            }


                        } else {
                            // Without a token no upload is attempted, but the user's confirmation
                            // still includes the failure line.
                            Log.d("MultiUp Result : ", "Token API null ou vide");
                            uploadFileMessage.append("Impossible d'envoyer les fichiers. Problème rencontré.");
                        }
                    }

                    // Envoi du mail
                    String messageCorpsMail = mEditTextMessage.getText().toString();

                    // renvoi DOC FMS OK
                    if(uploadStatus == 0){
                        // HTML is appended to the plain message text, telling the recipient that
                        // attachments were filed. Without a token, uploadStatus stays -1 and
                        // no note is added, although the user still sees the failure line.
                        messageCorpsMail += "<br/><br/><b><p style=color:red>ATTENTION : Une ou plusieurs pièces jointes ont été ajoutées sur le dossier de l'adhérent. Elles sont consultables via Galilée et sont nommées 'Upload App Mobile XXXXXXXXX' avec la date du jour</b></p>";
                    }
                    // renvoi DOC FMS PAS OK
                    else if(uploadStatus == 1){
                        messageCorpsMail += "<br/><br/><b><p style=color:red>ATTENTION : L'assuré a tenté d'envoyer ce mail avec des Pièces jointes mais celles ci n'ont pas pu être envoyées. L'utilisateur a été informé de cet echec. Merci de consulter le 346 afin de remonter le souci.</b></p>";
                    }


                    // The email is sent with this task as the listener. Of the listener methods
                    // shown, only onFinishClient(boolean, String) dismisses the progress dialog
                    // and reports the outcome.
                    balooClient.getInstance().setEmailBaloo(mContextRef.get(), emailActivity.getEmailAdress(), mObjet, messageCorpsMail, this);

                } else {
                    // Reached when Utils.isNullOrEmpty judges the message field empty.
                    mErorMessage = "Le corps mail ne peut être vide";
                }
            } else {
                // Reached when no subject has been chosen in the dialog.
                mErorMessage = "Merci de choisir un objet pour votre mail";
            }
        }

        @Nullable
        private Bitmap decodeFile(File f) {
            Bitmap bitmap = null;
            FileInputStream stream = null;

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds=true;

                stream = new FileInputStream(f);
                BitmapFactory.decodeStream(stream,null,options);
                stream.close();

                // Ajustement de l'image au final
                final int REQUIRED_SIZE=1024;
                int width_tmp, height_tmp;
                width_tmp = options.outWidth;
                height_tmp = options.outHeight;
                int scale = 1;
                while(true){
                    // Doubling stops as soon as the next halving would drop a side below 1024. For
                    // 4000 by 3000: at scale 1, 2000 and 1500 are both at least 1024, so scale
                    // becomes 2; at scale 2, 1000 is below 1024, so the loop stops and the image
                    // is decoded at 2000 by 1500.
                    if(width_tmp/scale/2 < REQUIRED_SIZE || height_tmp/scale/2 < REQUIRED_SIZE) {
                        break;
                    }
                    scale *= 2;
                }

                BitmapFactory.Options options2 = new BitmapFactory.Options();
                // inSampleSize 2 keeps every second pixel in each direction, so memory use drops
                // to about a quarter.
                options2.inSampleSize = scale;
                stream = new FileInputStream(f);
                bitmap = BitmapFactory.decodeStream(stream, null, options2);
            } catch (IOException e) {
                Log.e(getClass().getSimpleName() + "::decodeFile", e.getMessage());
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                    Log.e(getClass().getSimpleName() + "::decodeFile", e.getMessage());
                }
            }

            return bitmap;
        }

        @NonNull
        private MultipartEntityBuilder createMultipartEntityBuilder(String boundary, StringBody infoDocument) {
            ByteArrayOutputStream bos = null;
            MultipartEntityBuilder mpartBuilder = MultipartEntityBuilder.create();
            mpartBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            mpartBuilder.setBoundary(boundary);
            mpartBuilder.addPart("infoDocument", infoDocument);

            Bitmap tmpBitmap = null;
            EmailActivity emailActivity = mEmailActivityRef.get();
            File photo1File = emailActivity.getPhoto1File();
            File photo2File = emailActivity.getPhoto2File();
            File photo3File = emailActivity.getPhoto3File();

            try {
                if(photo1File != null && photo1File.exists()) {
                    bos = new ByteArrayOutputStream();
                    tmpBitmap = decodeFile(photo1File);
                    if(tmpBitmap != null) {
                        tmpBitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                        byte[] data = bos.toByteArray();
                        bos.close();
                        // The part keeps the source file's name even though its bytes are always
                        // JPEG after re-encoding.
                        ByteArrayBody bab = new ByteArrayBody(data, photo1File.getName());
                        mpartBuilder.addPart("files", bab);
                    }
                }

                if(photo2File != null && photo2File.exists()) {
                    bos = new ByteArrayOutputStream();
                    tmpBitmap = decodeFile(photo2File);
                    if(tmpBitmap != null) {
                        tmpBitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                        byte[] data = bos.toByteArray();
                        bos.close();
                        ByteArrayBody bab = new ByteArrayBody(data, photo2File.getName());
                        mpartBuilder.addPart("files", bab);
                    }
                }

                if(photo3File != null && photo3File.exists()) {
                    bos = new ByteArrayOutputStream();
                    tmpBitmap = decodeFile(photo3File);
                    if(tmpBitmap != null) {
                        tmpBitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                        byte[] data = bos.toByteArray();
                        bos.close();
                        ByteArrayBody bab = new ByteArrayBody(data, photo3File.getName());
                        mpartBuilder.addPart("files", bab);
                    }
                }
            } catch (IOException e) {
                // An IOException stops the remaining photos, and the builder is still returned
                // with the parts added so far.
                Log.e(getClass().getSimpleName() + "::createMultipartEntity", e.getMessage());
            } finally {
                try {
                    if (bos != null) {
                        bos.close();
                    }
                } catch (IOException e) {
                    Log.e(getClass().getSimpleName() + "::createMultipartEntity", e.getMessage());
                }
            }

            return mpartBuilder;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Only the error path is handled here. On the normal path the dialog stays up until
            // the email client calls onFinishClient.
            if (mErorMessage != null && !mErorMessage.trim().isEmpty()) {
                if(mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                QuickAlert quickalert = new QuickAlert(mContextRef.get());
                quickalert.setMessage(mErorMessage);
                quickalert.setNeutralButton("Fermer", null);
                quickalert.show();
            }
        }

        /**
         * L'objet document qui doit être envoyé dans la requête a les paramètres suivants : idAdherent, origineDeLUpload, typeDoc, nclientDoc.
         *
         * Données fixes :
         *
         * - origineDeLUpload -> 'App Mobile Android'
         * - typeDoc -> 8
         * - nclientDoc -> 0
         */
        private String createJsonString() throws JSONException {

            JSONObject jsonObject = new JSONObject();
            // accumulate on a fresh object stores each key once, exactly like put, and every value
            // is sent as a string, including the numbers.
            jsonObject.accumulate("idAdherent", String.valueOf(DataManager.getInstance(mContextRef.get()).getmCurrentAssure().getIdAssure()));
            jsonObject.accumulate("origineDeLUpload", "App Mobile Android");
            jsonObject.accumulate("typeDoc", "8");
            jsonObject.accumulate("nclientDoc", "0");

            return jsonObject.toString();
        }

        /**
         * Contexte TLS utilisant les gestionnaires de confiance par défaut du système.
         */
        @NonNull
        private SSLContext getSSLContext() throws NoSuchAlgorithmException, KeyManagementException {
            // Passing null for all three arguments makes the context use the default key managers,
            // trust managers and random source.
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, null, null);

            return ctx;
        }

        /**
         * Same alert as the activity's showQuickAlert, but it takes its context through the weak
         * reference.
         */
        private void showQuickAlert(String response) {
            Log.d(getClass().getSimpleName(), "Affichage QuickAlert");
            QuickAlert quickalert = new QuickAlert(mContextRef.get());
            quickalert.setMessage(response);
            quickalert.setNeutralButton(R.string.emailactivity_ok_text, null);
            quickalert.show();
        }

        @Override
        public void onFinishClient(boolean result) {
            // Pas utilisé
        }

        @Override
        public void onFinishClient(boolean result, final String raison) {
            // Receives the email send result; raison is not used.
            Context context = mContextRef.get();

            if(mProgress.isShowing()) {
                mProgress.dismiss();
            }
            if(result){
                QuickAlert quickalert = new QuickAlert(context);
                StringBuilder msg = new StringBuilder("Nous avons bien pris en compte votre demande.");
                // The upload line is added only when uploadFileMessage has text, which happens
                // only when at least one photo was attached.
                if (!uploadFileMessage.toString().trim().isEmpty()) {
                    msg.append("\n");
                    msg.append(uploadFileMessage);
                }
                quickalert.setMessage(msg);
                // The alert cannot be cancelled, so its OK button, which finishes the activity, is
                // the only way to close it.
                quickalert.setCancelable(false);
                quickalert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        mEmailActivityRef.get().finish();
                    }
                });
                quickalert.show();
            }else{
                // On failure the screen stays open with the subject, message and photos intact, so
                // the user can press send again.
                QuickAlert quickalert = new QuickAlert(context);
                quickalert.setMessage("Impossible de contacter le serveur distant ");
                quickalert.setNeutralButton("Fermer", null);
                quickalert.show();

            }
        }

        @Override
        public void onFinishClient(boolean result, Vector data) {
            // Pas utilisé
        }

        @Override
        public void onFinishClient(boolean result, String message1, String message2) {
            // Pas utilisé
        }
    }
}
