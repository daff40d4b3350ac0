/*
 * Shows a read-only status screen for one beneficiary's teletransmission, with the statut, motif
 * and caisse texts passed in through the launching Intent. onCreate builds the same custom action
 * bar as the search screen, with a back button that finishes the activity and the right button
 * hidden. It then sets the layout and calls configureElements to fill the three text views. The
 * hidingMotifTeletrans extra hides the whole motif block.
 */
package com.aldelix.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;

public class TeletransmissionBeneficiaireActivity extends SherlockActivity {
    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        LayoutInflater inflater = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout customView = (RelativeLayout) inflater.inflate(R.layout.custom_action_bar_title, null);
        ImageView imageViewBackBtn = (ImageView) customView.findViewById(R.id.back_btn);
        TextView title = (TextView) customView.findViewById(R.id.title_txt);
        title.setText("mon dossier");
        imageViewBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right-hand action bar button has no use on this screen.
        TextView textViewRightBtn = (TextView) customView.findViewById(R.id.right_btn);
        textViewRightBtn.setVisibility(View.GONE);

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customView, layout);

        // configureElements has to run after setContentView, since it looks up views in this
        // layout.
        setContentView(R.layout.activity_beneficiaire_teletransmission);

        configureElements();
    }

    /**
     * A missing string extra gives null, which setText shows as empty text; hidingMotif defaults
     * to false, so the motif stays visible unless the caller asks otherwise.
     */
    private void configureElements(){
        Intent intent = getIntent();
        boolean hidingMotif = intent.getBooleanExtra("hidingMotifTeletrans", false);
        String statut = intent.getStringExtra("statut");
        String motif = intent.getStringExtra("motif");
        String caisse = intent.getStringExtra("caisse");

        TextView statutTextView = (TextView) findViewById(R.id.textViewBeneficiaireTeletransmissionStatut);
        TextView motifTextView = (TextView) findViewById(R.id.textViewBeneficiaireTeletransmissionMotif);
        TextView caisseTextView = (TextView) findViewById(R.id.textViewBeneficiaireTeletransmissionCaisse);

        statutTextView.setText(statut);
        motifTextView.setText(motif);
        caisseTextView.setText(caisse);

        // Hides the motif title, its value and both separators together, so no empty row or stray
        // divider remains.
        if(hidingMotif){
            TextView motifTitle = (TextView) findViewById(R.id.textViewBeneficiaireTeletransmissionMotifTitle);
            View motifTitleSeparator = findViewById(R.id.layoutSeparatorBeneficiaireTeletransmissionMotifTitle);
            View motifSeparator = findViewById(R.id.layoutSeparatorBeneficiaireTeletransmissionMotif);

            motifTitle.setVisibility(View.GONE);
            motifTitleSeparator.setVisibility(View.GONE);
            motifTextView.setVisibility(View.GONE);
            motifSeparator.setVisibility(View.GONE);
        }
    }
}
