/*
 * Lets the user create a product or edit an existing one: three photo slots, name, original and
 * current price, a unit, supply options, a recommendation flag and a description, all posted to
 * the server on save. initData reserves three empty photo slots and loads the unit list from
 * shared preferences, seeding two defaults when it is absent or empty. initView builds the photo
 * pager and the listeners, and in edit mode fetches the product detail and fills the widgets. The
 * listeners mark hasModified only while isOnEdit is true, so filling fields from code is not
 * counted as a user change. On a successful save the chosen unit's usage count is written back to
 * preferences.
 */
package com.peltetec.mezone.b.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.Product;
import com.peltetec.mezone.b.bean.ProductImage;
import com.peltetec.mezone.b.bean.ProductType;
import com.peltetec.mezone.b.bean.ProductUnit;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.view.PageIndexView;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@EActivity(R.layout.act_editproduct)
public class EditProductActivity extends BasePickPhotoActivity {

	/**
	 * Values of mode: MODE_NEW posts to the add endpoint, and MODE_EDIT first loads the product,
	 * then posts to the update endpoint, or simply finishes when nothing changed.
	 */
	public static final int MODE_NEW = 1001;
	public static final int MODE_EDIT = 1002;
	final static String[] TITLE = { "编辑经营项目", "保存" };
	final static String SP_UNIT = "productUnits";
	/**
	 * Pager height is width / aspectX * aspectY with integer division first, e.g. a width of 1000
	 * gives 333 * 2 = 666.
	 */
	static final int aspectX = 3;
	static final int aspectY = 2;
	static final int outputX = 600;
	static final int outputY = 400;
	@AbIocView
	AbSlidingPlayView spv_photos;
	@AbIocView
	EditText et_price;
	@AbIocView
	EditText et_pricenow;
	@AbIocView
	EditText et_content;
	@AbIocView
	EditText et_unitother;
	@AbIocView
	EditText et_name;
	@AbIocView
	RadioButton rb_unit1;
	@AbIocView
	RadioButton rb_unit2;
	@AbIocView
	RadioButton rb_unitother;
	@AbIocView
	CheckBox cb_support1;
	@AbIocView
	CheckBox cb_support2;
	@AbIocView
	CheckBox cb_support3;
	@AbIocView
	RadioButton rb_recommendyes;
	@AbIocView
	RadioButton rb_recommendno;
	@AbIocView
	PageIndexView piv_index;
	@AbIocView
	TextView tv_unitnow;

	//页面属性：MODE_NEW=新经营项目，MODE_EDIT=编辑项目
	//进入本页面时的参数：商品对象，商品分类
	@ActivityArg
	int mode;
	@ActivityArg
	ProductType cate;
	@ActivityArg
	Product product;

	/**
	 * Zero-based index of the visible photo page, kept in sync by the pager listener;
	 * onPickedPhoto writes the picked photo into this slot.
	 */
	int currentPageIndex;
	/**
	 * Measured pager size, returned by getDisplayWidth/getDisplayHeight; both stay 0 until the
	 * first layout pass.
	 */
	int displayX;
	int displayY;  
 
	ArrayList<ImageView> ivList_photos;
	
	/**
	 * One-based slot numbers as strings, appended on every pick, so picking the same slot twice
	 * adds the same number twice.
	 */
	List<String> photo_flags = new ArrayList<String>();//标志图片位置 
 
	/**
	 * When false, the check listener immediately unchecks the matching supply checkbox.
	 */
	boolean allowSupport1 = true;
	boolean allowSupport2 = true; 
	/**
	 * Set to false while updateWidgets fills fields so that programmatic changes do not set
	 * hasModified.
	 */
	boolean isOnEdit = true;

	TextWatcher editListener;
	CompoundButton.OnCheckedChangeListener checkListener;
	
