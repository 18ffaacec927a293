package com.pelretro.appstats.impl;

import com.pelretro.appstats.Stat;

import java.util.StringTokenizer;

/**
   A simple statistic that is not thread-safe.  It stores the data in
   three fields; a <code>long</code>, a <code>double</code>, and an
   <code>Object</code>.
   
   <P>It is up to the user of an instance of this object to determine which field(s)
       are meaningful at any given time.
*/
public class StatImpl implements Stat
{
    /**
     * Which of the three value fields is meaningful is recorded only in m_type; setLong, setDouble
     * and setObject never change it.
     */
    protected long m_aLong;
    protected double m_aDouble;
    protected Object m_obj = null;
    /**
     * 0 means no type flag, so containsType returns false for every argument.
     */
    protected int m_type = TYPE_UNDEFINED;
    /**
     * A null name makes getStatName return null, and getStatPrefix then throws
     * NullPointerException.
     */
    protected String m_name = null;
    protected int m_aggr = DONT_AGGREGATE;

    public StatImpl() {
    }

    /**
       Adds <code>agMethod</code> as an available aggregation
       method.
       
       @param agMethod Bit flag(s) representing an aggregation method.
    */
    public void addAggregationMethod(int agMethod) {
	// OR keeps existing bits: adding 1 then 4 leaves 5.
	m_aggr |= agMethod;
    }

    /**
       Adds a data type representation to this Stat.
       
       <p><u><b>Note:</b></u> It is up to a Stat (or a subclass) to
       intelligently use types to perform accurate aggregation.
       
       @param type Flag representing legal data type(s), composed with <code>OR</code> ("|").
       @see #setType
       @see #getType
       @see #containsType
    */
    public void addType(int type) {
	m_type |= type;
    }

    /**
       Overrides {@link Object#clone Object.clone}.  The copy is
       shallow; the <code>object</code> member is shared with the clone.
       
       @see Object#clone
    */
    public Object clone() throws CloneNotSupportedException {
	return super.clone();
    }

    /**
       Returns <code>true</code> if this Stat's aggregation method
       shares any flag with <code>agMethod</code>.
       
       @param agMethod Represents an aggregation type, or multiple aggregation
       types.
       
       @see #addAggregationMethod
       @see #removeAggregationMethod
    */
    public boolean containsAggregationMethod(int agMethod) {
	// True if any bit is shared: with methods 5, an argument of 1|2 returns true. An argument of 0
	// never matches.
	if ((m_aggr & agMethod) == 0)
	    return false;
	return true;
    }

    /**
       Returns <code>true</code> if this Stat's type shares any
       flag with <code>type</code>.

       @param type Flag(s) to test.
       @see #getType
       @see #addType
       @see #removeType
       @see #setType
    */
    public boolean containsType(int type) {
	// Any shared bit counts: a type of 11 (1|2|8) matches 2 and also 4|8. An argument of 0 never
	// matches.
	if ((m_type & type) == 0)
	    return false;
	return true;
    }

    /**
       Creates a full Stat name from <code>taskHierarchy</code>,
       <code>prefix</code> and <code>suffix</code>. It is equivalent to
       <code>createFullName(taskHierarchy, createStatName(prefix, suffix))</code>.
    
       @param taskHierarchy Represents the <i>task's</i> and descendants
       hierarchy names
       @param prefix The first portion of this stat's representation.
       @param suffix The last portion of this stat's representation.
       
       @see #createStatName
       @see #getStatPrefix
       @see #getStatSuffix
       @see #setTaskHierarchy
       @see #setFullName
       
       @throws NullPointerException if <code>prefix</code> or
       <code>suffix</code> is <code>null</code>.
       @throws IllegalArgumentException if <code>prefix</code>
       or <code>suffix</code> is not a valid prefix or suffix.
    */
    public static String createFullName(String taskHierarchy, String prefix, String suffix) {
	return createFullName(taskHierarchy, createStatName(prefix, suffix));
    }

    /**
       Creates a full Stat name from <code>taskHierarchy</code>
       and <code>statName</code>. If <code>taskHierarchy</code>
       is null or empty, the full name is only the stat name;
       otherwise it is <code>taskHierarchy + '^' + statName</code>.
    
       @param taskHierarchy Represents the <i>task's</i> and descendants
       hierarchy names
       @param statName The stat's name (not prepended with any descendant
       task names)
       
       @see #isValidStatName
       
       @throws NullPointerException if <code>statName</code>
       is <code>null</code>.
       @throws IllegalArgumentException if <code>statName</code>
       is not valid
    */
    public static String createFullName(String taskHierarchy, String statName) {
	if (statName == null)
	    throw new NullPointerException();

	if (!isValidStatName(statName))
	    throw new IllegalArgumentException(
		"statName '" + statName +
		"' contains illegal characters");

	if (taskHierarchy != null &&
	    taskHierarchy.length() > 0)
	{
	    // Hierarchy "a^b" and name "cpu.max" give "a^b^cpu.max"; the last ^ is where getStatName
	    // and getTaskHierarchy split.
	    return taskHierarchy + DELIM_STATNAME + statName;
	} else {
	    return statName;
	}
    }

