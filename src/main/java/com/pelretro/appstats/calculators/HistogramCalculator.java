package com.pelretro.appstats.calculators;

import com.pelretro.appstats.Counter;
import com.pelretro.appstats.DatatypeMismatchException;
import com.pelretro.appstats.Stat;
import com.pelretro.appstats.StatCalculator;
import com.pelretro.appstats.Task;
import com.pelretro.appstats.impl.StatImpl;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The responsibility of this class is to compute a histogram frequency count
 * of a given stat for display as a histogram.  The stat calculator computes
 * this histogram by assigning a bucket for the value according
 * to its value.
 * 
 *
 */
public class HistogramCalculator extends StatCalculator {

  /**
   * Bucket stats are named prefix plus this text plus the bucket value, e.g. "longBucket_30".
   */
  public static final String SUFFIX_LHIST_PFX = "longBucket_";
  public static final String SUFFIX_DHIST_PFX = "doubleBucket_";
  public static final String SUFFIX_OHIST_PFX = "objBucket_";
  /**
   * Object samples that sort below the first object bucket are counted under "objBucket_extra".
   */
  public static final String SUFFIX_HIST_EXTRA = "extra";

  /**
   * The interior buckets.  may be null.
   */
  long[] m_lBuckets = null;
  double[] m_dBuckets = null;
  Object[] m_oBuckets = null;
  Comparator m_oComparator = null;

  /**
   * The interior bucket-size.
   */
  long m_lBucketSize = 0;
  double m_dBucketSize = 0.0;
  boolean m_autoGenObjBuckets = false;

  /**
   * The type of the value
   */
  int m_dataType = Stat.TYPE_UNDEFINED;

  /**
   * The prefix of all sub-aggregation results
   */
  String m_prefix = null;

