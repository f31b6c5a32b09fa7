/*
 * Checks that PMapUtils turns JSON text into a PMap tree, and that a PMap fills an object's fields
 * by key name. Shop and Tag are plain holders whose field names match the JSON keys, including
 * nested objects, arrays and a List.
 */
package com.peltetec.mezone.b.https;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PMapUtilsTest {
	public static class Tag {
		String name;
	}

	public static class Shop {
		int id;
		boolean open;
		Double score;
		String name;
		Tag main;
		Tag[] tags;
		List<Tag> more;
		String[] codes;
	}

	/**
	 * In this JSON, id is a quoted string and codes is an array of numbers. empty matches no Shop
	 * field, so conversion and unmatched keys are both exercised.
	 */
	private static final String JSON = "{\"id\":\"12\",\"open\":true,\"score\":4.5,\"name\":\"蜜圈\",\"main\":{\"name\":\"a\"},"
			+ "\"tags\":[{\"name\":\"b\"},{\"name\":\"c\"}],\"more\":[{\"name\":\"d\"}],\"codes\":[1,2],\"empty\":[]}";

	@Test
	public void serverJsonBecomesAPMapTree() throws Exception {
		PMap map = PMapUtils.parseJsonToPMap(JSON);
		assertEquals("a", map.getPMap("main").getString("name"));
		assertEquals(2, map.getPMapList("tags").size());
		// An array of numbers is stored in the map as a String array.
		assertArrayEquals(new String[] { "1", "2" }, (String[]) map.get("codes"));
		assertTrue(map.getPMapList("empty").isEmpty());
		// A top-level array gives null, and so does an object with a leading space.
		assertNull(PMapUtils.parseJsonToPMap("[1]"));
		assertNull(PMapUtils.parseJsonToPMap(" {}"));
	}

	@Test
	public void aPMapFillsAnObjectByFieldNames() throws Exception {
		Shop shop = PMapUtils.parsePMapToObject(PMapUtils.parseJsonToPMap(JSON), Shop.class);
		// The quoted "12" fills the int field as 12.
		assertEquals(12, shop.id);
		assertTrue(shop.open);
		assertEquals(4.5, shop.score, 0);
		assertEquals("蜜圈", shop.name);
		assertEquals("a", shop.main.name);
		assertEquals("c", shop.tags[1].name);
		assertEquals("d", shop.more.get(0).name);
	}

	@Test
	public void anArrayOfNumbersFillsAStringArrayField() throws Exception {
		Shop shop = PMapUtils.parsePMapToObject(PMapUtils.parseJsonToPMap(JSON), Shop.class);
		assertArrayEquals(new String[] { "1", "2" }, shop.codes);
	}

	@Test
	public void aMissingOrNullNumberLeavesItsFieldAtItsDefault() throws Exception {
		// A missing id leaves the int at 0, and a null score leaves the Double null.
		Shop shop = PMapUtils.parsePMapToObject(PMapUtils.parseJsonToPMap("{\"score\":null,\"name\":\"x\"}"), Shop.class);
		assertEquals(0, shop.id);
		assertNull(shop.score);
		assertEquals("x", shop.name);
	}
}
