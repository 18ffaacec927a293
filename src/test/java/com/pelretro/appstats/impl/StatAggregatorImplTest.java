/*
 * Tests how a flushed child's stats are folded into its parent under names such as latency.min,
 * latency.avg and latency.expAvg, each according to the stat's aggregation method. It also tests
 * how a task with no parent folds its own stats.
 */
package com.pelretro.appstats.impl;

import static org.junit.Assert.*;

import com.pelretro.appstats.FlushListener;
import com.pelretro.appstats.Stat;
import com.pelretro.appstats.StatFactory;
import com.pelretro.appstats.Task;
import java.util.Iterator;
import org.junit.Test;

public class StatAggregatorImplTest {

  /**
   * Asks for min, max, sum, avg and expAvg together, so one latency value feeds all five parent
   * stats.
   */
  private static final int ALL = Stat.AGGREGATE_MIN | Stat.AGGREGATE_MAX | Stat.AGGREGATE_SUM
      | Stat.AGGREGATE_AVG | Stat.AGGREGATE_EXPAVG;

  private Task child(Task parent, String name, long latency) throws Exception {
    Task t = new StatFactory().createTask();
    t.setName(name);
    parent.addChild(t);
    Stat s = t.getStat("latency", Stat.TYPE_LONG);
    s.setLong(latency);
    s.setAggregationMethod(ALL);
    return t;
  }

  @Test
  public void foldsChildrenIntoTheParent() throws Exception {
    Task p = new StatFactory().createTask();
    p.setName("p");
    child(p, "req1", 50).flush();
    assertEquals(50.0, p.exists("latency.avg").getDouble(), 0.0);
    // With a single sample both averages equal that sample.
    assertEquals(50.0, p.exists("latency.expAvg").getDouble(), 0.0);

    child(p, "req2", 70).flush();
    Task req3 = child(p, "req3", 40);
    Stat hidden = req3.getStat("secret", Stat.TYPE_LONG | Stat.TYPE_HIDDEN);
    hidden.setAggregationMethod(Stat.AGGREGATE_SUM);
    req3.getStat("plain", Stat.TYPE_LONG).setLong(1);
    req3.getStat("last", Stat.TYPE_OBJECT).setAggregationMethod(Stat.AGGREGATE_REPLACE);
    req3.exists("last").setObject("x");
    // writeStats folds req3 into the parent yet leaves req3's own latency stat in place.
    req3.writeStats();
    assertNotNull(req3.exists("latency"));

    assertEquals(70, p.exists("latency.max").getLong());
    assertEquals(40, p.exists("latency.min").getLong());
    assertEquals(160, p.exists("latency.sum").getLong());
    assertEquals(160 / 3.0, p.exists("latency.avg").getDouble(), 1e-9);
    // The exponential weight is 2/201, about 0.00995: the running value starts at 50, then moves
    // toward 70 and then toward 40 by that fraction each time.
    double e = 2.0 / 201;
    double expAvg = (50 * (1 - e) + 70 * e) * (1 - e) + 40 * e;
    assertEquals(expAvg, p.exists("latency.expAvg").getDouble(), 1e-9);
    // A replace stat reaches the parent under its own name with its latest value.
    assertEquals("x", p.exists("last").getObject());
    // No child task name, hidden stat, or stat without an aggregation method may show up among the
    // parent's names.
    for (Iterator i = p.getStatNames().iterator(); i.hasNext();) {
      String name = (String) i.next();
      assertFalse(name, name.startsWith("req") || name.startsWith("secret")
          || name.startsWith("plain"));
    }
  }

  @Test
  public void topLevelTaskFoldsItsOwnStats() throws Exception {
    Task t = new StatFactory().createTask();
    t.getCounter("hits").setCount(2);
    final long[] sum = new long[1];
    t.registerFlushListener(new FlushListener() {
      public void taskFlushed(Task task) {
        sum[0] = task.exists("hits.sum").getLong();
      }
    });
    t.flush();
    assertEquals(2, sum[0]);
    assertNull(t.exists("hits"));
  }
}
