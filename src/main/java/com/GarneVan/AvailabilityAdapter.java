/*
 * List adapter that builds each row in code as four equal-width text columns and fills them from
 * one AvailabilityItem plus the station and quota strings shared by every row.
 */
package com.GarneVan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Shows one row per availability item: date, class, availability and booking type.
 */
public class AvailabilityAdapter extends BaseAdapter {
	private final Context context;
	private final List<AvailabilityItem> items;
	private final String from, to, quota;

	public AvailabilityAdapter(Context context, List<AvailabilityItem> items, String from, String to, String quota) {
		this.context = context;
		this.items = items;
		this.from = from;
		this.to = to;
		this.quota = quota;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public AvailabilityItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view must be a row built below, since its children are read back by index 0
		// to 3.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setPadding(8, 8, 8, 8);
			// Width 0 with weight 1 gives each of the four columns a quarter of the row.
			for (int i = 0; i < 4; i++)
				row.addView(new TextView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		AvailabilityItem item = items.get(position);
		((TextView) row.getChildAt(0)).setText(item.getDate());
		((TextView) row.getChildAt(1)).setText(item.getClassCode() + " " + from + "-" + to + " " + quota);
		((TextView) row.getChildAt(2)).setText(item.getAvailability());
		((TextView) row.getChildAt(3)).setText(item.getBookingType());
		return row;
	}
}
