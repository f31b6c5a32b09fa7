/*
 * Shows a wholesale cart for editing and submitting (MODE_EDIT), or a past wholesale order
 * read-only (MODE_DETAIL), selected by omode. initData builds the row adapter and calls fetchData,
 * which loads the cart or the order from the server into the shared order field, then fills the
 * header and refreshes the list. In edit mode, quantity changes reprice a line from its wholesale
 * tiers and recompute the header total, deletes go through the server, and the title's right-hand
 * action validates the contact fields and posts the cart as an order.
 */
package com.peltetec.mezone.b.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.ab.view.ioc.AbIocView;
import com.google.gson.Gson;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.adapter.SimpleListAdapter2;
import com.peltetec.mezone.b.bean.WholesaleGoods;
import com.peltetec.mezone.b.bean.WholesaleOrder;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.NumberEditor;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.act_stockorder)
public class WholesalePreOrderActivity extends MeZone3BaseActivity {

    /*
     * 页面模式
     */
    public static final String KEY_MODE = "omode";
    /**
     * Only these two values are handled; initView closes the activity for any other omode.
     */
    public static final int MODE_EDIT = 1001;
    public static final int MODE_DETAIL = 1002;


    @ActivityArg
    int omode;
    /**
     * Order number; it is read only by the detail-mode fetch.
     */
    @ActivityArg
    String sn;

    @AbIocView(layout = R.layout.header_stockorder)
    View headerView;
    @AbIocView(fromView = "headerView")
    TextView tv_orderid;
    @AbIocView(fromView = "headerView")
    TextView tv_price;
    @AbIocView
    ListView lv_list;

    @AbIocView(fromView = "headerView")
    EditText et_name;
    @AbIocView(fromView = "headerView")
    EditText et_phone;
    @AbIocView(fromView = "headerView")
    EditText et_address;

    static final String[] TITLE = {"进货单", "提交订单"};


    /**
     * Null until a fetch succeeds. It is shared by the adapter's getList, the header, the total
     * recomputation, deletion and submit.
     */
    WholesaleOrder order;

