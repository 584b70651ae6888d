/*
 * The dispatcher stores this callback under a transaction id and later hands it either the result
 * or a status.
 */
package com.lanvadex.fcs.common;

public interface OnResultHandler extends OnStatusHandler {
   void onResult(Object result);
}
