/*
 * Builds a server task with a histogram over the latency stat, then runs two child request tasks
 * that each count items, set a latency and flush into the server. Each flush folds the request's
 * stats into the server, where the histogram counts the latency. Each flush also hands the request
 * to a TaskLogger, which writes a line to the root log4j logger that the in-memory writer
 * captures. The server is then printed as HTML, and the captured log text is replayed through a
 * parser subclass that prints each re-created task's stats as it is flushed.
 */
import com.pelretro.appstats.FlushListener;
import com.pelretro.appstats.Stat;
import com.pelretro.appstats.StatFactory;
import com.pelretro.appstats.Task;
import com.pelretro.appstats.calculators.HistogramCalculator;
import com.pelretro.appstats.impl.HTMLPublisher;
import com.pelretro.appstats.util.TaskLogParser;
import com.pelretro.appstats.util.TaskLogger;
import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/** Two requests folded into a server task, reported as HTML, logged, and parsed back from the log. */
public class Example {

  /** Prints the stats of each task it re-creates, as each parsed line is flushed. */
  static class PrintingParser extends TaskLogParser {
    /**
     * Wraps the parser's own task creation so that each task it re-creates also gets a listener
     * printing that task's stats on each flush.
     */
    public Task makeNewTask(String taskName) {
      Task t = super.makeNewTask(taskName);
      t.registerFlushListener(new FlushListener() {
        public void taskFlushed(Task task) {
          for (Iterator i = task.getStats().iterator(); i.hasNext();) {
            System.out.println("  " + task.getName() + ": " + ((Stat) i.next()).toStringAbbr());
          }
        }
      });
      return t;
    }

    /**
     * Called once parsing ends, with the re-created tasks keyed by name; prints how many there
     * were and their names.
     */
    public void finishedParsing(Map tasks) {
      System.out.println("Parsed " + tasks.size() + " tasks: " + tasks.keySet());
    }
  }

  public static void main(String[] args) throws Exception {
    StringWriter log = new StringWriter();
    // The appender must use TaskLogger's conversion pattern because the parser reads lines in that
    // layout, and it is added before any request is flushed so every logged line lands in the
    // writer.
    Logger.getRootLogger().addAppender(new WriterAppender(
        new PatternLayout(TaskLogger.LOG4J_PATTERNLAYOUT_CONVERSIONPATTERN), log));

    StatFactory factory = new StatFactory();
    Task server = factory.createTask();
    server.setName("server");
    HistogramCalculator histogram = new HistogramCalculator();
    // With bounds 0, 50 and 100 the first request's latency of 40 is counted in the bucket
    // starting at 0 and the second's 120 in the one starting at 100.
    histogram.setBuckets(new long[] {0, 50, 100});
    server.registerStatCalculator(histogram, "latency");

    TaskLogger logger = new TaskLogger();
    long[][] work = {{3, 40}, {5, 120}}; // items handled and latency in ms, per request
    for (int n = 0; n < work.length; n++) {
      Task request = factory.createTask();
      request.setName("req" + (n + 1));
      server.addChild(request);
      // Registering the logger before the flush below writes each request to the log as it is
      // flushed.
      request.registerFlushListener(logger);
      request.startTaskTimer();
      for (int i = 0; i < work[n][0]; i++) {
        request.getCounter("items").increment();
      }
      Stat latency = request.getStat("latency", Stat.TYPE_LONG);
      latency.setLong(work[n][1]);
      // Min, max and average are requested so the server gets folded latency stats besides the
      // histogram counts.
      latency.setAggregationMethod(Stat.AGGREGATE_MIN | Stat.AGGREGATE_MAX | Stat.AGGREGATE_AVG);
      request.flush();
    }

    PrintWriter out = new PrintWriter(System.out);
    HTMLPublisher.writeReport(server, out, 1);
    out.println();
    // The PrintWriter buffers over System.out, so it is flushed here so that the report is printed
    // before the log text.
    out.flush();

    System.out.print("Log:\n" + log);
    new PrintingParser().parse(new BufferedReader(new StringReader(log.toString())));
  }
}
