/*
 * Each registered handler receives every status that the dispatcher delivers.
 */
package com.lanvadex.fcs.common;

public interface OnStatusHandler {
   void onStatus(StatusInfo info);
}