    /**
	Creates a stat name from <code>prefix</code> and
	<code>suffix</code>, joined by a period.

	@throws NullPointerException if either argument is <code>null</code>.
	@throws IllegalArgumentException if the prefix or suffix is not valid.
    */
    public static String createStatName(String prefix, String suffix) {
	if (prefix == null || suffix == null)
	    throw new NullPointerException();

	if (!isValidPrefix(prefix))
	    throw new IllegalArgumentException(
	    "'" + prefix + "' is not a valid prefix");
	
	if (!isValidSuffix(suffix))
	    throw new IllegalArgumentException(
		"'" + suffix + "' is not a valid suffix");

	// The prefix may hold dots; since splitting uses the last dot, "a.b" and "c" come back as
	// prefix "a.b" and suffix "c".
	return prefix + DELIM_STATPREFIX + suffix;
    }

    /**
       Parses a string of the form <code>name=value[,value...]</code>,
       setting the stat name and a long, double or object value for
       each value token.
    */
    public void fromStringAbbr(String src) {
	int i;
	// Nothing happens unless '=' appears after the first character. The name goes through
	// setStatName, so the hierarchy is kept and a ^ in it throws IllegalArgumentException.
	if ((i = src.indexOf('=')) > 0) {
	    setStatName(src.substring(0, i));
	    if (src.length() > i) {
		StringTokenizer st =
		    new StringTokenizer(src.substring(i + 1), ",");
		// Flags are added, not replaced. "hits=12,3.5,abc" sets long 12, double 3.5, object "abc"
		// and flags 1|2|8; a later token of the same kind overwrites an earlier one.
		while (st.hasMoreTokens()) {
		    String val = st.nextToken();
		    // A dot only in the first position does not count, so ".5" is tried as a long, fails
		    // and is kept as an object.
		    if (val.indexOf('.') > 0) {
			try {
			    setDouble(Double.parseDouble(val));
			    addType(TYPE_DOUBLE);
			} catch (NumberFormatException e) {
			    setObject(val);
			    addType(TYPE_OBJECT);
			}
		    } else {
			try {
			    setLong(Long.parseLong(val));
			    addType(TYPE_LONG);
			} catch (NumberFormatException e) {
			    setObject(val);
			    addType(TYPE_OBJECT);
			}
		    }
		}
	    }
	}
    }

    /**
       Returns this Stat's aggregation method.
       @see #addAggregationMethod
       @see #removeAggregationMethod
    */
    public int getAggregationMethod() {
	return m_aggr;
    }

    /**
       Returns the double value of this Stat.
       @see #containsType
       @see #getType
    */
    public double getDouble() {
	return m_aDouble;
    }

    /**
       Returns the full name of this Stat; the name of the {@link
       Task Task}'s hierarchy plus ancestors (if any), and the name
       of the stat.

       @see #setTaskHierarchy
       @see #getTaskHierarchy
       @see #getStatName
       @see #getStatPrefix
       @see #getStatSuffix
    */
    public String getFullName() {
	return m_name;
    }

    /**
       Returns the long value of this Stat.
       @see #containsType
       @see #getType
    */
    public long getLong() {
	return m_aLong;
    }

    /**
       Returns the object value of this Stat.
       @see #containsType
       @see #getType
    */
    public Object getObject() {
	return m_obj;
    }

    /**
      Returns the complete name of this stat
      <i>including prefix and suffix</i>,
      but <i>not</i> including the task hierarchy.

       @see #getTaskHierarchy
       @see #getFullName
       @see #getStatPrefix
       @see #getStatSuffix
    */
    public String getStatName() {
	return getStatName(m_name);
    }

    /**
	Returns the part of <code>fullname</code> after the last
	<code>^</code>, or <code>fullname</code> itself if there is none.
    */
    public static String getStatName(String fullname) {
	if (fullname != null) {
	    if (fullname.lastIndexOf(DELIM_STATNAME) >= 0)
	    {
		// "a^b^cpu.max" gives "cpu.max"; a null name comes back as null.
		return fullname.substring(
		    fullname.lastIndexOf(DELIM_STATNAME) + 1);
	    }
	}

	return fullname;
    }

