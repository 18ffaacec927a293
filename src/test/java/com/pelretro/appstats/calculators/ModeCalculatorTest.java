/*
 * Checks that ModeCalculator, with bucket size 10, keeps on the parent a lat.longMode stat holding
 * the start of the bucket that has seen the most samples so far.
 */
package com.pelretro.appstats.calculators;

import static org.junit.Assert.*;

import com.pelretro.appstats.Task;
import org.junit.Test;

public class ModeCalculatorTest {

  @Test
  public void modeFollowsTheMostFrequentBucket() throws Exception {
    Task p = HistogramCalculatorTest.parentWithChild();
    ModeCalculator calc = new ModeCalculator();
    calc.setBucketSize(10L);
    p.registerStatCalculator(calc, "lat");
    long[] samples = {12, 25, 27, 15, 18};
    // A tie keeps the current mode: after 25 both buckets hold one and the mode stays 10; after 15
    // both hold two and it stays 20; 18 then lifts 10 to three.
    long[] modes = {10, 10, 20, 20, 10};
    for (int i = 0; i < samples.length; i++) {
      HistogramCalculatorTest.flushLong(p, "lat", samples[i]);
      assertEquals("after " + samples[i], modes[i], p.exists("lat.longMode").getLong());
    }

    // After clear, the bucket size is set again and a lone 42 makes 40 the mode, so the earlier
    // counts are gone.
    calc.clear();
    calc.setBucketSize(10L);
    HistogramCalculatorTest.flushLong(p, "lat", 42);
    assertEquals(40, p.exists("lat.longMode").getLong());
  }
}
