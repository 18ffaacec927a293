/*
 * Measures elapsed wall-clock milliseconds across start/stop intervals in the same way as
 * TimerImpl, with each method synchronized so threads sharing one timer see a consistent start
 * time and total.
 */
package com.pelretro.appstats.impl;

import com.pelretro.appstats.Timer;

public class SynchronizedTimerImpl extends SynchronizedStatImpl implements Timer
{
   /**
    * Start of the running interval, or -1 while stopped; the completed total is kept in the
    * inherited m_aLong.
    */
   private long startTime;
   
   public SynchronizedTimerImpl()
   {
      setType(TYPE_LONG);
      addAggregationMethod(AGGREGATE_MIN);
      addAggregationMethod(AGGREGATE_MAX);
      addAggregationMethod(AGGREGATE_EXPAVG);
      
      reset();
   }
   
   public synchronized long getLong()
   {
      return getRunningTime();
   }
   
   public synchronized long getRunningTime()
   {
      if (startTime != -1)	{
         return m_aLong + (System.currentTimeMillis() - startTime);
      }
      return m_aLong;
   }
   
   public synchronized void reset()
   {
      m_aLong = 0;
      startTime = -1;
   }
   
   public synchronized void start()
   {
      if (startTime == -1)	{
         startTime = System.currentTimeMillis();
      }
   }
   
   public synchronized void stop()
   {
      if (startTime != -1) 	{
         m_aLong += (System.currentTimeMillis()-startTime);
         startTime = -1;
      }
   }
   
}
