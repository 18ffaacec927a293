/*
 * Keeps a task's named stats in one map and links tasks into a parent/child tree through which
 * their stats are rolled up. Stats, counters, timers and string properties share the map, one
 * entry per name, created on demand by the get methods. flush stops the task timer, lets a
 * top-level task aggregate its own stats, tells flush listeners, hands the stats to the parent's
 * aggregate, then empties the map. aggregate passes each incoming stat to the StatAggregator and
 * to any StatCalculator registered under that stat's name. Errors are kept newest first up to a
 * settable depth.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

/**
 *
 * Implements the task interface.  You are free to
 * sub-class this if you need to.
 *
 */
public class TaskImpl implements Task
{

	//
	//  constants
	//

	protected static final int INITIAL_MAP_SIZE = 10;
	protected static final int DEFAULT_MAXERRORS = 10;

	//
	//  attributes
	//

	protected String	m_name;
	protected String 	m_state;
	protected Task 		m_parent;
	/**
	 * Newest error first; created on the first addError and capped at m_maxErrors entries.
	 */
	protected LinkedList m_errors;
	protected int 		m_maxErrors;
	/**
	 * Keyed by the name a stat had when it was put; a later put under the same name replaces the
	 * entry.
	 */
	protected HashMap 	m_statMap;
	protected List		m_children;

	//
	//  transient attributes
	//
	protected transient List m_updateTaskListeners;
	
	protected transient List m_flushListeners;

	/**
	 * At most one calculator per plain stat name; registering again under a name replaces it.
	 */
	protected Map m_statCalculators;

	protected StatAggregator m_agg;

	public TaskImpl()
	{
		m_name = null;
		m_state = null;
		m_parent = null;
		m_errors = null;
		m_maxErrors = DEFAULT_MAXERRORS;
		m_statMap = new HashMap(INITIAL_MAP_SIZE);

		this.m_updateTaskListeners = null;
		this.m_flushListeners = null;
		this.m_statCalculators = null;

		m_agg = StatAggregatorImpl.getInstance();
	}

	/**
	 * Only a child not already present is added and given this task as parent, so its flush
	 * aggregates into this task; the child is not removed from any earlier parent's list.
	 */
	public void addChild(Task newChild)
	{
		if(m_children == null){
			m_children = new LinkedList();
		}
		if(!m_children.contains(newChild)){
			m_children.add(newChild);
			newChild.setParent(this);
		}
	}

	public void addError(Throwable ex)
	{
		// A depth of zero or less drops errors; otherwise a full list evicts its oldest entry
		// before the new one goes to the head, e.g. the 11th error at depth 10 removes the first
		// and keeps the size at 10.
		if(m_maxErrors > 0){
			if(m_errors == null){
				m_errors = new LinkedList();
			}
			if(m_errors.size() >= m_maxErrors){
				m_errors.removeLast();
			}
			m_errors.addFirst(ex);
		}
	}

	public void aggregate(Task task)
	{
		// getStats returns a copy, so the aggregator and calculators may add stats to this task,
		// even when a top-level task aggregates itself, without disturbing the loop.
		List stats = task.getStats();
		if(stats == null || stats.size() < 1){
			return;
		}
		// Unnamed tasks are passed to calculators with the prefix "task".
		String targetNamePrefix = "task";
		if(task.getName() != null){
			targetNamePrefix = task.getName();
		}

		for(Iterator i = stats.iterator();i.hasNext();){
			Stat s = (Stat)i.next();
			m_agg.aggregate(this, s, s.getStatPrefix());
			if(m_statCalculators != null){
				StatCalculator c =
					(StatCalculator)m_statCalculators.get(s.getStatName());
				if(c != null){
					// Calculators are looked up by the stat's plain name and write into this task; a
					// DatatypeMismatchException is dropped so the remaining stats still aggregate.
					try{c.calculate(this, s, targetNamePrefix);}
					catch(DatatypeMismatchException dme){}
				}
			}
		}
	}

