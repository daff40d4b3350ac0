/*
 * Renders City objects as list rows showing a thumbnail, a title and a population line. getView
 * inflates item_list only when no recycled view is given, caches the three child views in a
 * ViewHolder set as the view's tag, then binds the city at the requested position. Thumbnails are
 * handed to the Universal Image Loader singleton.
 */
package com.aldelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelix.R;
import com.aldelix.model.City;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Starts as an empty list, so getCount returns 0 and getView is not asked for any row until
     * cities are present.
     */
    private ArrayList<City> mCities = new ArrayList<City>();
	
	public ListAdapter(Context applicationContext) {
		super();
		inflater = (LayoutInflater) applicationContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mCities.size();
	}

	@Override
	public City getItem(int position) {
		return mCities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids follow row order rather than the city.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list, null);

			holder = new ViewHolder();
			holder.imageViewThumb = (ImageView) convertView
					.findViewById(R.id.imageViewListThumb);
			holder.textViewTitle = (TextView) convertView
					.findViewById(R.id.textViewTitleList);
			holder.textViewPopulation = (TextView) convertView
					.findViewById(R.id.textViewPopulationList);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		City city = mCities.get(position);

		// The shared loader must have been initialized with a configuration before displayImage is
		// used, or the library rejects the call.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(city.getImage(), holder.imageViewThumb);

		holder.textViewTitle.setText(city.getName());
		// String concatenation turns the population into text, e.g. 2000 becomes "2000 habitants".
		holder.textViewPopulation.setText(city.getPopulation() + " habitants");

		return convertView;
	}

	private class ViewHolder {
		public ImageView imageViewThumb;
		public TextView textViewTitle;
		public TextView textViewPopulation;
	}

}
