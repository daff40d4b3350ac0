/*
 * Feeds a list view with one row per beneficiary, filling six text fields from each Beneficiaire
 * and making a clickable area of the row open TeletransmissionBeneficiaireActivity. getView
 * inflates a row only when the list hands it no view to recycle, caches the child views and the
 * click listener in a ViewHolder stored as the view's tag, and reuses that holder afterwards. The
 * listener looks the beneficiary up in mBeneficiaires only when clicked, using the position last
 * written into it by getView.
 */
package com.aldelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldelix.R;
import com.aldelix.activities.TeletransmissionBeneficiaireActivity;
import com.aldelix.data.Consts;
import com.aldelix.model.Beneficiaire;

import java.util.ArrayList;
import java.util.List;

public class DossierBeneficiaireAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the very list passed to the constructor, not a copy; the adapter never adds or removes
	 * items, and getCount, getItem, getView and the click listener all index into it.
	 */
	private List<Beneficiaire> mBeneficiaires;

	public DossierBeneficiaireAdapter(Context context,
			ArrayList<Beneficiaire> benefs) {
		super();

		mBeneficiaires = benefs;

		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mBeneficiaires.size();
	}

	@Override
	public Beneficiaire getItem(int position) {
		return mBeneficiaires.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the item id, so ids shift whenever items move within the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_beneficiaire_dossier,
					null);

			holder = new ViewHolder();
			holder.textViewNom = (TextView) convertView
					.findViewById(R.id.textViewDossierBeneficiaireNom);
			holder.textViewPrenom = (TextView) convertView
					.findViewById(R.id.textViewDossierBeneficiairePrenom);
			holder.textViewNumSecu = (TextView) convertView
					.findViewById(R.id.textViewDossierBeneficiaireNumSecu);
			holder.textViewDateNaissance = (TextView) convertView
					.findViewById(R.id.textViewDossierBeneficiaireDateNaissance);
			holder.textViewRegime = (TextView) convertView
					.findViewById(R.id.textViewDossierBeneficiaireRegime);
			holder.textViewMutuelle = (TextView) convertView
					.findViewById(R.id.textViewDossierBeneficiaireMutuelle);

			// Created once per inflated row and kept in the holder, so a recycled row reuses the
			// same listener object instead of allocating a new one on every bind.
			holder.teletransListener = new TeletransLayoutOnClickListener(
					context, position);

			convertView
					.findViewById(R.id.relativeLayoutBeneficiaireTeletransmission)
					.setOnClickListener(holder.teletransListener);

			// Storing the holder as the tag is what lets the else branch recover the cached child
			// views without calling findViewById again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// a recycled view must open the beneficiary of its current row
		holder.teletransListener.position = position;

		Beneficiaire benef = mBeneficiaires.get(position);
		holder.textViewNom.setText(benef.getNomBenef());
		holder.textViewPrenom.setText(benef.getPrenomBenef());
		holder.textViewNumSecu.setText(String.valueOf(benef.getNumSS()));
		holder.textViewDateNaissance.setText(benef.getDateNaissance());
		holder.textViewRegime.setText(benef.getRegime());

		// Both branches set the text, so a recycled row never keeps the previous beneficiary's
		// "Oui" or "Non".
		if (benef.isHasAutreMutuelle()) {
			holder.textViewMutuelle.setText("Oui");
		} else {
			holder.textViewMutuelle.setText("Non");
		}

		return convertView;
	}

	/**
	 * Inner, non-static class, so onClick reads the adapter's current mBeneficiaires; its position
	 * field is overwritten by the enclosing getView each time the row is bound.
	 */
	protected class TeletransLayoutOnClickListener implements
			View.OnClickListener {

		private Context context;
		private int position;

		public TeletransLayoutOnClickListener(Context context, int position) {
			this.context = context;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Reading the list at click time means the lookup sees the list as it is then, and
			// position must still be within its size.
			Beneficiaire beneficiaire = mBeneficiaires.get(position);
			Intent intent = new Intent(context,
					TeletransmissionBeneficiaireActivity.class);
			// The four teletransmission values travel as intent extras under the
			// TAG_INTENT_BENEF_TELETRANS keys from Consts, and must be read back under the same
			// strings.
			intent.putExtra(
					Consts.TAG_INTENT_BENEF_TELETRANS_STATUT,
					beneficiaire.getStatutTeletrans());
			intent.putExtra(
					Consts.TAG_INTENT_BENEF_TELETRANS_MOTIF,
					beneficiaire.getMotifTeletrans());
			intent.putExtra(Consts.TAG_INTENT_BENEF_TELETRANS_HIDING_MOTIF,
					beneficiaire.isHidingMotifTeletrans());
			intent.putExtra(Consts.TAG_INTENT_BENEF_TELETRANS_CAISSE,
					beneficiaire.getCaisseTeletrans());
			context.startActivity(intent);
		}

	}

	private class ViewHolder {
		public TextView textViewNom;
		public TextView textViewPrenom;
		public TextView textViewNumSecu;
		public TextView textViewDateNaissance;
		public TextView textViewRegime;
		public TextView textViewMutuelle;
		public TeletransLayoutOnClickListener teletransListener;
	}
}
