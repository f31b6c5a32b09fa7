/*
 * The button calls the inherited pickImage, and the base class hands the result to onPickedPhoto,
 * which shows it in iv_1.
 */
package com.peltetec.mezone.b.activity.test;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.activity.BasePickPhotoActivity;
import com.pm.librarypm.annotations.EActivity;

import java.io.File;

/**
 * 拍照/相册取图测试：取到的图片显示在下方。
 */
@EActivity(R.layout.test_camera)
public class TestCameraActivity extends BasePickPhotoActivity {

	static final String[] TITLE = new String[] { "拍照测试" };

	@AbIocView(click = "onClick")
	Button btn_camera;
	@AbIocView
	ImageView iv_1;

	public void onClick(View v) {
		super.onClick(v);
		if (v == btn_camera) {
			pickImage();
		}
	}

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
		// Either argument may be null. When only the file is given, it is decoded here. When both
		// are null, nothing changes and the previous image stays.
		if (bm == null && file != null) {
			bm = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		if (bm != null) {
			iv_1.setImageBitmap(bm);
		}
	}
}
