/*
 * Each row and header is built on demand by reading the held list at the asked position, so the
 * adapter keeps no per-row state. getView and getHeaderView both reuse a recycled view when the
 * list offers one and always rewrite its text. getHeaderId ties both together by letting the list
 * know which rows belong under the same header.
 */
package com.aldelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldelix.R;
import com.aldelix.model.Decompte;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Decompte rows in the order of the given list (DataManager's, sorted by year), under one sticky
 * header per year. Row i is item i of that list.
 */
public class DecomptesAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {

	private LayoutInflater mInflater;
	/**
	 * Kept by reference, so later changes to the caller's list show once notifyDataSetChanged is
	 * called.
	 */
	private ArrayList<Decompte> mDecomptes;

	public DecomptesAdapter(Context context, ArrayList<Decompte> decomptes) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDecomptes = decomptes;
	}

	@Override
	public int getCount() {
		return mDecomptes.size();
	}

	@Override
	public Object getItem(int position) {
		return mDecomptes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is the position itself, so a row's ID changes when items are inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textMois;

		// Only a missing view is inflated; the text is set on every call, so a recycled row never
		// keeps an earlier label.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_decompte, parent, false);
		}
		textMois = (TextView) convertView.findViewById(R.id.textViewItemDecompteMois);

		Decompte decompte = mDecomptes.get(position);
		// getMois is 1-based: month 3 reads index 2, "mars", and the row reads "Décompte MARS "
		// followed by the year.
		String mois = new DateFormatSymbols(Locale.FRANCE).getMonths()[decompte.getMois() - 1];
		textMois.setText("Décompte " + mois.toUpperCase(Locale.FRANCE) + " " + decompte.getAnnee());

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView textAnnee;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.header_list_decompte, parent, false);
		}
		textAnnee = (TextView) convertView.findViewById(R.id.textViewListeDecompteAnnee);

		// The header shows the year of whichever row position it is asked for, which is the same
		// for its whole group.
		textAnnee.setText(String.valueOf(mDecomptes.get(position).getAnnee()));

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Consecutive rows of the same year share one header.
		return mDecomptes.get(position).getAnnee();
	}
}
