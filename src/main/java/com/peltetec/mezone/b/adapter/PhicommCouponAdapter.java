/*
 * Feeds an expandable list that always has one group, whose children are the coupon items stored
 * under the "phicomm" key of the map passed to setData. The group row and the pinned header of
 * PhicommSalesInfoListView both carry two filter labels. Tapping a label opens a popup listing
 * phoneFilters or codeFilters, and choosing an entry closes the popup and reports the name, list
 * type and index to IOnCouponFilterListener. A map of per-key flags, reconciled on each setData,
 * records whether a group is expanded, and getContactsHeaderState reads it to pick the header
 * state. setData must run before group status is read or set, since those calls index keys and
 * flag.
 */
package com.peltetec.mezone.b.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.PhicommCouponItem;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.PhicommSalesInfoListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhicommCouponAdapter extends BaseExpandableListAdapter implements PhicommSalesInfoListView.PhicommHeaderAdapter {
    private Context context;
    /**
     * Keyed lists of coupons; only the list under "phicomm" is shown, as the children of the
     * single group.
     */
    private Map<String, ArrayList<PhicommCouponItem>> couponData; // 优惠券数据
    /**
     * Maps each entry of keys to an Integer: 0 when that group is collapsed and 1 when expanded,
     * as read by getContactsHeaderState.
     */
    private Map<String, Object> flag = null;//标识哪个可以展开
    private ArrayList<String> keys;
    /**
     * Set by the first getContactsHeaderState call, which returns 0 without looking at the
     * positions.
     */
    private boolean isInited = false;
    private ArrayList<String> phoneFilters;// "手机型号"过滤器
    private ArrayList<String> codeFilters;// "码类型"过滤器
    /**
     * Holds the popup created last, so the entry click handler can dismiss it; each
     * showMobileFilterPop call replaces it.
     */
    private PopupWindow popMobileFilter;
    /**
     * Sizes popups at 40% of this width, places the code type popup at its midpoint and splits
     * header taps into left and right halves.
     */
    private int screenWidth;
    /**
     * When null or empty, the group row shows the fixed all-models label instead.
     */
    private String phone_model;
    private String code_type;
    IOnCouponFilterListener onCouponFilterListener;

    public PhicommCouponAdapter(Context context, IOnCouponFilterListener onCouponFilterListener) {
        this.context = context;
        this.onCouponFilterListener = onCouponFilterListener;
    }


    /**
     * Makes a shallow copy of the map into a synchronized HashMap, so later puts on the caller's
     * map do not reach the adapter, though the coupon lists inside stay shared; keys and both
     * filter lists are kept by reference. setFlags then reconciles the expansion flags with the
     * new keys.
     */
    public void setData(Map<String, ArrayList<PhicommCouponItem>> data, ArrayList<String> keys, ArrayList<String> phoneFilters, ArrayList<String> codeFilters, String phone_model, String code_type, int screenWidth) {
        this.couponData = Collections.synchronizedMap(new HashMap<String, ArrayList<PhicommCouponItem>>(data));
        this.keys = keys;
        this.phoneFilters = phoneFilters;
        this.codeFilters = codeFilters;
        this.screenWidth = screenWidth;
        if (couponData == null) {
            couponData = Collections.synchronizedMap(new HashMap<String, ArrayList<PhicommCouponItem>>());
            this.keys = new ArrayList<>();
        }
        this.phone_model = phone_model;
        this.code_type = code_type;
        setFlags();
    }

    /**
     * Only stores the value; the label changes the next time getGroupView binds the row.
     */
    public void setPhoneModel(String phone_model) {
        this.phone_model = phone_model;
    }

    public void setCodeType(String code_type) {
        this.code_type = code_type;
    }

    /**
     * On the first call every key starts at 0 and the first key at 1, so keys must hold at least
     * one entry then. Later calls keep the status of keys still present, give new keys 0 and drop
     * the rest: flags {a:1, b:0} with keys [b, c] become {b:0, c:0}.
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
        // Exactly one group; its expansion status lives in flag under keys.get(0).
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero when there is no map or no "phicomm" entry; this count also drives the last-child
        // check in getContactsHeaderState.
        return couponData == null ? 0 : (couponData.containsKey("phicomm") ? couponData.get("phicomm").size() : 0);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null instead of indexing an empty list; a non-empty list is indexed directly, so
        // childPosition must be below its size.
        return couponData == null ? null : (couponData.containsKey("phicomm") ? (couponData.get("phicomm").size() > 0 ? couponData.get("phicomm").get(childPosition) : null) : null);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0, in line with hasStableIds returning false.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup
            parent) {
        // A recycled row comes back with old labels and listeners, so both are set again on every
        // bind.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_phicomm_coupon_group, null);
        }

        TextView tvPhoneType = (TextView) convertView.findViewById(R.id.mobile_type);
        if (TextUtils.isEmpty(phone_model)) tvPhoneType.setText("全部机型");
        else
            tvPhoneType.setText(phone_model);
        TextView tvCodeType = (TextView) convertView.findViewById(R.id.coupon_type);
        if (TextUtils.isEmpty(code_type)) tvCodeType.setText("全部码类型");
        else
            tvCodeType.setText(code_type);

        // The row itself is the popup anchor, captured as a final local for the click listeners.
        final View view = convertView;
        RelativeLayout rltMobileType = (RelativeLayout) convertView.findViewById(R.id.layout_mobile_type);
        RelativeLayout rltCouponType = (RelativeLayout) convertView.findViewById(R.id.layout_coupon_type);

        rltMobileType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offset 0 drops the popup right below the row; type 0 opens the phone model list.
                showMobileFilterPop(view, 0, 0);
            }
        });

        rltCouponType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 opens the code type list, which is placed under the right half of the
                // row.
                showMobileFilterPop(view, 0, 1);
            }
        });

        return convertView;


    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup
            parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // New rows store a ViewHolder in their tag, so recycled rows skip the findViewById
            // lookups.
            convertView = View.inflate(context, R.layout.item_phicomm_combo_product, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_phicomm_coupon_name = (TextView) convertView.findViewById(R.id.tv_phicomm_coupon_name);
            viewHolder.usedOrDate = (TextView) convertView.findViewById(R.id.usedordate);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Only reached for positions below getChildrenCount, which is nonzero only when the
        // "phicomm" list exists, so this lookup finds a list.
        PhicommCouponItem phicommCouponItem = couponData.get("phicomm").get(childPosition);
        viewHolder.tv_phicomm_coupon_name.setText(phicommCouponItem.getCode());
        // status must parse as an integer or this throws. Only 3 and 4 set a text; any other value
        // clears it, so a reused row does not keep the text of the item it showed before.
        if(Integer.parseInt(phicommCouponItem.status) == 3 ){
            viewHolder.usedOrDate.setText("立即使用");
        }else if(Integer.parseInt(phicommCouponItem.status) == 4){
            viewHolder.usedOrDate.setText(phicommCouponItem.getTime());
        }else{
            viewHolder.usedOrDate.setText("");
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /*************************************************************************************************************************
     * 	实现 PhicommSalesInfoListView.PhicommHeaderAdapter 接口
     ************************************************************************************************************************/
    @Override
    public int getContactsHeaderState(int groupPosition, int childPosition) {
        // The very first query returns 0 whatever the positions are; later queries are evaluated
        // normally.
        if (!isInited) {
            isInited = true;
            return 0;
        }

        if (groupPosition == -1 && childPosition == -1) {
            return 0;// 重置状态
        }

        // With 6 children and the group expanded (status 1), childPosition 5 gives 2 and
        // childPosition 2 gives 1; with the group collapsed, childPosition -1 gives 2 and any
        // other gives 1.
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

        // Negative group positions other than the (-1, -1) pair also give 0.
        return 0;
    }

    @Override
    public void configureContactsHeader(final View header, int groupPosition, int childPosition, int alpha) {
        // The pinned header is a separate view from the group row, so it gets its own listeners,
        // and its popups are pushed down by getLengthPx(115, context) instead of 0.
        RelativeLayout rltMobileType = (RelativeLayout) header.findViewById(R.id.layout_mobile_type);
        RelativeLayout rltCouponType = (RelativeLayout) header.findViewById(R.id.layout_coupon_type);
        rltMobileType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMobileFilterPop(header, ContentUtils.getLengthPx(115, context), 0);

            }
        });

        rltCouponType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMobileFilterPop(header, ContentUtils.getLengthPx(115, context), 1);

            }
        });
    }

    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        // With a single group the position is 0, so the status is stored under keys.get(0).
        flag.put(keys.get(groupPosition), status);
    }

    @Override
    public int getGroupClickStatus(int groupPosition) {
        // Unboxes the stored Integer, so the key must exist in flag; setFlags gives each key an
        // entry.
        return (Integer) flag.get(keys.get(groupPosition));
    }

    @Override
    public void onHeaderClicked(View header, int groupPosition, int x, int y) {
        // Splits the header by tap position: with screenWidth 1080, x = 300 is below 540 and opens
        // the phone model list, while x = 700 opens the code type list.
        if (x < screenWidth / 2)
            showMobileFilterPop(header, ContentUtils.getLengthPx(115, context), 0);
        else
            showMobileFilterPop(header, ContentUtils.getLengthPx(115, context), 1);
    }

    /**
     * Builds a new popup on every call. Type 0 lists phoneFilters and returns early when that list
     * is null or empty; type 1 lists codeFilters. The type is captured by the list adapter, so the
     * rows and getList read the same list.
     */
    private void showMobileFilterPop(View view, int offsetY, final int type) {
        if (type == 0 && (phoneFilters == null || phoneFilters.size() == 0)) return;
        // Width is 40% of screenWidth, cut to an int, so 1080 gives 432 pixels; the height wraps
        // the list.
        popMobileFilter = new PopupWindow((int) (screenWidth * 0.4), LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout lltWindow = (LinearLayout) View.inflate(context, R.layout.phicomm_coupon_popupwindow, null);
        ListView lst = (ListView) lltWindow.findViewById(R.id.lv);
        popMobileFilter.setContentView(lltWindow);
        SimpleListAdapter2<String> adapter = new SimpleListAdapter2<String>(context) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.adapter_phicomm_phone_filter, null);
                }
                String name = "";
                if (type == 0) name = phoneFilters.get(position);
                else if (type == 1) name = codeFilters.get(position);
                final String nameTemp = name;
                TextView tvPhoneTypeName = (TextView) convertView.findViewById(R.id.tv_phone_type_name);
                tvPhoneTypeName.setText(name);
                tvPhoneTypeName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is closed before the listener runs, so the listener sees it
                        // already dismissed.
                        if (popMobileFilter != null && popMobileFilter.isShowing()) {
                            popMobileFilter.dismiss();
                        }
                        if (onCouponFilterListener != null) {
                            onCouponFilterListener.onFilterClicked(nameTemp, type, position);
                        }
                    }
                });
                return convertView;
            }

            @Override
            public List<? extends String> getList() {
                // Any type other than 0 or 1 yields null.
                return type == 0 ? phoneFilters : type == 1 ? codeFilters : null;
            }
        };
        lst.setAdapter(adapter);
        popMobileFilter.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_phicomm_sale_info_window));
        // With a background set, focusable and outside-touchable, a tap outside the popup closes
        // it.
        popMobileFilter.setFocusable(true);
        popMobileFilter.setOutsideTouchable(true);
        // Type 1 is shifted right by half the screen width so it lines up with the right-hand
        // filter; other types are never shown.
        if (type == 0) popMobileFilter.showAsDropDown(view, 0, offsetY);
        else if (type == 1) popMobileFilter.showAsDropDown(view, screenWidth / 2, offsetY);
    }

    // 供外部调用得接口
    public interface IOnCouponFilterListener {
        /**
         * name is the chosen entry's text, type is 0 for the phone model list and 1 for the code
         * type list, and position is the entry's index in that list.
         */
        void onFilterClicked(String name, int type, int position);
    }


    /**
     * Caches the two TextViews of a coupon row and is stored as the row's tag.
     */
    static class ViewHolder{
        TextView usedOrDate;
        TextView tv_phicomm_coupon_name;
    }
}
