/*
 * Checks that TaskLogger sets up log4j with an appender named A1 only when the root logger has no
 * appender. It also checks that a flushed task is logged as one line: a bracketed prefix, the task
 * name and '^', then the stats, with hidden ones left out. The helpers here are shared with the
 * parser test.
 */
package com.pelretro.appstats.util;

import static org.junit.Assert.*;

import com.pelretro.appstats.StatFactory;
import com.pelretro.appstats.Task;
import java.io.StringWriter;
import java.util.Collections;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class TaskLoggerTest {

  /** Resets log4j and sends the root's lines, in TaskLogger's layout, to the returned writer. */
  static StringWriter captureLog() {
    // The reset clears appenders left by other tests, so the writer receives only lines logged
    // from here on.
    LogManager.resetConfiguration();
    StringWriter sw = new StringWriter();
    Logger.getRootLogger().addAppender(new WriterAppender(
        new PatternLayout(TaskLogger.LOG4J_PATTERNLAYOUT_CONVERSIONPATTERN), sw));
    return sw;
  }

  /** A task "web" under a parent, with a TaskLogger and hits = 3. */
  static Task loggedChild() throws Exception {
    Task parent = new StatFactory().createTask();
    Task t = new StatFactory().createTask();
    parent.addChild(t);
    t.setName("web");
    t.registerFlushListener(new TaskLogger());
    t.getCounter("hits").setCount(3);
    return t;
  }

  @Test
  public void configuresLog4jOnlyWhenNothingIsSetUp() {
    // After a reset the root has no appender, so creating a TaskLogger adds A1.
    LogManager.resetConfiguration();
    new TaskLogger();
    assertNotNull(Logger.getRootLogger().getAppender("A1"));

    captureLog();
    new TaskLogger();
    // With the capture appender in place a new TaskLogger adds none, which leaves exactly one.
    assertEquals(1, Collections.list(Logger.getRootLogger().getAllAppenders()).size());
  }

  @Test
  public void logsFlushedTask() throws Exception {
    StringWriter sw = captureLog();
    Task t = loggedChild();
    // The raw type value given here must keep this stat out of the logged line.
    t.getStat("hidden", 0x8000 | 1);
    t.flush();
    String line = sw.toString();
    // The whole output must be one line: something in brackets, a space, web^, then the rest up to
    // one newline.
    assertTrue(line, line.matches("\\[[^\\]]+\\] web\\^[^\\n]*\\n"));
    assertTrue(line, line.contains("^hits=3"));
    // The task timer is logged as well, though it was never started.
    assertTrue(line, line.contains("taskTimer="));
    assertFalse(line, line.contains("hidden"));
  }
}
