/*
 * Lists the user's remboursements in a sticky-header list filled from the DataManager singleton.
 * The beneficiary text, a date text and a last-remboursement flag come from the starting intent. A
 * tap on a row opens the detail screen with that row's position, an alert button opens the alerts
 * screen, and the back arrow in the custom bar closes the screen. onPause and onResume share a
 * pause stamp and a disconnect flag through DataManager, so the screen closes after more than ten
 * minutes away.
 */
package com.aldelix.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.aldelix.adapter.RemboursementsAdapter;
import com.aldelix.data.DataManager;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

public class ListRemboursementActivity extends SherlockActivity {

    /**
     * Extra keys a caller uses to pass the beneficiary text, the last-remboursement flag and the
     * date text.
     */
    public static final String ARGUMENT_BENEF = "argumentbenef";
    public static final String ARGUMENT_IS_DERNIER_REMB = "dernierremb";
    public static final String ARGUMENT_DATE = "argumentdate";

    private StickyListHeadersListView mListView;
    private Context mContext;
    private TextView mTextViewBeneficiaire;
    private String benefTxt;
    private RemboursementsAdapter mAdapter;
    private boolean isDernierremb;
    private String dateTxt;

    private ImageView mImageViewBtnAlertes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout actionbar = (RelativeLayout) inflater.inflate(R.layout.custom_action_bar_title, null);
        ImageView backBtn = (ImageView) actionbar.findViewById(R.id.back_btn);
        TextView rightBtn = (TextView) actionbar.findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.GONE);
        TextView titleTxt = (TextView) actionbar.findViewById(R.id.title_txt);

        titleTxt.setText("mes remboursements");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListRemboursementActivity.this.finish();
            }
        });

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setCustomView(actionbar, layout);

        //Getting parameters
        Bundle extras = getIntent().getExtras();
        // Each extra is optional: a missing one leaves its field at null or false.
        if(extras!= null){
            if(extras.containsKey(ARGUMENT_BENEF)){
                benefTxt = extras.getString(ARGUMENT_BENEF);
            }
            if(extras.containsKey(ARGUMENT_DATE)){
                dateTxt = extras.getString(ARGUMENT_DATE);
            }
            if(extras.containsKey(ARGUMENT_IS_DERNIER_REMB)){
                isDernierremb = extras.getBoolean(ARGUMENT_IS_DERNIER_REMB);
            }
        }

        setContentView(R.layout.activity_list_remboursements);

        mListView = (StickyListHeadersListView) findViewById(R.id.listViewRemb);
        mTextViewBeneficiaire = (TextView) findViewById(R.id.textViewListeRemboursementBeneficiaire);
        mImageViewBtnAlertes = (ImageView) findViewById(R.id.imageViewListeRembBtnAlertes);

        // A null benefTxt shows as empty text.
        mTextViewBeneficiaire.setText(benefTxt);

        // Both branches pass the same list and date; only the last argument differs, carrying the
        // value of isDernierremb to the adapter.
        if (isDernierremb) {
            mAdapter = new RemboursementsAdapter(mContext, DataManager.getInstance(mContext).getRemboursements(), dateTxt, true);
        } else {
            mAdapter = new RemboursementsAdapter(mContext, DataManager.getInstance(mContext).getRemboursements(), dateTxt, false);
        }

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the tapped position is passed, as the int extra currentposition, not the
                // row's data.
                Intent i = new Intent(mContext, DetailRemboursementActivity.class);
                i.putExtra("currentposition", position);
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
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("TIME PAUSED", "==========>" + System.currentTimeMillis());
        // While a disconnect is under way the stamp is kept, so screens below this one still see
        // the original pause time when they resume.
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
