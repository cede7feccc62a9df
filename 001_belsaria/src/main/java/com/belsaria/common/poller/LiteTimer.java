/*
 * Runs one background thread that calls every registered TimerListener, then waits for the
 * interval, and repeats until stopped. The thread field doubles as the run flag. start creates a
 * thread only if none is set, and stop clears the field and wakes the wait, so run ends at its
 * next check. The time each round takes to dispatch is recorded as the last, max and min delay,
 * unless there were no listeners or one of them threw.
 */
package com.belsaria.common.poller;

import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

/** Basic polling timer thread
*/
public class LiteTimer implements Runnable
{
     /**
      * Turns the difference of two millisecond readings into an int. A result just above or just
      * below the int range is moved by 2 to the 32nd back inside it.
      */
     private static int elapsedMillis(long stoptime, long starttime)
     {
          long millis = (stoptime - starttime);
          if (millis > 0x80000000L)
               millis -= 0x100000000L;
          else if (millis < -0x80000000L)
               millis += 0x100000000L;
          return (int)(millis);
     }
     private Thread thread;
     private long interval;
     private boolean fireOnStart;
     private int lastDelay;
     private int maxDelay;
     private int minDelay;
     /**
      * One event object, with this timer as its source, is reused for every firing.
      */
     private EventObject event = new EventObject(this);
     private Vector listeners = new Vector();

     public LiteTimer()
     {
          setInterval(1000L);
     }

     /**
      * Unlike the no-argument constructor, this one starts the thread at once with fireOnStart
      * true.
      */
     public LiteTimer(long interval)
     {
          setInterval(interval);
          start();
     }

     public void addListener(TimerListener listener)
     {
          listeners.addElement(listener);
     }

     public void removeListener(TimerListener listener)
     {
          listeners.removeElement(listener);
     }

     public void setInterval(long interval)
     {
          // Clamped to between 10 ms and ten minutes: 5 becomes 10, and 1,000,000 becomes 600,000.
          // A new value takes effect from the next wait.
          this.interval = Math.max(Math.min(interval,
                                            10*60*1000L),
                                   10L);
     }

     public synchronized void resetStats()
     {
          lastDelay = maxDelay = minDelay = 0;
     }

     private synchronized void recordDelay(long starttime)
     {
          long stoptime = System.currentTimeMillis();
          int delay = lastDelay = elapsedMillis(stoptime, starttime);
          // Zero means no sample yet, so the first delay seeds both bounds. A measured 0 ms min is
          // overwritten by the next nonzero delay; for example, 0 then 5 leaves min at 5.
          maxDelay = (maxDelay == 0 ? delay : Math.max(maxDelay, delay));
          minDelay = (minDelay == 0 ? delay : Math.min(minDelay, delay));
     }

     public synchronized void start()
     {
          startThread(true);
     }

     public synchronized void startThread(boolean fireOnStart)
     {
          // Does nothing while a thread is set, so the fireOnStart value from a second call is
          // ignored.
          if (thread == null)
          {
               this.fireOnStart = fireOnStart;
               (thread = new Thread(this)).setName("Thread-LiteTimer");
               thread.start();
          }
     }

     public void stop()
     {
          stopThread(false);
     }

     public void stopThread(boolean join)
     {
          Thread t;
          synchronized (this)
          {
               t = thread;
               thread = null;
               // Wakes a run loop sleeping in wait(interval), so it sees the cleared field and
               // exits without waiting out the interval.
               notify();
          }
          // Joining from the timer thread itself would never return, so that case is skipped.
          if (join && t != null && t != Thread.currentThread())
          {
               try
               {
                    t.join();
               }
               catch (InterruptedException ignored)
               {
               }
          }
     }

     public void run()
     {
          boolean first = true;
          resetStats();
          while (thread == Thread.currentThread())
          {
               if (fireOnStart || !first)
               {
                    long starttime = System.currentTimeMillis();
                    // Listeners run on this thread, so a slow listener delays the next round by
                    // its own run time.
                    boolean skipRecordDelay = listeners.isEmpty();
                    Enumeration e = listeners.elements();
                    while (e.hasMoreElements())
                    {
                         TimerListener t = (TimerListener)(e.nextElement());
                         try
                         {
                              t.timerFired(event);
                         }
                         catch (Exception ex)
                         {
                              // A failing listener marks the round as unmeasured, but the
                              // remaining listeners still run.
                              skipRecordDelay = true;
                              System.err.println("Exception while dispatching timer event: " + ex);
                         }
                    }
                    if (!skipRecordDelay)
                         recordDelay(starttime);
               }
               first = false;
               synchronized (this)
               {
                    // Rechecked under the lock, so a stop that lands after the dispatch skips the
                    // wait. A thread that a stop and a new start replaced ends too.
                    if (thread == Thread.currentThread())
                    {
                         try
                         {
                              wait(interval);
                         }
                         catch (InterruptedException ignored)
                         {
                         }
                    }
               }
          }
     }
}
