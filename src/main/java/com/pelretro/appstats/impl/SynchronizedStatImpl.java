package com.pelretro.appstats.impl;

/**
   A simple thread-safe implementation of a {@link Stat Stat}.

   @see SynchronizedCounterImpl
*/
public class SynchronizedStatImpl
extends StatImpl {

    /**
       Synchronized version of {@link StatImpl#addType
       addType(int)}.
    */
    public synchronized void addType(int type) {
	// Holding the monitor makes the OR on m_type atomic with respect to setType and removeType.
	super.addType(type);
    }

    /**
       Synchronized overriding implementation of {@link StatImpl#clone
       StatImpl.clone()}.  This implementation ensures no changes
       occur while cloning is in process.
    */
    public synchronized Object clone()
	throws CloneNotSupportedException
    {
	// Fields are copied under the monitor, so the copy never mixes values from before and after a
	// concurrent setter. The copy is a new object with its own monitor.
	return super.clone();
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#containsType containsType}.
    */
    public synchronized boolean containsType(int type) {
	return super.containsType(type);
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#fromStringAbbr fromStringAbbr(String)}.
    */
    public synchronized void fromStringAbbr(String src) {
	// The whole parse runs under one lock, so synchronized readers never see the new name with old
	// values.
	super.fromStringAbbr(src);
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#getAggregationMethod getAggregationMethod}.
    */
    public synchronized int getAggregationMethod() {
	return super.getAggregationMethod();
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#getDouble getDouble} call.
    */
    public synchronized double getDouble() {
	return super.getDouble();
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#getFullName getFullName} call.
    */
    public synchronized String getFullName() {
	return super.getFullName();
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#getLong getLong} call.
    */
    public synchronized long getLong() {
	return super.getLong();
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#getObject getObject} call.
    */
    public synchronized Object getObject() {
	return super.getObject();
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#getStatName getStatName} call.
    */
    public synchronized String getStatName() {
	return super.getStatName();
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#getStatPrefix getStatPrefix} call.
    */
    public synchronized String getStatPrefix() {
	return super.getStatPrefix();
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#getStatSuffix getStatSuffix} call.
    */
    public synchronized String getStatSuffix() {
	return super.getStatSuffix();
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#getTaskHierarchy getTaskHierarchy} call.
    */
    public synchronized String getTaskHierarchy() {
	return super.getTaskHierarchy();
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#getType getType} call.
    */
    public synchronized int getType() {
	return super.getType();
    }

    /**
       Synchronized version of {@link StatImpl#prependTaskName
       prependTaskName(String)}.
       @see #getStatName
       @see #getTaskHierarchy
       @see #setTaskHierarchy
    */
    public synchronized void prependTaskName(String taskname) {
	// The parent method reads and rewrites m_name; holding the monitor makes that
	// read-modify-write atomic.
	super.prependTaskName(taskname);
    }

    /**
	Synchronized version of {@link StatImpl#removeType
	removeType(int)}.
    */
    public synchronized void removeType(int type) {
	super.removeType(type);
    }

    /**
       Synchronized version of {@link StatImpl#setAggregationMethod
       setAggregationMethod(int)}.
       @see #getAggregationMethod
       @see #addAggregationMethod
       @see #removeAggregationMethod
    */
    public synchronized void setAggregationMethod(int am) {
	super.setAggregationMethod(am);
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#setDouble setDouble} call.
    */
    public synchronized void setDouble(double num) {
	super.setDouble(num);
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#setFullName setFullName} call.
    */
    public synchronized void setFullName(String name) {
	super.setFullName(name);
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#setLong setLong} call.
    */
    public synchronized void setLong(long num) {
	super.setLong(num);
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#setObject setObject} call.
    */
    public synchronized void setObject(Object o) {
	super.setObject(o);
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#setStatName setStatName} call.
    */
    public synchronized void setStatName(String name) {
	super.setStatName(name);
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#setStatPrefix setStatPrefix} call.
    */
    public synchronized void setStatPrefix(String name) {
	// The parent method calls the overridden getTaskHierarchy and getStatSuffix, which re-enter
	// this monitor; Java monitors are reentrant, so this does not block.
	super.setStatPrefix(name);
    }

    /**  Synchronized overriding implementation of {@link
       StatImpl#setStatSuffix setStatSuffix} call.
    */
    public synchronized void setStatSuffix(String suffix) {
	// Likewise re-enters through getTaskHierarchy and getStatPrefix while the lock is already
	// held.
	super.setStatSuffix(suffix);
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#setTaskHierarchy setTaskHierarchy} call.
    */
    public synchronized void setTaskHierarchy(String taskHierarchy) {
	super.setTaskHierarchy(taskHierarchy);
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#setType} call.
    */
    public synchronized void setType(int type) {
	super.setType(type);
    }

    /**
       Synchronized overriding implementation of {@link
       StatImpl#toStringAbbr()} call.
    */
    public synchronized String toStringAbbr() {
	// The monitor is held while the whole text is built, so name, type and value come from one
	// state.
	return super.toStringAbbr();
    }

}
