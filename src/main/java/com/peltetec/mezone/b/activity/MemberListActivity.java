/*
 * Shows the members of one card type in a paged pull-to-refresh list. Tapping a member offers a
 * phone call, swiping a row deletes that member, and a long press enters multi-select mode, where
 * checked members can be deleted or moved to another card type. initData reads the card and the
 * list of other cards from the intent, and the views built in initView rely on both. Every page is
 * appended to the shared list that the adapter reads. listMember keeps the latest response, which
 * both paging and the title use.
 */
package com.peltetec.mezone.b.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.daimajia.swipe.SwipeLayout;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.adapter.MemberSwipeAdapter;
import com.peltetec.mezone.b.adapter.SimpleListAdapter2;
import com.peltetec.mezone.b.bean.CustomCard;
import com.peltetec.mezone.b.bean.CustomCollector;
import com.peltetec.mezone.b.bean.ListMember;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.elravo.generalview.utility.PopupWindowHelper;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.act_memberlist)
public class MemberListActivity extends MeZone3BaseActivity {

	static final String[] TITLE = { "会员卡", "添加" };

	/**
	 * Changed only through setMode. It decides whether a row tap checks the row or offers a call,
	 * and whether the title's right button cancels or adds.
	 */
	boolean isMutiMode = false;
	MemberSwipeAdapter adapter;

	@AbIocView
	AbPullToRefreshView ptr_pull;
	@AbIocView
	ListView lv_list;

	/**
	 * Next page to request. It is reset to 1 on refresh and incremented after each successful
	 * load.
	 */
	int page = 1;

	ArrayList<CustomCollector> list;
	CustomCard card;
	@AbIocView
	View ll_bottom;

	@AbIocView
	TextView tv_mutimove;

	View pop_moveto;

	/**
	 * Holds whichever popup was shown last, move or phone, so every dismiss handler closes the
	 * popup that is currently open.
	 */
	PopupWindow popuper;
	SimpleListAdapter2<CustomCard> cardAdadpter;

	ArrayList<CustomCard> cardList;

	View pop_phone;

	View ll_phone;

	TextView tv_phone;

	View tv_phoneCancel;

	TextView tv_cancel;

	ListView lv_cards;

	/**
	 * Latest page response. Its has_next stops footer loads and its num_items is shown in the
	 * title; it is null until the first success.
	 */
	ListMember listMember;

