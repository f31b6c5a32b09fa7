/*
 * Shows one shop order loaded from the server and lets the shop accept or refuse it, using the id
 * and type passed in the launching Intent. initView reads the extras, shows the "T" or "R" layout
 * sections and starts getOrderDetail. Its callback fills every field and, from the status text,
 * decides whether the accept button and the title-bar refuse action stay available. The accept
 * button opens a delivery-time dialog for "T" or a confirmation dialog for "R", and the title-bar
 * action opens a refusal-reason dialog. Each of these ends in a POST through acceptOrder or
 * denyOrder, which on success return RESULT_OK and close the screen.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.Goods;
import com.peltetec.mezone.b.bean.OrderDetail;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.AcceptDialog;
import com.peltetec.mezone.b.view.DeliveryTimeDialog;
import com.peltetec.mezone.b.view.RefuseReasonDialog;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;

@EActivity(R.layout.act_order_detail)
public class OrderDetailActivity extends MeZone3BaseActivity {

	static final String TITLE[] = { "订单详情", "" };

	@AbIocView(id = R.id.tv_order_number)
	TextView tvOrderNum;
	@AbIocView(id = R.id.tv_payment)
	TextView tvPayment;
	@AbIocView(id = R.id.tv_order_time)
	TextView tvOrderTime;
	@AbIocView(id = R.id.tv_receiver_name)
	TextView tvReceiverName;
	@AbIocView(id = R.id.img_order_state)
	ImageView imgOrderState;

	@AbIocView(id = R.id.tv_order_state)
	TextView tvOrderState;
	@AbIocView(id = R.id.img_order_state2)
	ImageView imgOrderState2;
	@AbIocView(id = R.id.tv_order_state2)
	TextView tvOrderState2;
	@AbIocView
	TextView tv_order_state3;
	@AbIocView
	ImageView img_order_statu3;
	@AbIocView(id = R.id.llt_waimai_info)
	LinearLayout lltWaimaiInfo;
	@AbIocView(id = R.id.rlt_order_waimai_info)
	RelativeLayout rltWaimaiInfo;
	@AbIocView(id = R.id.llt_preorder_info)
	LinearLayout lltPreorderInfo;
	@AbIocView(id=R.id.rlt_order_preorder_info)
	RelativeLayout rltPreorderInfo;

	@AbIocView(id = R.id.tv_reservation_name)
	TextView tvReaervationName;
	@AbIocView(id = R.id.tv_remarks)
	TextView tvRemarks;
	@AbIocView(id = R.id.tv_receiver_addr)
	TextView tvReceiverAddr;
	@AbIocView(id = R.id.tv_reservation_num)
	TextView tvPreorderTotal;
	@AbIocView(id = R.id.tv_book_time)
	TextView tvBookTime;
	@AbIocView(id = R.id.llt_phone)
	LinearLayout lltPhone;
	@AbIocView(id = R.id.tv_phone)
	TextView tvPhone;
	@AbIocView(id = R.id.tv_price)
	TextView tv_price;
	@AbIocView
	TextView tv_sellout_remark;
	@AbIocView
	TextView tv_pay_type;

	@AbIocView
	TextView tv_invoice;

	@AbIocView
	TextView tv_discount;
	@AbIocView(id = R.id.btn_accept)
	Button btnAccept;
	@AbIocView(id = R.id.llt_detail_goods)
	LinearLayout lltWaiMaiGoods;

	/**
	 * Order id from the "order_id" extra, sent as "id" by the detail, accept and deny requests.
	 */
	private String orderId;
	/**
	 * Order kind from the "type" extra. Only "T" and "R" change the layout, the accept dialog and
	 * the messages, so any other value, including null, leaves all of them untouched.
	 */
	private String type;

	@AbIocView(id = R.id.llt_goods)
	LinearLayout lltGoods;

	@AbIocView
	TextView tv_order_nolist;

	@AbIocView(id = R.id.view_xian)
	View view_xian;
	@AbIocView(id = R.id.view_xian_top)
	View view_xian_top;
	@AbIocView(id = R.id.linearLayout_beizhu)
	LinearLayout linearLayout_beizhu;
	@AbIocView(id = R.id.linearLayout_fapiao)
	LinearLayout linearLayout_fapiao;
	@AbIocView(id = R.id.linearlayout_coupon)
	LinearLayout linearlayout_coupon;
	@AbIocView(id = R.id.linearLayout_zhifu)
	LinearLayout linearLayout_zhifu;

	/**
	 * Both orderId and type must be set before getOrderDetail runs, because the request and its
	 * callback read them. The activity itself is the click listener for the accept button and the
	 * phone row, and both are handled in onClick.
	 */
	@Override
	protected void initView() {
		orderId = getIntent().getStringExtra("order_id");
		type = getIntent().getStringExtra("type");
		btnAccept.setOnClickListener(this);
		lltPhone.setOnClickListener(this);
		// A "T" order uses the accept-and-delivery button image and shows the receiver and address
		// sections instead of the reservation sections.
		if ("T".equals(type)) {
			btnAccept.setBackgroundResource(R.drawable.btn_accept_and_delivery);
			getTitlebar().getTv_title().setText("外卖详情");
			rltPreorderInfo.setVisibility(View.GONE);
			rltWaimaiInfo.setVisibility(View.VISIBLE);
			lltPreorderInfo.setVisibility(View.GONE);
			lltWaimaiInfo.setVisibility(View.VISIBLE);
			lltGoods.setVisibility(View.VISIBLE);
			rltPreorderInfo.setVisibility(View.GONE);
		} else if ("R".equals(type)) {
			btnAccept.setBackgroundResource(R.drawable.btn_accept_order);
			getTitlebar().getTv_title().setText("预订详情");
			rltPreorderInfo.setVisibility(View.VISIBLE);
			rltWaimaiInfo.setVisibility(View.GONE);
			lltPreorderInfo.setVisibility(View.VISIBLE);
			lltWaimaiInfo.setVisibility(View.GONE);
			lltGoods.setVisibility(View.VISIBLE);
		}
		// This is the only place the order is fetched, so the screen shows the server state as it
		// was when opened.
		getOrderDetail();
	}

	/**
	 * Sends a GET for this order's id and fills the views in onSuccess. No onFailure is overridden
	 * here, so a failed load gets only MezoneResponseHandler's default handling.
	 */
	private void getOrderDetail() {
		RequestParams params = new RequestParams();
		params.add("id", orderId);
		api.get("/shopping/order/detail/", params, new MezoneResponseHandler<OrderDetail>(activity) {
			@Override
			public void onSuccess(OrderDetail result) {
				tvOrderTime.setText(result.getCreate_time());
				tvReaervationName.setText(result.getContact());
				tvRemarks.setText(result.getNeeds());
				tvPayment.setText(result.getPrice() + "元");
				tvOrderNum.setText(result.getSn());
				// The server's status text feeds both state labels and the button rules below, and
				// it is matched there as exact strings.
				String status = result.getStatus();
				tvOrderState.setText(status);
				tvOrderState2.setText(status);

				// The payment, invoice and remark rows start hidden, and only the "T" branch shows
				// them again.
				linearLayout_zhifu.setVisibility(View.GONE);
				linearLayout_fapiao.setVisibility(View.GONE);
				linearLayout_beizhu.setVisibility(View.GONE);
				// For "T" orders the receiver, payment, invoice and discount rows are filled. An
				// empty or null discount shows the fixed "无" text instead of a blank.
				if ("T".equals(type)) {
					tvReceiverName.setText(result.getAddress());
					tvReceiverName.setText(result.getContact());
					tvReceiverAddr.setText(result.getAddress());
					tv_sellout_remark.setText(result.getNeeds());
					tv_pay_type.setText(result.getPayment());
					tv_invoice.setText(result.getInvoice_title());
					String discount = result.getDiscount();
					if (TextUtils.isEmpty(discount)) {
						tv_discount.setText("无");
					} else {
						tv_discount.setText(discount);
					}
					tv_order_nolist.setText("编号：");
					view_xian.setVisibility(View.GONE);
					view_xian_top.setVisibility(View.GONE);
					tv_order_state3.setVisibility(View.GONE);
					img_order_statu3.setVisibility(View.GONE);
					rltPreorderInfo.setVisibility(View.GONE);
					// These VISIBLE calls come after the GONE calls above, so both dividers end up
					// shown for "T" orders.
					view_xian_top.setVisibility(View.VISIBLE);
					view_xian.setVisibility(View.VISIBLE);
					linearlayout_coupon.setVisibility(View.VISIBLE);
					linearLayout_zhifu.setVisibility(View.VISIBLE);
					linearLayout_fapiao.setVisibility(View.VISIBLE);
					linearLayout_beizhu.setVisibility(View.VISIBLE);
				} else if ("R".equals(type)) {
					tvBookTime.setText(result.getBooking_time());
					tvPreorderTotal.setText(result.getNum_people());
					rltPreorderInfo.setVisibility(View.VISIBLE);
					tv_order_state3.setVisibility(View.GONE);
					img_order_statu3.setVisibility(View.GONE);
					tv_price.setText(result.getPrice() + "元");
					// A reservation with no items, or no item list, hides the goods block and the
					// top divider.
					if (result.getItems() != null && result.getItems().size() > 0) {
						rltPreorderInfo.setVisibility(View.VISIBLE);
						tv_order_state3.setVisibility(View.GONE);
						img_order_statu3.setVisibility(View.GONE);
						tv_price.setText(result.getPrice() + "元");
						String discount = result.getDiscount();
						if (TextUtils.isEmpty(discount)) {
							tv_discount.setText("无");
						} else {
							tv_discount.setText(discount);
						}
					} else {
						rltPreorderInfo.setVisibility(View.GONE);
						lltGoods.setVisibility(View.GONE);
						view_xian_top.setVisibility(View.GONE);
					}

				}

				// Only this status keeps the accept button visible and labels the title-bar right
				// action for refusing, which leads to onTitleRightClick. Every other status listed
				// hides both, and a status outside the list changes neither, leaving them as the
				// layout and title bar set them.
				if ("待处理".equals(status)) {
					btnAccept.setVisibility(View.VISIBLE);
					getTitlebar().getTv_right().setText("拒绝订单");
					imgOrderState.setBackgroundResource(R.drawable.icon_clock);
					imgOrderState2.setBackgroundResource(R.drawable.icon_clock);
				} else if ("配送中".equals(status)) {
					getTitlebar().getLl_right().setVisibility(View.GONE);
					btnAccept.setVisibility(View.GONE);
					imgOrderState.setBackgroundResource(R.drawable.icon_car);
					imgOrderState2.setBackgroundResource(R.drawable.icon_car);
				} else if ("已接受".equals(status) || "已完成".equals(status)) {
					getTitlebar().getLl_right().setVisibility(View.GONE);
					btnAccept.setVisibility(View.GONE);
					imgOrderState.setBackgroundResource(R.drawable.icon_confirm);
					imgOrderState2.setBackgroundResource(R.drawable.icon_confirm);
				} else if ("已拒绝".equals(status) || "客户取消".equals(status)) {
					getTitlebar().getLl_right().setVisibility(View.GONE);
					btnAccept.setVisibility(View.GONE);
					imgOrderState.setBackgroundResource(R.drawable.icon_cross);
					imgOrderState2.setBackgroundResource(R.drawable.icon_cross);
				} else if ("待评价".equals(status)) {
					btnAccept.setVisibility(View.GONE);
					getTitlebar().getLl_right().setVisibility(View.GONE);
				} else if ("已收货待评价".equals(status)) {
					btnAccept.setVisibility(View.GONE);
					getTitlebar().getLl_right().setVisibility(View.GONE);
				} else if ("欢迎下次光临".equals(status)) {
					btnAccept.setVisibility(View.GONE);
					getTitlebar().getLl_right().setVisibility(View.GONE);
				}
				// Each item becomes one inflated row showing the name, two spaces, then amount and
				// unit in parentheses. For example, name "Rice", amount 2 and unit "kg" give "Rice
				// (2kg)". removeAllViews first keeps rows from doubling if this callback runs
				// again.
				ArrayList<Goods> goodsList = result.getItems();
				lltWaiMaiGoods.removeAllViews();
				if (goodsList != null) {
					for (Goods goods : goodsList) {
						// This local lltGoods shadows the field of the same name, so the goods
						// section's own visibility is not touched in this loop.
						LinearLayout lltGoods = (LinearLayout) View.inflate(OrderDetailActivity.this,
								R.layout.item_order_center_goods, null);
						TextView tvGoods = (TextView) lltGoods.findViewById(R.id.tv_goods);
						tvGoods.setText(goods.getName() + "  (" + goods.getAmount() + goods.getUnit() + ")");

						lltWaiMaiGoods.addView(lltGoods);
					}
				}
				if ("T".equals(type)) {
					tvReceiverName.setText(result.getAddress());
					tvReceiverName.setText(result.getContact());
					tvReceiverAddr.setText(result.getAddress());
					tv_sellout_remark.setText(result.getNeeds());
					tv_pay_type.setText(result.getPayment());
					tv_invoice.setText(result.getInvoice_title());
					String discount = result.getDiscount();
					if (TextUtils.isEmpty(discount)) {
						tv_discount.setText("无");
					} else {
						tv_discount.setText(discount);
					}
				} else if ("R".equals(type)) {
					tvBookTime.setText(result.getBooking_time());
					tvPreorderTotal.setText(result.getNum_people());
				}
				// onClick later reads this text to place the call.
				tvPhone.setText(result.getPhone());

			}
		});
	}

	/**
	 * Posts the acceptance with the order id and a delivery time, which is the dialog's chosen
	 * value for "T" and null for "R". Success shows a type-specific message, returns RESULT_OK and
	 * finishes. Failure only shows a message, so the screen stays open.
	 */
	private void acceptOrder(String deliverytime) {
		RequestParams params = new RequestParams();
		params.add("id", orderId);
		params.add("deliverytime", deliverytime);

		api.post("/shopping/order/accept/", params, new MezoneResponseHandler<String>(activity) {

			@Override
			public void onSuccess(String result) {
				if ("T".equals(type)) {
					ContentUtils.showMsg(activity, "接受订单成功");
				} else if ("R".equals(type)) {
					ContentUtils.showMsg(activity, "接受预订成功");
				}
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(String error) {
				if ("T".equals(type)) {
					ContentUtils.showMsg(activity, "接受订单失败");
				} else if ("R".equals(type)) {
					ContentUtils.showMsg(activity, "接受预订失败");
				}

			}
		});
	}

	/**
	 * Posts the refusal with the reason chosen in RefuseReasonDialog and shows progress when the
	 * request starts. On success it hides the accept and refuse controls, returns RESULT_OK and
	 * finishes. On failure it only shows a message.
	 */
	private void denyOrder(String reason) {
		RequestParams params = new RequestParams();
		params.add("id", orderId);
		params.add("reason", reason);

		api.post("/shopping/order/deny/", params, new MezoneResponseHandler<String>(activity) {

			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(String result) {
				getTitlebar().getLl_right().setVisibility(View.GONE);
				btnAccept.setVisibility(View.GONE);
				if ("T".equals(type)) {
					ContentUtils.showMsg(activity, "拒绝订单成功");
				} else if ("R".equals(type)) {
					ContentUtils.showMsg(activity, "拒绝预订成功");
				}
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(String error) {
				if ("T".equals(type)) {
					ContentUtils.showMsg(activity, "拒绝订单失败");
				} else if ("R".equals(type)) {
					ContentUtils.showMsg(activity, "拒绝预订失败");
				}
			}
		});
	}

	/**
	 * The phone row dials the number in tvPhone directly with ACTION_CALL and does nothing while
	 * that text is blank, as it is before the detail has loaded. The accept button branches on
	 * type, and an unknown type does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llt_phone:
			String phoneNum = tvPhone.getText().toString().trim();
			if (!TextUtils.isEmpty(phoneNum)) {
				Intent intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
				startActivity(intentPhone);
			}
			break;
		case R.id.btn_accept:
			if ("T".equals(type)) {
				showDeliveryTimeDialog();
			} else if ("R".equals(type)) {
				// The confirmation dialog's value is ignored, and the reservation is accepted with
				// no delivery time.
				AcceptDialog acceptDialog = new AcceptDialog(this, screenWidth, new OnItemClick() {
					
					@Override
					public void onClick(String value) {
						acceptOrder(null);
					}
				});
				acceptDialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the accept button as soon as a time is picked, before the request is sent, so no
	 * second acceptance can be started from this screen.
	 */
	private void showDeliveryTimeDialog() {
		DeliveryTimeDialog dialog = new DeliveryTimeDialog(this, screenWidth, new OnItemClick() {

			@Override
			public void onClick(String deliveryTime) {
				btnAccept.setVisibility(View.GONE);
				acceptOrder(deliveryTime);
			}
		});
		dialog.show();
	}

	/**
	 * Runs when the title bar's right action is tapped. The detail callback hides that action for
	 * every handled status except "待处理".
	 */
	@Override
	protected void onTitleRightClick() {
		RefuseReasonDialog dialog = new RefuseReasonDialog(this, screenWidth, new OnItemClick() {

			@Override
			public void onClick(String reason) {
				denyOrder(reason);
			}
		});
		dialog.show();

	}

	/**
	 * Single-string callback shared by the three dialogs. The value is the chosen delivery time or
	 * the refusal reason, and for the reservation confirmation it is unused.
	 */
	public interface OnItemClick {
		public void onClick(String value);
	}
}
