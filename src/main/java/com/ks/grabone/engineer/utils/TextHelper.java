/*
 * Normalises user text: full-width characters become half-width, control characters are removed
 * and space characters are unified.
 */
package com.ks.grabone.engineer.utils;

public class TextHelper {

	/** 全角转半角 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				// Full-width forms sit 65248 above their ASCII twins, e.g. full-width A (U+FF21)
				// becomes A (U+0041).
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/** 去掉非法字符，各种空格变为普通空格 */
	public static String stringFilter(String str) {
		// Drops control characters except CR, LF and tab. Then tabs and every space separator,
		// such as U+3000, become a plain space.
		return str.replaceAll("[\\p{Cntrl}&&[^\\r\\n\\t]]", "").replaceAll("[\\p{Zs}\\t]", " ");
	}
}
