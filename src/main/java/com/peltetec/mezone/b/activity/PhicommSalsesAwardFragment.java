/*
 * Lists sales awards page by page in a pull-to-refresh ListView, under a header that shows the
 * running total. Pulling down calls fetchAwards(true), which restarts at page 1 and replaces the
 * list. Pulling up calls fetchAwards(false), which appends the next page, or stops at once if the
 * last reply had no next page. Each parsed reply updates the total, hasNextPage and curPage.
 * Success and failure both end the matching pull animation through finishLoading.
 */
package com.peltetec.mezone.b.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.adapter.SimpleListAdapter2;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 斐讯店铺的销售奖励：累计奖励和每一笔奖励（机型、奖励金额、时间），分页加载。
 */
@EActivity(R.layout.frag_phicomm_sales_award)
public class PhicommSalsesAwardFragment extends Mezone3BaseFragment {
	@AbIocView
	AbPullToRefreshView ptr_pull;
	@AbIocView
	ListView lv_list;

	/**
	 * Both total views come from the header inflated in initListView, not from injection.
	 */
	TextView tv_total_title;
	TextView tv_total_sale;
	ArrayList<JSONObject> awards = new ArrayList<JSONObject>();
	SimpleListAdapter2<JSONObject> adapter;
	/**
	 * Next page to request. It starts at 1 and goes up by one after each reply that parses.
	 */
	private int curPage = 1;
	/**
	 * Copied from the reply's has_next; only load-more checks it.
	 */
	private boolean hasNextPage = true;

	@Override
	protected void initView() {
		super.initView();
		initPullView();
		initListView();
		// The first load is a refresh, so page 1 fills the empty list.
		fetchAwards(true);
	}

	private void initPullView() {
		ptr_pull.setPullRefreshEnable(true);
		ptr_pull.setLoadMoreEnable(true);
		ptr_pull.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.anim_progress));
		ptr_pull.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.anim_progress));
		ptr_pull.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				fetchAwards(true);
			}
		});
		ptr_pull.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				fetchAwards(false);
			}
		});
	}

	private void initListView() {
		LinearLayout lltHeader = (LinearLayout) View.inflate(act, R.layout.header_phicomm_sales_info, null);
		tv_total_title = (TextView) lltHeader.findViewById(R.id.tv_total_title);
		tv_total_sale = (TextView) lltHeader.findViewById(R.id.tv_total_sale);
		tv_total_title.setText("累计销售奖励：");
		// The header is added before setAdapter, since older ListView versions reject a header
		// added after it.
		lv_list.addHeaderView(lltHeader);
		adapter = new SimpleListAdapter2<JSONObject>(act) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.adapter_phicomm_sales_info_child, parent, false);
				}
				// Missing keys give empty text through optString, so an award with no amount shows
				// only "元".
				JSONObject award = getItem(position);
				((TextView) convertView.findViewById(R.id.tv_phone_type)).setText(award.optString("phone_model"));
				((TextView) convertView.findViewById(R.id.tv_phone_price)).setText(award.optString("award") + "元");
				((TextView) convertView.findViewById(R.id.tv_phone_sale_date)).setText(award.optString("create_time"));
				return convertView;
			}

			@Override
			public List<? extends JSONObject> getList() {
				return awards;
			}
		};
		lv_list.setAdapter(adapter);
	}

	/**
	 * 刷新从第 1 页重新加载并替换列表，加载更多则追加下一页。
	 */
	private void fetchAwards(final boolean refresh) {
		// A refresh always restarts at page 1, even after the last page. A load-more past the last
		// page only closes the footer.
		if (refresh)
			curPage = 1;
		else if (!hasNextPage) {
			ptr_pull.onFooterLoadFinish();
			return;
		}
		RequestParams params = new RequestParams();
		params.add("page", curPage + "");
		api.get("/phicomm/saleaward/", params, new MezoneResponseHandler<String>(act) {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jObj = new JSONObject(result);
					// A missing total shows as "0元".
					tv_total_sale.setText(jObj.optString("total", "0") + "元");
					// A missing has_next reads as false, which stops further load-more requests.
					hasNextPage = jObj.optBoolean("has_next");
					// If the reply is not a JSON object, the constructor throws before this step,
					// so the next load asks for the same page.
					curPage++;
					// The list is cleared only after a reply parses, so a failed refresh keeps the
					// old rows.
					if (refresh)
						awards.clear();
					JSONArray items = jObj.optJSONArray("items");
					for (int i = 0; items != null && i < items.length(); i++) {
						awards.add(items.getJSONObject(i));
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after a JSON parse error as well, so the pull animation ends.
				finishLoading(refresh);
			}

			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				// A failed request leaves curPage and the rows as they were.
				finishLoading(refresh);
			}
		}, false, false);
	}

	/**
	 * Ends the animation of whichever pull started the request: the header for a refresh, the
	 * footer for a load-more.
	 */
	void finishLoading(boolean refresh) {
		if (refresh)
			ptr_pull.onHeaderRefreshFinish();
		else
			ptr_pull.onFooterLoadFinish();
	}
}
