package com.pelretro.appstats;

/**
 * Registered through Task.registerUpdateTaskListener and called by Task.notifyUpdateTaskListeners
 * with the updated task.
 */
public interface UpdateTaskListener {

  /**
   * Do something with the stats supplied in the Task instance parameter.
   *
   * @param t
   */
  public void updateTask(Task t);
}
