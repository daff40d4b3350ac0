package com.aldelix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.actionbarsherlock.app.SherlockActivity;
import com.aldelix.R;
import com.aldelix.data.DataManager;

/**
 * C'est la classe de la page de lancement de l'application
 */
public class Splashscreen extends SherlockActivity {

	/**
	 * Delay in milliseconds before leaving the splash.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 2000;
	private boolean handlerHinished;
	/**
	 * downloadFinished starts true and is never cleared here, so the timer alone decides when to
	 * leave.
	 */
	private boolean downloadFinished = true, continuer = true;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);

		mContext = this;

		new Handler().postDelayed(new Runnable() {
			public void run() {
				handlerHinished = true;
				if (downloadFinished)
					goToAcceuil();
			}

		}, SPLASH_DISPLAY_LENGHT);
	}

	protected void goToAcceuil() {

		// If the splash is paused when the timer fires, Accueil is not started, but the splash
		// still finishes.
		if (continuer) {
			Intent i = new Intent(mContext, Accueil.class);
			startActivity(i);
		}

		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Records the pause time read by the other screens' timeout checks.
		DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
		continuer = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		continuer = true;
	}
}
