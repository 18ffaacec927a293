/*
 * Serializable callback that takes a task, a child stat and that stat's name.
 */
package com.pelretro.appstats;

import java.io.Serializable;

public interface StatAggregator extends Serializable {
  public void aggregate(Task taskToGetItsStatsAggregated, Stat childStat, String statNameForChild);
}
