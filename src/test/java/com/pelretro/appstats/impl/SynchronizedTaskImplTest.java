/*
 * Checks that a synchronized task hands out synchronized counters, timers and stats. It also
 * checks that two threads adding 5000 each to one counter lose no increments, and that flush calls
 * its listeners while holding the task's monitor before the sum reaches the parent.
 */
package com.pelretro.appstats.impl;

import static org.junit.Assert.*;

import com.pelretro.appstats.FlushListener;
import com.pelretro.appstats.StatFactory;
import com.pelretro.appstats.Task;
import org.junit.Test;

public class SynchronizedTaskImplTest {

  @Test
  public void flushesIntoParentUnderTheTasksLock() throws Exception {
    StatFactory f = new StatFactory();
    Task parent = f.createSynchronizedTask();
    final Task child = f.createSynchronizedTask();
    child.setName("c");
    parent.addChild(child);
    assertTrue(child.getCounter("hits") instanceof SynchronizedCounterImpl);
    assertTrue(child.getTaskTimer() instanceof SynchronizedTimerImpl);
    assertTrue(child.getStat("load") instanceof SynchronizedStatImpl);

    Thread[] threads = new Thread[2];
    for (int i = 0; i < threads.length; i++) {
      threads[i] = new Thread() {
        public void run() {
          // Two threads of 5000 make 10000 increments, and a lost update would show up as a
          // smaller hits.sum.
          for (int n = 0; n < 5000; n++) {
            child.getCounter("hits").increment();
          }
        }
      };
      threads[i].start();
    }
    for (int i = 0; i < threads.length; i++) {
      threads[i].join();
    }
    final boolean[] locked = new boolean[1];
    child.registerFlushListener(new FlushListener() {
      public void taskFlushed(Task t) {
        // Thread.holdsLock is true only if flush calls the listener while synchronized on the task
        // itself.
        locked[0] = Thread.holdsLock(t);
      }
    });
    child.flush();
    assertTrue(locked[0]);
    assertEquals(10000, parent.exists("hits.sum").getLong());
    assertNull(child.exists("hits"));
  }
}
