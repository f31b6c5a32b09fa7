/*
 * Logs in through the login screen against a stub server, then follows the push path. The started
 * PushService intent carries the xmpp account, and a message the stub xmpp server sends to that
 * account becomes a notification with the custom layout. Logging out from the shop settings then
 * drops the connection. Robolectric only records started services, so the test builds and starts
 * PushService itself from the recorded intent. await() covers the steps that finish on other
 * threads.
 */
package com.peltetec.mezone.b.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.services.PushService;
import com.peltetec.mezone.b.stub.server.StubServer;
import com.peltetec.mezone.b.utils.XMPPConnUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Push messages: login starts PushService with the xmpp account, a message of the push server becomes a notification, logout disconnects. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Polls up to 200 times, idling the main looper and sleeping 50 ms each round, about 10
	 * seconds in all. The sleep gives other threads real time, and the final assertTrue fails the
	 * test if the condition never held.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void aPushMessageBecomesANotificationAndLogoutDisconnects() throws Exception {
		// There is no @Before login here: the test starts the stub server itself and signs in
		// through LoginActivity, so PushService is started the way login starts it.
		StubServer server = Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Backend.settle();
		login.edit_tel.setText(Backend.PHONE);
		login.edit_pass.setText(Backend.PASSWORD);
		login.btn_login.performClick();
		Backend.settle();
		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), push.getComponent().getClassName());
		assertEquals("b13800138000", push.getStringExtra("account"));
		Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		Backend.settle();
		// startCommand(0, 1) passes flags 0 and start id 1 to the service.
		Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);

		// The message text holds characters that markup treats specially, and the assertion below
		// expects them shown unchanged.
		server.xmpp().send("b13800138000", "{\"extra\":\"\",\"type\":\"O\",\"module\":\"order\",\"badge\":\"1\","
				+ "\"event\":\"new\",\"message\":\"您有一个新订单 <3>\"}");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(nm).size() > 0);
		assertTrue(server.xmpp().isOnline("b13800138000"));
		Notification n = shadowOf(nm).getNotification(0);
		// Applying the notification's RemoteViews to a throwaway FrameLayout makes its title and
		// message views readable.
		View shown = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("蜜圈老板娘", ((TextView) shown.findViewById(R.id.tv_notify_title)).getText().toString());
		assertEquals("您有一个新订单 <3>", ((TextView) shown.findViewById(R.id.tv_notify_msg)).getText().toString());

		ShopSettingsActivity settings = Robolectric.buildActivity(ShopSettingsActivity.class).setup().get();
		Backend.settle();
		settings.tv_logout.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_oK).performClick();
		Backend.settle();
		// The client connection is checked right after settle, while the server's offline state is
		// awaited, since it follows on other threads.
		assertFalse(XMPPConnUtils.getConnection().isConnected());
		await(() -> !server.xmpp().isOnline("b13800138000"));
	}
}
