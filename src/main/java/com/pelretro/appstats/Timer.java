package com.pelretro.appstats;

/**
 * Provides methods to start, stop, restart a timer.
 * 
 * @see com.pelretro.appstats.Stat
 * @see com.pelretro.appstats.Counter
 */
public interface Timer extends Stat {
  /**
   * Get the running time of this timer.
   *
   * @see #reset
   * @see #start
   * @see #stop
   */
  public long getRunningTime();

  /**
   * Reset the time to 0.
   *
   * @see #getRunningTime
   * @see #start
   * @see #stop
   */
  public void reset();

  /**
   * Start the timer to mark the beginning of this process or subprocess.
   *
   * @see #reset
   * @see #getRunningTime
   * @see #stop
   */
  public void start();

  /**
   * Stop the timer to mark the end of this process or subprocess.
   *
   * @see #reset
   * @see #getRunningTime
   * @see #start
   */
  public void stop();
}
