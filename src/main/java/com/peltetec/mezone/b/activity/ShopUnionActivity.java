/*
 * Shows a shop's union deal and its union shops as two panes, with two radio buttons that switch
 * which frame is visible. The shared check listener is built in initData and attached in initView,
 * so it is only non-null once initData has run. The "/alliance/deal/" reply's operate code decides
 * which fragment fills the promotion frame. The shops frame gets its fragment regardless of that
 * reply. A photo picked through the base class goes into the add fragment's image view and marks
 * that fragment modified.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RadioButton;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.ShopPromotion;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.EActivity;

import java.io.File;

/**
 * 联营
 *
 */
@EActivity(R.layout.act_shop_union)
public class ShopUnionActivity extends BasePickPhotoActivity {
  static final String[] TITLE = new String[] {"店铺联营", "联营流量"};
  @AbIocView
  FrameLayout fl_promotion;
  ShopPromotionDetailFragment promotionDetailFragment;
  ShopUnionAddPromotionFragment addPromotionFragment;
  @AbIocView
  RadioButton rb_union_discount, rb_unnion_shops;
  OnCheckedChangeListener checkListener;
  @AbIocView
  FrameLayout fl_shops;
  ShopUnionShopsFragment unionShopsFragment;
  ShopPromotion shopPromotion;

  @Override
  protected void initData(Bundle savedInstanceState) {
    super.initData(savedInstanceState);
    // The result is set to OK up front, so the caller gets OK however this screen is left, unless
    // something later changes it.
    setResult(RESULT_OK);
    // Only the button that becomes checked acts here; the call for a button losing its check is
    // ignored, so the frames are switched once per change.
    checkListener = new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          if (buttonView == rb_union_discount) {
            fl_promotion.setVisibility(View.VISIBLE);
            fl_shops.setVisibility(View.GONE);
          } else if (buttonView == rb_unnion_shops) {
            fl_promotion.setVisibility(View.GONE);
            fl_shops.setVisibility(View.VISIBLE);
          }
        }
      }
    };

    // A cached reply goes through the same onSuccess path as a fresh one, so the promotion frame
    // can be filled twice, and the second replace swaps out the first fragment.
    api.get("/alliance/deal/", new RequestParams(),
        new MezoneResponseHandler<ShopPromotion>(activity) {
          @Override
          public boolean onCacheSuccess(ShopPromotion result) {
            onSuccess(result);
            return true;
          }

          @Override
          public void onSuccess(ShopPromotion result) {
            shopPromotion = result;
            String operate = shopPromotion.getOperate();
            // Operate "0" shows the deal's detail, "1" an empty add form, and "2" an add form
            // pre-filled from the deal; any other code leaves the frame as it was.
            if (operate.equals("0")) {
              promotionDetailFragment = new ShopPromotionDetailFragment(shopPromotion);
              fm.beginTransaction()
                  .replace(R.id.fl_promotion, promotionDetailFragment)
                  .commit();
            } else if (operate.equals("1")) {
              addPromotionFragment = new ShopUnionAddPromotionFragment();
              fm.beginTransaction()
                  .replace(R.id.fl_promotion, addPromotionFragment)
                  .commit();
            } else if (operate.equals("2")) {
              addPromotionFragment = new ShopUnionAddPromotionFragment();
              fm.beginTransaction()
                  .replace(R.id.fl_promotion, addPromotionFragment)
                  .commit();
              // commit() only schedules the transaction, so setData reaches the fragment before
              // the transaction has run.
              addPromotionFragment.setData(shopPromotion);
            }
          }
        });

    // The shops pane does not depend on the deal reply, so it is attached at once.
    unionShopsFragment = new ShopUnionShopsFragment();
    fm.beginTransaction().replace(R.id.fl_shops, unionShopsFragment).commit();
  }

  @Override
  protected void initView() {
    super.initView();
    rb_union_discount.setOnCheckedChangeListener(checkListener);
    rb_unnion_shops.setOnCheckedChangeListener(checkListener);
    // Checking the discount button here fires the listener, which starts the screen with the
    // promotion frame shown and the shops frame gone.
    rb_union_discount.setChecked(true);
  }

  @Override
  protected void onTitleRightClick() {
    super.onTitleRightClick();
    Intent intent = new Intent(this, UnionFlowActivity.class);
    startActivity(intent);
  }

  @Override
  public void onPickedPhoto(final File file, final Bitmap bm) {
    // Nothing changes unless both the fragment's image view and the bitmap exist. photoFiles is
    // cleared first, so it holds just this one file, and the view's tag keeps the file for the
    // fragment.
    ImageView iv = addPromotionFragment.getPhotoImageView();
    if (iv != null && bm != null) {
      photoFiles.clear();
      photoFiles.add(file);
      iv.setScaleType(ScaleType.CENTER_CROP);
      iv.setImageBitmap(bm);
      iv.setTag(file);
      addPromotionFragment.setModified(true);
    }
  }

  @Override
  public int getDisplayWidth() {
    // Fixed width and height handed to the photo picker base class.
    return 300;
  }

  @Override
  public int getDisplayHeight() {
    return 200;
  }
}
