/*
 * Wraps a java.util.logging Logger: info logs at INFO, error at SEVERE.
 */
package com.lanvadex.fcs.util;

import java.util.logging.Logger;

public class LogChannel {
   private Logger logger;

   public LogChannel(String name) {
      // Loggers are shared by name, so channels with one name reach the same handlers.
      this.logger = Logger.getLogger(name);
   }

   public final void info(String message) {
      this.logger.info(message);
   }

   public final void error(String message) {
      this.logger.severe(message);
   }
}
