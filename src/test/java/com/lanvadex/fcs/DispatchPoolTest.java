/*
 * Checks that MessageDispatcher.dispatch hands messages to a worker thread named "FCSj Worker" and
 * delivers them in order. It also checks the dispatcher's log lines on the "MessageDispatcher"
 * logger. A log handler collects each record's text. The sink records each message with its thread
 * name and declines it. Each decline then reaches onUnhandledMessage, which counts down a latch
 * the test waits on.
 */
package com.lanvadex.fcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvadex.fcs.common.Message;
import com.lanvadex.fcs.common.MessageDispatcher;
import com.lanvadex.fcs.common.OnMessageHandler;
import com.lanvadex.fcs.common.RtmpTransport;
import com.lanvadex.fcs.shared.Globals;
import com.lanvadex.fcs.shared.TCMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.Test;

public class DispatchPoolTest {
   @Test
   public void dispatchRunsOnThePoolThreadInOrderAndLogs() throws InterruptedException {
      List<String> lines = new ArrayList<>();
      // The handler stays attached to the named logger after the test ends.
      Logger.getLogger("MessageDispatcher").addHandler(new Handler() {
         public void publish(LogRecord record) {
            lines.add(record.getMessage());
         }

         public void flush() {
         }

         public void close() {
         }
      });
      MessageDispatcher dispatcher = new MessageDispatcher();
      List<Object> seen = new ArrayList<>();
      // One count per dispatched message.
      CountDownLatch done = new CountDownLatch(2);
      dispatcher.registerSink(new OnMessageHandler() {
         public boolean onMessage(Message message) {
            seen.add(message);
            seen.add(Thread.currentThread().getName());
            // Declining leaves the message unclaimed, which is what triggers onUnhandledMessage.
            return false;
         }

         public void onUnhandledMessage(Message message) {
            done.countDown();
         }
      });
      TCMessage first = ServerStream.amf(Globals.kMsgCmd, "_result", 9.0, null);
      first.setMsgTime(12);
      TCMessage second = ServerStream.amf(Globals.kMsgAudio, "x");
      RtmpTransport transport = new RtmpTransport();
      dispatcher.dispatch(transport, first);
      dispatcher.dispatch(transport, second);
      // Waits at most ten seconds for both messages before checking.
      assertTrue(done.await(10, TimeUnit.SECONDS));
      assertEquals(List.of(first, "FCSj Worker", second, "FCSj Worker"), seen);
      // The dispatch line must carry the time 12 that was set above and the message length.
      assertTrue(lines.contains("Message 12 20 " + first.getMsgLen() + " dispatched"));
      assertTrue(lines.contains("Unhandled command message"));
      assertTrue(lines.contains("method = _result"));
   }
}
