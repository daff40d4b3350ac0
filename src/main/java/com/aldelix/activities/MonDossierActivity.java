/*
 * Shows the current insured person's file from the DataManager singleton in four tabs: contact
 * details, beneficiaries, contract and guarantees. Tabs are switched by toggling view visibility.
 * Every tab except guarantees locks the screen to portrait, and the guarantees choice is kept as a
 * DataManager flag so a recreated screen reopens that tab. Contact edits hand their parameters to
 * DataManager, open EditDossierActivity, and read the new value back from DataManager in
 * onActivityResult. The guarantees tab fetches contracts with ShowRGFButtons and adds one row per
 * eligible contract; a row downloads its PDF with DownloadRGFile into the external cache and opens
 * it through the FileProvider.
 */
package com.aldelix.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.adapter.DossierBeneficiaireAdapter;
import com.aldelix.data.Consts;
import com.aldelix.data.DataManager;
import com.aldelix.model.Assure;
import com.aldelix.model.ContratData;
import com.aldelix.utils.FileDownloader;
import com.aldelix.webservices.SApiCartesTPServicesManager;
import com.aldelix.widget.FontTextView;
import com.smartapp.utils.QuickAlert;
import com.smartapp.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Extends the ActionBarSherlock activity so that getSupportActionBar() returns the compatibility
 * action bar that holds the custom title view built in onCreate.
 */
public class MonDossierActivity extends SherlockActivity {

    /**
     * Request codes passed to startActivityForResult. onActivityResult matches them against
     * RESULT_OK to decide which contact field to refresh from the current assure held in
     * DataManager.
     */
    private static final int REQUEST_TEL_FIXE = 43;
    private static final int REQUEST_TEL_MOBILE = 44;
    public static final int REQUEST_EMAIL = 42;
    private static final String RG_CACHE_FILENAME = "ResumeGarantie";

    /**
     * Right-hand button of the custom action bar. It is visible only on the beneficiaries tab,
     * where it switches between the beneficiary list and the modification panel and flips its
     * label between Modifier and Ok.
     */
    private TextView mTextViewActionBarModifier;
    private ImageView mImageViewBtnCoordonnees;
    private ImageView mImageViewBtnBeneficiaires;
    private ImageView mImageViewBtnContrat;
    private ImageView mImageViewBtnGaranties;
    private FontTextView mTextViewTitle;
    private LinearLayout mLinearLayoutResumGar;
    private TextView mTextViewEmail;
    private TextView mTextViewTelDomicile;
    private TextView mTextViewTelMobile;
    private RelativeLayout mRelativeLayoutAlertes;

    private Context mContext;
    private ScrollView mScrollViewCoordonnees;
    private ScrollView mScrollViewContrat;
    private ListView mListViewBeneficiaires;
    /**
     * True only while the beneficiaries tab is selected. The Modifier button ignores clicks when
     * this is false.
     */
    private boolean isBenefSelected;
    /**
     * Records whether the modification panel is replacing the beneficiary list. The other tabs
     * never reset it, so returning to the beneficiaries tab restores whichever of the two views
     * was last shown.
     */
    private boolean mModifBenefIsShowing;
    private LinearLayout mLinearLayoutModifBenefs;
    /**
     * Shared by showGaranties, the row clicks and all three tasks. onPause dismisses it and sets
     * it to null, and nothing creates it again, so every use first checks for null.
     */
    private ProgressDialog mProgress;

    private String mURIBase;
    private String mURISurcoI;
    private String mURISurcoC;
    private String mFileNameBase;
    private String mFileNameSurcoI;
    private String mFileNameSurcoC;
    private Double mlpoinBase = null;
    private Double mlpoinSurcoI = null;
    private Double mlpoinSurcoC = null;
    private TextView mTextViewGarantieBase;
    private TextView mTextViewGarantieSurcoIndiv;
    private TextView mTextViewGarantieSurcoCol;
    private String optionBase = "";
    private String optionSurcoI = "";
    private String optionSurcoC = "";

    /**
     * Set once ShowRGFButtons adds at least one row. While it is true, showGaranties skips the
     * fetch. Rows added to mLinearLayoutResumGar are never removed, so a second fetch would add
     * the same rows twice.
     */
    boolean hasVisibleButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the custom action bar layout
        mContext = this;
        getSharedPreferences("com.aldelix", MODE_PRIVATE);
        // Builds the custom action bar from a separate layout: a back button, the Modifier button
        // (hidden until the beneficiaries tab) and a fixed title.
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent view, so its size comes from the LayoutParams passed to
        // setCustomView further down.
        RelativeLayout customView = (RelativeLayout) layoutInflater.inflate(
                R.layout.custom_action_bar_title, null);

        ImageView backButton = customView.findViewById(R.id.back_btn);
        mTextViewActionBarModifier = customView
                .findViewById(R.id.right_btn);
        mTextViewActionBarModifier.setText("Modifier");
        mTextViewActionBarModifier.setVisibility(View.GONE);
        TextView title = customView.findViewById(R.id.title_txt);
        title.setText("mon dossier");

