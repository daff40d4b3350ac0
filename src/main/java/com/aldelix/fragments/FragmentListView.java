/*
 * Hosts a list backed by ListAdapter: onCreateView inflates the layout, builds a fresh adapter
 * from the host activity and attaches it, and notifyDataSetChanged lets callers refresh the rows.
 */
package com.aldelix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldelix.R;
import com.aldelix.adapter.ListAdapter;

public class FragmentListView extends ListFragment {

	private Context mContext;
	private ListAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_listview, null);
		mContext = getActivity();
		mAdapter = new ListAdapter(mContext);
		this.setListAdapter(mAdapter);
		return mainView;
	}
	
	/**
	 * Only valid after onCreateView has run, since mAdapter is null until then.
	 */
	public void notifyDataSetChanged(){
		mAdapter.notifyDataSetChanged();
	}
}