    BaseAdapter adapter;


    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // getList picks the cart lines in edit mode and the order's items in detail mode. It reads
        // order on each call, so notifyDataSetChanged after a fetch picks up the new list.
        adapter = new SimpleListAdapter2<WholesaleGoods>(activity) {

            @Override
            public View getView(final int position, View v, ViewGroup parent) {
                // The remark listener is only set when a row view is first inflated; it writes to
                // the item whose position the remark field's tag holds, which each call sets along
                // with the remark text, so a recycled view shows and edits its current row.
                if (v == null) {
                    v = mInflater.inflate(R.layout.item_stockorder_goods, null);

                    final EditText et_remark = AbViewHolder.get(v, R.id.et_remark);
                    if (omode == MODE_EDIT) {
                        et_remark.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                                getItem((Integer) et_remark.getTag()).setDesc(s.toString());
                            }
                        });
                    } else if (omode == MODE_DETAIL) {
                        et_remark.setHint("");
                        et_remark.setEnabled(false);
                    }
                }
                EditText et_remark = AbViewHolder.get(v, R.id.et_remark);
                et_remark.setTag(position);
                // Detail mode shows the server's description. Edit mode shows desc, which the
                // remark watcher writes and submit sends.
                et_remark.setText(omode == MODE_DETAIL ? getItem(position).getDescription() : getItem(position).getDesc());
                TextView tv_name = AbViewHolder.get(v, R.id.tv_name);
                final TextView tv_price = AbViewHolder.get(v, R.id.tv_price);
                NumberEditor ne_number = AbViewHolder.get(v, R.id.ne_number);
                TextView tv_number = AbViewHolder.get(v, R.id.tv_number);
                final TextView tv_amount = AbViewHolder.get(v, R.id.tv_amount);
                ImageView iv_delete = AbViewHolder.get(v, R.id.iv_delete);
                final WholesaleGoods g = getItem(position);

                tv_name.setText(g.getName());

                tv_price.setText(getDouble(Double.valueOf(g.getPrice())) + "元");

                if (omode == MODE_DETAIL) {

                    tv_number.setText(g.getAmount() + "件");
                    ne_number.setVisibility(View.GONE);
                    iv_delete.setVisibility(View.GONE);

                    // In detail mode good_price is shown as the line total next to the quantity.
                    tv_amount.setText(getDouble(Double.valueOf(g.getGood_price())) + "元");

                } else if (omode == MODE_EDIT) {
                    tv_number.setVisibility(View.GONE);
                    // The captured position is this row's at bind time. The total is recomputed on
                    // tap and again in deleteOrderGoods once the server confirms.
                    iv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            deleteItem(position);
                            notifyOrderAmountChanged();
                        }
                    });
                    ne_number.setOnNumberChangedListener(new NumberEditor.OnNumberChangedListener() {
                        @Override
                        public void onNumberChanged(int number) {

                            ArrayList<WholesaleGoods.PfPrice> pf_price = g.getPf_price();
                            float price = getCurrentPrice(number,pf_price);
                            // Zero is getCurrentPrice's "no tier matched" result. Quantity and
                            // line total are then left as they were.
                            if (price == 0) {
                                ContentUtils.showMsg(activity, "获取批发价格失败！");
                            } else {
                                // Line total is unit price times quantity, e.g. 8 × 12 = 96.0,
                                // stored as the string "96.0" for notifyOrderAmountChanged and
                                // submit to parse.
                                float amount = price * number;
                                g.setGood_price(amount + "");
                                g.setAmount(number);
                                tv_price.setText(getDouble(price)+ "元");

                                tv_amount.setText(getDouble(amount) + "元");

                                notifyOrderAmountChanged();
                            }
                        }
                    });
                    ne_number.setNumber(g.getAmount());
                    // The first tier's lower bound becomes the editor's minimum quantity.
                    if (g != null && g.getPf_price() != null && g.getPf_price().size() > 0) {
                        ne_number.setMinNum(g.getPf_price().get(0).getAmount_from());
                    }
                }

                return v;
            }

            @Override
            public List<? extends WholesaleGoods> getList() {
                ArrayList<WholesaleGoods> list = null;
                if (omode == MODE_EDIT) {
                    if (order != null) {
                        list = order.getCart_items();
                    }
                } else if (omode == MODE_DETAIL) {
                    if (order != null) {
                        list = order.getItems();
                    }
                }
                return list;
            }

            void deleteItem(int position) {
                deleteOrderGoods(position);
            }

            // Walks every tier, and each matching tier overwrites the price, so the last match
            // wins. Example tiers: 1–9 at "10", 10–49 at "8", and a third tier from 50 at "6". A
            // quantity of 5 gives 10, and 60 gives 6. A null list or an unparsable price ends the
            // loop, returning whatever price was found before it, which may be 0.
            float getCurrentPrice(int number,ArrayList<WholesaleGoods.PfPrice> pfList){
                float price = 0;
                try {
                    int size = pfList.size();
                    for (int i = 0;i < size;i++){
                        WholesaleGoods.PfPrice p = pfList.get(i);
                        // The third tier's upper bound is forced to 0. Its lower bound then
                        // exceeds its upper bound whenever that lower bound is positive, which
                        // makes it open-ended in the check below.
                        if(i == 2){
                            p.setAmount_to(0);
                        }
                        float temp = Float.parseFloat(p.getPrice());
                        // A tier whose lower bound is above its upper bound has no upper limit:
                        // any quantity at or above its lower bound matches.
                        if (p.getAmount_from() > p.getAmount_to()) {
                            if (number >= p.getAmount_from()) {
                                price = temp;
                            }
                        } else {
                            if (number >= p.getAmount_from() && number <= p.getAmount_to()) {
                                price = temp;
                            }
                        }
                    }
                    return price;
                }catch (Exception e){
                    return price;
                }
            }
        };

        fetchData();
    }

    @Override
    protected void initView() {
        super.initView();

        // Detail mode is read-only: the right title control is hidden and the contact fields are
        // disabled. onTitleRightClick also acts only in edit mode.
        if (omode == MODE_DETAIL) {

            getTitlebar().getLl_right().setVisibility(View.GONE);

            getTitlebar().getTv_title().setText("订单详情");
            et_name.setEnabled(false);
            et_phone.setEnabled(false);
            et_address.setEnabled(false);
        } else if (omode != MODE_EDIT) {
            ContentUtils.showMsg(activity, "进入模式错误，请尝试重启应用");
            finish();
            return;
        }

        initListView();
    }

    /**
     * The contact fields are filled in both modes. The total and order number are set here only in
     * detail mode; in edit mode tv_price is written only by notifyOrderAmountChanged.
     */
    void updateHeaderView() {
        if (order != null) {

            et_name.setText(order.getName());
            et_phone.setText(order.getPhone());
            et_address.setText(order.getAddress());

            if (omode == MODE_DETAIL) {
                tv_price.setText(getDouble(order.getTotal_price()) + "元");
                tv_orderid.setText(order.getSn());
            }
        }
    }

    void initListView() {
        // The header is added before setAdapter, which ListView required before Android 4.4.
        lv_list.addHeaderView(headerView);
        lv_list.setAdapter(adapter);
    }


    /**
     * Detail mode asks the history endpoint for one order by sn. Edit mode loads the current cart
     * with no parameters. Both handlers replace order wholesale and then refresh the header and
     * list.
     */
    void fetchData() {
        if (omode == MODE_DETAIL) {
            RequestParams map = new RequestParams();
            map.put("sn", sn);
            api.get("/wholesale/wholesaleorder/history/detail/",
                    map, new MezoneResponseHandler<WholesaleOrder>(activity) {
                @Override
                public void onStart() {
                    super.onStart();
                    showProgress();
                }

                @Override
                public void onSuccess(WholesaleOrder result) {

                    order = result;

                    updateHeaderView();

                    adapter.notifyDataSetChanged();
                }
            });
        } else if (omode == MODE_EDIT) {
            api.get("/wholesale/cart/detail/",
                    new RequestParams(), new MezoneResponseHandler<WholesaleOrder>(activity) {
                @Override
                public void onStart() {
                    super.onStart();
                    showProgress();
                }

                @Override
                public void onSuccess(WholesaleOrder result) {

                    order = result;

                    updateHeaderView();

                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The row is removed locally only after the server confirms the delete. The line is taken at
     * tap time and removed itself, so a list changed before the reply loses no other row.
     */
    void deleteOrderGoods(final int position) {

        final WholesaleGoods line = order.getCart_items().get(position);
        String id = line.getItem_id();

        RequestParams map = new RequestParams();
        map.put("id", id);
        api.post("/wholesale/cartitem/delete/",
                map, new MezoneResponseHandler<String>(activity) {

            @Override
            public void onSuccess(String result) {
                ContentUtils.showMsg(activity, "删除成功");
                order.getCart_items().remove(line);
                adapter.notifyDataSetChanged();
                // Recomputed from the lines that remain after the removal.
                notifyOrderAmountChanged();
            }
        });
    }

    //重新计算订单总价格
    void notifyOrderAmountChanged(){
        // Sums each line's good_price string. An empty cart gives 0, which is shown as "0元".
        float amount = 0;
        for(WholesaleGoods g : order.getCart_items()){
            amount += Float.parseFloat(g.getGood_price());
        }
        order.setTotal_price(amount);
        tv_price.setText(getDouble(amount)+ "元");
    }

    @Override
    protected void onTitleRightClick() {
        super.onTitleRightClick();

        // Checks run in order: name, phone, address, then a non-empty cart. The first failure
        // shows its message and stops.
        if (omode == MODE_EDIT) {

            String contact = et_name.getText().toString();
            if (TextUtils.isEmpty(contact)) {
                ContentUtils.showMsg(activity, "请输入收货人姓名");
                return;
            }

            String phone = et_phone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ContentUtils.showMsg(activity, "请输入收货人联系电话");
                return;
            }

            String address = et_address.getText().toString();
            if (TextUtils.isEmpty(address)) {
                ContentUtils.showMsg(activity, "请输入收货地址");
                return;
            }

            // The submitted price is the same sum notifyOrderAmountChanged computes, taken fresh
            // from the lines rather than from order's stored total.
            float price = 0;

            Gson gson = new Gson();
            ArrayList<WholesaleGoods> tempList = new ArrayList<WholesaleGoods>();
            if (order.getCart_items() != null) {
                for (WholesaleGoods g : order.getCart_items()) {
                    // A fresh WholesaleGoods holds only the item id (sent as id), the quantity and
                    // the remark. Gson leaves null fields out by default, so the ids JSON is kept
                    // to what was set, plus whatever a new instance holds by default.
                    WholesaleGoods gTemp = new WholesaleGoods();
                    gTemp.setId(g.getItem_id());
                    gTemp.setAmount(g.getAmount());
                    gTemp.setDesc(g.getDesc());
                    tempList.add(gTemp);

                    price += Float.parseFloat(g.getGood_price());
                }
            }
            // With no lines there is nothing to order, so submission stops here.
            if (tempList.size() == 0) {
                ContentUtils.showMsg(activity, "请选择批发商品");
                return;
            }
            String ids = gson.toJson(tempList);

            if (TextUtils.isEmpty(ids)) {
                ContentUtils.showMsg(activity, "数据转换异常");
                return;
            }
            RequestParams map = new RequestParams();
            map.put("contact", contact);
            map.put("phone", phone);
            map.put("address", address);
            map.put("ids", ids);
            map.put("price", Float.valueOf(price));

            api.post("/wholesale/wholesaleorder/submit/",
                    map, new MezoneResponseHandler<String>(activity) {

                @Override
                public void onStart() {
                    super.onStart();
                    showProgress();
                }

                @Override
                public void onSuccess(String result) {
                    ContentUtils.showMsg(activity, "提交订单成功！");
                    // RESULT_OK is set before finishing so the calling screen can tell the order
                    // went through.
                    setResult(RESULT_OK);
                    finish();
                }
            }, false, false);
        }
    }

    //格式化价格，最多保留两位小数
    public String getDouble(double price) {
        // Uses the default locale's format with grouping, so in an English locale 1234.567 becomes
        // "1,234.57" and 3.5 stays "3.5".
        NumberFormat nf = NumberFormat.getNumberInstance();
        //保留两位
        nf.setMaximumFractionDigits(2);
        return nf.format(price);
    }

}
