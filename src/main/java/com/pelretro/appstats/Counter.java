package com.pelretro.appstats;

/**
 * Represents a long integer count.
 * 
 * @see com.pelretro.appstats.Stat
 * @see com.pelretro.appstats.Timer
 */
public interface Counter extends Stat {
  /**
   * Decrement the count.
   * 
   * @see #increment()
   */
  public long decrement();

  /**
   * Get the current count.
   * 
   * @see #setCount(long)
   */
  public long getCount();

  /**
   * Increment the count.
   * 
   * @see #decrement()
   */
  public long increment();

  /**
   * Set the count.
   * 
   * @see #getCount()
   */
  public void setCount(long value);
}
