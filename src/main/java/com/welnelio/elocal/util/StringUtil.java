/*
 * Static helpers that turn raw, possibly null strings and numbers into values for display:
 * null-tolerant parsing, string insertion, a 0–100 score mapped to half-star ratings, discount
 * labels and distance labels.
 */
package com.welnelio.elocal.util;

import java.text.DecimalFormat;

public class StringUtil {

	public static String toZero(String name) {
		return (name == null ? "0" : name);
	}

	public static boolean isEmpty(String str) {
		return ((str == null) || (str.trim().length() == 0));
	}

	/**
	 * Null, "null", "NULL" and "[]" all become an empty string; any other input is returned
	 * unchanged.
	 */
	public static String parseString(String str) {
		return ((str == null) || ("null".equals(str)) || ("NULL".equals(str))
				|| ("null".equals(str)) || ("[]".equals(str)) ? ""
				: str);
	}

	/**
	 * Blank input gives 0; non-blank text that is not a plain integer, including padded text such
	 * as " 12 ", throws NumberFormatException.
	 */
	public static int parseInt(String str) {
		return isEmpty(str) ? 0 : Integer.parseInt(str);
	}
	
	public static String insertString(String str, int pos, String insert) {
		if (str == null) {
			return null;
		}
		
		int len = str.length();
		// An insertion position equal to the length is rejected too, so text can't be appended at
		// the end; for example "abcd", 2, "X" gives "abXcd".
		if (pos < 0 || pos >= len) {
			return str;
		}
		
		return str.substring(0, pos) + insert + str.substring(pos, len);
	}

	/**
	 * Each band of ten maps to half a star, so 85 gives 4.5 and 9 or lower gives 0; values above
	 * 100 fall to the final branch and also give 0.
	 */
	public static Float parseRating(int commentRating1) {
		if (commentRating1 >= 90 && commentRating1 <= 100) {
			return Float.valueOf("5");
		} else if (commentRating1 >= 80 && commentRating1 <= 89) {
			return Float.valueOf("4.5");
		} else if (commentRating1 >= 70 && commentRating1 <= 79) {
			return Float.valueOf("4");
		} else if (commentRating1 >= 60 && commentRating1 <= 69) {
			return Float.valueOf("3.5");
		} else if (commentRating1 >= 50 && commentRating1 <= 59) {
			return Float.valueOf("3");
		} else if (commentRating1 >= 40 && commentRating1 <= 49) {
			return Float.valueOf("2.5");
		} else if (commentRating1 >= 30 && commentRating1 <= 39) {
			return Float.valueOf("2");
		} else if (commentRating1 >= 20 && commentRating1 <= 29) {
			return Float.valueOf("1.5");
		} else if (commentRating1 >= 10 && commentRating1 <= 19) {
			return Float.valueOf("1");
		} else if (commentRating1 <= 9) {
			return Float.valueOf("0");
		} else {
			return Float.valueOf("0");
		}
	}

	public static String parseDiscount(String query) {
		try {
			if (query != null && !"".equals(query)) {
				float price = Float.parseFloat(query);
				// 100 or more gives the full-price label; for example "85" gives 8.5, labelled
				// "8.5折", while "80" gives 8.0, whose ".0" is dropped to give "8折".
				if (price >= 100) {
					query = "全价";
				} else {
					String f = price / 10 + "";
					String[] split = f.split("\\.");
					if ("0".equals(split[1])) {
						query = split[0] + "折";
					} else {
						query = f + "折";
					}
				}
			}
		} catch (Exception e) {
		}

		// Non-numeric input makes parsing throw, the exception is swallowed, and the input is
		// returned unchanged.
		return query;
	}

	public static String getDistance(int distance) {
		String strDis;
		// Exactly 1000 stays in metres ("1000m"); 1500 gives "1.5km", with one decimal place.
		if (distance > 1000) {
			double dis = distance / 1000.0;
			DecimalFormat df = new DecimalFormat("0.0");
			strDis = df.format(dis) + "km";
		} else {
			strDis = distance + "m";
		}
		return strDis;
	}

	/**
	 * The part of text that pattern names: pattern itself when text holds it, else "". For example
	 * "广东省广州市天河路" and "广东省" give "广东省".
	 */
	public static String findMatch(String text, String pattern) {
		if (text == null || isEmpty(pattern) || !text.contains(pattern)) {
			return "";
		}
		return pattern;
	}
}
