/*
 * Static helpers for the current time, min/max, and big-endian packing of 3- and 4-byte integers
 * in byte arrays, plus instance methods that widen signed values to unsigned. The class implements
 * Globals, so it and its subclasses use the shared constants unqualified.
 */
package com.lanvadex.fcs.shared;

public class ChunkCommon implements Globals {

	// ----------------------------------------------------------------------
	// HELPER FUNCTIONS

	public static long GETTIME() {
		return System.currentTimeMillis();
	}

	public static int CoreMin(int a, int b) {
		return (a < b) ? a : b;
	}

	public static long CoreMin(long a, long b) {
		return (a < b) ? a : b;
	}
	
	public static int CoreMax(int a, int b) {
		return (a > b) ? a : b;
	}
	
	public static long CoreMax(long a, long b) {
		return (a > b) ? a : b;
	}

	public static int  Get3ByteInt(byte[] i_buf, int i_pos) {
		return Get3ByteInt(i_buf[i_pos+0], i_buf[i_pos+1], i_buf[i_pos+2]);
	}

	public static int	Get3ByteInt(byte b1, byte b2, byte b3) {
		// Each byte is shifted and then masked so its sign extension drops out. For example, bytes
		// 0x01, 0x02, 0xFF give 0x0102FF = 66303.
		return ((b1<<16) & 0x00ff0000) | ((b2<<8) & 0x0000ff00) | (b3 & 0x000000ff);
	}

	public static void Set3ByteInt(byte[] i_buf, int i_pos, int v) {
		// Only the low 24 bits of v are written, most significant first. Any higher bits are
		// discarded, so values above MAX_3BYTE_INT wrap.
		i_buf[i_pos+0] = (byte)(v >> 16);
		i_buf[i_pos+1] = (byte)(v >> 8);
		i_buf[i_pos+2] = (byte)(v);
	}

	public static void Set4ByteInt(byte[] i_buf, int i_pos, int v) {
		i_buf[i_pos+0] = (byte)(v >> 24);
		i_buf[i_pos+1] = (byte)(v >> 16);
		i_buf[i_pos+2] = (byte)(v >> 8);
		i_buf[i_pos+3] = (byte)(v);
	}

	public static int Get4ByteInt(byte[] i_buf, int i_pos) {
		return Get4ByteInt(i_buf[i_pos+0], i_buf[i_pos+1], i_buf[i_pos+2], i_buf[i_pos+3]);
	}

	public static int Get4ByteInt(byte b1, byte b2, byte b3, byte b4) {
		return ((b1<<24) & 0xff000000) | ((b2<<16) & 0x00ff0000) | ((b3<<8) & 0x0000ff00) | (b4 & 0x000000ff);
	}

	// ----------------------------------------------------------------------
	// We treat bytes as unsigned numbers that go 0-255 so we have to mask off
	// the sign extension to make sure bytes over 127 don't end up negative

	public final int S2U(byte s) { return ((s) & 0xff); }
	public final int S2U(short s) { return ((s) & 0xffff); }
	/**
	 * The long mask keeps the int -1 as 4294967295 instead of -1.
	 */
	public final long S2U(int s) { return ((s) & 0xffffffffl); }

}
