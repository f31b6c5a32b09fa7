/*
 * Shows a merchant's orders, filtered by a date range, an order type and a status, and loads them
 * page by page from "/shopping/order/". Three dropdown popups change querytime, ordertype and
 * orderstatus through the shared onClick handler, and each choice calls fetchOrderData, which
 * replaces the list with page 1. Pulling down also calls fetchOrderData, while pulling up calls
 * loadNextPage, which appends the page numbered by pageIndex onto the same OrderPageList the
 * adapter renders. Tapping a row opens OrderDetailActivity for a result, and a RESULT_OK return
 * reloads page 1.
 */
package com.peltetec.mezone.b.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.Goods;
import com.peltetec.mezone.b.bean.Order;
import com.peltetec.mezone.b.bean.OrderPageList;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 订单中心Activity
 */
@EActivity(R.layout.act_order_center)
public class OrderCenterActivity extends MeZone3BaseActivity implements
		OnClickListener {
	static final String TITLE[] = { "订单中心" };
	/**
	 * A single adapter instance, attached in initView; new data reaches it through setData
	 * followed by notifyDataSetChanged.
	 */
	private OrderAdapter adapter = new OrderAdapter();
	/**
	 * Request code that onActivityResult matches to recognise a return from OrderDetailActivity.
	 */
	static final int REQUEST_ORDERDETAIL = 1001;
	/**
	 * The view fields below are bound to layout views by their AbIocView ids, and initView uses
	 * them directly.
	 */
	@AbIocView(id = R.id.lst_order_center)
	ListView lstOrder;
	@AbIocView(id = R.id.llt_all)
	LinearLayout lltAll;
	@AbIocView(id = R.id.llt_order_center_calendar)
	LinearLayout lltDate;
	@AbIocView(id = R.id.btn_order_center_all)
	Button btnAll;
	@AbIocView(id = R.id.llt_deal)
	LinearLayout lltDeal;
	@AbIocView(id = R.id.btn_order_center_to_deal)
	Button btnDeal;
	@AbIocView(id = R.id.tv_order_date)
	TextView tvDate;
	@AbIocView(id = R.id.pull_order_center)
	AbPullToRefreshView pullOrderLst;

	/**
	 * Each popup is created on its first opening and then reused; its content view is inflated
	 * again every time it opens.
	 */
	private PopupWindow popCalendar, popAll, popToDeal;
	/**
	 * Today's date as "MM-dd", computed once in initView; every range label built in onClick ends
	 * with it.
	 */
	private String today;
	/**
	 * Holds page 1 as received and grows in place as more pages load; row clicks index into its
	 * items, so it must stay the list the adapter shows.
	 */
	private OrderPageList orderPageList;

	/** 取最近几天的订单 ：(N=今天 Y=昨天 T=最近3天 W=最近7天 M=最近30天)  默认今天*/
	private String querytime = "N";

	/** 查询订单类型 ：(A = 全部 T = 外卖 R = 预定)  默认全部类型*/
	private String ordertype = "A";

	/** 查询订单状态 ：( N = 待处理 P = 配送中 O=已完成 D=已拒绝 C=客户取消 A=已接受)  默认待处理状态*/
	private String orderstatus = "N";

	/** 订单页数 */
	private int pageIndex = 1;

	/**
	 * Sets RESULT_OK at start-up, so the caller receives RESULT_OK whenever this screen closes
	 * without another setResult call.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// 通知调用方onActivityResult方法所接收到的resultCode
		setResult(RESULT_OK);
	}

	/**
	 * Wires the list, the pull view, the three filter controls and row clicks, then requests page
	 * 1 with the default filters N, A and N.
	 */
	@Override
	protected void initView() {
		today = getDate(0);
		// For the default range N the label shows the same day as start and end.
		tvDate.setText(today + "至" + today);
		lstOrder.setAdapter(adapter);
		// 设置下拉刷新隐藏或是显示
		pullOrderLst.setPullRefreshEnable(true);
		// 设置允许加载更多。
		pullOrderLst.setLoadMoreEnable(true);
		// 下拉刷新
		pullOrderLst
				.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// Clearing the adapter empties the list while the new page loads; getCount
						// returns 0 for null data.
						adapter.setData(null);
						adapter.notifyDataSetChanged();
						fetchOrderData();
					}
				});
		// 加载更多
		pullOrderLst.setOnFooterLoadListener(new OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				loadNextPage();
			}
		});
		lltDate.setOnClickListener(this);
		btnAll.setOnClickListener(this);
		btnDeal.setOnClickListener(this);
		lstOrder.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Sends the tapped order's id and type; position indexes orderPageList's items,
				// which is the same list the adapter draws rows from.
				Intent intent = new Intent(OrderCenterActivity.this,
						OrderDetailActivity.class);
				Order order = orderPageList.getItems().get(position);
				String order_id = order.getId();
				String type = order.getType();
				intent.putExtra("order_id", order_id);
				intent.putExtra("type", type);
				startActivityForResult(intent, REQUEST_ORDERDETAIL);
			}
		});
		fetchOrderData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK from the detail screen reloads page 1, so changes made there appear in
		// the list.
		if (REQUEST_ORDERDETAIL == requestCode && resultCode == RESULT_OK) {
			// 刷新数据
			fetchOrderData();
		}
	}

	@Override
	public void onClick(View v) {
		// One handler serves the three filter controls and every popup entry, because each popup
		// registers this activity as its click listener. An option updates its label, dismisses
		// its popup, sets its filter code and reloads page 1, while the *_blank areas only
		// dismiss.
		switch (v.getId()) {

		case R.id.llt_order_center_calendar:
			showCalendarWindow();
			break;
		case R.id.btn_order_center_to_deal:
			showToBeDealedWindow();
			break;
		case R.id.btn_order_center_all:
			showAllWindow();
			break;
		case R.id.tv_today:
			tvDate.setText(today + "至" + today);
			popCalendar.dismiss();
			querytime = "N";
			pageIndex = 1;
			fetchOrderData();
			break;
		// Choosing a type also resets the status to N and its button label, because the status
		// popup offers different entries for each type.
		case R.id.tv_out_all:
			btnAll.setText("全部");
			popAll.dismiss();
			ordertype = "A";
			orderstatus = "N";
			btnDeal.setText("待处理");
			pageIndex = 1;
			fetchOrderData();
			break;
		case R.id.tv_out_sell:
			btnAll.setText("外卖");
			popAll.dismiss();
			orderstatus = "N";
			btnDeal.setText("待处理");
			ordertype = "T";
			pageIndex = 1;
			fetchOrderData();
			break;
		case R.id.tv_preorder:
			btnAll.setText("预订");
			orderstatus = "N";
			btnDeal.setText("待处理");
			popAll.dismiss();
			ordertype = "R";
			pageIndex = 1;
			fetchOrderData();
			break;
		case R.id.llt_all_blank:
			popAll.dismiss();
			break;
		// The offsets passed to getDate are one less than the number of days, because the range
		// includes today: getDate(6) for W gives today plus six earlier days, and getDate(1) for Y
		// gives a label running from yesterday to today.
		case R.id.tv_yesterday:
			tvDate.setText(getDate(1) + "至" + today);
			popCalendar.dismiss();
			querytime = "Y";
			pageIndex = 1;
			fetchOrderData();
			break;
		case R.id.tv_three_days:
			tvDate.setText(getDate(2) + "至" + today);
			popCalendar.dismiss();
			querytime = "T";
			pageIndex = 1;
			fetchOrderData();
			break;
		case R.id.tv_one_week:
			tvDate.setText(getDate(6) + "至" + today);
			popCalendar.dismiss();
			querytime = "W";
			pageIndex = 1;
			fetchOrderData();
			break;
		case R.id.tv_one_month:
			tvDate.setText(getDate(29) + "至" + today);
			popCalendar.dismiss();
			querytime = "M";
			pageIndex = 1;
			fetchOrderData();
			break;
		case R.id.llt_time_blank:
			popCalendar.dismiss();
			break;
		// The status entries map to codes as tv_deal1=N, tv_deal2=P, tv_deal3=O, tv_deal4=D,
		// tv_deal5=C and tv_deal6=A.
		case R.id.tv_deal1:
			btnDeal.setText("待处理");
			popToDeal.dismiss();
			orderstatus = "N";
			pageIndex = 1;
			fetchOrderData();
			break;
		case R.id.tv_deal2:
			btnDeal.setText("配送中");
			orderstatus = "P";
			popToDeal.dismiss();
			pageIndex = 1;
			fetchOrderData();
			break;
		case R.id.tv_deal6:
			btnDeal.setText("已接受");
			orderstatus = "A";
			popToDeal.dismiss();
			pageIndex = 1;
			fetchOrderData();
			break;
		case R.id.tv_deal3:
			btnDeal.setText("已完成");
			popToDeal.dismiss();
			orderstatus = "O";
			pageIndex = 1;
			fetchOrderData();
			break;
		case R.id.tv_deal4:
			btnDeal.setText("已拒绝");
			popToDeal.dismiss();
			orderstatus = "D";
			pageIndex = 1;
			fetchOrderData();
			break;
		case R.id.tv_deal5:
			btnDeal.setText("客户取消");
			popToDeal.dismiss();
			orderstatus = "C";
			pageIndex = 1;
			fetchOrderData();
			break;
		case R.id.llt_deal_blank:
			popToDeal.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 获得diff天前的日期（MM-dd）
	 */
	private String getDate(int diff) {
		// Calendar.add rolls the month and year as needed; for example diff 29 on the 10th of a
		// month lands in the previous month. The pattern has no year, so the label shows only the
		// month and the day.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -diff);
		SimpleDateFormat sf = new SimpleDateFormat("MM-dd");
		return sf.format(calendar.getTime());
	}

	/**
	 * 日期popwindow
	 */
	@SuppressLint("NewApi")
	private void showCalendarWindow() {
		// A second tap on the trigger closes an open popup; otherwise the popup is created if
		// needed and shown.
		if ((popCalendar != null) && popCalendar.isShowing()) {
			popCalendar.dismiss();
		} else {
			if (popCalendar == null) {
				popCalendar = new PopupWindow(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
			// Re-inflating on every opening means the entry hidden below always matches the
			// current querytime, and no hidden state is left over from an earlier opening.
			View dateView = View.inflate(this,
					R.layout.window_order_center_calendar, null);

			TextView tvToday = (TextView) dateView.findViewById(R.id.tv_today);
			TextView tvYesterday = (TextView) dateView
					.findViewById(R.id.tv_yesterday);
			TextView tvThreeDays = (TextView) dateView
					.findViewById(R.id.tv_three_days);
			TextView tvOneWeek = (TextView) dateView
					.findViewById(R.id.tv_one_week);
			TextView tvOneMonth = (TextView) dateView
					.findViewById(R.id.tv_one_month);
			LinearLayout lltTimeBlank = (LinearLayout) dateView
					.findViewById(R.id.llt_time_blank);

			// 隐藏当前所选的时间项
			if ("N".equals(querytime)) {
				tvToday.setVisibility(View.GONE);
			} else if ("Y".equals(querytime)) {
				tvYesterday.setVisibility(View.GONE);
			} else if ("T".equals(querytime)) {
				tvThreeDays.setVisibility(View.GONE);
			} else if ("W".equals(querytime)) {
				tvOneWeek.setVisibility(View.GONE);
			} else if ("M".equals(querytime)) {
				tvOneMonth.setVisibility(View.GONE);
			}

			tvToday.setOnClickListener(this);
			tvYesterday.setOnClickListener(this);
			tvThreeDays.setOnClickListener(this);
			tvOneWeek.setOnClickListener(this);
			tvOneMonth.setOnClickListener(this);
			lltTimeBlank.setOnClickListener(this);
			popCalendar.setContentView(dateView);
			// The background drawable, together with focusable and outside-touchable, lets a touch
			// outside the popup or the back key dismiss it.
			popCalendar.setBackgroundDrawable(new BitmapDrawable());
			popCalendar.setFocusable(true);
			popCalendar.setOutsideTouchable(true);
			// Drops down directly under the date bar with no offset.
			popCalendar.showAsDropDown(lltDate, 0, 0);
		}
	}

	/**
	 * 全部popwindow
	 */
	@SuppressLint("NewApi")
	private void showAllWindow() {
		if ((popAll != null) && popAll.isShowing()) {
			popAll.dismiss();
		} else {
			if (popAll == null) {
				popAll = new PopupWindow(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
			View allView = View.inflate(this,
					R.layout.window_order_center_all, null);
			TextView tvOutSellAll = (TextView) allView
					.findViewById(R.id.tv_out_all);
			TextView tvOutSell = (TextView) allView
					.findViewById(R.id.tv_out_sell);
			TextView tvPreorder = (TextView) allView
					.findViewById(R.id.tv_preorder);
			LinearLayout lltAllBlank = (LinearLayout) allView
					.findViewById(R.id.llt_all_blank);

			// Hides the entry for the current type, so the menu lists only the other choices.
			if ("A".equals(ordertype)) {
				tvOutSellAll.setVisibility(View.GONE);
			} else if ("T".equals(ordertype)) {
				tvOutSell.setVisibility(View.GONE);
			} else if ("R".equals(ordertype)) {
				tvPreorder.setVisibility(View.GONE);
			}

			tvOutSellAll.setOnClickListener(this);
			tvOutSell.setOnClickListener(this);
			tvPreorder.setOnClickListener(this);
			lltAllBlank.setOnClickListener(this);

			popAll.setContentView(allView);
			popAll.setBackgroundDrawable(new BitmapDrawable());
			popAll.setFocusable(true);
			popAll.setOutsideTouchable(true);
			popAll.showAsDropDown(lltAll, 0, 0);
		}
	}

	/**
	 * 待处理popwindow
	 */
	@SuppressLint("NewApi")
	private void showToBeDealedWindow() {
		if ((popToDeal != null) && popToDeal.isShowing()) {
			popToDeal.dismiss();
		} else {
			if (popToDeal == null) {
				popToDeal = new PopupWindow(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
			View allView = View.inflate(this, R.layout.window_order_to_deal,
					null);
			TextView tvDeal1 = (TextView) allView.findViewById(R.id.tv_deal1);
			TextView tvDeal2 = (TextView) allView.findViewById(R.id.tv_deal2);
			TextView tvDeal3 = (TextView) allView.findViewById(R.id.tv_deal3);
			TextView tvDeal4 = (TextView) allView.findViewById(R.id.tv_deal4);
			TextView tvDeal5 = (TextView) allView.findViewById(R.id.tv_deal5);
			TextView tvDeal6 = (TextView) allView.findViewById(R.id.tv_deal6);
			LinearLayout lltDealBlank = (LinearLayout) allView
					.findViewById(R.id.llt_deal_blank);
			// Which status entries appear depends on the type: P is offered only for T and A, and
			// A (accepted) only for R and A.
			if ("T".equals(ordertype)) {
				tvDeal2.setVisibility(View.VISIBLE);
				tvDeal6.setVisibility(View.GONE);
			} else if ("R".equals(ordertype)) {
				tvDeal2.setVisibility(View.GONE);
				tvDeal6.setVisibility(View.VISIBLE);
			} else if ("A".equals(ordertype)) {
				tvDeal2.setVisibility(View.VISIBLE);
				tvDeal6.setVisibility(View.VISIBLE);
			}
			// This runs after the type check, so the entry for the current status is hidden even
			// if the type check had just made it visible.
			if ("N".equals(orderstatus)) {
				tvDeal1.setVisibility(View.GONE);
			} else if ("P".equals(orderstatus)) {
				tvDeal2.setVisibility(View.GONE);
			} else if ("O".equals(orderstatus)) {
				tvDeal3.setVisibility(View.GONE);
			} else if ("D".equals(orderstatus)) {
				tvDeal4.setVisibility(View.GONE);
			} else if ("C".equals(orderstatus)) {
				tvDeal5.setVisibility(View.GONE);
			} else if ("A".equals(orderstatus)) {
				tvDeal6.setVisibility(View.GONE);
			}
			tvDeal1.setOnClickListener(this);
			tvDeal2.setOnClickListener(this);
			tvDeal3.setOnClickListener(this);
			tvDeal4.setOnClickListener(this);
			tvDeal5.setOnClickListener(this);
			tvDeal6.setOnClickListener(this);
			lltDealBlank.setOnClickListener(this);
			popToDeal.setContentView(allView);
			popToDeal.setBackgroundDrawable(new BitmapDrawable());
			popToDeal.setFocusable(true);
			popToDeal.setOutsideTouchable(true);
			popToDeal.showAsDropDown(lltDeal, 0, 0);
		}
	}

	/**
	 * Always requests page 1 with the current filters and replaces orderPageList as a whole;
	 * pageIndex then holds the number of the next page to ask for.
	 */
	private void fetchOrderData() {
		pageIndex = 1;
		RequestParams params = new RequestParams();
		params.add("querytime", querytime);
		params.add("ordertype", ordertype);
		params.add("orderstatus", orderstatus);
		params.add("page", "1");
		api.get("/shopping/order/", params,
				new MezoneResponseHandler<OrderPageList>(activity) {

					@Override
					public void onSuccess(OrderPageList result) {
						// After page 1 arrives, pageIndex becomes 2, which is the page number
						// loadNextPage sends next.
						pageIndex++;
						orderPageList = result;
						adapter.setData(orderPageList);
						adapter.notifyDataSetChanged();
						// Scrolls back to the top only when the new page has rows.
						if (orderPageList.getItems() != null
								&& orderPageList.getItems().size() > 0) {
							lstOrder.setSelection(0);
						}
						// The header refresh is ended on both success and failure, so the pull
						// indicator stops either way.
						pullOrderLst.onHeaderRefreshFinish();
					}

					@Override
					public void onFailure(String error) {
						super.onFailure(error);
						pullOrderLst.onHeaderRefreshFinish();
					}

				}, false, false);

	}

	/**
	 * Requests the page numbered pageIndex with the same three filters and merges it into
	 * orderPageList.
	 */
	private void loadNextPage() {
		// Nothing is loaded more until a first page has arrived (orderPageList is null before);
		// an explicit has_next of false stops paging too.
		if (orderPageList == null || !orderPageList.isHas_next()) {
			pullOrderLst.onFooterLoadFinish();
		} else {
			RequestParams params = new RequestParams();
			params.add("querytime", querytime);
			params.add("ordertype", ordertype);
			params.add("orderstatus", orderstatus);
			// For example, after page 1 and one further load, pageIndex is 3, so the third page is
			// asked for next.
			params.add("page", String.valueOf(pageIndex));
			api.get("/shopping/order/", params,
					new MezoneResponseHandler<OrderPageList>(activity) {

						@Override
						public void onSuccess(OrderPageList result) {
							pageIndex++;
							// Appends onto the list held by orderPageList, which the adapter also
							// references; loadNextPage sends no request before fetchOrderData
							// has succeeded once.
							orderPageList.setHas_next(result.isHas_next());
							// The has_next flag of the newest page replaces the stored one, so
							// pull-up requests stop once a page reports no more.
							ArrayList<Order> orders = result.getItems();
							orderPageList.getItems().addAll(orders);
							adapter.setData(orderPageList);
							adapter.notifyDataSetChanged();
							// The footer load is ended on both success and failure, so the
							// indicator does not keep spinning.
							pullOrderLst.onFooterLoadFinish();
						}

						@Override
						public void onFailure(String error) {
							super.onFailure(error);
							pullOrderLst.onFooterLoadFinish();
						}

					});

		}
	}

	/**
	 * Renders rows from whatever OrderPageList it is given; it starts with an empty OrderPageList,
	 * and setData also accepts null.
	 */
	class OrderAdapter extends BaseAdapter {
		private OrderPageList orderPageList = new OrderPageList();

		public OrderAdapter() {

		}

		public void setData(OrderPageList orderPageList) {
			this.orderPageList = orderPageList;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null page or null items, which is how a header refresh empties the
			// list.
			return (orderPageList != null && orderPageList.getItems() != null) ? orderPageList
					.getItems().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return orderPageList.getItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so every field below is set on each call and the goods
			// container is cleared before it is refilled.
			if (convertView == null) {
				convertView = View.inflate(OrderCenterActivity.this,
						R.layout.item_product_center, null);
			}
			Order order = orderPageList.getItems().get(position);
			TextView tvOrderNumber = (TextView) convertView
					.findViewById(R.id.tv_order_number);
			TextView tvPrice = (TextView) convertView
					.findViewById(R.id.tv_order_price);
			TextView tvTime = (TextView) convertView
					.findViewById(R.id.tv_order_time);
			ImageView imgStatus = (ImageView) convertView
					.findViewById(R.id.img_order_status);
			TextView tvStatus = (TextView) convertView
					.findViewById(R.id.tv_order_status);

			tvOrderNumber.setText(order.getSn());
			tvTime.setText(order.getCreate_time());
			tvPrice.setText(order.getPrice()+"元");
			// The price is hidden when the order carries no goods items.
			if (order.getItems() == null || order.getItems().size() == 0) {
				tvPrice.setVisibility(View.GONE);
			} else {
				tvPrice.setVisibility(View.VISIBLE);
			}

			LinearLayout lltContainer = (LinearLayout) convertView
					.findViewById(R.id.llt_goods);
			// Removes child rows left over from the order this view showed before.
			lltContainer.removeAllViews();

			// The server sends the status as display text, which is shown as it is; the icon is
			// chosen by matching that text, and text outside these six values leaves the icon
			// unchanged.
			String orderStatus = order.getStatus();
			tvStatus.setText(orderStatus);
			if ("待处理".equals(orderStatus)) {
				imgStatus.setBackgroundResource(R.drawable.icon_clock);
			} else if ("配送中".equals(orderStatus)) {
				imgStatus.setBackgroundResource(R.drawable.icon_car);
			} else if ("已接受".equals(orderStatus) || "已完成".equals(orderStatus)) {
				imgStatus.setBackgroundResource(R.drawable.icon_confirm);
			} else if ("已拒绝".equals(orderStatus) || "客户取消".equals(orderStatus)) {
				imgStatus.setBackgroundResource(R.drawable.icon_cross);
			}

			ArrayList<Goods> goodsList = order.getItems();
			// Type T lists each goods item as "name  (amount unit)", so a name 米饭 with amount 2
			// and unit 份 reads "米饭  (2份)". Type R shows a contact row instead, and any other type
			// leaves the container empty.
			if (order != null && "T".equals(order.getType())) {
				// 外卖类型，显示商品名称
				if (goodsList != null) {
					for (Goods goods : goodsList) {
						// 加入商品
						LinearLayout lltGoods = (LinearLayout) View.inflate(
								OrderCenterActivity.this,
								R.layout.item_order_center_goods, null);
						TextView tvGoods = (TextView) lltGoods
								.findViewById(R.id.tv_goods);
						tvGoods.setText(goods.getName() + "  ("
								+ goods.getAmount() + goods.getUnit() + ")");
						lltContainer.addView(lltGoods);
					}
				}
			} else if (order != null && "R".equals(order.getType())) {
				// 预订类型，显示联系人名字和电话
				LinearLayout lltContact = (LinearLayout) View.inflate(
						OrderCenterActivity.this,
						R.layout.item_order_center_contact, null);
				TextView tvContact = (TextView) lltContact
						.findViewById(R.id.tv_contact);
				// The contact name and phone come straight from the order and fill a single
				// contact row.
				tvContact.setText(order.getContact());
				TextView tvContactPhone = (TextView) lltContact
						.findViewById(R.id.tv_contact_phone);
				tvContactPhone.setText(order.getPhone());
				lltContainer.addView(lltContact);
			}
			return convertView;
		}
	}
}