    /**
      Returns the prefix of this stat (the stat name up to
      its last <code>.</code>).

       @see #getTaskHierarchy
       @see #getFullName
       @see #getStatName
       @see #getStatSuffix
    */
    public String getStatPrefix() {
	return getStatPrefix(getStatName());
    }

    /**
	Convenience method that finds the statname substring
	preceding the last <code>.</code> character, or the whole
	statname if there is none.

	@see #setStatPrefix
	@see #getStatPrefix()
    */
    public static String getStatPrefix(String statname) {
	int index;
	// Throws NullPointerException on null. "cpu.max" gives "cpu"; a dotless "cpu" gives "cpu"
	// itself.
	if ((index = statname.lastIndexOf(DELIM_STATPREFIX)) < 0) {
	    return statname;
	} else {
	    return statname.substring(0, index);
	}
    }

    /**
      Returns the suffix of this stat (the substring
      following the last <code>.</code> of the stat name).

       @see #getTaskHierarchy
       @see #getFullName
       @see #getStatName
       @see #getStatPrefix
    */
    public String getStatSuffix() {
	return getStatSuffix(getStatName());
    }

    /**
	Convenience method that finds the statname substring
	following the last <code>.</code> character, or the
	empty string if there is none.

	@see #setStatSuffix
	@see #getStatSuffix()
    */
    public static String getStatSuffix(String statname)
    {
	// "cpu.max" gives "max"; a dotless name or null gives "".
	if (statname == null ||
	    statname.lastIndexOf(DELIM_STATPREFIX) < 0) {
	    return "";
	} else {
	    return statname.substring(
		statname.lastIndexOf(DELIM_STATPREFIX) + 1);
	}
    }

    /**
      Returns the name of this stat's ancestor hierarchy (the part
      of the full name before the last <code>^</code>), or the
      empty string if there is none.
  
      @see #getFullName
    */
    public String getTaskHierarchy() {
	return getTaskHierarchy(m_name);
    }

    /**
	Returns the hierarchy substring for <code>fullname</code>.
	
	@see #getFullName
 	@see #getTaskHierarchy
    */
    public static String getTaskHierarchy(String fullname) {
	int index;
	// "a^b^cpu.max" gives "a^b".
	if (fullname != null &&
	    (index = fullname.lastIndexOf(DELIM_STATNAME)) >= 0)
	{
	    return fullname.substring(0, index);
	} else {
	    return "";
	}
    }

    /**
       Returns the type flags this Stat represents, combined
       through the <code>OR</code> ("|") operator.
       
       @see #containsType
       @see #addType
       @see #getDouble
       @see #getLong
       @see #getObject
       @see #removeType
       @see #setType
    */
    public int getType() {
	return m_type;
    }

    /**
       Returns <code>true</code> if <code>name</code> is non-null
       and contains no <code>^</code> character.
       
       @see #createStatName
       @see #isValidStatName
    */
    public static boolean isValidPrefix(String name) {
	if (name == null)
	    return false;

	// Dots are allowed, and the empty string passes.
	if (name.indexOf(DELIM_STATNAME) >= 0)
	    return false;
	return true;
    }

    /**
       Returns <code>true</code> if <code>name</code> can be used
       as a {@link Stat Stat}'s name.  The following
       conditions <u>will not</u> allow it:
       <pre>
       - <code>name</code> is null
       - <code>name</code> contains the "^" character
       </pre>
       
       @see #createFullName
       @see #createStatName
       @see #isValidPrefix
       @see #isValidSuffix
    */
    public static boolean isValidStatName(String name) {
	if (name == null)
	    return false;
	if (name.indexOf(DELIM_STATNAME) >= 0)
	    return false;

	return true;
    }

    /**
       Returns <code>true</code> if <code>suffix</code> is a valid
       suffix for a {@link Stat Stat} instance; it must be non-null
       and have no <code>^</code> or <code>.</code> after its first character.
       
       @see #createFullName
       @see #createStatName
    */
    public static boolean isValidSuffix(String suffix) {
	if (suffix == null)
	    return false;

	// Tested with > 0, so ".x" and "^x" are both accepted.
	if (suffix.indexOf(DELIM_STATNAME) > 0 ||
	    suffix.indexOf(DELIM_STATPREFIX) > 0)
	{
	    return false;
	}
	return true;
    }

