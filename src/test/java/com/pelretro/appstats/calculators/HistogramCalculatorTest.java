/*
 * Tests HistogramCalculator registered on a parent for one stat name: each flush of the child
 * hands the child's stat to the calculator, which counts it in a parent counter named after the
 * stat and the chosen bucket. The helpers build a parent p with one child c, set and flush a long
 * stat on that child, and read a parent counter.
 */
package com.pelretro.appstats.calculators;

import static org.junit.Assert.*;

import com.pelretro.appstats.DatatypeMismatchException;
import com.pelretro.appstats.Stat;
import com.pelretro.appstats.StatFactory;
import com.pelretro.appstats.Task;
import org.junit.Test;

public class HistogramCalculatorTest {

  static Task parentWithChild() throws Exception {
    Task p = new StatFactory().createTask();
    p.setName("p");
    Task c = new StatFactory().createTask();
    c.setName("c");
    p.addChild(c);
    return p;
  }

  static Task child(Task p) {
    return (Task) p.getChildren().get(0);
  }

  static void flushLong(Task p, String name, long value) throws Exception {
    child(p).getStat(name, Stat.TYPE_LONG).setLong(value);
    child(p).flush();
  }

  static long count(Task p, String name) {
    return p.getCounter(name).getCount();
  }

  @Test
  public void countsLongSamplesBetweenBounds() throws Exception {
    Task p = parentWithChild();
    HistogramCalculator calc = new HistogramCalculator();
    calc.setBuckets(new long[] {0, 10, 100});
    p.registerStatCalculator(calc, "lat");
    // Each sample counts in the bucket of the greatest bound not above it: 5 goes to 0; 42, 12 and
    // 10 go to 10; 500 goes to 100; and -3, below every bound, goes to -1.
    long[] samples = {5, 42, 500, -3, 12, 10};
    for (int i = 0; i < samples.length; i++) {
      flushLong(p, "lat", samples[i]);
    }
    assertEquals(1, count(p, "lat.longBucket_0"));
    assertEquals(3, count(p, "lat.longBucket_10"));
    assertEquals(1, count(p, "lat.longBucket_100"));
    assertEquals(1, count(p, "lat.longBucket_-1"));
    // The bucket counter is kept on the parent, not on the flushed child.
    assertNull(child(p).exists("lat.longBucket_10"));

    // Once the calculator is removed, a further flush of 42 leaves the count for bucket 10 at 3.
    p.removeStatCalculator("lat");
    flushLong(p, "lat", 42);
    assertEquals(3, count(p, "lat.longBucket_10"));
  }

  @Test
  public void countsDoubleSamplesBySize() throws Exception {
    Task p = parentWithChild();
    HistogramCalculator calc = new HistogramCalculator();
    calc.setBucketSize(2.0);
    p.registerStatCalculator(calc, "load");
    // With bucket size 2.0, both 7.5 and 6.0 land in bucket 6.0, and -7.5 lands in -6.0, so the
    // asserts show buckets are taken toward zero.
    double[] samples = {7.5, 6.0, -7.5};
    for (int i = 0; i < samples.length; i++) {
      child(p).getStat("load", Stat.TYPE_DOUBLE).setDouble(samples[i]);
      child(p).flush();
    }
    assertEquals(2, count(p, "load.doubleBucket_6.0"));
    assertEquals(1, count(p, "load.doubleBucket_-6.0"));
  }

  @Test
  public void skipsSampleOfAnotherType() throws Exception {
    Task p = parentWithChild();
    HistogramCalculator calc = new HistogramCalculator();
    calc.setBucketSize(10L);
    // The long bucket size is set and the double bounds cleared, and the object sample flushed
    // below is not counted, while the child's hits counter still reaches the parent as hits.sum.
    calc.setBuckets((double[]) null);
    p.registerStatCalculator(calc, "lat");
    child(p).getStat("lat", Stat.TYPE_OBJECT).setObject("slow");
    child(p).getCounter("hits").setCount(4);
    child(p).flush();
    assertEquals(4, p.exists("hits.sum").getLong());
    assertNull(p.exists("lat.longBucket_0"));

    try {
      // A direct call with the stat asked for as a double must throw DatatypeMismatchException.
      calc.calculate(p, child(p).getStat("lat", Stat.TYPE_DOUBLE), null);
      fail();
    } catch (DatatypeMismatchException expected) {
    }
  }

  @Test
  public void countsObjectSamples() throws Exception {
    Task p = parentWithChild();
    HistogramCalculator calc = new HistogramCalculator();
    calc.setBuckets(new Object[] {"b", "m"});
    p.registerStatCalculator(calc, "name");
    // With bounds "b" and "m", "b" and "c" count under b, "x" under m, and "a", which sorts before
    // every bound, under extra.
    String[] samples = {"a", "b", "c", "x"};
    for (int i = 0; i < samples.length; i++) {
      child(p).getStat("name", Stat.TYPE_OBJECT).setObject(samples[i]);
      child(p).flush();
    }
    assertEquals(1, count(p, "name.objBucket_extra"));
    assertEquals(2, count(p, "name.objBucket_b"));
    assertEquals(1, count(p, "name.objBucket_m"));
  }
}
