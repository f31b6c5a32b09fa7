/*
 * Shows each string of the caller's list in the platform's simple_list_item_1 layout and reuses
 * recycled rows. The list is kept by reference, not copied.
 */
package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows one string per row, from the list given, which the caller may change before
 * notifyDataSetChanged.
 */
public class AbpullAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The constructor assigns the caller's list directly, so the caller's edits show here after
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> data;

	public AbpullAdapter(Context context, ArrayList<String> data) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list never asks getItem for a row.
		return data == null ? 0 : data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when there is no recycled view to reuse. Its only TextView is
		// android.R.id.text1.
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		tv.setText(getItem(position));
		return convertView;
	}
}
