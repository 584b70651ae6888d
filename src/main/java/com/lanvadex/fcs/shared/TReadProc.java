/*
 * Read callback; shown implementations return bytes copied and clear o_a_valid[0] at end.
 */
package com.lanvadex.fcs.shared;

public interface TReadProc {
	public int doRead(Object i_a_target, byte[] o_a_dest, int i_a_offset, int i_a_count, boolean[] o_a_valid);
}
