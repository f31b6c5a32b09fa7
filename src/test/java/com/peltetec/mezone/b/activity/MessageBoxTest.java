/*
 * Checks the message box against the StubServer that Backend.login() returns; each test keeps it
 * to read and change box_messages directly. The first test walks one path: page, filter to unread,
 * open a detail for a result, step to the next message and delete it there, hand the detail's own
 * result back, refresh and delete from a row. The second deletes a message in the store while the
 * list still shows it, then opens the last loaded row to reach the end of "next".
 */
package com.peltetec.mezone.b.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListAdapter;

import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.Message;
import com.peltetec.mezone.b.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The message box: paged list, unread filter, detail with "next", delete from the detail and from the list, read state. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {
	@Test
	public void messagesPageOpenAsDetailsGetReadAndAreDeleted() {
		StubServer server = Backend.login();
		MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class).setup().get();
		Backend.settle();
		ListAdapter list = box.lv_list.getAdapter();
		// The same adapter object is read after every reload below: 10 rows on the first page, 12
		// after the pull-up.
		assertEquals(10, list.getCount());
		Pulls.up(box.ptr_pull, box.lv_list);
		Backend.settle();
		assertEquals(12, list.getCount());

		// The right title button switches to unread only; its label becomes 全部 and 8 of the 12
		// remain.
		box.getTitlebar().getLl_right().performClick();
		Backend.settle();
		assertEquals("全部", box.getTitlebar().getTv_right().getText().toString());
		assertEquals(8, list.getCount());

		// the newest unread message, then the next one, deleted there
		shadowOf(box.lv_list).performItemClick(0);
		IntentForResult open = shadowOf(box).getNextStartedActivityForResult();
		MessageBoxDetailActivity detail = Robolectric.buildActivity(MessageBoxDetailActivity.class, open.intent).setup().get();
		Backend.settle();
		assertEquals("消息标题12", detail.tv_msg_title.getText().toString());
		assertEquals("这是第12条消息的内容。", detail.tv_detail.getText().toString());
		assertTrue(server.store().find("box_messages", 12).get("is_read").getAsBoolean());
		// The detail's right button loads the next message, 11, into the same screen.
		detail.getTitlebar().getLl_right().performClick();
		Backend.settle();
		assertEquals("消息标题11", detail.tv_msg_title.getText().toString());
		detail.btn_delete.performClick();
		Backend.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		assertNull(server.store().find("box_messages", 11));

		// back in the list: 12 shows as read, 11 is gone
		shadowOf(box).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(7, list.getCount());
		assertTrue(((Message) list.getItem(0)).isIs_read());
		// Message 10 now sits second.
		assertEquals("10", ((Message) list.getItem(1)).getId());

		// pulled down: the unread ones afresh; the first deleted by its row's button
		Pulls.down(box.ptr_pull, box.lv_list);
		Backend.settle();
		// Refreshed with unread only: 12 is read now, so 7 − 1 = 6 remain.
		assertEquals(6, list.getCount());
		// The main looper is idled so that getChildAt(0) reads a laid-out row.
		shadowOf(Looper.getMainLooper()).idle();
		box.lv_list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
		Backend.settle();
		assertEquals(5, list.getCount());
		assertNull(server.store().find("box_messages", 10));
		// A delete made from the list itself sets the box's result code to RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
	}

	@Test
	public void aMessageDeletedElsewhereIsReportedAndTheLastHasNoNext() {
		StubServer server = Backend.login();
		MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class).setup().get();
		Backend.settle();
		// Message 12 is removed from the store only, so row 0 still shows it; deleting it gets the
		// 消息不存在 toast and all 10 rows stay.
		server.store().delete("box_messages", 12);
		box.lv_list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
		Backend.settle();
		assertEquals("消息不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(10, box.lv_list.getAdapter().getCount());

		// Row 9 is message 3, the last on the first page; tapping "next" keeps its title and
		// toasts that this is the last message, with no Backend.settle() in between.
		shadowOf(box.lv_list).performItemClick(9);
		MessageBoxDetailActivity detail = Robolectric.buildActivity(MessageBoxDetailActivity.class,
				shadowOf(box).getNextStartedActivityForResult().intent).setup().get();
		Backend.settle();
		assertEquals("消息标题3", detail.tv_msg_title.getText().toString());
		detail.getTitlebar().getLl_right().performClick();
		assertEquals("消息标题3", detail.tv_msg_title.getText().toString());
		assertEquals("已经是最后一条消息了", ShadowToast.getTextOfLatestToast());
	}
}
