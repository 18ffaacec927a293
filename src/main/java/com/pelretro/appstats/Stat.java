package com.pelretro.appstats;

import java.io.Serializable;

/**
 * The most basic TaskStat possible.  All TaskStats are Named.
 */
public interface Stat extends Serializable, Cloneable {

  /**
   * This is to define a given stat instance as a <code>long</code>.
   *
   * @see #getLong
   * @see #setLong
   */
  public static final int TYPE_LONG = 0x1;

  /**
   * This is to define a given stat instance as a <code>double</code>.
   *
   * @see #getDouble
   * @see #setDouble
   */
  public static final int TYPE_DOUBLE = 0x2;

  /**
   * This is to define a given stat instance as an <code>Object</code>.
   *
   * @see #getObject
   * @see #setObject
   */
  public static final int TYPE_OBJECT = 0x8;

  /**
   * This is to define a given stat instance as hidden.
   *
   * @see com.pelretro.appstats.Task#getStatNames
   * @see com.pelretro.appstats.Task#getStats
   */
  public static final int TYPE_HIDDEN = 0x8000;

  /**
   * This is to define a given task stat as terminal, i.e. we will not compute
   * any hierarchical statistics from this point on.
   *
   */
  public static final int TYPE_LAYER = 0x2000;

  /**
   * This is to define a given stat to not be aggregated.
   *
   * @see #getAggregationMethod
   * @see #setAggregationMethod
   */
  public static final int DONT_AGGREGATE = 0x0;

  /**
   * This is to define a given stat as the minimum stat among all tasks which aggregate along with it.
   *
   * @see #getAggregationMethod
   * @see #setAggregationMethod
   */
  public static final int AGGREGATE_MIN = 0x1;

  /**
   * This is to define a given stat as the maximum stat among all tasks which aggregate along with it.
   *
   * @see #getAggregationMethod
   * @see #setAggregationMethod
   */
  public static final int AGGREGATE_MAX = 0x2;

  /**
   * This is to define a given stat as the sum among all tasks which aggregate along with it.
   *
   * @see #getAggregationMethod
   * @see #setAggregationMethod
   */
  public static final int AGGREGATE_SUM = 0x4;

  /**
   * This is to define a given stat as the arithmetic mean among all tasks which aggregate along with it.
   *
   * @see #getAggregationMethod
   * @see #setAggregationMethod
   */
  public static final int AGGREGATE_AVG = 0x10;

  /**
   * This is to define a given stat as the exponential average among all tasks which aggregate along with it.
   *
   * @see #getAggregationMethod
   * @see #setAggregationMethod
   */
  public static final int AGGREGATE_EXPAVG = 0x20;

  /**
   * This is to define a given stat's value to be replaced when aggregated.
   *
   * @see #getAggregationMethod
   * @see #setAggregationMethod
   */
  public static final int AGGREGATE_REPLACE = 0x8000;

  /**
   * Delimiter of the stat prefix.
   */
  public static final char DELIM_STATPREFIX = '.';
  
  /**
   * DELIM_TASKPARENT uses the same '.' as DELIM_STATPREFIX. A '.' in a full name therefore cannot
   * show by itself whether it ends a task name or a stat prefix.
   */
  public static final char DELIM_STATNAME = '^';
  /**
   * Task names are joined with this character, per its name and the "(no delims)" rule on
   * Task.setName.
   */
  public static final char DELIM_TASKPARENT = '.';

  /**
   * No dataType defined.
   *
   * @see #getType
   * @see #setType
   */
  public static final int TYPE_UNDEFINED = 0x0;

  /**
   * Adds the specified aggregation-method to the current aggregation methods.
   *
   * @see #setAggregationMethod
   * @see com.pelretro.appstats.Task#getStatAggregator
   */
  public void addAggregationMethod(int aggregationMethod);

  /**
   * Adds the specified type to the current dataType.
   *
   * @see #setType
   */
  public void addType(int newDataType);

  /**
   * Duplicates the current stat.  new Stat must be unique from the original.
   *
   * @see #toStringAbbr
   */
  public Object clone() throws CloneNotSupportedException;

  /**
   * This method checks to see if the aggregation methods of this stat include
   * the specified aggregation method.
   *
   * @see #getAggregationMethod
   */
  public boolean containsAggregationMethod(int aggregationMethod);

  /**
   * This method checks to see if the dataType of this stat includes
   * the specified dataType.  Some stats are flagged as containing multiple
   * dataType.
   *
   * @see #getType
   * @see #setType
   */
  public boolean containsType(int dataType);

  /**
   * Initializes this stat based on information from the toStringAbbr method.
   *
   * @see #toStringAbbr
   */
  public void fromStringAbbr(String buf);

  /**
   * This is a bit-field that is used in conjunction with the aggregation-behavior
   * of parent tasks to determine if this stat should be computed and/or aggregated.
   * 
   *
   * @see #setAggregationMethod
   * @see com.pelretro.appstats.Task#getStatAggregator
   * @see #DONT_AGGREGATE
   * @see #AGGREGATE_MIN
   * @see #AGGREGATE_MAX
   * @see #AGGREGATE_SUM
   * @see #AGGREGATE_AVG
   * @see #AGGREGATE_EXPAVG
   */
  public int getAggregationMethod();

