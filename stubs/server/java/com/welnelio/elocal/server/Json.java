/*
 * Stand-in for the elocal backend server, written for this project: a tiny JSON writer and reader
 * (the plain JDK has no org.json). Objects are Maps (LinkedHashMap when read), arrays are Lists,
 * numbers are read as Long or Double.
 */
package com.welnelio.elocal.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes Maps, Iterables, numbers, booleans and null as JSON and quotes any other value through
 * toString. It reads text back into LinkedHashMap, ArrayList, Long, Double, Boolean, String or
 * null. Unlike standard JSON, a NaN or infinite number is written as 0, and the reader accepts a
 * number with a leading plus sign, such as +5, which it reads as the Double 5.0.
 */
final class Json {
	private final String s;
	private int pos;

	private Json(String s) {
		this.s = s;
	}

	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v == null || v instanceof Boolean || v instanceof Long || v instanceof Integer) {
			sb.append(v);
		} else if (v instanceof Number n) {
			double d = n.doubleValue();
			sb.append(Double.isFinite(d) ? Double.toString(d) : "0");
		} else if (v instanceof Map<?, ?> m) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : m.entrySet()) {
				sb.append(sep);
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (v instanceof Iterable<?> it) {
			sb.append('[');
			String sep = "";
			for (Object o : it) {
				sb.append(sep);
				write(sb, o);
				sep = ",";
			}
			sb.append(']');
		} else {
			quote(sb, v.toString());
		}
	}

	private static void quote(StringBuilder sb, String str) {
		sb.append('"');
		for (char c : str.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}

	static Object parse(String text) {
		Json r = new Json(text);
		Object v = r.value();
		if (r.peek() != 0) {
			throw r.error("trailing text");
		}
		return v;
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON: " + what + " at offset " + pos);
	}

	/** The next non-blank character (not consumed), or 0 at the end. */
	private char peek() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
			pos++;
		}
		return pos < s.length() ? s.charAt(pos) : 0;
	}

	private boolean eat(char c) {
		if (peek() != c) {
			return false;
		}
		pos++;
		return true;
	}

	private void expect(char c) {
		if (!eat(c)) {
			throw error("expected '" + c + "'");
		}
	}

	private Object value() {
		if (eat('{')) {
			Map<String, Object> m = new LinkedHashMap<>();
			if (!eat('}')) {
				do {
					String key = string();
					expect(':');
					m.put(key, value());
				} while (eat(','));
				expect('}');
			}
			return m;
		}
		if (eat('[')) {
			List<Object> l = new ArrayList<>();
			if (!eat(']')) {
				do {
					l.add(value());
				} while (eat(','));
				expect(']');
			}
			return l;
		}
		if (peek() == '"') {
			return string();
		}
		for (String word : new String[] { "true", "false", "null" }) {
			if (s.startsWith(word, pos)) {
				pos += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		int start = pos;
		while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) {
			pos++;
		}
		String num = s.substring(start, pos);
		if (num.isEmpty()) {
			throw error("unexpected character");
		}
		return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
	}

	private String string() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		for (char c; (c = s.charAt(pos++)) != '"';) {
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = s.charAt(pos++);
			int i = "nrtbf".indexOf(e);
			if (i >= 0) {
				sb.append("\n\r\t\b\f".charAt(i));
			} else if (e == 'u') {
				sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
				pos += 4;
			} else {
				sb.append(e);
			}
		}
		return sb.toString();
	}
}
