/*
 * Collects a merchant's shop details (name, address with coordinates, business areas, industry,
 * categories, contact, phone and an optional license photo), validates them and posts them to
 * "/business/business/apply/". In MODE_EDIT, initView calls updateWidgets to fill the form from
 * bussinessInfo. Each picker row opens a selection activity, and onActivityResult calls the
 * matching update method, which rebuilds the id strings (areaIds, category_ids) that the submit
 * button sends. The industry choice gates the category choice, and changing the industry clears
 * the chosen categories. On success a new user is sent to MainActivity, while an edit copies the
 * values back into bussinessInfo and returns RESULT_OK.
 */
package com.peltetec.mezone.b.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.baidu.location.BDLocation;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.Area;
import com.peltetec.mezone.b.bean.BusinessInfoDetail;
import com.peltetec.mezone.b.bean.Category;
import com.peltetec.mezone.b.bean.Industry;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.peltetec.mezone.b.utils.HanziToPinyin;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

@EActivity(R.layout.user_register_2)
public class FillInfoActivity extends BasePickPhotoActivity{
	/*******首次填写信息模式***********/
	public static final int MODE_NEW = 2001;

	/*******编辑信息模式***********/
	public static final int MODE_EDIT = 2002;

	/**
	 * Selects the flow: MODE_NEW or MODE_EDIT, and 0 when no argument was passed.
	 */
	@ActivityArg
	int mode;

	/**
	 * Phone number used to prefill et_mobile, overriding any stored phone.
	 */
	@ActivityArg
	String phone;

	@AbIocView
	EditText et_name;

	@AbIocView
	TextView tv_location;

	@AbIocView(click="ivClick")
	ImageView iv_locate;

	@AbIocView(click="llClick")
	LinearLayout ll_locate;

	@AbIocView
	TextView tv_industry;

	@AbIocView(click="llClick")
	LinearLayout ll_industry;

	@AbIocView
	TextView tv_category;

	@AbIocView(click="llClick")
	LinearLayout ll_category;

	@AbIocView
	TextView tv_area;

	@AbIocView(click="llClick")
	LinearLayout ll_area;

	@AbIocView
	EditText et_connector;

	@AbIocView
	EditText et_mobile;

	@AbIocView(click="ivClick")
	ImageView iv_license; //营业执照图片

	static final String[] TITLE = { "稍后完善", "填写审核资料", "提交"};
	protected int DEFAULT_IMG_ASPECT_X = 3;
	protected int DEFAULT_IMG_ASPECT_Y = 2;
	public static final int REQUEST_AREA=1001;
	public static final int REQUEST_INDUSTRY=1002;
	public static final int REQUEST_CATEGORY=1003;

	/**
	 * Boxed so they stay null until updateWidgets parses stored coordinates; onSuccess then stores
	 * "" for null.
	 */
	Double mLatitude;
	Double mLongitude;
	BDLocation mLocation;
	String city=null;

	@ActivityArg
	String subCity = null;

	@ActivityArg(requestCode=REQUEST_AREA)
	ArrayList<Area> selected_areas; //选中的商圈

	/**
	 * Comma-joined ids of selected_areas, rebuilt only by updateAreas; submit refuses to send
	 * while it is empty.
	 */
	String areaIds = "";

	@ActivityArg(requestCode=REQUEST_AREA)
	String address_show;

	@ActivityArg
	BusinessInfoDetail bussinessInfo;

	@ActivityArg(requestCode=REQUEST_AREA)
	String address_city;
	@ActivityArg(requestCode=REQUEST_AREA)
	String address_detail;
	@ActivityArg(requestCode=REQUEST_AREA)
	String address_provice;
	@ActivityArg(requestCode=REQUEST_AREA)
	String address_district;
	@ActivityArg(requestCode=REQUEST_AREA)
	String region;

	@ActivityArg
	String industry_id="";


	@ActivityArg(requestCode=REQUEST_INDUSTRY)
	Industry industry;

	@ActivityArg
	boolean needLocation = true;

	@ActivityArg
	ArrayList<Category> categoryList = new ArrayList<Category>();

	/**
	 * Comma-joined category ids from updateCategory; updateIndustry sets it to null, which submit
	 * treats as "" and rejects.
	 */
	StringBuffer category_ids = new StringBuffer();


	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		isCrop = true;

