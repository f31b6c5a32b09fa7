/*
 * Rows for the data-service metrics. The list is given through setData and kept by reference. Each
 * newly inflated row registers its scroll area with the ScrollListView, so that part can scroll
 * sideways with the header. typeName turns each metric key into its label.
 */
package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.DataServiceItem;
import com.peltetec.mezone.b.view.ScrollListView;

import java.util.ArrayList;

/**
 * One row per metric of the data service: its name, then yesterday, the day before and the same
 * day last week in a part that scrolls sideways with the list's header.
 */
public class DataServiceAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ScrollListView listView;
	private ArrayList<DataServiceItem> data;

	public DataServiceAdapter(Context context, ScrollListView listView) {
		this.mInflater = LayoutInflater.from(context);
		// There is no data until setData is called, and getCount returns 0 meanwhile.
		this.listView = listView;
	}

	public void setData(ArrayList<DataServiceItem> data) {
		// This method does not refresh the list, so the caller must call notifyDataSetChanged
		// afterwards.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public DataServiceItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_data_service, parent, false);
			// The scroll area is registered only when the row is inflated, so each row view is
			// added once even though it is reused for many positions.
			listView.addScrollArea(convertView.findViewById(R.id.llt_data_service_scrollarea));
		}
		TextView tvType = (TextView) AbViewHolder.get(convertView, R.id.tv_data_service_type);
		TextView tvYesterday = (TextView) AbViewHolder.get(convertView, R.id.tv_data_service_yesterday);
		TextView tvBeforeYesterday = (TextView) AbViewHolder.get(convertView, R.id.tv_data_service_before_yesterday);
		TextView tvLastWeek = (TextView) AbViewHolder.get(convertView, R.id.tv_data_service_last_week);
		DataServiceItem item = getItem(position);
		tvType.setText(typeName(item.getType()));
		// Appending "" turns the value into its string form, whatever numeric type the getter
		// returns.
		tvYesterday.setText(item.getYesterday() + "");
		tvBeforeYesterday.setText(item.getBefore_yesterday() + "");
		tvLastWeek.setText(item.getLast_week_today() + "");
		return convertView;
	}

	/** The shown name of a metric key; an unknown key is shown as it is. */
	private static String typeName(String type) {
		// Calling equals on the constant handles a null key. A null matches nothing and is
		// returned as null, and TextView shows null as empty text.
		if ("stay_count".equals(type)) {
			return "到店人次";
		} else if ("stay_length".equals(type)) {
			return "停留时长";
		} else if ("visitor_count".equals(type)) {
			return "访客数";
		} else if ("interactivity".equals(type)) {
			return "互动率";
		} else if ("dwell_times".equals(type)) {
			return "驻留次数";
		}
		return type;
	}
}
