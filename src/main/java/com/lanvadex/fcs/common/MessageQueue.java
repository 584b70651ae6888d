package com.lanvadex.fcs.common;

public class MessageQueue {
}
