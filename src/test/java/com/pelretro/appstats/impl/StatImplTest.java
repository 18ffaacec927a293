/*
 * Checks StatImpl's naming rules and its abbreviated text form. A full name is the task hierarchy,
 * then '^', then the stat name, which is itself a prefix, '.', and a suffix.
 */
package com.pelretro.appstats.impl;

import static org.junit.Assert.*;

import com.pelretro.appstats.Stat;
import org.junit.Test;

public class StatImplTest {

  @Test
  public void buildsAndValidatesNames() {
    assertEquals("cpu.max", StatImpl.createStatName("cpu", "max"));
    assertEquals("a^b^cpu.max", StatImpl.createFullName("a^b", "cpu", "max"));
    assertEquals("cpu", StatImpl.createFullName("", "cpu"));
    // A stat prefix may not contain '^', and a suffix may contain neither '.' nor '^'.
    String[][] bad = {{"a^b", "max"}, {"cpu", "m.x"}, {"cpu", "m^x"}};
    for (int i = 0; i < bad.length; i++) {
      try {
        StatImpl.createStatName(bad[i][0], bad[i][1]);
        fail(bad[i][0] + " " + bad[i][1]);
      } catch (IllegalArgumentException expected) {
      }
    }
    try {
      // A null prefix throws NullPointerException, not IllegalArgumentException.
      StatImpl.createStatName(null, "max");
      fail();
    } catch (NullPointerException expected) {
    }

    Stat s = new StatImpl();
    // Each setter below rewrites only its own part of h^cpu.max, and an empty hierarchy drops the
    // '^'.
    s.setFullName("h^cpu.max");
    assertEquals("h", s.getTaskHierarchy());
    assertEquals("cpu", s.getStatPrefix());
    assertEquals("max", s.getStatSuffix());
    s.setStatPrefix("mem");
    assertEquals("h^mem.max", s.getFullName());
    s.setStatSuffix("min");
    assertEquals("h^mem.min", s.getFullName());
    s.setStatName("disk.avg");
    assertEquals("h^disk.avg", s.getFullName());
    s.setTaskHierarchy("");
    assertEquals("disk.avg", s.getFullName());
    // prependTaskName joins the task name with '.' onto the front, so a name that contains '.' is
    // refused.
    s.prependTaskName("t");
    assertEquals("t.disk.avg", s.getFullName());
    try {
      s.setStatName("a^b");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      s.prependTaskName("a.b");
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void textFormRoundTrips() {
    Stat s = new StatImpl();
    // Each comma-separated value sets one type: 12 is read as a long, 3.5 as a double and abc as
    // an object, and the text is written back the same way.
    s.fromStringAbbr("hits=12,3.5,abc");
    assertEquals(Stat.TYPE_LONG | Stat.TYPE_DOUBLE | Stat.TYPE_OBJECT, s.getType());
    assertEquals("hits=12,3.5,abc", s.toStringAbbr());

    Stat back = new StatImpl();
    back.fromStringAbbr(s.toStringAbbr());
    assertEquals(s.getType(), back.getType());
    assertEquals(12, back.getLong());
    assertEquals(3.5, back.getDouble(), 0.0);
    assertEquals("abc", back.getObject());

    Stat d = new StatImpl();
    // A lone decimal gives only the double type, and once the type is undefined the text keeps the
    // name with an empty value.
    d.fromStringAbbr("load=0.75");
    assertEquals(Stat.TYPE_DOUBLE, d.getType());
    assertEquals("load=0.75", d.toStringAbbr());
    d.setType(Stat.TYPE_UNDEFINED);
    assertEquals("load=", d.toStringAbbr());
  }
}
