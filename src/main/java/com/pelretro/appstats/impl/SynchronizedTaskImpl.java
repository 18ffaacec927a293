/*
 * Makes a task usable from several threads by declaring each method synchronized on the task
 * instance and delegating to TaskImpl. The stat factories getCounter, getStat(String) and getTimer
 * are rewritten rather than delegated, so stats created on demand are the synchronized stat,
 * counter and timer types. Inherited code that calls these factories, such as getStat(String,
 * int), the task-timer methods and flush, reaches the overrides through dynamic dispatch and so
 * also creates synchronized stats. Calls between methods of this class re-enter the lock the
 * thread already holds.
 */
package com.pelretro.appstats.impl;

import com.pelretro.appstats.Counter;
import com.pelretro.appstats.DatatypeMismatchException;
import com.pelretro.appstats.FlushListener;
import com.pelretro.appstats.Stat;
import com.pelretro.appstats.StatAggregator;
import com.pelretro.appstats.StatCalculator;
import com.pelretro.appstats.Task;
import com.pelretro.appstats.Timer;
import com.pelretro.appstats.UpdateTaskListener;

import java.util.List;
import java.util.Set;

public class SynchronizedTaskImpl extends TaskImpl
{

	public synchronized void addChild(Task newChild)
	{
		super.addChild(newChild);
	}

	public synchronized void addError(Throwable ex)
	{
		super.addError(ex);
	}
	
	public synchronized void aggregate(Task task)
	{
		super.aggregate(task);
	}

	public synchronized void clearErrors()
	{
		super.clearErrors();
	}

	public synchronized Stat exists(String statName)
	{
		return super.exists(statName);
	}

	/**
	 * Holds this task's lock for the whole flush, including the flush listeners and the parent's
	 * aggregate call, so when the parent is also synchronized both locks are held at once, child
	 * first.
	 */
	public synchronized void flush() throws DatatypeMismatchException
	{
		super.flush();
	}

	public synchronized List getChildren()
	{
		return super.getChildren();
	}

	public synchronized Counter getCounter(String name)
	{
		Counter count = null;
		try{
			// The cast to SynchronizedCounterImpl throws when the name holds any other kind of
			// stat, including a plain CounterImpl; the exception is swallowed, count stays null,
			// and a fresh synchronized counter replaces that map entry.
			count = (SynchronizedCounterImpl)m_statMap.get(name);			
		}catch(ClassCastException cce){}
		
		if(count == null){
			count = new SynchronizedCounterImpl();
			count.setStatName(name);
			putCounter(count);
		}
		return count;
	}

	public synchronized List getErrors()
	{
		return super.getErrors();
	}

	public synchronized int getMaxErrorDepth()
	{
		return super.getMaxErrorDepth();
	}

	public synchronized String getName()
	{
		return super.getName();
	}

	public synchronized Task getParent()
	{
		return super.getParent();
	}

	public synchronized String getProperty(String name)
	{
		return super.getProperty(name);
	}

	public synchronized Stat getStat(String name)
	{
		// There is no type check here, unlike getCounter and getTimer: whatever is stored under
		// the name, counter or timer included, is returned, and only a missing name creates a
		// SynchronizedStatImpl.
		Stat stat = (Stat)m_statMap.get(name);
		if(stat == null){
			stat = new SynchronizedStatImpl();
			stat.setStatName(name);
			putStat(stat);
		}
		return stat;
	}

	public synchronized Stat getStat(String name, int type)
	{
		// The inherited method calls getStat(name) on this object, so a missing stat is created by
		// the override above as a SynchronizedStatImpl before its type is set.
		return super.getStat(name, type);
	}

	public synchronized StatAggregator getStatAggregator()
	{
		return super.getStatAggregator();
	}

	public synchronized Stat getStatByFullName(String fullname)
	{
		return super.getStatByFullName(fullname);
	}

	public synchronized Set getStatNames()
	{
		return super.getStatNames();
	}

	public synchronized Set getStatNames(boolean recurse)
	{
		return super.getStatNames(recurse);
	}

	public synchronized String getState()
	{
		return super.getState();
	}

	public synchronized List getStats()
	{
		return super.getStats();
	}

	public synchronized List getStats(boolean recurse)
	{
		return super.getStats(recurse);
	}