  /**
   * Counts the sample in the bucket of each data type this calculator handles.
   * 
   * @see com.pelretro.appstats.StatCalculator#calculate(Task, Stat, String)
   */
  public void calculate(Task destination, Stat newSample, String prependName)
      throws DatatypeMismatchException {

    // The parent calculates first, before this calculator's type check, so parent results are
    // written even when this call then throws.
    if (this.getParent() != null) {
      this.getParent().calculate(destination, newSample, prependName);
    }

    // The sample must contain this calculator's type bits, or nothing is counted here.
    if (!newSample.containsType(m_dataType)) {
      throw new DatatypeMismatchException(newSample, m_dataType);
    }
    else {
    	
      // The prefix comes from the first sample and is kept until clear(). Later samples with
      // another prefix are still counted under this one.
      if (m_prefix == null) {
      	System.out.println(newSample);
        m_prefix = newSample.getStatPrefix();
      }


      // if the source is a long
      if ( (m_dataType & Stat.TYPE_LONG) != 0) {
      	
        if (m_lBuckets != null) {
          // The buckets must be sorted ascending. binarySearch returns the index on an exact
          // match, or -(insertion point)-1 otherwise. For buckets {0,10,100}: sample 10 gives 1,
          // sample 42 gives -3, sample 500 gives -4.
          long key = Arrays.binarySearch(m_lBuckets, newSample.getLong());

          // -1 means insertion point 0, i.e. the sample is below the lowest bound (for example -5
          // with {0,10,100}).
          if (key == -1) {
            incrBucketCounter(destination, m_prefix, key);
          }
          else {

            // base is 0-indexed (0=lowest)
            // inversion is a bit wierd, i know.
            // it has to do with how the result of binarysearch works.
            // read about it in the javadoc.
            if (key < 0) {
              // -(insertion point)-1 becomes insertion point - 1, the index of the largest bound
              // below the sample: -3 becomes 3 and then 1, giving bucket 10. Sample 500 gives -4,
              // then 2, bucket 100, so the top bucket is open-ended.
              key = (key * -1);
              key = key - 2;
            }
            incrBucketCounter(destination, m_prefix, m_lBuckets[ (int) key]);
          }
        }
        else if (m_lBucketSize > 0) {
          // Integer division truncates toward zero. With size 10, 37 becomes 30 and -37 becomes
          // -30, so -9 through 9 all land in bucket 0.
          long bucketVal = newSample.getLong() / m_lBucketSize;
          bucketVal = bucketVal * m_lBucketSize;

          incrBucketCounter(destination, m_prefix, bucketVal);
        }
      }

      // if the source is a double
      if ( (m_dataType & Stat.TYPE_DOUBLE) != 0) {
        if (m_dBuckets != null) {
          // Same search rules as the long buckets. Arrays.binarySearch on doubles orders NaN above
          // every value, so a NaN sample lands in the top bucket.
          long key = Arrays.binarySearch(m_dBuckets, newSample.getDouble());

          if (key == -1) {
            incrBucketCounter(destination, m_prefix, (double) key);
          }
          else {

            // base is 0-indexed (0=lowest)
            // inversion is a bit wierd, i know.
            // it has to do with how the result of binarysearch works.
            // read about it in the javadoc.
            if (key < 0) {
              key = (key * -1);
              key = key - 2;
            }
            incrBucketCounter(destination, m_prefix, m_dBuckets[ (int) key]);
          }
        }
        else if (m_dBucketSize > 0) {
          // Java's % keeps the sign of the dividend. With size 2, 7.5 gives 6.0 and -7.5 gives
          // -6.0.
          double bucketVal = newSample.getDouble() - newSample.getDouble() % m_dBucketSize;
          incrBucketCounter(destination, m_prefix, bucketVal);
        }
      }

      // if the source is an object type
      if ( (m_dataType & Stat.TYPE_OBJECT) != 0) {
        if (m_oBuckets != null) {
          long key;
          if (m_oComparator != null) {
            // The object buckets must be sorted by this comparator. Without one they must be
            // Comparable and sorted in natural order.
            key = Arrays.binarySearch(m_oBuckets, newSample.getObject(), m_oComparator);
          }
          else {
            key = Arrays.binarySearch(m_oBuckets, newSample.getObject());
          }

          if (key == -1) {
            incrBucketCounter(destination, m_prefix, HistogramCalculator.SUFFIX_HIST_EXTRA);
          }
          else {
            // base is 0-indexed (0=lowest)
            // inversion is a bit wierd, i know.
            // it has to do with how the result of binarysearch works.
            // read about it in the javadoc.
            if (key < 0) {
              key = (key * -1);
              key = key - 2;
            }

            incrBucketCounter(destination, m_prefix, m_oBuckets[ (int) key]);
          }
        }
        else if (this.m_autoGenObjBuckets) {
          // Each distinct string form gets its own bucket, e.g. "objBucket_" + sample. A null
          // sample gives "objBucket_null".
          incrBucketCounter(destination, m_prefix, newSample.getObject());
        }
      }
    }
  }

  /**
   * To clear cached histogram settings.
   */
  public void clear() {
    // Resets every setting, including the cached prefix, so the next sample sets the prefix again.
    // The parent calculator is left in place.
    this.m_prefix = null;
    this.m_lBuckets = null;
    this.m_dBuckets = null;
    this.m_oBuckets = null;
    this.m_lBucketSize = 0;
    this.m_dBucketSize = 0.0d;
    this.m_autoGenObjBuckets = false;
    this.m_oComparator = null;
    this.m_dataType = Stat.TYPE_UNDEFINED;
  }

  /**
   * Not supported.
   *
   * @throws UnsupportedOperationException always
   */
  public List getSuffices() {
    throw new UnsupportedOperationException();
  }

  /**
   * obtain the data types handled by this calculator
   */
  public int getType() {
    return m_dataType;
  }

  /**
   * Increments the count for the corresponding histogram bucket.
   * 
   *
   * @param destination A Task to hold the histogram stats.
   * @param prefix The string prefix for this bucket.
   * @param bucket The bucket number to use.
   * @see com.pelretro.appstats.Counter
   * @see com.pelretro.appstats.Task#getCounter
   * @return The current counter value.
   */
  protected long incrBucketCounter(Task destination, String prefix,
                                   double bucket) {
    // The double's string form becomes part of the name, e.g. 6.0 gives "doubleBucket_6.0". Its '.'
    // is no valid suffix for StatImpl.createStatName, so the name is joined here.
    return incrCounter(destination,
        m_prefix + Stat.DELIM_STATPREFIX + HistogramCalculator.SUFFIX_DHIST_PFX + bucket);
  }

