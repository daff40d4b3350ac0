package com.aldelix;

import android.app.Application;

import com.aldelix.data.DataManager;

/**
 * The application: holds the one DataManager of the process (see DataManager.getInstance).
 */
public class BalooApplication extends Application {

	private DataManager mDataManager;

	public DataManager getDataManager() {
		return mDataManager;
	}

	public void setDataManager(DataManager dataManager) {
		mDataManager = dataManager;
	}
}
