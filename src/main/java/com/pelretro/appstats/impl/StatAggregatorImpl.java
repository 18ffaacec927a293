package com.pelretro.appstats.impl;

import com.pelretro.appstats.Counter;
import com.pelretro.appstats.Stat;
import com.pelretro.appstats.StatAggregator;
import com.pelretro.appstats.Task;

/**
   A Stat Aggregator that uses pre-defined names to aggregate data
   members.
   
   <p>This class is a singleton.

   @see StatAggregator
   @see Task
*/
public class StatAggregatorImpl implements StatAggregator
{
    /**
       The suffix of an aggregated {@link Stat}
       that represents its minimum value.
       @see Stat#getStatSuffix
    */
    public static final String SUFFIX_MIN = "min";

    /**
       The suffix of an aggregated {@link Stat}
       that represents its maximum value.
       @see Stat#getStatSuffix
    */
    public static final String SUFFIX_MAX = "max";

    /**
       The suffix of an aggregated {@link Stat}
       that represents the sum of its children.
       @see Stat#getStatSuffix
    */
    public static final String SUFFIX_SUM = "sum";

    /**
       The suffix of an aggregated {@link Stat}
       that represents the average value of its children.
       @see Stat#getStatSuffix
    */
    public static final String SUFFIX_AVG = "avg";

    /**
       The suffix of an aggregated {@link Stat}
       that represents the summed value of its children,
       used to calculate an average value.
       @see Stat#getStatSuffix
    */
    public static final String SUFFIX_AVGSUM =
	SUFFIX_AVG + "(" + SUFFIX_SUM + ")";

    /**
       The suffix of an aggregated {@link Stat}
       that represents the summed number of children,
       used to calculate an average value.
       @see Stat#getStatSuffix
    */
    public static final String SUFFIX_AVGCOUNT = SUFFIX_AVG + "(count)";

    /**
       The suffix of an aggregated {@link Stat}
       that represents the exponential moving average of its children.
       @see Stat#getStatSuffix
    */
    public static final String SUFFIX_EXPAVG = "expAvg";

    /**
       The suffix of an aggregated {@link Stat}
       that represents the exponent used for exponential moving averages.
       @see Stat#getStatSuffix
    */
    public static final String SUFFIX_EXPAVGEXPONENT = SUFFIX_EXPAVG + "(exponent)";

    /**
       The default sample size of an aggregated {@link Stat}
       that represents an exponential moving average.
       @see Stat#getStatSuffix
    */
    public static final long DEFAULT_EXPAVGSAMPLESIZE = 200L;

    /**
       Indicates whether a child/parent relationship
       between two {@link Task}s should be established
       if one does not already exist.
       <code>true</code> the hierarchy of the old and new
       task should grow if necessary.
    
       @see #isGrowHierarchy
       @see #setGrowHierarchy
    */
    protected boolean m_growHierarchy;

    /**
     * Private, so instances come only from getInstance. Hierarchy growth is on by default.
     */
    private StatAggregatorImpl() {
	// init members
	m_growHierarchy = true;
    }

    /**
       Aggregates <code>newStat</code> into <code>dest</code>,
       calling the calculation method for each aggregation method
       that <code>newStat</code> contains.
    */
    public void aggregate(Task dest, Stat newStat,
			  String targetNamePrefix)
    {
	// A stat with no aggregation bits is ignored entirely, before any type check.
	if (newStat.getAggregationMethod() == Stat.DONT_AGGREGATE) {
	    //no aggregation of the new stat is necessary
	    return ;
	}

	if (newStat.containsType(Stat.TYPE_HIDDEN)) {
	    // dont aggregate internal stats
	    return;
	}

	// AGGREGATE_REPLACE puts an unchanged copy under the stat's own name into dest; the remaining bits
	// below are still processed.
	if (newStat.containsAggregationMethod(Stat.AGGREGATE_REPLACE)) {
	    try {
		dest.putStat((Stat)newStat.clone());
	    } catch (CloneNotSupportedException e) {
		//should not occur
	    }
	}

	// Each bit is tested on its own, so a stat with AGGREGATE_MIN|AGGREGATE_SUM gets both a
	// min and a sum entry, in the order shown.
	if (newStat.containsAggregationMethod(Stat.AGGREGATE_MIN)) {
	    calculateMin(dest, newStat, targetNamePrefix);
	}
	if (newStat.containsAggregationMethod(Stat.AGGREGATE_MAX)) {
	    calculateMax(dest, newStat, targetNamePrefix);
	}
	if (newStat.containsAggregationMethod(Stat.AGGREGATE_SUM)) {
	    calculateSum(dest, newStat, targetNamePrefix);
	}
	if (newStat.containsAggregationMethod(Stat.AGGREGATE_AVG)) {
	    calculateAvg(dest, newStat, targetNamePrefix);
	}
	if (newStat.containsAggregationMethod(Stat.AGGREGATE_EXPAVG)) {
	    calculateExpAvg(dest, newStat, targetNamePrefix);
	}
    }

