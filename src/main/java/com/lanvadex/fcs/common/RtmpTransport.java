package com.lanvadex.fcs.common;

import com.lanvadex.fcs.shared.TCMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RtmpTransport {
   // connected
   public boolean n = false;
   // the connection's own stream, pending until the connect succeeds
   public RtmpTransport.Stream v = new RtmpTransport.Stream();
   // streams by stream id
   public Map w = Collections.synchronizedMap(new HashMap());
   // streams waiting for their createStream result, by transaction id
   public Map x = Collections.synchronizedMap(new HashMap());
   // outgoing messages, taken by the caller to send
   public MessageQueue messageQueue = new MessageQueue();

   public final void queueCommandMessage(TCMessage message) {
      this.messageQueue.add(message);
   }

   public static class Stream {
      // time of the last message
      public int i = 0;
      // receive audio, video, data
      public boolean k = true;
      public boolean l = true;
      public boolean m = true;
      // pending
      public boolean f = true;
      public Integer streamId = null;

      public final void setStreamID(Integer streamId) {
         this.streamId = streamId;
      }
   }
}
