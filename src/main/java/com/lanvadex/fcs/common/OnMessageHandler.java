/*
 * The dispatcher offers each message to every handler, then calls onUnhandledMessage if none
 * claimed it.
 */
package com.lanvadex.fcs.common;

public interface OnMessageHandler {
   boolean onMessage(Message message);

   void onUnhandledMessage(Message message);
}
