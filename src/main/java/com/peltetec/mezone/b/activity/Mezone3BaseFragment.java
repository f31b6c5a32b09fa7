/*
 * Base fragment whose initData stores the application, a new Handler and the host activity's
 * request object, for subclasses to use once initData has run.
 */
package com.peltetec.mezone.b.activity;

import android.os.Bundle;
import android.os.Handler;

import com.peltetec.mezone.b.global.CustomApplication;
import com.peltetec.mezone.b.https.CacheRestTemplate;
import com.pm.librarypm.fragment.BaseFragment;

/**
 * Mezone3 使用的 fragmet基类
 * 
 */
public class Mezone3BaseFragment extends BaseFragment {

	protected CacheRestTemplate api;
	protected Handler mHandler;
	protected CustomApplication app;
	boolean hasModified = false;

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		app = (CustomApplication) getActivity().getApplication();
		mHandler = new Handler();
		// The host is cast, so a fragment of this type must sit in a MeZone3BaseActivity or this
		// throws ClassCastException.
		api = ((MeZone3BaseActivity) act).getApi();
	}

}