	public void clearErrors()
	{
		if(m_errors != null){
			m_errors.clear();
		}
	}

	public Stat exists(String statName)
	{
		return (Stat)m_statMap.get(statName);
	}

	public void flush()
	throws DatatypeMismatchException
	{
		// Order matters: the task timer is stopped first so its full time is aggregated, listeners
		// run while the stats still exist, and the clear comes last, removing every stat including
		// the task timer and any properties.
		stopTaskTimer();

		//  a top-level task aggregates its own stats
		if(m_parent == null){
			aggregate(this);
		}
		
		if(m_flushListeners != null){
			Iterator i = m_flushListeners.iterator();
			FlushListener f;
			while(i.hasNext()){
				f = (FlushListener)i.next();
				f.taskFlushed(this);
			}
		}
		//  aggregate this task in to the parent
		if(m_parent != null){
			m_parent.aggregate(this);
		}

		m_statMap.clear();
	}

	public List getChildren()
	{
		return m_children;
	}

	public Counter getCounter(String name)
	{
		Counter count = null;
		try{count = (Counter)m_statMap.get(name);}
		catch(ClassCastException cce){}
		if(count == null){
			count = new CounterImpl();
			count.setStatName(name);
			putCounter(count);
		}
		return count;
	}

	public List getErrors()
	{
		// Returns the live list when one exists; the empty list returned otherwise is not kept, so
		// adding to it records nothing.
		if(m_errors == null){	return new LinkedList(); }
		return m_errors;
	}

	public int getMaxErrorDepth()
	{
		return m_maxErrors;
	}

	public String getName()
	{
		return m_name;
	}

	public Task getParent()
	{
		return m_parent;
	}

	public String getProperty(String name)
	{
		// Returns null when the name is missing, the stat lacks TYPE_OBJECT, or its object is not
		// a String.
		Stat stat = exists(name);
		if(stat == null) {
			return null;
		}else if(stat.containsType(Stat.TYPE_OBJECT)){
		  try{
          return (String)stat.getObject();
		  }catch(ClassCastException e){}
		}
    	return null;
	}

	/**
	 * Gets a stat.  IF IT DOESN't EXIST, IT CREATES IT.  So make sure you
	 * check if it exists (using exists()) if you need to determine if it is
	 * in the system.
	 */
	public Stat getStat(String statName)
	{
		Stat stat = (Stat)m_statMap.get(statName);
		if(stat == null){
			stat = new StatImpl();
			stat.setStatName(statName);
			putStat(stat);
		}
		return stat;
	}

	public Stat getStat(String name, int type)
	{
		Stat s = getStat(name);
		// The type is set on an existing stat as well as on a new one.
		s.setType(type);
		return s;
	}

	public StatAggregator getStatAggregator()
	{
		return m_agg;
	}

	public Stat getStatByFullName(String fullname)
	{
		// The hierarchy before the last '^' names the child tasks below this one, joined by '.'.
		Task t = this;
		StringTokenizer st = new StringTokenizer(StatImpl.getTaskHierarchy(fullname),
			String.valueOf(Stat.DELIM_TASKPARENT));
		// A token matching no child sets t to null and the lookup returns null; when several
		// children share a name the last one wins, and no tokens at all leaves t as this task.
		while(t != null && st.hasMoreTokens()){
			String name = st.nextToken();
			List children = t.getChildren();
			t = null;
			for(int i=0;children != null && i<children.size();i++){
				if(name.equals(((Task)children.get(i)).getName())){
					t = (Task)children.get(i);
				}
			}
		}
		if(t == null){
			return null;
		}
		return t.exists(StatImpl.getStatName(fullname));
	}

	public Set getStatNames()
	{
		// Returns the map's own key view, so removing through it removes stats.
		return m_statMap.keySet();
	}

