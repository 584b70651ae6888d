package com.lanvadex.fcs.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
   private static Map<String, ThreadPool> pools = new HashMap<>();
   private ExecutorService executor;

   private ThreadPool(String name) {
      this.executor = Executors.newSingleThreadExecutor(task -> {
         Thread thread = new Thread(task, name);
         thread.setDaemon(true);
         return thread;
      });
   }

   // The one pool of that name
   public static synchronized ThreadPool get(String name) {
      return pools.computeIfAbsent(name, ThreadPool::new);
   }

   // Runs the task on the pool's worker thread, in the order tasks were added
   public final void addTask(Runnable task) {
      this.executor.execute(task);
   }
}
