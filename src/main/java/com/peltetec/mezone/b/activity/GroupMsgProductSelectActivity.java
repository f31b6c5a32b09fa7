/*
 * Shows a two-list product picker: the left list holds the categories passed in the
 * "business_project" intent extra, and the right list holds the items of the selected category.
 * Both adapters share the comboProduct field. A category click swaps that field and refreshes the
 * right list. An item click puts the item's image and id on the launching intent and returns it
 * with RESULT_OK, closing the screen.
 */
package com.peltetec.mezone.b.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.adapter.SimpleListAdapter2;
import com.peltetec.mezone.b.bean.ComboProduct;
import com.peltetec.mezone.b.bean.ComboProducts;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 群发消息 商品选择
 * @ClassName: GroupMsgProductSelectActivity.java
 */

@EActivity(R.layout.act_group_msg_product_select)
public class GroupMsgProductSelectActivity extends MeZone3BaseActivity {

	@AbIocView
	ListView lst_groupmsg_product1, lst_groupmsg_product2;

	static final String[] TITLE = new String[] { "群发消息" };
	BaseAdapter adapter1, adapter2;

	/**
	 * Categories read from the intent; adapter1 serves rows straight from this list.
	 */
	ArrayList<ComboProducts> comboProducts;
	/**
	 * Items of the currently selected category, read by adapter2.getList and by item clicks; a
	 * category click replaces the reference with that category's list.
	 */
	ArrayList<ComboProduct> comboProduct;

	@SuppressWarnings("unchecked")
	@Override
	protected void initView() {
		// The extra must hold an ArrayList of ComboProducts; the cast is unchecked, so another
		// element type fails only when rows are read.
		comboProducts = (ArrayList<ComboProducts>) getIntent().getSerializableExtra("business_project");
		adapter1 = new SimpleListAdapter2<ComboProducts>(activity) {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				if (convertView == null) {
					convertView = View.inflate(GroupMsgProductSelectActivity.this, R.layout.adapter_product_one, null);
				}

				TextView tv_name = AbViewHolder.get(convertView, R.id.tv_product1);
				tv_name.setText(comboProducts.get(position).getCate_name());

				// The listener is set again on every getView because a recycled row may now show a
				// different position.
				convertView.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View v){
						// The reference is swapped first, then adapter2 is notified so it re-reads
						// getList and redraws with the new items.
						comboProduct = comboProducts.get(position).getItems();
						adapter2.notifyDataSetChanged();
					}
				});
				return convertView;
			}

			@Override
			public List<? extends ComboProducts> getList() {
				return comboProducts;
			}
		};

		adapter2 = new SimpleListAdapter2<ComboProduct>(activity) {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(GroupMsgProductSelectActivity.this, R.layout.adapter_product_two, null);
				}
				TextView tv_name = AbViewHolder.get(convertView, R.id.tv_product2);
				tv_name.setText(comboProduct.get(position).getName());
				
				convertView.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v){
				String url = comboProduct.get(position).getIamge();
				String products_id = comboProduct.get(position).getId();
				// The result travels on this activity's own intent under the keys "url" and
				// "products_id".
				getIntent().putExtra("url", url);
				getIntent().putExtra("products_id", products_id);
				setResult(RESULT_OK,getIntent());
				finish();
				}
				});
				
				return convertView;
			}

			

			@Override
			public List<? extends ComboProduct> getList() {
				return comboProduct;
			}
		};
		lst_groupmsg_product1.setAdapter(adapter1);
		lst_groupmsg_product2.setAdapter(adapter2);
		// Preselects the first category so the right list has content as soon as the screen opens.
		if (comboProducts.size() > 0) {
			comboProduct = comboProducts.get(0).getItems();
			adapter2.notifyDataSetChanged();
		}
	}
}
