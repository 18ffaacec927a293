package com.pelretro.appstats.impl;

import com.pelretro.appstats.Stat;
import com.pelretro.appstats.Task;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
   Publishes a {@link Task Task}'s {@link Stat Stat}s in an html
   friendly format to a {@link PrintWriter PrintWriter}.

   @see Task
*/
public class HTMLPublisher {

    PrintWriter m_out;
    Task m_src;

    /**
       Currently not supported in the implementation of this
       aggregator.
       @throws UnsupportedOperationException
    */
    public void addChild(Task src) {
        throw new
            UnsupportedOperationException("Not implemented");
    }

    /**
       Aggregates and writes <code>src</code> to the {@link
       PrintWriter PrintWriter} with which this Publisher
       is associated.
    */
    public void aggregate(Task src) {
	// Writes at verbosity 1, so direct children are written but their own children are not.
	writeReport(src, m_out, 1);
    }

    /**
       Currently not supported in the implementation of this
       aggregator.
       @throws UnsupportedOperationException
    */
    public List getChildren() {
        throw new
            UnsupportedOperationException("Not implemented");
    }

    /**
       Currently not supported in the implementation of this
       aggregator.
       @throws UnsupportedOperationException
    */
    public void removeChild(Task oldChild) {
        throw new
            UnsupportedOperationException("Not implemented");
    }

    /**
       The {@link Task Task} that this Aggregator uses when calling
       {@link #writeReport writeReport(PrintWriter, int)}.

       @see #writeReport(PrintWriter, int)
    */
    public void setSource(Task src) {
	m_src = src;
    }

    /**
       The output {@link PrintWriter PrintWriter} with which this
       Publisher is associated.

       @see #writeReport()
       @see #aggregate
    */
    public void setOutput(PrintWriter out) {
	m_out = out;
    }

    /**
       Writes the source {@link Task Task}'s content to its output
       {@link PrintWriter PrintWriter}.  It only writes if an output
       PrintWriter has been set; otherwise it does nothing.
    */
    public void writeReport() {
	// With no output writer the report is skipped instead of failing.
	if (m_out != null)
	    writeReport(m_src, m_out, 1);
    }

    /**
       Writes <code>src</code> and its children to <code>out</code>.
       This is a static method, with which the output writer
       can be chosen at runtime.
    */
    public static void writeReport(Task src, PrintWriter out, int verbLevel)
    {
	// A null task writes a placeholder heading instead of throwing; out itself must not be null.
	if (src == null) {
	    out.print("<h1>No data!</h1>\n");
	    return;
	}

        LinkedList usedStats = new LinkedList();
	// The task's monitor is held for the whole report, including the recursion into children, so
	// locks are always taken parent first, then child.
	synchronized (src) {
	    out.print("<H1>Report for ");
	    out.print(src.getName());
	    out.print("</H1>\n");

	    Stat status = src.exists("status");
	    out.print("<H2>Status: ");

	    if (status != null) {
		// Remembered so the status stat shown in the heading is not listed again in the table.
		usedStats.add(status);
		out.print(status.getObject());
	    } else {
		out.print("undefined");
	    }
	    out.print("</H2>\n<h3>State: ");
	    out.print(src.getState());
	    out.print("</h3>\n");

            Iterator it;
	    Stat stat = null;

	    it = src.getStats().iterator();

	    out.print("<h3>All stats</h3>\n<table>\n");
	    while (it.hasNext()) {
		stat = (Stat) it.next();
		// don't print if statreport
		if ((stat.getType() & Stat.TYPE_HIDDEN) != Stat.TYPE_HIDDEN &&
		    !usedStats.contains(stat)
		    ) {

		    out.print("<tr>\n\t<td>");
		    out.print(stat.getFullName());
		    out.print("</td>\n\t<td>");

		    int type = stat.getType();
		    // Flags are checked double first, then long, then object; a stat flagged both long and
		    // double prints only its double.
		    if ((type & Stat.TYPE_DOUBLE) ==
			Stat.TYPE_DOUBLE)
		    {
			out.print(stat.getDouble());
		    } else if ((type & Stat.TYPE_LONG) ==
			       Stat.TYPE_LONG)
		    {
			out.print(stat.getLong());
		    } else if ((type & Stat.TYPE_OBJECT) ==
			       Stat.TYPE_OBJECT)
		    {
			out.print(stat.getObject());
		    } else {
			out.print("Don't know how to read type:");
			out.print(type);
		    }
		    out.print("</td>\n</tr>");
		}
	    }
	    out.print("</table>\n<h3>The End</h3>\n");

	    // write children only if verbosity is high enough
	    if (verbLevel > 0) {
		List children = src.getChildren();
		// A null child list is treated as empty, so no children section is written.
		if (children == null)
		    children = new LinkedList();
		if (children.size() > 0) {
		    out.print("Number of active children: ");
		    out.print(children.size());

		    it = children.iterator();
		    while (it.hasNext()) {
			out.print("\n<hr>\n");
			// Each level down lowers verbosity by 2: from 1 the children get -1 and write none of
			// their own; from 3 two levels are written, from 5 three.
			writeReport((Task) it.next(),
				    out, verbLevel - 2);
		    }

		    out.print("\n<hr>End of children for:");
		    out.print(src.getName());
		    out.print("\n");
		}
	    }
	}
    }

    /**
       Equivalent to {@link
       #writeReport(Task,PrintWriter,int) writeReport} called with
       the current source {@link Task Task}; writes it to the
       specified {@link PrintWriter PrintWriter}.

       @param verbLevel The verbosity level. How deeply to go when examining subtasks
    */
    public void writeReport(PrintWriter dest, int verbLevel) {
	writeReport(m_src, dest, verbLevel);
    }
}
