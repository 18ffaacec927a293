/*
 * Accumulates elapsed wall-clock milliseconds over any number of start/stop intervals and reports
 * the total as the stat's long value, aggregated with the MIN, MAX and EXPAVG methods.
 */
package com.pelretro.appstats.impl;

import com.pelretro.appstats.Timer;

public class TimerImpl extends StatImpl implements Timer
{
   private long startTime;
   
   public TimerImpl()
   {
      setType(TYPE_LONG);
      addAggregationMethod(AGGREGATE_MIN);
      addAggregationMethod(AGGREGATE_MAX);
      addAggregationMethod(AGGREGATE_EXPAVG);
      
      reset();
   }
   
   public long getLong()
   {
      return getRunningTime();
   }
   
   public long getRunningTime()
   {
      // Includes the open interval: started at 1000 with 250 ms already stored, a read at 1100
      // gives 350; start while running is ignored, so the first start time stands.
      if (startTime != -1)	{
         return m_aLong + (System.currentTimeMillis() - startTime);
      }
      return m_aLong;
   }
   
   public void reset()
   {
      m_aLong = 0;
      startTime = -1;
   }
   
   public void start()
   {
      if (startTime == -1)	{
         startTime = System.currentTimeMillis();
      }
   }
   
   public void stop()
   {
      if (startTime != -1) 	{
         m_aLong += (System.currentTimeMillis()-startTime);
         startTime = -1;
      }
   }
   
}
