/*
 * Lists the shops that have applied to join this shop, loaded from "/alliance/apply/" into the
 * list field that the adapter reads through getList. Tapping a row opens the shop detail in
 * apply-to-me mode. If the detail returns OK, or an application is accepted from a row's icon, the
 * screen sets OK and closes so its caller can reload. A cancelled detail reloads the list here
 * instead.
 */
package com.peltetec.mezone.b.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.adapter.SimpleListAdapter2;
import com.peltetec.mezone.b.bean.ShopApply;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.act_shop_union_request)
public class ShopUnionRequestActivity extends MeZone3BaseActivity {
  static final String[] TITLE = new String[] {"联营请求店铺"};
  /**
   * Request code for the detail screen, matched in onActivityResult.
   */
  static final int REQUEST_DETAIL = 1001;
  @AbIocView
  ListView lst_shops_request;
  ShopUnionRequestAdapter adapter;
  /**
   * Null until the first reply arrives. Each reply replaces the whole reference, and
   * notifyDataSetChanged then makes the adapter read the new list.
   */
  ArrayList<ShopApply> list;

  @Override
  protected void initData(Bundle savedInstanceState) {
    super.initData(savedInstanceState);
  }

  @Override
  protected void initView() {
    super.initView();
    adapter = new ShopUnionRequestAdapter(activity);
    lst_shops_request.setAdapter(adapter);
    lst_shops_request.setOnItemClickListener(this);
    // Not a refresh, so a cached copy may show before the network reply.
    fetchApplyToMeList(false);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    super.onItemClick(parent, view, position, id);
    Intent intent = new Intent(activity, UnionShopDetailActivity.class);
    // The detail gets the tapped application and the apply-to-me mode, and its result is routed
    // back through REQUEST_DETAIL.
    intent.putExtra("shop", adapter.getItem(position));
    intent.putExtra("mode", UnionShopDetailActivity.MODE_APPLYTOME);
    startActivityForResult(intent, REQUEST_DETAIL);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // OK is passed on to this screen's caller and the screen closes; CANCELED refetches the list;
    // other result codes are ignored.
    if (requestCode == REQUEST_DETAIL) {
      if (resultCode == RESULT_OK) {
        setResult(RESULT_OK);
        finish();
      } else if (resultCode == RESULT_CANCELED) {
        fetchApplyToMeList(true);
      }
    }
  }

  /**
   * On a refresh the cached reply is skipped, so the list on screen is not briefly replaced by
   * older cached data. The network reply always replaces it.
   */
  void fetchApplyToMeList(final boolean isRefresh) {
    api.get("/alliance/apply/", new RequestParams(),
        new MezoneResponseHandler<ArrayList<ShopApply>>(activity) {
          @Override
          public boolean onCacheSuccess(ArrayList<ShopApply> result) {
            // Returning true happens whether or not the cached list was used.
            if (!isRefresh) {
              list = result;
              adapter.notifyDataSetChanged();
            }
            return true;
          }

          @Override
          public void onSuccess(ArrayList<ShopApply> result) {
            list = result;
            adapter.notifyDataSetChanged();
          }
        });
  }

  /**
   * Sends the application's id to the agree endpoint. On success it shows a message, hides that
   * row's accept icon, and closes the screen with OK, like an accepted detail.
   */
  void acceptApply(final ShopApply s, final ImageView iv) {
    final RequestParams map = new RequestParams();
    map.put("id", s.getId());
    api.post("/alliance/alliance/agree/", map,
        new MezoneResponseHandler<String>(activity) {
          @Override
          public void onSuccess(String result) {
            ContentUtils.showMsg(activity, "已接受申请");
            iv.setVisibility(View.GONE);
            setResult(RESULT_OK);
            finish();
          }
        });
  }

  /**
   * Adapter whose rows come from the activity's list field.
   */
  class ShopUnionRequestAdapter extends SimpleListAdapter2<ShopApply> {
    public ShopUnionRequestAdapter(Context context) {
      super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = View.inflate(activity,
            R.layout.adapter_shop_union_request, null);
      }
      ImageView iv_head = AbViewHolder.get(convertView, R.id.iv_head);
      TextView tv_name = AbViewHolder.get(convertView, R.id.tv_name);
      TextView tv_mainsubject = AbViewHolder.get(convertView,
          R.id.tv_mainsubject);
      TextView tv_distance = AbViewHolder.get(convertView, R.id.tv_distance);
      final ImageView iv_accept = AbViewHolder.get(convertView,
          R.id.iv_accept);
      // The item is looked up per bind, so a recycled row always shows the application at its
      // current position.
      final ShopApply s = getItem(position);
      imageDownloader.display(iv_head, s.getLogo_thumbnails());
      tv_name.setText(s.getName());
      tv_mainsubject.setText(s.getIndustry());
      // A null or zero distance hides the label; any other shows it again in a recycled row.
      if (s.getDistance() == null || s.getDistance().intValue() == 0) {
        tv_distance.setVisibility(View.INVISIBLE);
      } else {
        tv_distance.setVisibility(View.VISIBLE);
        tv_distance.setText("距离" + s.getDistance() + "米");
      }
      // A new listener is set on every bind so the click accepts this position's application, not
      // the one the recycled view showed before.
      iv_accept.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          acceptApply(s, iv_accept);
        }
      });
      return convertView;
    }

    @Override
    public List<? extends ShopApply> getList() {
      return list;
    }
  }
}
