/*
 * Fragment with two buttons. One shows a long toast whose view is a custom layout carrying the
 * launcher icon. The other writes FillInfoActivity.MODE_EDIT under the key mode through
 * getIntentExtras() and then starts FillInfoActivity.
 */
package com.peltetec.mezone.b.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.peltetec.mezone.b.R;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.fragment.BaseFragment;

/**
 * 开通服务，选中之后，引导用户填写相关信息。
 * 
 * 
 */
public class OperateServiceView extends BaseFragment {

	Button button;
	Button btn_fillinfo;
	ProgressBar progressBar;

	@ActivityArg(name = "testInt2")
	int testInt = 100;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.operateservice, container, false);
		button = (Button) view.findViewById(R.id.btn_toast);
		btn_fillinfo = (Button) view.findViewById(R.id.btn_fillinfo);
		// Inflated once with no parent and handed to every new Toast this button creates, so each
		// toast shows the same view object.
		final View layout = getLayoutInflater(savedInstanceState).inflate(
				R.layout.customtoast, null);

		ImageView image = (ImageView) layout.findViewById(R.id.toast_image);
		image.setImageResource(R.drawable.ic_launcher);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast toast = new Toast(getActivity());
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(layout);
				toast.show();
			}
		});
		btn_fillinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, FillInfoActivity.class);
				// The mode value goes into the host activity's extras, which go with every intent it
				// starts, this one included.
				getIntentExtras().putInt("mode", FillInfoActivity.MODE_EDIT);
				startActivity(intent);
			}
		});
		return view;
	}

}
