package com.pelretro.appstats.util;

import com.pelretro.appstats.Stat;
import com.pelretro.appstats.Task;
import com.pelretro.appstats.impl.StatImpl;
import com.pelretro.appstats.impl.TaskImpl;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A TaskLogParser parses in log files created by {@link TaskLogger}
 * and re-creates {@link com.pelretro.appstats.Task}s. When it finishes 
 * parsing, it will call {@link #finishedParsing} with a Map 
 * of <name>==>Task</name> mappings consisting of the parsed tasks.<p>
 * This is an abstract class with a static main method which instantiates
 * itself with {@link #getInstance}.
 * <pre>
 * Example subclass:
 *
 * class MyTaskLogParser extends TaskLogParser {
 *      public MyTaskLogParser() {
 *      }
 *
 *      public static TaskLogParser getInstance() {
 *          return new MyTaskLogParser();
 *      }
 *  
 *      public void finishedParsing(Map tasks) {
 *          Iterator i = tasks.values().iterator();
 *          System.out.println("#of tasks=" + tasks.size());
 *          while(i.hasNext()) {
 *              Task t = (Task)i.next();
 *              System.out.println("Got task named=" + t.getName());
 *              // you might also want to do something with the task. 
 *              // such as put it in the db
 *              // Task.toString is useful for debugging
 *              System.out.println(t.toString());
 *          }
 *      }
 * }
 * </pre> 
 */
public abstract class TaskLogParser {
    /**
     * All Tasks that were parsed out, in a Map of <name>==>Task</name> mappings.
     */
    public abstract void finishedParsing(Map tasks);

    /**
     * Adds a new stat with this name to the task and returns it so the caller can fill in its
     * values. For the task timer's name it returns the task's own timer, so the logged time
     * outlasts the stop in flush.
     */
    public Stat createStat(Task t, String statName) {
        if(statName.equals(Task.TASK_TIMER))
            return t.getTaskTimer();
        Stat s = new StatImpl();
        s.setStatName(statName);
        t.putStat(s);
        return s;
    }

    /**
     * Create a new Task instance and set its name.  This allows subclasses
     * to instantiate test subclasses of Task.  (Not sure you would ever need
     * to do this however.) 
     */
    public Task makeNewTask(String taskName) {
        Task t = new TaskImpl();
        t.setName(taskName);
        return t;
    }

    /**
     * Parse's in the logfiles line by line and re-create the 
     * {@link com.pelretro.appstats.Task}s that were logged.
     * These Tasks are then passed to {@link #finishedParsing}.
     */
    public void parse(BufferedReader br) throws Exception {
        String line,tok;
        // Each token is read into a new scratch stat; its values and type are copied into the
        // task's own stat and it is never stored.
        Stat inStat;
        Stat s;
        Task t;
        StringTokenizer st;

        // Keyed by task name, so several lines naming the same task merge into one Task.
        HashMap tasks = new HashMap();
        while( (line=br.readLine()) != null) {
            // Skips the "[date] " prefix written by the log layout: the +2 steps over ']' and the
            // following space. A line too short for that, such as a blank one, gives no tokens.
            st = new StringTokenizer(line.substring(Math.min(line.indexOf(']') + 2, line.length())),"^");
            // A line with nothing after the prefix, or only '^' separators, gives no tokens and is
            // ignored.
            if(st.hasMoreTokens()) {
                String  taskName = st.nextToken();
                t = (Task)tasks.get(taskName);
                if(t == null) {
                    t = makeNewTask(taskName);
                    tasks.put(taskName,t);
                }
                while(st.hasMoreTokens()) {
                    tok = st.nextToken();
                    inStat = new StatImpl();
                    inStat.fromStringAbbr(tok);
                    // A new stat is created only when the task has none under this name. Otherwise
                    // a later line's values go onto the existing stat.
                    s = t.exists(inStat.getStatName());
                    if(s==null)
                        s = createStat(t,inStat.getStatName());
                    // The stat takes the token's type, and only the values whose type flag is
                    // present in the token are copied.
                    s.setType(inStat.getType());
                    if(inStat.containsType(Stat.TYPE_LONG))
                        s.setLong(inStat.getLong());
                    if(inStat.containsType(Stat.TYPE_DOUBLE))
                        s.setDouble(inStat.getDouble());

                    // should we check that the object is Serializable?
                    if(inStat.containsType(Stat.TYPE_OBJECT)) 
                        s.setObject(inStat.getObject());
                }
                // Called once per parsed line, after all of that line's stats are applied.
                t.flush();
            }
        }
        // Called once per parse call. Each file given to main gets its own map, so tasks of the
        // same name in different files are not merged.
        finishedParsing(tasks);
    }

    public static String usage() {
        return("TaskLogParser [logFile0] [logFile1] ... [logFile_n]");
    }

    /**
     * Static methods are not overridden. Subclasses declare their own getInstance, as in the class
     * example.
     */
    public static TaskLogParser getInstance() {
        throw new UnsupportedOperationException("you must override this method");
    }

    /**
     * Pass in the log files that you want parsed or feed the
     * log on STDIN.  
     * <pre>
     * TaskLogParser [logFile0] [logFile1] ... [logFile_n]
     * </pre>
     * Depending on the actual TaskLogParser implementation that is used
     * you really must create your TaskLogParsers programmatically.  
     * Use {@link #getInstance()} to make your implementations of 
     * TaskLogParser appstats.
     */
    public static void main(String [] args) {
        try {
            TaskLogParser tlp = TaskLogParser.getInstance();
            // With no arguments the log is read from standard input.
            if(args.length == 0) {
                BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
                tlp.parse(br);
            } else {
                // Help flags are checked before any file is opened, so "-h" anywhere prints usage
                // and exits without parsing.
                for(int i=0; i<args.length; i++) {
                    if( args[i].equals("-help") || 
                        args[i].equals("--help") || 
                        args[i].equals("-h") ) {
                        System.out.println(usage());
                        System.exit(0);
                    }
                }
                for(int i=0; i<args.length; i++) {
                    BufferedReader br = new BufferedReader(new FileReader(args[i]));
                    tlp.parse(br);
                    br.close();
                }
            }
        } catch(Throwable t) {
            t.printStackTrace();
            // Flushes the stack trace on stderr before the usage text goes to stdout.
            System.err.flush();
            System.out.println();
            System.out.println(usage());
            System.exit(-1);
        }
    }

}
