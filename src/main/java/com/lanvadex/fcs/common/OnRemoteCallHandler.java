/*
 * This is the fallback for remote calls that reflection cannot match, and throwing
 * NoSuchMethodException leaves the call unanswered.
 */
package com.lanvadex.fcs.common;

public interface OnRemoteCallHandler {
   Object onResolve(String methodName, Object[] args) throws NoSuchMethodException;
}
