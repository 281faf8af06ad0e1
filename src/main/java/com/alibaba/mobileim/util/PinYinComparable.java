/*
 * Orders strings with one shared Collator for Locale.CHINA, returning its negative, zero or
 * positive result.
 */
package com.alibaba.mobileim.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class PinYinComparable {

	static Comparator collator = Collator
			.getInstance(java.util.Locale.CHINA);

	public static int comparePinYin(String o1, String o2) {
		return collator.compare(o1, o2);
	}
}
