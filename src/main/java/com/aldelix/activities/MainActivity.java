/*
 * Main menu screen for a logged-in insured member. It reads the current member from the
 * DataManager singleton, hides the menu entries that the member's visibility bitmask switches off,
 * and wires each remaining button to the screen it opens. The professional-search button branches
 * on the member's geolocation network code: it either opens an in-app screen or fetches a URL over
 * the network and hands it to the browser, with the shared progress dialog shown in between.
 * onPause stores the pause time in DataManager, and onResume compares against it to log the member
 * out after more than ten minutes away.
 */
package com.aldelix.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.data.DataManager;
import com.aldelix.webservices.SApiCartesTPServicesManager;
import com.aldelix.webservices.balooClient;
import com.smartapp.utils.QuickAlert;

import java.util.Vector;

import org.jsoup.helper.StringUtil;

/**
 * Classe principale de l'application Baloo
 */
public class MainActivity extends SherlockActivity {

    //menu item view
    private ImageView mImageViewBtnMesRemboursements, mImageViewBtnMonDossier, mImageViewBtnRecherchePro, mImageViewBtnDeconnexion;
    private ImageView mImageViewBtnMesDecomptes, mImageViewBtnCarteTiersPayant, mImageViewBtnAlertes, mImageViewBtnAPropos;
    private ImageView mImageViewBtnContacts, mImageViewBtnFAQ;
    /**
     * Wrappers of the menu buttons above, one per button. When a bit is off, onCreate hides the
     * wrapper and makes its button unclickable in the same step.
     */
    private LinearLayout mLinearLayoutPro, mLinearLayoutMesRemboursements, mLinearLayoutMonDossier, mLinearLayoutContacts, mLinearLayoutFAQ;
    private LinearLayout mLinearLayoutCarteTiersPayant, mLinearLayoutMesDecomptes;

    //ON DYNAMICALLY MANAGE LINEAR LAYOUTS
    private LinearLayout mLinearLayoutMain, mLinearLayoutMain1, mLinearLayoutMain2, mLinearLayoutMain3;
    /**
     * Holds the professional-search entry, the only entry removed with GONE instead of INVISIBLE.
     */
    private RelativeLayout mRelativeLayoutPro;
    /**
     * Spacer that onCreate makes visible only when the professional entry is removed.
     */
    private FrameLayout mFrameLayoutMarge;

    private ImageView mImageViewLogo;

    /**
     * Set to the activity itself in onCreate, so the anonymous listeners and async callbacks can
     * pass it as a Context.
     */
    private Context mContext;
    /**
     * Created lazily by showProgress and set back to null by hideProgress, so a show that follows
     * a hide builds a fresh dialog.
     */
    private ProgressDialog mProgress;

    //Dynamic menu options visibility
    private Integer[] mBinaryNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout must be inflated before the findViewById calls below, or each lookup returns
        // null.
        setContentView(R.layout.activity_main);

        //init view
        mImageViewBtnMesRemboursements = (ImageView) findViewById(R.id.imageViewBtnMesRemboursements);
        mImageViewBtnMonDossier = (ImageView) findViewById(R.id.imageViewBtnMonDossier);
        mImageViewBtnRecherchePro = (ImageView) findViewById(R.id.imageViewBtnRecherchePro);
        mImageViewBtnDeconnexion = (ImageView) findViewById(R.id.imageViewBtnDeconnexion);
        mImageViewBtnContacts = (ImageView) findViewById(R.id.imageViewBtnContacts);
        mImageViewBtnFAQ = (ImageView) findViewById(R.id.imageViewBtnFAQ);
        mImageViewBtnMesDecomptes = (ImageView) findViewById(R.id.imageViewBtnMesDecomptes);
        mImageViewBtnCarteTiersPayant = (ImageView) findViewById(R.id.imageViewBtnCarteTiersPayant);
        mImageViewBtnAlertes = (ImageView) findViewById(R.id.imageViewBtnAlertes);
        mImageViewBtnAPropos= (ImageView) findViewById(R.id.imageViewBtnAPropos);

        mLinearLayoutPro = (LinearLayout) findViewById(R.id.linearLayoutRecherchePro);
        mLinearLayoutMesRemboursements = (LinearLayout) findViewById(R.id.linearLayoutRemboursement);
        mLinearLayoutMonDossier = (LinearLayout) findViewById(R.id.linearLayoutDossier);
        mLinearLayoutContacts = (LinearLayout) findViewById(R.id.linearLayoutContact);
        mLinearLayoutFAQ = (LinearLayout) findViewById(R.id.linearLayoutFaq);
        mLinearLayoutMesDecomptes = (LinearLayout) findViewById(R.id.linearLayoutDecomptes);
        mLinearLayoutCarteTiersPayant = (LinearLayout) findViewById(R.id.linearLayoutCarte);

