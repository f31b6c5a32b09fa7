/*
 * Shows a paged list of union flow records from "/alliance/dealtrack/" with pull-to-refresh and
 * load-more. A refresh replaces the rows from page 1, while load-more appends the next page. The
 * last reply is kept in listTrack: its has_next flag stops further load-more requests, and its
 * item count goes into the title. page holds the next page number to request.
 */
package com.peltetec.mezone.b.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.adapter.SimpleListAdapter2;
import com.peltetec.mezone.b.bean.ListUnionTrack;
import com.peltetec.mezone.b.bean.UnionTrack;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.act_union_flow)
public class UnionFlowActivity extends MeZone3BaseActivity {
  static final String[] TITLE = new String[] {"联营流量"};
  @AbIocView
  ListView lv_list;
  @AbIocView
  AbPullToRefreshView ptr_pull;
  UnionFlowAdapter unionFlowAdapter;
  ArrayList<UnionTrack> list = new ArrayList<UnionTrack>();
  ListUnionTrack listTrack;
  /**
   * The next page for load-more. After the first refresh reply it is 2.
   */
  int page = 1;

  @Override
  protected void initData(Bundle savedInstanceState) {
    super.initData(savedInstanceState);
  }

  @Override
  protected void initView() {
    super.initView();
    initPullView();
    unionFlowAdapter = new UnionFlowAdapter(activity);
    lv_list.setAdapter(unionFlowAdapter);
    fetchData(true);
  }

  void initPullView() {
    ptr_pull.setPullRefreshEnable(true);
    ptr_pull.setLoadMoreEnable(true);
    ptr_pull.getHeaderView().setHeaderProgressBarDrawable(
        this.getResources().getDrawable(R.drawable.anim_progress));
    ptr_pull.getFooterView().setFooterProgressBarDrawable(
        this.getResources().getDrawable(R.drawable.anim_progress));
    ptr_pull.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
      @Override
      public void onHeaderRefresh(AbPullToRefreshView view) {
        fetchData(true);
      }
    });
    ptr_pull.setOnFooterLoadListener(new OnFooterLoadListener() {
      @Override
      public void onFooterLoad(AbPullToRefreshView view) {
        // The no-argument overload is the load-more path.
        fetchData();
      }
    });
  }

  void notifyTitleChanged() {
    String title = "联营流量";
    // Before any reply the title has no count; after one it reads as the title followed by the
    // total in brackets.
    if (listTrack != null) {
      title += "(" + listTrack.getNum_items() + ")";
    }
    getTitlebar().getTv_title().setText(title);
  }

  protected void fetchData() {
    fetchData(false);
  }

  protected void fetchData(final boolean isRefreshing) {
    // Load-more ends early and closes the footer when the last reply has no next page. Before any
    // reply listTrack is null, so the request goes ahead. A refresh always sends a request.
    if (!isRefreshing) {
      if (listTrack != null && !listTrack.isHas_next()) {
        hideFreshView(isRefreshing);
        return;
      }
    }
    final RequestParams rp = new RequestParams();
    // A refresh asks for page 1; page goes back only with its reply, so after a failed refresh
    // load-more still asks for the page after the rows shown.
    rp.put("page", isRefreshing ? 1 : page);
    api.get("/alliance/dealtrack/", rp,
        new MezoneResponseHandler<ListUnionTrack>(activity) {
          @Override
          public void onSuccess(ListUnionTrack result) {
            listTrack = result;
            notifyTitleChanged();
            // A refresh reply clears the rows and resets page to 1, and the increment makes it 2.
            // A load-more reply for page 2 then leaves it at 3.
            if (isRefreshing) {
              list.clear();
              page = 1;
            }
            page++;
            // The rows of this reply are appended after any already shown.
            list.addAll(listTrack.getItems());
            unionFlowAdapter.notifyDataSetChanged();
          }

          @Override
          public void onFinish() {
            super.onFinish();
            hideFreshView(isRefreshing);
          }
        });
  }

  /**
   * Refreshes end the header spinner and load-more ends the footer spinner.
   */
  protected void hideFreshView(boolean isRefreshing) {
    if (isRefreshing) {
      ptr_pull.onHeaderRefreshFinish();
    } else {
      ptr_pull.onFooterLoadFinish();
    }
  }

  class UnionFlowAdapter extends SimpleListAdapter2<UnionTrack> {
    public UnionFlowAdapter(Context context) {
      super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = View.inflate(activity,
            R.layout.adapter_union_flow, null);
      }
      ImageView img_icon = AbViewHolder.get(convertView, R.id.img_icon);
      TextView tv_name = AbViewHolder.get(convertView, R.id.tv_name);
      TextView tv_date = AbViewHolder.get(convertView, R.id.tv_date);
      TextView tv_from = AbViewHolder.get(convertView, R.id.tv_from);
      // Each row shows the record's avatar, nickname, time of use and source business name.
      UnionTrack item = getItem(position);
      imageDownloader.display(img_icon, item.getAvatar());
      tv_name.setText(item.getNickname());
      tv_date.setText(item.getUsed_time());
      tv_from.setText(item.getFrom_business_name());
      return convertView;
    }

    /**
     * The adapter reads the activity's list, so the appends and clears in fetchData are seen after
     * notifyDataSetChanged.
     */
    @Override
    public List<? extends UnionTrack> getList() {
      return list;
    }
  }

}
