/*
 * Lets the shop choose up to three tags from the full tag list and saves the choice. fetchData
 * loads all tags and the current selection into two lists, and each list is shown by its own
 * TagsAdapter. Tapping a tag in the full list adds it to the selection if it is not already there
 * and fewer than three are chosen. Tapping a selected tag removes it, and both actions set
 * hasModified. The right title button finishes without a request when nothing changed, refuses an
 * empty selection, and otherwise posts the comma-joined IDs and finishes on success.
 */
package com.peltetec.mezone.b.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.custom.vg.list.CustomAdapter;
import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.ListShopTag;
import com.peltetec.mezone.b.bean.ShopTag;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.act_shoptag)
public class ShopTagActivity extends MeZone3BaseActivity {
    final static String[] TITLE = { "店铺标签", "保存" };
    @AbIocView
    CustomListView clv_tags, clv_select;
    /**
     * listSelect holds what gets saved. Both lists are bound to their adapters by reference, so
     * they are changed in place and never replaced.
     */
    ArrayList<ShopTag> listTags, listSelect;
    TagsAdapter tagsAdapter, selectAdapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        listTags = new ArrayList<ShopTag>();
        listSelect = new ArrayList<ShopTag>();
        // Type 0 draws the unselected background and -1 the selected one.
        tagsAdapter = new TagsAdapter(listTags, 0);
        selectAdapter = new TagsAdapter(listSelect, -1);
    }

    @Override
    protected void initView() {
        super.initView();
        clv_tags.setDividerHeight(10);
        clv_tags.setDividerWidth(10);
        clv_tags.setAdapter(tagsAdapter);
        clv_tags.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // The limit is checked before duplicates, so with three chosen, tapping a tag that
                // is already selected still shows the limit message.
                if (listSelect.size() < 3) {
                    ShopTag tag = listTags.get(position);
                    boolean isContain = false;
                    // Tags count as the same when their IDs are equal, not when they are the same
                    // object.
                    for (ShopTag t : listSelect) {
                        if (t.getId().equals(tag.getId()))
                            isContain = true;
                    }
                    if (!isContain) {
                        listSelect.add(tag);
                        selectAdapter.notifyDataSetChanged();
                        hasModified = true;
                    }
                } else {
                    ContentUtils.showMsg(activity, "店铺标签不能超过3个");
                }

            }

        });

        clv_select.setDividerHeight(10);
        clv_select.setDividerWidth(10);
        clv_select.setAdapter(selectAdapter);
        clv_select.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // The position indexes listSelect directly, because selectAdapter shows that list
                // in order.
                listSelect.remove(position);
                selectAdapter.notifyDataSetChanged();
                hasModified = true;

            }

        });

        fetchData();

    }

    void fetchData() {
        api.get("/business/businesstag/", new RequestParams(),
                new MezoneResponseHandler<ListShopTag>(activity) {

                    @Override
                    public void onSuccess(ListShopTag result) {
                        // Clearing before adding replaces both lists with the server's data;
                        // hasModified is not reset by this refresh.
                        listTags.clear();
                        listSelect.clear();
                        listTags.addAll(result.getAll_tags());
                        listSelect.addAll(result.getSelected_tags());
                        tagsAdapter.notifyDataSetChanged();
                        selectAdapter.notifyDataSetChanged();
                    }

                });
    }

    @Override
    protected void onTitleRightClick() {
        // Without a change no request is sent, so an empty server-side selection can be left as it
        // is.
        if (!hasModified)
            finish();
        else {
            if (listSelect.size() != 0) {
                // For example, IDs 3, 7 and 12 build "3,7,12," and the trailing comma is cut to
                // give "3,7,12".
                String ids = "";
                for (ShopTag t : listSelect) {
                    ids += t.getId() + ",";
                }
                if (ids.length() > 1) {
                    ids = ids.substring(0, ids.length() - 1);
                }
                RequestParams map = new RequestParams();
                map.put("tag_ids", ids);
                api.post("/business/businesstag/update/", map,
                        new MezoneResponseHandler<String>(activity) {

                            @Override
                            public void onSuccess(String result) {
                                ContentUtils.showMsg(activity, "保存成功！");
                                finish();
                            }
                        });
            } else {
                ContentUtils.showMsg(activity, "请选择店铺标签");
            }
        }

    }

    /**
     * 显示的tag
     *
     * @param type
     *            0-未选(蓝色)，1-橙色，2-红色，负数-已选择
     * @return 标签视图
     */
    TextView getTextTag(String text, int type) {
        TextView tv = new TextView(activity);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setTextColor(0xffffffff);
        tv.setTextSize(12);
        // A type above 2 leaves resid at 0, and setBackgroundResource(0) removes the background.
        int resid = 0;
        if (type < 0)
            resid = R.drawable.bg_tagblue_selected;
        else if (type == 0)
            resid = R.drawable.bg_tagblue;
        else if (type == 1)
            resid = R.drawable.bg_tagorange;
        else if (type == 2)
            resid = R.drawable.bg_tagred;

        tv.setBackgroundResource(resid);

        return tv;

    }

    /**
     * Holds its list by reference, so notifyDataSetChanged after a change to listTags or
     * listSelect redraws it; item IDs are simply positions.
     */
    class TagsAdapter extends CustomAdapter {

        private List<ShopTag> list;
        private int type;

        public TagsAdapter(List<ShopTag> list, int type) {
            this.list = list;
            this.type = type;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public ShopTag getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses convertView as a TextView and inflates item_tag only when none is given. The
            // background depends only on the sign of type.
            TextView tv = (TextView) convertView;
            if (tv == null)
                tv = (TextView) mInflater.inflate(R.layout.item_tag, null);

            // 负数-已选择，其余-未选
            if (type < 0)
                tv.setBackgroundResource(R.drawable.bg_tagblue_selected);
            else
                tv.setBackgroundResource(R.drawable.bg_tagblue);
            tv.setText(getItem(position).getName());
            return tv;
        }
    }

}