        // DYNAMIC GESTION D'AFFICHAGE DES LINEAR & VIEWS
        mLinearLayoutMain = (LinearLayout) findViewById(R.id.linearLayoutMain);

        mRelativeLayoutPro = (RelativeLayout) findViewById(R.id.relativeLayoutPro);

        mLinearLayoutMain1 = (LinearLayout) findViewById(R.id.linearLayoutMain1);
        mLinearLayoutMain2 = (LinearLayout) findViewById(R.id.linearLayoutMain2);
        mLinearLayoutMain3 = (LinearLayout) findViewById( R.id.linearLayoutMain3 );

        mImageViewLogo = (ImageView) findViewById(R.id.imageViewLogoMain);

        mFrameLayoutMarge = (FrameLayout) findViewById( R.id.frameLayoutMargeMain );

        //MANAGE VISIBILITIES
        Log.d( "VISIBILITE", "===========>" + DataManager.getInstance( mContext ).getmCurrentAssure().getMnuVisibilite());
        // A negative value skips the whole block, so every entry keeps its layout default. Bits
        // are read from the least significant: 0 MonDossier, 1 MesRemboursements, 2 MesDecomptes,
        // 3 carte, 4 professional search, 5 contacts, 6 FAQ. An entry is hidden only when its slot
        // is 0; slots above the highest set bit are null and stay shown. Example: 5 is 101, giving
        // [1,0,1,null,...], so only MesRemboursements is hidden; 0 leaves every slot null and
        // hides nothing.
        if ( DataManager.getInstance( mContext ).getmCurrentAssure().getMnuVisibilite() >= 0){
            this.decimalToBinary( DataManager.getInstance( mContext ).getmCurrentAssure().getMnuVisibilite() );
            if (mBinaryNumber != null) {
                // GESTION DYNAMIC DES MENU ITEMS
                // CHECK IF MONDOSSIER VISIBLE
                if (mBinaryNumber[0] != null && mBinaryNumber[0] == 0 ) {
                    // INVISIBLE keeps the entry's slot in the layout, so the neighbouring buttons
                    // do not shift.
                    mLinearLayoutMonDossier.setVisibility( View.INVISIBLE );
                    mImageViewBtnMonDossier.setClickable( false );
                }
                // CHECK IF MESREMBOURSEMENTS VISIBLE
                if (mBinaryNumber[1] != null && mBinaryNumber[1] == 0 ) {
                    mLinearLayoutMesRemboursements.setVisibility( View.INVISIBLE );
                    mImageViewBtnMesRemboursements.setClickable( false );
                }
                // CHECK IF MESDECOMPTES VISIBLE
                if (mBinaryNumber[2] != null && mBinaryNumber[2] == 0 ) {
                    mLinearLayoutMesDecomptes.setVisibility( View.INVISIBLE );
                    mImageViewBtnMesDecomptes.setClickable( false );
                }
                // CHECK IF CARTE VISIBLE
                if (mBinaryNumber[3] != null && mBinaryNumber[3] == 0) {
                    mLinearLayoutCarteTiersPayant.setVisibility( View.INVISIBLE );
                    mImageViewBtnCarteTiersPayant.setClickable( false );
                }
                // CHECK IF PROFESSIONAL VISIBLE
                if ( mBinaryNumber[4] != null && mBinaryNumber[4] == 0) {
                    // GONE takes the professional row out of the layout. The logo's weight is then
                    // raised to 2 to take up the freed space, and the margin frame is shown.
                    mRelativeLayoutPro.setVisibility( View.GONE );
                    mImageViewBtnRecherchePro.setClickable( false );

                    // The cast expects the logo's parent to be a LinearLayout. The params are set
                    // back on the view so the new weight takes effect.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageViewLogo.getLayoutParams();
                    params.weight = 2.0f;
                    mImageViewLogo.setLayoutParams( params );

                    //MANAGE DISPLAY FRAME MARGE IF NOT PRO VISIBLE
                    mFrameLayoutMarge.setVisibility( View.VISIBLE );
                }
                // CHECK IF CONTACT VISIBLE
                if (mBinaryNumber[5] != null && mBinaryNumber[5] == 0) {
                    mLinearLayoutContacts.setVisibility( View.INVISIBLE );
                    mImageViewBtnContacts.setClickable( false );
                }
                // CHECK IF FAQ VISIBLE
                if (mBinaryNumber[6] != null && mBinaryNumber[6] == 0) {
                    mLinearLayoutFAQ.setVisibility( View.INVISIBLE );
                    mImageViewBtnFAQ.setClickable( false );
                }
            }
        }

