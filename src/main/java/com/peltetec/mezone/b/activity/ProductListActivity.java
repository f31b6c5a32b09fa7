/*
 * Lists the products of one category in a pull-to-refresh list that pages through "/product/"
 * results, and lets the user add, edit, delete, or batch shelve, unshelve and move products. A tap
 * opens the editor. A long press enters check mode, where taps toggle selection, pull gestures are
 * disabled and a bottom control bar appears. Each batch action first builds a comma-joined id
 * string from the adapter's selection and keeps that selection in selectedItems. Once the server
 * confirms, it patches the local list and leaves check mode. The page counter and pageList
 * together decide whether more pages remain.
 */
package com.peltetec.mezone.b.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.adapter.ProductSwipeAdapter;
import com.peltetec.mezone.b.adapter.ProductTypeSelectAdapter;
import com.peltetec.mezone.b.bean.Product;
import com.peltetec.mezone.b.bean.ProductPageList;
import com.peltetec.mezone.b.bean.ProductType;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.elravo.generalview.utility.PopupWindowHelper;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表
 */
@EActivity(R.layout.act_productlist)
public class ProductListActivity extends MeZone3BaseActivity {

	final static String TITLE[] = { "经营项目分类", "添加" };
	/**
	 * Tells onActivityResult whether the editor was opened to add or to edit a product; in both
	 * cases a result code of 1 reloads the list from page 1.
	 */
	final static int REQUEST_NEW = 1001, REQUEST_EDIT = 1002;

	/**
	 * Category whose products are listed; initPopViews reads its id, so it must be set before
	 * initView runs.
	 */
	@ActivityArg
	ProductType cate;
	/**
	 * The move action is refused unless this is above 1.
	 */
	@ActivityArg
	int count;

	/**
	 * Last page returned by the server; null means nothing has been loaded since the last refresh,
	 * otherwise its has_next flag decides whether fetchData may request more.
	 */
	ProductPageList pageList;

	@AbIocView
	ListView lv_list;
	@AbIocView
	AbPullToRefreshView ptr_pull;

	ArrayList<Product> list;
	ProductAdapter adapter;
	/**
	 * Next page number to request: starts at 1, goes up by one per successful network load, and
	 * goes back to 1 on refresh.
	 */
	int page = 1;
	/**
	 * All categories; initPopViews copies them, without the current one, into the move popup.
	 */
	@ActivityArg
	ArrayList<ProductType> pTypes;

	boolean checkMode = false;//是否选择模式

