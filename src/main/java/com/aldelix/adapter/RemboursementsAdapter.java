/*
 * Backs a sticky-header list of reimbursements: each row shows a Remboursement's tiers value and
 * its amount, and rows are grouped under headers by getType. The sticky-list library calls
 * getHeaderId to decide where groups break and getHeaderView to draw a group's header, both
 * reading the item at the given position. The date text and the isDernier flag are fixed at
 * construction and apply alike to every header.
 */
package com.aldelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldelix.R;
import com.aldelix.model.Remboursement;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;

public class RemboursementsAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {

	private LayoutInflater mInflater;
	private ArrayList<Remboursement> mRemboursement;
	/**
	 * When true every header hides its date line; when false every header shows mDate.
	 */
	private boolean isDernierRemb;
	private String mDate;

	public RemboursementsAdapter(Context context,
			ArrayList<Remboursement> listRemboursements, String date,
			boolean isDernier) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRemboursement = listRemboursements;
		mDate = date;
		isDernierRemb = isDernier;
	}

	@Override
	public int getCount() {
		return mRemboursement.size();
	}

	@Override
	public Object getItem(int position) {
		return mRemboursement.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_remboursement, null);

			holder = new ViewHolder();
			holder.textViewNom = (TextView) convertView
					.findViewById(R.id.textViewItemRembNom);
			holder.textViewPrix = (TextView) convertView
					.findViewById(R.id.textViewItemRembPrix);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Remboursement remb = mRemboursement.get(position);

		holder.textViewNom.setText(String.valueOf(remb.getTiers()));

		// Formats to two decimals in the default locale, e.g. 12.5 becomes "12.50", or "12,50"
		// under a French locale, before the euro sign is appended.
		String prix = String.format("%.2f", remb.getMtFraisReel());
		holder.textViewPrix.setText(prix + "€");

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;

		if (convertView == null) {
			holder = new HeaderViewHolder();
			// Inflating against the parent with attachToRoot false keeps the header's layout
			// params while leaving it to the list to attach the view.
			convertView = mInflater.inflate(R.layout.header_list_remboursement,
					parent, false);
			holder.textRegle = (TextView) convertView
					.findViewById(R.id.textViewListeRemboursementRegle);
			holder.textDate = (TextView) convertView
					.findViewById(R.id.textViewListeRemboursementDates);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		Remboursement remb = mRemboursement.get(position);

		// header text depends on who was paid
		if (remb.getType() == 1) {
			// Only type 1 gets this wording; any other type value falls to the account wording.
			holder.textRegle.setText("RÉGLÉ AU PROFESSIONNEL");
		} else {
			holder.textRegle.setText("RÉGLÉ SUR VOTRE COMPTE");
		}

		// Dates
		if (isDernierRemb) {
			// INVISIBLE rather than GONE keeps the date line's space, so headers keep the same
			// height in both modes.
			holder.textDate.setVisibility(View.INVISIBLE);
		} else {
			holder.textDate.setVisibility(View.VISIBLE);
			holder.textDate.setText(mDate);
		}

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		Remboursement remb = mRemboursement.get(position);
		// The type is the header id, so adjacent rows with equal types share one header; types 1,
		// 1, 2 give two headers.
		return remb.getType();
	}

	class HeaderViewHolder {

		TextView textRegle;
		TextView textDate;
	}

	private class ViewHolder {
		public TextView textViewNom;
		public TextView textViewPrix;
	}

}