    /**
       Uses the predefined names for summing values and using an
       Stat to calculate an average value.
       
       @see #SUFFIX_AVG
       @see #SUFFIX_AVGSUM
       @see #SUFFIX_AVGCOUNT
       @see Stat
       @see Counter
    */
    public void calculateAvg(Task dest, Stat newStat,
			     String targetNamePrefix) {
	String prefix = newStat.getStatPrefix();
	
	// get/create sum
	Stat sumStat = dest.getStat(prefix + "." + SUFFIX_AVGSUM);
	// The sum copies the incoming type and is then marked TYPE_HIDDEN on every call, so it stays
	// internal and is skipped by aggregate and by HTMLPublisher.
	sumStat.setType(newStat.getType());
	sumStat.addType(Stat.TYPE_HIDDEN);
	
	// getcount
	Counter count = dest.getCounter(prefix + "." + SUFFIX_AVGCOUNT);
	// do not aggregate the count
	count.addType(Stat.TYPE_HIDDEN);
	// The count is raised before the average is looked up, so the first sample gives a count of 1
	// and the divisor is never 0.
	count.increment();

	Stat avgStat = dest.exists(prefix + "." + SUFFIX_AVG);
	// First sample seeds the sum and adds an avg stat. With longs 4 then 6, after the second call
	// the sum is 10, the count 2 and the average 5.0.
	if (avgStat == null) {
	    try {
		if (newStat.containsType(Stat.TYPE_LONG)) {
		    sumStat.setLong(newStat.getLong());
		} else
		if (newStat.containsType(Stat.TYPE_DOUBLE)) {
		    sumStat.setDouble(newStat.getDouble());
		}
		//make a new stat
		Stat clone = (Stat) newStat.clone();
		clone.removeType(Stat.TYPE_LONG);
		// setType replaces all flags, so the average copy is exactly type 2 whatever newStat
		// carried.
		clone.setType(Stat.TYPE_DOUBLE);
		// a long sample starts the average at its long value
		if (newStat.containsType(Stat.TYPE_LONG)) {
		    clone.setDouble(newStat.getLong());
		}
		clone.setStatSuffix(SUFFIX_AVG);
		dest.putStat(clone);
	    } catch (CloneNotSupportedException e) {
		//should not occur
	    }
	} else {
	    if (newStat.containsType(Stat.TYPE_LONG)) {
		sumStat.setLong(sumStat.getLong() +
				newStat.getLong());
		// Long sums stay long; the division is done in double, so a sum of 7 over 2 samples gives
		// 3.5, not 3.
		avgStat.setDouble((double) sumStat.getLong()
				  / count.getCount());
	    } else
	    if (newStat.containsType(Stat.TYPE_DOUBLE)) {
		sumStat.setDouble(sumStat.getDouble() +
				  newStat.getDouble());
		avgStat.setDouble(sumStat.getDouble()
				  / count.getCount());
	    }
	}

    }

