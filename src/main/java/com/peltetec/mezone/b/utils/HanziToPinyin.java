package com.peltetec.mezone.b.utils;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits text into tokens: runs of Latin letters and digits, single Han characters with their
 * pinyin (lower case, without tones), and runs of anything else. Spaces only separate tokens.
 */
public class HanziToPinyin {

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		/** LATIN, PINYIN or UNKNOWN. */
		public int type;
		/** The text the token was read from. */
		public String source;
		/** The pinyin for PINYIN tokens, else the source. */
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private static HanziToPinyin instance;

	/** Han to toneless Latin; null where the platform has no transliterator. */
	private final Transliterator toLatin;

	private HanziToPinyin() {
		Transliterator t = null;
		try {
			// Han-Latin gives toned pinyin; Latin-ASCII strips the tone marks and Lower forces
			// lower case, e.g. 中 gives zhong.
			t = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		} catch (Throwable e) {
			// no ICU transliterator (before API 29): Han characters stay UNKNOWN
		}
		toLatin = t;
	}

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder run = new StringBuilder();
		int runType = 0;
		for (int i = 0; i < input.length(); ) {
			// Code points, so a Han character outside the BMP counts as one character, not two.
			int cp = input.codePointAt(i);
			String ch = new String(Character.toChars(cp));
			i += ch.length();
			int type;
			if (Character.isWhitespace(cp)) {
				// Type 0 is whitespace: it ends the run and is never appended, so "a b" gives two
				// tokens.
				type = 0;
			} else if (cp < 128 && Character.isLetterOrDigit(cp)) {
				type = Token.LATIN;
			} else if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
				type = Token.PINYIN;
			} else {
				type = Token.UNKNOWN;
			}
			// Each Han character closes the run before it and stands alone: "ab中国" gives ab,
			// zhong, guo.
			if (type != runType || type == Token.PINYIN) {
				addRun(tokens, runType, run);
				runType = type;
			}
			if (type != 0) {
				run.append(ch);
			}
		}
		addRun(tokens, runType, run);
		return tokens;
	}

	private void addRun(ArrayList<Token> tokens, int type, StringBuilder run) {
		if (run.length() == 0) {
			return;
		}
		String source = run.toString();
		run.setLength(0);
		if (type == Token.PINYIN) {
			String pinyin = toLatin == null ? null : toLatin.transliterate(source).trim();
			// A result that is not plain a-z, e.g. one with spaces or marks left, keeps the
			// character as UNKNOWN.
			if (pinyin != null && pinyin.length() > 0 && pinyin.matches("[a-z]+")) {
				tokens.add(new Token(Token.PINYIN, source, pinyin));
			} else {
				tokens.add(new Token(Token.UNKNOWN, source, source));
			}
		} else {
			tokens.add(new Token(type, source, source));
		}
	}
}
