/*
 * Holds one message: its type, timestamp, stream id and a body buffer. Only the first msgLen bytes
 * of the buffer count, and the buffer can be longer. write appends at msgLen, growing the buffer
 * first when the data would not fit.
 */
package com.lanvadex.fcs.shared;

import java.util.Arrays;

import com.lanvadex.fcs.common.Message;

public class TCMessage implements Message {
	private int msgID = 0;
	private int msgTime = 0;
	private int streamID = 0;
	private byte[] buffer = new byte[0];
	private int msgLen = 0;

	public final int getMsgID() { return msgID; }
	public final void setMsgID(int i_a_id) { msgID = i_a_id; }

	/**
	 * Returns the same value as getMsgID.
	 */
	public final int getType() { return msgID; }

	public final int getTime() { return msgTime; }
	public final void setMsgTime(int i_a_time) { msgTime = i_a_time; }

	public final int getStreamID() { return streamID; }
	public final void setStreamID(int i_a_id) { streamID = i_a_id; }

	/**
	 * Replaces the buffer with a zeroed one, dropping earlier bytes, and sets the length to the
	 * full size.
	 */
	public final void setSize(int i_a_size) {
		buffer = new byte[i_a_size];
		msgLen = i_a_size;
	}

	/**
	 * Changes only the counted length, not the buffer.
	 */
	public final void setMsgLen(int i_a_len) { msgLen = i_a_len; }
	public final int getMsgLen() { return msgLen; }

	public final int getBufferSize() { return buffer.length; }

	public final byte[] getMsgBuffer() { return buffer; }

	// Grows the buffer keeping its bytes
	public final boolean reallocBuffer(int i_a_size) {
		try {
			buffer = Arrays.copyOf(buffer, i_a_size);
		} catch (OutOfMemoryError e) {
			return false;
		}
		return true;
	}

	// Appends to the message
	public final void write(byte[] i_a_data) {
		// Grows the buffer to exactly what is needed, so appending 5 bytes to a 10-byte message
		// gives 15.
		if (buffer.length < msgLen + i_a_data.length) {
			reallocBuffer(msgLen + i_a_data.length);
		}
		System.arraycopy(i_a_data, 0, buffer, msgLen, i_a_data.length);
		msgLen += i_a_data.length;
	}
}
