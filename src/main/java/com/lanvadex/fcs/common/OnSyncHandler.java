/*
 * The dispatcher passes the same List object to every registered sync handler.
 */
package com.lanvadex.fcs.common;

import java.util.List;

public interface OnSyncHandler {
   void onSync(List list);
}