	public Set getStatNames(boolean recurse)
	{
		if(!recurse){
			return getStatNames();
		}

		// Only direct children are included, each name passed through prependTaskName; update
		// listeners run on each child before its names are read so they can refresh its stats.
		Set retset = new HashSet(getStatNames());
		if(getChildren() == null){
			return retset;
		}
		Task t;
		String name;
		Iterator i = getChildren().iterator();
		Iterator nameIt;
		while(i.hasNext()) {
			t = (Task)i.next();
			t.notifyUpdateTaskListeners();

			nameIt = t.getStatNames().iterator();
			while(nameIt.hasNext()) {
				name = (String)nameIt.next();
				retset.add(StatImpl.prependTaskName(t.getName(), name));
			}
		}
		return retset;
	}

	public String getState()
	{
		return m_state;
	}

	/**
	 * return the task's stats.  NOTE: THIS RETURNS A LINKED LIST.  Users
	 * are free to re-order this list without adversely affecting the stats
	 * tracking internal to the stat.
	 */
	public List getStats()
	{
		return new LinkedList(m_statMap.values());
	}

	public List getStats(boolean recurse)
	{
		if(!recurse){
			return getStats();
		}

		List retlist = getStats();
		if(getChildren() == null){
			return retlist;
		}
		Task t;
		Stat s;
		Iterator i = getChildren().iterator();
		Iterator statIt;
		while(i.hasNext()) {
			t = (Task)i.next();
			t.notifyUpdateTaskListeners();

			statIt = t.getStats().iterator();
			while(statIt.hasNext()) {
				try{
					// Child stats are cloned before prependTaskName so the child's own stats keep
					// their names; a stat that cannot be cloned is left out, and only direct
					// children are visited.
					s = (Stat)((Stat)statIt.next()).clone();
					s.prependTaskName(t.getName());
					retlist.add(s);
				}catch(CloneNotSupportedException cnse){}
			}
		}
		return retlist;
	}

	public long getTaskRunningTime()
	{
		return getTimer(TASK_TIMER).getRunningTime();
	}

	public Timer getTaskTimer()
	{
		return getTimer(TASK_TIMER);
	}

	public Timer getTimer(String name)
	{
		Timer timer = null;
		// A stored entry that is not a Timer makes the cast throw; timer stays null and a new
		// TimerImpl replaces that entry.
		try{timer = (Timer)m_statMap.get(name);}
		catch(ClassCastException cce){}
		if(timer == null){
			timer = new TimerImpl();
			timer.setStatName(name);
			putTimer(timer);
		}
		return timer;
	}

	public void notifyUpdateTaskListeners()
	{
		if(m_updateTaskListeners == null){
			return;
		}
		for(Iterator i = m_updateTaskListeners.iterator();i.hasNext();){
			((UpdateTaskListener)i.next()).updateTask(this);
		}
	}

	public void putCounter(Counter counter)
	{
		putStat(counter);
	}

	public void putStat(Stat stat)
	{
		m_statMap.put(stat.getStatName(), stat);
	}

	public void putTimer(Timer timer)
	{
		putStat(timer);
	}

	public void registerFlushListener(FlushListener l)
	{
		if(m_flushListeners == null){
			m_flushListeners = new ArrayList();
		}
		if(!m_flushListeners.contains(l)){
			m_flushListeners.add(l);
		}
	}

	public void registerStatCalculator(StatCalculator c,
											String statName)
	{
		if(m_statCalculators == null){
			m_statCalculators = new HashMap();
		}
		// A calculator that is also a FlushListener or UpdateTaskListener is rejected with
		// IllegalArgumentException, after the map has already been created.
		if(c instanceof FlushListener){
			throw new IllegalArgumentException(""+c+" cannot be registered "+
					"because it implements FlushListener interface");
		}else if(c instanceof UpdateTaskListener){
			throw new IllegalArgumentException(""+c+" cannot be registered "+
					"because it implements UpdateTaskListener interface");
		}
		m_statCalculators.put(statName, c);
	}

