/*
 * Shows a pull-to-refresh list of generated text entries, five added on each refresh or load-more.
 * Both actions change the shared data list and then post a message to mHandler: message 1 builds a
 * new adapter over the list, message 2 only notifies the existing adapter, and either one ends any
 * active pull indicator.
 */
package com.peltetec.mezone.b.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.adapter.AbpullAdapter;
import com.pm.librarypm.fragment.BaseFragment;

import java.util.ArrayList;

public class ExtraServiceView extends BaseFragment {
    AbPullToRefreshView pull_v;
    ListView list_v;
    ArrayList<String> data = new ArrayList<>();
    AbpullAdapter abpullAdapter;
    Handler mHandler;
    int page = 0;
    /**
     * Number for the next generated entry; it keeps growing across load-more calls and is reset
     * only by refresh.
     */
    int count = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before refresh() is called below, because refresh posts to this handler.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    abpullAdapter = new AbpullAdapter(getActivity(), data);
                    list_v.setAdapter(abpullAdapter);
                } else if (msg.what == 2) {
                    // Reuses the adapter built by message 1, which the initial refresh in
                    // onCreateView posts.
                    abpullAdapter.notifyDataSetChanged();
                }
                hidePullV();
            }
        };
        View view = inflater.inflate(R.layout.extra_view, container, false);
        pull_v = (AbPullToRefreshView) view.findViewById(R.id.pull_v);
        list_v = (ListView) view.findViewById(R.id.list_v);
        pull_v.setPullRefreshEnable(true);
        pull_v.setLoadMoreEnable(true);
        pull_v.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                refresh();
            }
        });
        pull_v.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                loadMore();
            }
        });
        pull_v.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        pull_v.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        // Fills the first five entries when the view is created.
        refresh();
        return view;
    }

    private void refresh() {
        page = 0;
        count = 0;
        // After a refresh the list holds entries 0 to 4; each load-more then appends the next
        // five, for example 5 to 9.
        data.clear();
        for (int i = 0; i < 5; i++) {
            data.add("条目->" + count++);
        }
        mHandler.sendEmptyMessage(1);
    }

    private void loadMore() {
        page++;
        for (int i = 0; i < 5; i++) {
            data.add("条目->" + count++);
        }
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Ends only the indicator that is active, header for refresh or footer for load-more.
     */
    private void hidePullV() {
        if (pull_v.isRefreshing())
            pull_v.onHeaderRefreshFinish();
        if (pull_v.isLoading())
            pull_v.onFooterLoadFinish();
    }
}