  /**
   * Overload of the more generic method.
   * 
   *
   * @param destination A Task to hold the histogram stats.
   * @param prefix The string prefix for this bucket.
   * @param bucketVal The bucket number to use.
   * @see #incrBucketCounter(Task, String, double)
   *
   * @return The current counter value.
   */
  protected long incrBucketCounter(Task destination, String prefix,
                                   long bucketVal) {
    return incrCounter(destination, StatImpl.createStatName( 
        m_prefix, HistogramCalculator.SUFFIX_LHIST_PFX + bucketVal));
  }

  /**
   * Overload of the more generic method.
   * 
   *
   * @param destination A Task to hold stats for the objects histogram.
   * @param prefix The string prefix for this bucket.
   * @param bucketObject The bucket object to use.
   * @see #incrBucketCounter(Task, String, double)
   * 
   * @return The current counter value.
   */
  protected long incrBucketCounter(Task destination, String prefix,
                                   Object bucketObject) {
    return incrCounter(destination, StatImpl.createStatName( 
        m_prefix, HistogramCalculator.SUFFIX_OHIST_PFX + bucketObject));
  }

  /**
   * Main method we use to increment a counter and obtain its current value.
   * 
   *
   * @param destination A Task used to hold stats.
   * @param statName The String with the name of the stat to be incremented.
   * @see com.pelretro.appstats.Counter
   * @see com.pelretro.appstats.Task#getCounter
   * 
   * @return The current counter value, or 0 if the stat is not a Counter.
   */
  protected long incrCounter(Task destination, String statName) {
    try {
      // exists returns whatever stat already has this name. If that stat is not a Counter, the
      // cast fails and the sample is not counted.
      Counter c = (Counter)destination.exists(statName);
      if (c == null) {
        c = destination.getCounter(statName);
        // New bucket counters are marked DONT_AGGREGATE.
        c.setAggregationMethod(Stat.DONT_AGGREGATE);
      }
      return c.increment();
    }
    catch (ClassCastException e) {
      return 0;
    }
  }

  /**
   * Removes the given data type bits and clears the bucket settings of the
   * first matching type.
   * 
   *
   * @param dataType the type bits being removed.
   */
  public void removeType(int dataType) {

    // Bits that are not set stay unset.
    m_dataType &= ~dataType;

    // With a combined mask such as TYPE_LONG|TYPE_DOUBLE, only the long settings are cleared, but
    // both bits are removed.
    if ( (dataType & Stat.TYPE_LONG) != 0) {
      m_lBuckets = null;
      m_lBucketSize = 0;
    }
    else if ( (dataType & Stat.TYPE_DOUBLE) != 0) {
      m_dBuckets = null;
      m_dBucketSize = 0.0d;
    }
    else if ( (dataType & Stat.TYPE_OBJECT) != 0) {
      m_oBuckets = null;
      m_autoGenObjBuckets = false;
    }
  }

  /**
   * auto-generate the buckets based on the input: object buckets, and long
   * and double buckets with a bucket size of exactly 1.
   * 
   *
   * @param autoGenBuckets boolean that determines if the auto-buckets are to be used.
   */
  public void setAutoGenBuckets(boolean autoGenBuckets) {
    // The literal 1 resolves to the long overload and 1.0 to the double one. Turning this off
    // still leaves the long, double and object bits set, because each setter only ORs its bit in.
    if (autoGenBuckets) {
      this.setAutoGenObjectBuckets(true);
      this.setBucketSize(1);
      this.setBucketSize(1.0);
    }
    else {
      this.setAutoGenObjectBuckets(false);
      this.setBucketSize(0);
      this.setBucketSize(0.0);
    }
  }

