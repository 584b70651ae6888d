/*
 * Creates a new LogChannel on each call, for the given name.
 */
package com.lanvadex.fcs.util;

public class BasicLogMgr {
   public final LogChannel createLogChannel(String name) {
      return new LogChannel(name);
   }
}
