/*
 * A read-only view of one sync entry, giving its code, its name and its previous value.
 */
package com.lanvadex.fcs.common;

public interface SyncInfo {
   String getCode();

   String getName();

   Object getOldValue();
}
