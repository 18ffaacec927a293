package com.pelretro.appstats.util;

import com.pelretro.appstats.FlushListener;
import com.pelretro.appstats.Stat;
import com.pelretro.appstats.Task;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

/**
 * Provides support for logging a {@link com.pelretro.appstats.Task}.
 * Implements {@link com.pelretro.appstats.FlushListener} to enable 
 * TaskLogger to easily and uniformly serialize and log the
 * associated <code>Task</code>s when they are flushed. <p>
 * If the root category has no appenders, TaskLogger configures log4j
 * with the following default properties:
 * <ul>
 * <li>log4j.rootCategory=INFO,A1
 * <li>log4j.appender.A1=org.apache.log4j.ConsoleAppender
 * <li>log4j.appender.A1.layout=org.apache.log4j.PatternLayout
 * <li>log4j.appender.A1.layout.ConversionPattern=[%d] %m%n
 * </ul>
 * This string output matches the format that
 * {@link TaskLogParser} expects and can re-create the logged Tasks.
 */
public class TaskLogger implements FlushListener {

	/**
	 * Root category by default. It can be replaced with setCategory.
	 */
	Category m_log;
	/**
	 * TaskLogParser strips everything up to "] " from each line, so this prefix must stay in this
	 * form.
	 */
	public static final String LOG4J_PATTERNLAYOUT_CONVERSIONPATTERN = "[%d] %m%n";
        static final int DEFAULT_BUFSIZE = 256;
        /**
         * One buffer per logger, cleared and reused by every taskFlushed call.
         */
        private StringBuffer m_logmsg;

	/**
	 * Constructor that sets the Category to Category.getRoot and applies
	 * the default log4j configuration if no appenders are set up.
	 */
        public TaskLogger() {
            super();
            m_log = Category.getRoot();
            m_logmsg = new StringBuffer(DEFAULT_BUFSIZE);

            // The defaults are applied only when the root has no appenders, so an existing log4j
            // setup is left alone.
            Enumeration e = m_log.getAllAppenders(); 
            if(!e.hasMoreElements())
                PropertyConfigurator.configure(getDefaultLog4JConfig());
        }

        public Category getCategory() {
            return m_log;
        }

        static Properties getDefaultLog4JConfig() {
            Properties config = new Properties();
            config.setProperty("log4j.rootCategory","INFO,A1");
            config.setProperty("log4j.appender.A1","org.apache.log4j.ConsoleAppender");
            config.setProperty("log4j.appender.A1.layout","org.apache.log4j.PatternLayout");                    
            config.setProperty("log4j.appender.A1.layout.ConversionPattern",LOG4J_PATTERNLAYOUT_CONVERSIONPATTERN);
            return config;
        }

        public void setCategory(Category s) {
            m_log = s;
        }

	/**
	 * Serializes the <code>Task</code> to a string and logs the string.
	 */
        public void taskFlushed(Task t) {
            // When INFO is disabled nothing is serialized.
            if(m_log.isInfoEnabled()) {
                m_logmsg.setLength(0);
                m_logmsg.ensureCapacity(DEFAULT_BUFSIZE);
                // The format is name^stat^stat. A '^' inside a name or stat text would split into
                // extra tokens when parsed.
                m_logmsg.append(t.getName()).append('^');
                Iterator  i = t.getStats().iterator();
                // '^' goes only between written stats, so skipped stats leave no empty fields. A
                // task with no written stats logs "name^".
                boolean wroteStat = false;
                while (i.hasNext()) {
                    final Stat s = (Stat)i.next();
                    // hidden stats are not written to the log
                    if(!s.containsType(Stat.TYPE_HIDDEN)) {
                        if(wroteStat)
                            m_logmsg.append('^');
                        else
                            wroteStat = true;
                        s.toStringAbbr(m_logmsg);
                    }
                }
                // The logged string is a separate copy, so clearing the buffer on the next flush
                // does not alter it.
                m_log.info(m_logmsg.toString());
            } // if info enabled
        }
}
