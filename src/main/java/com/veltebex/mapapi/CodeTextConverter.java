/*
 * Packs bytes into characters of DIGITS, six bits each, and back; a character's index in DIGITS is
 * its value.
 */
package com.veltebex.mapapi;

/**
 * Bytes as text of 6 bits a character, least significant bits first, for GeoCodec's codes.
 */
final class CodeTextConverter {

	private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_";

	private CodeTextConverter() {
	}

	static byte[] decode(String text, int length) {
		// Whole bytes only: 4 characters give 24 bits, 3 bytes; 5 characters give 30 bits, still 3
		// bytes, the 6 spare bits dropped.
		byte[] data = new byte[length * 6 / 8];
		for (int bit = 0; bit < data.length * 8; bit++) {
			if ((DIGITS.indexOf(text.charAt(bit / 6)) >> (bit % 6) & 1) != 0) {
				data[bit / 8] |= 1 << (bit % 8);
			}
		}
		return data;
	}

	static String encode(byte[] data, int length) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++) {
			int digit = 0;
			for (int b = 0; b < 6; b++) {
				int bit = i * 6 + b;
				// Bits past the data's end read as zero, so asking for more characters than the
				// bytes fill pads with DIGITS' first character.
				if (bit / 8 < data.length && (data[bit / 8] >> (bit % 8) & 1) != 0) {
					digit |= 1 << b;
				}
			}
			text.append(DIGITS.charAt(digit));
		}
		return text.toString();
	}
}
