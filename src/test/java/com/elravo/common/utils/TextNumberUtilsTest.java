/*
 * Unit tests for the string, list, math, number-format, UUID and reflection helpers. The nested
 * Base, Holder and ListHolder classes give the reflection tests a private field, a public field
 * with two constructors, an inherited field, and superclass type arguments that are both plain and
 * parameterized.
 */
package com.elravo.common.utils;

import static org.junit.Assert.*;

import android.graphics.PointF;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TextNumberUtilsTest {

	static class Base<T> {
		String inherited = "base";
	}

	public static class Holder extends Base<String> {
		private int secret = 7;
		public String open = "o";

		public Holder() {
		}

		public Holder(String open) {
			this.open = open;
		}
	}

	/**
	 * Its type argument is itself parameterized, so only the raw List can come back as a class.
	 */
	static class ListHolder extends Base<List<String>> {
	}

	@Test
	public void stringHelpers() throws Exception {
		assertEquals("中文 ok", StringUtils.getStringFromInputStream(new ByteArrayInputStream("中文 ok".getBytes("UTF-8"))));
		// Every hyphen is dropped, inner ones included, not only those at the ends.
		assertEquals("abc", StringUtils.trimHyphens("a--b-c"));
		assertEquals("a, b", StringUtils.arrayToString(new String[] { "a", "b" }, ", "));
		assertEquals("", StringUtils.arrayToString(new String[0], ","));
		assertEquals("x|y", StringUtils.arrayToString(Arrays.asList("x", "y"), "|"));
		// A null list gives null, while the empty array above gives an empty string.
		assertNull(StringUtils.arrayToString((List<String>) null, "|"));
		assertArrayEquals(new String[] { "42" }, StringUtils.getMatchedStrings("id=42;id=7", "id=(\\d+)", 1));
		// No match gives an empty array, not null.
		assertEquals(0, StringUtils.getMatchedStrings("none", "id=(\\d+)", 1).length);
	}

	@Test
	public void listAddsWithoutDuplicates() {
		ListUtils lu = new ListUtils();
		ArrayList<String> l = new ArrayList<String>(Arrays.asList("a", "b"));
		// Skip leaves existing items in place and appends only the new c.
		lu.addOnlyListItemSkip(l, Arrays.asList("b", "c"));
		assertEquals(Arrays.asList("a", "b", "c"), l);
		// Update moves a repeated item to the end: a leaves the front and is appended before d,
		// giving b, c, a, d.
		lu.addOnlyListItemUpdate(l, Arrays.asList("a", "d"));
		assertEquals(Arrays.asList("b", "c", "a", "d"), l);
	}

	@Test
	public void mathAndNumberFormats() {
		// A 3-4-5 right triangle: the square root of 9 plus 16.
		assertEquals(5f, MathUtils.distance(3, 4), 1e-6);
		// Each argument is halved, so 4 and 6 give 2 and 3.
		assertArrayEquals(new float[] { 2, 3 }, MathUtils.midPoint(4, 6), 1e-6f);
		assertEquals(90f, MathUtils.degrees(0, 1), 1e-4);
		assertTrue(MathUtils.isPointInvalid(new PointF(Float.NaN, 0)));
		assertFalse(MathUtils.isPointInvalid(new PointF(1, 2)));
		assertEquals("3.14", DecimalFormatUtils.getFormattedNumber(3.14159));
		assertEquals("007", DecimalFormatUtils.getFormattedNumber(7, "000"));
	}

	@Test
	public void uuids() {
		String[] ids = UUIDUtils.getUUID(3);
		assertEquals(3, ids.length);
		assertNotEquals(ids[0], ids[1]);
		assertTrue(UUIDUtils.getUUID().matches("[0-9a-f-]{36}"));
		// Ids made from the same bytes are equal, so this form follows from its input rather than
		// being random.
		assertEquals(UUIDUtils.getUUIDFromByte(new byte[] { 1 }), UUIDUtils.getUUIDFromByte(new byte[] { 1 }));
		// A count of zero gives null rather than an empty array.
		assertNull(UUIDUtils.getUUID(0));
	}

	@Test
	public void reflectionReadsAndWritesFields() throws Exception {
		Holder h = (Holder) ReflectUtils.newInstance(Holder.class.getName(), new Class[] { String.class }, "p");
		assertEquals("p", ReflectUtils.getFieldValue(h, "open"));
		assertEquals(7, ReflectUtils.getDeclaredFieldValue(h, "secret"));
		ReflectUtils.setFieldValue(h, "secret", 9);
		assertEquals(9, ReflectUtils.getFieldValue(h, ReflectUtils.getDeclaredField(Holder.class, "secret")));
		// Given a class name, the value comes from a new no-argument instance, so the default o is
		// read rather than h's p.
		assertEquals("o", ReflectUtils.getDeclaredFieldValue(Holder.class.getName(), "open"));
		// The inherited field is found by walking up from Holder to Base.
		assertEquals("base", ReflectUtils.getFieldValue(h, ReflectUtils.getDeclaredAncestorField(h, "inherited")));
		assertNull(ReflectUtils.getDeclaredAncestorField(h, "missing"));
	}

	@Test
	public void reflectionResolvesSuperclassTypeArguments() {
		assertArrayEquals(new Class[] { String.class }, ReflectUtils.getSuperclassGeneric(new Holder()));
		assertEquals(String.class, ReflectUtils.getSuperclassGeneric(Holder.class, 0));
		assertEquals(List.class, ReflectUtils.getSuperclassGenericRawClass(new ListHolder(), 0));
	}
}
