/*
 * Callback for flow-control events: target, evt* type code, two payload objects.
 */
package com.lanvadex.fcs.shared;

public interface TAckProc {
	public void onAck(Object i_a_target, int i_evtType, Object i_evtData, Object i_evtData2);
}
