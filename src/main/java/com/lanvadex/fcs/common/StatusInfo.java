/*
 * Holds the four parts of a status report: a level, a code, a description and a free-form details
 * object, which the dispatcher fills from an info map. Each value is stored exactly as given, null
 * included, and the fields stay public and writable.
 */
package com.lanvadex.fcs.common;

import com.lanvadex.fcs.client.NetConnection;

public class StatusInfo {
   public String level = null;
   public String code = null;
   public String description = null;
   public Object details = null;

   public StatusInfo(String level, String code, String description, Object details) {
      this.level = level;
      this.code = code;
      this.description = description;
      this.details = details;
   }

   public final String getLevel() {
      return this.level;
   }

   public final String getCode() {
      return this.code;
   }

   public final String getDescription() {
      return this.description;
   }

   public final Object getDetails() {
      return this.details;
   }

   /**
    * Joins level, code and description with fixed separators and leaves details out, so any null
    * field is printed as "null".
    */
   public final String toString() {
      return new StringBuffer()
         .append(NetConnection.A_B_C_D(""))
         .append(this.level)
         .append(NetConnection.A_B_C_D(";\""))
         .append(this.code)
         .append(NetConnection.A_B_C_D("!"))
         .append(this.description)
         .toString();
   }
}
