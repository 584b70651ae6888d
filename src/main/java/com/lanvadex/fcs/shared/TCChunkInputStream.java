package com.lanvadex.fcs.shared;

import java.util.Arrays;

public class TCChunkInputStream extends ChunkCommon {
	
// Public Utilities

	public TCChunkInputStream() {
		ioState.fStage = 1;
	}

	// Sets the functions used to read in data. Must be called!
	public final void SetCallbacks(TReadProc i_a_proc, Object i_a_data) {
		readProc = i_a_proc;
		readTarget = i_a_data;
	}

	// Reads in a ChunkStream or NULL if we don't have one fully assembled yet
	public final TCMessage ReadMessage(boolean[] o_a_haveMessage) {
		if (hadError) {
			return null;
		}
		TCMessage rv = null;
		boolean readComplete = false;
		byte[] tmpData = new byte[1];
		int[] i_a_tmpSize = new int[] {0};
		int[] o_a_tmpSize = new int[] {1};
		boolean[] didFullRead;
		o_a_haveMessage[0] = true;
		didFullRead = new boolean[] {true};

		while ((rv == null) && didFullRead[0]) {
			if (headerType == 0) {
				// Read in header type
				i_a_tmpSize[0] = 0;
				o_a_tmpSize[0] = 1;
				tmpData[0] = headerType;
				readComplete = readBytes(tmpData, i_a_tmpSize, o_a_tmpSize, o_a_haveMessage, didFullRead);
				headerType = tmpData[0];

			    if (readComplete) {
		        	assert(headerType <= CHUNK_STREAM_VERSION);
		        	if (headerType > CHUNK_STREAM_VERSION) {
		    			hadError = true;
		    			return null;
		    		}
		          	// we're far enough in here that we know we've got a message
					// let's do the BW calc here
					if (headerType < CHUNK_STREAM_VERSION) {
						// looks like we got an ack, stop counting bytes
						inFlow.e.onAck(inFlow.d, evtConnectReq, tmpData, null);
						inFlow.i = false;
						inFlow.e.onAck(inFlow.d, evtDisableAck, null, null);
					} else {
						// not an ACK; deliver BW info
						inFlow.e.onAck(inFlow.d, evtConnectReq, tmpData, null);
					}

		 		}
			} else if ((headerType >= CHUNK_STREAM_VERSION) && (inFlow.b > 0)) {
				// we're still eating ack messages
				if (inFlow.b > DYN_ACK_PAYLOAD) {
					o_a_tmpSize[0] = inFlow.b - DYN_ACK_PAYLOAD;
					i_a_tmpSize[0] = DYN_ACK_PAYLOAD - o_a_tmpSize[0];
					if (i_a_tmpSize[0] == 0) {
						// first read on this packet; grab start time
						inFlow.a = ChunkCommon.GETTIME();
					}
					// read in the first bytes
					if (readBytes(inFlow.c, i_a_tmpSize, o_a_tmpSize, o_a_haveMessage, didFullRead)) {
						// partial read successful, start sending out data
						inFlow.a = ChunkCommon.GETTIME() - inFlow.a;
						inFlow.e.onAck(inFlow.d, evtConnectAck, inFlow.c, new Long(inFlow.a));
						inFlow.b = DYN_ACK_PAYLOAD;
					} else {
						inFlow.b = 2 * DYN_ACK_PAYLOAD - i_a_tmpSize[0];
						// no delivery because we blocked
					}
				} else {
					// second half of an ack
					i_a_tmpSize[0] = DYN_ACK_PAYLOAD - inFlow.b;
					o_a_tmpSize[0] = inFlow.b;
					// read in the final bytes
					readComplete = readBytes(inFlow.c, i_a_tmpSize, o_a_tmpSize, o_a_haveMessage, didFullRead);
					inFlow.b = o_a_tmpSize[0];
					if (readComplete) {
						// read finished, send along the message and reset
						inFlow.e.onAck(inFlow.d, evtConnectAckRecv, inFlow.c, null);
						inFlow.c = null;
					}
				}
			} else if (ioState.fStage == 1) {
				// header type read, now we read in the rest of the ChunkStream
				// header. Start with the control byte...
				assert(current == null);
				if (current != null) {
	    			hadError = true;
	    			return null;
	    		}
				i_a_tmpSize[0] = 0;
				o_a_tmpSize[0] = 1;
				Arrays.fill(ioState.fControlData, (byte)0);
				readComplete = readBytes(ioState.fControlData, i_a_tmpSize, o_a_tmpSize, o_a_haveMessage, didFullRead);
				if (readComplete) {
					ioState.fInset = 1;
					ioState.fStage = 2;
					ioState.fBytesNeeded = 0;
					int csid = ioState.fControlData[0] & STREAMID_MASK;
					if (csid == ID_2_BYTE) {
						ioState.fBytesNeeded = 1;
					}
					if (csid == ID_3_BYTE) {
						ioState.fBytesNeeded = 2;
					}
				}
			} else if (ioState.fStage == 2) {
				// control byte is read; load in the special CSID bytes if need be
				i_a_tmpSize[0] = ioState.fInset;
				o_a_tmpSize[0] = ioState.fBytesNeeded;
				readComplete = readBytes(ioState.fControlData, i_a_tmpSize, o_a_tmpSize, o_a_haveMessage, didFullRead);
				ioState.fInset = i_a_tmpSize[0];
				ioState.fBytesNeeded = o_a_tmpSize[0];
				if (readComplete) {
					int csid = ioState.fControlData[0] & STREAMID_MASK;
					if ((csid == ID_2_BYTE) || (csid == ID_3_BYTE)) {
						csid = 64+S2U(ioState.fControlData[1]) + 256*S2U(ioState.fControlData[2]);
					}
					// try to find an existing context
					TChunkContext sf_a_ctx = contexts;
					while (sf_a_ctx != null) {
						if (sf_a_ctx.n == csid) {
							current = sf_a_ctx;
							break;
						}
						sf_a_ctx = sf_a_ctx.a;
					}
					// didn't find one; make a new one
					if (current == null) {
						current = new TChunkContext();
						current.n = csid;
						current.a = contexts;
						contexts = current;
					}
					// finally, whack around the stream state machine to get
					// ready to read in the message bits
					int ctrl = ioState.fControlData[0] & CONTROL_MASK;
					ioState.fInset = 0;
					ioState.fStage = 3;
					ioState.fBytesNeeded = current.a(ctrl);
					// control x00 is special in that it has a timestamp, but this timestamp is set to 0
					if (ctrl == CONTROL_0) {
						current.o = 0;
					}
				}
			} else if (ioState.fStage == 3) {
				// read in the rest of the chunk, but we may need to wait for a timestamp
				i_a_tmpSize[0] = ioState.fInset;
				o_a_tmpSize[0] = ioState.fBytesNeeded;
				readComplete = readBytes(current.p, i_a_tmpSize, o_a_tmpSize, o_a_haveMessage, didFullRead);
				ioState.fInset = i_a_tmpSize[0];
				ioState.fBytesNeeded = o_a_tmpSize[0];
				if (readComplete) {
					ioState.fInset = 0;
					ioState.fStage = 4;
					ioState.fBytesNeeded = current.HasExtendedTimestamp() ? 4 : 0;
				}
			} else if (ioState.fStage == 4) {
				// read in timestamp (if any)
				i_a_tmpSize[0] = ioState.fInset;
				o_a_tmpSize[0] = ioState.fBytesNeeded;
				readComplete = readBytes(current.q, i_a_tmpSize, o_a_tmpSize, o_a_haveMessage, didFullRead);
				ioState.fInset = i_a_tmpSize[0];
				ioState.fBytesNeeded = o_a_tmpSize[0];
				if (readComplete) {
					if (current.j == null) {
						current.j = new TCMessage();
						current.o += current.a();
						current.m = 0;
						// copy CSF data into the message
						current.j.setMsgID(current.c());
						current.j.setMsgTime(current.o);
						current.j.setStreamID(current.d());
						// allocate the message data buffers
						int size = current.b();
						if (size > MAX_RTMP_MSG_LEN) {
							hadError = true;
							return null;
						}
						if (size < RTMP_MSG_ALLOC_THRESHOLD) {
		                    current.j.setSize(size);
						} else {
							current.j.setSize(RTMP_MSG_ALLOC_THRESHOLD);
							current.j.setMsgLen(size);
						}
					}
					ioState.fStage = 5;
					int toAlloc = current.b() - current.m;
					if (toAlloc < 0) {
						hadError = true;
						return null;
					}
					ioState.fBytesNeeded = CoreMin(ioState.fMaxChunkSize, toAlloc);
					ioState.fInset = 0;
				}
			} else  if (ioState.fStage != 0) {
				// in this state we read in the actual data
				int havemem = current.j.getBufferSize();
				int needmem = current.m+ioState.fBytesNeeded;
				if (havemem < needmem) {
					havemem += havemem;
					needmem = CoreMax(havemem, needmem);
					needmem = CoreMin(needmem, current.b());
		        	if (!current.j.reallocBuffer(needmem)) {
		    			hadError = true;
		    			return null;
		    		}
				}
				i_a_tmpSize[0] = ioState.fInset;
				o_a_tmpSize[0] = ioState.fBytesNeeded;
				readComplete = readBytes(current.j.getMsgBuffer(), current.m, i_a_tmpSize, o_a_tmpSize, o_a_haveMessage, didFullRead);
				ioState.fInset = i_a_tmpSize[0];
				ioState.fBytesNeeded = o_a_tmpSize[0];
				if (readComplete) {
					current.m = current.m+ioState.fInset;
					if (current.m == current.b()) {
						// done with message; return it
						if (current.n == ID_PROTOCOL_MSG) {
							handleProtocolMessage(current.j);
						} else {
							rv = current.j;
						}
						current.j = null;
					}
					ioState.fStage = 1;
					current = null;
				}
			}
		}
		return rv;
	}

