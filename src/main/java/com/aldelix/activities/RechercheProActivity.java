/*
 * Screen for finding a health professional in one of two categories, either around the device's
 * position or for a postal code and a chosen city. Typing a postal code and firing the keyboard
 * action asks balooClient for that code's cities, which fill mTabStringVilles and, once one is
 * picked, mVille. The search button sends the category plus either the coordinates or the postal
 * code and city to balooClient.getAdressPro, then reads DataManager's tiers list to decide between
 * an alert and MapProActivity. The two category toggles are kept mutually exclusive and drive
 * mCategoryPro. The proximity toggle swaps the postal-code input for a reverse-geocoded city and
 * postal code, and pause and resume times stored in DataManager close the screen after a long stay
 * in the background.
 */
package com.aldelix.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.data.DataManager;
import com.aldelix.utils.GPSTracker;
import com.aldelix.webservices.balooClient;
import com.smartapp.utils.QuickAlert;
import com.smartapp.utils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Keeps the search inputs as fields so the anonymous listeners created in onCreate share them;
 * apart from the views, a search reads only mCategoryPro and mVille.
 */
public class RechercheProActivity extends SherlockActivity {

    /**
     * Request code sent with the fine-location permission request made at the end of onCreate.
     */
    private static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 201;
    /**
     * Category codes sent to getAdressPro through mCategoryPro; only CATEGORY_OPTIQUE gives the
     * map screen isoptique true.
     */
    private static final String CATEGORY_OPTIQUE = "1";
    private static final String CATEGORY_DENTAIRE = "2";

    private ToggleButton mCheckBoxAProximite;
    private ToggleButton mCheckBoxOptique;
    private ToggleButton mCheckBoxDentaire;

    private ImageView mImageViewLancerRecherche;
    /**
     * Holds either CATEGORY_OPTIQUE or CATEGORY_DENTAIRE; it starts as optique and both category
     * toggle listeners rewrite it.
     */
    private String mCategoryPro;

    private ImageView mImageViewBtnAlertes;

    private EditText mEditTextCodePostal;
    private RelativeLayout mRelativeLayoutCodePostal;
    private TextView mTextViewVille;
    private TextView mTextViewCodePostal;

    /**
     * City picked for the typed postal code. It is empty until a single-city result or a dialog
     * choice sets it, and each new lookup resets it to empty. The manual search refuses to run
     * while it is empty.
     */
    private String mVille;
    /**
     * Cities from the last lookup that returned at least one usable name; it stays null before
     * that, and a null array makes a click on the city label do nothing.
     */
    private String[] mTabStringVilles = null;

    /**
     * One dialog is reused by every request: it is shown just before each balooClient call and
     * dismissed at the start of the callback that handles the answer.
     */
    private ProgressDialog mProgress;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so the anonymous listeners below can pass the activity as a Context.
        mContext = this;


        LayoutInflater inflater = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because setCustomView attaches it to the action bar further
        // down.
        RelativeLayout customView = (RelativeLayout) inflater.inflate(R.layout.custom_action_bar_title, null);
        ImageView imageViewBackBtn = (ImageView) customView.findViewById(R.id.back_btn);
        TextView textViewRightBtn = (TextView) customView.findViewById(R.id.right_btn);
        textViewRightBtn.setVisibility(View.GONE);
        TextView title = (TextView) customView.findViewById(R.id.title_txt);
        title.setText("trouver un professionnel de santé");

        imageViewBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        // Hides the default home icon, up arrow and title so the custom view, with its back button
        // and title, fills the whole action bar at the full width and height set in layout.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customView, layout);

        mProgress = new ProgressDialog(mContext);
        mProgress.setTitle("Veuillez patienter");
        mProgress.setMessage("Chargement en cours...");

        setContentView(R.layout.activity_recherche_pro);

        // RECUPERATION DES CHAMPS

