/*
 * Edits one member card, which arrives as the activity arguments card and position, along with a
 * shop_name extra. initView installs input filters and change listeners, picks the card artwork by
 * position, and then requests the card detail. The reply's fields are copied into the passed card
 * and shown through updateWidgets, with isOnEdit off so that filling the form does not count as an
 * edit. The save button finishes at once when nothing changed; otherwise it validates the fields
 * and posts the edit.
 */
package com.peltetec.mezone.b.activity;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.CustomCard;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

@EActivity(R.layout.act_edit_member_card)
public class EditMemberCardActivity extends MeZone3BaseActivity {

	static final String[] TITLE = new String[] { "编辑会员卡", "保存"};
	@AbIocView
	EditText edt_member_name;
	@AbIocView
	EditText edt_discount;
    @AbIocView
    EditText edt_discount_detail;
    @AbIocView
    TextView tv_card_name;
    @AbIocView
    ImageView iv_card;
    @AbIocView
    CheckBox cbx_discount;

	/**
	 * Card passed in by the caller; getVipCard merges the server's detail fields into this same
	 * object.
	 */
	@ActivityArg
	CustomCard card;
	/**
	 * Selects the artwork only: 0→vip_card0, 1→vip_card3, 2→vip_card2, 3→vip_card1; any other
	 * value leaves the image as laid out.
	 */
	@ActivityArg
	int position;

	String shop_name;

	TextWatcher textChangedListener;


    CompoundButton.OnCheckedChangeListener checkListener;

	boolean isOnEdit = true;

	@Override
	protected void initView() {
		super.initView();

		shop_name = getIntent().getStringExtra("shop_name");
		tv_card_name.setText(shop_name);

		// Builds the text as it would be after the edit by putting source in place of dest's
		// [dstart, dend) span, and rejects the edit by returning "" unless that text matches the
		// pattern. Accepted: "8", "8.", "8.5", "0", "0.5". Rejected: "10", "0.55", ".5". Empty
		// text is allowed, so the field can be cleared.
		InputFilter ifi = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String content = dest.toString().substring(0, dstart) + source + dest.toString().substring(dend, dest.toString().length());
				if (!TextUtils.isEmpty(content)) {
					if (!content.matches("^[1-9]$|^[1-9]([\\.]\\d{0,1})$|^[0]([\\.]\\d{0,1})?$"))
						source = "";
				}
				return source;
			}
		};
		InputFilter[] filters = {ifi};
		edt_discount.setFilters(filters);
		
		// When the text after the edit would be longer than 24 by AbStrUtil.strLength, it shows a
		// message and returns the span being replaced, which leaves the field unchanged.
		InputFilter ifiName = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String content = dest.toString().substring(0, dstart) + source + dest.toString().substring(dend, dest.toString().length());
				if (!TextUtils.isEmpty(content)) {
					if (AbStrUtil.strLength(content.toString()) > 24) {
						ContentUtils.showMsg(activity, "输入名称过长");
						source = dest.toString().substring(dstart, dend);
					}
				}
				return source;
			}
		};
		InputFilter[] nameFilters = {ifiName};
		edt_member_name.setFilters(nameFilters);

		

		textChangedListener = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isOnEdit) {
					hasModified = true;
				}
			}
		};

		checkListener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isOnEdit) {
					hasModified = true;
				}
			}
		};

		// Set before the watcher is attached, so the initial name does not set hasModified.
		edt_member_name.setText(card.getCard_name());
		edt_member_name.addTextChangedListener(textChangedListener);
		edt_discount.addTextChangedListener(textChangedListener);
		edt_discount_detail.addTextChangedListener(textChangedListener);
		cbx_discount.setOnCheckedChangeListener(checkListener);
		
		// Stops parent views from intercepting touches on the detail field; returning false lets
		// the field handle the touch as usual.
		edt_discount_detail.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		if(position == 0){
		    iv_card.setImageResource(R.drawable.vip_card0);
        }else if(position == 1){
            iv_card.setImageResource(R.drawable.vip_card3);
        }else if(position == 2){
            iv_card.setImageResource(R.drawable.vip_card2);
        }else if(position ==3){
            iv_card.setImageResource(R.drawable.vip_card1);
        }

		getVipCard();
	}


	/**
	 * Without a card id no request is made, so the discount, detail and checkbox keep their layout
	 * defaults.
	 */
	private void getVipCard () {
		if (card == null || TextUtils.isEmpty(card.getCard_id()))
			return;
		
		RequestParams map = new RequestParams();
		map.put("id", card.getCard_id());
		api.get("/customer/vipcard/detail/", map, new MezoneResponseHandler<CustomCard>(activity) {
			public void onSuccess(CustomCard result) {
				card.setBusiness(result.getBusiness());
				card.setDescription(result.getDescription());
				card.setIs_overlap_coupon(result.isIs_overlap_coupon());
				card.setDiscount(result.getDiscount());
				updateWidgets();
			};
		});
	}
	
	
	void updateWidgets(){
		// Prevents the setText and setChecked calls below from setting hasModified through the
		// watchers.
		isOnEdit = false;
		
		edt_discount.setText(card.getDiscount()+"");
		edt_discount_detail.setText(card.getDescription());
		cbx_discount.setChecked(card.isIs_overlap_coupon());
		
		isOnEdit = true;
	}
	

	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		editVipCard();
	}

	private void editVipCard() {
		// With no changes, the screen closes without a request and without setting RESULT_OK.
		if (!hasModified) {
			finish();
			return;
		}
		RequestParams params = new RequestParams();

		String name = edt_member_name.getText().toString();
		if (TextUtils.isEmpty(name)) {
			ContentUtils.showMsg(activity, "请输入会员卡名称");
			return;
		}

		// Repeats the filter's limit, because setText calls bypass input filters.
		if (AbStrUtil.strLength(name) > 24) {
			ContentUtils.showMsg(activity, "输入名称过长");
			return;
		}

		String discount = edt_discount.getText().toString();
		// A trailing dot that the filter allows is dropped: "8." is sent as "8".
		if(discount.endsWith(".")){
			discount = discount.substring(0 , discount.indexOf("."));
		}
		if (TextUtils.isEmpty(discount)) {
			ContentUtils.showMsg(activity, "请输入优惠折数");
			return;
		}

		String description = edt_discount_detail.getText().toString();

		if (TextUtils.isEmpty(description)) {
			ContentUtils.showMsg(activity, "请输入会员权益");
			return;
		}

		if (AbStrUtil.strLength(description) > 600) {
			ContentUtils.showMsg(activity, "输入权益内容过长");
			return;
		}

		boolean is_overlap_coupon = cbx_discount.isChecked();

		params.put("name", name);

		params.put("discount", discount);
		
		// Position comes from the card object, not from the position argument used for the
		// artwork.
		params.put("position", card.getPosition());

		params.put("id", card.getCard_id());
		
		params.put("description", description);
		
		params.put("is_overlap_coupon", is_overlap_coupon);

		// The progress indicator is shown when the request starts; on success the screen returns
		// RESULT_OK and closes.
		api.post("/customer/vipcard/edit/", params, new MezoneResponseHandler<String>(activity) {
            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

			public void onSuccess(String result) {
				ContentUtils.showMsg(activity, "操作成功");
				setResult(RESULT_OK);
				finish();
			};
		},false,false);

	}

}