    /**
     * Keeps an exponential moving average per stat prefix, weighted by an internal stat created
     * once per prefix and reused by later samples.
     */
    public void calculateExpAvg(Task dest, Stat newStat, String targetNamePrefix) {
	String prefix = newStat.getStatPrefix();

	//get or create the exponent value
	Stat expStat = dest.exists(prefix + "." + SUFFIX_EXPAVGEXPONENT);
	if (expStat == null) {
	    //set the type by default: an internal double
	    expStat = new StatImpl();
	    expStat.setStatName(prefix + "." + SUFFIX_EXPAVGEXPONENT);
	    // Weight 2/(N+1) with N = 200 is about 0.00995, so each sample moves the average by
	    // roughly 1% of its distance from it.
	    expStat.setDouble(2.0D/(DEFAULT_EXPAVGSAMPLESIZE + 1.0D));
	    expStat.setType(Stat.TYPE_HIDDEN | Stat.TYPE_DOUBLE);
	    dest.putStat(expStat);
	}

	//get or create the exponential average value
	Stat expAvgStat = dest.exists(prefix + "." + SUFFIX_EXPAVG);
	if (expAvgStat == null) {
	    //create a new stat so the aggegration does not
	    //affect the outgoing stat
	    try {
		Stat clone = (Stat)newStat.clone();
		clone.removeType(Stat.TYPE_LONG);
		clone.setType(Stat.TYPE_DOUBLE);
		if (newStat.containsType(Stat.TYPE_LONG)) {
		    clone.setDouble(newStat.getLong());
		}
		clone.setStatSuffix(SUFFIX_EXPAVG);
		dest.putStat(clone);
	    } catch (CloneNotSupportedException e) {
		//should not occur
	    }
	} else {
	    // new = old*(1-e) + value*e; with old 100, value 301 and e = 2/201 the result is 102.0.
	    double exponent = expStat.getDouble();
	    if (newStat.containsType(Stat.TYPE_LONG)) {
		expAvgStat.setDouble(expAvgStat.getDouble() * (1.0D - exponent) +
				     newStat.getLong() * exponent);
	    } else
	    if (newStat.containsType(Stat.TYPE_DOUBLE)) {
		expAvgStat.setDouble(expAvgStat.getDouble() * (1.0D - exponent) +
				     newStat.getDouble() * exponent);
	    }
	}
    }

    /**
       Aggregates the maximum value of <code>newStat</code> if it
       represents a comparable object, or if it represents a numeric
       type.
       
       @see Stat#getType
    */
    public void calculateMax(Task dest, Stat newStat, String targetNamePrefix) {
	//incoming stats will not have a "max" suffix
	Stat currentStat = dest.exists(newStat.getStatPrefix() + "." + SUFFIX_MAX);
	// The first value seen for this prefix becomes the max as it is, with only its suffix changed.
	if (currentStat == null) {
	    try {
		Stat clone = (Stat) newStat.clone();
		clone.setStatSuffix(SUFFIX_MAX);
		dest.putStat(clone);
	    } catch (CloneNotSupportedException e) {
		//should not occur
	    }
	} else {
	    try {
		Stat clonedStat = null;
		// Only values of a shared type are compared; if the stored max and newStat share none of
		// TYPE_LONG, TYPE_DOUBLE and TYPE_OBJECT, the max is left unchanged.
		if (newStat.containsType(Stat.TYPE_LONG) &&
		    currentStat.containsType(Stat.TYPE_LONG))
		{
		    if (newStat.getLong() > currentStat.getLong()) {
			clonedStat = (Stat)newStat.clone();
		    }
		} else
		if (newStat.containsType(Stat.TYPE_DOUBLE) &&
		    currentStat.containsType(Stat.TYPE_DOUBLE))
		{
		    if (newStat.getDouble() > currentStat.getDouble()) {
			clonedStat = (Stat)newStat.clone();
		    }
		} else
		if (newStat.containsType(Stat.TYPE_OBJECT) &&
		    currentStat.containsType(Stat.TYPE_OBJECT)) {
		    // Objects are compared only when both are Comparable; compareTo may still throw
		    // ClassCastException for unrelated classes.
		    if (newStat.getObject() instanceof Comparable &&
			currentStat.getObject() instanceof Comparable &&
			((Comparable)newStat.getObject()).compareTo(
				currentStat.getObject()) > 0) {
			//update max
			clonedStat = (Stat)newStat.clone();
		    }
		}

		if (clonedStat != null) {
		    //TaskImpl hands the stat's own prefix, so this replaces the stat read above
		    clonedStat.setStatPrefix(targetNamePrefix);
		    clonedStat.setStatSuffix(SUFFIX_MAX);
		    dest.putStat(clonedStat);
		}
		
	    } catch (CloneNotSupportedException e) {
		//should not occur
	    }
	}
    }