	public synchronized long getTaskRunningTime()
	{
		return super.getTaskRunningTime();
	}

	public synchronized Timer getTaskTimer()
	{
		// Goes through getTimer so the task timer is a SynchronizedTimerImpl; startTaskTimer,
		// stopTaskTimer, resetTaskTimer and getTaskRunningTime in TaskImpl reach the same
		// override.
		return getTimer(TASK_TIMER);
	}

	public synchronized Timer getTimer(String name)
	throws ClassCastException
	{
		Timer timer = null;
		try{
			// An entry that is not a SynchronizedTimerImpl, such as a TimerImpl or a plain stat,
			// makes the cast throw; timer stays null and a new synchronized timer at zero replaces
			// that entry.
			timer = (SynchronizedTimerImpl)m_statMap.get(name);
		}catch(ClassCastException cce){}
		if(timer == null){
			timer = new SynchronizedTimerImpl();
			timer.setStatName(name);
			putTimer(timer);
		}
		return timer;
	}

	public synchronized void notifyUpdateTaskListeners()
	{
		super.notifyUpdateTaskListeners();
	}

	public synchronized void putCounter(Counter counter)
	{
		super.putCounter(counter);
	}

	public synchronized void putStat(Stat stat)
	{
		super.putStat(stat);
	}

	public synchronized void putTimer(Timer timer)
	{
		super.putTimer(timer);
	}

	public synchronized void registerFlushListener(FlushListener l)
	{
		super.registerFlushListener(l);
	}

	public synchronized void registerStatCalculator(StatCalculator c,
											String statName)
	{
		super.registerStatCalculator(c, statName);
	}

	public synchronized void registerUpdateTaskListener(UpdateTaskListener listener)
	{
		super.registerUpdateTaskListener(listener);
	}

	public synchronized void removeChild(Task oldChild)
	{
		super.removeChild(oldChild);
	}

	public synchronized void removeCounter(String name)
	{
		super.removeCounter(name);
	}
	
	public synchronized void removeFlushListener(FlushListener l)
	{
		super.removeFlushListener(l);
	}
	
	public synchronized void removeParent()
	{
		super.removeParent();
	}

	public synchronized void removeStat(Stat stat)
	{
		super.removeStat(stat);
	}

	public synchronized void removeStat(String statName)
	{
		super.removeStat(statName);
	}

	public synchronized void removeStatCalculator(String statName)
	{
		super.removeStatCalculator(statName);
	}

	public synchronized void removeStatsThatStartWith(String s)
	{
		super.removeStatsThatStartWith(s);
	}

	public synchronized void removeTimer(String name)
	{
		super.removeTimer(name);
	}

	public synchronized void removeUpdateTaskListener(UpdateTaskListener listener)
	{
		super.removeUpdateTaskListener(listener);
	}

	public synchronized void resetTaskTimer()
	{
		super.resetTaskTimer();
	}
	
	public synchronized void setMaxErrorDepth(int maxErrors)
	{
		super.setMaxErrorDepth(maxErrors);
	}

	public synchronized void setName(String name)
	{
		super.setName(name);
	}

	public synchronized void setParent(Task parent)
	{
		super.setParent(parent);
	}

	public synchronized void setProperty(String name, String property)
	{
		if(property == null){
			// getStat creates the entry when it is absent, so the removal that follows leaves the
			// name unmapped either way.
			Stat s = getStat(name);
			if(s != null) {
				removeStat(s);
			}
		}else {
			// Replaces whatever was stored under the name; TYPE_OBJECT is what getProperty checks
			// before returning the value.
			Stat s = new SynchronizedStatImpl();
			s.setStatName(name);
			s.setObject(property);
			s.addType(Stat.TYPE_OBJECT);
			putStat(s);
		}
	}

	public synchronized void setStatAggregator(StatAggregator sa)
	{
		super.setStatAggregator(sa);
	}

	public synchronized void setState(String value)
	{
		super.setState(value);
	}

	public synchronized void startTaskTimer()
	{
		super.startTaskTimer();
	}

	public synchronized void stopTaskTimer()
	{
		super.stopTaskTimer();
	}

	public synchronized void writeStats()
	{
		super.writeStats();
	}

}
