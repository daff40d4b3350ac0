/*
 * Lets the user pick one of two search kinds, optic or audio, shown as two rows with a check mark
 * on the chosen one, then opens the web search screen with the matching URL. The two flags act as
 * a radio pair: optic starts chosen, and each row click sets its own flag and clears the other.
 * The validate button passes the URL under the web screen's KEY_URL_PS extra and starts it for
 * result with request code 1. onActivityResult closes this screen when that request returns
 * RESULT_OK. onPause stores the pause time in the DataManager singleton.
 */
package com.aldelix.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.data.DataManager;

public class KaliviaRechercheOptionActivity extends SherlockActivity {

    private static final String URL_OPTIC = "https://www.kalixia.fr/commons/cartographie/secured_kalixia";
    private static final String URL_AUDIO = "https://www.viamedis.net/ViamedisNet/cartographie/secured_kalivia";

    private Button mButtonAnnuler;
    private Button mButtonValider;
    private RelativeLayout mRelativeLayoutOptic;
    private RelativeLayout mRelativeLayoutAudio;
    private ImageView mImageViewCheckOptic;
    private ImageView mImageViewCheckAudio;

    /**
     * Exactly one of these two flags is true at any time: optic starts true, and each row click
     * sets one and clears the other.
     */
    private boolean isOpticChecked = true;
    private boolean isAudioChecked;
    private Context mContext;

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

        // The bar title is left blank on this screen.
        titleTxt.setText("");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KaliviaRechercheOptionActivity.this.finish();
            }
        });

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setCustomView(actionbar, layout);

        setContentView(R.layout.activity_kalivia_recherche_option);

        mButtonAnnuler = (Button) findViewById(R.id.buttonAnnuler);
        mButtonValider = (Button) findViewById(R.id.buttonValider);
        mRelativeLayoutOptic = (RelativeLayout) findViewById(R.id.relativeLayoutOptic);
        mRelativeLayoutAudio = (RelativeLayout) findViewById(R.id.relativeLayoutAudio);
        mImageViewCheckOptic = (ImageView) findViewById(R.id.imageViewCheckOptic);
        mImageViewCheckAudio = (ImageView) findViewById(R.id.imageViewCheckAudio);


        // Only the audio check mark is hidden at start, matching the initial flags where optic is
        // chosen.
        mImageViewCheckAudio.setVisibility(View.GONE);
        mButtonAnnuler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KaliviaRechercheOptionActivity.this.finish();
            }
        });

        mButtonValider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, KaliviaRecherchePSActivity.class);
                // Because one flag is always true, one of the two branches always runs and the
                // extra is always set.
                if(isOpticChecked){
                    i.putExtra(KaliviaRecherchePSActivity.KEY_URL_PS, URL_OPTIC);
                }else if(isAudioChecked){
                    i.putExtra(KaliviaRecherchePSActivity.KEY_URL_PS, URL_AUDIO);
                }
                // Request code 1 is the code onActivityResult checks before closing this screen.
                startActivityForResult(i, 1);
            }
        });

        mRelativeLayoutOptic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row that is already chosen does nothing, so a second click never
                // unselects it.
                if (!isOpticChecked) {
                    mImageViewCheckOptic.setVisibility(View.VISIBLE);
                    mImageViewCheckAudio.setVisibility(View.GONE);
                    isOpticChecked = true;
                    isAudioChecked = false;
                }
            }
        });

        mRelativeLayoutAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAudioChecked) {
                    mImageViewCheckAudio.setVisibility(View.VISIBLE);
                    mImageViewCheckOptic.setVisibility(View.GONE);
                    isAudioChecked = true;
                    isOpticChecked = false;
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out with RESULT_CANCELED, keeps this screen
        // open so another option can be picked.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("TIME PAUSED", "==========>" + System.currentTimeMillis());
        // Stores the pause time on each pause; other screens read this shared value in onResume to
        // decide on the ten-minute logout.
        DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());

    }
}