	// Drops all chunk contexts so the stream can be reused
	public final void Reset() {
		current = null;
		contexts = null;
		ioState.fStage = 1;
		hadError = false;
	}

	public final boolean HadError() { return hadError; }

	public final TChunkInFlowCtl GetAckContext() { return inFlow; }

	public final void TriggerAck() {
		TriggerAck(1);
	}
	
	// Sends an ack once the unacknowledged byte count exceeds the shifted window
	public final void TriggerAck(int i_a_winShift) {
		if (inFlow.i && ((inFlow.h-inFlow.g)>(inFlow.f>>i_a_winShift))) {
			if (inFlow.h > 0xFFFFFFFFL-0x10000000) {
				inFlow.h = inFlow.h - inFlow.g;
				inFlow.g = inFlow.h;
			}
			inFlow.g = inFlow.h;

			// we're behind, make an ACK
			TCMessage ackMsg = new TCMessage();
			byte[] temp = new byte[4];
			temp[0]=(byte)(inFlow.g>>24);
			temp[1]=(byte)(inFlow.g>>16);
			temp[2]=(byte)(inFlow.g>>8);
			temp[3]=(byte)(inFlow.g);
			ackMsg.write(temp);

			inFlow.e.onAck(inFlow.d, evtAckSend, ackMsg, null);
		}
	}

