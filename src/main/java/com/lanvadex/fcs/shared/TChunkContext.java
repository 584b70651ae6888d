package com.lanvadex.fcs.shared;

public class TChunkContext extends ChunkCommon {
	public TChunkContext a = null;			// next context in the list
	public int n = 0;						// chunk stream id
	public TCMessage j = null;				// message being assembled
	public int o = 0;						// running timestamp
	public int m = 0;						// bytes of j read so far
	public byte[] p = new byte[11];			// timestamp 3, length 3, type 1, message stream id 4
	public byte[] q = new byte[4];			// extended timestamp

	// Header bytes that follow the control byte for a chunk format
	public final int a(int i_a_ctrl) {
		switch (i_a_ctrl) {
			case CONTROL_0:	return 11;
			case CONTROL_1:	return 7;
			case CONTROL_2:	return 3;
			default:		return 0;
		}
	}

	public final boolean HasExtendedTimestamp() {
		return Get3ByteInt(p, 0) == MAX_3BYTE_INT;
	}

	// Timestamp or timestamp delta
	public final int a() {
		return HasExtendedTimestamp() ? Get4ByteInt(q, 0) : Get3ByteInt(p, 0);
	}

	public final int b() { return Get3ByteInt(p, 3); }

	public final int c() { return S2U(p[6]); }

	// Message stream id, little-endian
	public final int d() { return Get4ByteInt(p[10], p[9], p[8], p[7]); }
}