        // Besides closing the screen, clears the guarantees flag. The next time this screen opens,
        // it then starts on the contact tab in portrait instead of reopening guarantees.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                DataManager.getInstance(mContext).setGarantiesSlected(false);
            }
        });

        // Acts only on the beneficiaries tab. Each click swaps the list and the modification panel
        // and inverts mModifBenefIsShowing, so two clicks return to the list.
        mTextViewActionBarModifier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBenefSelected) {
                    if (!mModifBenefIsShowing) {
                        mTextViewActionBarModifier.setText("Ok");
                        mLinearLayoutModifBenefs.setVisibility(View.VISIBLE);
                        mListViewBeneficiaires.setVisibility(View.GONE);
                        mModifBenefIsShowing = true;
                    } else {
                        mTextViewActionBarModifier.setText("Modifier");
                        mLinearLayoutModifBenefs.setVisibility(View.GONE);
                        mListViewBeneficiaires.setVisibility(View.VISIBLE);
                        mModifBenefIsShowing = false;
                    }
                }
            }
        });

        // FILL_PARENT in both directions makes the custom view span the whole action bar. The
        // calls that follow hide the home icon and the default title so only the custom view is
        // drawn.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.white)));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customView, params);

        // The guarantees flag lives in DataManager and outlives this activity. When it is set,
        // orientation is left unlocked because the guarantees tab allows landscape, and
        // showGaranties is called again near the end of onCreate.
        if (!DataManager.getInstance(mContext).isGarantiesSlected())
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // One dialog for the whole screen. showGaranties and the row clicks show it, and each
        // task's onPostExecute dismisses it.
        mProgress = new ProgressDialog(mContext);
        mProgress.setTitle("Veuillez patienter");
        mProgress.setMessage("Chargement en cours...");
        // The content view must be set before the findViewById calls below, or they would return
        // null.
        setContentView(R.layout.activity_mon_dossier);

        TextView mTextViewNumSecu = (TextView) findViewById(R.id.textViewMonDossierNumSecu);
        TextView mTextViewNom = (TextView) findViewById(R.id.textViewMonDossierNom);
        TextView mTextViewPrenom = (TextView) findViewById(R.id.textViewMonDossierPrenom);
        TextView mTextViewDateNaissance = (TextView) findViewById(R.id.textViewMonDossierDateNaissance);
        mTextViewEmail = (TextView) findViewById(R.id.textViewMonDossierEmail);
        mTextViewTelDomicile = (TextView) findViewById(R.id.textViewMonDossierTelFixe);
        mTextViewTelMobile = (TextView) findViewById(R.id.textViewMonDossierTelMobile);
        TextView mTextViewRIB = (TextView) findViewById(R.id.textViewMonDossierRIB);
        TextView mTextViewRegime = (TextView) findViewById(R.id.textViewMonDossierRegime);
        TextView mTextViewCollegeBASE = (TextView) findViewById(R.id.textViewMonDossierCollegeBASE);
        TextView mTextViewOptionBASE = (TextView) findViewById(R.id.textViewMonDossierOptionBASE);
        TextView mTextViewCollegeOPT = (TextView) findViewById(R.id.textViewMonDossierCollegeOPT);
        TextView mTextViewOptionOPT = (TextView) findViewById(R.id.textViewMonDossierOptionOPT);
        TextView mTextViewAutreMutuelle = (TextView) findViewById(R.id.textViewMonDossierAutreMutuelle);
        mImageViewBtnCoordonnees = (ImageView) findViewById(R.id.imageViewBtnMonDossierCoordonnees);
        mImageViewBtnBeneficiaires = (ImageView) findViewById(R.id.imageViewBtnMonDossierBeneficiaires);
        mImageViewBtnContrat = (ImageView) findViewById(R.id.imageViewBtnMonDossierContrat);
        mImageViewBtnGaranties = (ImageView) findViewById(R.id.imageViewBtnMonDossierGaranties);
        mScrollViewCoordonnees = (ScrollView) findViewById(R.id.scrollViewMonDossierCoordonnees);
        mScrollViewContrat = (ScrollView) findViewById(R.id.scrollViewMonDossierContrat);
        mListViewBeneficiaires = (ListView) findViewById(R.id.listViewMonDossierBenefs);
        RelativeLayout mRelativeLayoutAdresse = (RelativeLayout) findViewById(R.id.relativeLayoutMonDossierAdresse);
        RelativeLayout mRelativeLayoutEmail = (RelativeLayout) findViewById(R.id.relativeLayoutMonDossierEmail);
        RelativeLayout mRelativeLayoutTelFixe = (RelativeLayout) findViewById(R.id.relativeLayoutMonDossierTelFixe);
        RelativeLayout mRelativeLayoutTelMobile = (RelativeLayout) findViewById(R.id.relativeLayoutMonDossierTelMobile);
        mTextViewTitle = (FontTextView) findViewById(R.id.textViewMonDossierTitle);
        mTextViewGarantieBase = (TextView) findViewById(R.id.textViewGarantie);
        mTextViewGarantieSurcoIndiv = (TextView) findViewById(R.id.textViewGarantieSurcoI);
        mTextViewGarantieSurcoCol = (TextView) findViewById(R.id.textViewGarantieSurcoE);
        mRelativeLayoutAlertes = (RelativeLayout) findViewById(R.id.relativeLayoutAlertes);
        // The alerts section and the share button start hidden. Every tab listener hides the
        // alerts section again.
        mRelativeLayoutAlertes.setVisibility(View.GONE);
        ImageView mImageViewBtnAlertes = (ImageView) findViewById(R.id.imageViewBtnAlertes);
        ImageView mImageViewBtnShare = (ImageView) findViewById(R.id.imageViewBtnShare);
        mImageViewBtnShare.setVisibility(View.GONE);
        mLinearLayoutModifBenefs = (LinearLayout) findViewById(R.id.linearLayoutModifBenefs);
        ImageView mImageViewModifBenefs = (ImageView) findViewById(R.id.imageViewModifBenefs);

        final LinearLayout mLinearLayoutOptions = (LinearLayout) findViewById(R.id.LayoutOption);
        final LinearLayout mLinearLayoutSurco = (LinearLayout) findViewById(R.id.LayoutSurco);

        // Contract, beneficiaries and guarantee views start hidden, so the contact section is the
        // first thing shown unless showGaranties runs later in onCreate.
        mScrollViewContrat.setVisibility(View.GONE);
        mTextViewGarantieBase.setVisibility(View.GONE);
        mTextViewGarantieSurcoIndiv.setVisibility(View.GONE);
        mTextViewGarantieSurcoCol.setVisibility(View.GONE);
        mListViewBeneficiaires.setVisibility(View.GONE);

        mLinearLayoutResumGar = (LinearLayout) findViewById(R.id.linearLayoutResumGar);

        /*
         * ****************************************** UPDATE LAYOUTS
         * ******************************************
         */
        if (DataManager.getInstance(mContext).getmCurrentAssure() != null) {

            // The whole block runs only when DataManager holds a current assure. Each text field
            // is set only when its value is neither null nor empty; otherwise the text from the
            // layout stays in place.
            mTextViewNumSecu.setText(String.valueOf(DataManager
                    .getInstance(mContext).getmCurrentAssure()
                    .getIdAssure()));
            if (!Utils.isNullOrEmpty(DataManager.getInstance(mContext)
                    .getmCurrentAssure().getNom()))
                mTextViewNom.setText(DataManager.getInstance(mContext)
                        .getmCurrentAssure().getNom());
            if (!Utils.isNullOrEmpty(DataManager.getInstance(mContext)
                    .getmCurrentAssure().getPrenom()))
                mTextViewPrenom.setText(DataManager.getInstance(mContext)
                        .getmCurrentAssure().getPrenom());
            if (!Utils.isNullOrEmpty(DataManager.getInstance(mContext)
                    .getmCurrentAssure().getDtNaissance()))
                mTextViewDateNaissance.setText(DataManager.getInstance(mContext)
                        .getmCurrentAssure().getDtNaissance());
            if (!Utils.isNullOrEmpty(DataManager.getInstance(mContext)
                    .getmCurrentAssure().getEmail()))
                mTextViewEmail.setText(DataManager.getInstance(mContext)
                        .getmCurrentAssure().getEmail());
            if (!Utils.isNullOrEmpty(DataManager.getInstance(mContext)
                    .getmCurrentAssure().getTelephoneFixe()))
                mTextViewTelDomicile.setText(DataManager.getInstance(mContext)
                        .getmCurrentAssure().getTelephoneFixe());
            if (!Utils.isNullOrEmpty(DataManager.getInstance(mContext)
                    .getmCurrentAssure().getTelephoneMobile()))
                mTextViewTelMobile.setText(DataManager.getInstance(mContext)
                        .getmCurrentAssure().getTelephoneMobile());
            // The RIB object can be absent, so it is checked before its IBAN is read.
            if (DataManager.getInstance(mContext).getmCurrentAssure().getRib() != null) {
                if (!Utils.isNullOrEmpty(DataManager.getInstance(mContext)
                        .getmCurrentAssure().getRib().getIBAN()))
                    mTextViewRIB.setText(DataManager.getInstance(mContext)
                            .getmCurrentAssure().getRib().getIBAN());
            }
            if (!Utils.isNullOrEmpty(DataManager.getInstance(mContext)
                    .getmCurrentAssure().getRegime()))
                mTextViewRegime.setText(DataManager.getInstance(mContext)
                        .getmCurrentAssure().getRegime());
            if (!Utils.isNullOrEmpty(DataManager.getInstance(mContext)
                    .getmCurrentAssure().getCollegeBase()))
                mTextViewCollegeBASE.setText(DataManager.getInstance(mContext)
                        .getmCurrentAssure().getCollegeBase());
            if (!Utils.isNullOrEmpty(DataManager.getInstance(mContext)
                    .getmCurrentAssure().getOptionBase()))
                mTextViewOptionBASE.setText(DataManager.getInstance(mContext)
                        .getmCurrentAssure().getOptionBase());

            //#region Options
            if (!Utils.isNullOrEmpty(DataManager.getInstance(mContext)
                    .getmCurrentAssure().getCollegeOpt())) {
                // The options section is shown only when the optional college is non-empty;
                // otherwise it is removed from the layout entirely.
                mLinearLayoutOptions.setVisibility(View.VISIBLE);

                if (!Utils.isNullOrEmpty(DataManager.getInstance(mContext)
                        .getmCurrentAssure().getCollegeOpt()))
                    mTextViewCollegeOPT.setText(DataManager.getInstance(mContext)
                            .getmCurrentAssure().getCollegeOpt());
                if (!Utils.isNullOrEmpty(DataManager.getInstance(mContext)
                        .getmCurrentAssure().getOptionOpt()))
                    mTextViewOptionOPT.setText(DataManager.getInstance(mContext)
                            .getmCurrentAssure().getOptionOpt());
            } else
                mLinearLayoutOptions.setVisibility(View.GONE);
            //#endregion

            //#region Surco
            if (DataManager.getInstance(mContext).getmCurrentAssure().getCollegeSurco() != null) {
                // The section becomes visible whenever the college list is non-null, even if no
                // rows are added below.
                mLinearLayoutSurco.setVisibility(View.VISIBLE);

                // Rows are built only when both lists have the same size, and entry i of each list
                // goes into the same row. For example, colleges [A, B] with options [X, Y] give
                // rows A/X and B/Y. If the sizes differ, the section stays visible but empty.
                if (DataManager.getInstance(mContext).getmCurrentAssure().getCollegeSurco().size() ==
                        DataManager.getInstance(mContext).getmCurrentAssure().getOptionSurco().size()) {
                    for (int i = 0; i < DataManager.getInstance(mContext).getmCurrentAssure().getCollegeSurco().size(); ++i) {
                        // A fresh row view is inflated for each index with no parent, then
                        // appended to mLinearLayoutSurco in list order.
                        final View child = layoutInflater.inflate(R.layout.layout_surco, null);
                        TextView tempTextViewCollegeSURCO = child.findViewById(R.id.textViewMonDossierCollegeSURCO);
                        TextView tempTextViewOptionSURCO = child.findViewById(R.id.textViewMonDossierOptionSURCO);

                        tempTextViewCollegeSURCO.setText(DataManager.getInstance(mContext)
                                .getmCurrentAssure().getCollegeSurco().get(i));
                        tempTextViewOptionSURCO.setText(DataManager.getInstance(mContext)
                                .getmCurrentAssure().getOptionSurco().get(i));

                        mLinearLayoutSurco.addView(child);
                    }
                }
            } else
                mLinearLayoutSurco.setVisibility(View.GONE);
            //#endregion

            if (DataManager.getInstance(mContext).getmCurrentAssure()
                    .isAutreMutuelle())
                mTextViewAutreMutuelle.setText("Oui");
            else
                mTextViewAutreMutuelle.setText("Non");

            // The adapter is created once from the beneficiaries of the current assure. Nothing in
            // this screen rebuilds it later.
            DossierBeneficiaireAdapter mDossierBeneficiaireAdapter = new DossierBeneficiaireAdapter(
                    mContext, DataManager.getInstance(mContext)
                    .getmCurrentAssure().getBeneficiaires());
            mListViewBeneficiaires.setAdapter(mDossierBeneficiaireAdapter);

            // Fills the teletransmission fields from the same current assure. This call sits
            // inside the null check because that method reads the assure without testing it.
            initTeletransmissionFields(DataManager.getInstance(MonDossierActivity.this).getmCurrentAssure());
        }

        mTextViewGarantieBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mTextViewGarantieSurcoCol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mTextViewGarantieSurcoIndiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Listeners
        mImageViewBtnCoordonnees.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tab listener sets every section's visibility and every tab button image, so
                // the result does not depend on which tab was shown before. This one also clears
                // the guarantees flag and locks portrait.
                mRelativeLayoutAlertes.setVisibility(View.GONE);
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isBenefSelected = false;
                DataManager.getInstance(mContext).setGarantiesSlected(false);
                mImageViewBtnCoordonnees.setImageDrawable(getResources()
                        .getDrawable(R.drawable.bt_mondossier_coord_sl));
                mImageViewBtnBeneficiaires.setImageDrawable(getResources()
                        .getDrawable(R.drawable.bt_mondossier_benef_up));
                mImageViewBtnContrat.setImageDrawable(getResources()
                        .getDrawable(R.drawable.bt_mondossier_contrat_up));
                mImageViewBtnGaranties.setImageDrawable(getResources()
                        .getDrawable(R.drawable.bt_mondossier_garanties_up));
                mScrollViewCoordonnees.setVisibility(View.VISIBLE);
                mListViewBeneficiaires.setVisibility(View.GONE);
                mScrollViewContrat.setVisibility(View.GONE);
                mTextViewGarantieBase.setVisibility(View.GONE);
                mTextViewGarantieSurcoCol.setVisibility(View.GONE);
                mTextViewGarantieSurcoIndiv.setVisibility(View.GONE);
                mLinearLayoutResumGar.setVisibility(View.GONE);
                mTextViewActionBarModifier.setVisibility(View.GONE);
                mLinearLayoutModifBenefs.setVisibility(View.GONE);
                mTextViewTitle.setText("mes coordonnées");
            }
        });

        // Shows the Modifier button. Depending on mModifBenefIsShowing, it brings back either the
        // beneficiary list or the modification panel, whichever was last active.
        mImageViewBtnBeneficiaires.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRelativeLayoutAlertes.setVisibility(View.GONE);
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isBenefSelected = true;
                DataManager.getInstance(mContext).setGarantiesSlected(false);
                mImageViewBtnCoordonnees.setImageDrawable(getResources()
                        .getDrawable(R.drawable.bt_mondossier_coord_up));
                mImageViewBtnBeneficiaires.setImageDrawable(getResources()
                        .getDrawable(R.drawable.bt_mondossier_benef_sl));
                mImageViewBtnContrat.setImageDrawable(getResources()
                        .getDrawable(R.drawable.bt_mondossier_contrat_up));
                mImageViewBtnGaranties.setImageDrawable(getResources()
                        .getDrawable(R.drawable.bt_mondossier_garanties_up));
                mScrollViewCoordonnees.setVisibility(View.GONE);
                if (mModifBenefIsShowing)
                    mLinearLayoutModifBenefs.setVisibility(View.VISIBLE);
                else
                    mListViewBeneficiaires.setVisibility(View.VISIBLE);
                mScrollViewContrat.setVisibility(View.GONE);
                mTextViewGarantieBase.setVisibility(View.GONE);
                mTextViewGarantieSurcoCol.setVisibility(View.GONE);
                mTextViewGarantieSurcoIndiv.setVisibility(View.GONE);
                mLinearLayoutResumGar.setVisibility(View.GONE);
                mTextViewActionBarModifier.setVisibility(View.VISIBLE);
                mTextViewTitle.setText("mes bénéficiaires");

            }
        });

        // Same full reset as the contact tab, but only the contract scroll view is shown. The
        // Modifier button and the modification panel are hidden.
        mImageViewBtnContrat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRelativeLayoutAlertes.setVisibility(View.GONE);
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isBenefSelected = false;
                DataManager.getInstance(mContext).setGarantiesSlected(false);
                mImageViewBtnCoordonnees.setImageDrawable(getResources()
                        .getDrawable(R.drawable.bt_mondossier_coord_up));
                mImageViewBtnBeneficiaires.setImageDrawable(getResources()
                        .getDrawable(R.drawable.bt_mondossier_benef_up));
                mImageViewBtnContrat.setImageDrawable(getResources()
                        .getDrawable(R.drawable.bt_mondossier_contrat_sl));
                mImageViewBtnGaranties.setImageDrawable(getResources()
                        .getDrawable(R.drawable.bt_mondossier_garanties_up));
                mScrollViewCoordonnees.setVisibility(View.GONE);
                mListViewBeneficiaires.setVisibility(View.GONE);
                mScrollViewContrat.setVisibility(View.VISIBLE);
                mTextViewGarantieBase.setVisibility(View.GONE);
                mTextViewGarantieSurcoCol.setVisibility(View.GONE);
                mTextViewGarantieSurcoIndiv.setVisibility(View.GONE);
                mLinearLayoutResumGar.setVisibility(View.GONE);
                mTextViewActionBarModifier.setVisibility(View.GONE);
                mLinearLayoutModifBenefs.setVisibility(View.GONE);
                mTextViewTitle.setText("mon contrat");
            }
        });


        // Reuses showGaranties so that a click and the automatic reopening at the end of onCreate
        // take the same path.
        mImageViewBtnGaranties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGaranties();
            }
        });

        // Opens the address detail screen without waiting for a result.
        mRelativeLayoutAdresse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, DetailAdresseActivity.class);
                startActivity(i);
            }
        });

        mRelativeLayoutEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The edit parameters are stored in DataManager, not in the Intent, and must be
                // set before the edit screen starts. The email uses EDIT_MODE_MAIL and both phone
                // numbers use EDIT_MODE_PHONE.
                DataManager.getInstance(mContext).setCurrentItemToEdit("email");
                DataManager.getInstance(mContext).setCurrentOldValueToEdit(
                        mTextViewEmail.getText().toString());
                DataManager.getInstance(mContext).setCurrentTag("email");
                DataManager.getInstance(mContext).setCurrentEditMode(Consts.EDIT_MODE_MAIL);
                Intent i = new Intent(mContext, EditDossierActivity.class);
                startActivityForResult(i, REQUEST_EMAIL);
            }
        });

        mRelativeLayoutTelFixe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same DataManager hand-off as the email row, with the TelephoneFixe tag and
                // REQUEST_TEL_FIXE, so onActivityResult refreshes the landline field.
                DataManager.getInstance(mContext).setCurrentItemToEdit(
                        "tél. domicile");
                DataManager.getInstance(mContext).setCurrentOldValueToEdit(
                        mTextViewTelDomicile.getText().toString());
                DataManager.getInstance(mContext)
                        .setCurrentTag("TelephoneFixe");
                DataManager.getInstance(mContext).setCurrentEditMode(Consts.EDIT_MODE_PHONE);
                Intent i = new Intent(mContext, EditDossierActivity.class);
                startActivityForResult(i, REQUEST_TEL_FIXE);
            }
        });

        mRelativeLayoutTelMobile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same hand-off again for the mobile number. The tag string is passed exactly as
                // written, and REQUEST_TEL_MOBILE routes the result to the mobile field.
                DataManager.getInstance(mContext).setCurrentItemToEdit(
                        "tél. mobile");
                DataManager.getInstance(mContext).setCurrentOldValueToEdit(
                        mTextViewTelMobile.getText().toString());
                DataManager.getInstance(mContext).setCurrentTag(
                        "TelePhoneMobile");
                DataManager.getInstance(mContext).setCurrentEditMode(Consts.EDIT_MODE_PHONE);
                Intent i = new Intent(mContext, EditDossierActivity.class);
                startActivityForResult(i, REQUEST_TEL_MOBILE);
            }
        });

        // Opens the alerts screen. This button sits inside mRelativeLayoutAlertes, which this
        // screen keeps hidden.
        mImageViewBtnAlertes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, AlertesActivity.class);
                startActivity(i);
            }
        });

        mImageViewBtnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Placed after all the views and listeners are ready, because showGaranties changes their
        // visibility and may start the contract fetch.
        if (DataManager.getInstance(mContext).isGarantiesSlected()) {
            showGaranties();
        }

        // ACTION_DIAL only fills in the dialer with the number; the user still has to place the
        // call.
        mImageViewModifBenefs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                String url = "tel:" + "+33199000000";
                intent.setData(Uri.parse(url));
                startActivityForResult(intent, REQUEST_EMAIL);
            }
        });


        //Mot de passe

        RelativeLayout mRelativeLayoutPassword = (RelativeLayout) findViewById(R.id.relativeLayoutMonDossierPassword);

        // Opens the password change screen without waiting for a result.
        mRelativeLayoutPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ModifMotDePasseActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Builds a PDF name from today's date in yyyy-MM-dd form, an underscore, and the option with
     * each space replaced by an underscore. An option "Option A" gives the date, then
     * _Option_A.pdf. The only caller passes options that showRGDownloadButton has already found
     * non-null and non-blank.
     */
    private String getRGFileName(String optionValue) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String dateAsString = df.format(new Date());
        return dateAsString + "_" + optionValue.replaceAll(" ", "_") + ".pdf";
    }

    /**
     * Fills the status, reason and fund fields. A field keeps its layout text when its value is
     * null or empty.
     */
    private void initTeletransmissionFields(Assure assure) {

        TextView statutTeletransTextView = (TextView) findViewById(R.id.textViewMonDossierTeletransStatut);
        TextView motifTeletransTextView = (TextView) findViewById(R.id.textViewMonDossierTeletransMotif);
        TextView caisseTeletransTextView = (TextView) findViewById(R.id.textViewMonDossierTeletransCaisse);

        RelativeLayout layoutMonDossierTeletransMotif = (RelativeLayout) findViewById(R.id.layoutMonDossierTeletransMotif);
        FrameLayout separatorBeforeMonDossierTeletransMotif = (FrameLayout) findViewById(R.id.separatorBeforeMonDossierTeletransMotif);

        if (!Utils.isNullOrEmpty(assure.getStatutTeletrans())) {
            statutTeletransTextView.setText(assure.getStatutTeletrans());
        }

        if (!Utils.isNullOrEmpty(assure.getMotifTeletrans())) {
            motifTeletransTextView.setText(assure.getMotifTeletrans());
        }

        if (!Utils.isNullOrEmpty(assure.getCaisseTeletrans())) {
            caisseTeletransTextView.setText(assure.getCaisseTeletrans());
        }

        // affichage dynamique de separateur et le motif
        if (assure.isHidingMotifTeletrans()) {
            // The reason row and the separator above it are only ever hidden here, never made
            // visible again, so their default visibility comes from the layout.
            layoutMonDossierTeletransMotif.setVisibility(View.GONE);
            separatorBeforeMonDossierTeletransMotif.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the guarantees flag after the default back handling closes the screen, for the same
     * reason as the custom back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DataManager.getInstance(mContext).setGarantiesSlected(false);
    }


    /**
     * Selects the guarantees tab. It unlocks orientation, sets the DataManager flag that onCreate
     * checks, and shows the summary container. On the first call it starts the contract fetch. If
     * that fetch adds rows, later calls only show the existing rows. If it adds none, the next
     * call fetches again.
     */
    private void showGaranties() {
        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        isBenefSelected = false;
        DataManager.getInstance(mContext).setGarantiesSlected(true);
        mImageViewBtnCoordonnees.setImageDrawable(getResources()
                .getDrawable(R.drawable.bt_mondossier_coord_up));
        mImageViewBtnBeneficiaires.setImageDrawable(getResources()
                .getDrawable(R.drawable.bt_mondossier_benef_up));
        mImageViewBtnContrat.setImageDrawable(getResources()
                .getDrawable(R.drawable.bt_mondossier_contrat_up));
        mImageViewBtnGaranties.setImageDrawable(getResources()
                .getDrawable(R.drawable.bt_mondossier_garanties_sl));
        mScrollViewCoordonnees.setVisibility(View.GONE);
        mListViewBeneficiaires.setVisibility(View.GONE);
        mScrollViewContrat.setVisibility(View.GONE);
        mTextViewActionBarModifier.setVisibility(View.GONE);
        mLinearLayoutModifBenefs.setVisibility(View.GONE);
        mTextViewTitle.setText("mes garanties");

        mLinearLayoutResumGar.setVisibility(View.VISIBLE);

        //#region Hide all buttons
        mTextViewGarantieBase.setVisibility(View.GONE);
        mTextViewGarantieSurcoCol.setVisibility(View.GONE);
        mTextViewGarantieSurcoIndiv.setVisibility(View.GONE);
        //#endregion

        if (!hasVisibleButton) {
            // mProgress is null after any onPause, so the fetch may then run without a dialog.
            if (mProgress != null)
                mProgress.show();

            ShowRGFButtons showButtons = new ShowRGFButtons(mContext);
            showButtons.execute();
        }
    }

    /**
     * A contract gets a download row only when all three conditions hold. The summary flag must be
     * exactly TRUE; a null flag fails because Boolean.TRUE.equals(null) is false. The mlpoin value
     * must be positive, so 0.0 fails. The option must contain a non-space character, so "  "
     * fails.
     */
    private boolean showRGDownloadButton(ContratData contratData) {

        return Boolean.TRUE.equals(contratData.getResumeGarantieRenseigne()) &&
                contratData.getMlpoin() != null && contratData.getMlpoin() > 0 &&
                contratData.getOption() != null && !contratData.getOption().trim().isEmpty();
    }

    /**
     * The edit screen stores the new value in DataManager's current assure. The refresh therefore
     * reads from there and ignores the returned Intent. Canceled results leave the fields
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EMAIL && resultCode == RESULT_OK) {
            mTextViewEmail.setText(DataManager.getInstance(mContext)
                    .getmCurrentAssure().getEmail());
        } else if (requestCode == REQUEST_TEL_FIXE
                && resultCode == RESULT_OK) {
            mTextViewTelDomicile.setText(DataManager.getInstance(mContext)
                    .getmCurrentAssure().getTelephoneFixe());
        } else if (requestCode == REQUEST_TEL_MOBILE
                && resultCode == RESULT_OK) {
            mTextViewTelMobile.setText(DataManager.getInstance(mContext)
                    .getmCurrentAssure().getTelephoneMobile());
        }
    }

    /**
     * The dialog is dismissed so it is not left attached to a paused window. It is then set to
     * null, and later code skips it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        mProgress = null;
        Log.d("TIME PAUSED", "==========>" + System.currentTimeMillis());
        // The pause time is recorded only when no disconnect is in progress, so a disconnect does
        // not overwrite the stored time.
        if (!DataManager.getInstance(mContext).isOnDisconnectAction())
            DataManager.getInstance(mContext).setCurrentTimePaused(
                    System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: paused at 1,000,000 ms and resumed at 1,700,000 ms gives a gap of 700,000 ms,
        // which is above 600,000. The disconnect flag is then set and the screen closes.
        long timeHasResumed = System.currentTimeMillis();
        // Disconnect after more than 10 minutes in the background
        if (timeHasResumed
                - DataManager.getInstance(mContext).getCurrentTimePaused() > 600000L) {
            Log.d("DISCONNECT TIME", "==========>" + timeHasResumed);
            DataManager.getInstance(mContext).setOnDisconnectAction(true);
            finish();
        }
    }

    /**
     * Only logs the new orientation. The layout and tab state are not changed here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("NEW CONFIG ORIENTATION", "==========>" + newConfig.orientation);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("ORIENTATION CHANGE", "===========> LANDSCAPE");
        }
    }

    /**
     * Downloads a file by URL into the pdf folder of the external cache, then either shares it or
     * opens it as a PDF. The file name acts as a cache key: if a file with that name already
     * exists, no download happens and the existing file is used.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFile extends AsyncTask<String, Void, Void> {

        private final String mUrl;
        private final String mFileName;
        private final boolean isShare;
        private File file;

        public DownloadFile(String stringUrl, String fileName, boolean share) {
            mUrl = stringUrl;
            mFileName = fileName;
            isShare = share;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // The pdf subfolder is created on first use. Both download tasks write here, and the
            // FileProvider authority used below serves these files to other apps.
            String extStorageDirectory = getExternalCacheDir().getAbsolutePath();
            File folder = new File(extStorageDirectory, "pdf");
            if (!folder.exists())
                folder.mkdirs();

            file = new File(folder, mFileName);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                    FileDownloader.downloadFile(mUrl, file);
                } catch (IOException e) {
                    Log.e("downloadFile", e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mProgress != null)
                mProgress.dismiss();
            // Sharing sends the file's content URI as EXTRA_STREAM and grants the receiving app
            // read access to that URI.
            if (isShare) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                Uri fileURI = FileProvider.getUriForFile(mContext, "com.aldelix.provider", file);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
                startActivity(sendIntent);

            } else {
                // The viewer intent is checked with queryIntentActivities before it is started, so
                // a device with no PDF viewer gets an alert instead of a failed start. NO_HISTORY
                // keeps the viewer out of the back stack once the user leaves it.
                PackageManager packageManager = mContext.getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri fileURI = FileProvider.getUriForFile(mContext, "com.aldelix.provider", file);

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(fileURI, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                List list = packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (list.size() > 0)
                    MonDossierActivity.this.startActivity(intent);
                else {
                    QuickAlert quickAlert = new QuickAlert(mContext);
                    quickAlert
                            .setMessage("Aucune application installée n'est en mesure d'ouvrir ce fichier");
                    quickAlert.setNeutralButton("Ok", null);
                    quickAlert.show();
                }
            }
        }
    }

    /**
     * Fetches the guarantee summary PDF for one contract's mlpoin through the API manager into a
     * named cache file, then opens it. Unlike DownloadFile, it always fetches again, so each click
     * gets a fresh copy.
     */
    public class DownloadRGFile extends AsyncTask<String, Void, Void> {

        private Context context;
        private String mFileName;
        private String mUrl;
        private File file;
        private Double mlpoin;
        private boolean isSuccess;

        public DownloadRGFile(Context context, Double mlpoin, String mFileName) {
            this.context = context;
            this.mFileName = mFileName;
            this.mlpoin = mlpoin;
        }

        @Override
        protected Void doInBackground(String... strings) {
            String extStorageDirectory = getExternalCacheDir().getAbsolutePath();
            File folder = new File(extStorageDirectory, "pdf");
            if (!folder.exists())
                folder.mkdirs();

            // An existing file with the same name is deleted first. A name that includes today's
            // date is therefore still fetched again on a second click the same day.
            file = new File(folder, mFileName);

            if (file.exists())
                file.delete();
            try {
                file.createNewFile();

                SApiCartesTPServicesManager apiCartesTPServicesManager = SApiCartesTPServicesManager.getInstance();
                // The manager writes the PDF into the given file and reports success. If an
                // IOException occurs, isSuccess keeps its default of false, and onPostExecute
                // shows the error alert.
                isSuccess = apiCartesTPServicesManager.getResumeGarantieFile(context, mlpoin, file);

            } catch (IOException e) {
                Log.e("DownloadFile", "Erreur lors de la récupération de la Resume Garantie", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (mProgress != null)
                mProgress.dismiss();

            // On failure, the file is not opened and the user sees a retry message.
            if (!isSuccess) {
                QuickAlert quickAlert = new QuickAlert(mContext);
                quickAlert
                        .setMessage("Une erreur s'est produite lors de l'ouverture du fichier. Veuillez réessayer ultérieurement.");
                quickAlert.setNeutralButton("Ok", null);
                quickAlert.show();
            } else {

                // Same viewer lookup as in DownloadFile: the PDF is opened only if some app can
                // handle it, otherwise an alert explains that none is installed.
                PackageManager packageManager = mContext.getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri fileURI = FileProvider.getUriForFile(mContext, "com.aldelix.provider", file);

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(fileURI, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                List list = packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (list.size() > 0)
                    MonDossierActivity.this.startActivity(intent);
                else {
                    QuickAlert quickAlert = new QuickAlert(mContext);
                    quickAlert.setMessage("Aucune application installée n'est en mesure d'ouvrir ce fichier");
                    quickAlert.setNeutralButton("Ok", null);
                    quickAlert.show();
                }
            }
        }
    }

    /**
     * Loads the insured person's contracts in the background. On the UI thread it then adds one
     * clickable summary row per eligible contract to mLinearLayoutResumGar, or shows an alert when
     * there are none.
     */
    public class ShowRGFButtons extends AsyncTask<String, Void, List<ContratData>> {

        private Context context;
        private List<ContratData> contracts;
        private boolean isSuccess;

        public ShowRGFButtons(Context context) {
            this.context = context;
        }

        @Override
        protected List<ContratData> doInBackground(String... params) {
            SApiCartesTPServicesManager apiCartesTPServicesManager = SApiCartesTPServicesManager.getInstance();
            // Runs off the UI thread because it is a service call. The result is stored in the
            // field and also passed to onPostExecute, so both hold the same list.
            contracts = apiCartesTPServicesManager.getContratsAssure(context);
            return contracts;
        }

        @Override
        protected void onPostExecute(List<ContratData> contracts) {
            super.onPostExecute(contracts);
            if (mProgress != null)
                mProgress.dismiss();
            // A screen left meanwhile gets no rows and no alert.
            if (isFinishing())
                return;

            // Two empty cases get different alerts. A null or empty contract list sends the user
            // to their personnel service. A non-empty list with no eligible contract says that no
            // summary is available yet.
            if (this.contracts != null && !this.contracts.isEmpty()) {
                for (ContratData contratData : contracts) {

                    if (showRGDownloadButton(contratData)) {
                        // The contract's values are copied into final locals so that each row's
                        // click listener keeps its own mlpoin and option.
                        final Double _mlpoin = contratData.getMlpoin();
                        final String _option = contratData.getOption();
                        // Each row fills the width and wraps its height, with its text centered.
                        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        tvParams.gravity = Gravity.CENTER;
                        tvParams.weight = 65;

                        TextView rowTextView = new TextView(context);
                        rowTextView.setText("Résumé de garanties " + _option);
                        rowTextView.setGravity(Gravity.CENTER);
                        rowTextView.setLayoutParams(tvParams);
                        rowTextView.setVisibility(View.VISIBLE);
                        rowTextView.setPadding(2, 2, 2, 2);

                        rowTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mProgress != null)
                                    mProgress.show();
                                // Each click starts a new DownloadRGFile task, named from the
                                // option through getRGFileName, so several clicks can run several
                                // downloads.
                                DownloadRGFile downloadRGFile = new DownloadRGFile(MonDossierActivity.this.mContext, _mlpoin, getRGFileName(_option));
                                downloadRGFile.execute();
                            }
                        });

                        mLinearLayoutResumGar.addView(rowTextView);
                        // Setting this stops showGaranties from fetching again and adding
                        // duplicate rows.
                        hasVisibleButton = true;
                    }
                }


                // Reached only when the list was non-empty but no contract passed
                // showRGDownloadButton.
                if (!hasVisibleButton) {
                    QuickAlert quickAlert = new QuickAlert(MonDossierActivity.this.mContext);
                    quickAlert.setMessage("Aucun résumé de garanties n'est disponible pour l'instant.");
                    quickAlert.setNeutralButton("Fermer", null);
                    quickAlert.show();
                }
            } else {
                QuickAlert quickAlert = new QuickAlert(MonDossierActivity.this.mContext);
                quickAlert.setMessage("Merci de vous rapprocher de votre service du personnel pour obtenir votre résumé de garanties");
                quickAlert.setNeutralButton("Fermer", null);
                quickAlert.show();
            }
        }
    }
}
