package com.welnelio.elocal.http;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the public-field model classes (LbsItem, Order, UserInfo, ...) from JSON objects whose
 * keys are the field names (see stubs/server/protocol.md, section 1).
 * Rules per field type:
 * String: a JSON string, or a number/boolean turned into its text.
 * int and double, boxed or not: a JSON number or a numeric string.
 * List/ArrayList of a model class: a JSON array of objects.
 * Missing keys, JSON null and values that do not convert leave the field as it is (null or 0).
 * Fields of other types are skipped.
 */
final class JsonBinder {

	private static final String TAG = "JsonBinder";

	private JsonBinder() {
	}

	/**
	 * Creates a T from the object. Returns null when obj is null or T cannot be created.
	 */
	static <T> T bind(JSONObject obj, Class<T> cls) {
		if (obj == null) {
			return null;
		}
		T target;
		try {
			target = cls.newInstance();
		} catch (Exception e) {
			Log.w(TAG, "cannot create " + cls.getName(), e);
			return null;
		}
		fill(obj, target);
		return target;
	}

	/**
	 * Creates an ArrayList with one T per JSON object of the array. Non-object entries are
	 * skipped. A null array gives an empty list.
	 */
	static <T> ArrayList<T> bindList(JSONArray array, Class<T> cls) {
		ArrayList<T> list = new ArrayList<T>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				T t = bind(item, cls);
				if (t != null) {
					list.add(t);
				}
			}
		}
		return list;
	}

	/**
	 * Sets each public instance field of target that has a matching key in obj.
	 */
	static void fill(JSONObject obj, Object target) {
		for (Field f : target.getClass().getFields()) {
			int mod = f.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
				continue;
			}
			String name = f.getName();
			if (!obj.has(name) || obj.isNull(name)) {
				continue;
			}
			try {
				Object value = convert(obj, name, f.getType(), f.getGenericType());
				if (value != null) {
					f.set(target, value);
				}
			} catch (Exception e) {
				// A value of the wrong shape leaves the field unchanged.
				Log.w(TAG, "field " + name + ": " + e);
			}
		}
	}

	private static Object convert(JSONObject obj, String name, Class<?> type,
			Type genericType) {
		if (type == String.class) {
			return string(obj, name);
		}
		if (type == int.class || type == Integer.class) {
			return toInteger(obj.opt(name));
		}
		if (type == long.class || type == Long.class) {
			Double d = toDouble(obj.opt(name));
			return d == null ? null : Long.valueOf(d.longValue());
		}
		if (type == double.class || type == Double.class) {
			return toDouble(obj.opt(name));
		}
		if (type == float.class || type == Float.class) {
			Double d = toDouble(obj.opt(name));
			return d == null ? null : Float.valueOf(d.floatValue());
		}
		if (type == boolean.class || type == Boolean.class) {
			Object v = obj.opt(name);
			if (v instanceof Boolean) {
				return v;
			}
			String s = String.valueOf(v);
			return Boolean.valueOf("1".equals(s) || "true".equalsIgnoreCase(s));
		}
		if (List.class.isAssignableFrom(type)
				&& type.isAssignableFrom(ArrayList.class)) {
			Class<?> itemType = listItemType(genericType);
			JSONArray array = obj.optJSONArray(name);
			if (itemType == null || array == null) {
				return null;
			}
			if (itemType == String.class) {
				ArrayList<String> strings = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					strings.add(array.optString(i));
				}
				return strings;
			}
			return bindList(array, itemType);
		}
		return null;
	}

	private static Class<?> listItemType(Type genericType) {
		if (genericType instanceof ParameterizedType) {
			Type[] args = ((ParameterizedType) genericType).getActualTypeArguments();
			if (args.length == 1 && args[0] instanceof Class) {
				return (Class<?>) args[0];
			}
		}
		return null;
	}

	/**
	 * The value as text (numbers and booleans as JSON wrote them), or null when absent or JSON
	 * null.
	 */
	static String string(JSONObject obj, String name) {
		if (obj == null || !obj.has(name) || obj.isNull(name)) {
			return null;
		}
		return String.valueOf(obj.opt(name));
	}

	static Integer toInteger(Object v) {
		Double d = toDouble(v);
		if (d == null || d > Integer.MAX_VALUE || d < Integer.MIN_VALUE) {
			return null;
		}
		return Integer.valueOf(d.intValue());
	}

	static Double toDouble(Object v) {
		if (v == null || v == JSONObject.NULL) {
			return null;
		}
		if (v instanceof Number) {
			return Double.valueOf(((Number) v).doubleValue());
		}
		String s = String.valueOf(v).trim();
		if (s.length() == 0) {
			return null;
		}
		try {
			double d = Double.parseDouble(s);
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return null;
			}
			return Double.valueOf(d);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
