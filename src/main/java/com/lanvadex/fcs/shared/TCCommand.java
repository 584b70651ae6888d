/*
 * Turns a command message's AMF0 values into a method name, transaction id, command object and
 * argument list, and builds replies in the reverse direction. Reading calls
 * TCJavaSerializer.GetVar until END_MARKER. A reply is built by setting the transaction id, a
 * success or failure name and one argument. getCommandResponse then serializes these into a new
 * kMsgCmd TCMessage.
 */
package com.lanvadex.fcs.shared;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// A command message: method name, transaction id, command object, arguments
public class TCCommand implements Globals {

	// Reply under construction
	public TCCommand() {
	}

	// Reads a received command
	public TCCommand(TCMessage i_a_msg) {
		// Only the first getMsgLen bytes are decoded, so spare buffer capacity is ignored.
		TCJavaSerializer serializer = new TCJavaSerializer(i_a_msg.getMsgBuffer(), i_a_msg.getMsgLen());
		List values = new ArrayList();
		Object value;
		while ((value = serializer.GetVar(false)) != TCJavaSerializer.END_MARKER) {
			values.add(value);
		}
		// Missing leading values stay null. A first value that is not a string throws
		// ClassCastException.
		methodName = values.size() > 0 ? (String)values.get(0) : null;
		trxID = values.size() > 1 ? values.get(1) : null;
		cmdData = values.size() > 2 ? values.get(2) : null;
		// Arguments are every value after the third, so fewer than four values leave an empty
		// list.
		args = values.size() > 3 ? values.subList(3, values.size()) : new ArrayList();
	}

	public final String getMethodName() { return methodName; }

	public final Object getTrxID() { return trxID; }

	public final Object getCmdData() { return cmdData; }

	public final int getNumArgs() { return args.size(); }

	public final Object getArg(int i_a_index) {
		return i_a_index < args.size() ? args.get(i_a_index) : null;
	}

	public final void setTrxID(Object i_a_id) { trxID = i_a_id; }

	public final void setResponseSuccess() { methodName = "_result"; }

	public final void setResponseFailure() { methodName = "_error"; }

	/**
	 * Any earlier arguments are replaced, so a reply carries exactly one.
	 */
	public final void setUserArg(Object i_a_arg) {
		args = new ArrayList();
		args.add(i_a_arg);
	}

	public final void setInfoObj(String i_a_level, String i_a_code, String i_a_description) {
		Map info = new LinkedHashMap();
		info.put("level", i_a_level);
		info.put("code", i_a_code);
		info.put("description", i_a_description);
		setUserArg(info);
	}

	// The reply as a command message: name, transaction id, null, argument
	public final TCMessage getCommandResponse() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TCJavaSerializer.PutVar(out, methodName);
		TCJavaSerializer.PutVar(out, trxID);
		// The command-object slot is written as AMF null, which a parsed reply returns from
		// getCmdData.
		TCJavaSerializer.PutVar(out, null);
		for (int i = 0; i < args.size(); i++) {
			TCJavaSerializer.PutVar(out, args.get(i));
		}
		TCMessage msg = new TCMessage();
		msg.setMsgID(kMsgCmd);
		msg.write(out.toByteArray());
		return msg;
	}

	private String methodName = null;
	private Object trxID = null;
	private Object cmdData = null;
	private List args = new ArrayList();
}
