/*
 * Shows a fixed three-slot list of union shops loaded from "/alliance/alliance/". An empty slot
 * opens shop selection with the number of free slots, and a filled slot opens the shop detail in a
 * mode chosen from its status. A count from "/alliance/apply/count/" drives a banner that opens
 * the incoming request list. The banner is hidden when there are no requests or all slots are
 * filled. An OK result from any of the three child screens reloads everything.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.ShopApply;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联营店铺列表
 *
 */
@EActivity(R.layout.fm_shopunion_shops)
public class ShopUnionShopsFragment extends Mezone3BaseFragment {
  @AbIocView
  ListView lst_union_shops;
  /**
   * Clicks on the banner are routed to gotoRequestList.
   */
  @AbIocView(click = "gotoRequestList")
  TextView tv_union_request;
  ShopUnionAdapter shopUnionAdapter;
  static final int REQUEST_SHOPDETAIL = 1001;
  static final int REQUEST_APPLYTOME = 1002;
  static final int REQUEST_SELECTSHOP = 1003;

  ArrayList<ShopApply> applyList;
  /**
   * Starts at zero, so the banner stays hidden until a count arrives.
   */
  int requestCount = 0;
  AdapterView.OnItemClickListener itemListener;
  /**
   * Sets the row count, the free-slot count sent to selection, and the point at which the banner
   * is hidden.
   */
  static final int MAX_UNION_SHOPS = 3;

  @Override
  protected void initData(Bundle savedInstanceState) {
    super.initData(savedInstanceState);
    imageDownloader.setNoImage(R.drawable.icon_defaulthead);
    imageDownloader.setErrorImage(R.drawable.icon_defaulthead);
    itemListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // A null item marks an empty slot. The free-slot count is three minus the shops loaded:
        // with one shop it is 2, and with no list yet it is 3.
        if (shopUnionAdapter.getItem(position) == null) {
          Intent intent = new Intent(act, SelectUnionShopActivity.class);
          int leftShops = MAX_UNION_SHOPS
              - (applyList == null ? 0 : applyList.size());
          intent.putExtra("leftShops", leftShops);
          startActivityForResult(intent, REQUEST_SELECTSHOP);
        } else {
          ShopApply shop = shopUnionAdapter.getItem(position);
          String status = shop.getStatus();
          Intent intent = new Intent(act, UnionShopDetailActivity.class);
          intent.putExtra("shop", shop);
          // "S" opens the detail as an existing union and "W" as a pending application of this
          // shop; any other status opens it with no mode extra.
          if (status.equals("S")) {
            intent.putExtra("mode", UnionShopDetailActivity.MODE_UNIONED);
          } else if (status.equals("W")) {
            intent.putExtra("mode", UnionShopDetailActivity.MODE_MYAPPLIED);
          }
          startActivityForResult(intent, REQUEST_SHOPDETAIL);
        }
      }
    };
  }

  @Override
  protected void initView() {
    super.initView();
    shopUnionAdapter = new ShopUnionAdapter();
    lst_union_shops.setAdapter(shopUnionAdapter);
    lst_union_shops.setOnItemClickListener(itemListener);
    fetchData();
  }

  /**
   * The list and count replies can arrive in either order. Both call updateCountTextView, so the
   * banner reflects both values once the second reply is in.
   */
  void fetchData() {
    api.get("/alliance/alliance/", new RequestParams(),
        new MezoneResponseHandler<ArrayList<ShopApply>>(act) {
          @Override
          public void onSuccess(ArrayList<ShopApply> result) {
            applyList = result;
            shopUnionAdapter.notifyDataSetChanged();
            updateCountTextView();
          }
        });

    api.get("/alliance/apply/count/", new RequestParams(),
        new MezoneResponseHandler<String>(act) {
          @Override
          public void onSuccess(String result) {
            try {
              JSONObject json = new JSONObject(result);
              // A reply without "count" leaves the old count and text in place, and unparsable
              // JSON is only logged.
              if (json.has("count")) {
                requestCount = json.getInt("count");
                tv_union_request.setText("当前有来自" + requestCount
                    + "家店铺的联营请求");
                updateCountTextView();
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        });

    api.get("/alliance/apply/", new RequestParams(),
        new MezoneResponseHandler<ArrayList<ShopApply>>(act) {
          @Override
          public void onSuccess(ArrayList<ShopApply> result) {
          }
        });

  }

  /**
   * Visibility follows the count first, then full slots override it. For example, a count of 2
   * with one shop shows the banner, while a count of 2 with three shops hides it.
   */
  void updateCountTextView() {
    if (requestCount > 0) {
      tv_union_request.setVisibility(View.VISIBLE);
    } else {
      tv_union_request.setVisibility(View.GONE);
    }

    if (applyList != null && applyList.size() >= MAX_UNION_SHOPS) {
      tv_union_request.setVisibility(View.GONE);
    }
  }

  public void gotoRequestList(View v) {
    Intent intent = new Intent(act, ShopUnionRequestActivity.class);
    startActivityForResult(intent, REQUEST_APPLYTOME);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // All three request codes lead to the same reload, and non-OK results change nothing.
    if (requestCode == REQUEST_SHOPDETAIL && resultCode == RESULT_OK) {
      fetchData();
    } else if (requestCode == REQUEST_APPLYTOME && resultCode == RESULT_OK) {
      fetchData();
    } else if (requestCode == REQUEST_SELECTSHOP && resultCode == RESULT_OK) {
      fetchData();
    }
  }

  class ShopUnionAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      // Always three rows, so missing shops appear as placeholder slots.
      return MAX_UNION_SHOPS;
    }

    @Override
    public ShopApply getItem(int position) {
      ShopApply result = null;
      // A position past the list's end yields null, the empty-slot marker. Items beyond the third
      // are never shown because getCount is fixed at three.
      if (applyList != null && applyList.size() > position) {
        result = applyList.get(position);
      }
      return result;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.adapter_union_shop, null);
      }
      ShopApply s = getItem(position);
      View rl_icon = AbViewHolder.get(convertView, R.id.rl_icon);
      ImageView img_shop_icon = AbViewHolder.get(convertView,
          R.id.img_shop_icon);
      TextView tv_shop_name = AbViewHolder.get(convertView, R.id.tv_shop_name);
      TextView tv_united = AbViewHolder.get(convertView, R.id.tv_united);
      // An empty slot hides the icon and status and is named by position, with a suffix for each
      // of rows 0, 1 and 2.
      if (s == null) {
        rl_icon.setVisibility(View.GONE);
        tv_united.setVisibility(View.GONE);
        String name = "联营店铺";
        if (position == 0) {
          name += "一";
        } else if (position == 1) {
          name += "二";
        } else if (position == 2) {
          name += "三";
        }
        tv_shop_name.setText(name);
      } else {
        rl_icon.setVisibility(View.VISIBLE);
        tv_united.setVisibility(View.VISIBLE);
        imageDownloader.display(img_shop_icon, s.getLogo_thumbnails());
        tv_shop_name.setText(s.getName());
        // An unknown status clears the label so a recycled row does not keep the previous shop's
        // text.
        String status = s.getStatus();
        if (status.equals("S")) {
          tv_united.setText("已联营");
        } else if (status.equals("W")) {
          tv_united.setText("已申请");
        } else {
          tv_united.setText("");
        }
      }
      return convertView;
    }

  }

}