  /**
   * This method lets you indicate that one bucket will be generated per
   * distinct object sample.  This method adds TYPE_OBJECT to the dataType.
   * 
   *
   * @param autoGenObjectBuckets boolean
   */
  public void setAutoGenObjectBuckets(boolean autoGenObjectBuckets) {
    m_autoGenObjBuckets = autoGenObjectBuckets;
    // The object bit is added even when false is passed.
    m_dataType |= Stat.TYPE_OBJECT;
  }

  /**
   * Sets the bucket size for double samples; each sample is counted in the
   * bucket of its value minus the remainder of the bucket size.  Used when no
   * explicit double buckets are set.  This method adds TYPE_DOUBLE to the dataType.
   * 
   *
   * @param bucketSize double
   */
  public void setBucketSize(double bucketSize) {
    m_dBucketSize = bucketSize;
    // A size of 0 or less switches off size bucketing in calculate, but the double bit stays set.
    m_dataType |= Stat.TYPE_DOUBLE;
  }

  /**
   * Sets the bucket size for long samples; each sample is counted in the
   * bucket of its value rounded toward zero to a multiple of the bucket size.
   * Used when no explicit long buckets are set.  This method adds TYPE_LONG
   * to the dataType.
   * 
   *
   * @param bucketSize long
   */
  public void setBucketSize(long bucketSize) {
    m_lBucketSize = bucketSize;
    // A size of 0 or less switches off size bucketing in calculate, but the long bit stays set.
    m_dataType |= Stat.TYPE_LONG;
  }

  /**
   * This method lets you initialize a class with a collection of doubles
   * used as bucket lower bounds; each sample is counted in the bucket of the
   * largest bound not above it.
   * Provide values in ascending order. This method automatically sets the
   * TYPE_DOUBLE bit within this statCalculator.
   * 
   *
   * @param buckets double[]
   */
  public void setBuckets(double[] buckets) {
    m_dBuckets = buckets;

    // Clearing the buckets drops the double bit only when no positive bucket size remains to fall
    // back on.
    if (buckets != null) {
      m_dataType |= Stat.TYPE_DOUBLE;
    }
    else if (this.m_dBucketSize <= 0) {
      this.removeType(Stat.TYPE_DOUBLE);
    }
  }

  /**
   * This method lets you initialize a class with a collection of longs
   * used as bucket lower bounds; each sample is counted in the bucket of the
   * largest bound not above it.
   * Provide values in ascending order. This method automatically sets the
   * TYPE_LONG bit within this statCalculator
   * 
   *
   * @param buckets long[]
   */
  public void setBuckets(long[] buckets) {
    m_lBuckets = buckets;

    // Clearing the buckets drops the long bit only when no positive bucket size remains to fall
    // back on.
    if (buckets != null) {
      m_dataType |= Stat.TYPE_LONG;
    }
    else if (this.m_lBucketSize <= 0) {
      this.removeType(Stat.TYPE_LONG);
    }
  }

  /**
   * This method lets you initialize a class with a collection of objects that
   * will be used as buckets.
   * Each of these stats is named as such: SUFFIX_OHIST_PFX + bucket.
   * Provide values in ascending order. This method automatically sets the
   * TYPE_OBJECT bit within this statCalculator.
   * 
   *
   * @param buckets Object[]
   */
  public void setBuckets(Object[] buckets) {
    m_oBuckets = buckets;
    if (buckets != null) {
      m_dataType |= Stat.TYPE_OBJECT;
    }
    else if (!this.m_autoGenObjBuckets) {
      removeType(Stat.TYPE_OBJECT);
    }
  }

  /**
   * you can set the custom Comparator used when you set your buckets to
   * an object array.
   * 
   *
   * @see com.pelretro.appstats.calculators.HistogramCalculator#setBuckets(Object[])
   * @param c A Comparator.
   */
  public void setObjectComparator(Comparator c) {
    // Must order objects the same way as the array passed to setBuckets(Object[]) was sorted.
    this.m_oComparator = c;
  }
}