		// A missing mode argument leaves the int at 0, so it falls back to the first-fill flow.
		if(mode==0)
			mode=MODE_NEW;
	}

	@Override
	protected void initView() {
		super.initView();
		getTitlebar().getIv_back().setVisibility(View.GONE);
		// Runs before the phone prefill below, so a phone passed in as an argument replaces the
		// one loaded from bussinessInfo.
		if(mode==MODE_EDIT){
			updateWidgets();
		}

		/************** 设置image的高 ************************/
		iv_license.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean hasMeasured = false;

					@Override
					@SuppressWarnings("deprecation")
					public void onGlobalLayout() {
						// The measured width is only known after layout, so the height is set on
						// the first layout pass and the listener is removed to stop further
						// passes; a width of 300 gives 300 * 2 / 3 = 200.
						if (!hasMeasured) {
							ViewGroup.LayoutParams params = iv_license.getLayoutParams();

							int displayWidth = iv_license.getMeasuredWidth();

							int displayHeight = displayWidth
									* DEFAULT_IMG_ASPECT_Y
									/ DEFAULT_IMG_ASPECT_X;
							params.height = displayHeight;
							iv_license.setLayoutParams(params);
							hasMeasured = true;
							iv_license.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						}

					}
				});

		if (!TextUtils.isEmpty(phone)) {
			et_mobile.setText(phone);
		}
	}

	@Override
	protected void onTitleLeftClick() {
		// A new user can skip filling and go straight to MainActivity, while an edit just cancels.
		if(mode==MODE_NEW){
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
		}else if(mode==MODE_EDIT){
			setResult(Activity.RESULT_CANCELED);
		}

		super.onTitleLeftClick();

	}

	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();

		String name = et_name.getText().toString();
		String areas = areaIds;
		// Re-read from industry at submit time, so the value reflects the latest picker result or
		// the edited record.
		industry_id = industry==null?"":industry.getId();
		String categories = category_ids == null ? "" :category_ids.toString();
		String address = address_show;
		String contact = et_connector.getText().toString();
		String phone = et_mobile.getText().toString();
		/**
		 * 判断是否输入是正确
		 * */
		if(TextUtils.isEmpty(name)){
			ContentUtils.showMsg(this, "请输入店铺名称");
			return;
		}

		if(TextUtils.isEmpty(address)){
			ContentUtils.showMsg(this, "请输入店铺地址");
			return;
		}

		if(TextUtils.isEmpty(areas)){
			ContentUtils.showMsg(this, "请选择商圈");
			return;
		}

		if(TextUtils.isEmpty(industry_id)){
			ContentUtils.showMsg(this, "请选择行业");
			return;
		}

		if(TextUtils.isEmpty(categories)){
			ContentUtils.showMsg(this, "请选择主营类别");
			return;
		}

		if(TextUtils.isEmpty(contact)){
			ContentUtils.showMsg(this, "请输入联系人姓名");
			return;
		}

		// The length counts chars, so six Chinese characters pass and seven fail.
		if(!TextUtils.isEmpty(contact)&&contact.length()>6){
			ContentUtils.showMsg(this, "联系人不能超过6个字");
			return;
		}

		if(TextUtils.isEmpty(phone)){
			ContentUtils.showMsg(this, "请输入联系电话");
			return;
		}
