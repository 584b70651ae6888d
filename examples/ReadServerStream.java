/*
 * Replays a saved server-to-client RTMP byte stream through the library's chunk reader and prints
 * each acknowledgement event and each decoded message. A read callback serves the file's bytes to
 * TCChunkInputStream, whose ack context reports handshake and window events. Each complete message
 * is dispatched at once on this thread to a Sink that can answer server calls. Replies the
 * dispatcher produces are only queued on the transport, so they are printed at the end instead of
 * sent.
 */
import com.lanvadex.fcs.common.MessageDispatcher;
import com.lanvadex.fcs.common.OnRemoteCallHandler;
import com.lanvadex.fcs.common.OnStatusHandler;
import com.lanvadex.fcs.common.RtmpTransport;
import com.lanvadex.fcs.shared.Globals;
import com.lanvadex.fcs.shared.TAckProc;
import com.lanvadex.fcs.shared.TCChunkInputStream;
import com.lanvadex.fcs.shared.TCCommand;
import com.lanvadex.fcs.shared.TCMessage;
import com.lanvadex.fcs.shared.TReadProc;

import java.nio.file.Files;
import java.nio.file.Paths;

// Reads the bytes an RTMP server sent on one connection from FILE, dispatches its messages
// to a sink and prints what happened, then the replies queued for the server.
public class ReadServerStream {
   public static void main(String[] args) throws Exception {
      byte[] bytes = Files.readAllBytes(Paths.get(args[0]));
      // A one-element array so the lambda below can advance the read position.
      int[] position = {0};

      TReadProc reader = (target, dest, offset, count, valid) -> {
         // Serves as much as was asked, capped by what is left; nothing left gives 0.
         int n = Math.min(count, bytes.length - position[0]);
         System.arraycopy(bytes, position[0], dest, offset, n);
         position[0] += n;
         // The callback clears valid only once the last byte has been handed out.
         if (position[0] == bytes.length) {
            valid[0] = false;
         }
         return n;
      };
      // Indexed directly by evtType, so an event code past the table's end throws
      // ArrayIndexOutOfBoundsException.
      String[] names = {"", "ack send", "ack received", "ack off", "ack window", "user control",
         "version", "S1 read", "S2 read", "upstream bandwidth", "downstream bandwidth"};
      TAckProc events = (target, evtType, evtData, evtData2) -> System.out.println("event: " + names[evtType]
         + (evtType == Globals.evtConnectReq ? " " + ((byte[])evtData)[0] : "")
         + (evtType == Globals.evtConnectAck ? " in " + evtData2 + " ms" : "")
         + (evtType == Globals.evtSetAckWindow ? " " + evtData : ""));

      TCChunkInputStream in = new TCChunkInputStream();
      in.SetCallbacks(reader, null);
      in.GetAckContext().e = events;

      RtmpTransport transport = new RtmpTransport();
      MessageDispatcher dispatcher = new MessageDispatcher();
      dispatcher.registerSink(new Sink());
      // The cast gives the lambda a target type, since a bare lambda has none.
      dispatcher.registerSink((OnStatusHandler)info -> System.out.println("status event: " + info));

      boolean[] more = {true};
      while (more[0] && !in.HadError()) {
         // A null result only means no message was completed by this call, as during the
         // handshake.
         TCMessage message = in.ReadMessage(more);
         if (message != null) {
            System.out.println("message: type " + message.getMsgID() + ", stream " + message.getStreamID()
               + ", time " + message.getTime() + ", " + message.getMsgLen() + " bytes");
            // dispatchImmediate runs handlers on this thread, so any replies are queued before the
            // next read.
            dispatcher.dispatchImmediate(transport, message);
         }
      }
      // The connected flag is set by a successful connect reply reaching the dispatcher.
      System.out.println("connected: " + transport.n + (in.HadError() ? ", stream error" : ""));

      TCMessage reply;
      while ((reply = transport.messageQueue.poll()) != null) {
         // Each queued reply is parsed back to show its name, transaction id and first argument.
         TCCommand command = new TCCommand(reply);
         System.out.println("queued reply: " + command.getMethodName() + " " + command.getTrxID() + " " + command.getArg(0));
      }
   }

   // What the server may call
   public static class Sink implements OnRemoteCallHandler {
      public String greet(String name, int times) {
         System.out.println("server called greet(" + name + ", " + times + ")");
         // The greeting is repeated, then trim drops the last space: greet("x", 2) gives "Hello x!
         // Hello x!". A negative times makes repeat throw IllegalArgumentException.
         return ("Hello " + name + "! ").repeat(times).trim();
      }

      public Object onResolve(String methodName, Object[] args) throws NoSuchMethodException {
         // Refuses every name without its own method, so the dispatcher answers such calls with an
         // error.
         throw new NoSuchMethodException(methodName);
      }
   }
}
