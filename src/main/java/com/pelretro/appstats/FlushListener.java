package com.pelretro.appstats;

/**
 * If you define an object that implements FlushListener and register it with
 * <code>Task.registerFlushListener()</code>, the task will notify
 * you when <code>Task.flush()</code> is called.
 *
 */
public interface FlushListener {
  /**
   * Do something when the task is flushed.
   */
  public void taskFlushed(Task t);
}