        mCheckBoxOptique = (ToggleButton) findViewById(R.id.checkBoxRechercheOptique);
        mCheckBoxDentaire = (ToggleButton) findViewById(R.id.checkBoxRechercheDentaire);
        mCheckBoxAProximite = (ToggleButton) findViewById(R.id.checkBoxRechercheAProximite);
        mEditTextCodePostal = (EditText) findViewById(R.id.editTextRechercheCodePostal);
        mTextViewVille = (TextView) findViewById(R.id.textViewRechercheVille);
        mImageViewLancerRecherche = (ImageView) findViewById(R.id.imageViewBtnRechercheLaunch);
        mTextViewCodePostal = (TextView) findViewById(R.id.textViewRechercheCodePostal);
        // The postal-code label is shown only in proximity mode, where it displays the
        // reverse-geocoded code in place of the editable field.
        mTextViewCodePostal.setVisibility(View.GONE);
        mImageViewBtnAlertes = (ImageView) findViewById(R.id.imageViewRechercheProBtnAlertes);
        mRelativeLayoutCodePostal = (RelativeLayout) findViewById(R.id.relativeLayoutRechercheCodePostal);


        // Caps the postal-code input at five characters.
        InputFilter[] FilterArrayNum = new InputFilter[1];
        FilterArrayNum[0] = new InputFilter.LengthFilter(5);
        mEditTextCodePostal.setFilters(FilterArrayNum);

        // INTIALISATION DES VARIABLES
        mTextViewVille.setVisibility(View.GONE);

        // These run before any listener is attached, so the setChecked calls fire no callbacks;
        // optique starts selected and mCategoryPro matches it.
        mCategoryPro = CATEGORY_OPTIQUE;
        mCheckBoxDentaire.setChecked(false);
        mCheckBoxOptique.setChecked(true);

