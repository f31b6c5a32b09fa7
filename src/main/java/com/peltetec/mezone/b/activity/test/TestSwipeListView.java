/*
 * Fills 20 labelled rows in initData. initView then builds an inline BaseSwipeAdapter that reads
 * the shared items list on every call. Each row's delete button closes the swipe, removes the row
 * from items and refreshes the list.
 */
package com.peltetec.mezone.b.activity.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.activity.MeZone3BaseActivity;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;

/**
 * 滑动删除列表测试：每行滑开后露出"删除"，点击即删掉这一行。
 */
@EActivity(R.layout.swipelayout_list)
public class TestSwipeListView extends MeZone3BaseActivity {

	static final String[] TITLE = new String[] { "滑动删除列表测试" };

	@AbIocView
	ListView lv_swipe;

	/**
	 * The adapter reads its size and rows from this list each time, so a removal appears after
	 * notifyDataSetChanged.
	 */
	ArrayList<String> items = new ArrayList<String>();
	BaseSwipeAdapter adapter;

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		for (int i = 1; i <= 20; i++) {
			items.add("第" + i + "行");
		}
	}

	@Override
	protected void initView() {
		super.initView();
		adapter = new BaseSwipeAdapter() {
			@Override
			public int getSwipeLayoutResourceId(int position) {
				// This is the id of the SwipeLayout inside R.layout.item, which the library uses
				// to track the open or closed state per position.
				return R.id.swipe;
			}

			@Override
			public View generateView(int position, ViewGroup parent) {
				// This method only creates the row view. fillValues sets its text and listener,
				// for new rows and recycled ones alike.
				return LayoutInflater.from(activity).inflate(R.layout.item, parent, false);
			}

			@Override
			public void fillValues(final int position, View convertView) {
				((TextView) convertView.findViewById(R.id.tv_swipe_title)).setText(items.get(position));
				// A new listener is set on every fill, so the captured position always matches the
				// row being shown.
				convertView.findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The open state kept for this position is cleared before the next row
						// shifts into it.
						closeItem(position);
						// remove(int) removes by index and shifts later rows down by one. For
						// example, deleting index 2 ("第3行") moves "第4行" to index 2.
						items.remove(position);
						notifyDataSetChanged();
					}
				});
			}

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Ids are positions, so they change after any deletion.
				return position;
			}
		};
		lv_swipe.setAdapter(adapter);
	}
}