        // Each menu listener starts its screen on top of this one without finishing it, so back
        // returns to the menu.
        mImageViewBtnMesRemboursements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, MesRemboursementActivity.class);
                startActivity(i);
            }
        });

        mImageViewBtnMonDossier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, MonDossierActivity.class);
                startActivity(i);
            }
        });

        mImageViewBtnRecherchePro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network codes: "5" opens an in-app web view and "8" a search-options screen. "9"
                // fetches the CBP platform address, while "4", "6" and "10" ask the server for a
                // geolocation URL for that code. Any other value opens the built-in search screen.
                // A null code would throw on equals.
                String geolocType = DataManager.getInstance( mContext ).getmCurrentAssure().getReseauGeoLoc();

                if( geolocType.equals("5") )
                {
                    Intent i = new Intent(mContext, ItelisWebViewActivity.class);
                    startActivity(i);
                }else if ( geolocType.equals("6") ){
                    openDefaultBrowserWithLink( geolocType );
                }else if ( geolocType.equals( "4" ) ) {
                    openDefaultBrowserWithLink( geolocType );
                }else if ( geolocType.equals("8") ){
                    Intent i = new Intent( mContext, KaliviaRechercheOptionActivity.class );
                    startActivity( i );
                }else if ( geolocType.equals("9") ) {
                    openDefaultBrowserWithLinkCBP();
                }else if ( geolocType.equals("10") ){
                    openDefaultBrowserWithLink( geolocType );
                }else{
                    Intent i = new Intent( mContext, RechercheProActivity.class );
                    startActivity( i );
                }
            }
        });

        mImageViewBtnDeconnexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final QuickAlert alert = new QuickAlert(mContext);
                alert.setMessage("Voulez-vous vraiment vous déconnecter ?");
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout clears the current member, opens the welcome screen and finishes
                        // this activity, so back cannot return to the menu.
                        DataManager.getInstance(mContext).setmCurrentAssure(null);
                        Intent i = new Intent(mContext, Accueil.class);
                        startActivity(i);

                        finish();
                    }
                });
                alert.setNegativeButton("Annuler", null);
                alert.show();
            }
        });

        mImageViewBtnContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ContactsActivity.class);
                startActivity(i);
            }
        });

        mImageViewBtnFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, FAQActivity.class);
                startActivity(i);
            }
        });

        mImageViewBtnMesDecomptes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, MesDecomptesActivity.class);
                startActivity(i);
            }
        });

        mImageViewBtnCarteTiersPayant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, CarteActivity.class);
                startActivity(i);
            }
        });

        mImageViewBtnAlertes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, AlertesActivity.class);
                startActivity(i);
            }
        });

        mImageViewBtnAPropos.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent i = new Intent( mContext, MentionsLegalesActivity.class );
                startActivity( i );
            }
        } );


    }

    /**
     * Open a browser to open CBP platform
     * */
    private void openDefaultBrowserWithLinkCBP(){
        // show progress dialog
        AsyncTask<Object,Void,String> task = new AsyncTask<Object, Void, String>() {
            // onPreExecute and onPostExecute run on the UI thread, so the dialog is shown and
            // hidden there; only the address lookup in doInBackground runs off it.
            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected String doInBackground(Object... objects) {
                // Network lookup of the platform address; its return value is handed to
                // onPostExecute as url.
                return SApiCartesTPServicesManager.getInstance().getCBPPlatformAddr( mContext );
            }

            @Override
            protected void onPostExecute( String url ) {
                hideProgress();
                // A null, empty or whitespace-only URL shows an error alert and opens nothing. Any
                // other value goes to whichever app handles ACTION_VIEW.
                if (StringUtil.isBlank(url)) {
                    final QuickAlert alert = new QuickAlert( mContext );
                    alert.setMessage( "Une erreur s'est produite lors du chargement de la page." );
                    alert.setNeutralButton( "Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            alert.dismiss();
                        }
                    } );
                    alert.show();

                }else{
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse( url ));
                    startActivity( i );
                }
            }
        };
        // Starts the task; the progress dialog stays up until onPostExecute hides it.
        task.execute();

    }

    /**
     * Reuses the kept dialog if there is one, otherwise builds it; both paths end in show.
     */
    private void showProgress() {
        if (mProgress == null) {
            mProgress = new ProgressDialog( mContext );
            mProgress.setTitle( "Veuillez patienter" );
            mProgress.setMessage("Chargement en cours...");
        }
        mProgress.show();
    }

    /**
     * Dismisses and drops the dialog only while it is showing. A dialog that exists but is not
     * showing is kept, and the next showProgress reuses it.
     */
    private void hideProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * Shows the progress dialog, then asks balooClient for the geolocation URL of the current
     * member, sending its id as a string, for the given network code. Of the callback overloads,
     * only the one with a single message acts on the reply.
     */
    private void openDefaultBrowserWithLink ( String geolocType ) {
        showProgress();
        //request to the server the default url
        balooClient.getInstance().getGeolocAddr( mContext,
                String.valueOf( DataManager.getInstance( mContext ).getmCurrentAssure().getIdAssure() ),
                geolocType, new balooClient.OnFinishClientListener() {
            @Override
            public void onFinishClient( boolean response, String message1, String message2 ) {

            }

            @Override
            public void onFinishClient( boolean response, Vector vector ) {

            }

            @Override
            public void onFinishClient( boolean response ) {

            }

            @Override
            public void onFinishClient( boolean response, String message ) {
                hideProgress();
                // Success needs both the true flag and a non-null message, which is taken as the
                // URL to open in the browser.
                if (response && message != null) {

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(message));
                    startActivity( i );

                } else {
                    final QuickAlert alert = new QuickAlert( mContext );
                    // On failure the alert quotes the member's contact phone. Its Ok button
                    // finishes this activity rather than only closing the alert.
                    alert.setMessage( "Désolé, nous ne pouvons accéder à votre espace de géolocalisation. Merci de " +
                            "bien vouloir reessayer dans quelques minutes ou prendre contact avec notre service " +
                            "de gestion au " + DataManager.getInstance( mContext ).getmCurrentAssure
                            ().getTelContact() );
                    alert.setNeutralButton( "Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            finish();
                        }
                    } );
                    alert.show();
                }
            }
        } );
    }

    /**
     * Writes the bits of decNumber, least significant first, into a new eight-slot array that is
     * stored in mBinaryNumber before the loop runs; slots past the highest set bit stay null.
     * Example: for 6, 6%2=0, 3%2=1 and 1%2=1 give [0,1,1,null,null,null,null,null]. A value of 256
     * or more needs a ninth slot: the write at index 8 throws, the catch logs it, and
     * mBinaryNumber keeps the eight low bits already written.
     */
    private void decimalToBinary( int decNumber ){

        try {
            Integer [] binaryNumber = new Integer[8];
            mBinaryNumber = binaryNumber;

            // least significant bit first
            int i = 0;
            while( decNumber > 0 )
            {
                binaryNumber[i++] = decNumber % 2;
                decNumber = decNumber / 2;
            }

            // Debug trace of all eight slots, with null printed for unset ones.
            for (int j = 0; j < mBinaryNumber.length; j++) {
                Log.d( "VISIBILITY BINARY ARRAY", "===========>" + mBinaryNumber[j] );
            }
        }catch ( Exception e ){
            Log.e( "MainActivity::decToBin", e.getLocalizedMessage() );
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //set time paused
        Log.d( "TIME PAUSED", "==========>" + System.currentTimeMillis() );
        // Stored on every pause; onResume measures the time away from this value.
        DataManager.getInstance( mContext ).setCurrentTimePaused( System.currentTimeMillis() );
    }

    @Override
    protected void onResume() {
        super.onResume();

        //disconnect after 10 minutes in background
        long currentTime = System.currentTimeMillis();
        // The limit 10 * 60 * 1000 is 600000 ms. Example: paused at 1000000 and resumed at 1700000
        // gives 700000, which is over the limit, so the member is cleared and the welcome screen
        // opened. A gap of exactly 600000 does not log out.
        if ( ( currentTime - DataManager.getInstance( mContext ).getCurrentTimePaused() ) > ( 10 * 60 * 1000 ) ){
            Log.d("DISCONNECT TIME", "==========> " + currentTime);
            DataManager.getInstance(mContext).setmCurrentAssure( null );
            Intent i = new Intent( mContext, Accueil.class );
            startActivity( i );

            finish();
        }
    }

    /**
     * Masks the size bits of the screen layout and counts LARGE or bigger as a tablet, since the
     * size constants rise with screen size.
     */
    private boolean isTablet() {
        return (mContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
