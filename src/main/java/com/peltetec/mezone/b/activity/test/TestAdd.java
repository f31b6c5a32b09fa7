/*
 * An empty public class with no fields or methods.
 */
package com.peltetec.mezone.b.activity.test;

public class TestAdd {
}
