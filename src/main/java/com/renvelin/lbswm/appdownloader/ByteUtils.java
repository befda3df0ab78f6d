package com.renvelin.lbswm.appdownloader;

import java.io.UnsupportedEncodingException;

public class ByteUtils {

	/** The text's UTF-8 bytes; null for null. */
	public static byte[] toBytes(String text) {
		try {
			return text == null ? null : text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