/***********        手机号正则表达式          ***************************/
String ph1 = "^1[34578]\\d{9}$";
// Landline pattern: 0 and 2 to 3 more digits, an optional hyphen, then 6 to 8 digits not starting
// with 0, for example 010-12345678.
String ph2 = "^0\\d{2,3}-?[1-9]\\d{5,7}$";
		if(!phone.matches(ph1)&&!phone.matches(ph2)){
			ContentUtils.showMsg(this, "请输入有效的联系电话");
			return;
		}

		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("areas", areas);
		params.put("industry", industry_id);
		params.put("categories", categories);
		// Latitude goes out as coordinate_x and longitude as coordinate_y, matching how
		// updateWidgets reads them back.
		params.put("coordinate_x", mLatitude);
		params.put("coordinate_y", mLongitude);
		params.put("address",address);
		params.put("contact", contact);
		params.put("phone", phone);
		// Sent as "city district"; a null city or district becomes the text "null".
		params.put("region",address_city+" "+address_district);

		/*****************  营业执照图片  添加 ****************/
		String imgPath = null;
		try {
			// The tag holds a File only after onPickedPhoto, so a license shown from a stored URL
			// is not re-uploaded.
			Object obj=iv_license.getTag();
			if(obj!=null&&obj instanceof File){
				File f_license = (File) obj;
				if(f_license!=null){
					imgPath = f_license.getAbsolutePath();
					params.put("license",f_license);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// Captured as a final local so the callback can store the local path as the new license
		// only when a photo was attached.
		final String license = imgPath;
		api.post("/business/business/apply/", params, new MezoneResponseHandler<String>(activity) {

			@Override
			public void onStart() {
				super.onStart();
				showProgress();
			}

			@Override
			public void onSuccess(String result) {
				ContentUtils.showMsg(FillInfoActivity.this, "提交成功");
				if(mode==MODE_NEW){
					startActivity(new Intent(FillInfoActivity.this,MainActivity.class));
					finish();
				}else{
					// Updates the same bussinessInfo object the form was filled from; an unchanged
					// license keeps its old value.
					bussinessInfo.setName(name);
					bussinessInfo.setAreas(selected_areas);
					bussinessInfo.setIndustry(industry);
					bussinessInfo.setCategories(categoryList);
					bussinessInfo.setCoordinate_x(mLatitude==null?"":mLatitude+"");
					bussinessInfo.setCoordinate_y(mLongitude==null?"":mLongitude+"");
					bussinessInfo.setAddress(address);
					bussinessInfo.setContact(contact);
					bussinessInfo.setPhone(phone);
					bussinessInfo.setRegion(address_city+" "+address_district);
					if(!TextUtils.isEmpty(license))
						bussinessInfo.setLicense(license);
					setResult(Activity.RESULT_OK);
					finish();
				}
			}

			@Override
			public void onFailure(String error) {
				ContentUtils.showMsg(FillInfoActivity.this, error);
			}
		});
	}


	public void ivClick(View v) {
		if(v==iv_license){ //营业执照
			pickImage();
		}
	}

	public void llClick(View v){
		// Both the locate row and the area row open the same picker, which returns the address and
		// the areas together.
		if(v==ll_locate||v==ll_area){ //定位 和 选择商圈
			Intent intent = new Intent(this,SelectAreaActivity.class);
			startActivityForResult(intent, REQUEST_AREA);
		}else if(v== ll_category){ //选择分类
			// Categories are chosen within an industry, so the category picker stays closed until
			// an industry exists.
			if(industry==null){
				ContentUtils.showMsg(this, "请先选择行业");
			}else{
				Intent intent = new Intent(this,SelectCategoryActivity.class);
				startActivityForResult(intent, REQUEST_CATEGORY);
			}

		}else if(v==ll_industry){
			Intent intent = new Intent(this,SelectIndustryActivity.class);
			startActivityForResult(intent, REQUEST_INDUSTRY);
		}
	}

	/**
	 * Industry from the previous updateIndustry call, compared by id to detect a real change.
	 */
	Industry industryForCheck; //上次选中的行业
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			if(requestCode==REQUEST_INDUSTRY){ //返回行业
				updateIndustry(false);
			}else if(requestCode==REQUEST_CATEGORY){ //选中了类别
				updateCategory();
			}else if(requestCode==REQUEST_AREA){ //选中了地址和商圈
				updateAddress();
				updateAreas();
			}
		}
	}

	/**
	 * With isFilling true (loading a saved record), the category list is kept even though
	 * industryForCheck is still null.
	 */
	private void updateIndustry(boolean isFilling){
		if(industry!=null){
			// Same id as before: the category list is kept, but the ids and label are still
			// cleared below, so categories must be picked again before submit.
			if(industryForCheck!=null&&industry.getId().equals(industryForCheck.getId())){
			}else{
				if(categoryList!=null&&!isFilling){
					categoryList.clear();
				}
			}
			// updateWidgets relies on updateCategory running after this call to rebuild the ids
			// and label from categoryList.
			category_ids = null;
			tv_category.setText("");
			/************** 修改了行业*******/
			industryForCheck = industry;
			tv_industry.setText(industry.getName());
			industry_id = industry.getId();
		}
	}

	//类别已经选择
	private void updateCategory(){
		// Builds the label with two spaces between names and the ids with commas; ids 3 and 5 give
		// "3,5," and then "3,5". An empty list leaves category_ids empty.
		if(categoryList!=null){
			StringBuffer cate_names = new StringBuffer();
			category_ids = new StringBuffer();
			for(Category c : categoryList){
				cate_names.append(c.getName());
				cate_names.append("  ");
				category_ids.append(c.getId());
				category_ids.append(",");
			}
			tv_category.setText(cate_names.toString());
			if(category_ids.length()>1)
				category_ids.deleteCharAt(category_ids.length()-1);
		}
	}



	/**
	 * Only refreshes the label when the area picker returned areas; address_show itself is sent
	 * even if this skips.
	 */
	private void updateAddress() {
		if(selected_areas!=null){
			tv_location.setText((address_city+" "+address_district+" "+address_show));
		}
	}



	/**
	 * Ids 7 and 9 named A and B give areaIds "7,9" and the label "A B"; an empty or null list
	 * clears the label but leaves areaIds as it was.
	 */
	private void updateAreas() {
		StringBuffer areaBuf;
		if(selected_areas!=null&&selected_areas.size()>0){
			areaBuf  = new StringBuffer();
			areaBuf.append(selected_areas.get(0).getName());
			areaIds = selected_areas.get(0).getId();
			for(int i=1,size=selected_areas.size();i<size;i++){
				areaBuf.append(" ").append(selected_areas.get(i).getName());
				areaIds+=","+selected_areas.get(i).getId();
			}
			tv_area.setText(areaBuf.toString());
		}else{
			tv_area.setText("");
		}
	}

	/**
	 * 300 by 200 keeps the same 3:2 ratio used for the license view height.
	 */
	@Override
	public int getDisplayWidth() {
		return 300;
	}

	@Override
	public int getDisplayHeight() {
		return 200;
	}

	@Override
	public void onPickedPhoto(File file, Bitmap bm) {
		// A null bitmap is ignored, so a failed pick keeps the previous photo; only one file is
		// kept in photoFiles.
		if(bm!=null){
			photoFiles.clear();
			photoFiles.add(file);
			iv_license.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv_license.setImageBitmap(bm);
			// The tag is what onTitleRightClick uploads as "license".
			iv_license.setTag(file);
		}
	}

	/**
	 * Keeps only tokens of PINYIN type and joins their target text with no separator; returns ""
	 * for null or empty text.
	 */
	public String getPinYin(String text){
		StringBuilder result = new StringBuilder();
		if(!TextUtils.isEmpty(text)){
			HanziToPinyin hzi = HanziToPinyin.getInstance();
			ArrayList<HanziToPinyin.Token> tokens = hzi.get(text);
			for(HanziToPinyin.Token token:tokens){
				if (token.type == HanziToPinyin.Token.PINYIN) { //拼音类型的分词
					result.append(token.target);
				}
			}
			return result.toString();
		}else{ //传入的字符串为空
			return "";
		}
	}

	/*****************************
	 * 适用于编辑 商家信息
	 * 
	 * **************************/
	private void updateWidgets() {
		if(bussinessInfo!=null ){
			et_mobile.setText(bussinessInfo.getPhone());
			et_name.setText(bussinessInfo.getName());
			et_connector.setText(bussinessInfo.getContact());
			String tempAddress = bussinessInfo.getAddress();
			String tempRegion = bussinessInfo.getRegion();
			// Avoids printing the region twice when the saved address already contains it, and
			// shows the address alone when no region is saved. With a null address the region is
			// prefixed to "null".
			if(tempAddress!=null&&(tempRegion==null||tempAddress.contains(tempRegion))){
				tv_location.setText(tempAddress);
			}else{
				tv_location.setText(tempRegion+" "+tempAddress);
			}


			if(!TextUtils.isEmpty(bussinessInfo.getCoordinate_x()))
				mLatitude = Double.parseDouble(bussinessInfo.getCoordinate_x());
			if(!TextUtils.isEmpty(bussinessInfo.getCoordinate_y()))
			mLongitude = Double.parseDouble(bussinessInfo.getCoordinate_y());
			industry = bussinessInfo.getIndustry();
			selected_areas = bussinessInfo.getAreas();
			categoryList = bussinessInfo.getCategories();
			address_show = bussinessInfo.getAddress();
			// A record without an address asks for a location; one with an address does not.
			if(TextUtils.isEmpty(address_show))
				needLocation = true;
			else
				needLocation = false;

			region = bussinessInfo.getRegion();
			try{
				// "City District" splits into address_city and address_district; a null region
				// throws here, the exception is swallowed, and both fields stay as they were.
				String[] regions = region.split(" ");
				if(regions!=null){
					int length = regions.length;
					if(length>0)
						address_city = regions[0];
					if(length>1)
						address_district = regions[1];
				}
			} catch (Exception e) {
			}
			
			/*****************  营业执照图片  ****************/
			String licenseUrl = bussinessInfo.getLicense();
			if(!TextUtils.isEmpty(licenseUrl)){
				// Only "http:" links are downloaded; anything else is treated as a local file
				// path, such as the one stored by onSuccess after an upload.
				if(licenseUrl.startsWith("http:")){
					imageDownloader.display(iv_license, bussinessInfo.getLicense());
				}else{
					Bitmap bmpLicense = BitmapFactory.decodeFile(licenseUrl);
					iv_license.setImageBitmap(bmpLicense);
					
				}
			} 

			// Order matters: updateIndustry clears category_ids and the category label, so
			// updateCategory must come after it.
			updateAreas();
			updateIndustry(true);
			updateCategory();
		}		
	}

}
