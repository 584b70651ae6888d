/*
 * Checked exception for a malformed setting, such as a non-integer value.
 */
package com.lanvadex.fcs.util;

public class FCSJPropsException extends Exception {
   public FCSJPropsException(String message) {
      super(message);
   }
}
