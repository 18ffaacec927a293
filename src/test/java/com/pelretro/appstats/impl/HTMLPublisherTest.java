/*
 * Checks the HTML that HTMLPublisher writes for a task tree p, q, r: headings for the name, the
 * status property and the state, and a row for each visible counter. It also checks that hidden
 * stats get no row, that properties are not listed as rows, and how far down the tree each call
 * reaches.
 */
package com.pelretro.appstats.impl;

import static org.junit.Assert.*;

import com.pelretro.appstats.Stat;
import com.pelretro.appstats.StatFactory;
import com.pelretro.appstats.Task;
import java.io.PrintWriter;
import java.io.StringWriter;
import org.junit.Test;

public class HTMLPublisherTest {

  private Task task(String name, Task parent) throws Exception {
    Task t = new StatFactory().createTask();
    t.setName(name);
    if (parent != null) {
      parent.addChild(t);
    }
    return t;
  }

  @Test
  public void writesReports() throws Exception {
    Task p = task("p", null);
    Task q = task("q", p);
    task("r", q);
    p.setProperty("status", "ok");
    p.setState("running");
    p.getCounter("hits").setCount(7);
    p.getStat("secret", Stat.TYPE_LONG | Stat.TYPE_HIDDEN);

    HTMLPublisher pub = new HTMLPublisher();
    pub.setSource(p);
    // Writing before any output is set must not throw.
    pub.writeReport();

    StringWriter sw = new StringWriter();
    pub.setOutput(new PrintWriter(sw, true));
    pub.writeReport();
    String html = sw.toString();
    assertTrue(html.contains("<H1>Report for p</H1>"));
    assertTrue(html.contains("<H2>Status: ok</H2>"));
    assertTrue(html.contains("<h3>State: running</h3>"));
    assertTrue(html.contains("<td>hits</td>\n\t<td>7</td>"));
    assertFalse(html.contains("secret"));
    assertFalse(html.contains("<td>status</td>"));

    sw.getBuffer().setLength(0);
    // aggregate reports p's child q but not the grandchild r, while a depth of 3 below does reach
    // r.
    pub.aggregate(p);
    assertTrue(sw.toString().contains("Report for q"));
    assertFalse(sw.toString().contains("Report for r"));

    sw.getBuffer().setLength(0);
    pub.writeReport(new PrintWriter(sw, true), 3);
    assertTrue(sw.toString().contains("Report for r"));

    sw.getBuffer().setLength(0);
    // A null task writes only the no-data heading.
    HTMLPublisher.writeReport(null, new PrintWriter(sw, true), 1);
    assertEquals("<h1>No data!</h1>\n", sw.toString());
  }
}
