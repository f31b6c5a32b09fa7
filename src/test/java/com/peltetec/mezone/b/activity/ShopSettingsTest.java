package com.peltetec.mezone.b.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.peltetec.mezone.b.Backend;
import com.peltetec.mezone.b.R;
import com.peltetec.mezone.b.bean.ShopInfo;
import com.peltetec.mezone.b.contants.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Shop settings and what it opens: the shop shown and a new logo, business hours, shop tags, the
 * introduction, feedback and the agreement page. Its static helpers serve the other screen tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopSettingsTest {
	@Before
	public void setUp() {
		Backend.login();
	}

	/** The shop as MainActivity holds it after /business/business/detail/home/. */
	static ShopInfo shopInfo() {
		// deepCopy keeps the stored shop's logo_raw as a path when it is rewritten below into a
		// full URL.
		JsonObject shop = Backend.server().store().get("shop").deepCopy();
		// The shop arrives with the logo as a full URL, so the stored path is resolved against the
		// server here.
		shop.addProperty("logo_raw", Backend.server().url(shop.get("logo_raw").getAsString()));
		return new Gson().fromJson(shop, ShopInfo.class);
	}

	static Intent intent(Class<? extends Activity> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs create, start and resume. settle then lets the first requests answer before
		// the test reads the screen.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		Backend.settle();
		return activity;
	}

	/** Lets the app and the stand-in run until done holds (20 s at most). */
	static void until(BooleanSupplier done) {
		// The deadline stops a screen that never gets there from hanging the run.
		long end = System.currentTimeMillis() + 20000;
		Backend.settle();
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Backend.settle();
		}
		// done is checked once more after the loop, so a state reached on the last settle still
		// passes.
		assertTrue("the screen did not get there", done.getAsBoolean());
	}

	static void untilToast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the title bar's right button (保存, 确定, 提交). */
	static void tapRight(MeZone3BaseActivity activity) {
		activity.getTitlebar().getLl_right().performClick();
	}

	/** The next screen the activity started. */
	static Intent started(Activity activity, Class<? extends Activity> expected) {
		// Each started intent is taken from the queue, so it can be checked only once. If nothing
		// was started, next is null and getComponent throws.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Hands the finished screen's result to the screen that started it with sent. */
	static void returnTo(Activity caller, Intent sent, Activity finished) {
		// Only a finishing screen has a result to hand back, so one that stayed open fails here.
		assertTrue(finished.isFinishing());
		// The caller gets onActivityResult with the code and data the finished screen set, matched
		// to sent as the request.
		shadowOf(caller).receiveResult(sent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		Backend.settle();
	}

	/**
	 * With the photo picker's chooser showing: takes the album, and answers its intent with a
	 * photo as the gallery would.
	 */
	static void pickPhoto(Activity activity) throws IOException {
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());
		chooser.findViewById(R.id.photoFromAlbum_btn).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The photo goes in the app's cache dir so the app can read it back through a file Uri.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
		// RESULT_OK with the Uri as data is how a gallery answers ACTION_GET_CONTENT.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Backend.settle();
	}

	/** Taps the row, sets the time dialog's picker and confirms. */
	static void pickTime(View row, int hour, int minute) {
		row.performClick();
		// The latest dialog is taken as the time dialog, so the row's click must show it before
		// this line.
		Dialog dialog = ShadowDialog.getLatestDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.tp_time);
		picker.setHour(hour);
		picker.setMinute(minute);
		dialog.findViewById(R.id.tv_oK).performClick();
	}

	/** ShopSettingsActivity as MainActivity's settings icon opens it. */
	private static ShopSettingsActivity settings() {
		Intent intent = intent(ShopSettingsActivity.class);
		intent.putExtra("shopInfo", shopInfo());
		return open(ShopSettingsActivity.class, intent);
	}

	/** The shop shown, the gesture and password entries, and the version check against the stand-in. */
	@Test
	public void showsTheShopAndOpensItsEntries() {
		ShopSettingsActivity settings = settings();
		assertEquals("蜜圈小馆", settings.tv_shopname.getText().toString());
		assertEquals("ID:100001", settings.tv_shopid.getText().toString());
		assertEquals("设置手势密码", settings.tv_editlocas.getText().toString());

		settings.ll_editlocas.performClick();
		started(settings, SettingLocusActivity.class);
		settings.ll_editpass.performClick();
		started(settings, ChangePasswordActivity.class);
		settings.ll_checkupdate.performClick();
		untilToast("当前已是最新版本");
	}

	/** Left without the closing broadcast, the screen releases the receiver that waits for it. */
	@Test
	public void releasesItsReceiverWhenLeft() {
		// The screen is built without extras and destroyed without the closing broadcast ever
		// being sent.
		Robolectric.buildActivity(ShopSettingsActivity.class).setup().pause().stop().destroy();
		// The action must match the one the screen registers for, or this passes whatever the
		// screen does.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("cn.setingactivity.action.broadcast")));
	}

	/** MainActivity's logo opens the picker at once; the picked photo becomes the shop's logo. */
	@Test
	public void uploadsANewLogoFromTheHomeLogo() throws Exception {
		Intent intent = intent(ShopSettingsActivity.class);
		intent.putExtra("shopInfo", shopInfo());
		intent.putExtra("type", ShopSettingsActivity.USER_START);
		ShopSettingsActivity settings = open(ShopSettingsActivity.class, intent);
		// The chooser must be showing before pickPhoto. Advancing the main looper 300 ms runs what
		// the screen delayed up to then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		pickPhoto(settings);
		until(settings::isFinishing);
		// The screen finishes with RESULT_PICKPHOTO, not RESULT_OK.
		assertEquals(ShopSettingsActivity.RESULT_PICKPHOTO, shadowOf(settings).getResultCode());
		String logo = Backend.server().store().get("shop").get("logo_raw").getAsString();
		// The stored logo must now be an uploaded file. The path is the failure message.
		assertTrue(logo, logo.startsWith("/media/upload/"));
	}

	/** The same time for opening and closing is refused; new hours are kept and handed back. */
	@Test
	public void changesTheBusinessHours() {
		ShopSettingsActivity settings = settings();
		settings.ll_opentime.performClick();
		Intent sent = started(settings, OpentimeActivity.class);
		OpentimeActivity hours = open(OpentimeActivity.class, sent);
		assertEquals("09:00", hours.tv_timestart.getText().toString());
		assertEquals("22:00", hours.tv_timeend.getText().toString());

		// 09:00 equals the seeded opening time, so it must be refused before any request.
		pickTime(hours.ll_timeend, 9, 0);
		tapRight(hours);
		untilToast("开始时间和结束时间不能相同");

		pickTime(hours.ll_timeend, 21, 30);
		tapRight(hours);
		until(hours::isFinishing);
		assertEquals("21:30", Backend.server().store().get("shop").get("closing_time").getAsString());
		// Settings learns the new hours only through the result. Without this step, shopInfo would
		// still read 22:00.
		returnTo(settings, sent, hours);
		assertEquals("21:30", settings.shopInfo.getClosing_time());
	}

	/** At most three tags are taken; the saved ones come back from the store. */
	@Test
	public void picksAtMostThreeTags() {
		ShopSettingsActivity settings = settings();
		settings.ll_shoptags.performClick();
		Intent sent = started(settings, ShopTagActivity.class);
		ShopTagActivity tags = open(ShopTagActivity.class, sent);
		// Wait for all five offered tags. None are selected at first.
		until(() -> tags.clv_tags.getChildCount() == 5);
		assertEquals(0, tags.clv_select.getChildCount());
		// The fourth tap is refused with a toast, leaving three selected.
		for (int i = 0; i < 4; i++) {
			tags.clv_tags.getChildAt(i).performClick();
		}
		assertEquals("店铺标签不能超过3个", ShadowToast.getTextOfLatestToast());
		assertEquals(3, tags.clv_select.getChildCount());
		// Tapping a selected tag removes it, so two are saved.
		tags.clv_select.getChildAt(0).performClick();
		tapRight(tags);
		until(tags::isFinishing);

		// Reopened with the same intent, the selection can only come from the server.
		ShopTagActivity again = open(ShopTagActivity.class, sent);
		until(() -> again.clv_select.getChildCount() == 2);
		assertEquals("停车方便", ((TextView) again.clv_select.getChildAt(0)).getText().toString());
		assertEquals("免费WiFi", ((TextView) again.clv_select.getChildAt(1)).getText().toString());
	}

	/** An empty slogan is refused; slogan, spend and a photo are saved and fetched again. */
	@Test
	public void savesTheIntroduction() throws Exception {
		ShopSettingsActivity settings = settings();
		settings.ll_shopintro.performClick();
		Intent sent = started(settings, ShopIntroductionActivity.class);
		ShopIntroductionActivity intro = open(ShopIntroductionActivity.class, sent);
		assertEquals("家常好味道", intro.edt_short_intro.getText().toString());
		assertEquals("45", intro.edt_avg_consumption.getText().toString());

		intro.edt_short_intro.setText("");
		tapRight(intro);
		untilToast("请输入一句话简介");

		intro.edt_short_intro.setText("西湖边的杭帮菜");
		intro.edt_avg_consumption.setText("60");
		((View) intro.ivList_photos.get(0).getParent()).performClick();
		pickPhoto(intro);
		tapRight(intro);
		until(intro::isFinishing);
		JsonObject shop = Backend.server().store().get("shop");
		// avg_spend keeps the text as typed, "60".
		assertEquals("60", shop.get("avg_spend").getAsString());
		assertEquals(1, shop.getAsJsonArray("images").size());

		returnTo(settings, sent, intro);
		// Settings fetches the shop again after the result, so wait for the new slogan rather than
		// reading it at once.
		until(() -> "西湖边的杭帮菜".equals(settings.shopInfo.getSlogan()));
		// Image paths come back made absolute against the server root.
		assertTrue(settings.shopInfo.getImages().get(0).getImage().startsWith(Backend.server().root() + "/media/upload/"));
	}

	/** The stand-in's form in the WebView; its bridge refuses an empty form and posts a filled one. */
	@Test
	public void sendsFeedbackThroughThePageBridge() {
		ShopSettingsActivity settings = settings();
		settings.ll_feedback.performClick();
		FeedBackActivity feedback = open(FeedBackActivity.class, started(settings, FeedBackActivity.class));
		ShadowWebView web = shadowOf(feedback.wv_webview);
		// The form is loaded as data with a base URL, not by URL, so wait for that load.
		until(() -> web.getLastLoadDataWithBaseURL() != null);
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("mezone.uploadFeedBack("));
		// Calling the registered object directly stands for the page's script calling
		// mezone.uploadFeedBack.
		FeedBackActivity.FeedbackScriptInterface bridge = (FeedBackActivity.FeedbackScriptInterface) web.getJavascriptInterface("mezone");

		bridge.uploadFeedBack("", "");
		// An empty subject and content are answered with result(false), and nothing is posted.
		until(() -> "javascript:result(false);".equals(web.getLastLoadedUrl()));
		assertEquals(0, Backend.server().store().list("feedbacks").size());

		bridge.uploadFeedBack("菜单", "希望能在线查看菜单");
		// After a post the page is loaded again with the number sent.
		until(() -> web.getLastLoadDataWithBaseURL().data.contains("您已提交1条意见"));
		assertEquals("javascript:result(true);", web.getLastLoadedUrl());
		assertEquals("希望能在线查看菜单", Backend.server().store().list("feedbacks").get(0).get("content").getAsString());
	}

	/** The WebView opens the stand-in's page, which serves the agreement. */
	@Test
	public void showsTheAgreement() throws Exception {
		MezoneProtocolActivity protocol = open(MezoneProtocolActivity.class, intent(MezoneProtocolActivity.class));
		String url = shadowOf(protocol.wb_protocol).getLastLoadedUrl();
		assertEquals(URL.ROOT + "/service/protocol/?platform=a", url);
		// ShadowWebView does not fetch pages, so the same URL is fetched over HTTP here to check
		// what it serves.
		try (InputStream in = new java.net.URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("<h3>蜜圈老板娘许可协议</h3>"));
		}
	}
}
