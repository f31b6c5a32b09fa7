/*
 * Feeds an expandable list with a single group whose children are the sales records under the
 * "phicomm" key, each row showing phone model, discount and creation time. The group row and the
 * pinned header both lead to a phone model filter. Tapping it opens a popup that lists
 * phoneFilters through the inner PhicommPhoneFilterAdapter, and picking an entry closes the popup
 * and reports the name and index to IOnPhicommPhoneTypeClickListener. Per-key expansion flags,
 * reconciled on each setData, drive getContactsHeaderState, and getLengthPx turns a dp size into
 * pixels for the header popup offset.
 */
package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.PhicommSalesRecord;
import com.peltetec.mezone.b.view.PhicommSalesInfoListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PhicommSalesInfoAdapter extends BaseExpandableListAdapter implements PhicommSalesInfoListView.PhicommHeaderAdapter {
    private Context context;
    /**
     * Keyed lists of sales records; only the "phicomm" list is displayed, as the children of the
     * one group.
     */
    private Map<String, ArrayList<PhicommSalesRecord.PhicommCouponCode>> salesInfoData; //销售信息数据
    /**
     * Per-key Integer status, 0 for collapsed and 1 for expanded, which getContactsHeaderState
     * consults.
     */
    private Map<String, Object> flag = null;//标识哪个可以展开
    private ArrayList<String> keys;
    /**
     * Flipped on the first getContactsHeaderState call, which then returns 0 regardless of
     * positions.
     */
    private boolean isInited = false;
    private ArrayList<String> phoneFilters;// "手机型号"过滤器
    /**
     * Most recent popup, kept so a filter entry click can dismiss it; replaced by each
     * showPopWindow call.
     */
    private PopupWindow popFilter;
    /**
     * Sizes the popup at 40% of this width.
     */
    private int screenWidth;
    private String phone_model;
    IOnPhicommPhoneTypeClickListener onPhicommPhoneTypeClickListener;

    public PhicommSalesInfoAdapter(Context context, PhicommSalesInfoListView lv, IOnPhicommPhoneTypeClickListener onPhicommPhoneTypeClickListener) {
        this.context = context;
        this.onPhicommPhoneTypeClickListener = onPhicommPhoneTypeClickListener;
    }


    /**
     * The map is copied shallowly into a synchronized HashMap, so entries added to the caller's
     * map later are not seen, while the record lists, keys and phoneFilters stay shared with the
     * caller. setFlags then carries expansion status over to the new keys.
     */
    public void setData(Map<String, ArrayList<PhicommSalesRecord.PhicommCouponCode>> data, ArrayList<String> keys, ArrayList<String> phoneFilters, String phone_model, int screenWidth) {
        this.salesInfoData = Collections.synchronizedMap(new HashMap<String, ArrayList<PhicommSalesRecord.PhicommCouponCode>>(data));
        this.keys = keys;
        this.phoneFilters = phoneFilters;
        this.screenWidth = screenWidth;
        if (salesInfoData == null) {
            salesInfoData = Collections.synchronizedMap(new HashMap<String, ArrayList<PhicommSalesRecord.PhicommCouponCode>>());
            this.keys = new ArrayList<>();
        }
        this.phone_model = phone_model;
        setFlags();
    }

    /**
     * Stores the model only; the group label picks it up on the next getGroupView.
     */
    public void setPhoneModel(String phone_model) {
        this.phone_model = phone_model;
    }

    /**
     * The first call marks every key 0 and the first key 1, so keys needs at least one entry then.
     * Later calls keep known keys' status and give new keys 0: flags {x:1} with keys [x, y] become
     * {x:1, y:0}.
     */
    private void setFlags() {
        if (flag == null) {
            flag = new HashMap<String, Object>();
            for (int i = 0; i < keys.size(); i++) {
                flag.put(keys.get(i), 0);
            }
            flag.put(keys.get(0), 1);// 第一个可以展开
        } else {
            Map<String, Object> tempFlag = new HashMap<String, Object>();
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                if (flag.get(key) != null) {
                    tempFlag.put(key, flag.get(key));
                } else {
                    tempFlag.put(key, 0);
                }
            }
            flag = tempFlag;
        }
    }

    /*************************************************************************************************************************
     * 	实现 ExpandableListView扩展接口
     ************************************************************************************************************************/
    @Override
    public int getGroupCount() {
        // Always one group; its status is stored under keys.get(0).
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero without a map or a "phicomm" entry; getContactsHeaderState also uses this to find
        // the last child.
        return salesInfoData == null ? 0 : (salesInfoData.containsKey("phicomm") ? salesInfoData.get("phicomm").size() : 0);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Null when the list is missing or empty; otherwise childPosition must be a valid index.
        return salesInfoData == null ? null : (salesInfoData.containsKey("phicomm") ? (salesInfoData.get("phicomm").size() > 0 ? salesInfoData.get("phicomm").get(childPosition) : null) : null);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup
            parent) {
        if (convertView == null) {
            // A recycled row keeps its old label and listeners, so the label and listeners below
            // are reapplied on every bind.
            convertView = View.inflate(context, R.layout.adapter_phicomm_sales_info_group, null);
        }

        final View view = convertView;
        FrameLayout fltPhicommFilter = (FrameLayout) convertView.findViewById(R.id.flt_phicomm_filter);
        TextView tvPhoneType = (TextView) fltPhicommFilter.findViewById(R.id.tv_phicomm_sales_info_phone_type);
        TextView tvSalesTotal = (TextView) convertView.findViewById(R.id.tv_sales_total);
        TextView tvSalesDate = (TextView) convertView.findViewById(R.id.tv_sales_date);

        // An empty or null model shows the fixed all-phones text.
        if (TextUtils.isEmpty(phone_model)) tvPhoneType.setText("全部");
        else
            tvPhoneType.setText(phone_model);

        fltPhicommFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the filter right below the group row, with no vertical offset.
                showPopWindow(view, 0);
            }
        });

        tvSalesTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tvSalesDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup
            parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_phicomm_sales_info_child, null);
        }

        TextView tvPhoneType = (TextView) AbViewHolder.get(convertView, R.id.tv_phone_type);
        TextView tvPhonePrice = (TextView) AbViewHolder.get(convertView, R.id.tv_phone_price);
        TextView tvPhoneSaleDate = (TextView) AbViewHolder.get(convertView, R.id.tv_phone_sale_date);

        // getChildView only runs for positions below getChildrenCount, which is nonzero only when
        // this list exists.
        PhicommSalesRecord.PhicommCouponCode phicommCouponCode = salesInfoData.get("phicomm").get(childPosition);
        tvPhoneType.setText(phicommCouponCode.getPhone_model());
        tvPhonePrice.setText(phicommCouponCode.getDiscount());
        tvPhoneSaleDate.setText(phicommCouponCode.getCreate_time());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are display only and cannot be selected.
        return false;
    }

    /*************************************************************************************************************************
     * 	实现 PhicommSalesInfoListView.PhicommHeaderAdapter 接口
     ************************************************************************************************************************/
    @Override
    public int getContactsHeaderState(int groupPosition, int childPosition) {
        // The first query yields 0 before any flag is read.
        if (!isInited) {
            isInited = true;
            return 0;
        }

        if (groupPosition == -1 && childPosition == -1) {
            return 0;// 重置状态
        }

        // Example: 3 children, expanded group, childPosition 2 gives 2 and 0 gives 1; collapsed
        // group, childPosition -1 gives 2.
        if (groupPosition >= 0) {
            int status = getGroupClickStatus(groupPosition);
            if (status == 0) {// 折叠
                if (childPosition == -1) {
                    return 2;
                }
            } else {// 展开
                if (childPosition == getChildrenCount(groupPosition) - 1) {
                    return 2;// 子项为最后一个
                }
            }
            return 1;
        }

        return 0;
    }

    @Override
    public void configureContactsHeader(View header, int groupPosition, int childPosition, int alpha) {

    }

    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        // With one group, position 0 maps to keys.get(0).
        flag.put(keys.get(groupPosition), status);
    }

    @Override
    public int getGroupClickStatus(int groupPosition) {
        // Unboxing needs an entry for that key, which setFlags creates for every key.
        return (Integer) flag.get(keys.get(groupPosition));
    }

    @Override
    public void onHeaderClicked(View header, int groupPosition, int x, int y) {
        // Any tap on the header opens the phone filter, dropped getLengthPx(115, context) pixels
        // below the header.
        showPopWindow(header, getLengthPx(115, context));
    }

    private void showPopWindow(View view, int offsetY) {
        // Nothing to pick when phoneFilters is null or empty, so no popup is shown.
        if (phoneFilters == null || phoneFilters.size() == 0) return;
        // A fresh popup each time, 40% of screenWidth wide: 720 gives 288 pixels.
        popFilter = new PopupWindow((int) (screenWidth * 0.4), LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout lltWindow = (LinearLayout) View.inflate(context, R.layout.window_phicom_sale_info_filter, null);
        ListView lstFilter = (ListView) lltWindow.findViewById(R.id.lst_phicomm_sale_info_filter);
        PhicommPhoneFilterAdapter adapter = new PhicommPhoneFilterAdapter();
        lstFilter.setAdapter(adapter);
        popFilter.setContentView(lltWindow);
        // An empty BitmapDrawable still counts as a background, which together with focusable and
        // outside-touchable lets a tap outside close the popup.
        popFilter.setBackgroundDrawable(new BitmapDrawable());
        popFilter.setFocusable(true);
        popFilter.setOutsideTouchable(true);
        popFilter.showAsDropDown(view, 0, offsetY);
    }

    /**
     * Lists the phoneFilters entries inside the popup; a tapped entry closes the popup and
     * notifies the listener.
     */
    class PhicommPhoneFilterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the outer phoneFilters at call time, which showPopWindow has checked to be
            // non-empty.
            return phoneFilters.size();
        }

        @Override
        public Object getItem(int position) {
            return phoneFilters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.adapter_phicomm_phone_filter, null);
            }
            // Captured as final for the click handler, which reports this entry and its index.
            final String name = phoneFilters.get(position);
            TextView tvPhoneTypeName = (TextView) convertView.findViewById(R.id.tv_phone_type_name);
            tvPhoneTypeName.setText(name);
            tvPhoneTypeName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before notifying, so the listener runs with the popup closed.
                    if (popFilter != null && popFilter.isShowing()) {
                        popFilter.dismiss();
                    }
                    if (onPhicommPhoneTypeClickListener != null) {
                        onPhicommPhoneTypeClickListener.onPhoneTypeClick(name, position);
                    }
                }
            });

            return convertView;
        }

    }

    // 供外部调用得接口
    public interface IOnPhicommPhoneTypeClickListener {
        /**
         * name is the chosen phone model and position is its index in phoneFilters.
         */
        void onPhoneTypeClick(String name, int position);
    }

    /**
     * Integer dp to pixel conversion relative to the 160 dpi baseline. At 480 dpi, 115 dp gives
     * 115 * 480 / 160 = 345; at 240 dpi, 27600 / 160 = 172.5 is truncated to 172. Multiplying
     * before dividing keeps the integer result as exact as it can be.
     */
    public static int getLengthPx(int dp, Context context) {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        return dp * density / DisplayMetrics.DENSITY_DEFAULT;
    }
}
