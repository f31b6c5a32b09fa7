/*
 * Shows one list that switches between two tabs: product categories and combo deals. The `tab`
 * field picks the adapter, the fetch endpoint, the click target, the delete endpoint and the add
 * action. Categories are fetched as one whole list and edited in place through a name dialog.
 * Combos are paged with pull-to-refresh and load-more, using `page` and the last `ListCombo`
 * response. `initData` must run before `initView`, because the listeners and adapters it builds
 * are wired to the views there.
 */
package com.peltetec.mezone.b.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.google.gson.Gson;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.adapter.ComboSwipteAdapter;
import com.peltetec.mezone.b.adapter.ProductListSwipeAdapter;
import com.peltetec.mezone.b.bean.Combo;
import com.peltetec.mezone.b.bean.ListCombo;
import com.peltetec.mezone.b.bean.ProductType;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.EditProductTypeDialog;
import com.loopj.android.http.RequestParams;
import com.elravo.generalview.utility.PopupWindowHelper;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.act_producttypelist)
public class ProductTypeListActivity extends MeZone3BaseActivity {
	static final Object[] TITLE=new Object[] {"经营项目",R.drawable.icon_more};
	/**
	 * Request codes for the screens this activity starts; onActivityResult reloads the current tab
	 * when any of them returns RESULT_OK.
	 */
	final static int REQUEST_ADDCOMBO = 1001;
	final static int REQUEST_EDITCARD = 1002;
	final static int REQUEST_EDITCOMBO = 1003;
	@AbIocView
	AbPullToRefreshView ptr_pull;
	@AbIocView(click = "tv_add")
	TextView tv_add;
	@AbIocView
	ListView lv_list;
	@AbIocView
	LinearLayout ll_add;
	@AbIocView
	RadioButton rb_tabproducttype;
	@AbIocView
	RadioButton rb_tabcombo;
	/**
	 * One listener is shared by both radio buttons, and it unchecks the other button by hand so
	 * that only one tab is selected.
	 */
	CompoundButton.OnCheckedChangeListener checkListener;
	enum TAB {
		PRODUCTTYPE, COMBO
	}

	/**
	 * Starts on the category tab, so the first notifyAdapterChanged and fetchData in initView work
	 * on categories.
	 */
	TAB tab = TAB.PRODUCTTYPE;

	/**
	 * initData replaces this with a new empty list that productAdapter wraps, so later updates
	 * must use clear/addAll/set/remove on the same object rather than reassigning it.
	 */
	@ActivityArg
	ArrayList<ProductType> pTypes;
	ProductListSwipeAdapter productAdapter;
	ComboSwipteAdapter comboAdapter;
	ArrayList<Combo> combos;

	/**
	 * Points at whichever tab adapter is shown; updateWidgets, deleteItem and closeAllSwipeItem
	 * all go through it, so notifyAdapterChanged must set it before any response arrives.
	 */
	BaseSwipeAdapter adapter;

	/**
	 * Category count passed to ProductListActivity; it is -1 until the first category request
	 * finishes, then is kept equal to pTypes size, or bumped by one on add.
	 */
	int count=-1;
	ProductListSwipeAdapter.OnProductTypeEditListener swipeListener;

