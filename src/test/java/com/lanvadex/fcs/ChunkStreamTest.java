/*
 * Feeds hand-built server byte streams through TCChunkInputStream and checks the messages and
 * acknowledgement events that come out. The read callback serves bytes from a field, at most
 * perCall per call, and flags the end. The ack callback records each event's type and data. read
 * loops ReadMessage until the input is finished or an error occurs. The tests cover handshake
 * events, interleaved chunk streams, headers that reuse earlier fields, extended timestamps,
 * chunk-size and window control messages, acknowledgements, Reset and a bad first byte.
 */
package com.lanvadex.fcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvadex.fcs.shared.ChunkCommon;
import com.lanvadex.fcs.shared.Globals;
import com.lanvadex.fcs.shared.TCChunkInputStream;
import com.lanvadex.fcs.shared.TCMessage;

import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

public class ChunkStreamTest {
   private byte[] bytes;
   private int position;
   /**
    * Unlimited by default; setting it to 1 forces one byte per read, so messages must reassemble
    * across reads.
    */
   private int perCall = Integer.MAX_VALUE;
   private List<Object[]> events = new ArrayList<>();
   private TCChunkInputStream in = new TCChunkInputStream();

   @Before
   public void setUp() {
      this.in.SetCallbacks((target, dest, offset, count, valid) -> {
         int n = Math.min(Math.min(count, this.perCall), this.bytes.length - this.position);
         System.arraycopy(this.bytes, this.position, dest, offset, n);
         this.position += n;
         // valid stays true while bytes remain and turns false once the last one is served.
         valid[0] = this.position < this.bytes.length;
         return n;
      }, null);
      // byte[] data is cloned when the event arrives, so assertions see the bytes as delivered.
      this.in.GetAckContext().e = (target, type, data, data2) ->
         this.events.add(new Object[] {type, data instanceof byte[] ? ((byte[])data).clone() : data, data2});
   }

   private List<TCMessage> read(byte[] stream) {
      this.bytes = stream;
      this.position = 0;
      List<TCMessage> messages = new ArrayList<>();
      boolean[] more = {true};
      while (more[0] && !this.in.HadError()) {
         TCMessage message = this.in.ReadMessage(more);
         if (message != null) {
            messages.add(message);
         }
      }
      return messages;
   }

   private List<Integer> eventTypes() {
      List<Integer> types = new ArrayList<>();
      for (Object[] event : this.events) {
         types.add((Integer)event[0]);
      }
      return types;
   }

   private static void assertMessage(TCMessage message, int type, int streamId, int time, byte[] body) {
      assertEquals(type, message.getMsgID());
      assertEquals(streamId, message.getStreamID());
      assertEquals(time, message.getTime());
      assertArrayEquals(body, ServerStream.body(message));
   }

   @Test
   public void handshakeGivesConnectEvents() {
      // A handshake alone yields no messages, only the three connect events.
      assertTrue(this.read(new ServerStream().handshake().toByteArray()).isEmpty());
      assertEquals(List.of(Globals.evtConnectReq, Globals.evtConnectAck, Globals.evtConnectAckRecv), this.eventTypes());
      // The first byte of the request event's data must be 3.
      assertEquals(3, ((byte[])this.events.get(0)[1])[0]);
      assertArrayEquals(ServerStream.pattern(Globals.DYN_ACK_PAYLOAD, 1), (byte[])this.events.get(1)[1]);
      // The ack event's second value, the elapsed time, arrives as a Long.
      assertTrue(this.events.get(1)[2] instanceof Long);
      assertArrayEquals(ServerStream.pattern(Globals.DYN_ACK_PAYLOAD, 2), (byte[])this.events.get(2)[1]);
   }

   @Test
   public void interleavedMessagesComeOutWholeWhateverTheReadSize() {
      byte[] large = ServerStream.pattern(300, 5);
      byte[] small = ServerStream.pattern(50, 9);
      byte[] third = ServerStream.pattern(20, 11);
      ServerStream server = new ServerStream().handshake();
      // The 300-byte video body is sent as 128, 128 and 44 bytes on chunk stream 3. A whole audio
      // message on another chunk stream comes between its first and second chunks.
      server.header0(3, 40, large.length, Globals.kMsgVideo, 1).data(large, 0, 128);
      server.message(100, 41, Globals.kMsgAudio, 1, small);
      server.basic(Globals.CONTROL_3, 3).data(large, 128, 256);
      server.basic(Globals.CONTROL_3, 3).data(large, 256, 300);
      server.message(400, 42, Globals.kMsgData, 2, third);

      // Each read size gets a fresh stream, and setUp re-registers the callbacks on it.
      for (int size : new int[] {Integer.MAX_VALUE, 1}) {
         this.in = new TCChunkInputStream();
         this.setUp();
         this.perCall = size;
         List<TCMessage> messages = this.read(server.toByteArray());
         assertEquals(3, messages.size());
         // Audio comes out first because it completes before the split video does.
         assertMessage(messages.get(0), Globals.kMsgAudio, 1, 41, small);
         assertMessage(messages.get(1), Globals.kMsgVideo, 1, 40, large);
         assertMessage(messages.get(2), Globals.kMsgData, 2, 42, third);
      }
   }

