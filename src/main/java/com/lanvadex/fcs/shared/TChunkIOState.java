/*
 * Public chunk-reading fields; the chunk size starts at DEFAULT_MAX_CHUNK_SIZE.
 */
package com.lanvadex.fcs.shared;

public class TChunkIOState implements Globals {
	public int fStage = 0;
	public byte[] fControlData = new byte[3];
	public int fInset = 0;
	public int fBytesNeeded = 0;
	public int fMaxChunkSize = DEFAULT_MAX_CHUNK_SIZE;
}
