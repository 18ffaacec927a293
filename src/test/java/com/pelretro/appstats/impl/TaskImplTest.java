/*
 * Tests the core task API. It covers counters and timers by name, stats, properties and state, the
 * bounded error list, flush and update listeners, and stat lookup across a task tree by full name.
 */
package com.pelretro.appstats.impl;

import static org.junit.Assert.*;

import com.pelretro.appstats.Counter;
import com.pelretro.appstats.FlushListener;
import com.pelretro.appstats.Stat;
import com.pelretro.appstats.StatFactory;
import com.pelretro.appstats.Task;
import com.pelretro.appstats.Timer;
import com.pelretro.appstats.UpdateTaskListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.junit.Test;

public class TaskImplTest {

  private Task task(String name) throws Exception {
    Task t = new StatFactory().createTask();
    t.setName(name);
    return t;
  }

  @Test
  public void countsAndTimes() throws Exception {
    Task t = task("t");
    Counter c = t.getCounter("hits");
    // Asking again for the same name returns the same counter, not a new one.
    assertSame(c, t.getCounter("hits"));
    assertEquals(1, c.increment());
    assertEquals(2, c.increment());
    assertEquals(1, c.decrement());
    c.setCount(40);
    assertEquals(40, t.getCounter("hits").getCount());

    Timer timer = t.getTimer("io");
    timer.start();
    t.startTaskTimer();
    // Sleeping 25 ms lets both timers pass the 20 ms checks even with a coarse clock.
    Thread.sleep(25);
    timer.stop();
    t.stopTaskTimer();
    long ran = timer.getRunningTime();
    assertTrue(ran >= 20);
    assertTrue(t.getTaskRunningTime() >= 20);
    assertSame(t.getTaskTimer(), t.getTimer(Task.TASK_TIMER));
    // Once stopped, a timer's running time does not grow during the further wait.
    Thread.sleep(5);
    assertEquals(ran, timer.getRunningTime());
    timer.reset();
    t.resetTaskTimer();
    assertEquals(0, timer.getRunningTime());
    assertEquals(0, t.getTaskRunningTime());
  }

  @Test
  public void keepsStatsPropertiesStateAndErrors() throws Exception {
    Task t = task("t");
    Stat s = t.getStat("load", Stat.TYPE_DOUBLE);
    s.setDouble(0.5);
    assertSame(s, t.exists("load"));
    assertTrue(s.containsType(Stat.TYPE_DOUBLE));
    // Stats and properties are looked up apart: a stat named load is not a property.
    assertNull(t.getProperty("load"));
    assertNull(t.getProperty("none"));

    t.setProperty("host", "alpha");
    assertEquals("alpha", t.getProperty("host"));
    // Setting a property to null removes it, so exists then finds nothing under that name.
    t.setProperty("host", null);
    assertNull(t.exists("host"));
    t.setState("running");
    assertEquals("running", t.getState());

    t.getCounter("c");
    t.getTimer("w");
    t.getStat("db.read");
    t.getStat("db.write");
    t.removeCounter("c");
    t.removeTimer("w");
    t.removeStat(s);
    // Removal by prefix drops db.read and db.write together, which leaves the task with no stat
    // names.
    t.removeStatsThatStartWith("db.");
    assertEquals(new HashSet(), t.getStatNames());

    // Eleven errors with the default depth of 10 keep the newest ten, newest first: e10 at index 0
    // down to e1, with e0 dropped.
    for (int i = 0; i < 11; i++) {
      t.addError(new Exception("e" + i));
    }
    assertEquals(10, t.getErrors().size());
    assertEquals("e10", ((Throwable) t.getErrors().get(0)).getMessage());
    assertEquals("e1", ((Throwable) t.getErrors().get(9)).getMessage());
    // Lowering the depth trims from the oldest end, which leaves e10 down to e7.
    t.setMaxErrorDepth(4);
    assertEquals(4, t.getErrors().size());
    assertEquals("e10", ((Throwable) t.getErrors().get(0)).getMessage());
    assertEquals("e7", ((Throwable) t.getErrors().get(3)).getMessage());
    t.clearErrors();
    assertTrue(t.getErrors().isEmpty());

    Task u = task("u");
    for (int i = 0; i < 3; i++) {
      u.addError(new Exception("e" + i));
    }
    // Raising the depth above the list size keeps all three errors, and a depth of zero keeps
    // none, even one added later.
    u.setMaxErrorDepth(4);
    assertEquals(3, u.getErrors().size());
    u.setMaxErrorDepth(0);
    u.addError(new Exception());
    assertTrue(u.getErrors().isEmpty());
  }

  @Test
  public void notifiesListeners() throws Exception {
    final Task parent = task("p");
    final Task child = task("q");
    parent.addChild(child);
    final List seen = new ArrayList();
    FlushListener fl = new FlushListener() {
      public void taskFlushed(Task t) {
        seen.add(t.getName() + ":" + t.getCounter("hits").getCount());
      }
    };
    UpdateTaskListener ul = new UpdateTaskListener() {
      public void updateTask(Task t) {
        seen.add("update " + t.getName());
        t.getCounter("fresh");
      }
    };
    child.registerFlushListener(fl);
    // The same flush listener registered twice is still called only once per flush.
    child.registerFlushListener(fl);
    child.registerUpdateTaskListener(ul);
    child.getCounter("hits").setCount(3);
    child.flush();
    // The two "update q" entries come from this explicit notify and from the parent's
    // getStatNames(true), which calls the child's update listeners before listing, which is how
    // q.fresh appears.
    child.notifyUpdateTaskListeners();
    assertTrue(parent.getStatNames(true).contains("q.fresh"));
    assertEquals(Arrays.asList("q:3", "update q", "update q"), seen);

    child.removeFlushListener(fl);
    child.removeUpdateTaskListener(ul);
    child.flush();
    child.notifyUpdateTaskListeners();
    // With both listeners removed, neither the flush, the notify nor getStats(true) adds anything
    // to the list.
    parent.getStats(true);
    assertEquals(3, seen.size());
  }

  @Test
  public void looksStatsUp() throws Exception {
    Task p = task("p");
    Task q = task("q");
    Task r = task("r");
    p.addChild(q);
    q.addChild(r);
    Stat cpu = r.getStat("cpu.max", Stat.TYPE_LONG);
    Stat hits = p.getStat("hits", Stat.TYPE_LONG);
    q.getStat("kid", Stat.TYPE_LONG);

    // A full name here is task names joined by '.', then '^', then the stat name, and the path
    // must match exactly from p: a wrong level, an unknown task or too deep a path gives null.
    assertSame(cpu, p.getStatByFullName("q.r^cpu.max"));
    assertSame(hits, p.getStatByFullName("hits"));
    assertNull(p.getStatByFullName("q^cpu.max"));
    assertNull(p.getStatByFullName("x^cpu.max"));
    assertNull(p.getStatByFullName("q.r.s^cpu.max"));

    Set names = new HashSet();
    for (Iterator i = p.getStats(true).iterator(); i.hasNext();) {
      names.add(((Stat) i.next()).getFullName());
    }
    // The recursive listing gives p's hits and q's kid as q.kid, and does not include r's cpu.max.
    assertEquals(new HashSet(Arrays.asList("hits", "q.kid")), names);
    assertEquals(names, p.getStatNames(true));
    // Read from its own task, a stat's full name has no hierarchy part.
    assertEquals("kid", q.exists("kid").getFullName());
  }
}
