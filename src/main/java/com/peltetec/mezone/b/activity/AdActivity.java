/*
 * Shows a shop's advertising screen with four radio tabs: ad income (totals plus a paged,
 * pull-to-refresh list), router application or settings, an ad-frame panel, and an ad-placement
 * application form. initView wires the tabs and starts five server requests; each response handler
 * stores its values in fields and redraws only the panels it owns. The router and placement tabs
 * share one name, phone and notes form. rightTitleState decides what the commit image and title
 * button do, and the phone field is swapped between routerPhoneNum and adPhoneNum on tab changes.
 * Status letters from the server pick which panel is visible.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.AdsIncomeDetail;
import com.peltetec.mezone.b.bean.ShopInfo;
import com.peltetec.mezone.b.bean.WithdrawStatus;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.act_ad)
public class AdActivity extends MeZone3BaseActivity {

	/**
	 * Decides which action the commit image and the title-bar right button perform. The tab
	 * listener sets it, and onClick and onTitleRightClick read it. Selecting the ad-frame tab
	 * leaves the previous value in place.
	 */
	enum RIGHT_TITLE_STATE {
		AD_INCOME, ROUTER_APPLY, AD_ADVERTISE // 广告投放
	}

	RIGHT_TITLE_STATE rightTitleState = RIGHT_TITLE_STATE.AD_INCOME;
	static final String[] TITLE = new String[] { "广告创收", "申请提现" };
	/**
	 * Request codes for startActivityForResult. onActivityResult matches them to reload either the
	 * income data or the router status.
	 */
	static final int CODE_CASH_WITHDRAW = 1037;
	static final int CODE_APPLY_ROUTER = 1038; // 申请路由器
	/**
	 * Income page data merged across pages. A header refresh replaces it, a footer load appends to
	 * it, and it is handed to the adapter after each response.
	 */
	AdsIncomeDetail adsIncomeDetail;
	AdIncomeAdapter adIncomeAdapter;
	@AbIocView
	LinearLayout llt_ad_interest, llt_ad_frame, llt_apply_router, llt_router_state, llt_ad_applied;
	@AbIocView
	ListView lst_ad_interest;
	@AbIocView
	RadioButton rd_ad_interest, rb_ad_router, rb_ad_frame, rb_advertise;
	@AbIocView(click = "onClick")
	ImageView img_router_ok, img_commit, img_router_state;
	@AbIocView
	TextView tv_total_income, tv_balance;
	@AbIocView
	FrameLayout fl_ad_container;
	@AbIocView(id = R.id.pull_advertise)
	AbPullToRefreshView pullAdIncome;
	@AbIocView
	TextView tv_router_error, tv_ad_error;
	@AbIocView
	ScrollView sv_router;
	@AbIocView
	LinearLayout llt_ad_error;
	@ActivityArg
	ShopInfo shopInfo;
	/* -------路由器使用的view------- */
	@AbIocView
	EditText edt_router_name, edt_router_slogan, edt_weixin_time, edt_phone_time;
	@AbIocView
	CheckBox cbx_phone, cbx_auth_code;
	@AbIocView
	EditText edt_ad_name, edt_ad_phone, et_ad_needs; // 申请路由器和广告投放，姓名，电话，和备注
	@AbIocView
	RelativeLayout rlt_auth_code;
	@AbIocView
	LinearLayout llt_phone_time;
	/**
	 * Router settings as last fetched by getRouterConfig; they are used to preset the two
	 * checkboxes.
	 */
	boolean can_phone_auth;
	boolean is_captcha_needed;
	@AbIocView
	View line;
	// 是否已经绑定过路由器
	boolean hasRouterBound = false;

	/**
	 * The next income page to request. It starts at 1 and is incremented after each successful
	 * page, so once page 1 has loaded, a footer load asks for page 2.
	 */
	int currentPage = 1;
	/**
	 * True when the pending detail request replaces the list (header refresh), false when it
	 * appends (footer load). It also picks which refresh indicator gets stopped.
	 */
	boolean isRefresh = true;
	/**
	 * When true, the next getRouterStatus response opens RouterApplyActivity instead of redrawing
	 * the router tab. Each response handler resets it to false.
	 */
	boolean isRefreshRouterState = false; // 是否刷新路由器状态
	String wechat_time, phone_time;
	String routerDesc, ssid;
	@ActivityArg
	String phoneNum;
	@ActivityArg
	String routerMsg;

	@ActivityArg
	String routerStatus;
	String adPhoneNum; // 记住用户手动输入的电话号码。
	String routerPhoneNum; // 路由器申请过的电话号码
	/**
	 * Starts at "Z", which updateAdApplyUI handles by hiding all placement status panels, until
	 * fetchAdApplyStatus answers.
	 */
	String adApplyStatus = "Z";
	String adDenyReason = "";

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// Set up front so the activity that started this one receives RESULT_OK when it closes; no
		// other code here changes the result.
		setResult(RESULT_OK);
	}

	@Override
	protected void initView() {
		super.initView();
		// The starting layout matches the income tab: only the income list is shown.
		llt_ad_interest.setVisibility(View.VISIBLE);
		sv_router.setVisibility(View.GONE);
		llt_ad_frame.setVisibility(View.GONE);
		llt_apply_router.setVisibility(View.GONE);
		llt_router_state.setVisibility(View.GONE);
		tv_router_error.setVisibility(View.GONE);
		adIncomeAdapter = new AdIncomeAdapter();
		lst_ad_interest.setAdapter(adIncomeAdapter);
		pullAdIncome.setPullRefreshEnable(true);
		pullAdIncome.setLoadMoreEnable(true);
		// One listener serves all four radio buttons. It acts only on the button that became
		// checked, so the unchecking of the previous button is ignored.
		checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (buttonView == rd_ad_interest) { // 广告创收
						rightTitleState = RIGHT_TITLE_STATE.AD_INCOME;
						llt_ad_interest.setVisibility(View.VISIBLE);
						sv_router.setVisibility(View.GONE);
						llt_ad_frame.setVisibility(View.GONE);
						llt_apply_router.setVisibility(View.GONE);
						llt_router_state.setVisibility(View.GONE);
						getTitlebar().getTv_right().setText("申请提现");
						getTitlebar().getTv_right().setVisibility(View.VISIBLE);
					} else if (buttonView == rb_ad_router) { // 路由器
						rightTitleState = RIGHT_TITLE_STATE.ROUTER_APPLY;
						// Cleared so this status fetch redraws the router tab instead of opening
						// the apply screen. The panels are redrawn in getRouterStatus's callback,
						// not here.
						isRefreshRouterState = false;
						edt_ad_name.setText(shopInfo.getContact());
						et_ad_needs.setText(""); // 清空备注输入
						et_ad_needs.setHint("请输入备注");
						getRouterStatus();
					} else if (buttonView == rb_ad_frame) { // 广告架
						llt_ad_interest.setVisibility(View.GONE);
						sv_router.setVisibility(View.GONE);
						llt_ad_frame.setVisibility(View.VISIBLE);
						llt_apply_router.setVisibility(View.GONE);
						llt_router_state.setVisibility(View.GONE);
						getTitlebar().getTv_right().setText("");
						getTitlebar().getTv_right().setVisibility(View.GONE);
					} else if (buttonView == rb_advertise) { // 广告投放
						et_ad_needs.setText(""); // 清空备注输入
						et_ad_needs.setHint("请输入您的需求");
						rightTitleState = RIGHT_TITLE_STATE.AD_ADVERTISE;
						// Saves the number typed on the router tab before the field is loaded with
						// the placement number; updateRouterView does the mirror swap.
						routerPhoneNum = edt_ad_phone.getText() + "";
						edt_ad_name.setText(shopInfo.getContact());
						edt_ad_phone.setText(adPhoneNum);
						llt_ad_interest.setVisibility(View.GONE);
						sv_router.setVisibility(View.GONE);
						llt_ad_frame.setVisibility(View.GONE);
						llt_apply_router.setVisibility(View.VISIBLE);
						llt_router_state.setVisibility(View.GONE);
						tv_router_error.setVisibility(View.GONE);
						// The placement panels depend on adApplyStatus, which may still be the
						// initial "Z" if fetchAdApplyStatus has not answered yet.
						updateAdApplyUI();
						getTitlebar().getTv_right().setText("");
						getTitlebar().getTv_right().setVisibility(View.GONE);
					}
				}
			}
		};
		rd_ad_interest.setOnCheckedChangeListener(checkedChangeListener);
		rb_ad_router.setOnCheckedChangeListener(checkedChangeListener);
		rb_ad_frame.setOnCheckedChangeListener(checkedChangeListener);
		rb_advertise.setOnCheckedChangeListener(checkedChangeListener);
		// All five requests start together and may finish in any order; each callback touches only
		// its own fields and views.
		getRouterStatus();
		getAdIncomeInfo();
		getAdIncomeDetial();
		getRouterConfig();
		initAdIncome();
		initRouter();
		initAdApply();
		fetchAdApplyStatus();
	}

	/**
	 * First saves the placement phone and loads the router phone, then hides every panel, so a
	 * status not listed below (including null before the first response) leaves the tab blank. A
	 * bound router always shows the settings scroll view with an "apply" title button, whatever
	 * routerStatus says. Otherwise "N" shows the state panel with router_state1; "D", "A" and "B"
	 * show it with router_state2; "C" shows the form with routerMsg; and "U" shows the empty form.
	 */
	void updateRouterView() {
		adPhoneNum = edt_ad_phone.getText() + "";
		edt_ad_phone.setText(routerPhoneNum);
		llt_ad_interest.setVisibility(View.GONE);
		sv_router.setVisibility(View.GONE);
		llt_apply_router.setVisibility(View.GONE);
		llt_ad_frame.setVisibility(View.GONE);
		llt_router_state.setVisibility(View.GONE);
		tv_router_error.setVisibility(View.GONE);
		// The router form shares llt_apply_router with ad placement, whose panels
		// updateAdApplyUI shows again on its own tab.
		llt_ad_applied.setVisibility(View.GONE);
		llt_ad_error.setVisibility(View.GONE);

		// 路由器的几种状态
		if (hasRouterBound) {
			sv_router.setVisibility(View.VISIBLE);
			getTitlebar().getTv_right().setText("申请");
			getTitlebar().getTv_right().setVisibility(View.VISIBLE);
		} else {

			if ("N".equals(routerStatus)) { // 等待审核
				llt_router_state.setVisibility(View.VISIBLE);
				img_router_state.setImageResource(R.drawable.router_state1);
				getTitlebar().getTv_right().setText("");
				getTitlebar().getTv_right().setVisibility(View.GONE);
			} else if ("D".equals(routerStatus)) {
				llt_router_state.setVisibility(View.VISIBLE);
				img_router_state.setImageResource(R.drawable.router_state2);
				getTitlebar().getTv_right().setText("");
				getTitlebar().getTv_right().setVisibility(View.GONE);
			} else if ("C".equals(routerStatus)) { // 申请失败
				llt_apply_router.setVisibility(View.VISIBLE);
				tv_router_error.setVisibility(View.VISIBLE);
				tv_router_error.setText(routerMsg);
				getTitlebar().getTv_right().setText("");
				getTitlebar().getTv_right().setVisibility(View.GONE);
			} else if ("A".equals(routerStatus)) {
				llt_router_state.setVisibility(View.VISIBLE);
				img_router_state.setImageResource(R.drawable.router_state2);
				getTitlebar().getTv_right().setText("");
				getTitlebar().getTv_right().setVisibility(View.GONE);
			} else if ("B".equals(routerStatus)) {
				llt_router_state.setVisibility(View.VISIBLE);
				img_router_state.setImageResource(R.drawable.router_state2);
				getTitlebar().getTv_right().setText("");
				getTitlebar().getTv_right().setVisibility(View.GONE);
			} else if ("U".equals(routerStatus)) {
				llt_apply_router.setVisibility(View.VISIBLE);
				getTitlebar().getTv_right().setText("");
				getTitlebar().getTv_right().setVisibility(View.GONE);
			}

		}
	}

	void initAdIncome() {
		// A header pull restarts paging at page 1 in replace mode.
		pullAdIncome.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				isRefresh = true;
				currentPage = 1;
				getAdIncomeDetial();
			}
		});
		pullAdIncome.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				// Loads more only when the last response said a next page exists. Otherwise it
				// just stops the footer spinner, so no request goes out after the last page or
				// before the first page has arrived.
				if (adsIncomeDetail != null && adsIncomeDetail.isHas_next()) {
					isRefresh = false;
					getAdIncomeDetial();
				} else {
					pullAdIncome.onFooterLoadFinish();
				}
			}
		});
	}

	CompoundButton.OnCheckedChangeListener checkedChangeListener;

	void initRouter() {
		// Rejects any edit that would make the router name longer than 8, as measured by
		// AbStrUtil.strLength. It rebuilds the text the edit would produce from dest's parts
		// before and after the replaced range, plus source. On rejection it returns the replaced
		// span of dest, so the text stays unchanged.
		InputFilter ifiRouterName = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String content = dest.toString().substring(0, dstart) + source + dest.toString().substring(dend, dest.toString().length());
				if (!TextUtils.isEmpty(content) && AbStrUtil.strLength(content.toString()) > 8) {
					return dest.toString().substring(dstart, dend);
				} else {
					return source;
				}
			}
		};
		InputFilter filterRouterName[] = { ifiRouterName };
		edt_router_name.setFilters(filterRouterName);

		// Phone authentication shows or hides the auth-code row, its divider and the phone time
		// row. getRouterConfig's setChecked call also triggers this listener when it changes the
		// state.
		cbx_phone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rlt_auth_code.setVisibility(View.VISIBLE);
					line.setVisibility(View.VISIBLE);
					llt_phone_time.setVisibility(View.VISIBLE);
				} else {
					rlt_auth_code.setVisibility(View.GONE);
					line.setVisibility(View.GONE);
					llt_phone_time.setVisibility(View.GONE);
				}
			}
		});
	}

	void initAdApply() {
		InputFilter[] filters = new InputFilter[1];
		// Accepts an edit only if the resulting text is empty, or is a prefix of a mobile number
		// (1, then a digit 3 to 8, up to 11 digits in all) or of a landline (0, a 2–3 digit area
		// code, an optional dash, and a local number not starting with 0). Rejected edits insert
		// nothing. For example "13" and then "139" pass, "12" is refused, and "010-" passes. Text
		// set with setText goes through the same filter.
		filters[0] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String content = dest.toString().substring(0, dstart) + source + dest.toString().substring(dend, dest.toString().length());
				String phoneNumberPattern = "^1$|^1[34578]$|^1[3-8]\\d{0,9}$";
				String telNumberPattern = "^0\\d{0,1}$|^0\\d{2,3}-?$|^0\\d{2,3}-?([1-9]\\d{0,4})?$|^0\\d{2,3}-?[1-9]\\d{5,7}|0\\d{2,3}-?([1-9]\\d{5,7})?$";
				if (!TextUtils.isEmpty(content) && !content.matches(phoneNumberPattern)
						&& !content.matches(telNumberPattern)) {
					return "";
				}
				return source;
			}
		};
		edt_ad_phone.setFilters(filters);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The commit image submits the shared form to the service the current tab stands for; on
		// the other tabs it does nothing.
		if (v == img_commit) {
			switch (rightTitleState) {
			case ROUTER_APPLY:
				applyRouter();
				break;
			case AD_ADVERTISE:
				addAds();
				break;
			default:
				break;
			}
		} else if (v == img_router_ok) {
			updateRouterCfg();
		}
	}

	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		// On the income tab the title button checks the withdrawal state. On the router tab it
		// refetches the router status with isRefreshRouterState set, so the response opens
		// RouterApplyActivity. The placement and frame tabs hide this button.
		switch (rightTitleState) {
		case AD_INCOME:
			getWithDrawInfo();
			break;
		case ROUTER_APPLY:
			isRefreshRouterState = true;
			getRouterStatus();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful returns reload anything. A finished withdrawal reloads the totals and
		// replaces the list from page 1; a router application refetches the status in redraw mode.
		if (resultCode == RESULT_OK) {
			if (requestCode == CODE_CASH_WITHDRAW) { // 提现
				currentPage = 1;
				isRefresh = true;
				getAdIncomeInfo();
				getAdIncomeDetial();
			} else if (requestCode == CODE_APPLY_ROUTER) { // 申请路由器
				isRefreshRouterState = false;
				getRouterStatus();
			}
		}
	}

	/**
	 * Asks the server whether a withdrawal can start. "A" or "X" shows an insufficient-amount
	 * message. "Z", "V" or "C" opens CashWithdrawApplyActivity with the status object as extra
	 * "withdraw_status". "W" says an application is pending. Any other status, or a null result,
	 * shows nothing.
	 */
	void getWithDrawInfo() {
		RequestParams params = new RequestParams();
		api.get("/income/withdrawstate/", params, new MezoneResponseHandler<WithdrawStatus>(activity) {
			@Override
			public void onSuccess(WithdrawStatus result) {
				if (result != null) {
					String status = result.getStatus();
					if ("A".equals(status) || "X".equals(status)) {
						ContentUtils.showMsg(activity, "可提现金额不足");
					} else if ("Z".equals(status) || "V".equals(status) || "C".equals(status)) {
						Intent intent = new Intent(activity, CashWithdrawApplyActivity.class);
						intent.putExtra("withdraw_status", result);
						startActivityForResult(intent, CODE_CASH_WITHDRAW);
					} else if ("W".equals(status)) {
						ContentUtils.showMsg(activity, "您的提现申请已提交，请等待审核");
					}

				}
			}
		}, false, false);
	}

	/**
	 * Validates the shared form, then posts a placement application. The phone must fully match a
	 * landline with area code (e.g. 010-12345678) or an 11-digit mobile starting 13, 14, 15, 17 or
	 * 18 (e.g. 13812345678). The first failed check shows its message and nothing is sent. The
	 * description is sent even when empty. On success the status is set to "N" locally, so the
	 * applied panel shows without a refetch.
	 */
	void addAds() {
		RequestParams params = new RequestParams();
		String name = edt_ad_name.getText() + "";
		String phone = edt_ad_phone.getText() + "";
		String desc = et_ad_needs.getText() + "";
		if (TextUtils.isEmpty(name)) {
			ContentUtils.showMsg(activity, "请输入姓名");
		} else if (TextUtils.isEmpty(phone)) {
			ContentUtils.showMsg(activity, "请输入手机号码");
		} else if (!phone.matches("^0\\d{2,3}-?[1-9]\\d{5,7}$") && !phone.matches("^1[34578]\\d{9}$")) {
			ContentUtils.showMsg(activity, "请输入正确的电话号码");
		} else {
			params.put("phone", phone);
			params.put("name", name);
			params.put("description", desc);
			api.post("/advertisement/application/add/", params, new MezoneResponseHandler<String>(activity) {
				@Override
				public void onSuccess(String result) {
					ContentUtils.showMsg(activity, "广告投放申请成功");
					adApplyStatus = "N";
					updateAdApplyUI();
				}
			}, false, false);
		}
	}

	/**
	 * Fetches the router apply status, bound flag and message. All three are stored before
	 * branching, so the apply path keeps them current too. In apply mode it opens
	 * RouterApplyActivity. Otherwise it copies the server phone into the field and into both saved
	 * phone fields, and redraws the router tab only if that tab is showing.
	 */
	void getRouterStatus() {
		RequestParams params = new RequestParams();
		api.get("/router/router_status/", params, new MezoneResponseHandler<String>(activity) {
			@Override
			public void onSuccess(String result) {
				if (result != null) {
					try {
						JSONObject jobj = new JSONObject(result);
						routerStatus = jobj.getString("apply_status");
						// An is_bound of 1 means bound; any other number counts as unbound.
						hasRouterBound = jobj.getInt("is_bound") == 1 ? true : false;
						routerMsg = jobj.getString("msg");
						if (isRefreshRouterState) { // 如果是申请
							isRefreshRouterState = false;
							Intent intent = new Intent(activity, RouterApplyActivity.class);
							startActivityForResult(intent, CODE_APPLY_ROUTER);
						} else {
							phoneNum = jobj.getString("phone");
							// An empty server phone leaves the field as it was, although both
							// saved numbers below still take the empty value.
							if (!TextUtils.isEmpty(phoneNum)) {
								edt_ad_phone.setText(phoneNum);
							}
							// The router phone number also seeds the ad-placement phone. Each tab
							// switch then swaps edt_ad_phone between adPhoneNum and
							// routerPhoneNum.
							routerPhoneNum = phoneNum;
							adPhoneNum = phoneNum; // 把路由器电话号码当成广告投放的电话
							if (rightTitleState == RIGHT_TITLE_STATE.ROUTER_APPLY) {
								updateRouterView();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				// A failed fetch still opens the apply screen when that was requested, and redraws
				// the router tab from the last known status.
				if (isRefreshRouterState) { // 如果是刷新
					isRefreshRouterState = false;
					Intent intent = new Intent(activity, RouterApplyActivity.class);
					startActivityForResult(intent, CODE_APPLY_ROUTER);
				}
				if (rightTitleState == RIGHT_TITLE_STATE.ROUTER_APPLY) {
					updateRouterView();
				}
			}
		}, false, false);
	}

	/**
	 * Loads the router settings form. The empty onFailure replaces the handler's default failure
	 * handling, so a failed load leaves the form as it is.
	 */
	void getRouterConfig() {
		RequestParams params = new RequestParams();
		api.get("/router/router_config/", params, new MezoneResponseHandler<String>(activity) {
			@Override
			public void onSuccess(String result) {
				if (result != null) {
					try {
						JSONObject jobj = new JSONObject(result);
						ssid = jobj.getString("ssid");
						phone_time = jobj.getString("phone_time");
						wechat_time = jobj.getString("wechat_time");
						routerDesc = jobj.getString("content");
						can_phone_auth = jobj.getBoolean("can_phone_auth");
						is_captcha_needed = jobj.getBoolean("is_captcha_needed");
						edt_router_slogan.setText(routerDesc);
						edt_router_name.setText(ssid);
						cbx_phone.setChecked(can_phone_auth);
						cbx_auth_code.setChecked(is_captcha_needed);
						edt_weixin_time.setText(wechat_time);
						edt_phone_time.setText(phone_time);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(String error) {
			}
		}, false, false);
	}

	/**
	 * Validates and posts the router settings. Slogan, name and WeChat time are required, and the
	 * time must not be 0; the phone time is checked only when phone auth is on. Flags are sent as
	 * "1" or "0" strings. The captcha flag is "1" only when phone auth and captcha are both
	 * checked, so unchecking phone auth sends captcha 0 even if that box stays ticked.
	 */
	void updateRouterCfg() {
		RequestParams params = new RequestParams();
		String ssid = edt_router_name.getText() + "";
		String slogan = edt_router_slogan.getText() + "";
		boolean isPhone = cbx_phone.isChecked();
		boolean isAuthCode = cbx_auth_code.isChecked();
		String weChatTime = edt_weixin_time.getText() + "";
		String phoneTime = edt_phone_time.getText() + "";
		if (TextUtils.isEmpty(slogan)) {
			ContentUtils.showMsg(activity, "请输入广告语");
		} else if (TextUtils.isEmpty(ssid)) {
			ContentUtils.showMsg(activity, "请输入路由器名称");
		} else if (TextUtils.isEmpty(weChatTime) || Integer.valueOf(weChatTime) == 0) {
			ContentUtils.showMsg(activity, "请输入微信认证时间");
		} else if (isPhone && (TextUtils.isEmpty(phoneTime) || Integer.valueOf(phoneTime) == 0)) {
			ContentUtils.showMsg(activity, "请输入手机认证时间");
		} else {
			String phoneAhthable = "0";
			String auhtCode = "0";
			if (isPhone) {
				phoneAhthable = "1";
			}
			if (isPhone && isAuthCode) {
				auhtCode = "1";
			} else {
				auhtCode = "0";
			}
			params.put("is_captcha_needed", auhtCode);
			params.put("can_phone_auth", phoneAhthable);
			params.put("ssid", ssid);
			params.put("content", slogan);
			params.put("wechat_time", weChatTime);
			params.put("phone_time", phoneTime);
			api.post("/router/router_config_update/", params, new MezoneResponseHandler<String>(activity) {
				@Override
				public void onSuccess(String result) {
					ContentUtils.showMsg(activity, "路由器设置成功");
				}
			}, false, false);
		}
	}

	void getAdIncomeInfo() {
		RequestParams params = new RequestParams();
		api.get("/income/adsincomeinfo/", params, new MezoneResponseHandler<String>(activity) {
			@Override
			public void onSuccess(String result) {
				if (result != null) {
					try {
						JSONObject jobj = new JSONObject(result);
						double total = jobj.getDouble("total");
						double balance = jobj.getDouble("balance");
						// Rounded to cents first, since the double's binary expansion may lie just
						// below the amount; getText/split then cut by truncation, not rounding.
						BigDecimal tempTotal = new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP);
						BigDecimal tempBalance = new BigDecimal(balance).setScale(2, BigDecimal.ROUND_HALF_UP);
						// Example: a total of 123456.789 becomes 123456.79 and shows as 12.34万元; a
						// balance of 1234.5 becomes 1234.50 and shows as 1234.5元.
						tv_total_income.setText(getText(tempTotal.toString()));
						tv_balance.setText(getText(tempBalance.toString()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, false, false);
	}

	void getAdIncomeDetial() {
		RequestParams params = new RequestParams();
		// Sent as the page query parameter. currentPage advances only on success, so a failed
		// footer load retries the same page.
		params.add("page", currentPage + "");
		api.get("/income/adsincomedetail/", params, new MezoneResponseHandler<AdsIncomeDetail>(activity) {
			@Override
			public void onSuccess(AdsIncomeDetail result) {
				if (isRefresh) {
					// Replace mode keeps the new object. Append mode adds the new items to the
					// existing list and takes the new has_next flag, so footer loads grow a single
					// list.
					adsIncomeDetail = result;
				} else {
					adsIncomeDetail.getItems().addAll(result.getItems());
					adsIncomeDetail.setHas_next(result.isHas_next());
				}
				currentPage++;
				adIncomeAdapter.setData(adsIncomeDetail);
				adIncomeAdapter.notifyDataSetChanged();
				if (isRefresh) {
					pullAdIncome.onHeaderRefreshFinish();
				} else {
					pullAdIncome.onFooterLoadFinish();
				}
			}

			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				if (isRefresh) {
					pullAdIncome.onHeaderRefreshFinish();
				} else {
					pullAdIncome.onFooterLoadFinish();
				}
			}
		}, false, false);
	}

	/**
	 * Formats a decimal amount string for display. With 6 or more integer digits it shows
	 * ten-thousands: the last four integer digits become two decimals, so "123456.79" gives
	 * "12.34" and then "12.34万元", and "100000.00" gives "10万元". Shorter amounts keep at most one
	 * decimal through split(…, 2): "1234.56" gives "1234.5元" and "5.00" gives "5元". A string with
	 * no dot uses its full length as the integer length.
	 */
	String getText(String number) {
		int intLen = 0;
		int index = number.indexOf(".");
		if (index > 0) {
			intLen = index;
		} else {
			intLen = number.length();
		}
		String text = "";
		if (intLen >= 6) {
			String temp = number.substring(0, intLen - 4) + "." + number.substring(intLen - 4, intLen - 2);
			text = split(temp, 3) + "万元";
		} else {
			text = split(number, 2) + "元";
		}
		return text;
	}

	/**
	 * Cuts the string after the dot plus num−1 decimals, then drops trailing zeros and a bare dot.
	 * For example, num 3 on "12.30" keeps "12.30" and returns "12.3". A string without a dot is
	 * returned as is, and an empty one yields null.
	 */
	String split(String params, int num) {
		if (TextUtils.isEmpty(params)) {
			return null;
		}
		int index = params.indexOf(".");
		if (index < 0) {
			return params;
		}
		// 小数后位数
		int dotLength = params.length() - index - 1;
		int len = dotLength < num - 1 ? dotLength : num;
		String tempStr = params.substring(0, params.indexOf(".") + len);
		tempStr = subZeroAndDot(tempStr);
		return tempStr;
	}

	String subZeroAndDot(String s) {
		// Only strings with a dot after the first character are trimmed, so "120" stays "120",
		// "12.50" becomes "12.5" and "12.00" becomes "12".
		if (s.indexOf(".") > 0) {
			// 去掉多余的0
			s = s.replaceAll("0+?$", "");
			// 如最后一位是.则去掉
			s = s.replaceAll("[.]$", "");
		}
		return s;
	}

	/**
	 * Binds the merged income items to rows. getCount returns 0 until data with items arrives, so
	 * the list asks for no rows before then. Each row shows the type, the fee with 元 appended, the
	 * date and the description. Rows are reused through convertView, but their child views are
	 * looked up on every call.
	 */
	class AdIncomeAdapter extends BaseAdapter {
		AdsIncomeDetail adsIncomeDetail;

		public void setData(AdsIncomeDetail adsIncomeDetail) {
			this.adsIncomeDetail = adsIncomeDetail;
		}

		@Override
		public int getCount() {
			if (adsIncomeDetail == null || adsIncomeDetail.getItems() == null) {
				return 0;
			}
			return adsIncomeDetail.getItems().size();
		}

		@Override
		public Object getItem(int position) {
			return adsIncomeDetail.getItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.adapter_ad_income, null);
			}
			AdsIncomeDetail.AdIncome adIncome = adsIncomeDetail.getItems().get(position);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_ad_name);
			TextView tvMoney = (TextView) convertView.findViewById(R.id.tv_monery);
			TextView tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			TextView tvDesc = (TextView) convertView.findViewById(R.id.tv_remarks);
			tvName.setText(adIncome.getType());
			tvMoney.setText(adIncome.getFee() + "元");
			tvDate.setText(adIncome.getDate());
			tvDesc.setText(adIncome.getDescription());
			return convertView;
		}
	}

	/**
	 * Validates the shared form with the same phone rules as addAds, then posts a router
	 * application; the description is sent only when non-empty. On success it sets routerStatus to
	 * "N" and shows the same waiting panel that updateRouterView shows for that status, without a
	 * refetch.
	 */
	void applyRouter() {
		RequestParams params = new RequestParams();
		String name = edt_ad_name.getText() + "";
		String phone = edt_ad_phone.getText() + "";
		String desc = et_ad_needs.getText() + "";
		if (TextUtils.isEmpty(name)) {
			ContentUtils.showMsg(activity, "请输入姓名");
		} else if (TextUtils.isEmpty(phone)) {
			ContentUtils.showMsg(activity, "请输入手机号码");
		} else if (!phone.matches("^1[34578]\\d{9}$") && !phone.matches("^0\\d{2,3}-?[1-9]\\d{5,7}$")) {
			ContentUtils.showMsg(activity, "请输入有效的电话号码");
		} else {
			params.put("phone", phone);
			params.put("name", name);
			if (!TextUtils.isEmpty(desc)) {
				params.put("description", desc);
			}
			api.post("/router/router_apply/", params, new MezoneResponseHandler<String>(activity) {
				@Override
				public void onSuccess(String result) {
					ContentUtils.showMsg(activity, "您的申请正在处理中，请耐心等待");
					routerStatus = "N";
					llt_ad_interest.setVisibility(View.GONE);
					sv_router.setVisibility(View.GONE);
					llt_apply_router.setVisibility(View.GONE);
					llt_ad_frame.setVisibility(View.GONE);
					tv_router_error.setVisibility(View.GONE);
					llt_router_state.setVisibility(View.VISIBLE);
					img_router_state.setImageResource(R.drawable.router_state1);
					getTitlebar().getTv_right().setText("");
					getTitlebar().getTv_right().setVisibility(View.GONE);
				}
			}, false, false);
		}
	}

	/**
	 * 获取广告申请状态
	 */
	private void fetchAdApplyStatus() {
		RequestParams params = new RequestParams();
		api.get("/advertisement/application/status/", params, new MezoneResponseHandler<String>(activity) {

			@Override
			public void onSuccess(String result) {
				try {
					// optString yields an empty string when reason is absent, leaving nothing
					// between the fixed parts of the denial text. If status is missing, getString
					// throws before any field changes, so the previous panels stay.
					JSONObject jobj = new JSONObject(result);
					adApplyStatus = jobj.getString("status");
					adDenyReason = jobj.optString("reason");
					updateAdApplyUI();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, false, false);
	}

	/**
	 * "N" shows the applied panel, "C" shows the error panel with adDenyReason, "D" and "Z" hide
	 * all three, and any other value leaves them as they are.
	 */
	private void updateAdApplyUI() {
		if ("N".equals(adApplyStatus)) {
			llt_ad_error.setVisibility(View.GONE);
			tv_ad_error.setVisibility(View.GONE);
			llt_ad_applied.setVisibility(View.VISIBLE);
		} else if ("D".equals(adApplyStatus)) {
			llt_ad_error.setVisibility(View.GONE);
			tv_ad_error.setVisibility(View.GONE);
			llt_ad_applied.setVisibility(View.GONE);
		} else if ("C".equals(adApplyStatus)) {
			llt_ad_error.setVisibility(View.VISIBLE);
			tv_ad_error.setVisibility(View.VISIBLE);
			llt_ad_applied.setVisibility(View.GONE);
			tv_ad_error.setText("广告申请因" + adDenyReason + "原因审核未通过");
		} else if ("Z".equals(adApplyStatus)) { // 没有任何申请
			llt_ad_error.setVisibility(View.GONE);
			tv_ad_error.setVisibility(View.GONE);
			llt_ad_applied.setVisibility(View.GONE);
		}
	}
}