	// ----------------------------------------------------------------------
	// Private Utilities
	
	// Returns true once all requested bytes have been read
	private final boolean readBytes(byte[] io_p_dest, int[] i_a_inset, int[] io_a_inCount, boolean[] i_a_valid, boolean[] o_a_complete) {
		return readBytes(io_p_dest, 0, i_a_inset, io_a_inCount, i_a_valid, o_a_complete);
	}

	private final boolean readBytes(byte[] io_p_dest, int dest_ofs, int[] i_a_inset, int[] io_a_inCount, boolean[] i_a_valid, boolean[] o_a_complete) {
		int readCount = io_a_inCount[0];
		if (readCount != 0) {
			readCount = readProc.doRead(readTarget, io_p_dest, i_a_inset[0]+dest_ofs, io_a_inCount[0], i_a_valid);
			io_a_inCount[0] -= readCount;
			i_a_inset[0] += readCount;
			assert(io_a_inCount[0] >= 0);
			if (io_a_inCount[0] < 0) {
				// the read returned more bytes than requested
				hadError = true;
			}
			inFlow.h += readCount;
		}
		o_a_complete[0] = (io_a_inCount[0] == 0);
		return(o_a_complete[0]);
	}
	
	// Private protocol message handling
	
	private final void handleProtocolMessage(TCMessage i_rp_msg) {
		switch (i_rp_msg.getMsgID()) {
			case PM_SETCHUNKSIZE:
				int chunkSize = Get4ByteInt(i_rp_msg.getMsgBuffer(), 0);
				if (chunkSize <= 0) {
					hadError = true;
					break;
				}
				ioState.fMaxChunkSize = chunkSize;
				break;
			case PM_ABORTMESSAGE:
				int id = Get4ByteInt(i_rp_msg.getMsgBuffer(), 0);
				// find the specified context and wipe the message
				TChunkContext sf_a_ctx = contexts;
				while (sf_a_ctx != null) {
					if (sf_a_ctx.n == id) {
						// blow away the message data. note that we do not have
						// to worry about the msg buffer here because a half-formed
						// message isn't in a context
						sf_a_ctx.j = null;
					}
					sf_a_ctx = sf_a_ctx.a;
				}
				break;
			case PM_ACKCHUNK:
				inFlow.e.onAck(inFlow.d, evtAckRecv, i_rp_msg, null);
				break;
			case PM_USERCTRL:
				inFlow.e.onAck(inFlow.d, evtUserCtrl, i_rp_msg, null);
				break;
			case PM_WINACKSIZE:
				inFlow.f = Get4ByteInt(i_rp_msg.getMsgBuffer(), 0);
				inFlow.e.onAck(inFlow.d, evtSetAckWindow, new Long(inFlow.f), null);
				// be sure to keep the window at less than half the buffer size
				TriggerAck();
				break;
			case PM_PEERBANDWIDTH:
				inFlow.e.onAck(inFlow.d, evtDownStrmBW, i_rp_msg, null);
				break;
			default:
				assert(false);
				hadError = true;
				break;
		}
	}
	
	// ----------------------------------------------------------------------
	// Variables

		// state machine data; reading is resumable across calls that block
	private TChunkContext contexts = null; 			// list of messages I'm reading in
	private TChunkContext current = null;			// the one I'm currently reading
	private TReadProc readProc = null;					// function used to read data
	private Object readTarget = null;
	private TChunkIOState ioState = new TChunkIOState();
	private byte headerType = 0;
	private TChunkInFlowCtl inFlow = new TChunkInFlowCtl();
	private boolean hadError = false;

}
