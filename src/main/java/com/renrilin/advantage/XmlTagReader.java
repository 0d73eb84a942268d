/*
 * Finds values by plain byte search. getTagValue locates a start tag and the next end tag, and the
 * integer, float and boolean readers convert that text after trimming whitespace. containsTag
 * tests for both tags without throwing.
 */
package com.renrilin.advantage;

/**
 * Reads values out of a reply's raw bytes. The reply may carry junk before the first tag and a
 * trailing \r\n\r\n, so the bytes are searched rather than parsed. A missing tag throws.
 */
class XmlTagReader {

	/**
	 * Naive search that returns the first match index at or after from, or -1. The loop bound
	 * stops before a match could run past the end, and an empty pattern matches at from.
	 */
	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) j++;
			if (j == pattern.length) return i;
		}
		return -1;
	}

	/**
	 * The text between the first <tag> and the next </tag>, as sent (no decoding). The whole tag
	 * name must match, so zone1 does not match <zone10>.
	 */
	static String getTagValue(byte[] xml, byte[] tag) throws Exception {
		// new String(tag) and getBytes use the platform default charset, as does the String built
		// from the value bytes.
		byte[] start = ("<" + new String(tag) + ">").getBytes();
		byte[] end = ("</" + new String(tag) + ">").getBytes();
		int from = indexOf(xml, start, 0);
		if (from < 0) throw new Exception("No tag " + new String(tag));
		from += start.length;
		int to = indexOf(xml, end, from);
		if (to < 0) throw new Exception("No end tag " + new String(tag));
		// For <zone>5</zone>, from points at the 5 and to at the '<' of the end tag, giving "5";
		// an empty element gives "".
		return new String(xml, from, to - from);
	}

	static Integer getTagInteger(byte[] xml, byte[] tag) throws Exception {
		return Integer.valueOf(getTagValue(xml, tag).trim());
	}

	static Float getTagFloat(byte[] xml, byte[] tag) throws Exception {
		return Float.valueOf(getTagValue(xml, tag).trim());
	}

	/**
	 * Flags are sent as 1 or 0; any non-zero number is true.
	 */
	static Boolean getTagBoolean(byte[] xml, byte[] tag) throws Exception {
		return getTagInteger(xml, tag) != 0;
	}

	/**
	 * The number in name="N" on an element, for example the 3 of <zoneData zone="3">.
	 */
	static Integer getAttributeInteger(byte[] xml, byte[] name) throws Exception {
		byte[] attr = (new String(name) + "=\"").getBytes();
		int from = indexOf(xml, attr, 0);
		// The name must start after a space, so zone does not match an attribute like subzone.
		while (from > 0 && xml[from - 1] > ' ') {
			from = indexOf(xml, attr, from + 1);
		}
		// from is -1 when no match remains, and 0 when the only match starts the data with no
		// space before it; both cases throw here.
		if (from <= 0) throw new Exception("No attribute " + new String(name));
		from += attr.length;
		int to = indexOf(xml, "\"".getBytes(), from);
		if (to < 0) throw new Exception("No end quote " + new String(name));
		return Integer.valueOf(new String(xml, from, to - from).trim());
	}

	/**
	 * True only when both the start and the end tag are present.
	 */
	static boolean containsTag(byte[] xml, byte[] tag) {
		return indexOf(xml, ("<" + new String(tag) + ">").getBytes(), 0) >= 0
				&& indexOf(xml, ("</" + new String(tag) + ">").getBytes(), 0) >= 0;
	}
}
