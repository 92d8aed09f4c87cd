/*
 * Base for a single background thread that drains a queue of objects and hands each one to
 * process. Producers call enqueue or enqueueAll, which push items and wake the thread. The thread
 * waits on this object's monitor while the queue is empty. stop clears running and wakes the
 * thread. join then waits for the thread to exit, up to a deadline measured from the stop time,
 * and interrupts it if it is still alive.
 */
package unnamed;

import java.util.Stack;

public abstract class WorkerThread implements Runnable {
   public static long joinTimeout = 2000L;
   public static long waitInterval = 100L;
   public final Stack queue = new Stack();
   public boolean running;
   private Thread thread;
   private long lastActiveTime;
   public long idleWaitMs = Long.MAX_VALUE;

   public final synchronized void start() {
      if(!this.running) {
         this.running = true;
         this.thread = new Thread(this);
         this.thread.setPriority(8);
         this.thread.start();
      }
   }

   public final synchronized void stop() {
      if(this.running) {
         this.running = false;
         this.notifyAll();
      }

      // The stop time sets the base for join's deadline. Calling join without stop bases the
      // deadline on an older or zero time.
      this.lastActiveTime = System.currentTimeMillis();
   }

   /**
    * wait releases the monitor, so the worker can still enter its synchronized block. For example,
    * stopping at time T and then joining polls every 100 ms until T+2000 and then interrupts.
    */
   public final synchronized void join() {
      if(this.thread != null) {
         long deadline = this.lastActiveTime + joinTimeout;

         try {
            do {
               if(!this.thread.isAlive()) {
                  return;
               }

               this.wait(waitInterval);
            } while(System.currentTimeMillis() < deadline);
         } catch (InterruptedException e) {
            ;
         }

         this.thread.interrupt();
      }

   }

   public void run() {
      try {
         while(true) {
            if(!this.running) {
               return;
            }

            try {
               synchronized(this) {
                  if(!this.running) {
                     break;
                  }

                  if(this.queue.isEmpty()) {
                     // With idleWaitMs at Long.MAX_VALUE the wait is effectively unbounded, and
                     // only enqueue, enqueueAll or stop end it.
                     this.wait(this.idleWaitMs);
                  }

                  if(!this.running) {
                     break;
                  }
               }

               // Work runs outside the lock, so producers can enqueue while an item is processed.
               // Any throwable is swallowed so one bad item does not end the loop.
               this.processNext();
            } catch (InterruptedException e) {
               ;
            } catch (Throwable e) {
               ;
            }
         }
      } finally {
         synchronized(this) {
            // Wakes a join that is waiting for this thread to exit.
            this.notifyAll();
         }
      }

   }

   public synchronized boolean enqueue(Object arg) {
      this.queue.push(arg);
      this.notifyAll();
      return true;
   }

   public final synchronized boolean enqueueAll(Object[] args) {
      // Items are pushed in array order, so dequeue later returns args[0] first.
      for(int i = 0; i < args.length; ++i) {
         this.queue.push(args[i]);
      }

      this.notifyAll();
      return true;
   }

   // Takes the oldest element, so the stack is used as a FIFO queue
   public final synchronized Object dequeue() {
      if(this.queue.isEmpty()) {
         return null;
      } else {
         Object r = this.queue.elementAt(0);
         this.queue.removeElementAt(0);
         return r;
      }
   }

   public void processNext() {
      Object next;
      if((next = this.dequeue()) != null) {
         this.process(next);
      }

   }

   public void process(Object arg) {
   }
}
