/*
 * A blocking FIFO queue of TCMessage objects with LinkedBlockingQueue's default, effectively
 * unbounded capacity.
 */
package com.lanvadex.fcs.common;

import com.lanvadex.fcs.shared.TCMessage;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageQueue extends LinkedBlockingQueue<TCMessage> {
}