	@AbIocView
	View ll_muticontrol;
	@AbIocView
	TextView tv_shangjia, tv_xiajia, tv_yidong;

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		imageDownloader.setErrorImage(R.drawable.bg_listgoods_default);
		imageDownloader.setNoImage(R.drawable.bg_listgoods_default);
		list = new ArrayList<Product>();
		adapter = new ProductAdapter(this);
	}

	@Override
	protected void initView() {
		super.initView();
		initPullView();
		initListView();
		initPopViews();
		// Without a category there is nothing to query, so the title and the first load are
		// skipped.
		if (cate != null) {
			mTitlebar.getTv_title().setText(cate.getName());
			fetchData(true);
		}
	}

	/**
	 * A header pull reloads from page 1, and a footer pull appends the next page.
	 */
	void initPullView() {
		ptr_pull.setPullRefreshEnable(true);
		ptr_pull.setLoadMoreEnable(true);
		ptr_pull.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.anim_progress));
		ptr_pull.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.anim_progress));
		ptr_pull.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				fetchData(true);
			}
		});
		ptr_pull.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				fetchData();
			}
		});
	}

	void initListView() {
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (checkMode) {
					adapter.checkItem(position);
				} else {
					Intent intent = new Intent(activity, EditProductActivity.class);
					intent.putExtra("mode", EditProductActivity.MODE_EDIT);
					intent.putExtra("product", list.get(position));
					intent.putExtra("position", position);
					intent.putExtra("cate", cate);
					startActivityForResult(intent, REQUEST_EDIT);
				}
			}
		});
		// Entering check mode clears any previous selection before selecting the pressed row;
		// returning true consumes the long press so the click listener does not also fire.
		lv_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!checkMode) {
					setCheckMode(!checkMode);
					adapter.checkItem(-1);
					adapter.checkItem(position);
				}
				return true;
			}
		});
	}

	void initPopViews() {
		tv_shangjia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mutiSetSales(true);
			}
		});
		tv_xiajia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mutiSetSales(false);
			}
		});
		tv_yidong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (count > 1){
					showPopMove();	
				} else{
					ContentUtils.showMsg(activity, "只有1个分类，不可移动");
				}
			}

		});
		// Content is inflated once here; showPopMove wraps it in a fresh PopupWindow each time it
		// opens.
		pop_moveto = mInflater.inflate(R.layout.pop_mutimove, null);
		lv_producttypes = (ListView) pop_moveto.findViewById(R.id.lv_producttypes);
		tv_cancle = (TextView) pop_moveto.findViewById(R.id.tv_cancle);
		tv_ensure = (TextView) pop_moveto.findViewById(R.id.tv_ensure);
		// Lists the target categories without the current one: the loop finds the entry with a
		// matching id, and only that object is removed, so the source list is left unchanged.
		final ArrayList<ProductType> tempList = new ArrayList<ProductType>();
		tempList.addAll(pTypes);
		ProductType pt = null;
		for (ProductType type : tempList) {
			if (type.getId().equals(cate.getId())){
				pt = type;
				break;
			}
		}
		if (tempList.contains(pt)){
			tempList.remove(pt);
		}
		pAdapter = new ProductTypeSelectAdapter(activity){
			@Override
			public List<ProductType> getList() {
				return tempList;
			}
		};
		lv_producttypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A choice turns the confirm button to its active colour; showPopMove greys it
				// again on each opening.
				pAdapter.select(position);
				tv_ensure.setTextColor(Color.parseColor("#6bb4ff"));
			}
		});
		lv_producttypes.setAdapter(pAdapter);
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw_moveto.dismiss();
			}
		});
		tv_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int selectPosition = pAdapter.getSelectPosition();
				// A negative position means no target category has been chosen yet.
				if (selectPosition < 0) {
					ContentUtils.showMsg(activity, "请选择需要移动到的分类");
				} else {
					ProductType pt = pAdapter.getItem(selectPosition);
					mutiSetMoveTo(pt);
					pw_moveto.dismiss();
				}
			}
		});
	}

	protected void fetchData() {
		fetchData(false);
	}

	/**
	 * A refresh resets page, pageList and the list before the request. A load-more stops early,
	 * only closing the footer spinner, once the last page reported no next page.
	 */
	protected void fetchData(final boolean isRefreshing) {
		if (isRefreshing) {
			page = 1;
			pageList = null;
			list.clear();
		}
		if (pageList!=null&&!pageList.isHas_next()) {
			hideFreshView(isRefreshing);
			return;
		}
		RequestParams p = new RequestParams();
		p.put("page", page);
		p.put("cate", cate.getId());
		api.get("/product/", p, new MezoneResponseHandler<ProductPageList>(activity) {
			@Override
			public void onSuccess(ProductPageList result) {
				if (isRefreshing) {
					// Cleared again because onCacheSuccess may already have filled the list with
					// cached items for this refresh, and the network result must replace them, not
					// follow them.
					list.clear();
				}
				pageList=result;
				page++;
				list.addAll(result.getItems());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Closes the spinner matching the gesture that started the load, on success or
				// failure.
				hideFreshView(isRefreshing);
			}

			@Override
			public boolean onCacheSuccess(ProductPageList result) {
				// Cached data is shown only for a refresh; page and pageList stay as they are, so
				// the next load still asks the server for the same page.
				if (isRefreshing) {
					list.addAll(result.getItems());
					adapter.notifyDataSetChanged();
				}
				return super.onCacheSuccess(result);
			}
		}, false, true);
	}

	protected void hideFreshView(boolean isRefreshing) {
		if (isRefreshing)
			ptr_pull.onHeaderRefreshFinish();
		else
			ptr_pull.onFooterLoadFinish();
	}

	/**
	 * Asks for confirmation first and sends "/product/delete/" only on the positive button. On
	 * success it removes the row at the position captured when delete was triggered.
	 */
	public void deleteProduct(final int position, final Product item) {
		final TextView tv = new TextView(this);
		tv.setText("确定删除？");
		tv.setTextSize(20);
		tv.setPadding(20, 20, 20, 20);
		tv.setTextColor(Color.BLACK);
		tv.setLayoutParams(layoutParamsWW);
		AbDialogUtil.showAlertDialog("提示", tv, new AbAlertDialogFragment.AbDialogOnClickListener() {
			@Override
			public void onPositiveClick() {
				final String id = item.getId();
				RequestParams params = new RequestParams();
				params.put("id", id);
				api.post("/product/delete/", params, new MezoneResponseHandler<String>(activity) {
					@Override
					public void onSuccess(String result) {
						list.remove(position);
						adapter.closeItem(position);
						adapter.notifyDataSetChanged();
						ContentUtils.showMsg(activity, "删除成功");
					}
				});
			}

			@Override
			public void onNegativeClick() {
			}
		});
	}

	/**
	 * 选择模式下取消选择，否则添加商品
	 */
	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		// In check mode the right title button reads "取消" and leaves that mode; otherwise it opens
		// the editor to add a product.
		if (checkMode) {
			setCheckMode(false);
		} else {
			Intent intent = new Intent(activity, EditProductActivity.class);
			intent.putExtra("mode", EditProductActivity.MODE_NEW);
			startActivityForResult(intent, REQUEST_NEW);
		}
	}

	/**
	 * Pulling is disabled while selecting so a refresh or page load cannot change the list under
	 * the selection.
	 */
	protected void setCheckMode(boolean isCheck) {
		checkMode = isCheck;
		adapter.setCheckMode(isCheck);
		ptr_pull.setPullRefreshEnable(!checkMode);
		ptr_pull.setLoadMoreEnable(!checkMode);
		if (checkMode) {
			ll_muticontrol.setVisibility(View.VISIBLE);
			getTitlebar().getTv_right().setText("取消");
		} else {
			ll_muticontrol.setVisibility(View.GONE);
			getTitlebar().getTv_right().setText("添加");
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves check mode first; only a second press closes the activity.
		if (checkMode){
			setCheckMode(false);
		} else{
			super.onBackPressed();
		}
	}

	/**
	 * Snapshot written by getCheckItemIds and read later by the success callbacks, so it reflects
	 * the selection at the time the request was sent.
	 */
	ArrayList<Product> selectedItems;
	/**
	 * Joins the selected ids with commas, e.g. ids a and b give "a,b", and an empty selection
	 * gives an empty string, which callers treat as nothing selected.
	 */
	protected String getCheckItemIds() {
		selectedItems = adapter.getSelectItems();
		StringBuffer ids = new StringBuffer();
		for (int i = 0, size = selectedItems.size(); i < size; i++) {
			ids.append(selectedItems.get(i).getId() + ",");
		}
		if (ids.toString().endsWith(",")) {
			ids.deleteCharAt(ids.length()-1);
		}
		return ids.toString();
	}

	protected void mutiSetSales(final boolean isShelve) {
		String ids = getCheckItemIds();
		if (TextUtils.isEmpty(ids)) {
			ContentUtils.showMsg(activity, "您没有选中物品");
		} else {
			RequestParams p = new RequestParams();
			p.put("ids", ids);
			String path = isShelve ? "/product/shelve/" : "/product/unshelve/";
			api.post(path, p, new MezoneResponseHandler<String>(activity) {
				@Override
				public void onSuccess(String result) {
					ContentUtils.showMsg(activity, isShelve ? "上架成功" : "下架成功");
					// Updates each product locally to avoid a reload. Characters 0 and 2 to 4 of
					// icons are kept and index 1 becomes the new status, so "10110" shelved gives
					// "11110"; icons must hold at least five characters.
					int status = isShelve ? 1 : 0;
					for (int i = 0, size = selectedItems.size(); i < size; i++) {
						Product p = selectedItems.get(i);
						String icons = p.getIcons();
						icons = icons.substring(0, 1) + status + icons.substring(2, 5);
						p.setIcons(icons);
					}
					// Clears the selection before leaving check mode so it does not carry into the
					// next one.
					adapter.checkItem(-1);
					setCheckMode(false);
				}
			});
		}
	}

	View pop_moveto;
	PopupWindow pw_moveto;
	ListView lv_producttypes;
	TextView tv_cancle, tv_ensure;
	ProductTypeSelectAdapter pAdapter;

	/**
	 * Opens only when something is selected; the full-screen popup slides up from the bottom of
	 * the content view.
	 */
	protected void showPopMove() {
		String ids = getCheckItemIds();
		if (TextUtils.isEmpty(ids)) {
			ContentUtils.showMsg(activity, "您没有选中物品");
		} else {
			tv_ensure.setTextColor(Color.parseColor("#bebebe"));
			pw_moveto = PopupWindowHelper.createPopupWindow(pop_moveto, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			pw_moveto.setAnimationStyle(R.style.slide_up_in_down_out);
			pw_moveto.showAtLocation(mContentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * Products moved to the other category no longer belong in this list, so each selected product
	 * is removed from it after the server confirms.
	 */
	protected void mutiSetMoveTo(final ProductType pt) {
		String ids = getCheckItemIds();
		if (TextUtils.isEmpty(ids)) {
			ContentUtils.showMsg(activity, "您没有选中物品");
		} else {
			RequestParams p = new RequestParams();
			p.put("ids", ids);
			p.put("cate", pt.getId());
			api.post("/product/move/", p, new MezoneResponseHandler<String>(activity) {
				@Override
				public void onSuccess(String result) {
					ContentUtils.showMsg(activity, "移动成功");
					for (int i = 0, size = selectedItems.size(); i < size; i++) {
						Product p = selectedItems.get(i);
						list.remove(p);
					}
					adapter.checkItem(-1);
					setCheckMode(false);
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Exceptions from the base handler are swallowed so the reload check below still runs.
		try {
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
		}
		if (requestCode == REQUEST_NEW && resultCode == 1) {
			fetchData(true);
		} else if (requestCode == REQUEST_EDIT && resultCode == 1) {
			fetchData(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from another screen drops any stale selection; adapter is checked because
		// onResume may run before initData has created it.
		if (adapter!=null)adapter.checkItem(-1);
	}
	/**
	 * Connects the shared swipe adapter to this activity's list, to its image loader and to the
	 * delete confirmation.
	 */
	private class ProductAdapter extends ProductSwipeAdapter {
		public ProductAdapter(Context mContext) {
			super(mContext);
		}

		@Override
		public void displayImageView(String url, ImageView iv) {
			imageDownloader.display(iv, url);
		}

		@Override
		public void onDelete(int position, Product item) {
			deleteProduct(position, item);
		}

		@Override
		public List<Product> getData() {
			return list;
		}
	}
}