	static final int REQUEST_ADDMEMBER = 1001;

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		imageDownloader.setCornerPixel(Integer.MAX_VALUE);
		card = (CustomCard) getIntent().getSerializableExtra("card");
		cardList = (ArrayList<CustomCard>) getIntent().getSerializableExtra(
				"cardList");
		list = new ArrayList<CustomCollector>();
		// The adapter reads list live through getData, so changing list and calling
		// notifyDataSetChanged is enough to redraw. A swipe delete sends the single id of that
		// row.
		adapter = new MemberSwipeAdapter(activity) {
			@Override
			public void onItemLock(int position) {
				CustomCollector c = list.get(position);
				deleteMember(c.getId());
			}

			@Override
			public List<? extends CustomCollector> getData() {
				return MemberListActivity.this.list;
			}

			@Override
			public void displayImageView(ImageView iv, String url) {
				imageDownloader.display(iv, url);
			}

		};
	};

	@Override
	protected void initView() {
		super.initView();
		initListView();
		initPullView();
		initTitle();
		initPopView();
		tv_mutimove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onMutiMove(v);
			}
		});

		// The first load uses refresh mode, so page starts at 1 and list is cleared.
		fetchData(true);
	};

	void initTitle() {
		// Example: card "Gold" with 12 items gives "Gold(12)". Before any response, or with 0
		// items, the count is left out.
		String title = card.getCard_name()
				+ (listMember != null && listMember.getNum_items() > 0 ? "("
						+ listMember.getNum_items() + ")" : "");
		getTitlebar().getTv_title().setText(title);
	}

	void initListView() {
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 多选模式判断
				if (isMutiMode) {
					// Marks the row in the adapter instead of offering a call.
					adapter.checkItem(position);
				} else {
					String phone = list.get(position).getPhone();
					showPhoneCall(phone);
				}
			}
		});
		lv_list.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 多选模式判断
				if (isMutiMode == false) {
					adapter.closeAllItems();
					adapter.checkItem(position);
					setMode(!isMutiMode);
				}
				return true;
			}
		});
	}

	void initPopView() {
		// 移动到
		pop_moveto = mInflater.inflate(R.layout.pop_mutimove2, null);
		lv_cards = (ListView) pop_moveto.findViewById(R.id.lv_list);
		tv_cancel = (TextView) pop_moveto.findViewById(R.id.tv_cancel);
		// 剔除当前卡类型
		for (int i = 0, size = cardList.size(); i < size;) {
			if (this.card.getCard_id().equals(cardList.get(i).getCard_id())) {
				cardList.remove(i);
				size--;
			} else {
				// 剔除不能移动到的category
				if (TextUtils.isEmpty(cardList.get(i).getCard_id())) {
					cardList.remove(i);
					size--;
				} else {
					i++;
				}
			}
		}

		cardAdadpter = new SimpleListAdapter2<CustomCard>(activity) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				// Reuses convertView when given. The cast needs item_producttype's root to be a
				// SwipeLayout. Swiping is turned off so the rows act as plain choices.
				SwipeLayout itemv = (SwipeLayout) v;
				if (itemv == null) {
					v = mInflater.inflate(R.layout.item_producttype, null);
				}
				itemv = (SwipeLayout) v;
				itemv.setSwipeEnabled(false);
				TextView tv_name = AbViewHolder.get(v, R.id.tv_name);
				tv_name.setText(getItem(position).getCard_name());
				return v;
			}

			@Override
			public List<? extends CustomCard> getList() {
				return cardList;
			}
		};
		lv_cards.setAdapter(cardAdadpter);
		lv_cards.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CustomCard c = cardList.get(position);

				// Comma-joined ids of the checked members, sent with the target card id. On
				// success the popup closes, the list reloads from page 1 and multi-select ends.
				String ids = getCheckItemIds();

				RequestParams map = new RequestParams();
				map.put("ids", ids);
				map.put("vipcard_id", c.getCard_id());
				api.post("/customer/vip/move/", map,
						new MezoneResponseHandler<String>(activity) {
							@Override
							public void onSuccess(String result) {
								ContentUtils.showMsg(activity, "移动成功！");
								popuper.dismiss();
								fetchData(true);
								setMode(false);
							}
						});
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popuper.dismiss();

			}
		});

		// 拨打电话
		pop_phone = mInflater.inflate(R.layout.pop_phonecall, null);
		ll_phone = pop_phone.findViewById(R.id.ll_phone);
		tv_phone = (TextView) pop_phone.findViewById(R.id.tv_phone);
		tv_phoneCancel = pop_phone.findViewById(R.id.tv_cancel);

		ll_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popuper.dismiss();
				// The number was put into tv_phone by showPhoneCall. ACTION_CALL dials directly
				// rather than opening the dialer.
				String phone = (String) tv_phone.getText();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CALL");
				intent.setData(Uri.parse("tel:" + phone));
				startActivity(intent, null, false);
			}
		});

		tv_phoneCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popuper.dismiss();
			}
		});
	}

	// 弹出列表
	protected void showPopMove() {
		// The move popup appears only in multi-select with at least one member checked; otherwise
		// a message is shown.
		if (isMutiMode) {
			String ids = getCheckItemIds();
			if (TextUtils.isEmpty(ids)) {
				ContentUtils.showMsg(activity, "您没有选中任何会员");
				return;
			}
			popuper = PopupWindowHelper.createPopupWindow(pop_moveto,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			popuper.setAnimationStyle(R.style.slide_up_in_down_out);
			popuper.showAtLocation(mContentView,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	protected void showPhoneCall(String phone) {
		// A null or empty phone shows no popup.
		if (TextUtils.isEmpty(phone) == false) {
			tv_phone.setText(phone);
			popuper = PopupWindowHelper.createPopupWindow(pop_phone,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			popuper.setAnimationStyle(R.style.slide_up_in_down_out);
			popuper.showAtLocation(mContentView,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	@Override
	protected void onTitleRightClick() {
		// In multi-select this button is labelled cancel by setMode and leaves the mode. Otherwise
		// it opens the add screen for this card, whose result is handled in onActivityResult.
		if (isMutiMode) {
			setMode(!isMutiMode);
		} else {
			Intent intent = new Intent(this, AddMemberActivity.class);
			intent.putExtra("card", card);
			startActivityForResult(intent, REQUEST_ADDMEMBER);
		}
	}

	void initPullView() {
		ptr_pull.setPullRefreshEnable(true);
		ptr_pull.setLoadMoreEnable(true);

		// 下拉刷新样式
		ptr_pull.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.anim_progress));
		ptr_pull.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.anim_progress));

		// 下拉刷新任务
		ptr_pull.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				fetchData(true);
			}
		});
		// 上拉刷新任务
		ptr_pull.setOnFooterLoadListener(new OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				fetchData();
			}
		});
	}

	protected void fetchData() {
		fetchData(false);
	}

	/**
	 * Refresh resets page to 1 and clears list on success. A footer load appends the next page,
	 * but is skipped once the last response reported no next page. The footer spinner must still
	 * be stopped in that case.
	 */
	protected void fetchData(final boolean isRefreshing) {
		if (isRefreshing) {
			// 下拉刷新或者第一次
			page = 1;
		} else if (listMember != null && !listMember.isHas_next()) {
			hideFreshView(isRefreshing);
			return;
		}
		RequestParams rp = new RequestParams();
		rp.put("id", card.getCard_id());
		rp.put("page", page);
		api.get("/customer/vip/", rp,
				new MezoneResponseHandler<ListMember>(activity) {
					@Override
					public void onSuccess(ListMember result) {
						listMember = result;
						if (isRefreshing) {
							// 下拉刷新或者第一次
							list.clear();
						}
						// Example: a refresh requests page 1 and leaves page at 2 for the next
						// footer load. A failed request leaves page unchanged, so the same page is
						// asked for again.
						page++;
						list.addAll(result.getItems());
						adapter.notifyDataSetChanged();
						initTitle();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Stops the spinner that matches this request's direction.
						hideFreshView(isRefreshing);
					}
				});
	}

	protected void hideFreshView(final boolean isRefreshing) {
		if (isRefreshing) {
			ptr_pull.onHeaderRefreshFinish();
		} else {
			ptr_pull.onFooterLoadFinish();
		}
	}

	/**
	 * One place keeps the flag, bottom bar, title label and adapter in step. It also disables pull
	 * and load so paging cannot change list while rows are checked.
	 */
	void setMode(boolean isMuti) {
		this.isMutiMode = isMuti;
		ll_bottom.setVisibility(isMutiMode ? View.VISIBLE : View.GONE);
		getTitlebar().getTv_right().setText(isMutiMode ? "取消" : "添加");
		adapter.setMode(isMuti);
		ptr_pull.setPullRefreshEnable(!isMutiMode);
		ptr_pull.setLoadMoreEnable(!isMutiMode);
	}

	/**
	 * Example: checked ids 3 and 7 give "3,7", with the trailing comma stripped. No checked rows
	 * give "", which showPopMove treats as nothing selected.
	 */
	protected String getCheckItemIds() {
		ArrayList<CustomCollector> selectedItems = adapter.getSelectItems();
		StringBuffer ids = new StringBuffer();
		for (int i = 0, size = selectedItems.size(); i < size; i++) {
			ids.append(selectedItems.get(i).getId() + ",");
		}
		if (ids.toString().endsWith(",")) {
			ids.deleteCharAt(ids.length() - 1);
		}
		return ids.toString();
	}

	/**
	 * id may be one id or a comma-joined list. Success closes swipes and reloads from page 1.
	 */
	void deleteMember(String id) {
		RequestParams map = new RequestParams();
		map.put("ids", id);
		api.post("/customer/vip/delete/", map,
				new MezoneResponseHandler<String>(activity) {
					@Override
					public void onSuccess(String result) {
						ContentUtils.showMsg(activity, "删除成功");
						adapter.closeAllItems();
						fetchData(true);
					}
				});
	}

	public void onMutiDelete(View v) {
		if (isMutiMode) {
			String ids = getCheckItemIds();
			// Sends whatever getCheckItemIds returns.
			deleteMember(ids);
		}
	}

	public void onMutiMove(View v) {
		// cardList has already been filtered by initPopView, so an empty list means there is no
		// other card to move members to.
		if (cardList.size() == 0) {
			ContentUtils.showMsg(activity, "请先设置其他类型的会员卡");
		} else {
			showPopMove();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the add screen reports RESULT_OK.
		if (requestCode == REQUEST_ADDMEMBER && resultCode == Activity.RESULT_OK) {
			adapter.closeAllItems();
			fetchData(true);
		}
	}
}
