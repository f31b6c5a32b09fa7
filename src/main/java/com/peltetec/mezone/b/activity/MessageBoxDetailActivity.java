/*
 * Shows one message from a list handed in by the caller, starting at msgIndex, by fetching its
 * detail from the server and filling four text views. The right title action steps to the next
 * message and fetches again. The delete button posts the current msgId, removes that entry and
 * closes with RESULT_OK. msgIndex and msgId are the shared state: each fetch updates msgId, so a
 * later delete targets the message last loaded.
 */
package com.peltetec.mezone.b.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.Message;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情
 * 
 */
@EActivity(R.layout.act_msg_box_detail)
public class MessageBoxDetailActivity extends MeZone3BaseActivity {

	static final String[] TITLE = new String[] { "消息盒子", "下一条" };

	@ActivityArg
	ArrayList<Message> messages;
	@ActivityArg
	int msgIndex = 0;// 当前消息索引
	String msgId;

	@AbIocView
	TextView tv_msg_title, tv_msg_type, tv_detail, tv_msg_time;

	@AbIocView(click = "onClick")
	Button btn_delete;

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		if (messages != null) {
			int size = messages.size();
			// Both checks guard get(): an empty list or an index at or past the end loads nothing
			// and leaves msgId null.
			if (size > 0 && msgIndex < size) {
				Message msg = messages.get(msgIndex);
				msgId = msg.getId();
				getMsgDetail(msgId);
			}
		}
	}

	/** 获取详情消息 **/
	void getMsgDetail(String id) {
		RequestParams params = new RequestParams();
		params.add("id", id);
		api.get("/message/messageb/detail/", params,
				new MezoneResponseHandler<String>(activity) {

					@Override
					public void onSuccess(String result) {
						if (result != null) {
							// The message at msgIndex is marked read as soon as a non-null reply
							// arrives, before parsing, so a malformed reply still marks it read
							// while the views keep their old text.
							messages.get(msgIndex).setIs_read(true);
							try {
								JSONObject jObj = new JSONObject(result);
								String desc = jObj.getString("description");
								String type = jObj.getString("type");
								String name = jObj.getString("name");
								String time = jObj.getString("time");

								tv_msg_title.setText(name);
								tv_msg_type.setText(type);
								tv_detail.setText(desc);
								tv_msg_time.setText(time);

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}, false, false);
	}

	/** 下一条 **/
	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		if (messages != null) {
			int size = messages.size();
			// The index is advanced first and then tested: with 3 messages and msgIndex 2 it
			// becomes 3, fails msgIndex < 3, and the else branch puts it back to 2.
			msgIndex++;// 新的消息
			if (size > 0 && msgIndex < size) {// msgIndex < size防止达到最后一条之后的越界
				Message msg = messages.get(msgIndex);
				msgId = msg.getId();
				getMsgDetail(msgId);
			} else {
				// 停留在当前消息
				msgIndex--;
				ContentUtils.showMsg(activity, "已经是最后一条消息了");
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btn_delete) {
			dedeteMessage(msgId);
		}
	}

	/** 删除消息 **/
	void dedeteMessage(String id) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		api.post("/message/messageb/delete/", params,
				new MezoneResponseHandler<String>(activity) {

					@Override
					public void onSuccess(String result) {
						// Removes by position, not by id; the activity then finishes, so the
						// shortened list is never displayed here.
						messages.remove(msgIndex);
						ContentUtils.showMsg(activity, "删除成功");
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailure(String error) {
						super.onFailure(error);
					};
				}, false, false);

	}

	@Override
	protected void onTitleLeftClick() {
		// The caller gets RESULT_OK here too, so the result code alone does not say whether a
		// message was deleted.
		setResult(RESULT_OK);
		super.onTitleLeftClick();
	}
}
