/*
 * Lists coupon codes page by page in a single-group expandable list, filtered by use status, phone
 * model and code level. Pull-down reloads from page 1, and pull-up appends the next page while
 * has_next is true. Both go through fetchDatas, which resets or guards page and then calls
 * initDatas. initDatas builds the query and, on success, updates the shared list, the phone-model
 * filter list and the header summary. The adapter's filter callback, the host's status filter and
 * a returned use-coupon result each start a fresh reload.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.adapter.PhicommCouponAdapter;
import com.peltetec.mezone.b.bean.PhicommCouponItem;
import com.peltetec.mezone.b.bean.PhicommCouponResult;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.PhicommSalesInfoListView;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 优惠码列表
 * 
 */
@EActivity(R.layout.fm_phicomm_coupon)
public class PhicommCouponFragment extends Mezone3BaseFragment
		implements PhicommShopActivity.IFilterClickListener {
	/**
	 * Request code for the use-coupon screen; onActivityResult reloads only for this code.
	 */
	public static final int CODE_USE_PHICOMM_COUPON = 1520;
	public boolean needRefreshSalesInfo = false;
	

	@AbIocView(id = R.id.pullToRefreshView)
	AbPullToRefreshView pullToRefreshView;

	@AbIocView
	PhicommSalesInfoListView lv_list;
	TextView tv_total_title, tv_total_sale;
	PhicommCouponAdapter couponAdapter;

	/**
	 * Holds one key, "phicomm". Its list is changed in place, and the adapter received this same
	 * map through setData, so clear/addAll followed by notifyDataSetChanged updates the view.
	 */
	Map<String, ArrayList<PhicommCouponItem>> data;
	ArrayList<String> keys;
	/**
	 * Next page to request. It is reset to 1 on refresh and incremented after each successful
	 * response.
	 */
	int page = 1;
	int num_items = 0;
	PhicommShopActivity phicommAct;
	boolean has_next = true;
	String phoneModel;
	String couponType;
	/**
	 * 3 selects unused codes and 4 selects used codes, matching the header text built in
	 * onSuccess; the list starts on unused.
	 */
	int useStatus = 3;

	ArrayList<String> phoneFilters = new ArrayList<String>();
	private ArrayList<String> codeFilters = new ArrayList<String>();
	TextView tvPhoneType, tvCouponType;

	int pupupFlag = 0;

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// Assumes the host is a PhicommShopActivity; any other host throws ClassCastException
		// here.
		phicommAct = (PhicommShopActivity) act;
		codeFilters.add("H");
		codeFilters.add("I");
		codeFilters.add("C");
	}

	@Override
	protected void initView() {
		super.initView();
		initPullView();
		initListView();
		pullToRefreshView.setPullRefreshEnable(true);
		pullToRefreshView.setLoadMoreEnable(true);
		fetchDatas(true, useStatus + "", phoneModel, couponType);
	}

	private void initPullView() {
		pullToRefreshView.setPullRefreshEnable(true);
		pullToRefreshView.setLoadMoreEnable(true);
		pullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.anim_progress));
		pullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.anim_progress));
		pullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				fetchDatas(true, useStatus + "", phoneModel, couponType);
			}
		});
		pullToRefreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				fetchDatas(false, useStatus + "", phoneModel, couponType);

			}
		});
	}

	private void initListView() {
		LinearLayout lltHeader = (LinearLayout) View.inflate(act, R.layout.header_phicomm_sales_info, null);
		lv_list.addHeaderView(lltHeader);
		tv_total_title = (TextView) lltHeader.findViewById(R.id.tv_total_title);
		tv_total_sale = (TextView) lltHeader.findViewById(R.id.tv_total_sale);
		keys = new ArrayList<>();
		keys.add("phicomm");
		ArrayList<PhicommCouponItem> phicommMarketItems = new ArrayList<>();
		data = new HashMap<>();
		data.put("phicomm", phicommMarketItems);

		// Inflated against lv_list without attaching, then handed to setHeaderView as the pinned
		// group header, 51 units tall after getLengthPx converts it to pixels.
		View header = LayoutInflater.from(act).inflate(R.layout.adapter_phicomm_coupon_group, lv_list, false);

		tvPhoneType = (TextView) header.findViewById(R.id.mobile_type);
		tvCouponType = (TextView) header.findViewById(R.id.coupon_type);
		couponAdapter = new PhicommCouponAdapter(act, new PhicommCouponAdapter.IOnCouponFilterListener() {
			@Override
			public void onFilterClicked(String name, int type, int position) {

				// The picked entry is swapped out of the filter list for the previous choice.
				// Example: phoneFilters ["A","B"] with no model set, pick "B" at 1 → ["全部机型","A"]
				// and phoneModel "B". Then pick "全部机型" at 0 → ["B","A"] and phoneModel "".
				switch (type) {

				case 0:
					phoneFilters.remove(position);
					tvPhoneType.setText(name);
					if(TextUtils.isEmpty(phoneModel)){
						phoneFilters.add(0, "全部机型");
					}else{
						phoneFilters.add(position,phoneModel);
					}
					phoneModel = name;
					if ("全部机型".equals(phoneModel)) {
						phoneModel = "";
					}
					couponAdapter.setPhoneModel(phoneModel);
					couponAdapter.notifyDataSetChanged();
					fetchDatas(true, useStatus + "", phoneModel, couponType);
					break;

				// Same swap for code levels. Example: ["H","I","C"] with no type set, pick "I" at
				// 1 → ["全部码类型","H","C"] and couponType "I".
				case 1:
					codeFilters.remove(position);
					tvCouponType.setText(name);
					if (TextUtils.isEmpty(couponType)) {
						codeFilters.add(0, "全部码类型");
					} else {
						codeFilters.add(position, couponType);
					}
					couponType = name;
					if ("全部码类型".equals(couponType)) {
						couponType = "";
					}
					couponAdapter.setCodeType(couponType);
					couponAdapter.notifyDataSetChanged();
					fetchDatas(true, useStatus + "", phoneModel, couponType);
					break;

				}
			}
		});
		couponAdapter.setData(data, keys, phoneFilters, codeFilters, phoneModel, couponType,act.screenWidth);
		lv_list.setAdapter(couponAdapter);
		lv_list.setHeaderView(header, act.screenWidth, ContentUtils.getLengthPx(51, act));

		// There is only one group, so it is expanded once here.
		lv_list.expandGroup(0);

		lv_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// childPosition indexes the single "phicomm" list directly, which relies on there
				// being one group.
				PhicommCouponItem phicommCouponItem = data.get("phicomm").get(childPosition);
				// The host activity's own intent object is reused, so the id extra and the target
				// class are set on that same object.
				Intent intent = phicommAct.getIntent();
				intent.putExtra("id", phicommCouponItem.id);
				Class c = null;
				// Status 3 opens the use screen for a result and 4 opens the detail view; any
				// other status opens nothing.
				if (Integer.parseInt(phicommCouponItem.status)==3) {
					c = PhicommUseCouponActivity.class;
					intent.setClass(phicommAct, c);
					startActivityForResult(intent, CODE_USE_PHICOMM_COUPON);
				} else if (Integer.parseInt(phicommCouponItem.status)==4) {
					c = PhicommCouponDetail.class;
					intent.setClass(phicommAct, c);
					startActivity(intent);
				}
				// Returning false leaves the click unconsumed.
				return false;
			}
		});

	}

	/**
	 * A refresh restarts at page 1. A load-more with no next page only stops the footer spinner
	 * and sends no request.
	 */
	public void fetchDatas(boolean isFreshing, String useStatus, String phoneType, String codeType) {
		if (isFreshing) {
			page = 1;
		} else if (!has_next) {
			hideRefreshView(isFreshing);
			return;
		}

		initDatas(isFreshing, useStatus, phoneType, codeType);

	}

	/**
	 * page and status are always sent. level and phone_model are sent only when non-empty, so null
	 * or "" means no filter on that field.
	 */
	public void initDatas(final boolean isFreshing, String useStatusStr, String phoneType, String codeType) {

		RequestParams params = new RequestParams();
		params.add("page", page + "");
		params.add("status", useStatusStr);
		if (!TextUtils.isEmpty(codeType)) {
			params.add("level", codeType);
		}

		if (!TextUtils.isEmpty(phoneType)) {
			params.add("phone_model", phoneType);
		}

		api.get("/phicomm/couponcode/list/", params, new MezoneResponseHandler<PhicommCouponResult>(act) {

			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在加载数据，请稍等...");
			}

			@Override
			public void onSuccess(PhicommCouponResult result) {
				if (result != null) {
					// After a refresh succeeds, page goes from 1 to 2, so the next load-more asks
					// for page 2.
					page++;
					has_next = result.has_next;
					num_items = result.num_items;

					if (isFreshing) {
						data.get("phicomm").clear();
						data.get("phicomm").addAll(result.getItems().getMylist());
						couponAdapter.notifyDataSetChanged();
						pullToRefreshView.onHeaderRefreshFinish();
					} else {
						data.get("phicomm").addAll(result.getItems().getMylist());
						couponAdapter.notifyDataSetChanged();
						pullToRefreshView.onFooterLoadFinish();
					}

					StringBuffer name = new StringBuffer();

					// The model list is rebuilt from the server response on each success. The
					// model that was requested is removed so it isn't offered again, and "全部机型" is
					// placed first whenever a model is selected.
					phoneFilters.clear();
					phoneFilters.addAll(result.getItems().getModel());
					if(phoneFilters.contains(phoneType)){
						phoneFilters.remove(phoneType);
					}
					if (!TextUtils.isEmpty(phoneModel)) {
						phoneFilters.add(0, "全部机型");
					}

					// Reads the field useStatus, not the string passed in. Example: status 3,
					// model "X", level "H" gives the title 未使用的X机型H优惠码：.
					switch (useStatus) {
					case 3:

						name.append("未使用的");
						break;
					case 4:
						name.append("已使用的");
						break;

					}

					if (!TextUtils.isEmpty(phoneModel)) {
						name.append(phoneModel + "机型");
					}

					if (!TextUtils.isEmpty(couponType)) {
						name.append(couponType);
					}

					name.append("优惠码：");

					tv_total_title.setText(name);
					tv_total_sale.setText(num_items + "个");
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				// On failure page and has_next stay as they were, so the next pull retries the
				// same page.
				hideRefreshView(isFreshing);
			}
		});
	}

	protected void hideRefreshView(boolean isRefreshing) {
		if (isRefreshing) {
			pullToRefreshView.onHeaderRefreshFinish();
		} else {
			pullToRefreshView.onFooterLoadFinish();
		}
	}

	public void click(View v) {

	}

	public DisplayMetrics getScr() {
		return phicommAct.getResources().getDisplayMetrics();
	}

	@Override
	public void onFilterClick(String item) {
		// item must be numeric text, since it is parsed as the status and also sent as-is. The
		// model and level filters are cleared and the code-level list is restored to its starting
		// three entries. phoneFilters is left for the next successful response to rebuild.
		useStatus = Integer.valueOf(item);
		phoneModel = null;
		couponType = null;
		tvPhoneType.setText("全部机型");
		tvCouponType.setText("全部码类型");
		codeFilters.clear();
		codeFilters.add("H");
		codeFilters.add("I");
		codeFilters.add("C");
		couponAdapter.setPhoneModel(phoneModel);
		couponAdapter.setCodeType(couponType);
		fetchDatas(true, item, phoneModel, couponType);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the use-coupon screen triggers a reload; cancelling changes
		// nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == CODE_USE_PHICOMM_COUPON) {
				needRefreshSalesInfo = true;
				// After a coupon is used, the list reloads from page 1, so the used code leaves it.
				fetchDatas(true, useStatus + "", phoneModel, couponType);
			}
		}
	}
}
