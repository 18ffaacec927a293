/*
 * Logs a flushed task through TaskLogger, appends two hand-written lines, and checks that
 * TaskLogParser rebuilds one task named web. The parser flushes that task once per line, with each
 * stat typed from its text. The recording subclass keeps each flush's stats by name and the final
 * task map.
 */
package com.pelretro.appstats.util;

import static org.junit.Assert.*;

import com.pelretro.appstats.FlushListener;
import com.pelretro.appstats.Stat;
import com.pelretro.appstats.Task;
import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class TaskLogParserTest {

  /** Keeps, for each flush of a parsed task, its stats by name. */
  static class RecordingParser extends TaskLogParser {
    /**
     * One map per flush, in order, from stat name to stat.
     */
    List flushes = new ArrayList();
    /**
     * The task map given to finishedParsing, null until parsing ends.
     */
    Map parsed;

    public Task makeNewTask(String taskName) {
      Task t = super.makeNewTask(taskName);
      t.registerFlushListener(new FlushListener() {
        public void taskFlushed(Task task) {
          Map stats = new HashMap();
          for (Iterator i = task.getStats().iterator(); i.hasNext();) {
            Stat s = (Stat) i.next();
            stats.put(s.getStatName(), s);
          }
          flushes.add(stats);
        }
      });
      return t;
    }

    public void finishedParsing(Map tasks) {
      parsed = tasks;
    }
  }

  @Test
  public void recreatesLoggedTasks() throws Exception {
    StringWriter sw = TaskLoggerTest.captureLog();
    Task web = TaskLoggerTest.loggedChild();
    web.getStat("load", Stat.TYPE_DOUBLE).setDouble(0.75);
    web.getStat("host", Stat.TYPE_OBJECT).setObject("alpha");
    web.flush();

    RecordingParser parser = new RecordingParser();
    // The extra lines are a bare web line, which gives a flush with no hits, and one with
    // taskTimer 35 and hits 5.
    parser.parse(new BufferedReader(new StringReader(
        sw + "[d] web^\n[d] web^taskTimer=35^hits=5\n")));

    // All three lines name web, so a single task is kept and flushed three times.
    assertEquals(1, parser.parsed.size());
    assertEquals("web", ((Task) parser.parsed.get("web")).getName());
    assertEquals(3, parser.flushes.size());
    Map first = (Map) parser.flushes.get(0);
    assertStat(first, "hits", Stat.TYPE_LONG, "hits=3");
    // Values keep their types: 3 reads back as a long, 0.75 as a double and alpha as an object.
    assertStat(first, "load", Stat.TYPE_DOUBLE, "load=0.75");
    assertStat(first, "host", Stat.TYPE_OBJECT, "host=alpha");
    // Stats do not carry over between lines, so the bare second line yields no hits.
    assertFalse(((Map) parser.flushes.get(1)).containsKey("hits"));
    assertStat((Map) parser.flushes.get(2), "hits", Stat.TYPE_LONG, "hits=5");
    assertStat((Map) parser.flushes.get(2), "taskTimer", Stat.TYPE_LONG, "taskTimer=35");
  }

  /**
   * Fails unless the named stat has exactly the given type and prints back as the given text.
   */
  private static void assertStat(Map stats, String name, int type, String abbr) {
    Stat s = (Stat) stats.get(name);
    assertEquals(type, s.getType());
    assertEquals(abbr, s.toStringAbbr());
  }
}