	/**
	 * Last combo page response; null means combos were never loaded, which makes a tab switch
	 * fetch and lets load-more proceed.
	 */
	ListCombo lCombo;
	/**
	 * Next combo page to request; it is reset to 1 on refresh and incremented after each
	 * successful page.
	 */
	int page=1;
	@Override
    protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// Sets the result up front, so the caller gets RESULT_OK whenever this screen closes.
		setResult(RESULT_OK);
		pTypes=new ArrayList<ProductType>();
		swipeListener=new ProductListSwipeAdapter.OnProductTypeEditListener() {

			@Override
			public void onEditClick(int position) {
				// Passes the row's position, so confirming the dialog edits this entry instead of
				// adding a new one.
				editProductName(position, pTypes.get(position).getName());
			}

			@Override
			public void onDeleteClick(int position) {
				deleteItem(position);
			}
		};
		checkListener=new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking the other button also fires this listener with false; ignoring false
				// keeps the switch from running twice.
				if(isChecked) {
					if(buttonView==rb_tabproducttype) {
						rb_tabcombo.setChecked(false);
						tab=TAB.PRODUCTTYPE;
						notifyAdapterChanged();
					} else if(buttonView ==rb_tabcombo) {
						rb_tabproducttype.setChecked(false);
						tab=TAB.COMBO;
						notifyAdapterChanged();
					}
				}
			}
		};
		productAdapter=new ProductListSwipeAdapter(pTypes, this, swipeListener);
		combos=new ArrayList<Combo>();
		// The combo adapter reads its rows through getData, which returns the live combos list, so
		// appends show after notifyDataSetChanged.
		comboAdapter=new ComboSwipteAdapter(activity){

			@Override
			public void onItemDelete(int position) {
				deleteItem(position);
			}

			@Override
			public List<? extends Combo> getData() {
				return combos;
			}
		};
	}

	/**
	 * The category tab turns off pull and load-more because categories arrive as one list. The
	 * combo tab turns them on and fetches page 1 only on its first visit, so pages already loaded
	 * survive switching back and forth.
	 */
	private void notifyAdapterChanged() {
		if(tab==TAB.PRODUCTTYPE) {
			adapter=productAdapter;
			ptr_pull.setPullRefreshEnable(false);
			ptr_pull.setLoadMoreEnable(false);
		} else if(tab==TAB.COMBO)
		{
			adapter=comboAdapter;
			ptr_pull.setPullRefreshEnable(true);
			ptr_pull.setLoadMoreEnable(true);
			if(lCombo==null) {
				fetchData(true);
			}
		}
		notiryTv_add();
		lv_list.setAdapter(adapter);
	}

	@Override
    protected void initView() {
		super.initView();
		initPullView();
		initPickView();
		rb_tabproducttype.setOnCheckedChangeListener(checkListener);
		rb_tabcombo.setOnCheckedChangeListener(checkListener);
		// Runs before the first fetchData, so adapter is non-null when the response calls
		// notifyDataSetChanged.
		notifyAdapterChanged();
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The click position indexes the current tab's own list: pTypes for categories,
				// combos for combos.
				if(tab==TAB.PRODUCTTYPE) {
					Intent intent=new Intent(activity, ProductListActivity.class);
					intent.putExtra("cate", pTypes.get(position));
					intent.putExtra("count", count);
					startActivityForResult(intent, REQUEST_EDITCARD);
				} else if(tab==TAB.COMBO) {
					Intent intentCombo=new Intent(activity, ComboDealsActivity.class);
					intentCombo.putExtra("is_add_combo", false);
					intentCombo.putExtra("combo_id", combos.get(position).getId());
					startActivityForResult(intentCombo, REQUEST_EDITCOMBO);

				}
			}
		});
		fetchData(true);
	}
	private void initPullView() {
		ptr_pull.setPullRefreshEnable(true);
		ptr_pull.setLoadMoreEnable(true);
		ptr_pull.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.anim_progress));
		ptr_pull.getFooterView()
				.setFooterProgressBarDrawable(
						this.getResources().getDrawable(R.drawable.anim_progress));

		// 设置下拉刷新监听器
		ptr_pull
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						fetchData(true);
					}
				});

		// 设置加载更多监听器
		ptr_pull.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				// Load-more calls fetchData(false), which requests the next combo page; the
				// category tab has the footer disabled.
				fetchData();
			}
		});
	}
	/**
	 * A refresh ends the header spinner and a load-more ends the footer one, matching how the
	 * request was started.
	 */
	protected void hideFreshView(boolean refresh) {
		if(refresh) {
			ptr_pull.onHeaderRefreshFinish();
		} else {
			ptr_pull.onFooterLoadFinish();;
		}
	}

	private void fetchData() {
		fetchData(false);
	}
	private void fetchData(final boolean refresh) {
		if(tab==TAB.PRODUCTTYPE) {

			api.get("/product/productcate/", new RequestParams(),
					new MezoneResponseHandler<ArrayList<ProductType>>(activity) {
						@Override
						public boolean onCacheSuccess(ArrayList<ProductType> data) {
							// The cached copy fills the list before the network answer; onSuccess
							// then replaces it with the server data.
							pTypes.clear();
							pTypes.addAll(data);
							updateWidgets();
							return true;
						}
						@Override
						public void onSuccess(final ArrayList<ProductType> data) {
							pTypes.clear();
							pTypes.addAll(data);
							updateWidgets();
							hideFreshView(refresh);
						}
						@Override
						public void onFinish() {
							// count is recomputed in onFinish, after the list has been replaced.
							if (pTypes != null)
								count = pTypes.size();
							else
								count = 0;
						}
					}, false, false);
		} else if(tab==TAB.COMBO) {
			// A refresh restarts at page 1. Otherwise it stops early and closes the footer when
			// the last response reported no next page. With no earlier response, it fetches the
			// current page.
			if(refresh) {
				page=1;
			} else if(!(lCombo==null || lCombo.isHas_next())) {
				hideFreshView(refresh);
				return;
			}
			RequestParams map=new RequestParams();
			map.put("page", page);
			api.get("/product/combo/", map, new MezoneResponseHandler<ListCombo>(activity) {
				@Override
				public void onSuccess(ListCombo data) {
					lCombo=data;
					if(refresh) {
						// The list is cleared only when the new page arrives, so old rows stay
						// visible meanwhile. For example, with pages 1–2 loaded (page=3), a
						// refresh sends page=1, replaces the rows, and leaves page=2.
						combos.clear();
					}
					combos.addAll(lCombo.getItems());
					page++;
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Closes the spinner from onFinish, after onSuccess has merged the page.
					hideFreshView(refresh);
				}
			}, false, false);
		} else {
			hideFreshView(refresh);
		}
	}


	/**
	 * On the category tab the add button is hidden once there are more than 9 categories; for
	 * example, 10 hides it and 9 shows it. On the combo tab it is always shown.
	 */
	private void notiryTv_add() {
		if(tab==TAB.PRODUCTTYPE) {
			tv_add.setText("添加经营项目分类");
			if(pTypes.size()>9) {
				tv_add.setVisibility(View.GONE);
			} else {
				tv_add.setVisibility(View.VISIBLE);
			}
		} else if(tab==TAB.COMBO) {
			tv_add.setText("添加搭配套餐");
			tv_add.setVisibility(View.VISIBLE);
		}
	}

	private void updateWidgets() {
		notiryTv_add();
		adapter.notifyDataSetChanged();
	}

	View pickView;

	/**
	 * The popup content is inflated once. Tapping its background dismisses it, and each rule entry
	 * dismisses it before opening its own screen.
	 */
	private void initPickView() {
		pickView = mInflater.inflate(R.layout.pop_rules, null);
		pickView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		pickView.findViewById(R.id.tv_deliverrule).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pw.dismiss();
						Intent intent = new Intent(activity,
								DeliverRuleActivity.class);
						startActivity(intent);
					}
				});

		pickView.findViewById(R.id.tv_bookrule).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pw.dismiss();
						Intent intent = new Intent(activity,
								BookRuleActivity.class);
						startActivity(intent);
					}
				});

	}
	PopupWindow pw = null;

	/**
	 * The popup is built on first use and reused afterwards. Because it is shown at y=0, the first
	 * entry's top margin is set to the content view's on-screen y, so the entries start where the
	 * content starts.
	 */
	public void editRules() {
		if (pw == null) {
			pw = PopupWindowHelper.createPopupWindow(pickView,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
		}
		int[] location = new int[2];
		mContentView.getLocationOnScreen(location);

		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) pickView
				.findViewById(R.id.tv_deliverrule).getLayoutParams();
		param.topMargin = location[1];
		pickView.findViewById(R.id.tv_deliverrule).setLayoutParams(param);

		pw.showAtLocation(mContentView, Gravity.CENTER_HORIZONTAL | Gravity.TOP,
				0, 0);
	}

	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		// Collapses any swiped-open rows before the popup covers the list.
		closeAllSwipeItem();
		editRules();
	}

	/**
	 * A position of -1 means add a new category; any other position edits that entry.
	 */
	public void editProductName(final int position, String name) {
		Dialog dialog = new EditProductTypeDialog(activity, screenWidth, name) {
			@Override
			public void onEnsure(String name) {
				addOrUpdateProductType(position, name);
			}
		};
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Both branches parse "product_cate" from the JSON reply with Gson. Adding appends the
	 * category and increments count, while editing replaces the entry at that position. On a
	 * JSONException the error is only printed and the list stays as it was.
	 */
	public void addOrUpdateProductType(final int position, final String name) {
		if (position < 0) {
			RequestParams params = new RequestParams();
			params.put("name", name);
			api.post("/product/productcate/add/", params,
					new MezoneResponseHandler<String>(activity) {
						@Override
						public void onSuccess(String result) {
							try {
								JSONObject jo = new JSONObject(result);
								String cate = jo.getString("product_cate");
								Gson gson = new Gson();
								ProductType pt = gson.fromJson(cate, ProductType.class);
								pTypes.add(pt);
								notiryTv_add();
								productAdapter.notifyDataSetChanged();
								ContentUtils.showMsg(activity, "添加成功");
								count++;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			String id = pTypes.get(position).getId();
			// Closes the row's swipe menu before sending the edit request.
			productAdapter.closeItem(position);
			RequestParams params = new RequestParams();
			params.put("id", id);
			params.put("name", name);
			api.post("/product/productcate/edit/", params,
					new MezoneResponseHandler<String>(activity) {
						@Override
						public void onSuccess(String result) {
							try {
								JSONObject jo = new JSONObject(result);
								String cate = jo.getString("product_cate");
								Gson gson = new Gson();
								ProductType pt = gson.fromJson(cate, ProductType.class);
								pTypes.set(position, pt);
								productAdapter.notifyDataSetChanged();
								ContentUtils.showMsg(activity, "编辑成功");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * Asks for confirmation first. On a positive click it deletes from the current tab's list at
	 * this position, and the row is removed only after the server succeeds.
	 */
	public void deleteItem(final int position) {
		TextView tv = new TextView(this);
		tv.setText("确定删除？");
		tv.setTextSize(20);
		tv.setPadding(20, 20, 20, 20);
		tv.setTextColor(Color.BLACK);
		tv.setLayoutParams(layoutParamsWW);
		AbDialogUtil.showAlertDialog("提示", tv,
				new AbAlertDialogFragment.AbDialogOnClickListener() {
					@Override
					public void onPositiveClick() {
						if(tab==TAB.PRODUCTTYPE) {
							String id = pTypes.get(position).getId();
							RequestParams params = new RequestParams();
							params.put("id", id);
							api.post("/product/productcate/delete/", params,
									new MezoneResponseHandler<String>(activity) {
										@Override
										public void onSuccess(String result) {
											pTypes.remove(position);
											// Resyncs count from the list size instead of
											// decrementing it.
											count = pTypes.size();
											adapter.closeItem(position);
											adapter.notifyDataSetChanged();
											ContentUtils.showMsg(activity, "删除成功");
											notiryTv_add();
										}
									});
						} else if(tab==TAB.COMBO) {
							String id = combos.get(position).getId();
							RequestParams params = new RequestParams();
							params.put("id", id);
							api.post("/product/combo/delete/", params,
									new MezoneResponseHandler<String>(activity) {
										@Override
										public void onSuccess(String result) {
											combos.remove(position);
											adapter.closeItem(position);
											adapter.notifyDataSetChanged();
											ContentUtils.showMsg(activity, "删除成功");
											notiryTv_add();
										}
									});
						}
					}

					@Override
					public void onNegativeClick() {
					}
				});
	}

	/**
	 * The category tab allows adding while there are fewer than 12 categories; at 12 or more it
	 * hides the button and shows the limit message. The combo tab opens ComboDealsActivity in add
	 * mode.
	 */
	public void tv_add(View v) {
		if(tab==TAB.PRODUCTTYPE) {
			if (pTypes.size() < 12) {
				editProductName(-1, null);
			} else {
				tv_add.setVisibility(View.GONE);
				ContentUtils.showMsg(activity, "分类达上限");
			}
		} else if(tab==TAB.COMBO){
			Intent intent=new Intent(this, ComboDealsActivity.class);
			intent.putExtra("is_add_combo", true);
			startActivityForResult(intent, REQUEST_ADDCOMBO);
		}
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		closeAllSwipeItem();
		// Every branch reloads whichever tab is currently shown from page 1, not necessarily the
		// tab the request came from.
		if(requestCode == REQUEST_ADDCOMBO && resultCode == RESULT_OK) {
			fetchData(true);
		} else if(requestCode == REQUEST_EDITCARD && resultCode == RESULT_OK) {
			fetchData(true);
		} else if(requestCode == REQUEST_EDITCOMBO && resultCode == RESULT_OK) {
			fetchData(true);
		}
	}
	protected void onResume() {
		super.onResume();
		// Collapses rows that were left swiped open when returning to this screen.
		closeAllSwipeItem();
	}

	private void closeAllSwipeItem() {
		// The null checks cover the time before an adapter is chosen and the case of no open rows.
		if(adapter!=null && adapter.getOpenItems()!=null) {
			for (int p : adapter.getOpenItems()) {
				adapter.closeItem(p);
			}
		}
	}
}
