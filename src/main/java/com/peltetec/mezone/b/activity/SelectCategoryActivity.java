/*
 * Lets the user pick up to three categories within one industry from a server list, marking each
 * picked row with a check mark. initData makes sure the selection list exists. initView wires the
 * adapter and tap handler, then starts the fetch. Each tap toggles a row in categoryList, which
 * getView reads back to draw the marks. The title's right action sets RESULT_OK and closes the
 * screen, leaving categoryList holding the picks.
 */
package com.peltetec.mezone.b.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.Category;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择主营类别
 */
@EActivity(R.layout.act_selectindustry)
public class SelectCategoryActivity extends MeZone3BaseActivity {

    static final String[] TITLE = new String[]{"主营类别", "确定"};

    @ActivityArg
    String industry_id;
    @ActivityArg
    ArrayList<Category> categoryList;

    @AbIocView(id = R.id.lv_industry)
    ListView lv_industry;
    /**
     * Rows shown on screen, replaced wholesale by each successful fetch; selected items live
     * separately in categoryList and are matched by id, not by object.
     */
    List<Category> list = new ArrayList<Category>();
    SelectCategoryAdapter adapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Treats a missing argument as an empty selection, so the toggle and draw loops can
        // iterate it without a null check.
        if (categoryList == null) {
            categoryList = new ArrayList<Category>();
        }
    }

    protected void fetchData() {
        RequestParams params = new RequestParams();
        params.put("industry", industry_id);
        // Asks for the categories of the industry id passed in; on success the old rows are
        // dropped before the new ones are added, so repeated fetches do not duplicate entries.
        api.get("/industry/category/", params, new MezoneResponseHandler<List<Category>>(activity) {
            public void onSuccess(List<Category> result) {
                list.clear();
                list.addAll(result);
                adapter.notifyDataSetChanged();
            }
        });
    }


    protected void initView() {
        super.initView();
        adapter = new SelectCategoryAdapter();
        lv_industry.setAdapter(adapter);
        lv_industry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.checkPosition(position);
            }
        });
        // Runs after the adapter is assigned because the success callback calls
        // adapter.notifyDataSetChanged.
        fetchData();
    }

    @Override
    protected void onTitleRightClick() {
        setBack();
        super.onTitleRightClick();
        finish();
    }

    protected void setBack() {
        setResult(RESULT_OK);
    }

    class SelectCategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Category getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = mInflater.inflate(R.layout.item_selectindustry, null);
            }
            Category c = getItem(position);
            TextView tv = AbViewHolder.get(v, R.id.tv_name);
            tv.setText(c.getName());
            // Clears any mark left on a recycled row before deciding whether this category is
            // selected.
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // A row is marked when any selected category shares its id; the loop stops at the
            // first match.
            for (Category tc : categoryList) {
                if (tc.getId().equals(c.getId())) {
                    tv.setCompoundDrawablePadding(100);
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hook, 0);
                    break;
                }
            }
            return v;
        }

        /**
         * Toggles one category: a selected one is removed, and an unselected one is added only
         * while fewer than three are chosen. With three selected, tapping a fourth changes nothing
         * and no refresh happens; tapping one of the three removes it and leaves two.
         */
        public void checkPosition(int position) {
            Category c = getItem(position);
            boolean contained = false;
            for (Category tc : categoryList) {
                if (tc.getId().equals(c.getId())) {
                    contained = true;
                    // The break right after removing means the for-each iterator is never advanced
                    // over the changed list.
                    categoryList.remove(tc);
                    break;
                }
            }
            if (contained) {
                notifyDataSetChanged();
            } else {
                if (categoryList.size() < 3) {
                    categoryList.add(c);
                    notifyDataSetChanged();
                }
            }
        }

    }
}
