/*
 * Checks AMF0 round trips. Every value type a reply can carry must come back unchanged after
 * getCommandResponse and the TCCommand parser, in both success and failure replies. A data message
 * with extra raw bytes, an ECMA array and undefined, must decode value by value and then end with
 * END_MARKER.
 */
package com.lanvadex.fcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lanvadex.fcs.shared.Globals;
import com.lanvadex.fcs.shared.TCCommand;
import com.lanvadex.fcs.shared.TCJavaSerializer;
import com.lanvadex.fcs.shared.TCMessage;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;

public class AmfTest {
   @Test
   public void replyReadsBackWithEachValueType() {
      Map<String, Object> object = new LinkedHashMap<>();
      object.put("z", "last key first");
      object.put("list", Arrays.asList(1.5, null, true));
      // Covers a number, a boolean, a short string and a 70000-byte string that needs the long
      // form. It also covers a map nested in a list, a date and null.
      Object[] values = {2.5, false, "text", "x".repeat(70000), object, Arrays.asList("a", object), new Date(1234567890000L), null};

      for (Object value : values) {
         TCCommand reply = new TCCommand();
         reply.setTrxID(7.0);
         reply.setResponseSuccess();
         reply.setUserArg(value);
         TCMessage message = reply.getCommandResponse();
         assertEquals(Globals.kMsgCmd, message.getMsgID());
         TCCommand read = new TCCommand(message);
         assertEquals("_result", read.getMethodName());
         // The transaction id comes back as a Double.
         assertEquals(7.0, read.getTrxID());
         assertNull(read.getCmdData());
         assertEquals(1, read.getNumArgs());
         assertEquals(value, read.getArg(0));
      }

      TCCommand failure = new TCCommand();
      failure.setTrxID(8.0);
      failure.setResponseFailure();
      failure.setInfoObj("error", "Some.Code", "why");
      TCCommand read = new TCCommand(failure.getCommandResponse());
      assertEquals("_error", read.getMethodName());
      // Map equality ignores key order, so only the three info entries are checked.
      assertEquals(Map.of("level", "error", "code", "Some.Code", "description", "why"), read.getArg(0));
   }

   @Test
   public void dataMessageDecodesToNameAndArgumentsThenEndMarker() {
      // amf encodes the name and number, and write appends the raw bytes after them.
      TCMessage message = ServerStream.amf(Globals.kMsgData, "onMetaData", 3.0);
      // an ECMA array {width: 640} and undefined, as servers send them
      message.write(new byte[] {8, 0, 0, 0, 1, 0, 5, 'w', 'i', 'd', 't', 'h', 0, 0x40, (byte)0x84, 0, 0, 0, 0, 0, 0, 0, 0, 9, 6});
      TCJavaSerializer serializer = new TCJavaSerializer(message.getMsgBuffer(), message.getMsgLen());
      assertEquals("onMetaData", serializer.GetVar(false));
      assertEquals(3.0, serializer.GetVar(false));
      assertEquals(Map.of("width", 640.0), serializer.GetVar(false));
      // Undefined decodes to null, and only then does the end of the data give END_MARKER.
      assertNull(serializer.GetVar(false));
      assertSame(TCJavaSerializer.END_MARKER, serializer.GetVar(false));
   }
}
