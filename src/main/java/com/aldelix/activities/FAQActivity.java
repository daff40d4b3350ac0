/*
 * Shows FAQ question and answer pairs in two modes. In list mode it shows a progress dialog and
 * asks balooClient.getTopFAQ to load data; on success it builds one pair of rows for each index of
 * DataManager's question and answer lists. Tapping an answer opens another instance of this
 * activity in detail mode, with that pair passed as extras. In detail mode it draws only the pair
 * it was given, with the full answer text. onPause and onResume share DataManager's pause
 * timestamp to close the screen after a long time in the background.
 */
package com.aldelix.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.data.DataManager;
import com.aldelix.webservices.balooClient;
import com.smartapp.utils.QuickAlert;
import com.smartapp.utils.Utils;

import java.util.Vector;

public class FAQActivity extends SherlockActivity {

	/**
	 * Extra keys used both to read this screen's arguments and to launch the detail instance from
	 * an answer tap.
	 */
	public static final String ARGUMENT_QUESTION = "question";
	public static final String ARGUMENT_REPONSE = "reponse";
	public static final String ARGUMENT_DETAIL = "isDetail";

	private Context mContext;
	private LinearLayout mLinearLayoutFAQ;
	/**
	 * Stays false when ARGUMENT_DETAIL is missing, so a plain launch shows the list loaded from
	 * the network.
	 */
	private boolean isDetail;
	private String mQuestion;
	private String mReponse;

	/**
	 * Cleared in onPause and not recreated on resume. Every later use first checks it for null.
	 */
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;

		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout customView = (RelativeLayout) mInflater.inflate(
				R.layout.custom_action_bar_title, null);

		ImageView backButton = (ImageView) customView
				.findViewById(R.id.back_btn);

		TextView rightButton = (TextView) customView
				.findViewById(R.id.right_btn);
		// This screen has no right action, so that button is hidden.
		rightButton.setVisibility(View.GONE);

		TextView titleBarTxt = (TextView) customView
				.findViewById(R.id.title_txt);
		titleBarTxt.setText("questions/réponses");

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

		// get parameters
		Bundle extras = getIntent().getExtras();

		// Each extra is read only when present, so a missing question or answer leaves its field
		// null.
		if (extras != null) {
			if (extras.containsKey(ARGUMENT_DETAIL))
				isDetail = extras.getBoolean(ARGUMENT_DETAIL);
			if (extras.containsKey(ARGUMENT_QUESTION))
				mQuestion = extras.getString(ARGUMENT_QUESTION);
			if (extras.containsKey(ARGUMENT_REPONSE))
				mReponse = extras.getString(ARGUMENT_REPONSE);
		}

		mProgress = new ProgressDialog(mContext);
		mProgress.setTitle("Veuillez patienter");
		mProgress.setMessage("Chargement en cours...");

		setContentView(R.layout.activity_faq);

		mLinearLayoutFAQ = (LinearLayout) findViewById(R.id.linearLayoutFAQ);