   @Test
   public void laterHeadersCarryFieldsAndAddDeltas() {
      ServerStream server = new ServerStream().handshake();
      // A format-0 header sets the absolute time 1000, length 4, the data type and message stream
      // 1.
      server.header0(3, 1000, 4, Globals.kMsgData, 1).bytes(1, 2, 3, 4);
      // Format 1 adds the delta 10 and gives a new length of 2 and the audio type, so the time is
      // 1010.
      server.basic(Globals.CONTROL_1, 3).int3(10).int3(2).bytes(Globals.kMsgAudio, 5, 6);
      // Format 2 adds the delta 5 and keeps length and type, so the time is 1015.
      server.basic(Globals.CONTROL_2, 3).int3(5).bytes(7, 8);
      // Format 3 reuses the last delta of 5, so the time is 1020, while the stream id carries over
      // from the first header.
      server.basic(Globals.CONTROL_3, 3).bytes(9, 10);
      List<TCMessage> messages = this.read(server.toByteArray());
      assertMessage(messages.get(0), Globals.kMsgData, 1, 1000, new byte[] {1, 2, 3, 4});
      assertMessage(messages.get(1), Globals.kMsgAudio, 1, 1010, new byte[] {5, 6});
      assertMessage(messages.get(2), Globals.kMsgAudio, 1, 1015, new byte[] {7, 8});
      assertMessage(messages.get(3), Globals.kMsgAudio, 1, 1020, new byte[] {9, 10});
   }

   @Test
   public void extendedTimestampIsReadOnEveryChunk() {
      byte[] body = ServerStream.pattern(200, 3);
      ServerStream server = new ServerStream().handshake();
      // A timestamp field at MAX_3BYTE_INT means four extended bytes follow the header.
      server.header0(4, Globals.MAX_3BYTE_INT, body.length, Globals.kMsgVideo, 1).bytes(1, 0, 0, 0).data(body, 0, 128);
      // The continuation chunk must repeat the extended bytes too, or the body would be misread.
      server.basic(Globals.CONTROL_3, 4).bytes(1, 0, 0, 0).data(body, 128, 200);
      List<TCMessage> messages = this.read(server.toByteArray());
      assertMessage(messages.get(0), Globals.kMsgVideo, 1, 0x01000000, body);
   }

   @Test
   public void controlMessagesSetChunkSizeAndWindowAndAcksCountAllBytes() {
      byte[] body = ServerStream.pattern(300, 4);
      ServerStream server = new ServerStream().handshake();
      // Control messages go on chunk stream 2 with message stream 0.
      server.header0(2, 0, 4, Globals.PM_SETCHUNKSIZE, 0).bytes(0, 0, 16, 0);
      // The builder then uses the larger chunk size, which the reader must have taken up to read
      // the next message correctly.
      server.chunkSize = 4096;
      server.message(3, 0, Globals.kMsgVideo, 1, body);
      server.header0(2, 0, 4, Globals.PM_WINACKSIZE, 0).bytes(0, 0, 3, 232);
      byte[] first = server.toByteArray();
      List<TCMessage> messages = this.read(first);
      assertMessage(messages.get(0), Globals.kMsgVideo, 1, 0, body);
      assertEquals(List.of(Globals.evtConnectReq, Globals.evtConnectAck, Globals.evtConnectAckRecv,
         Globals.evtSetAckWindow, Globals.evtAckSend), this.eventTypes());
      assertEquals(1000L, this.events.get(3)[1]);
      // The automatic acknowledgement carries the count of every byte read so far, the handshake
      // included.
      assertEquals(first.length, ChunkCommon.Get4ByteInt(((TCMessage)this.events.get(4)[1]).getMsgBuffer(), 0));

      byte[] second = new ServerStream().message(3, 0, Globals.kMsgVideo, 1, ServerStream.pattern(600, 6)).toByteArray();
      assertEquals(1, this.read(second).size());
      // TriggerAck forces an acknowledgement, whose count runs across both reads.
      this.in.TriggerAck();
      assertEquals(Globals.evtAckSend, this.events.get(5)[0]);
      assertEquals(first.length + second.length, ChunkCommon.Get4ByteInt(((TCMessage)this.events.get(5)[1]).getMsgBuffer(), 0));
   }

   @Test
   public void resetDropsAPartReadChunkAndAnError() {
      byte[] body = ServerStream.pattern(10, 8);
      ServerStream server = new ServerStream().handshake();
      // The header promises 4 bytes but only 2 follow, so nothing completes.
      server.header0(3, 0, 4, Globals.kMsgData, 1).bytes(1, 2);
      assertTrue(this.read(server.toByteArray()).isEmpty());
      // Reset drops the partial chunk. The next input has no handshake and still parses.
      this.in.Reset();
      List<TCMessage> messages = this.read(new ServerStream().message(4, 7, Globals.kMsgAudio, 1, body).toByteArray());
      assertMessage(messages.get(0), Globals.kMsgAudio, 1, 7, body);

      // A set-chunk-size message whose body is all zero bytes must put the stream in error.
      this.read(new ServerStream().header0(2, 0, 4, Globals.PM_SETCHUNKSIZE, 0).bytes(0, 0, 0, 0).toByteArray());
      assertTrue(this.in.HadError());
      // Reset also clears the error, so reading works again.
      this.in.Reset();
      assertEquals(1, this.read(new ServerStream().message(4, 9, Globals.kMsgAudio, 1, body).toByteArray()).size());
   }

   @Test
   public void firstByteAboveThreeIsAnError() {
      // An input starting with the byte 4 gives no messages and sets the error.
      assertTrue(this.read(new byte[] {4, 0, 0}).isEmpty());
      assertTrue(this.in.HadError());
   }
}
