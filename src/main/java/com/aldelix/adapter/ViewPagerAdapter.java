/*
 * getItem passes only the page index to the fragment, and getCount reads DataManager's list size
 * on every call, so the page count follows that list as it changes.
 */
package com.aldelix.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.aldelix.data.DataManager;
import com.aldelix.fragments.FragmentDetailRemboursement;

/**
 * One FragmentDetailRemboursement page per reimbursement of DataManager's list, page i showing item i.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

	private Context mContext;

	public ViewPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
	}

	@Override
	public Fragment getItem(int position) {
		return FragmentDetailRemboursement.newInstance(position);
	}

	@Override
	public int getCount() {
		return DataManager.getInstance(mContext).getRemboursements().size();
	}
}