        // ACTION CLICK SUR BTN ALERTE
        mImageViewBtnAlertes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, AlertesActivity.class);
                startActivity(i);
            }
        });

        // Any editor action on the postal-code field, such as the keyboard's done key, starts a
        // city lookup for the current text; returning false leaves the event unconsumed.
        mEditTextCodePostal.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                mProgress.show();

                // Only the Vector overload of the listener does any work here; the other overloads
                // are left empty.
                balooClient.getInstance().getListevillesFromCp(mContext, mEditTextCodePostal.getText().toString(), new balooClient.OnFinishClientListener() {

                    @Override
                    public void onFinishClient(boolean jsonOk) {}

                    @Override
                    public void onFinishClient(boolean jsonOk, String message) {}

                    @Override
                    public void onFinishClient(boolean jsonOk, Vector values) {

                        mProgress.dismiss();

                        if (jsonOk) {
                            Vector villes = new Vector();
                            // Keeps the values at odd indices as city names and skips those equal
                            // to NULLY or NULLEMONT; for a result [a, b, c, d] the candidates are
                            // b and d.
                            for (int x=0; x<values.size(); x++) {
                                if (x%2 != 0) {
                                    Log.d("CITY NAME", "=============>"+(String)values.get(x));
                                    if (!((String)values.get(x)).equals("NULLY") && !((String)values.get(x)).equals("NULLEMONT")) {
                                        villes.add(values.get(x));
                                    }
                                }
                            }

                            // With no usable city, the label is hidden and mVille cleared, so a
                            // later search click reports that a city is missing.
                            if (villes.size() == 0) {
                                mTextViewVille.setVisibility(View.GONE);
                                mVille = "";
                                QuickAlert alert = new QuickAlert(mContext);
                                alert.setMessage("Désolé, nous ne connaissons pas ce code postal. Merci de réessayer avec un autre code postal.");
                                alert.setNeutralButton("Fermer", null);
                                alert.show();
                            } else {

                                // POSITIONNEMENT DES VILLES
                                mTabStringVilles = new String[villes.size()];
                                // Copies the Vector into the array that the city dialog lists.
                                for (int i = 0; i < villes.size(); i++) {
                                    mTabStringVilles[i] = (String) villes.get(i);
                                }

                                mTextViewVille.setVisibility(View.VISIBLE);
                                mTextViewVille.setText("Sélectionnez une ville...");
                                // mVille is cleared on every new list, so a city chosen for an
                                // earlier postal code is not sent with the new one.
                                mVille = "";

                                // A single city is selected right away, so the user can search
                                // without opening the dialog.
                                if (mTabStringVilles.length == 1) {

                                    mTextViewVille.setText(mTabStringVilles[0]);
                                    mVille = mTabStringVilles[0];
                                }
                            }

                        } else {

                            // A failed call hides the city label and clears mVille as an unknown
                            // code does, but shows a server error message instead.
                            mTextViewVille.setVisibility(View.GONE);
                            mVille = "";
                            QuickAlert alert = new QuickAlert(mContext);
                            alert.setMessage("Impossible de contacter le serveur distant ");
                            alert.setNeutralButton("Fermer", null);
                            alert.show();
                        }
                    }

                    @Override
                    public void onFinishClient(boolean jsonOk, String message1, String message2) {}
                });

                return false;
            }
        });

        // ACTION CLICK SUR LA VILLE (AFFICHAGE DIALOGUE)
        mTextViewVille.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Before the first successful lookup the array is null and the click is ignored;
                // afterwards the dialog lists the latest cities, and the chosen position indexes
                // that same array.
                if (mTabStringVilles != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Villes");

                    builder.setItems(mTabStringVilles, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, final int position) {

                            mTextViewVille.setText(mTabStringVilles[position]);
                            mVille = mTabStringVilles[position];

                        }
                    });
                    builder.show();
                }
            }
        });

        // ACTION CLICK SUR LA RECHERCHE
        mImageViewLancerRecherche.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Proximity mode copies fresh coordinates into DataManager, and the search sends
                // them with an empty postal code and city.
                if (mCheckBoxAProximite.isChecked()) {
                    if (GPSTracker.getInstance(mContext).canGetLocation()) {
                        DataManager.getInstance(mContext).setUserLatitude(GPSTracker.getInstance(mContext).getLatitude());
                        DataManager.getInstance(mContext).setUserLongitude(GPSTracker.getInstance(mContext).getLongitude());
                        // The request is sent only when both stored coordinates are non-zero;
                        // otherwise the click does nothing and no alert is shown.
                        if (DataManager.getInstance(mContext).getUserLatitude() != 0 && DataManager.getInstance(mContext).getUserLongitude() != 0) {

                            mProgress.show();

                            // Only the one-argument overload is handled; the professionals found
                            // are then read from DataManager.getTiers() and not from the callback
                            // arguments.
                            balooClient.getInstance().getAdressPro(mContext, "", "", mCategoryPro, String.valueOf(DataManager.getInstance(mContext).getUserLatitude()), String.valueOf(DataManager.getInstance(mContext).getUserLongitude()), new balooClient.OnFinishClientListener() {

                                @Override
                                public void onFinishClient(boolean jsonOk) {

                                    mProgress.dismiss();

                                    if (jsonOk) {

                                        // An empty list and a failed call both end in the same
                                        // alert; a non-empty list opens MapProActivity.
                                        if(DataManager.getInstance(mContext).getTiers().size() == 0){
                                            showArlet("Aucun praticien trouvé. Merci de réessayer avec un autre code postal.");
                                        }else{
                                            Intent i = new Intent(mContext, MapProActivity.class);
                                            // The map screen gets isoptique true only for category
                                            // CATEGORY_OPTIQUE.
                                            if (mCategoryPro.equals(CATEGORY_OPTIQUE)) {
                                                i.putExtra("isoptique", true);
                                            } else {
                                                i.putExtra("isoptique", false);
                                            }
                                            startActivity(i);
                                        }
                                    } else {
                                        showArlet("Aucun praticien trouvé. Merci de réessayer avec un autre code postal.");
                                    }
                                }

                                @Override
                                public void onFinishClient(boolean jsonOk, String message) {}

                                @Override
                                public void onFinishClient(boolean jsonOk, Vector values) {}

                                @Override
                                public void onFinishClient(boolean jsonOk, String message1, String message2) {}
                            });
                        }

                    } else {

                        // can't get location
                        // GPS or Network is not enabled
                        // Ask user to enable GPS/network in settings
                        GPSTracker.getInstance(mContext).showSettingsAlert();
                    }
                } else {
                    // Manual mode needs both a postal code in the field and a city in mVille; the
                    // coordinates are sent as the strings 0 and 0.
                    if (!Utils.isNullOrEmpty(mEditTextCodePostal) && !Utils.isNullOrEmpty(mVille)) {

                        mProgress.show();

                        balooClient.getInstance().getAdressPro(mContext, mEditTextCodePostal.getText().toString(), mVille, mCategoryPro, "0", "0", new balooClient.OnFinishClientListener() {

                            @Override
                            public void onFinishClient(boolean jsonOk) {

                                mProgress.dismiss();

                                if (jsonOk) {

                                    if(DataManager.getInstance(mContext).getTiers().size() == 0){
                                        showArlet("Aucun praticien trouvé. Merci de réessayer avec un autre code postal.");
                                    }else{
                                        Intent i = new Intent(mContext, MapProActivity.class);
                                        if (mCategoryPro.equals(CATEGORY_OPTIQUE)) {
                                            i.putExtra("isoptique", true);
                                        } else {
                                            i.putExtra("isoptique", false);
                                        }
                                        startActivity(i);
                                    }
                                } else {
                                    showArlet("Aucun praticien trouvé. Merci de réessayer avec un autre code postal.");
                                }
                            }

                            @Override
                            public void onFinishClient(boolean jsonOk, String message) {}

                            @Override
                            public void onFinishClient(boolean jsonOk, Vector values) {}

                            @Override
                            public void onFinishClient(boolean jsonOk, String message1, String message2) {}
                        });
                    } else {
                        showArlet("Veuillez renseigner le code postal et séléctionner une ville");
                    }
                }
            }
        });

        // ACTION SUR LA CHECKBOX OPTIQUE
        mCheckBoxOptique.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Keeps the two category toggles exclusive: changing one sets the other to the
                // opposite state, and that toggle's own listener then writes the same category.
                // Unchecking optique sets mCategoryPro to 2 and checks dentaire. The dentaire
                // listener sets 2 again and calls setChecked(false) on optique, which is already
                // false, so no further callback fires and the chain stops.
                if (isChecked) {
                    mCategoryPro = CATEGORY_OPTIQUE;
                    mCheckBoxDentaire.setChecked(false);
                } else {
                    mCategoryPro = CATEGORY_DENTAIRE;
                    mCheckBoxDentaire.setChecked(true);
                }
            }
        });

        // ACTION SUR LA CHECKBOX DENTAIRE
        mCheckBoxDentaire.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Mirror of the optique listener: unchecking dentaire falls back to optique, so
                // one of the two categories stays selected.
                if (isChecked) {
                    mCategoryPro = CATEGORY_DENTAIRE;
                    mCheckBoxOptique.setChecked(false);
                } else {
                    mCategoryPro = CATEGORY_OPTIQUE;
                    mCheckBoxOptique.setChecked(true);
                }
            }
        });

        // ACTION SUR LA CHECBOX A PROXIMITE
        mCheckBoxAProximite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning proximity on needs an available location with both coordinates non-zero.
                // When it has one, the postal-code field is hidden, the coordinates are stored in
                // DataManager, and the city and postal code shown come from reverse geocoding.
                if (isChecked) {
                    if (GPSTracker.getInstance(mContext).canGetLocation()) {

                        if (GPSTracker.getInstance(mContext).getLatitude() != 0 && GPSTracker.getInstance(mContext).getLongitude() != 0) {
                            // The city label is made non-clickable so the city dialog can't open
                            // while the label shows the geocoded city.
                            mTextViewVille.setClickable(false);
                            mRelativeLayoutCodePostal.setVisibility(View.GONE);
                            mTextViewCodePostal.setVisibility(View.VISIBLE);
                            DataManager.getInstance(mContext).setUserLatitude(GPSTracker.getInstance(mContext).getLatitude());
                            DataManager.getInstance(mContext).setUserLongitude(GPSTracker.getInstance(mContext).getLongitude());

                            // The provider name given to Location is only a label; the object just
                            // carries the stored coordinates to the geocoder.
                            Location userLoc = new Location("user");
                            userLoc.setLatitude(DataManager.getInstance(mContext).getUserLatitude());
                            userLoc.setLongitude(DataManager.getInstance(mContext).getUserLongitude());

                            mTextViewVille.setVisibility(View.VISIBLE);
                            // Each helper runs its own geocoder lookup, so two lookups happen
                            // here; a failed lookup shows empty text.
                            mTextViewVille.setText(getCityFromLocation(userLoc));
                            mTextViewCodePostal.setText(getZipCodeFromLocation(userLoc));

                        } else {
                            // Unchecking from inside the listener calls it again with false, which
                            // restores the manual postal-code layout before the settings alert
                            // appears.
                            mCheckBoxAProximite.setChecked(false);

                            // GPS or Network is not enabled
                            // Ask user to enable GPS/network in settings
                            GPSTracker.getInstance(mContext).showSettingsAlert();
                        }
                    } else {
                        mCheckBoxAProximite.setChecked(false);

                        // GPS or Network is not enabled
                        // Ask user to enable GPS/network in settings
                        GPSTracker.getInstance(mContext).showSettingsAlert();
                    }

                } else {
                    // Returns to manual entry: the postal field is emptied and shown again and the
                    // city label hidden, while mVille and mTabStringVilles keep their earlier
                    // values.
                    mTextViewVille.setClickable(true);
                    mTextViewVille.setVisibility(View.GONE);
                    mEditTextCodePostal.setText("");
                    mRelativeLayoutCodePostal.setVisibility(View.VISIBLE);
                    mTextViewCodePostal.setVisibility(View.GONE);
                }
            }
        });

        // If the permission is missing and shouldShowRequestPermissionRationale returns true,
        // onCreate makes no request at all.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Request the permission only when no explanation is expected
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_ACCESS_FINE_LOCATION);
            }
        }
    }

    /**
     * Shows msg in a QuickAlert with a single Fermer button that has no click handler.
     */
    private void showArlet(String msg){
        QuickAlert alert = new QuickAlert(mContext);
        alert.setMessage(msg);
        alert.setNeutralButton("Fermer", null);
        alert.show();
    }

    /**
     * Returns the postal code of the first geocoded address, or an empty string when the lookup
     * failed or the address has none.
     */
    private String getZipCodeFromLocation(Location location) {
        Address addr = getAddressFromLocation(location);
        return addr.getPostalCode() == null ? "" : addr.getPostalCode();
    }
    /**
     * Works like getZipCodeFromLocation but returns the locality, and it runs its own geocoder
     * lookup.
     */
    private String getCityFromLocation(Location location) {
        Address addr = getAddressFromLocation(location);
        return addr.getLocality() == null ? "" : addr.getLocality();
    }

    /**
     * Reverse-geocodes to at most one address. On IOException or an empty or null result it
     * returns a blank Address in the default locale, so callers never get null.
     */
    private Address getAddressFromLocation(Location location) {
        Geocoder geocoder = new Geocoder(this);
        Address address = new Address(Locale.getDefault());

        List<Address> addr = null;
        try {
            // The third argument limits the result list to one address.
            addr = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addr != null && addr.size() > 0)
                address = addr.get(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("TIME PAUSED", "==========>" + System.currentTimeMillis());
        // The pause time is stored only when no disconnect is flagged yet, so once onResume has
        // flagged one, the earlier timestamp is kept.
        if (!DataManager.getInstance(mContext).isOnDisconnectAction())
            DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Compares against the pause time that this screen or another one stored in DataManager.
        // 600000 ms is 10 minutes, so a pause at T followed by a resume at T + 600001 ms finishes
        // the activity, while a resume at T + 600000 does not.
        long time = System.currentTimeMillis();
        // Disconnect after more than 10 minutes in background
        if (time - DataManager.getInstance(mContext).getCurrentTimePaused() > 600000L) {
            Log.d("DISCONNECT TIME", "==========>" + time);
            // The flag set here also stops onPause from overwriting the stored pause time when
            // this activity closes.
            DataManager.getInstance(mContext).setOnDisconnectAction(true);
            finish();
        }
    }
}
