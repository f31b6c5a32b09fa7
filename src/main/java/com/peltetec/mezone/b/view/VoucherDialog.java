/*
 * Subclasses implement onItemCouponClick to receive the chosen voucher. The constructor takes the
 * voucher list and builds the window at once. An anonymous BaseAdapter reads that list for the row
 * count and for the name shown in each row. The item-click listener looks up the same list by
 * position before calling back.
 */
package com.peltetec.mezone.b.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.PreferenceCoupon;

import java.util.ArrayList;

/**
 * Lists the shop's vouchers by name; tapping one closes the dialog and hands it to
 * onItemCouponClick.
 */
public abstract class VoucherDialog extends Dialog {
	/**
	 * Never null: the constructor swaps a null argument for an empty list, so the adapter then
	 * reports 0 rows. The caller's list is kept as given, not copied.
	 */
	private ArrayList<PreferenceCoupon> coupons;

	public VoucherDialog(Context context, ArrayList<PreferenceCoupon> coupons) {
		super(context, R.style.DialogStyle_1);
		this.coupons = coupons == null ? new ArrayList<PreferenceCoupon>() : coupons;
		// The view is built here in the constructor, so it exists before the dialog is first
		// shown.
		initView(context);
	}

	private void initView(final Context context) {
		View view = View.inflate(context, R.layout.dialog_voucher, null);
		setContentView(view);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = Gravity.CENTER;
		// The dialog takes 80% of the screen width; on a screen 1080 px wide the cast truncates
		// 864.0 to 864 px.
		lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);

		ListView lstVoucher = (ListView) view.findViewById(R.id.lst_voucher);
		lstVoucher.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return coupons.size();
			}

			@Override
			public Object getItem(int position) {
				return coupons.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The row position doubles as its id, because coupons have no id of their own
				// here.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The ListView hands back recycled rows; a row is inflated only when none is
				// offered.
				if (convertView == null) {
					convertView = View.inflate(context, R.layout.adapter_voucher, null);
				}
				TextView tvVoucher = (TextView) convertView.findViewById(R.id.tv_voucher);
				tvVoucher.setText(coupons.get(position).getName());
				return convertView;
			}
		});
		lstVoucher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The dialog closes before the callback runs, and position and coupon both come
				// from the same list, so they always match.
				dismiss();
				onItemCouponClick(position, coupons.get(position));
			}
		});
	}

	public abstract void onItemCouponClick(int position, PreferenceCoupon c);
}
