package com.pm.librarypm.annotations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActivityArgControllerTest {
	static class Base {
		@ActivityArg
		int fromBase = 7;
	}

	static class Screen extends Base {
		@ActivityArg(sendName = "out", name = "both", recieveName = "in")
		String named = "a";
		@ActivityArg(name = "both2")
		String plain = "b";
		@ActivityArg(requestCode = 5)
		ArrayList<String> onlyFor5 = new ArrayList<String>(Arrays.asList("x"));
		@ActivityArg(requestCode = 2, resultCode = 3)
		String okFor2;
		@ActivityArg
		String unset;
		String notAnArg = "n";
	}

	static class Counts {
		@ActivityArg
		Integer[] boxed = { 1, 2 };
	}

	@Test
	public void fieldsGoIntoABundleBySendNameThenNameThenFieldNameAndByRequestCode() {
		ActivityArgController c = new ActivityArgController();
		Bundle b = c.putBundleValues(new Screen(), new Bundle(), 3);
		assertEquals("a", b.getString("out"));
		assertEquals("b", b.getString("both2"));
		assertEquals(7, b.getInt("fromBase"));
		assertFalse(b.containsKey("onlyFor5"));
		assertFalse(b.containsKey("unset"));
		assertFalse(b.containsKey("notAnArg"));
		assertEquals(Arrays.asList("x"), c.putBundleValues(new Screen(), new Bundle(), 5).getSerializable("onlyFor5"));

		c.setIsSaveExtras(false);
		assertFalse(c.putBundleValues(new Screen(), null, 0).containsKey("out"));
	}

	@Test
	public void aResultComesBackByRecieveNameFilteredByRequestAndResultCode() {
		ActivityArgController c = new ActivityArgController();
		Intent data = new Intent().putExtra("in", "back").putExtra("out", "wrong").putExtra("okFor2", "ok")
				.putExtra("fromBase", 9);
		Screen s = new Screen();
		c.setBundleValues(s, 1, 3, data);
		assertEquals("back", s.named);
		assertEquals(9, s.fromBase);
		assertNull(s.okFor2);
		c.setBundleValues(s, 2, Activity.RESULT_CANCELED, data);
		assertNull(s.okFor2);
		c.setBundleValues(s, 2, 3, data);
		assertEquals("ok", s.okFor2);
		c.setBundleValues(s, 2, 3, new Intent());
		assertEquals("keeps what it had", "ok", s.okFor2);
	}

	@Test
	public void aBoxedArrayGoesOutAndComesBack() {
		ActivityArgController c = new ActivityArgController();
		Bundle b = c.putBundleValues(new Counts(), new Bundle());
		Counts back = new Counts();
		back.boxed = null;
		c.setBundleValues(back, new Intent().putExtras(b));
		assertArrayEquals(new Integer[] { 1, 2 }, back.boxed);
	}
}
