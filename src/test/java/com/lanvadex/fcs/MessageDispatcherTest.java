/*
 * Exercises MessageDispatcher.dispatchImmediate against one RtmpTransport. The inner Handler
 * implements the remote-call, message and result interfaces and appends what it sees to seen.
 * Tests cover connect replies and status events, and replies routed to response objects by
 * transaction id. They also cover createStream results that move a pending stream into the
 * transport's id map, and per-stream switches that drop media. Server calls must be answered with
 * _result or _error on the transport's queue. Container, unclaimed and sync messages must reach
 * their handlers.
 */
package com.lanvadex.fcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanvadex.fcs.common.Message;
import com.lanvadex.fcs.common.MessageDispatcher;
import com.lanvadex.fcs.common.OnMessageHandler;
import com.lanvadex.fcs.common.OnRemoteCallHandler;
import com.lanvadex.fcs.common.OnResultHandler;
import com.lanvadex.fcs.common.OnStatusHandler;
import com.lanvadex.fcs.common.OnSyncHandler;
import com.lanvadex.fcs.common.RtmpTransport;
import com.lanvadex.fcs.common.StatusInfo;
import com.lanvadex.fcs.shared.Globals;
import com.lanvadex.fcs.shared.TCCommand;
import com.lanvadex.fcs.shared.TCMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class MessageDispatcherTest {
   private MessageDispatcher dispatcher = new MessageDispatcher();
   private RtmpTransport transport = new RtmpTransport();
   private List<Object> seen = new ArrayList<>();

   public class Handler implements OnRemoteCallHandler, OnMessageHandler, OnResultHandler {
      /**
       * onResolve returns this value; setting it to null makes onResolve throw, so the call fails.
       */
      public Object resolved = "resolved";

      /**
       * The test sends 2.0 for a and expects "add 2", and 2 + 0.5 gives the queued 2.5.
       */
      public double add(int a, Map b) {
         seen.add("add " + a);
         return a + ((Number)b.get("b")).doubleValue();
      }

      public Object onResolve(String methodName, Object[] args) throws NoSuchMethodException {
         seen.add("resolve " + methodName);
         if (this.resolved == null) {
            throw new NoSuchMethodException(methodName);
         }
         return this.resolved;
      }

      /**
       * Returning false leaves the message unclaimed, so onUnhandledMessage runs next.
       */
      public boolean onMessage(Message message) {
         seen.add(message);
         return false;
      }

      public void onUnhandledMessage(Message message) {
         seen.add("unhandled");
      }

      public void onStatus(StatusInfo info) {
         seen.add(info.getCode());
      }

      public void onResult(Object result) {
         seen.add(result);
      }
   }

   /**
    * With a code, the reply carries a status info object; otherwise it carries arg alone.
    */
   private static TCMessage reply(Object trxId, boolean success, String code, Object arg) {
      TCCommand command = new TCCommand();
      command.setTrxID(trxId);
      if (success) {
         command.setResponseSuccess();
      } else {
         command.setResponseFailure();
      }
      if (code != null) {
         command.setInfoObj("status", code, "");
      } else {
         command.setUserArg(arg);
      }
      return command.getCommandResponse();
   }

   /**
    * Returns null once the queue is empty; otherwise the queued reply is parsed back.
    */
   private TCCommand queued() {
      TCMessage message = this.transport.messageQueue.poll();
      return message == null ? null : new TCCommand(message);
   }

   @Test
   public void connectResultAndErrorAndStatusEvents() {
      this.dispatcher.registerSink((OnStatusHandler)info -> this.seen.add(info.getCode()));
      this.dispatcher.dispatchImmediate(this.transport, reply(1.0, true, "NetConnection.Connect.Success", null));
      assertTrue(this.transport.n);
      // A successful connect also takes the connection's own stream out of pending.
      assertFalse(this.transport.v.f);
      // A failed reply with the same transaction id clears the connected flag.
      this.dispatcher.dispatchImmediate(this.transport, reply(1.0, false, "NetConnection.Connect.Rejected", null));
      assertFalse(this.transport.n);
      // An onStatus command passes its info object's code to the status handler.
      this.dispatcher.dispatchImmediate(this.transport,
         ServerStream.amf(Globals.kMsgCmd, "onStatus", 0.0, null, Map.of("level", "status", "code", "NetStream.Play.Start")));
      assertEquals(List.of("NetConnection.Connect.Success", "NetConnection.Connect.Rejected", "NetStream.Play.Start"), this.seen);
   }

   @Test
   public void callResultsReachTheirResponseObjects() {
      Handler handler = new Handler();
      // Each registration returns its own transaction id, and a reply sends it back as a double.
      Integer first = this.dispatcher.registerResponseObject(handler);
      Integer second = this.dispatcher.registerResponseObject(handler);
      this.dispatcher.dispatchImmediate(this.transport, reply(first.doubleValue(), true, null, 42.0));
      this.dispatcher.dispatchImmediate(this.transport, reply(second.doubleValue(), false, "Call.Refused", null));
      // The success result reaches onResult, and the failure's info code reaches onStatus.
      assertEquals(List.of(42.0, "Call.Refused"), this.seen);
   }

   @Test
   public void createStreamResultMovesTheStreamAndItsSwitchesDropMessages() {
      RtmpTransport.Stream stream = new RtmpTransport.Stream();
      // A pending stream waits under transaction id 5 for its createStream result.
      this.transport.x.put(5, stream);
      // The result 3.0 becomes the stream id, and the stream moves into the map under 3 and stops
      // being pending.
      this.dispatcher.dispatchImmediate(this.transport, reply(5.0, true, null, 3.0));
      assertSame(stream, this.transport.w.get(3));
      assertEquals(Integer.valueOf(3), stream.streamId);
      assertFalse(stream.f);

      this.dispatcher.registerSink(new Handler());
      // All three switches off, so the audio, video and data messages on stream 3 never reach the
      // sink.
      stream.k = false;
      stream.l = false;
      stream.m = false;
      for (int type : new int[] {Globals.kMsgAudio, Globals.kMsgVideo, Globals.kMsgData}) {
         TCMessage message = ServerStream.amf(type, "x");
         message.setStreamID(3);
         message.setMsgTime(77);
         this.dispatcher.dispatchImmediate(this.transport, message);
      }
      assertTrue(this.seen.isEmpty());
      // The stream's last time is still updated to 77 for the dropped messages.
      assertEquals(77, stream.i);
   }

   @Test
   public void serverCallsAreAnsweredOrFailed() {
      Handler handler = new Handler();
      this.dispatcher.registerSink(handler);
      // A command has a name, transaction id 4.0, null command object, then the arguments 2.0 and
      // a map.
      this.dispatcher.dispatchImmediate(this.transport, ServerStream.amf(Globals.kMsgCmd, "add", 4.0, null, 2.0, Map.of("b", 0.5)));
      TCCommand answer = this.queued();
      assertEquals("_result", answer.getMethodName());
      assertEquals(4.0, answer.getTrxID());
      assertEquals(2.5, answer.getArg(0));

      // An unknown name goes to onResolve, and its return value becomes the _result argument.
      this.dispatcher.dispatchImmediate(this.transport, ServerStream.amf(Globals.kMsgCmd, "missing", 5.0, null));
      assertEquals("resolved", this.queued().getArg(0));

      // With onResolve throwing, the answer is _error with the NetConnection.Call.Failed code.
      handler.resolved = null;
      this.dispatcher.dispatchImmediate(this.transport, ServerStream.amf(Globals.kMsgCmd, "missing", 6.0, null));
      answer = this.queued();
      assertEquals("_error", answer.getMethodName());
      assertEquals("NetConnection.Call.Failed", ((Map)answer.getArg(0)).get("code"));

      // A data message carries no transaction id, so add is called with 1 but no answer is queued.
      this.dispatcher.dispatchImmediate(this.transport, ServerStream.amf(Globals.kMsgData, "add", 1.0, Map.of("b", 1.0)));
      assertNull(this.queued());
      assertEquals(List.of("add 2", "resolve missing", "resolve missing", "unhandled", "add 1"), this.calls());
   }

   /**
    * Keeps only the strings, dropping the Message objects that onMessage recorded.
    */
   private List<Object> calls() {
      List<Object> calls = new ArrayList<>();
      for (Object entry : this.seen) {
         if (entry instanceof String) {
            calls.add(entry);
         }
      }
      return calls;
   }

   @Test
   public void containerUnclaimedAndSyncMessagesReachTheirHandlers() {
      Handler handler = new Handler();
      this.dispatcher.registerSink(handler);
      List<Object> containers = new ArrayList<>();
      this.dispatcher.registerContainerSink(new OnMessageHandler() {
         public boolean onMessage(Message message) {
            // Claims the container, since List.add returns true.
            return containers.add(message);
         }

         public void onUnhandledMessage(Message message) {
         }
      });
      TCMessage container = ServerStream.amf(Globals.kMsgContainer, "x");
      this.dispatcher.dispatchImmediate(this.transport, container);
      assertEquals(List.of(container), containers);
      // The ordinary sink still sees the container, and leaves it unhandled.
      assertEquals(List.of(container, "unhandled"), this.seen);

      List<Object> synced = new ArrayList<>();
      // Returns false with no OnSyncHandler registered and an empty list.
      assertFalse(this.dispatcher.dispatchImmediateSync(List.of()));
      this.dispatcher.registerSink((OnSyncHandler)synced::add);
      // Returns true once a sync handler is registered, and that handler receives the list
      // unchanged.
      assertTrue(this.dispatcher.dispatchImmediateSync(List.of("change")));
      assertEquals(List.of(List.of("change")), synced);
   }
}
