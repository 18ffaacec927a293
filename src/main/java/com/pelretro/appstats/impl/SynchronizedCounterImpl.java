package com.pelretro.appstats.impl;

import com.pelretro.appstats.Counter;

/**
   A thread-safe implementation of {@link Counter Counter}.

   @see CounterImpl
   @see SynchronizedStatImpl
*/
public class SynchronizedCounterImpl extends SynchronizedStatImpl implements Counter {

    /**
     * These calls reach the synchronized overrides; TYPE_LONG and AGGREGATE_SUM match CounterImpl.
     */
    public SynchronizedCounterImpl() {
	// long type, aggregated as a sum
	setType(TYPE_LONG);
	setAggregationMethod(AGGREGATE_SUM);
    }

    /**
       Decrements the long value stored in this {@link Counter} and
       returns the new value.
       
       <p>This method is synchronized.
       
       @return The long value stored in this {@link Counter}.
       @see #increment
       @see #getCount
       @see #setCount
       @see #getLong     
    */
    public synchronized long decrement() {
	// Same monitor as setLong and getLong, so the read-modify-write of -- cannot interleave with
	// them.
	return --m_aLong;
    }

    /**
       Equivalent to {@link #getLong getLong}.  Convenience method
       that easily could be incorporated into a stat gathering
       class that measures incremental stats.

       <p><U><b>Note:</b></U>  The <i>only</i> advantage of this
       method over {@link #getLong getLong} is this method <u>is</u>
       bound by the {@link Counter Counter}
       interface.

       <p>This method is synchronized.
       
       @return The long value stored in this {@link Counter}.
       @see #increment
       @see #decrement
       @see #setCount
       @see #getLong     
    */
    public synchronized long getCount() {
	return m_aLong;
    }

    /**
       Increments the long value stored in this {@link Counter} and
       returns the new value.

       <p>This method is synchronized.
       
       @return The long value stored in this {@link Counter}.
       @see #decrement
       @see #getCount
       @see #setCount
       @see #getLong     
    */
    public synchronized long increment() {
	// At Long.MAX_VALUE the count wraps to Long.MIN_VALUE.
	return ++m_aLong;
    }

    /**
       Equivalent to <code>setLong(long count)</code>.  Convenience
       method that easily could be incorporated into a stat
       gathering class that measures stats as a long.

       <p>This method is synchronized.
       
       @see #increment
       @see #decrement
       @see #getCount
       @see #setLong     
    */
    public synchronized void setCount(long count) {
	// Writes m_aLong under the same monitor as setLong, so the two are interchangeable.
	m_aLong = count;
    }
}
