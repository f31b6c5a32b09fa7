/*
 * Holds one compile-time string constant, inlined into classes that use it.
 */
package com.peltetec.mezone.b.contants;

public class AESCode {
    public static final String AES_PASSWORD = "";
}
