/*
 * Converts between bytes and the standard Base64 alphabet with '=' padding; a static initializer
 * builds the encode table and its reverse table, which all encode and decode methods share. The
 * String overloads convert through the platform default charset.
 */
package cn.lannenia.analytics.utils;

public class Base64 {

	private static char[] encodeTable;

	private static byte[] decodeTable;

	static {
		encodeTable = new char[64];
		char idx = 0;
		for (char i = 'A'; i <= 'Z'; i++) {
			encodeTable[idx++] = i;
		}

		for (char i = 'a'; i <= 'z'; i++) {
			encodeTable[idx++] = i;
		}
		for (char i = '0'; i <= '9'; i++) {
			encodeTable[idx++] = i;
		}
		encodeTable[idx++] = '+';
		encodeTable[idx++] = '/';
		// Every non-alphabet ASCII code stays -1, which decode treats as an illegal character.
		decodeTable = new byte[128];
		int i;
		for (i = 0; i < decodeTable.length; i++) {
			decodeTable[i] = -1;
		}

		for (i = 0; i < 64; i++) {
			decodeTable[encodeTable[i]] = (byte) i;
		}
	}

	public static String encode(String str) {
		return new String(encode(str.getBytes()));
	}

	/**
	 * Encodes a byte array into a char array by doing a Base64 encoding on the
	 * data.
	 */
	public static char[] encode(byte[] data) {
		return encode(data, data.length);
	}

	public static char[] encode(byte[] data, int dataLength) {
		// Counts the characters that carry data, e.g. dataLength 4 gives (16+2)/3 = 6, while out
		// holds (4+2)/3*4 = 8, so the last two slots become '='.
		int outputLenWithoutPadding = (dataLength * 4 + 2) / 3;
		char[] out = new char[(dataLength + 2) / 3 * 4];
		int i = 0, index = 0;
		while (i < dataLength) {
			int b0 = data[i++] & 0xff;
			// Missing trailing bytes read as 0, so a short final group still yields four 6-bit
			// indices.
			int b1 = i < dataLength ? data[i++] & 0xff : 0;
			int b2 = i < dataLength ? data[i++] & 0xff : 0;
			int o0 = b0 >>> 2;
			int o1 = ((b0 & 3) << 4) | (b1 >>> 4);
			int o2 = ((b1 & 0xf) << 2) | (b2 >>> 6);
			int o3 = b2 & 0x3F;
			out[index++] = encodeTable[o0];
			out[index++] = encodeTable[o1];
			out[index] = index < outputLenWithoutPadding ? encodeTable[o2] : '=';
			index++;
			out[index] = index < outputLenWithoutPadding ? encodeTable[o3] : '=';
			index++;
		}

		return out;
	}

	public static String decodeToString(String str) {
		return new String(decode(str));
	}

	public static byte[] decode(String str) {
		return decode(str.toCharArray());
	}

	public static byte[] decode(char[] data) {
		int tail = data.length;
		int size;
		if (tail % 4 != 0) {
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		} else {
			// After stripping padding, size = tail*3/4, e.g. "QQ==" gives tail 2 and one output
			// byte.
			while (tail > 0 && data[tail - 1] == '=') {
				--tail;
			}

			size = tail * 3 / 4;
			byte[] out = new byte[size];
			int i = 0, index = 0;
			while (i < tail) {
				char c0 = data[i++];
				char c1 = data[i++];
				// Absent characters are filled with 'A', which maps to 0; the index < size checks
				// below drop the surplus bytes this produces.
				char c2 = i < tail ? data[i++] : 'A';
				char c3 = i < tail ? data[i++] : 'A';
				// Characters above 127 would index past decodeTable, so they are rejected before
				// the lookup.
				if (c0 <= 127 && c1 <= 127 && c2 <= 127 && c3 <= 127) {
					byte b0 = decodeTable[c0];
					byte b1 = decodeTable[c1];
					byte b2 = decodeTable[c2];
					byte b3 = decodeTable[c3];
					if (b0 >= 0 && b1 >= 0 && b2 >= 0 && b3 >= 0) {
						int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
						int o2 = ((b2 & 3) << 6) | b3;
						out[index++] = (byte) ((b0 << 2) | (b1 >>> 4));
						if (index < size) {
							out[index++] = (byte) o1;
						}

						if (index < size) {
							out[index++] = (byte) o2;
						}
					} else {
						throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
					}
				} else {
					throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
				}
			}

			return out;
		}
	}
}
