// Stand-in for the AndBase library's AbStrUtil: the display length of a string, used for the
// input limits.
package com.ab.util;

public class AbStrUtil {

	private AbStrUtil() {
	}

	/**
	 * The length where a Chinese character (a Han ideograph, CJK punctuation or a full-width form)
	 * counts 2 and any other character 1; e.g. "ab中文" gives 6. null gives 0.
	 */
	public static int strLength(String value) {
		if (value == null) {
			return 0;
		}
		int length = 0;
		for (int i = 0; i < value.length();) {
			int c = value.codePointAt(i);
			length += isChinese(c) ? 2 : 1;
			i += Character.charCount(c);
		}
		return length;
	}

	private static boolean isChinese(int c) {
		if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
			return true;
		}
		Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
		return block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
						&& (c < 0xFF61 || c >= 0xFFE0 && c <= 0xFFE6);
	}
}
