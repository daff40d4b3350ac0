/*
 * Shows remboursement details as swipeable pages in a ViewPager fed by ViewPagerAdapter. It opens
 * on the page given by the "currentposition" intent extra. It uses the platform ActionBar with the
 * same custom title bar as the other screens. It shares a pause time and disconnect flag in
 * DataManager, so returning after more than ten minutes closes the screen.
 */
package com.aldelix.activities;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelix.R;
import com.aldelix.adapter.ViewPagerAdapter;
import com.aldelix.data.DataManager;

public class DetailRemboursementActivity extends FragmentActivity {

	private ViewPager mViewPager;
	private int mSelectedPosition;
	private Context mContext;
	private ViewPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle mBundle = getIntent().getExtras();

		// When the bundle or the extra is missing, mSelectedPosition keeps its default of 0 and
		// the first page opens.
		if (mBundle != null) {
			if (mBundle.containsKey("currentposition")) {
				mSelectedPosition = mBundle.getInt("currentposition");
			}
		}

		//init context
		mContext = this;

		//ajout layout de title dans l'actionbar
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RelativeLayout customView = (RelativeLayout) inflater.inflate(R.layout.custom_action_bar_title, null);
		ImageView backButton = (ImageView) customView.findViewById(R.id.back_btn);
		TextView rightBtn = (TextView) customView.findViewById(R.id.right_btn);

		rightBtn.setVisibility(View.GONE);

		TextView title = (TextView) customView.findViewById(R.id.title_txt);
		title.setText("mes remboursements");

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);

		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		// Home, up and the default title are hidden so only the custom title view fills the bar.
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.white)));
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(customView,params);

		setContentView(R.layout.activity_detail_remboursement);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new ViewPagerAdapter(getSupportFragmentManager(), mContext);
		mViewPager.setAdapter(adapter);

		// Must follow setAdapter, since before it the pager has no pages to select.
		mViewPager.setCurrentItem(mSelectedPosition);

	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.d("TIME PAUSED","==========>"+System.currentTimeMillis());

		// Skipped while a disconnect is in progress, keeping the original pause time for the check
		// in onResume.
		if (!DataManager.getInstance(mContext).isOnDisconnectAction()) {
			DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		long resumeTime = System.currentTimeMillis();
		// Same ten-minute rule as the other screens. A gap over 600000 ms sets the disconnect flag
		// and finishes; for example, a pause at 0 and a resume at 600001.
		if ((resumeTime - DataManager.getInstance(mContext).getCurrentTimePaused()) > (10 * 60 * 1000)) {
			Log.d("DISCONNECT TIME","==========>"+resumeTime);
			DataManager.getInstance(mContext).setOnDisconnectAction(true);
			finish();
		}
	}
}