    /**
       Returns <code>true</code> if <code>taskname</code> can be used
       as this stat's task name; it must be non-null and have no
       <code>.</code> after its first character.
       
	  @see #getFullName
 	  @see #getStatPrefix
	  @see #getStatSuffix
    */
    public static boolean isValidTaskName(String taskname) {
	if (taskname == null)
	    return false;

	// Only a dot after the first character rejects; ^ is not checked here.
	if (taskname.indexOf(DELIM_TASKPARENT) > 0)
	    return false;
	return true;
    }

    /**
	<i>Prepends</i> the task hierarchy name, <code>taskname</code>, to the
	full name of <code>this</code> stat.
	<pre>fullName = prependTaskName(taskName, fullName);</pre>
	
	@see #getFullName
	@see #setFullName
    */
    public void prependTaskName(String taskname) {
	m_name = prependTaskName(taskname, m_name);
    }

    /**
	<i>Prepends</i> <code>taskname</code> to <code>fullname</code>,
	thus creating a hierarchy of task names which form a
	{@link Stat Stat}'s full name.  The following code segment
	shows how a full name can recursively nest a full name:
	<pre>String fullName = "me.to";

	fullName = prependTaskName("you", fullName);
	// fullName equals : "you.me.to"
	fullName = prependTaskName("and", fullName);
	// fullName equals : "and.you.me.to"
	fullName = prependTaskName("she", fullName);
	// fullName equals : "she.and.you.me.to"
	</pre>
	A <code>null</code> taskname is replaced by "defaultName",
	a <code>null</code> fullname by the empty string.
	
	@see #getFullName
	@see #setFullName
    */
    public static String prependTaskName(String taskname, String fullname) {
	if (taskname == null)
	    taskname = "defaultName";
	
	if (fullname == null)
	    fullname = "";
	
	if (!isValidTaskName(taskname))
	    throw new IllegalArgumentException(
		"'" + taskname + "' is not a valid task name");

	// Joined with '.', not '^': "t" and "a^cpu.max" give "t.a^cpu.max", whose hierarchy becomes
	// "t.a". A null fullname gives "t.".
	return taskname + DELIM_TASKPARENT + fullname;
    }

    /**
       Removes <code>agMethod</code> from the available aggregation
       methods for this Stat.  If this aggregation method is
       not currently one of the available aggregation methods, this
       method does nothing.
       
       @param agMethod Bit flag(s) representing an aggregation method.
       
       @see #addAggregationMethod
    */
    public void removeAggregationMethod(int agMethod) {
	// Clears only the given bits: 5 with 4 removed leaves 1; bits not set are unaffected.
	m_aggr &= ~agMethod;
    }

    /**
       Removes data type(s) representation from this Stat.

       @param type Data type(s).  This field must be formatted to represent zero or more data type constants
       composed with the <code>OR</code> operator ("|").
       
       @see #containsType
       @see #getType
       @see #addType
       @see #setType
    */
    public void removeType(int type) {
	//clear all requested type bits
	m_type &= ~type;
    }

    /**
       Sets the aggregation method of this stat.
    */
    public void setAggregationMethod(int agMethod) {
	m_aggr = agMethod;
    }

    /**
       Sets <code>num</code> as the {@link Stat Stat}'s value.
    */
    public void setDouble(double num) {
	m_aDouble = num;
    }

    /**
       Sets the full name of this Stat.
       
       @param name The full name of this stat instance.
       @throws NullPointerException if <code>name</code> is <code>null</code>.
       
       @see #getFullName
       @see #getStatSuffix
       @see #getStatPrefix
       @see #getTaskHierarchy
    */
    public void setFullName(String name) {
	if (name == null)
	    throw new NullPointerException();
	// Unlike setStatName, the format is not checked; a name with several ^ is later split at the
	// last one.
	m_name = name;
    }

    /**
       Sets <code>num</code> as this Stat's value.  This method should always be
       used over {@link #setDouble setDouble} if the intended Stat represents
       an <code>int</code> or <code>long</code>.
    */
    public void setLong(long num) {
	m_aLong = num;
    }

    /**
       Sets <code>o</code> as this Stat object's value.
    */
    public void setObject(Object o) {
	m_obj = o;
    }

    /**
      Replaces only the stat name portion of the full name, keeping
      the task hierarchy.
                          
      @see #getStatName
      @see #getStatSuffix
      @see #getStatPrefix
      @see #getFullName
      @see #setStatPrefix
      @see #setStatSuffix
      @see #setFullName
      @see #setTaskHierarchy
    */
    public void setStatName(String name) {
	// createFullName rejects the name: null throws NullPointerException and a ^ throws
	// IllegalArgumentException.
	m_name = createFullName(getTaskHierarchy(), name);
    }

