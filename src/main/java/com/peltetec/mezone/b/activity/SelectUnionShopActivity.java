/*
 * Lists shops available for a union, grouped by category in an expandable list, and lets the user
 * search them by keyword, apply to or accept a union from a row button, or open a shop's detail
 * screen. A flag set by text edits gates reloads, so only a changed keyword or an accepted union
 * triggers a new request. The first group of an unfiltered load can be remembered as a
 * recommendation and is put back on top of later search results. Successful detail results count
 * down leftShops and close the screen when it reaches zero.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.AvailableUnionShop;
import com.peltetec.mezone.b.bean.AvailableUnionShop.ShopCategory;
import com.peltetec.mezone.b.bean.ShopApply;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

/**
 * 选择联营店铺
 */
@EActivity(R.layout.act_select_union_shop)
public class SelectUnionShopActivity extends MeZone3BaseActivity {

	static final String[] TITLE = new String[] { "选择联营店铺" };

	/**
	 * Request code for the detail screen, matched in onActivityResult.
	 */
	static final int REQUEST_DETAIL = 1001;

	@AbIocView
	ExpandableListView explst_shops;
	@AbIocView
	EditText edt_search;
	@AbIocView(click = "onClick")
	ImageView img_search;
	@AbIocView
	TextView tv_union_shop_num;

