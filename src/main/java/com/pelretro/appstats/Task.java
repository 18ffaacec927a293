package com.pelretro.appstats;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * This is the main interface to a Task in the task manager.  This class provides a
 * mechanism to store stats in a hierarchical name space.  You can register as 
 * a listener to change to a task's stats through the FlushListener and the
 * UpdateTaskListener interfaces.
 *
 * @see com.pelretro.appstats.Task#registerFlushListener
 */
public interface Task extends Serializable {

  /**
   * The name of this task's timer.
   */
  public final static String TASK_TIMER = "taskTimer";

  /**
   * This method allows you to add a child to this task.
   *
   * @see #getChildren
   * @see #removeChild
   */
  public void addChild(Task newChild);

  /**
   * This method adds an unexpected condition to the list
   * of exceptional conditions that have occurred during the processing of this
   * task.
   *
   * @see #getErrors
   * @see #clearErrors
   * @see #setMaxErrorDepth
   */
  public void addError(Throwable t);

  /**
   * This method aggregates the stats from another task into the calling task.
   *
   * @see #setStatAggregator
   */
  public void aggregate(Task nodeBeingAggregated);

  /**
   * Clears the list of exceptions recorded for this task.
   *
   * @see #addError
   * @see #getErrors
   */
  public void clearErrors();

  /**
   * This method is used to query if a given stat exists in a task's stat table.
   *
   * @see #getStat
   * @see #getCounter
   * @see #getTimer
   * @see #putStat
   * @see #putCounter
   * @see #putTimer
   */
  public Stat exists(String statName);

  /**
   * Flushes this task; registered FlushListeners are notified.
   *
   * @see #registerFlushListener
   */
  public void flush() throws DatatypeMismatchException;

  /**
   * You can name and create child tasks from parent tasks.  this method returns
   * a List of this task's children.
   *
   * @see #addChild
   * @see #removeChild
   */
  public List getChildren();

  /**
   * This method creates (or fetches if it already exists) a Counter for
   * this task. TYPE_LONG is assumed as the type.
   *
   * @see #exists
   * @see #getTimer
   * @see #putStat
   * @see #putCounter
   * @see #putTimer
   * @see Counter
   */
  public Counter getCounter(String name);

  /**
   * Errors which have occurred during the current task are added to this
   * instance using the addError() method.
   *
   * @see #addError
   * @see #clearErrors
   * @see #setMaxErrorDepth
   */
  public List getErrors();

  /**
   * Returns the maximum number of errors kept per descendant task.
   *
   * @see #setMaxErrorDepth
   * @see #getErrors
   */
  public int getMaxErrorDepth();

  /**
   * You can name and create child tasks from parent tasks.  A taskname is used
   * to identify siblings or children.
   * <p>
   * The Task Name must be unique for all child tasks.  This restriction only applies to Task Names, but does 
   * not apply for names of Stats that are added to the Task.
   *
   * @see #aggregate
   */
  public String getName();

  /**
   * This method will return the container of this task.
   *
   * @see #addChild
   */
  public Task getParent();

  /**
   * Gets the value of a String property.
   *
   * @param key The key for the property.
   * @return The property value.
   * @see #setProperty
   */
  public String getProperty(String key);

  /**
   * To be notified when a task is flushed register a FlushListener with
   * the task.
   *
   */
  public void registerFlushListener(FlushListener newObject);

  /**
   * This method is used to query if a given stat exists in a task's stat table.
   * If a stat called <i>statName</i> exists, the method returns it.  If no stat
   * currently exists with this name, a new Stat instance is added to the tasks
   * stat table and returned by this method.
   *
   * @see #exists
   * @see #getCounter
   * @see #getTimer
   * @see #putStat
   * @see #putCounter
   * @see #putTimer
   */
  public Stat getStat(String statName);

  /**
   * This method is used to query if a given stat exists in a task's stat table.
   * If a stat called <i>statName</i> exists, the method returns it.  If no stat
   * currently exists with this name, a new Stat instance is added to the tasks
   * stat table and returned by this method.
   *
   * @see #exists
   * @see #getCounter
   * @see #getTimer
   * @see #putStat
   * @see #putCounter
   * @see #putTimer
   */
  public Stat getStat(String statName, int defaultType);

  /**
   * Returns the StatAggregator used for this task.
   *
   * @see #setStatAggregator
   */
  public StatAggregator getStatAggregator();

  /**
   * This method is used to lookup a stat value using the full name, including
   * Task hierarchy and prefixes and suffixes.
   *
   * @see #exists
   * @see #getCounter
   * @see #getTimer
   * @see #putStat
   * @see #putCounter
   * @see #putTimer
   */
  public Stat getStatByFullName(String fullName);

  /**
   * Get a {@link java.util.Set} of Strings of the names of all stats maintained for this task.
   *
   * @see #getStats
   */
  public Set getStatNames();

  /**
   * Retuns all stat names.
   *
   * @param visibleOnly Set to true to only return visible stat names.  False will return all.
   * @return Set Stat name collection.
   */
  public Set getStatNames(boolean visibleOnly);

