/*
 * Shows a paged pull-to-refresh list of messages, filtered to unread or all by the title's right
 * button. A row can be swiped to delete it, and tapping a row opens the detail screen. Pages are
 * appended into messages, the list the adapter was built with. hasNextPage gates footer loads, and
 * currentPage tracks the next page to fetch.
 */
package com.peltetec.mezone.b.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.adapter.MessageBoxAdapter;
import com.peltetec.mezone.b.adapter.MessageBoxAdapter.ItemDeleteListener;
import com.peltetec.mezone.b.bean.ListMessageBox;
import com.peltetec.mezone.b.bean.Message;
import com.peltetec.mezone.b.https.MezoneResponseHandler;
import com.peltetec.mezone.b.utils.ContentUtils;
import com.loopj.android.http.RequestParams;
import com.pm.librarypm.annotations.ActivityArg;
import com.pm.librarypm.annotations.EActivity;

import java.util.ArrayList;

@EActivity(R.layout.act_message_box)
public class MessageBoxActivity extends MeZone3BaseActivity {

	static final String[] TITLE = { "消息盒子", "未读" };
	
	@AbIocView
	AbPullToRefreshView ptr_pull;
	@AbIocView
	ListView lv_list;
	
	MessageBoxAdapter msgBoxAdapter;
	
	int currentPage = 1;
	
	/**
	 * Filled and cleared in place rather than replaced, because the adapter was built with this
	 * list.
	 */
	@ActivityArg
	ArrayList<Message> messages = new ArrayList<>();
	
	MessageBoxAdapter.ItemDeleteListener itemDelete;
	
	/**
	 * Records the tapped position before the detail screen opens.
	 */
	@ActivityArg
	int msgIndex = 0;
	
	/**
	 * The default is all; the right button's label "未读" offers the switch to unread.
	 */
	MSG_STATE msgState = MSG_STATE.MSG_STATE_ALL;
	
	enum MSG_STATE {
		MSG_STATE_UNREAD,MSG_STATE_ALL
	}
	
	/**
	 * Starts false, so a footer load before the first success returns at once.
	 */
	boolean hasNextPage = false ;
	
	static final int CODE_MSG_DETAIL = 2020; 
	@Override 
	protected void initData(Bundle savedInstanceState){
		super.initData(savedInstanceState);
		// Set early so the caller gets RESULT_OK however this screen is closed.
		setResult(Activity.RESULT_OK);
		itemDelete = new ItemDeleteListener() {
			
			@Override
			public void onItemDelete(int position) {
				deleteItem(position);
			}
		};
		msgBoxAdapter = new MessageBoxAdapter(this, messages,itemDelete);
		ptr_pull.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				getMsgBoxListData(true);
			}
		});
		ptr_pull.setOnFooterLoadListener(new OnFooterLoadListener() {

			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				getMsgBoxListData(false);
			}
		});
		
	};
	
	@Override
	protected void initView(){
		super.initView();
		ptr_pull.setPullRefreshEnable(true);
		ptr_pull.setLoadMoreEnable(true);
		
		lv_list.setAdapter(msgBoxAdapter);
		
		lv_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//点击进入详情
				msgIndex = position;
				Intent intent = new Intent(activity,MessageBoxDetailActivity.class);
				startActivityForResult(intent,CODE_MSG_DETAIL);
			}
		});
		
		getMsgBoxListData(true);
	}
	
	void getMsgBoxListData(final boolean isRefresh){
		if (isRefresh) {
			//重置页数
			currentPage = 1;	
		}else {
			if (!hasNextPage) {
				this.ptr_pull.onFooterLoadFinish();
				return;
			}
		}
		RequestParams params = new RequestParams();
		// The unread filter sends "a" and the all filter sends "b".
		switch (msgState) {
		case MSG_STATE_UNREAD:
			params.add("unread", "a");
			break;
		case MSG_STATE_ALL:
			params.add("unread", "b");
			break;
		default:
			break;
		}
		params.add("page", currentPage+"");
		api.get("/message/messageb/list/", params, new MezoneResponseHandler<ListMessageBox>(activity) {
			@Override
			public void onSuccess(ListMessageBox result) {
				if (result!=null) {
					hasNextPage = result.isHas_next();
					// The page advances only on a non-null success, so a failure retries the same
					// page.
					++currentPage ;
					if (isRefresh) {
						// A refresh replaces the list; a footer load appends to it.
						messages.clear();
						ptr_pull.onHeaderRefreshFinish();
					}else {
						ptr_pull.onFooterLoadFinish();
					}
					messages.addAll(result.getItems());
					msgBoxAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				if (isRefresh) {
					ptr_pull.onHeaderRefreshFinish();
				}else {
					ptr_pull.onFooterLoadFinish();
				}
			}
		},false,false);
	}
	
	void deleteItem(int position){
		Message message = messages.get(position);
		dedeteMessage(message.getId(), position);
	}
	
	/**
	 * position was captured at swipe time. On success the row is removed locally and its swipe
	 * closed, with no refetch.
	 */
	void dedeteMessage(String id,final int position){
		RequestParams params = new RequestParams();
		params.put("id",  id);
		api.post("/message/messageb/delete/", params, new MezoneResponseHandler<String>(activity) {
			@Override
			public void onSuccess(String result) {
				ContentUtils.showMsg(activity, "删除成功");
				messages.remove(position);
				msgBoxAdapter.closeItem(position);
				msgBoxAdapter.notifyDataSetChanged();
			}
			@Override
			public void onFailure(String error) {
				super.onFailure(error);
			}
		}, false, false);
	}
	
	@Override
	protected void onTitleRightClick() {
		super.onTitleRightClick();
		// The label names the filter that the next tap will switch to. The reload below starts
		// again from page 1 and clears the list.
		currentPage =1;
		switch (msgState) {
		case MSG_STATE_UNREAD:
			msgState = MSG_STATE.MSG_STATE_ALL;
			getTitlebar().getTv_right().setText("未读");
			break;
		case MSG_STATE_ALL:
			msgState = MSG_STATE.MSG_STATE_UNREAD;
			getTitlebar().getTv_right().setText("全部");
			break;
		default:
			break;
		}
		getMsgBoxListData(true);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the detail screen returns OK, the same messages list is bound again and redrawn
		// without a refetch.
		if (resultCode == Activity.RESULT_OK && requestCode == CODE_MSG_DETAIL) {
			msgBoxAdapter.setData(messages);
			msgBoxAdapter.notifyDataSetChanged();
		}
	}

}
