/*
 * Shared compile-time constants for the chunk stream: feature flags, send priorities, size and
 * bandwidth limits, event and message type codes, and the bit layout of the chunk control byte.
 * Classes that implement the interface, as ChunkCommon does, use these names unqualified.
 */
package com.lanvadex.fcs.shared;

public interface Globals {
	public final static boolean TINCAN_SERVER = false;
	public final static boolean ENABLE_CHUNK_ACK = true;
	public final static boolean DYNAMIC_WINDOWING = true;
	public final static int DYN_ACK_PAYLOAD = 1536; // 1.5k

	public final static int CHUNK_STREAM_VERSION = 3;		// chunking and dynamic windowing version
	
	// PRIORITY: large priority number indicate that the protocol messages or other messages
	//           should be sent prior to video and audio messages
	public final static int PRIORITY_VIDEO = 1;
	/**
	 * The ordering is protocol (1000) above audio (100), audio above other (10), and other above
	 * video (1).
	 */
	public final static int PRIORITY_OTHER = 10;
	public final static int PRIORITY_AUDIO = 100;
	public final static int PRIORITY_PROTOCOL = 1000;

	public final static int DEFAULT_MAX_CHUNK_SIZE = 128;
	public final static int SCHEDULING_WINDOW = 100;
	public final static int DEFAULT_ACK_WINDOW = 1000;

	public final static int MIN_BANDWIDTH = 1000;
	public final static int MIN_DOWNSTREAM_BW = 250000;
	public final static int MIN_UPSTREAM_BW = 250000;


	// appSinkEventType
	public final static int kEventUse 				= 1;
	public final static int kEventRelease 			= 2;
	public final static int kEventRequestChange 	= 3;
	public final static int kEventChange 			= 4;
	public final static int kEventSuccess 			= 5;
	public final static int kEventSendMsg 			= 6;
	public final static int kEventStatus 			= 7;
	public final static int kEventClear 			= 8;
	public final static int kEventRemove 			= 9;
	public final static int kEventRequestRemove 	= 10;
	public final static int kEventUseSuccess 		= 11;
	public final static int kEventEnd 				= 255;

	// Flash message types:
	public final static int kMsgUnknown				= 0;
	public final static int kMsgAudio				= 8;
	public final static int kMsgVideo				= 9;
	public final static int kMsgData				= 18;
	public final static int kMsgContainer			= 19;
	public final static int kMsgCmd					= 20;
	/**
	 * This is one past the highest type code listed, kMsgCmd = 20.
	 */
	public final static int kMsgMax					= 21;

	// Message slots for direct play flash container messages

	public final static int kMsgSlotAudio			= 0;
	public final static int kMsgSlotVideo			= 1;
	public final static int kMsgSlotOther			= 2;
	/**
	 * This value is outside the range 0..kMaxMsgSlot-1. kMaxMsgSlot counts only the three
	 * non-negative slots.
	 */
	public final static int kMsgSlotSO				= -1;
	public final static int kMaxMsgSlot				= 3;


	// limit on # of rpc args allowed in a flash message cmd message
	public final static int kMaxRPCArgs				= 64;

	// stream messages
	public final static int kMsgStreamBegin			= 0;
	public final static int kMsgStreamEOF			= 1;
	public final static int kMsgStreamDry			= 2;
	public final static int kMsgSetBufferLen		= 3;
	public final static int kMsgStreamIsRecorded	= 4;
	public final static int kMsgStreamIsLive		= 5;
	public final static int kMsgPingRequest			= 6;
	public final static int kMsgPingResponse		= 7;

	// parser version
	public final static int kParserUnsupportedVersion = 1;
	public final static int kParserVersion          = 3;

	// tincan tags
	public final static int kTCTagSaveObject		= 2;
	public final static int kTCTagTailPath			= 3;


	// Message event types
	public final static int evtAckSend			= 1;
	public final static int evtAckRecv			= 2;
	public final static int evtDisableAck		= 3;
	public final static int evtSetAckWindow		= 4;
	public final static int evtUserCtrl			= 5;
	public final static int evtConnectReq		= 6;
	public final static int evtConnectAck		= 7;
	public final static int evtConnectAckRecv	= 8;
	public final static int evtUpStrmBW			= 9;
	public final static int evtDownStrmBW		= 10;
	
	/**
	 * This equals CHUNK_STREAM_VERSION. The input stream rejects a header byte above that version
	 * and treats a lower one as a connect ack.
	 */
	public final static int CHUNK_STREAM_DYNAMIC_WINDOW_VERSION	= 3;
	public final static int CHUNK_STREAM_WINDOW_VERSION			= 2;

	public final static int RANDOMNESS_MULTIPLIER				= 12111221;

	public final static int CONTROL_0							= 0;
	/**
	 * These are the four values of the top two bits of the control byte: 0x00, 0x40, 0x80, 0xC0.
	 * CONTROL_MASK (0xC0) selects them, and STREAMID_MASK (0x3F) keeps the low six bits. For
	 * example, byte 0x43 gives control 64 (CONTROL_1) and stream id 3.
	 */
	public final static int CONTROL_1							= 64;
	public final static int CONTROL_2							= 128;
	public final static int CONTROL_3							= 192;
	public final static int CONTROL_MASK						= 192;
	public final static int STREAMID_MASK						= 63;

	/**
	 * In the low six bits, ids 0 and 1 mean one or two more id bytes follow. The reader then
	 * computes the id as 64 + first byte + 256 × second byte, so bytes 5 and 1 give 325.
	 */
	public final static int ID_2_BYTE							= 0;
	public final static int ID_3_BYTE							= 1;
	/**
	 * Messages on this id are consumed by the reader's protocol handler and never returned to the
	 * caller.
	 */
	public final static int ID_PROTOCOL_MSG						= 2;
	public final static int ID_STREAM_BASE						= 3;

	/**
	 * These are message ids carried on ID_PROTOCOL_MSG. SETCHUNKSIZE and WINACKSIZE read a 4-byte
	 * big-endian value from the start of the body.
	 */
	public final static int PM_SETCHUNKSIZE						= 1;
	public final static int PM_ABORTMESSAGE						= 2;
	public final static int PM_ACKCHUNK							= 3;
	public final static int PM_USERCTRL							= 4;
	public final static int PM_WINACKSIZE						= 5;
	public final static int PM_PEERBANDWIDTH					= 6;

	/**
	 * This is 2^24 - 1 = 0xFFFFFF, the largest value a 3-byte field holds.
	 */
	public final static int MAX_3BYTE_INT						= 16777215;
	public final static int MAX_CHUNK_SIZE						= 1024;
	public final static int MAX_RTMP_MSG_LEN					= 0X00A00000;		//10MB
	/**
	 * A message below this size gets a buffer of its full length. A larger one starts at this size
	 * and grows as chunks arrive.
	 */
	public final static int RTMP_MSG_ALLOC_THRESHOLD			= 65536;			//64KB
	
	final static String CHARSET = "UTF-8";
	
	final static String WORKER_THREADS = "FCSj Worker";	
	final static String IO_THREADS = "FCSj IO";
}
