/*
 * Marker type for messages; TCMessage implements it and handlers receive it.
 */
package com.lanvadex.fcs.common;

public interface Message {
}
