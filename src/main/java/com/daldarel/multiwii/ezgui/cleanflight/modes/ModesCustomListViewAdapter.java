/*
 * Feeds the shared mode-range list to a ListView, showing only non-empty ranges in sorted order.
 * At first list and filteredList are the same object, so empty slots are shown until a filter
 * result arrives. Each run of the filter builds a new list of non-empty modes from the full list,
 * and publishResults sorts that copy and swaps it in. Each row shows the mode name looked up
 * through the permanent box ids, its AUX channel and step range, a green background when active,
 * and two disabled sliders.
 */
package com.daldarel.multiwii.ezgui.cleanflight.modes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.core.FC.FC_Mode;
import com.daldarel.multiwii.helpers.Functions;

import io.apptik.widget.MultiSlider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModesCustomListViewAdapter extends BaseAdapter implements Filterable {
	private Context context;
	List<FC_Mode> list = new ArrayList<FC_Mode>();
	/**
	 * Holds the rows actually shown; every count, item and view lookup goes through this list, not
	 * through the full list.
	 */
	List<FC_Mode> filteredList;
	/**
	 * Static, so each new adapter replaces the inflater used by all instances.
	 */
	private static LayoutInflater inflater = null;
	private App app;

	public ModesCustomListViewAdapter(Context context, List<FC_Mode> list, App app) {
		this.context = context;
		this.list = list;
		this.filteredList = list;
		this.app = app;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return filteredList.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in the filtered list, so they change whenever the filter drops or
		// reorders modes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View rowView;
		rowView = inflater.inflate(R.layout.modes_listview_row, null);

		holder.layout = (View) rowView.findViewById(R.id.modeRow);
		holder.ModeName = (TextView) rowView.findViewById(R.id.ModeNameTV);
		holder.ModeChannel = (TextView) rowView.findViewById(R.id.ModeChannelTV);
		holder.ModeMinMax = (TextView) rowView.findViewById(R.id.ModeMinMaxTV);
		holder.multiSlider = (MultiSlider) rowView.findViewById(R.id.multi_range_slider);
		holder.multiSlider2 = (MultiSlider) rowView.findViewById(R.id.multi_range_slider2);

		holder.ModeName.setText(getName(filteredList.get(position).permanentBoxId));
		// The index is zero-based, so index 0 is shown as AUX1.
		holder.ModeChannel.setText("AUX" + String.valueOf(filteredList.get(position).auxChannelIndex + 1));
		holder.ModeMinMax.setText(String.valueOf(filteredList.get(position).startStep) + " - " + String.valueOf(filteredList.get(position).endStep));
		holder.layout.setBackgroundColor(filteredList.get(position).IsActive ? context.getResources().getColor(R.color.Green) : context.getResources().getColor(R.color.White));
		holder.multiSlider.setEnabled(false);
		holder.multiSlider2.setEnabled(false);

		// Both range ends and the live AUX value are put on the same 900 to 2100 input scale, so
		// the AUX thumb can be read against the range thumbs.
		holder.multiSlider.getThumb(0).setValue(Functions.map(filteredList.get(position).startStep, 900, 2100, 0, 100));
		holder.multiSlider.getThumb(1).setValue(Functions.map(filteredList.get(position).endStep, 900, 2100, 0, 100));
		holder.multiSlider2.getThumb(0).setValue(Functions.map(filteredList.get(position).AUXChannelValue, 900, 2100, 0, 100));

		return rowView;
	}

	public static class ViewHolder {
		public TextView ModeName;
		public TextView ModeChannel;
		public TextView ModeMinMax;
		public View layout;
		public MultiSlider multiSlider;
		public MultiSlider multiSlider2;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence charSequence) {
				FilterResults results = new FilterResults();
				List<FC_Mode> tmpList = new ArrayList<FC_Mode>();
				// The query text is ignored, so filter(null) works and always means "all non-empty
				// modes".
				for (FC_Mode mode : list) {
					if (!mode.IsEmpty()) {
						tmpList.add(mode);
					}
				}
				results.count = tmpList.size();
				results.values = tmpList;
				return results;
			}

			@Override
			protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
				filteredList = (List<FC_Mode>) filterResults.values;
				// Sorting uses FC_Mode's natural ordering and applies only to the new list, so the
				// order of the shared list is untouched.
				Collections.sort(filteredList);
				notifyDataSetChanged();
			}
		};
	}

	private String getName(int permanentID) {

		// ModesNames is read at the same index as BoxIDPermanent; if ids are missing or nothing
		// matches, the numeric box id is shown instead.
		if (app.mspProtocol.pidAux.BoxIDPermanent != null && app.mspProtocol.pidAux.BoxIDPermanent.length > 0) {
			for (int i = 0; i < app.mspProtocol.pidAux.BoxIDPermanent.length; i++) {
				if (permanentID == app.mspProtocol.pidAux.BoxIDPermanent[i]) {
					return app.mspProtocol.pidAux.ModesNames[i];
				}
			}
		}

		return String.valueOf(permanentID);
	}
}