  /**
   * Fetch this stats double value.  The internal dataType of an instance
   * of Stat MUST be defined.
   *
   * @see #setDouble
   * @see #getObject
   * @see #getLong
   * @see #getType
   * @see #setType
   */
  public double getDouble();

  /**
   * return the full name
   */
  public String getFullName();

  /**
   * Fetch this stats long value.  The internal dataType of an instance of
   * Stat MUST be defined.
   *
   * @see #setLong
   * @see #getObject
   * @see #getDouble
   * @see #getType
   * @see #setType
   */
  public long getLong();

  /**
   * Fetch this stats Object value.  The internal dataType of an
   * instance of Stat MUST be defined.
   *
   * @see #setObject
   * @see #getDouble
   * @see #getLong
   * @see #getType
   * @see #setType
   */
  public Object getObject();

  /**
   * Fetch the name of this stat.
   *
   * @see #getStatPrefix
   * @see #getStatSuffix
   * @see #toStringAbbr
   */
  public String getStatName();

  /**
   * This method returns only the prefix of this stat.  THe prefix is terminated
   * with the delim.
   * 
   *
   * @see #setStatPrefix
   * @see #getStatName
   * @see #getStatSuffix
   */
  public String getStatPrefix();

  /**
   * This method returns only the suffix of this stat.  The suffix is terminated
   * with the delim.
   * 
   *
   * @see #setStatSuffix
   * @see #getStatName
   * @see #getStatPrefix
   */
  public String getStatSuffix();

  /**
   * This method returns the TaskStat dataType.  dataType are defined as constants in
   * this interface.
   *
   * @see #setType
   * @see #TYPE_LONG
   * @see #TYPE_DOUBLE
   * @see #TYPE_OBJECT
   */
  public int getType();

  /**
   * Removes the specified aggregation-method from the current aggregation methods.
   *
   * @see #addAggregationMethod
   */
  public void removeAggregationMethod(int aggregationMethod);

  /**
   * This method removes the specified dataType from the current dataType.
   *
   * @see #setType
   */
  public void removeType(int dataType);

  /**
   * Set the aggregation method for this stat using a bit-field defined by the
   * AGGREGATE_* constants.
   *
   * @see #getAggregationMethod
   * @see com.pelretro.appstats.Task#getStatAggregator
   * @see #DONT_AGGREGATE
   * @see #AGGREGATE_MIN
   * @see #AGGREGATE_MAX
   * @see #AGGREGATE_SUM
   * @see #AGGREGATE_AVG
   * @see #AGGREGATE_EXPAVG
   */
  public void setAggregationMethod(int aggregationMethod);

  /**
   * Set this stats double value.  The internal dataType of an instance of
   * Stat, which defaults to TYPE_UNDEFINED, must be defined using
   * <code>setType()</code>.
   *
   * @see #getDouble
   * @see #setObject
   * @see #setLong
   * @see #setType
   * @see #getType
   */
  public void setDouble(double newDoubleVal);

  /**
   * Set the full name (with delims)
   */
  public void setFullName(String fullname);

  /**
   * Set this stats long value.  The internal dataType of an instance of Stat,
   * which defaults to TYPE_UNDEFINED, must be defined using
   * <code>setType()</code>.
   *
   * @see #getLong
   * @see #setObject
   * @see #setDouble
   * @see #setType
   * @see #getType
   */
  public void setLong(long newLongVal);

  /**
   * Set this stats Object value.  The internal dataType of an instance of
   * Stat, which defaults to TYPE_UNDEFINED, must be defined using
   * <code>setType()</code>.
   *
   * @see #getObject
   * @see #setLong
   * @see #setDouble
   * @see #setType
   * @see #getType
   */
  public void setObject(Object newObjectVal);

  /**
   * Modify the name of this stat.  changing the name of the stat
   * may affect its prefix and suffix, and its location in a table or collection.
   *
   * @see #getStatName
   * @see #getStatPrefix
   * @see #getStatSuffix
   * @see #fromStringAbbr
   */
  public void setStatName(String newName);

  /**
   * Modify the prefix, or parent part of this stat.
   *
   * @see #getStatPrefix
   * @see #getStatName
   * @see #getStatSuffix
   */
  public void setStatPrefix(String newStatPrefix);

  /**
   * This method sets the suffix.
   *
   * @see #getStatSuffix
   */
  public void setStatSuffix(String newStatSuffix);

  /**
   * Set the TaskStat dataType.  dataType are defined as constants in this interface.
   *
   * @see #addType
   * @see #getType
   * @see #TYPE_LONG
   * @see #TYPE_DOUBLE
   * @see #TYPE_OBJECT
   */
  public void setType(int newDataType);
  
  /**
   * Transform this stat into a data record.  This method appends the
   * information into a StringBuffer.
   *
   * @see #fromStringAbbr
   */
  public void toStringAbbr(StringBuffer writeInto);
  
  /**
   * Transform this stat into a data record.
   *
   * @see #fromStringAbbr
   */
  public String toStringAbbr();
  
  /**
   * Takes a single task name. Per Task.setName, a task name carries no delimiters.
   */
  public void prependTaskName(String taskName);
  
  /**
   * The hierarchy is the task part of a stat's full name. Task.getStatByFullName looks stats up by
   * that full name.
   */
  public String getTaskHierarchy();
  /**
   * Replaces the task part of the full name; it pairs with getTaskHierarchy, not with
   * getFullName or setFullName.
   */
  public void setTaskHierarchy(String taskHierarchy);
}
