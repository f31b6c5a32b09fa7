/*
 * Loads the full industry list from the server and shows each name in a list. A tap stores the
 * tapped industry in the industry field, sets RESULT_OK and closes the screen. initView creates
 * the adapter before starting the fetch, because the fetch callback refreshes that adapter.
 */
package com.peltetec.mezone.b.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.Industry;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择行业
 */
@EActivity(R.layout.act_selectindustry)
public class SelectIndustryActivity extends MeZone3BaseActivity {

	static final String[] TITLE = new String[] { "选择行业" };

	@ActivityArg
	Industry industry;
	@AbIocView(id = R.id.lv_industry)
	ListView lv_industry;
	/**
	 * Backing rows for the adapter; each successful fetch clears and refills it.
	 */
	List<Industry> list = new ArrayList<Industry>();
	BaseAdapter adapter;

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
	}

	protected void fetchData() {
		// Sends no parameters, so the request is the same each time the screen opens.
		api.get("/industry/industry/", new RequestParams(), new MezoneResponseHandler<List<Industry>>(activity) {
			public void onSuccess(List<Industry> result) {
				list.clear();
				list.addAll(result);
				adapter.notifyDataSetChanged();
			}
		});
	}

	protected void initView() {
		super.initView();
		adapter = new SelectIndustryAdapter();
		lv_industry.setAdapter(adapter);
		lv_industry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition goes through the adapter's getItem, so this is the Industry
				// drawn in the tapped row.
				industry = (Industry) parent.getItemAtPosition(position);
				setResult(RESULT_OK);
				finish();
			}
		});
		fetchData();
	}

	class SelectIndustryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Industry getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Inflates only when no recycled row is offered; the name is set again on every bind.
			if (v == null) {
				v = mInflater.inflate(R.layout.item_selectindustry, null);
			}
			TextView tv = AbViewHolder.get(v, R.id.tv_name);
			tv.setText(getItem(position).getName());
			return v;
		}

	}
}
