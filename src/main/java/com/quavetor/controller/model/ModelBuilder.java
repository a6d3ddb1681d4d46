/*
 * Assembles a log, a Select with its SchedulableSelect, and SchedulableTimers around one
 * EventDispatcher, then starts and stops them together. The constructor builds every part from the
 * platform and config, and the select and timers share one DefaultThrowableHandler built on the
 * log. start runs the dispatcher, then the select, then the timers. stop halts the select and
 * timers before the dispatcher.
 */
package com.quavetor.controller.model;

import com.quavetor.platform.IPlatform;
import com.quavetor.select.SchedulableSelect;
import com.quavetor.select.Select;
import com.quavetor.timer.SchedulableTimers;
import com.quavetor.util.AbstractSchedulable;
import com.quavetor.util.Log;
import com.quavetor.util.WriterLog;

import java.io.File;

import javax.swing.SwingUtilities;

public class ModelBuilder {
    private Log mLog;
    private Select mSelect;
    private SchedulableSelect mSchedulableSelect;
    private AbstractSchedulable.DefaultThrowableHandler mThrowableHandler;
    private SchedulableTimers mSchedulableTimers;
    private EventDispatcher mDispatch;

    public ModelBuilder(IPlatform platform, long envHandle, ModelBuilderConfig config)
    {
        mDispatch = new EventDispatcher("ModelBuilderDispatchThread");
        mLog = createLog(platform, config);

        mThrowableHandler = new AbstractSchedulable.DefaultThrowableHandler(mLog);

        mSelect = new Select(envHandle, config.getMaxSelectables());
        mSchedulableSelect = new SchedulableSelect(mLog, mSelect, config.getSelectTimeout(),
            mDispatch, mThrowableHandler);

        // The runner given to the timers hands each Runnable to SwingUtilities.invokeLater, which
        // runs it on the Swing event thread rather than the dispatcher thread.
        mSchedulableTimers= new SchedulableTimers((Runnable r) -> {SwingUtilities.invokeLater(r);},
            mThrowableHandler);
    }

    public void start()
    {
        if (mDispatch != null)
        {
            // The dispatcher starts first because its queue and semaphore exist only after start,
            // and the select already holds a reference to it.
            mDispatch.start();
        }
        
        if (mSchedulableSelect != null)
        {
            mSchedulableSelect.start();
        }

        if (mSchedulableTimers != null)
        {
            mSchedulableTimers.start();
        }
    }

    public void stop()
    {
        if (mSchedulableSelect != null)
        {
            mSchedulableSelect.stop();
        }

        if (mSchedulableTimers != null)
        {
            mSchedulableTimers.stop();
        }

        if (mDispatch != null)
        {
            // The dispatcher goes last, after the select it was handed to has been stopped.
            mDispatch.stop();
        }
    }

    /**
     * Builds a Log that always starts with System.err output, then tries each platform log
     * directory in order, creating it if absent, and keeps the first one where the log file opens;
     * a failure logs an error and moves on to the next directory.
     */
    private Log createLog(IPlatform platform, ModelBuilderConfig config)
    {
        Log log = new Log(config.getLogLevel());

        WriterLog sysErrLog = new WriterLog(System.err);
        log.addOutput(sysErrLog);

        File[] logDirs = platform.getLogDirs();
        WriterLog fileLog = null;
        if (logDirs != null)
        {
            for (File logDir : logDirs)
            {
                try
                {
                    if (!logDir.exists())
                    {
                        logDir.mkdirs();
                    }
                    File logFile = new File(logDir, config.getLogFilename());
                    fileLog = new WriterLog();
                    fileLog.init(logFile);
                    break;
                }
                catch (Exception e)
                {
                    log.log(Log.ERROR, null, "Error opening log file.");
                    fileLog = null;
                }
            }
        }

        if (fileLog != null)
        {
            log.addOutput(fileLog);
            // At level 5 or below the file replaces System.err, so level 3 logs to the file only
            // while level 6 logs to both.
            if (config.getLogLevel() <= 5)
            {
                log.removeOutput(sysErrLog);
            }
        }
        else
        {
            // With no directories, or with every directory failing, only the System.err output
            // remains.
            log.log(Log.ERROR, null, "Unable to open log file, logging only to System.err");
        }

        return log;
    }
}
