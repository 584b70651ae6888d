/*
 * Decodes AMF0 values one at a time from a byte array, advancing a private read position, and
 * encodes Java values into a stream with PutVar. GetVar maps numbers to Double, objects and ECMA
 * arrays to insertion-ordered maps, strict arrays to lists, dates to Date, and both null and
 * undefined to null. At the end of the data, or on a type it does not read, GetVar returns
 * END_MARKER. PutVar writes the matching forms, so a written value reads back equal.
 */
package com.lanvadex.fcs.shared;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// AMF0 values, read from a buffer one after another and written by PutVar
public class TCJavaSerializer extends ChunkCommon {

	/**
	 * A unique object compared by identity; null cannot mark the end, because AMF null decodes to
	 * null.
	 */
	public final static Object END_MARKER = new Object();

	private final static int AMF_NUMBER = 0;
	private final static int AMF_BOOLEAN = 1;
	private final static int AMF_STRING = 2;
	private final static int AMF_OBJECT = 3;
	private final static int AMF_NULL = 5;
	private final static int AMF_UNDEFINED = 6;
	private final static int AMF_ECMA_ARRAY = 8;
	private final static int AMF_OBJECT_END = 9;
	private final static int AMF_STRICT_ARRAY = 10;
	private final static int AMF_DATE = 11;
	private final static int AMF_LONG_STRING = 12;

	private final static Charset charset = Charset.forName(CHARSET);

	public TCJavaSerializer(byte[] i_a_buffer, int i_a_length) {
		buffer = i_a_buffer;
		length = i_a_length;
	}

	// Returns the next value, or END_MARKER once length bytes are used up
	public final Object GetVar(boolean i_a_unused) {
		// Only the start of a value is checked against length.
		if (pos >= length) {
			return END_MARKER;
		}
		int marker = S2U(buffer[pos++]);
		switch (marker) {
			case AMF_NUMBER:
				return new Double(getDouble());
			case AMF_BOOLEAN:
				return Boolean.valueOf(buffer[pos++] != 0);
			case AMF_STRING:
				return getString(getShort());
			case AMF_LONG_STRING:
				return getString(getInt());
			case AMF_ECMA_ARRAY:
				pos += 4;
				// the count is a hint; the pairs end like an object's
			case AMF_OBJECT:
				Map map = new LinkedHashMap();
				String key;
				// The loop stops only on an empty key followed by the end marker. For bytes 00 00
				// 09, the empty key is read, the 9 ends the loop and the next line steps past it.
				// An empty key followed by any other type is stored under "".
				while ((key = getString(getShort())).length() > 0 || S2U(buffer[pos]) != AMF_OBJECT_END) {
					map.put(key, GetVar(false));
				}
				pos++;
				return map;
			case AMF_STRICT_ARRAY:
				// A negative count makes the ArrayList constructor throw IllegalArgumentException.
				int count = getInt();
				List list = new ArrayList(count);
				for (int i = 0; i < count; i++) {
					list.add(GetVar(false));
				}
				return list;
			case AMF_DATE:
				Date date = new Date((long)getDouble());
				// Skips the two-byte time-zone field that follows an AMF0 date's millisecond
				// double.
				pos += 2;
				return date;
			case AMF_NULL:
			case AMF_UNDEFINED:
				return null;
			default:
				// a type this decoder does not read: nothing after it can be found
				pos = length;
				return END_MARKER;
		}
	}

	// Appends a value, of one of the types GetVar yields, to o_a_out
	public static void PutVar(ByteArrayOutputStream o_a_out, Object i_a_value) {
		// Every Number is sent as an eight-byte double, so Integer 3 reads back as Double 3.0.
		if (i_a_value instanceof Number) {
			o_a_out.write(AMF_NUMBER);
			putLong(o_a_out, Double.doubleToLongBits(((Number)i_a_value).doubleValue()), 8);
		} else if (i_a_value instanceof Boolean) {
			o_a_out.write(AMF_BOOLEAN);
			o_a_out.write(((Boolean)i_a_value).booleanValue() ? 1 : 0);
		} else if (i_a_value instanceof String) {
			byte[] bytes = ((String)i_a_value).getBytes(charset);
			// Strings over 65535 encoded bytes need the long form with a four-byte length.
			if (bytes.length > 0xFFFF) {
				o_a_out.write(AMF_LONG_STRING);
				putLong(o_a_out, bytes.length, 4);
			} else {
				o_a_out.write(AMF_STRING);
				putLong(o_a_out, bytes.length, 2);
			}
			o_a_out.write(bytes, 0, bytes.length);
		} else if (i_a_value instanceof Map) {
			o_a_out.write(AMF_OBJECT);
			Iterator it = ((Map)i_a_value).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry)it.next();
				// Keys go through String.valueOf, so a non-string key comes back as its text and a
				// null key as "null".
				byte[] key = String.valueOf(entry.getKey()).getBytes(charset);
				putLong(o_a_out, key.length, 2);
				o_a_out.write(key, 0, key.length);
				PutVar(o_a_out, entry.getValue());
			}
			// Three bytes of the value 9 give 00 00 09, which is the empty key and end marker that
			// GetVar's object loop stops on.
			putLong(o_a_out, AMF_OBJECT_END, 3);
		} else if (i_a_value instanceof List) {
			List list = (List)i_a_value;
			o_a_out.write(AMF_STRICT_ARRAY);
			putLong(o_a_out, list.size(), 4);
			for (int i = 0; i < list.size(); i++) {
				PutVar(o_a_out, list.get(i));
			}
		} else if (i_a_value instanceof Date) {
			o_a_out.write(AMF_DATE);
			putLong(o_a_out, Double.doubleToLongBits(((Date)i_a_value).getTime()), 8);
			putLong(o_a_out, 0, 2);
		} else if (i_a_value == null) {
			o_a_out.write(AMF_NULL);
		} else {
			// Any other type is sent as undefined, which GetVar reads as null.
			o_a_out.write(AMF_UNDEFINED);
		}
	}

	// ----------------------------------------------------------------------
	// Private Utilities

	private static void putLong(ByteArrayOutputStream o_a_out, long v, int i_a_bytes) {
		for (int i = i_a_bytes - 1; i >= 0; i--) {
			// Big-endian, lowest i_a_bytes bytes only, and write keeps the low eight bits of each.
			// putLong(out, 300, 2) writes 0x01, 0x2C.
			o_a_out.write((int)(v >> (8 * i)));
		}
	}

	private final int getShort() {
		int v = (S2U(buffer[pos]) << 8) | S2U(buffer[pos+1]);
		pos += 2;
		return v;
	}

	private final int getInt() {
		int v = Get4ByteInt(buffer, pos);
		pos += 4;
		return v;
	}

	private final double getDouble() {
		long hi = S2U(getInt());
		long lo = S2U(getInt());
		// The high word comes first, as AMF0 stores doubles big-endian.
		return Double.longBitsToDouble((hi << 32) | lo);
	}

	private final String getString(int i_a_len) {
		String s = new String(buffer, pos, i_a_len, charset);
		pos += i_a_len;
		return s;
	}

	private byte[] buffer;
	private int length;
	private int pos = 0;
}
