package com.pelretro.appstats.impl;

import com.pelretro.appstats.Counter;

/**
   An implementation of {@link Counter Counter}.  This implementation,
   a subclass of {@link StatImpl StatImpl} is <i>not</i> thread safe.

   @see StatImpl
   @see SynchronizedCounterImpl
*/
public class CounterImpl extends StatImpl implements Counter {

    /**
     * TYPE_LONG makes the value read through getLong, and AGGREGATE_SUM sends it to
     * StatAggregatorImpl.calculateSum.
     */
    public CounterImpl() {
	// long type, aggregated as a sum
	setType(TYPE_LONG);
	setAggregationMethod(AGGREGATE_SUM);
    }

    /**
       Decrements the long value stored in this {@link Counter} and
       returns the new value.

       <p>This method is not thread safe.
       
       @return The long value stored in this {@link Counter}.
       @see #increment
       @see #getCount
       @see #setCount
       @see #getLong
    */
    public long decrement() {
	// Pre-decrement returns the new value; at Long.MIN_VALUE it wraps to Long.MAX_VALUE, as Java
	// long arithmetic does.
	return --m_aLong;
    }

    /**
       Equivalent to {@link #getLong getLong}.  Convenience method
       that easily could be incorporated into a statistic gathering
       class that measures incremental statistics.

       <p><U><b>Note:</b></U>  The <i>only</i> advantage of this
       method over {@link #getLong getLong} is this method <u>is</u>
       bound by the {@link Counter Counter}
       interface.

       <p>This method is not synchronized.
       
       @return The long value stored in this {@link Counter}.
       @see #increment
       @see #decrement
       @see #setCount
       @see #getLong
    */
    public long getCount() {
	return m_aLong;
    }

    /**
       Increments the long value stored in this {@link Counter} and
       returns the new value.

       <p>This method is not synchronized.
       
       @return The long value stored in this {@link Counter}.
       @see #decrement
       @see #getCount
       @see #setCount
       @see #getLong
    */
    public long increment() {
	// At Long.MAX_VALUE this wraps to Long.MIN_VALUE. The count lives in the inherited m_aLong, so
	// getLong and setLong see the same value.
	return ++m_aLong;
    }

    /**
       Equivalent to <code>setLong(long count)</code>.  Convenience
       method that easily could be incorporated into a statistic
       gathering class that measures statistics as a long.

       <p>This method is not synchronized.
       
       @see #increment
       @see #decrement
       @see #getCount
       @see #setLong
    */
    public void setCount(long count) {
	m_aLong = count;
    }
}
