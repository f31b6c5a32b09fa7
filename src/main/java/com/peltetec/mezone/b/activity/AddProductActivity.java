/*
 * Two-level picker for the products of a combo: the left list shows categories and the right list
 * shows the items of the tapped category. Tapping an item toggles it in selectedProducts, matched
 * by id and capped at 5. Both adapters work out their highlight from selectedProducts through
 * containProduct each time a row is bound, so the selection survives switching categories.
 * Confirming returns the selection in the "selectedProducts" extra only when it holds 2 to 5
 * entries. initView needs a non-null, non-empty products list, because it opens on the first
 * category.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.ComboProduct;
import com.peltetec.mezone.b.bean.ComboProducts;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;

/**
 * 添加项目选项卡<br>
 */
@EActivity(R.layout.act_add_product)
public class AddProductActivity extends MeZone3BaseActivity {
	static final String[] TITLE = { "添加项目", "确定" };
	@AbIocView
	ListView lst_product1;
	@AbIocView
	ListView lst_product2;
	@ActivityArg
	ArrayList<ComboProducts> products;
	@ActivityArg
	ArrayList<ComboProduct> selectedProducts;
	@ActivityArg
	String type;
	ComboProducts comboProduct;
	ProductClassificationAdapter adapter1;
	ProductAdapter adapter2;

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// The caller may omit a previous selection, so start empty and let checkProduct and
		// containProduct iterate without null checks.
		if (selectedProducts == null) {
			selectedProducts = new ArrayList<ComboProduct>();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		adapter1 = new ProductClassificationAdapter(products);
		adapter2 = new ProductAdapter(null);
		adapter1.setData(products);
		// Shows the first category's items at start; an empty products list would throw here.
		adapter2.setData(products.get(0));
		lst_product1.setAdapter(adapter1);
		lst_product2.setAdapter(adapter2);
		lst_product1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Switching category only swaps the right list's data, while the selection itself
				// stays in selectedProducts.
				adapter2.setData(products.get(position));
				adapter2.notifyDataSetChanged();
			}
		});
		lst_product2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ComboProduct product = (ComboProduct) adapter2.getItem(position);
				boolean hasAdded = checkProduct(product);
				// Writes whether the item is now selected; when it was removed or refused at the
				// cap it gets false, so its tick clears.
				product.setSelected(hasAdded);
				// The left list is refreshed too, because a category's highlight depends on
				// whether any of its items is selected.
				adapter1.notifyDataSetChanged();
				adapter2.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 选择或取消选择产品
	 * 
	 * @param p
	 * @return true为添加到集合，false为从集合移除或未能添加
	 */
	boolean checkProduct(ComboProduct p) {
		// Toggles p by id: a match is removed and gives false, otherwise p is added while fewer
		// than 5 are held. With 5 already selected, a sixth tap only shows a toast and returns
		// false.
		boolean result = false;
		for (int i = 0, size = selectedProducts.size(); i < size; i++) {
			ComboProduct cp = selectedProducts.get(i);
			if (p.getId().equals(cp.getId())) {
				// Returning right after the remove means the loop never goes on with a shifted
				// index and a stale size.
				selectedProducts.remove(i);
				return result;
			}
		}
		if (selectedProducts.size() >= 5) {
			ContentUtils.showMsg(activity, "至多选择5种产品");
		} else {
			selectedProducts.add(p);
			result = true;
		}
		return result;
	}

	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();

		if (products != null) {
			if (selectedProducts.size() < 2) {
				ContentUtils.showMsg(activity, "搭配套餐至少需要选择2种产品");
			} else if (selectedProducts.size() > 5) {
				ContentUtils.showMsg(activity, "至多选择5种产品");
			} else {
				Intent intent = new Intent();
				// The ArrayList goes out as a Serializable extra, so the caller reads it back
				// under the key "selectedProducts".
				intent.putExtra("selectedProducts", selectedProducts);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * 判断选择中是否已包含一项产品
	 * 
	 * @param pro
	 *            产品
	 * @return true包含，false不包含
	 */
	boolean containProduct(ComboProduct pro) {
		boolean result = false;
		for (ComboProduct cp : selectedProducts) {
			if (cp.getId().equals(pro.getId())) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 判断选择中是否已包含一项产品
	 * 
	 * @param pro
	 *            产品
	 * @return true包含，false不包含
	 */
	boolean containProduct(ComboProducts pro) {
		// True as soon as any item of the category is selected; a category with null items counts
		// as not selected.
		boolean result = false;
		if (pro.getItems() != null) {
			for (ComboProduct cp : pro.getItems()) {
				result = containProduct(cp);
				if (result)
					break;
			}
		}
		return result;
	}

	/**
	 * 适配2级分类
	 * 
	 */
	class ProductAdapter extends BaseAdapter {
		/**
		 * The category whose items this adapter lists; null gives zero rows.
		 */
		ComboProducts comboProduct;

		public ProductAdapter(ComboProducts comboProduct) {
			this.comboProduct = comboProduct;
		}

		/**
		 * 改变数据集
		 * 
		 * @param comboProduct
		 */
		public void setData(ComboProducts comboProduct) {
			this.comboProduct = comboProduct;
		}

		@Override
		public int getCount() {
			int size = 0;
			if (comboProduct != null && comboProduct.getItems() != null) {
				size = comboProduct.getItems().size();
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			// Positions reach this only through getCount, which returns 0 unless the category and
			// its items are non-null.
			return comboProduct.getItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(AddProductActivity.this, R.layout.adapter_product_two, null);
			}
			ComboProduct product = comboProduct.getItems().get(position);
			TextView tvProduct = (TextView) convertView.findViewById(R.id.tv_product2);
			ImageView imgHook = (ImageView) convertView.findViewById(R.id.img_hook);
			// Items already in the selection, including ones passed in by the caller, are flagged
			// here; clearing the flag is left to the item click handler.
			if (containProduct(product)) {
				product.setSelected(true);
			}
			tvProduct.setText(product.getName());
			if (product.isSelected()) {// 选择
				// Selected rows get blue text and a visible tick. INVISIBLE, not GONE, keeps the
				// tick's space so rows keep the same layout.
				tvProduct.setTextColor(Color.parseColor("#6BB4FF"));
				imgHook.setVisibility(View.VISIBLE);
			} else {
				tvProduct.setTextColor(Color.parseColor("#5d5d5d"));
				imgHook.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * 适配1级分类
	 * 
	 */
	class ProductClassificationAdapter extends BaseAdapter {
		/**
		 * The same category list that the activity holds in products.
		 */
		ArrayList<ComboProducts> products;

		public ProductClassificationAdapter(ArrayList<ComboProducts> products) {
			this.products = products;
		}

		/**
		 * 改变数据集
		 * 
		 * @param products
		 */
		public void setData(ArrayList<ComboProducts> products) {
			this.products = products;
		}

		@Override
		public int getCount() {
			int size = 0;
			if (products != null) {
				size = products.size();
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(AddProductActivity.this, R.layout.adapter_product_one, null);
			}
			TextView tvProduct = (TextView) convertView.findViewById(R.id.tv_product1);
			ComboProducts comboProducts = products.get(position);
			// Unlike items, a category's flag is recomputed both ways on each bind, so it turns
			// grey again once its last selected item is removed.
			boolean isContain = containProduct(comboProducts);
			comboProducts.setSelected(isContain);
			tvProduct.setText(comboProducts.getCate_name());
			if (comboProducts.isSelected()) {// 选择
				tvProduct.setTextColor(Color.parseColor("#6BB4FF"));
			} else {
				tvProduct.setTextColor(Color.parseColor("#5d5d5d"));
			}
			return convertView;
		}
	}
}
