package com.lanvadex.fcs.common;

import com.lanvadex.fcs.client.NetConnection;
import com.lanvadex.fcs.shared.Globals;
import com.lanvadex.fcs.shared.TCCommand;
import com.lanvadex.fcs.shared.TCJavaSerializer;
import com.lanvadex.fcs.shared.TCMessage;
import com.lanvadex.fcs.util.BasicLogMgr;
import com.lanvadex.fcs.util.FCSJProperties;
import com.lanvadex.fcs.util.FCSJPropsException;
import com.lanvadex.fcs.util.LogChannel;
import com.lanvadex.fcs.util.ThreadPool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MessageDispatcher implements Globals {
   public SyncCollection messageHandlers = new SyncCollection(new LinkedHashSet());
   public SyncCollection unhandledMessageHandlers = new SyncCollection(new LinkedHashSet());
   public SyncCollection containerHandlers = new SyncCollection(new LinkedHashSet());
   public SyncCollection statusHandlers = new SyncCollection(new LinkedHashSet());
   public SyncCollection syncHandlers = new SyncCollection(new LinkedHashSet());
   public SyncCollection remoteCallHandlers = new SyncCollection(new LinkedHashSet());
   public Map responseObjects = Collections.synchronizedMap(new HashMap());
   public int nextTrxId = 100;
   public ThreadPool threadPool;
   private static LogChannel logChannel;
   // Lazily resolved classes used for argument type matching
   public static Class cachedClass1;
   public static Class cachedClass2;
   public static Class cachedClass3;
   public static Class cachedClass4;
   public static Class cachedClass5;
   public static Class cachedClass6;
   public static Class cachedClass7;
   public static Class cachedClass8;
   public static Class cachedClass9;

   public MessageDispatcher() {
      this.threadPool = ThreadPool.get(NetConnection.A_B_C_D("GCRj%Sjvdmy"));
      FCSJProperties props = FCSJProperties.getConfigProps();

      try {
         if (props != null && props.getIntValue(FCSJProperties.PROP_LOG, 0) != 0 && logChannel == null) {
            int filter = props.getIntValue(FCSJProperties.PROP_FILTER, 0);
            if (filter == 0 || (filter & 4) != 0) {
               BasicLogMgr logMgr = props.getLog();
               logChannel = logMgr != null ? logMgr.createLogChannel(NetConnection.A_B_C_D("NerqfcdDb{{kyogkc")) : null;
            }
         }
      } catch (FCSJPropsException e) {
         // logging stays disabled
      }
   }

   public MessageDispatcher(ThreadPool threadPool) {
      this.threadPool = threadPool;
      FCSJProperties props = FCSJProperties.getConfigProps();

      try {
         if (props != null && props.getIntValue(FCSJProperties.PROP_LOG, 0) != 0 && logChannel == null) {
            int filter = props.getIntValue(FCSJProperties.PROP_FILTER, 0);
            if (filter == 0 || (filter & 4) != 0) {
               BasicLogMgr logMgr = props.getLog();
               logChannel = logMgr != null ? logMgr.createLogChannel(NetConnection.A_B_C_D("NerqfcdDb{{kyogkc")) : null;
            }
         }
      } catch (FCSJPropsException e) {
         // logging stays disabled
      }
   }

   public final void registerSink(Object sink) {
      if (sink instanceof OnStatusHandler) {
         this.statusHandlers.add(sink);
      }

      if (sink instanceof OnRemoteCallHandler) {
         this.remoteCallHandlers.add(sink);
      }

      if (sink instanceof OnMessageHandler) {
         this.messageHandlers.add(sink);
      }

      if (sink instanceof OnMessageHandler) {
         this.unhandledMessageHandlers.add(sink);
      }

      if (sink instanceof OnSyncHandler) {
         this.syncHandlers.add(sink);
      }
   }

   public final void registerContainerSink(OnMessageHandler handler) {
      this.containerHandlers.add(handler);
   }

   public final void unregisterSink(Object sink) {
      this.statusHandlers.remove(sink);
      this.remoteCallHandlers.remove(sink);
      this.messageHandlers.remove(sink);
      this.unhandledMessageHandlers.remove(sink);
      this.containerHandlers.remove(sink);
      this.syncHandlers.remove(sink);
   }

   public final synchronized Integer getNextTrxId() {
      return new Integer(this.nextTrxId++);
   }

   public final Integer registerResponseObject(Object responseObject) {
      Integer trxId = this.getNextTrxId();
      this.responseObjects.put(trxId, responseObject);
      return trxId;
   }

   public final void dispatch(RtmpTransport transport, TCMessage message) {
      if (logChannel != null) {
         logChannel.info(
            new StringBuffer()
               .append(NetConnection.A_B_C_D("Nerqfcd("))
               .append(message.getTime())
               .append(NetConnection.A_B_C_D("!"))
               .append(message.getType())
               .append(NetConnection.A_B_C_D("!"))
               .append(message.getMsgLen())
               .append(NetConnection.A_B_C_D("!flqueseamo"))
               .toString()
         );
      }

      this.threadPool.addTask(new MessageDispatcher.DispatchMessageTask(transport, message));
   }

   public final boolean dispatchImmediate(RtmpTransport transport, TCMessage message) {
      RtmpTransport.Stream stream = (RtmpTransport.Stream)transport.w.get(new Integer(message.getStreamID()));
      if (stream != null) {
         stream.i = message.getTime();
         switch(message.getMsgID()) {
            case kMsgAudio:
               if (!stream.k) {
                  return true;
               }
               break;
            case kMsgVideo:
               if (!stream.l) {
                  return true;
               }
               break;
            case kMsgData:
               if (!stream.m) {
                  return true;
               }
         }
      }

      Iterator handlerIterator = this.messageHandlers.iterator();
      boolean unclaimed = true;

      while(handlerIterator.hasNext()) {
         OnMessageHandler handler = (OnMessageHandler)handlerIterator.next();
         if (handler.onMessage(message)) {
            unclaimed = false;
         }
      }

      if (!unclaimed) {
         return true;
      } else {
         boolean handled = false;
         if (message.getMsgID() == kMsgCmd) {
            TCCommand command = new TCCommand(message);
            String methodName = command.getMethodName();
            Integer trxId = new Integer(0);
            if (command.getTrxID() != null) {
               trxId = new Integer(((Number)command.getTrxID()).intValue());
            }

            if (trxId == 1) {
               Map info;
               if (methodName.equalsIgnoreCase(NetConnection.A_B_C_D("`thqrjs"))) {
                  transport.n = true;
                  if (transport.v != null) {
                     transport.v.f = false;
                  }
               } else if (methodName.equalsIgnoreCase(NetConnection.A_B_C_D("`eqrlx"))) {
                  transport.n = false;
               }

               info = (Map)command.getArg(0);
               handled = this.dispatchImmediate(
                  new StatusInfo(
                     (String)info.get(NetConnection.A_B_C_D("meugi")),
                     (String)info.get(NetConnection.A_B_C_D("dogg")),
                     (String)info.get(NetConnection.A_B_C_D("eerawmwtbge")),
                     info.get(NetConnection.A_B_C_D("eewcnjv"))
                  )
               );
            } else if (trxId.intValue() != 0 || !methodName.equalsIgnoreCase(NetConnection.A_B_C_D("dnnqb"))) {
               if (trxId.intValue() == 0 && methodName.equals(NetConnection.A_B_C_D("ppRxfrtu"))) {
                  Map info = (Map)command.getArg(0);
                  handled = this.dispatchImmediate(
                     new StatusInfo(
                        (String)info.get(NetConnection.A_B_C_D("meugi")),
                        (String)info.get(NetConnection.A_B_C_D("dogg")),
                        (String)info.get(NetConnection.A_B_C_D("eerawmwtbge")),
                        info.get(NetConnection.A_B_C_D("eewcnjv"))
                     )
                  );
               } else if (transport.x.containsKey(trxId)) {
                  Integer streamId = new Integer(((Number)command.getArg(0)).intValue());
                  if (logChannel != null) {
                     logChannel.info(
                        new StringBuffer()
                           .append(NetConnection.A_B_C_D("Teqvbx'e{ml\u0080jj/}edxsz6"))
                           .append(streamId)
                           .toString()
                     );
                  }

                  RtmpTransport.Stream pendingStream = (RtmpTransport.Stream)transport.x.remove(trxId);
                  transport.w.put(streamId, pendingStream);
                  pendingStream.setStreamID(streamId);
                  pendingStream.f = false;
                  handled = true;
               } else if (methodName.equals(NetConnection.A_B_C_D("`thqrjs"))) {
                  OnResultHandler resultHandler = (OnResultHandler)this.responseObjects.remove(trxId);
                  if (resultHandler != null) {
                     resultHandler.onResult(command.getArg(0));
                     handled = true;
                  }
               } else if (methodName.equals(NetConnection.A_B_C_D("`eqrlx"))) {
                  OnStatusHandler statusHandler = (OnResultHandler)this.responseObjects.remove(trxId);
                  Map info = (Map)command.getArg(0);
                  if (statusHandler != null) {
                     statusHandler.onStatus(
                        new StatusInfo(
                           (String)info.get(NetConnection.A_B_C_D("meugi")),
                           (String)info.get(NetConnection.A_B_C_D("dogg")),
                           (String)info.get(NetConnection.A_B_C_D("eerawmwtbge")),
                           info.get(NetConnection.A_B_C_D("eewcnjv"))
                        )
                     );
                     handled = true;
                  }
               } else {
                  String callName = command.getMethodName();
                  Object[] args = new Object[command.getNumArgs()];

                  for(int index = 0; index < args.length; ++index) {
                     args[index] = command.getArg(index);
                  }

                  handled = this.dispatchImmediate(transport, callName, command.getTrxID(), args);
               }
            }

            if (!handled && logChannel != null) {
               logChannel.error(NetConnection.A_B_C_D("Vpkckbkcm*jebapbu2\u0080whgxq~"));
               logChannel.error(
                  new StringBuffer().append(NetConnection.A_B_C_D("newllb';)")).append(command.getMethodName()).toString()
               );
               logChannel.error(new StringBuffer().append(NetConnection.A_B_C_D("ut{ka&<(")).append(command.getTrxID()).toString());
               logChannel.error(new StringBuffer().append(NetConnection.A_B_C_D("dmgHfrh(6*")).append(command.getCmdData()).toString());
               logChannel.error(new StringBuffer().append(NetConnection.A_B_C_D("oupCwcv(6*")).append(command.getNumArgs()).toString());
               logChannel.error(new StringBuffer().append(NetConnection.A_B_C_D("btf4%9'")).append(command.getArg(0)).toString());
            }
         } else if (message.getMsgID() == kMsgData) {
            TCJavaSerializer serializer = new TCJavaSerializer(message.getMsgBuffer(), message.getMsgLen());
            String callName = (String)serializer.GetVar(false);
            List argList = new LinkedList();

            Object arg;
            while((arg = serializer.GetVar(false)) != TCJavaSerializer.END_MARKER) {
               argList.add(arg);
            }

            handled = this.dispatchImmediate(transport, callName, null, argList.toArray());
         } else if (message.getMsgID() == kMsgContainer) {
            Iterator containerIterator = this.containerHandlers.iterator();
            while(containerIterator.hasNext()) {
               OnMessageHandler containerHandler = (OnMessageHandler)containerIterator.next();
               containerHandler.onMessage(message);
            }
         }

         if (!handled) {
            Iterator unhandledIterator = this.unhandledMessageHandlers.iterator();
            while(unhandledIterator.hasNext()) {
               OnMessageHandler unhandledHandler = (OnMessageHandler)unhandledIterator.next();
               unhandledHandler.onUnhandledMessage(message);
            }
         }

         return true;
      }
   }

   public final void dispatch(StatusInfo info) {
      this.threadPool.addTask(new MessageDispatcher.DispatchStatusInfoTask(info));
   }

   public final boolean dispatchImmediate(StatusInfo info) {
      Iterator iterator = this.statusHandlers.iterator();
      if (!iterator.hasNext()) {
         return false;
      } else {
         while(iterator.hasNext()) {
            OnStatusHandler handler = (OnStatusHandler)iterator.next();
            handler.onStatus(info);
         }

         return true;
      }
   }

   public final void dispatchSync(List list) {
      this.threadPool.addTask(new MessageDispatcher.DispatchSyncTask(list));
   }

   public final boolean dispatchImmediateSync(List list) {
      Iterator iterator = this.syncHandlers.iterator();
      if (!iterator.hasNext()) {
         return false;
      } else {
         while(iterator.hasNext()) {
            OnSyncHandler handler = (OnSyncHandler)iterator.next();
            handler.onSync(list);
         }

         return true;
      }
   }

   public final void dispatch(RtmpTransport transport, String methodName, Object trxId, Object[] args) {
      this.threadPool.addTask(new MessageDispatcher.DispatchMethodTask(transport, methodName, trxId, args));
   }

   public final boolean dispatchImmediate(RtmpTransport transport, String methodName, Object trxId, Object[] args) {
      Class[] argTypes = new Class[args.length];

      for(int index = 0; index < args.length; ++index) {
         argTypes[index] = args[index] == null ? (cachedClass1 == null ? (cachedClass1 = class$(NetConnection.A_B_C_D("kauc+jhjp(Fjgin|"))) : cachedClass1) : args[index].getClass();
      }

      // no response is owed when the transaction id is missing or zero
      boolean responded = trxId == null;
      if (trxId != null && trxId instanceof Number && ((Number)trxId).intValue() == 0) {
         responded = true;
      }

      OnRemoteCallHandler handler = null;
      Object result = null;
      Iterator iterator = this.remoteCallHandlers.iterator();

      while(iterator.hasNext()) {
         handler = (OnRemoteCallHandler)iterator.next();
         Class handlerClass = handler.getClass();

         try {
            Method method = findMethod(handlerClass, methodName, argTypes, args);
            adjustArguments(method.getParameterTypes(), argTypes, args);
            result = method.invoke(handler, args);
            if (!responded) {
               this.sendResultMessage(transport, trxId, result);
               responded = true;
               trxId = null;
            }
         } catch (NoSuchMethodException | SecurityException | IllegalAccessException | InvocationTargetException e) {
            try {
               result = handler.onResolve(methodName, args);
               if (!responded) {
                  this.sendResultMessage(transport, trxId, result);
                  responded = true;
                  trxId = null;
               }
            } catch (NoSuchMethodException e1) {
            }
         }
      }

      if (!responded) {
         this.sendCallFailedMessage(transport, trxId, methodName);
         return false;
      } else {
         return true;
      }
   }

   public final void sendResultMessage(RtmpTransport transport, Object trxId, Object result) {
      TCCommand command = new TCCommand();
      command.setTrxID(trxId);
      command.setResponseSuccess();
      command.setUserArg(result);
      transport.queueCommandMessage(command.getCommandResponse());
   }

   public final void sendCallFailedMessage(RtmpTransport transport, Object trxId, String methodName) {
      TCCommand command = new TCCommand();
      command.setTrxID(trxId);
      command.setResponseFailure();
      command.setInfoObj(
         NetConnection.A_B_C_D("ftqmw"),
         NetConnection.A_B_C_D("OewAllicl~dec$No}~=Vv}{s}"),
         new StringBuffer()
            .append(NetConnection.A_B_C_D("Jpucimc(fm\u007fddj/br}x4"))
            .append(methodName)
            .toString()
      );
      transport.queueCommandMessage(command.getCommandResponse());
      if (logChannel != null) {
         logChannel.error(
            new StringBuffer()
               .append(NetConnection.A_B_C_D("OewAllicl~dec$No}~=Vv}{s}6;Ssl\u0080tJF\u0003OBROIM\nEKBI\u000f"))
               .append(methodName)
               .toString()
         );
      }
   }

   public static Method findMethod(Class targetClass, String methodName, Class[] argTypes, Object[] args) throws NoSuchMethodException {
      try {
         Method method = targetClass.getMethod(methodName, argTypes);
         if (method.getDeclaringClass() == Object.class) {
            throw new NoSuchMethodException();
         }

         return method;
      } catch (NoSuchMethodException e) {
         Method[] methods = targetClass.getMethods();
         Method bestMethod = null;
         int bestDistance = Integer.MAX_VALUE;

         methods:
         for(int methodIndex = 0; methodIndex < methods.length; ++methodIndex) {
            Class[] paramTypes = methods[methodIndex].getParameterTypes();
            if (methodName.equals(methods[methodIndex].getName())
               && paramTypes.length == argTypes.length
               && methods[methodIndex].getDeclaringClass() != Object.class) {
               int distance = 0;

               for(int argIndex = 0; argIndex < argTypes.length; ++argIndex) {
                  if ((args[argIndex] != null || paramTypes[argIndex].isPrimitive())
                     && paramTypes[argIndex] != (cachedClass1 == null ? (cachedClass1 = class$(NetConnection.A_B_C_D("kauc+jhjp(Fjgin|"))) : cachedClass1)
                     && (paramTypes[argIndex] != Boolean.TYPE
                        || argTypes[argIndex] != (cachedClass2 == null
                           ? (cachedClass2 = class$(NetConnection.A_B_C_D("kauc+jhjp(Iedblo\u007f")))
                           : cachedClass2))) {
                     if (!paramTypes[argIndex].isAssignableFrom(argTypes[argIndex])) {
                        int numberDistance = getNumberTypeDistance(paramTypes[argIndex], argTypes[argIndex]);
                        if (numberDistance < 0) {
                           continue methods;
                        }

                        distance += numberDistance;
                     } else {
                        if (paramTypes[argIndex] != argTypes[argIndex]) {
                           ++distance;
                        }

                        if (distance > bestDistance) {
                           continue methods;
                        }
                     }
                  }
               }

               if (distance < bestDistance) {
                  bestDistance = distance;
                  bestMethod = methods[methodIndex];
               }
            }
         }

         if (bestMethod != null) {
            return bestMethod;
         } else {
            throw new NoSuchMethodException();
         }
      }
   }

   public static int getNumberTypeDistance(Class paramType, Class argType) {
      if (argType != (cachedClass3 == null ? (cachedClass3 = class$(NetConnection.A_B_C_D("kauc+jhjp(Oezpck"))) : cachedClass3)) {
         return -1;
      } else if (paramType != (cachedClass3 == null ? (cachedClass3 = class$(NetConnection.A_B_C_D("kauc+jhjp(Oezpck"))) : cachedClass3) && paramType != Double.TYPE) {
         if (paramType != (cachedClass4 == null ? (cachedClass4 = class$(NetConnection.A_B_C_D("kauc+jhjp(Geck"))) : cachedClass4)
            && paramType != Long.TYPE) {
            if (paramType != (cachedClass5 == null ? (cachedClass5 = class$(NetConnection.A_B_C_D("kauc+jhjp(Mhdm{"))) : cachedClass5)
               && paramType != Float.TYPE) {
               if (paramType != (cachedClass6 == null ? (cachedClass6 = class$(NetConnection.A_B_C_D("kauc+jhjp(Dfyijkc"))) : cachedClass6)
                  && paramType != Integer.TYPE) {
                  if (paramType != (cachedClass7 == null ? (cachedClass7 = class$(NetConnection.A_B_C_D("kauc+jhjp(Zdd\u0080{"))) : cachedClass7)
                     && paramType != Short.TYPE) {
                     return paramType != (cachedClass8 == null ? (cachedClass8 = class$(NetConnection.A_B_C_D("kauc+jhjp(Isyi"))) : cachedClass8)
                           && paramType != Byte.TYPE
                        ? -1
                        : 3;
                  } else {
                     return 2;
                  }
               } else {
                  return 1;
               }
            } else {
               return 1;
            }
         } else {
            return 0;
         }
      } else {
         return 0;
      }
   }

   public static void adjustArguments(Class[] paramTypes, Class[] argTypes, Object[] args) {
      for(int index = 0; index < args.length; ++index) {
         if (args[index] != null
            && (cachedClass9 == null ? (cachedClass9 = class$(NetConnection.A_B_C_D("kauc+jhjp(E\u007fbpl~"))) : cachedClass9).isAssignableFrom(argTypes[index])) {
            if (paramTypes[index] != (cachedClass3 == null ? (cachedClass3 = class$(NetConnection.A_B_C_D("kauc+jhjp(Oezpck"))) : cachedClass3) && paramTypes[index] != Double.TYPE) {
               if (paramTypes[index] != (cachedClass5 == null ? (cachedClass5 = class$(NetConnection.A_B_C_D("kauc+jhjp(Mhdm{"))) : cachedClass5)
                  && paramTypes[index] != Float.TYPE) {
                  if (paramTypes[index] != (cachedClass4 == null ? (cachedClass4 = class$(NetConnection.A_B_C_D("kauc+jhjp(Geck"))) : cachedClass4)
                     && paramTypes[index] != Long.TYPE) {
                     if (paramTypes[index] != (cachedClass6 == null ? (cachedClass6 = class$(NetConnection.A_B_C_D("kauc+jhjp(Dfyijkc"))) : cachedClass6)
                        && paramTypes[index] != Integer.TYPE) {
                        if (paramTypes[index] != (cachedClass7 == null ? (cachedClass7 = class$(NetConnection.A_B_C_D("kauc+jhjp(Zdd\u0080{"))) : cachedClass7)
                           && paramTypes[index] != Short.TYPE) {
                           if (paramTypes[index] == (cachedClass8 == null ? (cachedClass8 = class$(NetConnection.A_B_C_D("kauc+jhjp(Isyi"))) : cachedClass8)
                              || paramTypes[index] == Byte.TYPE) {
                              args[index] = new Byte(((Number)args[index]).byteValue());
                           }
                        } else {
                           args[index] = new Short(((Number)args[index]).shortValue());
                        }
                     } else {
                        args[index] = new Integer(((Number)args[index]).intValue());
                     }
                  } else {
                     args[index] = new Long(((Number)args[index]).longValue());
                  }
               } else {
                  args[index] = new Float(((Number)args[index]).floatValue());
               }
            } else {
               args[index] = new Double(((Number)args[index]).doubleValue());
            }
         }
      }
   }

   public static Class class$(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   static class SyncCollection {
      public Collection snapshot = null;
      public Collection collection = null;

      public SyncCollection(Collection collection) {
         this.collection = collection != null ? collection : new LinkedList();
      }

      public final synchronized Iterator iterator() {
         if (this.snapshot == null) {
            this.snapshot = Collections.unmodifiableCollection(new LinkedList(this.collection));
         }

         return this.snapshot.iterator();
      }

      public final synchronized boolean add(Object element) {
         this.snapshot = null;
         return this.collection.add(element);
      }

      public final synchronized boolean remove(Object element) {
         this.snapshot = null;
         return this.collection.remove(element);
      }
   }

   class DispatchMethodTask implements Runnable {
      public RtmpTransport transport;
      public String methodName;
      public Object trxId;
      public Object[] args;

      public DispatchMethodTask(RtmpTransport transport, String methodName, Object trxId, Object[] args) {
         super();
         this.transport = transport;
         this.methodName = methodName;
         this.trxId = trxId;
         this.args = args;
      }

      public final void run() {
         MessageDispatcher.this.dispatchImmediate(this.transport, this.methodName, this.trxId, this.args);
      }
   }

   class DispatchMessageTask implements Runnable {
      public RtmpTransport transport;
      public TCMessage message;

      public DispatchMessageTask(RtmpTransport transport, TCMessage message) {
         super();
         this.transport = transport;
         this.message = message;
      }

      public final void run() {
         MessageDispatcher.this.dispatchImmediate(this.transport, this.message);
      }
   }

   class DispatchStatusInfoTask implements Runnable {
      public StatusInfo info;

      public DispatchStatusInfoTask(StatusInfo info) {
         super();
         this.info = info;
      }

      public final void run() {
         MessageDispatcher.this.dispatchImmediate(this.info);
      }
   }

   class DispatchSyncTask implements Runnable {
      public List list;

      public DispatchSyncTask(List list) {
         super();
         this.list = list;
      }

      public final void run() {
         MessageDispatcher.this.dispatchImmediateSync(this.list);
      }
   }
}
