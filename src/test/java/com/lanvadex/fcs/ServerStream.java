/*
 * Appends server-side bytes to one shared buffer through chainable methods that each return this.
 * Tests call handshake first, then message, which writes a format 0 header and splits the body by
 * chunkSize. Static helpers build AMF messages and copy their bodies out.
 */
package com.lanvadex.fcs;

import com.lanvadex.fcs.shared.Globals;
import com.lanvadex.fcs.shared.TCJavaSerializer;
import com.lanvadex.fcs.shared.TCMessage;

import java.io.ByteArrayOutputStream;

// Builds the bytes an RTMP server sends: handshake, chunks, AMF0 command bodies
public class ServerStream {
   /**
    * Every builder method appends here in call order; toByteArray returns a copy.
    */
   public ByteArrayOutputStream out = new ByteArrayOutputStream();
   /**
    * Read by message on each call, so set it before building the messages it should split.
    */
   public int chunkSize = Globals.DEFAULT_MAX_CHUNK_SIZE;

   public static byte[] pattern(int length, int seed) {
      byte[] bytes = new byte[length];
      for (int i = 0; i < length; i++) {
         // The cast keeps the low 8 bits, e.g. i=40, seed 1 gives 281, written as 25.
         bytes[i] = (byte)(i * 7 + seed);
      }
      return bytes;
   }

   public ServerStream handshake() {
      this.out.write(3);
      // The two payloads use different seeds so their bytes differ.
      this.out.writeBytes(pattern(Globals.DYN_ACK_PAYLOAD, 1));
      this.out.writeBytes(pattern(Globals.DYN_ACK_PAYLOAD, 2));
      return this;
   }

   // Basic header: format and chunk stream id, in its 1-, 2- or 3-byte form
   public ServerStream basic(int format, int csid) {
      if (csid < 64) {
         // For example, csid 3 fits in the low bits of this single byte.
         this.out.write(format | csid);
      } else if (csid < 320) {
         this.out.write(format);
         // For example, csid 100 is written as 36.
         this.out.write(csid - 64);
      } else {
         // Low bits of 1 mark the three-byte form; csid 400 becomes 336, written low byte first as
         // 0x50, 0x01.
         this.out.write(format | 1);
         this.out.write((csid - 64) & 0xff);
         this.out.write((csid - 64) >> 8);
      }
      return this;
   }

   public ServerStream bytes(int... values) {
      for (int value : values) {
         this.out.write(value);
      }
      return this;
   }

   public ServerStream int3(int value) {
      return this.bytes(value >> 16 & 0xff, value >> 8 & 0xff, value & 0xff);
   }

   // Format 0 header: timestamp, length, type, message stream id (little-endian)
   public ServerStream header0(int csid, int time, int length, int type, int streamId) {
      // Only the low byte of streamId is written, followed by three zero bytes.
      return this.basic(Globals.CONTROL_0, csid).int3(time).int3(length).bytes(type, streamId, 0, 0, 0);
   }

   public ServerStream data(byte[] body, int from, int to) {
      this.out.write(body, from, to - from);
      return this;
   }

   // A whole message: a format 0 chunk, then format 3 chunks
   public ServerStream message(int csid, int time, int type, int streamId, byte[] body) {
      this.header0(csid, time, body.length, type, streamId);
      // A 300-byte body with chunkSize 128 gives slices 0–128, 128–256 and 256–300.
      for (int from = 0; from < body.length; from += this.chunkSize) {
         if (from > 0) {
            this.basic(Globals.CONTROL_3, csid);
         }
         this.data(body, from, Math.min(body.length, from + this.chunkSize));
      }
      return this;
   }

   public static TCMessage amf(int type, Object... values) {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      for (Object value : values) {
         TCJavaSerializer.PutVar(body, value);
      }
      TCMessage message = new TCMessage();
      message.setMsgID(type);
      message.write(body.toByteArray());
      return message;
   }

   public static byte[] body(TCMessage message) {
      // Copies only the first getMsgLen bytes of the buffer.
      return java.util.Arrays.copyOf(message.getMsgBuffer(), message.getMsgLen());
   }

   public byte[] toByteArray() {
      return this.out.toByteArray();
   }
}
