/*
 * Shows a paged, pull-to-refresh list of activities from "/adviser/activities/" and opens a detail
 * screen when a row is tapped. initData builds an adapter that reads the activities field each
 * time it needs the list. initView wires header refresh and footer load to getActivities and then
 * loads the first page. Each successful response moves currentPage forward and stores hasNextPage,
 * which decides whether the next footer pull sends a request.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.adapter.SimpleListAdapter2;
import com.peltetec.mezone.b.bean.ParticipateActivities;
import com.peltetec.mezone.b.bean.ParticipateActivity;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.fm_participate_activity)
public class ParticipateActivityFragment extends Mezone3BaseFragment {
	@AbIocView
	ListView lst_participate_activity;
	@AbIocView
	AbPullToRefreshView pull_activity;
	
	BaseAdapter actAdapter;
	/**
	 * Null until the first non-null response creates it, and it is then reused and changed in
	 * place.
	 */
	ArrayList<ParticipateActivity> activities;
	/**
	 * Page number the next request asks for. A non-null response moves it one ahead, and a refresh
	 * resets it to 1.
	 */
	int currentPage = 1;
	/**
	 * Taken from the last response and false until one arrives, so a footer pull before that only
	 * ends the load animation.
	 */
	boolean hasNextPage = false;
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// getList returns the field itself rather than a copy, so changes to activities show after
		// notifyDataSetChanged.
		actAdapter = new SimpleListAdapter2<ParticipateActivity>(act) {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(act, R.layout.adapter_activity, null);
				}
				ParticipateActivity activity = getItem(position);
				TextView tvTitle = AbViewHolder.get(convertView, R.id.tv_act_title);
				TextView tvDate = AbViewHolder.get(convertView, R.id.tv_act_date);
				tvTitle.setText(activity.getNews_name());
				tvDate.setText(activity.getCreate_time());
				return convertView;
			}
			
			@Override
			public List<? extends ParticipateActivity> getList() {
				return activities;
			}
		};
	}

	@Override
	protected void initView() {
		super.initView();
		pull_activity.setPullRefreshEnable(true);
		pull_activity.setLoadMoreEnable(true);
		lst_participate_activity.setAdapter(actAdapter);
		pull_activity.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				currentPage = 1;
				getActivities(true);
			}
		});
		pull_activity.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				if (hasNextPage) {//有下页数据，加载下页
					getActivities(false);
				} else {
					pull_activity.onFooterLoadFinish();
				}
			}
		});
		lst_participate_activity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes activities directly, which matches because the adapter
				// lists that same ArrayList in the same order.
				Intent intent = new Intent(act, BusinessConsultantDetailActivity.class);
				intent.putExtra("id", activities.get(position).getId());
				startActivity(intent);
			}
		});
		getActivities(true);
	}
	
	/**
	 * isRefresh selects whether the page replaces or extends the list, and which spinner is
	 * stopped when the request finishes.
	 */
	void getActivities(final boolean isRefresh) {
		if (isRefresh) {
			currentPage = 1;
		}
		RequestParams params = new RequestParams();
		params.add("page", currentPage+"");
		api.get("/adviser/activities/", params, new MezoneResponseHandler<ParticipateActivities>(act) {
			@Override
			public void onSuccess(ParticipateActivities result) {
				// A null result leaves the page number unchanged and only stops the spinner.
				if (result != null) {
					// For example, a refresh asks for page 1 and on success sets currentPage to 2,
					// so the next footer load asks for page 2.
					currentPage++;
					hasNextPage = result.isHas_next();
					if (activities == null) {
						activities = new ArrayList<ParticipateActivity>();
					}
					// A refresh replaces the whole list and a footer load appends to it. Each
					// stops only the spinner that started it.
					if (isRefresh) {
						activities.clear();
						activities.addAll(result.getItems());
						pull_activity.onHeaderRefreshFinish();
					} else {
						activities.addAll(result.getItems());
						pull_activity.onFooterLoadFinish();
					}
					actAdapter.notifyDataSetChanged();
				} else if (isRefresh) {
					pull_activity.onHeaderRefreshFinish();
				} else {
					pull_activity.onFooterLoadFinish();
				}
			}
			
			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				if (isRefresh) {
					pull_activity.onHeaderRefreshFinish();
				} else {
					pull_activity.onFooterLoadFinish();
				}
			}
		}, false, false);
	}
}