	public void registerUpdateTaskListener(UpdateTaskListener listener)
	{
		if(m_updateTaskListeners == null){
			m_updateTaskListeners = new ArrayList();
		}
		if(!m_updateTaskListeners.contains(listener)){
			m_updateTaskListeners.add(listener);
		}
	}

	public void removeChild(Task oldChild)
	{
		if(m_children == null){	return;	}
		// The child's parent link is cleared only when it was in the list.
		if(m_children.remove(oldChild)){
			oldChild.removeParent();
		}
	}

	public void removeCounter(String name)
	{
		removeStat(name);
	}

	public void removeFlushListener(FlushListener l)
	{
		if(m_flushListeners != null){
			m_flushListeners.remove(l);
		}
	}

	public void removeParent()
	{
		m_parent = null;
	}

	public void removeStat(Stat stat)
	{
		m_statMap.remove(stat.getStatName());
	}

	public void removeStat(String statName)
	{
		m_statMap.remove(statName);
	}

	public void removeStatCalculator(String statName)
	{
		if(m_statCalculators != null){
			m_statCalculators.remove(statName);
		}
	}

	public void removeStatsThatStartWith(String s)
	{
		String key;
		Iterator i = m_statMap.keySet().iterator();
		while(i.hasNext()){
			key = (String)i.next();
			if(key.startsWith(s)){
				// Removal goes through the key iterator so the map can change during the walk; an
				// empty prefix matches and removes every stat.
				i.remove();
			}
		}
	}

	public void removeTimer(String name)
	{
		removeStat(name);
	}

	public void removeUpdateTaskListener(UpdateTaskListener listener)
	{
		if(m_updateTaskListeners != null){
			m_updateTaskListeners.remove(listener);
		}
	}

	public void resetTaskTimer()
	{
		getTimer(TASK_TIMER).reset();
	}

	public void setMaxErrorDepth(int maxErrors)
	{
		// Drops the oldest errors beyond the new depth, e.g. 10 stored and a depth of 4 removes 6;
		// when they all fit the count is not positive and none are removed.
		int num2remove = m_errors == null ? 0 : m_errors.size() - maxErrors;
		// A negative depth asks for more than are stored; NoSuchElementException ends the loop
		// once the list is empty.
		try{
			if(m_errors != null){
				for(int i=0;i<num2remove;i++){
					m_errors.removeLast();
				}
			}
		}catch(NoSuchElementException nsee){}
		// A depth of zero or less makes addError discard every later error.
		m_maxErrors = maxErrors;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public void setParent(Task parent)
	{
		m_parent = parent;
	}

	public void setProperty(String name, String property)
	{
		if(property == null){
			// getStat creates the entry when absent, so the removal leaves the name unmapped
			// either way; a non-null value instead replaces any entry under the name, counter or
			// timer included.
			Stat s = getStat(name);
			if(s != null) {
				removeStat(s);
			}
		}else {
			Stat s = new StatImpl();
			s.setStatName(name);
			s.setObject(property);
			s.addType(Stat.TYPE_OBJECT);
			putStat(s);
		}
	}

	public void setStatAggregator(StatAggregator sa)
	{
		// A null aggregator is refused with NullPointerException.
		if(sa == null){
			throw new NullPointerException();
		}else{
			m_agg = sa;
		}
	}

	public void setState(String value)
	{
		m_state = value;
	}

	public void startTaskTimer()
	{
		getTimer(TASK_TIMER).start();
	}

	public void stopTaskTimer()
	{
		getTimer(TASK_TIMER).stop();
	}

	public void writeStats()
	{
		// Needs a parent; unlike flush it neither stops the task timer nor clears the stats, so
		// each call hands the current stats to the parent again.
		m_parent.aggregate(this);
	}

}