	InputFilter[] unitFilters;
	InputFilter[] priceFilters;
	/**
	 * Each pattern matches one character: a Latin letter, or a CJK ideograph in the range U+4E00
	 * to U+9FA5.
	 */
	Pattern pEN = Pattern.compile("[a-zA-Z]");
	Pattern pCH = Pattern.compile("[\u4e00-\u9fa5]");
	/**
	 * Known units; index 0 and 1 are shown on the two unit radio buttons, so the list must hold at
	 * least two entries.
	 */
	ArrayList<ProductUnit> units;
  
	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);

		// 配置titlebar
		if (mode == MODE_NEW) {
			getTitlebar().getTv_title().setText("添加经营项目");
		}
		
		// 此处是为了占位子，保持和后面一致
		photoFiles.add(null);
		photoFiles.add(null);
		photoFiles.add(null);
		 
		
		// initView reads units.get(0) and units.get(1), which relies on this having filled units.
		initUnits();
		initPriceFilter();
	}

	/**
	 * Falls back to the defaults when the key is missing, its value is empty, or the parsed list
	 * is null or empty.
	 */
	private void initUnits() {
		if (!abSharedPreferences.contains(SP_UNIT))
			putDefaultUnits();
		else {
			String value = abSharedPreferences.getString(SP_UNIT, null);
			if (TextUtils.isEmpty(value)) {
				putDefaultUnits();
			} else {
				units = new Gson().fromJson(value,new TypeToken<ArrayList<ProductUnit>>() {}.getType());
				if (units == null || units.size() == 0)
					putDefaultUnits();
				else {
					// Sorted by ProductUnit's own ordering, which decides which two units appear
					// on the radio buttons.
					Collections.sort(units);
					System.out.println(units);
				}
			}
		}

		//限制编辑
		unitFilters = new InputFilter[1];
		// Keeps the whole field to at most two characters, each a Latin letter or CJK ideograph;
		// other characters are dropped. Example: field "a", paste "1bc": '1' is dropped, 'b' fills
		// the one free place, the loop stops, and "b" is inserted.
		InputFilter ifi = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// 最多两个中英文字符
				if (dest.length() < 2) {
					StringBuffer sb = new StringBuffer();
					int size = source.length();
					for (int i = 0; i < size; i++) {
						if (sb.length() < (2 - dest.length())) {
							CharSequence current = new StringBuilder(
									String.valueOf(source.charAt(i))).toString();
							Matcher mEN = pEN.matcher(current);
							Matcher mCH = pCH.matcher(current);
							if (mEN.matches() || mCH.matches())
								sb.append(current);
						} else
							break;
					}
					return sb.toString();
				} else
					return "";
			}
		};
		unitFilters[0] = ifi;
		et_unitother.setFilters(unitFilters);
	}

	/**
	 * Seeds the two default units and commits them synchronously, so the next initUnits reads them
	 * from preferences.
	 */
	private void putDefaultUnits() {
		SharedPreferences.Editor editor = abSharedPreferences.edit();
		units = new ArrayList<ProductUnit>();
		ProductUnit pu1 = new ProductUnit();
		pu1.setName("份");
		ProductUnit pu2 = new ProductUnit();
		pu2.setName("斤");
		units.add(pu1);
		units.add(pu2);

		String value = new Gson().toJson(units);
		editor.putString(SP_UNIT, value);
		editor.commit();
	}

	/**
	 * Builds the text the edit would produce by splicing source into dest at dstart..dend, and
	 * rejects the edit by returning "" when that text does not match. The pattern allows 1 to 5
	 * integer digits without a leading zero, a dot with up to two decimals, or "0" forms such as
	 * "0.", "0.5" and "0.05". So "012" and "12.345" are refused, and clearing the field is always
	 * accepted.
	 */
	private void initPriceFilter() {
		InputFilter ifi = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				String content = dest.toString().substring(0, dstart)
						+ source
						+ dest.toString().substring(dend,
								dest.toString().length());
				if (!TextUtils.isEmpty(content)) {
					String reg1 = "^[1-9]\\d{0,4}$|^[1-9]\\d{0,5}([\\.]\\d{0,2})$|^[0]([\\.]([1-9]?[1-9]?))$|^[0]([\\.]([0]?[1-9]?))?$";
					if (!content.matches(reg1))
						source = "";
				}
				return source;
			}
		};
		priceFilters = new InputFilter[1];
		priceFilters[0] = ifi;
	}

	@Override
	protected void initView() {
		super.initView();
		initPlayView();
		initCheckListener();

		// Throws unless units holds at least two entries.
		ProductUnit pu1 = units.get(0);
		ProductUnit pu2 = units.get(1);

		rb_unit1.setText(pu1.getName());
		rb_unit2.setText(pu2.getName());
		tv_unitnow.setText(pu1.getName());

		if (mode == MODE_EDIT) { 
			fetchData();
		}
	}

	private void initPlayView() {
		ViewTreeObserver vto = spv_photos.getViewTreeObserver();
		// Runs on every layout pass, but hasMeasured limits the resize to the first one; the
		// listener is never removed.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			boolean hasMeasured = false;

			@Override
			public void onGlobalLayout() {
				if (!hasMeasured) {
					ViewGroup.LayoutParams lp = spv_photos.getLayoutParams();
					displayX = spv_photos.getMeasuredWidth();
					displayY = displayX / aspectX * aspectY;
					lp.height = displayY;
					spv_photos.setLayoutParams(lp);
					hasMeasured = true;
				}
			}
		});

		// One page per photo slot, so the index in ivList_photos matches the index in photoFiles.
		ivList_photos = new ArrayList<ImageView>();
		View v1 = mInflater.inflate(R.layout.item_goodsphoto, null);
		ImageView iv1 = (ImageView) v1.findViewById(R.id.iv_photo);
		ivList_photos.add(iv1);

		View v2 = mInflater.inflate(R.layout.item_goodsphoto, null);
		ImageView iv2 = (ImageView) v2.findViewById(R.id.iv_photo);
		ivList_photos.add(iv2);

		View v3 = mInflater.inflate(R.layout.item_goodsphoto, null);
		ImageView iv3 = (ImageView) v3.findViewById(R.id.iv_photo);
		ivList_photos.add(iv3);

		spv_photos.addView(v1);
		spv_photos.addView(v2);
		spv_photos.addView(v3);

		// Tapping any page opens the picker; the result comes back through onPickedPhoto for the
		// page at currentPageIndex.
		spv_photos.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener() {
			@Override
			public void onClick(int arg0) {
				pickImage();
			}
		});
		piv_index.setPage(currentPageIndex);
		spv_photos.setOnPageChangeListener(new AbSlidingPlayView.AbOnChangeListener() {
			@Override
			public void onChange(int page) {
				piv_index.setPage(page);
				currentPageIndex = page;
			}
		});
		spv_photos.setPageLineImage(null, null);
	}

	private void initCheckListener() {
		// One listener serves every toggle; the unit and recommendation buttons are made mutually
		// exclusive by hand, with each checked button unchecking the others in its group.
		checkListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Any toggle, checked or unchecked, counts as a change unless updateWidgets is
				// filling the form.
				if (isOnEdit)
					hasModified = true;
				if (isChecked) {
					if (buttonView == rb_unit1) {
						rb_unit2.setChecked(false);
						rb_unitother.setChecked(false);
						et_unitother.setVisibility(View.GONE);
						tv_unitnow.setText(getSelectUnit().getName());
					} else if (buttonView == rb_unit2) {
						rb_unit1.setChecked(false);
						rb_unitother.setChecked(false);
						et_unitother.setVisibility(View.GONE);
						tv_unitnow.setText(getSelectUnit().getName());
					} else if (buttonView == rb_unitother) {
						rb_unit1.setChecked(false);
						rb_unit2.setChecked(false);
						et_unitother.setVisibility(View.VISIBLE);
						et_unitother.requestFocus();
						tv_unitnow.setText(getSelectUnit().getName());
					} else if (buttonView == cb_support1) {
						// Unchecking here calls this listener again with isChecked false, which
						// only sets hasModified.
						if (!allowSupport1) {
							cb_support1.setChecked(false);
						}
					} else if (buttonView == cb_support2) {
						if (!allowSupport2) {
							cb_support2.setChecked(false);
						}
					} else if (buttonView == rb_recommendyes) {
						rb_recommendno.setChecked(false);
					} else if (buttonView == rb_recommendno) {
						rb_recommendyes.setChecked(false);
					}
				}
			}
		};
		rb_unit1.setOnCheckedChangeListener(checkListener);
		rb_unit2.setOnCheckedChangeListener(checkListener);
		rb_unitother.setOnCheckedChangeListener(checkListener);
		cb_support1.setOnCheckedChangeListener(checkListener);
		cb_support2.setOnCheckedChangeListener(checkListener);
		cb_support3.setOnCheckedChangeListener(checkListener);
		rb_recommendyes.setOnCheckedChangeListener(checkListener);
		rb_recommendno.setOnCheckedChangeListener(checkListener);

		editListener = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isOnEdit)
					hasModified = true;
			}
		};
		et_name.addTextChangedListener(editListener);
		et_price.addTextChangedListener(editListener);
		et_content.addTextChangedListener(editListener);
		et_pricenow.addTextChangedListener(editListener);

		// Both price fields share the one price filter.
		et_price.setFilters(priceFilters);
		et_pricenow.setFilters(priceFilters);

		et_unitother.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors the typed custom unit into the label only while the custom option is
				// selected.
				if (rb_unitother.isChecked()) {
					tv_unitnow.setText(s);
				}
			}
		});
	}

	/**
	 * 
	 * 获取商品详情
	 */
	private void fetchData() {
		// Without a product nothing is loaded and the form stays blank.
		if (product == null)
			return;
		RequestParams p = new RequestParams();
		p.put("id", product.getId());
		api.get("/product/detail_for_updating/", p,
				new MezoneResponseHandler<Product>(activity) {
					@Override
					public void onSuccess(Product result) {
						// The server copy replaces the passed-in product, so later saves use its
						// id.
						product = result;
						updateWidgets();
					}
				});
	}

	private void updateWidgets() {
		if (product == null)
			return;
		// Posted to mHandler so the widgets are changed through that handler's thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				isOnEdit = false;
				ArrayList<ProductImage> images = product.getImages();
				Collections.sort(images);

				int size = images.size();
				// Each image's position is a one-based slot mapped to ivList_photos[position - 1],
				// so positions must lie from 1 to 3.
				for (int i = 0; i < size; i++) {
						int position = images.get(i).getPosition();
						ImageView iv = ivList_photos.get(position - 1);
						ProductImage pi = images.get(i);
						imageDownloader.display(iv, pi.getImage());
				}
				et_name.setText(product.getName());
				et_price.setText(product.getOriginal_price() + "");
				et_pricenow.setText(product.getPrice() + "");
				// 判断计量单位
				String unit1 = product.getUnit();
				// The product's own unit goes on the first button and the second shows a stored
				// unit that differs from it. Example: units [份, 斤] with unit 份 gives 斤; unit 个
				// gives 份. No unit button is checked here.
				rb_unit1.setText(unit1);
				tv_unitnow.setText(unit1);
				ProductUnit unit2 = units.get(0);
				if (unit2.getName().equals(unit1)) {
					unit2 = units.get(1);
				}
				rb_unit2.setText(unit2.getName());
				// Options are only turned on; a false value leaves the checkbox as it was.
				if (product.isIs_takeout()) {
					cb_support1.setChecked(true);
				}
				if (product.isIs_reservation()) {
					cb_support2.setChecked(true);
				}
				if (product.isIs_shopping_offline()) {
					cb_support3.setChecked(true);
				}
				if (product.isIs_recommended()) {
					rb_recommendyes.setChecked(true);
				}

				et_content.setText(product.getDescription());
				isOnEdit = true;
			}
		});
	}

	/**
	 * Never returns null; when neither preset button is checked the custom text is used, which may
	 * be empty and is then rejected on save.
	 */
	ProductUnit getSelectUnit() {
		ProductUnit pu = new ProductUnit();
		if (rb_unit1.isChecked()) {
			pu.setName(rb_unit1.getText().toString());
		} else if (rb_unit2.isChecked()) {
			pu.setName(rb_unit2.getText().toString());
		} else {
			pu.setName(et_unitother.getText().toString());
		}

		return pu;
	}

	/*
	 * 保存提交
	 */
	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		// An unchanged edit closes without a request.
		if (mode == MODE_EDIT && !hasModified) {
			finish();
		} else {
			String original_price = et_price.getText().toString();
			String price = et_pricenow.getText().toString();
			String description = et_content.getText().toString();
			String name = et_name.getText().toString();
			boolean is_takeout = cb_support1.isChecked();
			boolean is_reservation = cb_support2.isChecked();
			boolean is_shopping_offline = cb_support3.isChecked();
			boolean is_recommended = rb_recommendyes.isChecked();
			final ProductUnit pu = getSelectUnit();
 
			if (TextUtils.isEmpty(name)) {
				ContentUtils.showMsg(activity, "请输入名称");
			} else if (TextUtils.isEmpty(original_price)) {
				ContentUtils.showMsg(activity, "请输入原价");
			} else if (Float.valueOf(original_price) == 0) {
				ContentUtils.showMsg(activity, "请输入有效的原价");
			} else if (pu == null || TextUtils.isEmpty(pu.getName())) {
				ContentUtils.showMsg(activity, "请选择计量单位");
			} else if (!cb_support1.isChecked()
					&& !cb_support2.isChecked() && !cb_support3.isChecked()) {
				ContentUtils.showMsg(activity, "请选择提供方式");
			} else if (TextUtils.isEmpty(description)) {
				ContentUtils.showMsg(activity, "请输入详情信息");
			} else {
				RequestParams p = new RequestParams();
				// cate must be non-null at this point.
				p.put("cates", cate.getId());
				p.put("unit", pu.getName());
				p.put("original_price", original_price);
				p.put("price", price);
				p.put("description", description);
				p.put("name", name);
				p.put("is_takeout", is_takeout);
				p.put("is_reservation", is_reservation);//预订
				p.put("is_shopping_offline", is_shopping_offline);
				p.put("is_recommended", is_recommended);

				try {
					// Each flag n is sent as key "image" + n with photoFiles[n - 1]; for example
					// flag "2" sends photoFiles.get(1) as "image2". Empty slots are skipped.
					for (int i = 0; i < photo_flags.size(); i++) {
						String imgPosition = "image" + photo_flags.get(i);
						File f = photoFiles.get(Integer.parseInt(photo_flags
								.get(i)) - 1);
						if (f != null)
							p.put(imgPosition, f);
					}
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}

				if (mode == MODE_EDIT && product != null) {
					p.put("id", product.getId());
				}

				// Edit mode without a product is sent as an add.
				String url = (mode == MODE_EDIT && product != null) ? "/product/update/"
						: "/product/add/";
				api.post(url, p, new MezoneResponseHandler<String>(activity) {

					@Override
					public void onStart() {
						super.onStart();
						showProgress();
					}

					@Override
					public void onSuccess(String result) { 
						ContentUtils.showMsg(activity, mode == MODE_EDIT?"修改成功":"添加成功"); 
						// The unit count is stored before setResult(1) and finish.
						updateSPUnits(pu);
						setResult(1);
						finish();
					}

					@Override
					public void onFailure(String error, int errorCode) {
						super.onFailure(error, errorCode);

						Log.i("--->", "error == " + error + "    errorCode == "
								+ errorCode);
					}
				});
			}
		}
	}

	/**
	 * Increments the frequency of the unit with the same name, or appends it with frequency 1,
	 * then rewrites the whole list. Example: [份, 斤] saved with 个 becomes [份, 斤, 个(1)].
	 */
	private void updateSPUnits(ProductUnit pu) {
		boolean isEdited = false;
		for (ProductUnit u : units) {
			if (u.getName().equals(pu.getName())) {
				u.setFrequency(u.getFrequency()+1);
				isEdited = true;
				break;
			}
		}
		if(!isEdited){
			pu.setFrequency(1);
			units.add(pu);
		}
		SharedPreferences.Editor editor = abSharedPreferences.edit();
		String value = new Gson().toJson(units);
		editor.putString(SP_UNIT, value);
		editor.commit();
	}

	@Override
	public void onPickedPhoto(File file, Bitmap bm) {
		// Page 1 stores flag "2" and sets photoFiles[1], matching the submit loop's flag - 1
		// lookup.
		ImageView iv = ivList_photos.get(currentPageIndex);
		iv.setImageBitmap(bm);
		photo_flags.add(currentPageIndex + 1 + "");
		photoFiles.set(currentPageIndex, file);
		hasModified = true;
	}

	@Override
	public int getDisplayWidth() {
		return displayX;
	}

	@Override
	public int getDisplayHeight() {
		return displayY;
	}

}