  /**
   * This method returns the current state of this task.  If no state information
   * has been registered for this task, null is returned.
   *
   * @see #getName
   */
  public String getState();

  /**
   * Get a {@link java.util.List} of {@link com.pelretro.appstats.Stat}
   * objects held by this task.
   */
  public List getStats();

  /**
   * Returns the stats for this task.
   *
   * @param visibleOnly True will restrict this to just visible stats.  False will return all.
   * @return List of the stats.
   */
  public List getStats(boolean visibleOnly);

  /**
   * This method returns the time spent on this task.
   *
   * @see com.pelretro.appstats.Task#stopTaskTimer
   * @see com.pelretro.appstats.Task#startTaskTimer
   * @see com.pelretro.appstats.Task#resetTaskTimer
   */
  public long getTaskRunningTime();

  /**
   * This method returns a handle to the task timer.
   * 
   * @see com.pelretro.appstats.Task#stopTaskTimer
   * @see com.pelretro.appstats.Task#startTaskTimer
   * @see com.pelretro.appstats.Task#resetTaskTimer
   */
  public Timer getTaskTimer();

  /**
   * This method creates (or fetches if it already exists) a Timer for
   * this task.
   *
   * @see #exists
   * @see #getCounter
   * @see #putStat
   */
  public Timer getTimer(String name);

  /**
   * This method is called to indicate that a task's state has been updated.
   * The UpdateTaskListener objects associated with this Task will be notified.
   */
  public void notifyUpdateTaskListeners();

  /**
   * InHouse stat: do not call directly unless you are an InHouse developer.
   */
  public void putCounter(Counter newStat);

  /**
   * InHouse stat: do not call directly unless you are an InHouse developer.
   */
  public void putStat(Stat newStat);

  /**
   * InHouse stat: do not call directly unless you are an InHouse developer.
   */
  public void putTimer(Timer newStat);

  /**
   * Registers a StatCalculator with this task.
   *
   * @see #removeStatCalculator
   */
  public void registerStatCalculator(StatCalculator newCalculator, String prependName);

  /**
   * To be notified when a task is updated register an UpdateTaskListener
   * with the task.
   */
  public void registerUpdateTaskListener(UpdateTaskListener newObject);

  /**
   * This method removes a child task from this task.
   *
   * @see #addChild
   */
  public void removeChild(Task removingChild);
  /**
   * Takes the same stat name that was passed to getCounter.
   */
  public void removeCounter(String statname);

  /**
   * This method will deregister a FlushListener with this Task instance.
   *
   * @see #registerFlushListener
   */
  public void removeFlushListener(FlushListener removeMe);
  /**
   * Detaches this task from its container. Afterwards getParent no longer returns the old parent.
   */
  public void removeParent();

  /**
   * InHouse stat: do not call unless you are an InHouse developer.
   */
  public void removeStat(Stat stat);

  /**
   * InHouse stat: do not call unless you are an InHouse developer.
   */
  public void removeStat(String statname);

  /**
   * To remove a stats calculator
   * @param calcname String
   */
  public void removeStatCalculator(String calcname);
  
  /**
   * InHouse stat: do not call unless you are an InHouse developer.
   */
  public void removeStatsThatStartWith(String startswith);
  /**
   * Takes the same stat name that was passed to getTimer.
   */
  public void removeTimer(String statname);

  /**
   * This method will deregister an UpdateTaskListener with this Task instance.
   *
   * @see #registerUpdateTaskListener
   * @see #notifyUpdateTaskListeners
   */
  public void removeUpdateTaskListener(UpdateTaskListener removeMe);

  /**
   * This method resets a task's timer to zero.
   *
   * @see #startTaskTimer
   * @see #stopTaskTimer
   */
  public void resetTaskTimer();

  /**
   * This method sets the maximum number of errors kept from each descendant task.
   *
   * @see #getMaxErrorDepth
   */
  public void setMaxErrorDepth(int maxDepth);

  /**
   * set the name (with no delims)
   */
  public void setName(String newName);

  /**
   * update the parent of this task
   */
  public void setParent(Task newParent);

  /**
   * This method lets you set a String property on this task.
   *
   * @see #getProperty
   */
  public void setProperty(String key, String value);

  /**
   * This method sets the StatAggregator to use for this task.
   *
   * @see #addChild
   * @see #aggregate
   */
  public void setStatAggregator(StatAggregator newAggregator);

  /**
   * This method updates the state information associated with this task.
   *
   * @see #getName
   */
  public void setState(String newState);

  /**
   * This method will start the task timer for this task.
   *
   * @see #resetTaskTimer
   * @see #stopTaskTimer
   */
  public void startTaskTimer();

  /**
   * This method will stop the task timer for this task.
   *
   * @see #startTaskTimer
   * @see #resetTaskTimer
   */
  public void stopTaskTimer();

  /**
   * This method will write all stats currently held by this task.
   */
  public void writeStats();

}