	/**
	 * Number of further successful detail results after which the screen closes; onActivityResult
	 * counts it down.
	 */
	@ActivityArg
	int leftShops;
	UnionShopAdapter unionShopAdapter;
	/**
	 * Keyword sent as q; an empty value means an unfiltered load.
	 */
	String keyWords = "";
	/**
	 * True when the request in flight carries a keyword. onSuccess uses it to choose between
	 * prepending the remembered recommendation group and updating the shop count text.
	 */
	boolean isSearch = false;
	/**
	 * Set when a search request is sent and cleared by its success or failure callback, so taps on
	 * the search icon are ignored in between.
	 */
	boolean isSearching = false;
	/**
	 * Gates getAvailableUnionShop. It is set by every text edit, before the first load and after
	 * accepting a union, and cleared when a request goes out.
	 */
	boolean hasWordModified = true;
	/**
	 * Recommendation group kept from the last unfiltered load, to be put back at the top of search
	 * results.
	 */
	ShopCategory recommendShop;

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// These placeholders apply to shop logos loaded in getChildView when a logo is missing or
		// fails to load.
		imageDownloader.setNoImage(R.drawable.icon_defaulthead);
		imageDownloader.setErrorImage(R.drawable.icon_defaulthead);

	}

	@Override
	protected void initView() {
		super.initView();
		unionShopAdapter = new UnionShopAdapter();
		explst_shops.setAdapter(unionShopAdapter);
		explst_shops.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(activity, UnionShopDetailActivity.class);
				// The detail screen receives the tapped shop and a mode derived from its status;
				// statuses other than N and A send no mode.
				ShopApply shopApply = (ShopApply) unionShopAdapter.getChild(groupPosition, childPosition);
				intent.putExtra("shop", shopApply);
				if ("N".equals(shopApply.getStatus())) {
					intent.putExtra("mode", UnionShopDetailActivity.MODE_MYAPPLYING);
				} else if ("A".equals(shopApply.getStatus())) {
					intent.putExtra("mode", UnionShopDetailActivity.MODE_APPLYTOME);
				}
				startActivityForResult(intent, REQUEST_DETAIL);
				return true;
			}
		});

		explst_shops.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			// Accordion behaviour: every other group is collapsed and the tapped one expanded.
			// Returning true suppresses the default toggle, so tapping an open group keeps it
			// open.
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				int count = unionShopAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					if (i != groupPosition) {
						explst_shops.collapseGroup(i);
					} else {
						explst_shops.expandGroup(i);
					}
				}
				return true;
			}
		});

		edt_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				hasWordModified = true;
			}
		});

		// Forces the first load through the gate even though no text was typed.
		hasWordModified = true;
		getAvailableUnionShop();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == img_search)
			search();
	}

	@Override
	protected boolean hasModified() {
		return false;
	}

	void getAvailableUnionShop() {
		// Example: searching for the same text twice sends one request, because the second call
		// finds the flag false and does nothing.
		if (hasWordModified) {
			hasWordModified = false;
			RequestParams params = new RequestParams();
			params.add("q", keyWords);
			if (TextUtils.isEmpty(keyWords)) {
				isSearch = false;
			} else {
				isSearch = true;
			}
			api.get("/alliance/alliance/valid_businesses/", params, new MezoneResponseHandler<AvailableUnionShop>(activity) {
				@Override
				public void onStart() {
					super.onStart();
					showProgress();
				}

				@Override
				public void onSuccess(AvailableUnionShop result) {
					isSearching = false;
					if (result != null) {
						// For a search result, the remembered recommendation group is inserted at
						// index 0 when it has items. An unfiltered result instead updates the
						// count text and, if its first group carries the recommendation name,
						// remembers that group.
						if (isSearch) {
							if (null != recommendShop && null != recommendShop.getItems() && recommendShop.getItems().size() > 0) {
								result.getBusinesses().add(0, recommendShop);
							}
						} else {
							tv_union_shop_num.setText("当前有" + result.getTotal() + "家店铺可以联营");
							if (result.getBusinesses().size() > 0) {
								ShopCategory recommend = result.getBusinesses().get(0);
								if ("推荐联营店铺".equals(recommend.getName())) {
									recommendShop = recommend;
								}
							}
						}
						unionShopAdapter.setData(result);
						unionShopAdapter.notifyDataSetChanged();
						// Opens the first group after each load unless it is already open.
						if (result.getBusinesses() != null && result.getBusinesses().size() > 0 && !explst_shops.isGroupExpanded(0)) {
							explst_shops.expandGroup(0);
						}
					}
				}

				// Clears the busy flag so the search icon works again after an error.
				public void onFailure(String error) {
					super.onFailure(error);
					isSearching = false;
				}
				
			}, false, false);
		}
	}

	void search() {
		if (!isSearching) {
			// Only a changed keyword sends a request, whose answer clears the flag again.
			isSearching = hasWordModified;
			keyWords = edt_search.getText().toString();
			getAvailableUnionShop();
		}
	}

	void applyUnion(String id) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		api.post("/alliance/alliance/apply/", params, new MezoneResponseHandler<String>(activity) {
			public void onSuccess(String result) {
				ContentUtils.showMsg(activity, "联营请求已发送");
				setResult(RESULT_OK);
				finish();
			}
		}, false, false);
	}

	void acceptUnion(String id) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		api.post("/alliance/alliance/agree/", params, new MezoneResponseHandler<String>(activity) {
			public void onSuccess(String result) {
				ContentUtils.showMsg(activity, "已接受联营请求");
				setResult(RESULT_OK);
				// Unlike applying, accepting keeps the screen open and reloads the list with the
				// current keyword; setting the flag is needed, or the gate would skip the request.
				hasWordModified = true;
				getAvailableUnionShop();
			}
		}, false, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			// Example: starting with leftShops at 2, the second successful detail result finishes
			// this screen.
			leftShops--;
			if (leftShops == 0) {
				finish();
			}
		}
	}

	class UnionShopAdapter extends BaseExpandableListAdapter {

		AvailableUnionShop availableUnionShop;

		public void setData(AvailableUnionShop data) {
			availableUnionShop = data;
		}

		/**
		 * Both counts treat missing data as zero, so the list can be bound before the first
		 * response arrives.
		 */
		public int getGroupCount() {
			return availableUnionShop != null ? (availableUnionShop.getBusinesses() != null ? availableUnionShop.getBusinesses().size() : 0) : 0;
		}

		public int getChildrenCount(int groupPosition) {
			return availableUnionShop != null ? (availableUnionShop.getBusinesses() != null ? availableUnionShop.getBusinesses().get(groupPosition).getItems().size() : 0) : 0;
		}

		public Object getGroup(int groupPosition) {
			return availableUnionShop != null ? (availableUnionShop.getBusinesses() != null ? availableUnionShop.getBusinesses().get(groupPosition) : null) : null;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return availableUnionShop != null ? (availableUnionShop.getBusinesses() != null ? availableUnionShop.getBusinesses().get(groupPosition).getItems().get(childPosition) : null) : null;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions and hasStableIds is false, so ids are not kept across
			// reloads.
			return childPosition;
		}

		public boolean hasStableIds() {
			return false;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = View.inflate(activity, R.layout.adapter_union_shop_group, null);
			}
			ImageView view = (ImageView) convertView.findViewById(R.id.img_icon);
			TextView tvCategory = (TextView) convertView.findViewById(R.id.tv_category);
			TextView tvNum = (TextView) convertView.findViewById(R.id.tv_shop_num);

			// Called only for positions counted by getGroupCount, so the data is present here.
			ShopCategory shopCategory = availableUnionShop.getBusinesses().get(groupPosition);
			tvCategory.setText(shopCategory.getName());
			tvNum.setText("(" + shopCategory.getItems().size() + ")");
			return convertView;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = View.inflate(activity, R.layout.adapter_union_shop_child, null);
			}
			final ShopApply shopApply = availableUnionShop.getBusinesses().get(groupPosition).getItems().get(childPosition);
			TextView tvShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
			TextView tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
			ImageView imgAccept = (ImageView) convertView.findViewById(R.id.img_accept);
			ImageView imgIcon = (ImageView) convertView.findViewById(R.id.img_shop_icon);

			tvShopName.setText(shopApply.getName());
			// A null or zero distance hides the text; INVISIBLE keeps its space in the row.
			if (shopApply.getDistance() != null && shopApply.getDistance().intValue() != 0) {
				tvDistance.setVisibility(View.VISIBLE);
				tvDistance.setText("距离" + shopApply.getDistance() + "米");
			} else {
				tvDistance.setVisibility(View.INVISIBLE);
			}
			if ("N".equals(shopApply.getStatus())) {
				imgAccept.setBackgroundResource(R.drawable.apply);
			} else if ("A".equals(shopApply.getStatus())) {
				imgAccept.setBackgroundResource(R.drawable.accept);
			}
			imageDownloader.display(imgIcon, shopApply.getLogo_thumbnails());
			// A new listener on each bind captures this row's shop, so a recycled view acts only
			// on the shop it currently shows. Status N sends an apply request and status A accepts
			// one.
			imgAccept.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if ("N".equals(shopApply.getStatus())) {
						applyUnion(shopApply.getId());
					} else if ("A".equals(shopApply.getStatus())) {
						acceptUnion(shopApply.getId());
					}
				}
			});
			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

}