    /**
       Aggregates the minimum value of <code>newStat</code>
       if it represents a comparable object, or
       if it represents a numeric type.
       
       @see Stat#getType
    */
    public void calculateMin(Task dest, Stat newStat, String targetNamePrefix) {
	Stat currentStat = dest.exists(newStat.getStatPrefix() + "." + SUFFIX_MIN);
	if (currentStat == null) {
	    try {
		Stat clone = (Stat) newStat.clone();
		clone.setStatSuffix(SUFFIX_MIN);
		dest.putStat(clone);
	    } catch (CloneNotSupportedException e) {
		//should not occur
	    }
	} else {
	    try {
		Stat clonedStat = null;
		// Same rules as calculateMax with the comparisons reversed.
		if (newStat.containsType(Stat.TYPE_LONG) &&
		    currentStat.containsType(Stat.TYPE_LONG))
		{
		    if (newStat.getLong() < currentStat.getLong()) {
			clonedStat = (Stat)newStat.clone();
		    }
		} else
		if (newStat.containsType(Stat.TYPE_DOUBLE) &&
		    currentStat.containsType(Stat.TYPE_DOUBLE))
		{
		    if (newStat.getDouble() < currentStat.getDouble()) {
			clonedStat = (Stat)newStat.clone();
		    }
		} else
		if (newStat.containsType(Stat.TYPE_OBJECT) &&
		    currentStat.containsType(Stat.TYPE_OBJECT)) {
		    if (newStat.getObject() instanceof Comparable &&
			currentStat.getObject() instanceof Comparable &&
			((Comparable)newStat.getObject()).compareTo(
				currentStat.getObject()) < 0) {
			//update min
			clonedStat = (Stat)newStat.clone();
		    }
		}

		if (clonedStat != null) {
		    //TaskImpl hands the stat's own prefix, so this replaces the stat read above
		    clonedStat.setStatPrefix(targetNamePrefix);
		    clonedStat.setStatSuffix(SUFFIX_MIN);
		    dest.putStat(clonedStat);
		}
		
	    } catch (CloneNotSupportedException e) {
		//should not occur
	    }
	}
    }

    /**
       Aggregates the sum of <code>newStat</code>
       if it represents a numeric type.
       
       @see Stat#getType
    */
    public void calculateSum(Task dest, Stat newStat, String targetNamePrefix) {
	Stat currentStat = dest.exists(
	    newStat.getStatPrefix() + "." + SUFFIX_SUM);

	if (currentStat == null) {
	    try
	    {
		Stat clone = (Stat)newStat.clone();
		clone.setStatSuffix(SUFFIX_SUM);
		dest.putStat(clone);
	    } catch (CloneNotSupportedException e) {
		//should not occur
	    }
	} else {
	    // Not else-if: a stat flagged both long and double has both its long and its double added.
	    if (newStat.containsType(Stat.TYPE_LONG) &&
		currentStat.containsType(Stat.TYPE_LONG))
	    {
		currentStat.
		    setLong(currentStat.getLong() + newStat.getLong());
	    }
	    if (newStat.containsType(Stat.TYPE_DOUBLE) &&
		currentStat.containsType(Stat.TYPE_DOUBLE))
	    {
		currentStat.
		    setDouble(currentStat.getDouble()
			      + newStat.getDouble());
	    }
	}
    }

    private static StatAggregatorImpl s_instance = null;

    /**
       Returns the instance of this class, creating it on first use.
    */
    public static StatAggregator getInstance() {
	// Created on the first call and returned unchanged afterwards.
	if (s_instance == null) {
	    s_instance = new StatAggregatorImpl();
	}

	return s_instance;
    }

    public boolean isGrowHierarchy() {
	return m_growHierarchy;
    }

    public void setGrowHierarchy(boolean grow) {
	m_growHierarchy = grow;
    }
}
