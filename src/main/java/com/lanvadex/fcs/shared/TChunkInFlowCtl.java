package com.lanvadex.fcs.shared;

public class TChunkInFlowCtl implements Globals {
	public long a = 0;									// when reading S1 began, then how long it took
	public int b = 2 * DYN_ACK_PAYLOAD;					// handshake bytes still to read
	public byte[] c = new byte[DYN_ACK_PAYLOAD];		// handshake buffer
	public Object d = null;								// target passed to onAck
	public TAckProc e = null;
	public int f = DEFAULT_ACK_WINDOW;					// acknowledgement window
	public long g = 0;									// bytes acknowledged
	public long h = 0;									// bytes read
	public boolean i = ENABLE_CHUNK_ACK;				// acknowledgements on
}
