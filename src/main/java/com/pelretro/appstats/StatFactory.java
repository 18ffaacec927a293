/*
 * Creates plain and synchronized Task objects by reflection from two class names, either the
 * defaults or ones passed in. Each constructor resolves both classes in init, so a bad name fails
 * construction with ClassNotFoundException. Each create call builds a new instance through the
 * no-argument constructor.
 */
package com.pelretro.appstats;

public class StatFactory {

  private static final String DEFAULT_TASK_CLASS =
      "com.pelretro.appstats.impl.TaskImpl";
  private static final String DEFAULT_STASK_CLASS =
      "com.pelretro.appstats.impl.SynchronizedTaskImpl";

  private String taskClassName = DEFAULT_TASK_CLASS;
  private String syncTaskClassName = DEFAULT_STASK_CLASS;

  private Class taskImpl;
  private Class syncTaskImpl;

  public StatFactory()
      throws ClassNotFoundException {
    init();
  }

  /**
   * use the provided classes instead of the defaults
   *
   * @param taskCN
   * @param syncTaskCN
   * @throws ClassNotFoundException
   */
  public StatFactory(String taskCN, String syncTaskCN)
      throws ClassNotFoundException {
    this.taskClassName = taskCN;
    this.syncTaskClassName = syncTaskCN;
    init();
  }

  public Task createSynchronizedTask() {
    try {
      // Any failure here is printed and gives null, including a class with no accessible
      // no-argument constructor or one that is not a Task.
      return (Task) syncTaskImpl.newInstance();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  public Task createTask() {
    try {
      return (Task) taskImpl.newInstance();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  private void init()
      throws ClassNotFoundException {
    taskImpl = Class.forName(taskClassName);
    syncTaskImpl = Class.forName(syncTaskClassName);
  }

}
