package com.pelretro.appstats.calculators;

import com.pelretro.appstats.Stat;
import com.pelretro.appstats.Task;
import com.pelretro.appstats.impl.StatImpl;

/**
 * This is a special subclass of HistogramCalculator that computes the mode
 * (i.e. longMode, doubleMode, etc) of the recipient dataset.
 * 
 *
 */
public class ModeCalculator extends HistogramCalculator {

  public static final String SUFFIX_LMODE = "longMode";
  public static final String SUFFIX_DMODE = "doubleMode";
  public static final String SUFFIX_OMODE = "objMode";

  String m_lModeStatName = null;
  String m_dModeStatName = null;
  String m_oModeStatName = null;

  // long because we cannot define which will be the largest counter
  // that this stat aggregates against.
  long m_lCount = 0;
  /**
   * Highest bucket count seen so far for each data type. The mode moves only when a bucket
   * strictly exceeds it.
   */
  long m_dCount = 0;
  long m_oCount = 0;

  /**
   * @see com.pelretro.appstats.calculators.HistogramCalculator#clear()
   */
  public void clear() {
    // These names are built from m_prefix, which super.clear() resets, so they are dropped and
    // rebuilt on next use. The highest counts start again too.
    m_lModeStatName = null;
    m_dModeStatName = null;
    m_oModeStatName = null;
    m_lCount = 0;
    m_dCount = 0;
    m_oCount = 0;
    super.clear();
  }

  /**
   * Increments the bucket counter and updates the double mode stat when this
   * bucket's count exceeds the highest count seen so far.
   * 
   *
   * @see com.pelretro.appstats.calculators.HistogramCalculator#incrBucketCounter(com.pelretro.appstats.Task, java.lang.String, double) 
   * @param destination A Task to hold the histogram stats.
   * @param prefix The string prefix for this bucket.
   * @param bucket The bucket number to use.
   */
  protected long incrBucketCounter(Task destination, String prefix,
                                   double bucket) {
    // The superclass increments first, so count already includes this sample.
    long count = super.incrBucketCounter(destination, prefix, bucket);
    if (m_dModeStatName == null) {
      m_dModeStatName = StatImpl.createStatName(m_prefix, ModeCalculator.SUFFIX_DMODE);
    }
    Stat modeStat = destination.exists(m_dModeStatName);
    if (modeStat == null) {
      // A new mode stat gets all of this calculator's type bits, not only TYPE_DOUBLE.
      modeStat = destination.getStat(m_dModeStatName);
      modeStat.setType(this.getType());
    }

    // Ties keep the earlier mode. If bucket 10 reaches 3 and then bucket 20 reaches 3, the mode
    // stays 10 until bucket 20 reaches 4.
    if (count > m_dCount) {
      m_dCount = count;
      if (modeStat.getDouble() != bucket) {
        modeStat.setDouble(bucket);
      }
    }
    return count;
  }

  /**
   * Increments the bucket counter and updates the long mode stat when this
   * bucket's count exceeds the highest count seen so far.
   * 
   *
   * @see com.pelretro.appstats.calculators.HistogramCalculator#incrBucketCounter(com.pelretro.appstats.Task, java.lang.String, long) 
   * @param destination A Task where you want to store your results.
   * @param statName The string prefix for this bucket.
   * @param bucket The bucket number to use.
   */
  protected long incrBucketCounter(Task destination, String statName,
                                   long bucket) {
    long count = super.incrBucketCounter(destination, statName, bucket);

    if (m_lModeStatName == null) {
      m_lModeStatName = StatImpl.createStatName(m_prefix, ModeCalculator.SUFFIX_LMODE);
    }
    Stat modeStat = destination.exists(m_lModeStatName);

    if (modeStat == null) {
      modeStat = destination.getStat(m_lModeStatName);
      modeStat.setType(this.getType());
    }

    // Same strict rule as for doubles: a tie does not change the long mode.
    if (count > m_lCount) {
      m_lCount = count;
      if (modeStat.getLong() != bucket) {
        modeStat.setLong(bucket);
      }
    }
    System.out.println("modeStat=" + modeStat);
    return count;
  }

  /**
   * Increments the bucket counter and updates the object mode stat when this
   * bucket's count exceeds the highest count seen so far.
   * 
   *
   * @see com.pelretro.appstats.calculators.HistogramCalculator#incrBucketCounter(com.pelretro.appstats.Task, java.lang.String, java.lang.Object) 
   * @param destination A Task where you want to store your results.
   * @param statName The string prefix for this bucket.
   * @param bucket The bucket object to use.
   */
  protected long incrBucketCounter(Task destination, String statName,
                                   Object bucket) {
    long count = super.incrBucketCounter(destination, statName, bucket);
    if (m_oModeStatName == null) {
      m_oModeStatName = StatImpl.createStatName(m_prefix, ModeCalculator.SUFFIX_OMODE);
    }
    Stat modeStat = destination.exists(m_oModeStatName);
    if (modeStat == null) {
      modeStat = destination.getStat(m_oModeStatName);
      modeStat.setType(this.getType());
    }
    // Same strict rule as for doubles: a tie does not change the object mode.
    if (count > m_oCount) {
      m_oCount = count;
      if (modeStat.getObject() != bucket) {
        modeStat.setObject(bucket);
      }
    }
    return count;
  }

  /**
   * Removes the given data type and forgets the matching mode stat name.
   * 
   *
   * @see com.pelretro.appstats.calculators.HistogramCalculator#removeType(int)
   * @param dataType the type bits being removed.
   */
  public void removeType(int dataType) {
    // The cached name for the first matching type is dropped, following the same first-match order
    // as the superclass.
    super.removeType(dataType);

    // if the source is a long
    if ( (dataType & Stat.TYPE_LONG) != 0) {
      m_lModeStatName = null;
    }
    else if ( (dataType & Stat.TYPE_DOUBLE) != 0) {
      m_dModeStatName = null;
    }
    else if ( (dataType & Stat.TYPE_OBJECT) != 0) {
      m_oModeStatName = null;
    }
  }
}