    /**
      Replaces only the prefix of this Stat's <i>local</i> stat name,
      keeping the task hierarchy and the suffix.

       @see #getStatPrefix
       @see #getStatName
       @see #getFullName
       @see #getStatSuffix
       @see #getTaskHierarchy
    */
    public void setStatPrefix(String name) {
	// "h^cpu.max" with "mem" gives "h^mem.max"; a dotless name has suffix "", so "cpu" becomes
	// "mem.".
	m_name = createFullName(
	    getTaskHierarchy(), name, getStatSuffix());
    }

    /**
      Replaces only the suffix of this Stat's name.
      More formally, it replaces the substring succeeding
      the last period separator of the stat name.

      <br>This method is functionally identical to
      <pre>setStatName(getStatPrefix() + "." + suffix)</pre>

       @see #getStatName
       @see #getStatSuffix
       @see #getFullName
       @see #setStatPrefix
       @see #setFullName
       @see #setTaskHierarchy
       @see #setStatName
       @see #getStatPrefix
       @see #getTaskHierarchy
    */
    public void setStatSuffix(String suffix) {
	// A dotless name is all prefix: "h^cpu" becomes "h^cpu.max", and "h^cpu.min" also becomes
	// "h^cpu.max".
	m_name = createFullName(
	    getTaskHierarchy(), getStatPrefix(), suffix);
    }

    /**
	Sets the descendant hierarchy of this stat's full name to
	<code>taskHierarchy</code>. The recommended method for
	creating a hierarchical name from an existing Stat is:
	<pre>Stat updated = new StatImpl();
	...
	//replace the hierarchy
	updated.setTaskHierarchy(newHierarchyName);</pre>
	
	@see #getFullName
	@see #setFullName
    */
    public void setTaskHierarchy(String taskHierarchy) {
	// The hierarchy is not validated; everything before the last ^ is replaced, or dropped when
	// null or empty.
	if (taskHierarchy == null || taskHierarchy.equals(""))
	{
	    m_name = getStatName();
	} else {
	    m_name = taskHierarchy + DELIM_STATNAME + getStatName();
	}
    }

    /**
       Sets the type flags of this Stat, replacing any previous ones.
	
	@param type A bit mask that represents
	the data types held by this Stat.
	@see #containsType
	@see #getType
	@see #addType
	@see #removeType
   */
    public void setType(int type) {
	// Replaces every flag: setType(2) on 11 leaves 2.
	m_type = type;
    }


    /**
       Returns the class name followed by the full name, type,
       aggregation method and the three values of this Stat.
    */
    public String toString() {
	return this.getClass().getName() +
	    "(fullName=" + getFullName() +
	    ",dataType=" + getType() +
	    ",aggregationMethod=" + getAggregationMethod() +
	    ",longVal="+ getLong() +
	    ",doubleVal=" + getDouble() +
	    ",objVal=" + getObject() + ")";
    }

    /**
       Equivalent to <CODE>StringBuffer sb = new StringBuffer();
			    <br>toStringAbbr(sb);
			    <br>return sb.toString();
       </code>.
       @see #toStringAbbr(StringBuffer)
    */
    public String toStringAbbr() {
	StringBuffer sb = new StringBuffer();
	toStringAbbr(sb);
	return sb.toString();
    }

    /**
       Appends an abbreviated representation of this stat
       to <code>s</code>: the stat name (prefix and suffix),
       an equals sign ("<code>=</code>") and the stat's value.

       <p><b><u>Note:</u></b> This method <i>does not append
       the full name of the associated stat</i>.
       
       @see #fromStringAbbr
    */
    public void toStringAbbr(StringBuffer s) {
	s.append(getStatName()).append('=');
	// Every value the type holds is written, comma-separated: long, then double, then object. A
	// type of 11 writes "12,3.5,abc"; a type with none of 1, 2 and 8 writes nothing after '='.
	if (containsType(TYPE_UNDEFINED)) {
	    s.append("undefined");
	} else {
	    boolean wroteVal = false;
	    if (containsType(TYPE_LONG)) {
		wroteVal = true;
		s.append(getLong());
	    }
	    if (containsType(TYPE_DOUBLE)) {
		if (wroteVal) {
		    s.append(',');
		} else {
		    wroteVal = true;
		}
		s.append(getDouble());
	    }
	    if (containsType(TYPE_OBJECT)) {
		if (wroteVal) {
		    s.append(',');
		}
		s.append(getObject());
	    }
	}
    }
}