		if (!isDetail) {
			
			mProgress.show();

			// Only the overload that takes just the boolean does any work. The other overloads are
			// left empty for this request.
			balooClient.getInstance().getTopFAQ(mContext,
					new balooClient.OnFinishClientListener() {

						@Override
						public void onFinishClient(boolean success,
								String firstMessage, String secondMessage) {
						}

						@Override
						public void onFinishClient(boolean success, Vector mFAQ) {
						}

						@Override
						public void onFinishClient(boolean success, String msg) {
						}

						@Override
						public void onFinishClient(boolean success) {
							// The dialog may already be gone if onPause ran before the response
							// arrived.
							if (mProgress != null && mProgress.isShowing())
								mProgress.dismiss();
							if (success) {
								// Both lists must be non-empty. The loop follows the question
								// count and reads the answer at the same index, so the answer list
								// must hold at least as many entries.
								if (DataManager.getInstance(mContext)
										.getQuestionsFAQ().size() > 0
										&& DataManager.getInstance(mContext)
												.getReponsesFAQ().size() > 0) {
									for (int i = 0; i < DataManager
											.getInstance(mContext)
											.getQuestionsFAQ().size(); i++) {
										addQuestionReponse(
												DataManager
														.getInstance(mContext)
														.getQuestionsFAQ().get(
																i),
												DataManager
														.getInstance(mContext)
														.getReponsesFAQ().get(i));
									}
								} else {
									showAlert("Aucunes questions/réponses disponibles.");
								}
							} else {
								showAlert("Impossible de contacter le serveur distant ");
							}
						}
					});

		} else {
			addQuestionReponse(mQuestion, mReponse);
		}

	}

	/**
	 * Appends two rows to mLinearLayoutFAQ. The question row has a tick icon and a bubble; the
	 * answer row has the answer and a tick icon. The answer's look depends on isDetail.
	 */
	private void addQuestionReponse(final String question, final String reponse) {

		LinearLayout.LayoutParams marginquestionParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 15dp top margin separates each pair from the one above it.
		marginquestionParams.setMargins(0,
				(int) Utils.dipToPixels(mContext, 15), 0, 0);

		LinearLayout questionLayout = new LinearLayout(mContext);
		questionLayout.setOrientation(LinearLayout.HORIZONTAL);

		ImageView imageViewTickQuestion = new ImageView(mContext);
		imageViewTickQuestion.setImageDrawable(getResources().getDrawable(
				R.drawable.tick_question));
		LinearLayout.LayoutParams tickQuestionParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tickQuestionParams.gravity = Gravity.CENTER_VERTICAL;
		questionLayout.addView(imageViewTickQuestion, tickQuestionParams);

		TextView textViewQuestion = new TextView(mContext);
		textViewQuestion.setText(question);
		textViewQuestion.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.question_shape));
		
		  textViewQuestion.setTextColor(getResources().getColor(R.color.black));
		textViewQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textViewQuestion.setPadding(
				(int) Utils.dipToPixels(mContext, 15),
				(int) Utils.dipToPixels(mContext, 15),
				(int) Utils.dipToPixels(mContext, 15),
				(int) Utils.dipToPixels(mContext, 15));
		// A width of 0 with weight 1 lets the question take all the width left after the icon,
		// minus a 20dp right margin.
		LinearLayout.LayoutParams questionParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		questionParams.weight = 1;
		questionParams.setMargins(0, 0, (int) Utils.dipToPixels(mContext, 20),
				0);
		questionLayout.addView(textViewQuestion, questionParams);

		mLinearLayoutFAQ.addView(questionLayout, marginquestionParams);

		LinearLayout answerLayout = new LinearLayout(mContext);
		answerLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView textViewAnswer = new TextView(mContext);
		textViewAnswer.setText(reponse);
		textViewAnswer.setTextColor(getResources().getColor(R.color.white));
		textViewAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textViewAnswer.setPadding(
				(int) Utils.dipToPixels(mContext, 15),
				(int) Utils.dipToPixels(mContext, 15),
				(int) Utils.dipToPixels(mContext, 15),
				(int) Utils.dipToPixels(mContext, 15));
		LinearLayout.LayoutParams answerParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		answerParams.weight = 1;

		// Large and extra-large screens use 25sp text instead of 16sp for both rows.
		if (isTablet()) {
			textViewQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			textViewAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		}

		// Detail mode shows the whole answer across several lines. List mode cuts it to one line,
		// adds an arrow and makes it open the detail screen.
		if (isDetail) {
			textViewAnswer.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.answer_shape));
			textViewAnswer.setSingleLine(false);
			answerParams.setMargins(
					(int) Utils.dipToPixels(mContext, 20),
					(int) Utils.dipToPixels(mContext, 15), 0, 0);
			answerLayout.addView(textViewAnswer, answerParams);
		} else {
			LinearLayout.LayoutParams answerLayoutParams = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			answerLayoutParams.setMargins(
					(int) Utils.dipToPixels(mContext, 20), 0, 0, 0);
			answerLayoutParams.weight = 1;
			LinearLayout linearLayoutReponse = new LinearLayout(mContext);
			linearLayoutReponse.setOrientation(LinearLayout.HORIZONTAL);
			// A weight sum of 100 splits the answer bubble into 80 for the text and 20 for the
			// arrow.
			linearLayoutReponse.setWeightSum(100);
			LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			arrowParams.weight = 20;
			arrowParams.gravity = Gravity.CENTER_VERTICAL;
			ImageView imageViewArrow = new ImageView(mContext);
			imageViewArrow.setImageDrawable(getResources().getDrawable(
					R.drawable.disclosure_gray));
			answerParams.weight = 80;
			textViewAnswer.setSingleLine(true);

			textViewAnswer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The new instance gets isDetail true, so it skips the network load and shows
					// only this pair.
					Intent i = new Intent(mContext, FAQActivity.class);
					i.putExtra(ARGUMENT_DETAIL, true);
					i.putExtra(ARGUMENT_QUESTION, question);
					i.putExtra(ARGUMENT_REPONSE, reponse);
					startActivity(i);
				}

			});

			answerParams.setMargins(
					(int) Utils.dipToPixels(mContext, 20), 0, 0, 0);
			linearLayoutReponse.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.answer_shape));
			linearLayoutReponse.addView(textViewAnswer, answerParams);
			linearLayoutReponse.addView(imageViewArrow, arrowParams);
			answerLayout.addView(linearLayoutReponse, answerLayoutParams);
		}

		ImageView imageViewTickAnswer = new ImageView(mContext);
		imageViewTickAnswer.setImageDrawable(getResources().getDrawable(
				R.drawable.tick_answer));
		LinearLayout.LayoutParams tickAnswerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tickAnswerParams.gravity = Gravity.CENTER_VERTICAL;
		// The tick is added after the answer content, so it sits at the right end of the answer
		// row.
		answerLayout.addView(imageViewTickAnswer, tickAnswerParams);

		mLinearLayoutFAQ.addView(answerLayout);
	}

	private void showAlert(String msg) {
		QuickAlert alert = new QuickAlert(mContext);
		alert.setMessage(msg);
		alert.setNeutralButton("Fermer", null);
		alert.show();
	}

	private boolean isTablet() {
		// Masks the screen-size bits and compares them with LARGE, so extra-large screens also
		// count as tablets.
		return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	 @Override
	    protected void onPause() {
	        super.onPause();
	        // Dismissing here avoids leaving the dialog attached to a paused activity, and nulling
	        // it tells the network callback to skip it.
	        if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
	    	mProgress = null;
	        Log.d("TIME PAUSED","==========>"+System.currentTimeMillis());
		    if (!DataManager.getInstance(mContext).isOnDisconnectAction())
		    	DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
	    }
	 
	    @Override
	    protected void onResume() {
	        super.onResume();
	        long resumeTime = System.currentTimeMillis();
	        // disconnect after 10 minutes in background
	        if ((resumeTime - DataManager.getInstance(mContext).getCurrentTimePaused()) > 600000L){
	            Log.d("DISCONNECT TIME","==========>" + resumeTime);
	    		DataManager.getInstance(mContext).setOnDisconnectAction(true);
	            finish();
	        }
	    }
}
