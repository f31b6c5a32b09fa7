package com.peltetec.mezone.b.activity;

import static org.junit.Assert.assertEquals;

import com.peltetec.mezone.b.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Test
	public void opens() throws Exception {
		Backend.start();
		long t0 = System.currentTimeMillis();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Backend.settle();
		login.edit_tel.setText(Backend.PHONE);
		login.edit_pass.setText(Backend.PASSWORD);
		login.btn_login.performClick();
		Backend.settle();
		System.out.println("LOGGED IN " + (System.currentTimeMillis() - t0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, org.robolectric.Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
		System.out.println("SETUP DONE " + (System.currentTimeMillis() - t0));
		System.out.println("SETUP DONE");
		Backend.settle();
		System.out.println("SETTLED " + (System.currentTimeMillis() - t0) + main.tv_name.getText());
	}
}
