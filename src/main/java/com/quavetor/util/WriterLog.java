/*
 * Writes log messages as timestamped text lines to a PrintWriter, serving as an output for Log.
 * One of the init methods must be called before log or logThrowable, since both use the writer and
 * the date format that init sets. terminate flushes, closes and drops the writer, after which
 * logging needs another init.
 */
package com.quavetor.util;

import com.quavetor.exception.QuavetorException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WriterLog
implements Log.IOutput
{
    public static final String NEWLINE = System.getProperty("line.separator");
  
    public WriterLog()
    {
        
    }
    
    public WriterLog(PrintStream ps)
    {
        // A PrintStream is an OutputStream, so this call goes to init(OutputStream).
        init(ps);
    }
    
    public void init(File file) 
    throws QuavetorException
    {
        try
        {
            // ensure that the parent directory(ies) exist
            File path = file.getParentFile();
            // A file named without a directory has no parent, so there is nothing to create.
            if (path != null)
                path.mkdirs();
            
            // now create the file
            mWriter = new PrintWriter(file);
        }
        catch (IOException ioe)
        {
            // Opening the file can fail with FileNotFoundException, an IOException, which is
            // wrapped here.
            throw new QuavetorException(ioe);
        }
        
        init();
    }
    
    public void init(Writer writer)
    {
        mWriter = new PrintWriter(writer);

        init();
    }
    
    public void init(OutputStream os)
    {
        mWriter = new PrintWriter(os);
        
        init();
    }
    
    private void init()
    {
        // HH is the 24-hour field, so no am/pm marker is needed.
        mFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
    }
    
    public void terminate()
    {
        if (mWriter != null)
        {
            mWriter.flush();
            mWriter.close();
            
            mWriter = null;
        }
    }
    
    public void log(int level, Log.ISource source, String msg)
    {
        if (source != null)
        {
            // Lines take the form <timestamp> <level>(<source>): msg; level indexes Log.LEVELS
            // directly, so it must be a valid index into that array.
            mWriter.println(mFormat.format(new Date()) + " " + Log.LEVELS[level] + "(" + source.getLogSourceName() + "): " + msg);
        }
        else
        {
            mWriter.println(mFormat.format(new Date()) + " " + Log.LEVELS[level] + ": " + msg);
        }
        
        // Make sure message is output as soon as possible!
        mWriter.flush();
    }
    
    public void logThrowable(int level, Log.ISource source, String msg, Throwable t)
    {
        if (source != null)
        {
            // With a source, the throwable follows the message on the same line; without one, it
            // goes on the next line after a tab, and each stack frame follows on its own
            // tab-indented line.
            mWriter.println(mFormat.format(new Date()) + " " + Log.LEVELS[level] + "(" + source.getLogSourceName() + "): " + msg + " " + t);
        }
        else
        {
            mWriter.println(mFormat.format(new Date()) + " " + Log.LEVELS[level] + ": " + msg + NEWLINE + "\t" + t.toString());
        }

        StackTraceElement[] stes = t.getStackTrace();
        
        for(int i = 0; i < stes.length; i++)
        {
            mWriter.println("\t" + stes[i].toString());
        }
        
        // Make sure message is output as soon as possible!
        mWriter.flush();
    }
    
    private PrintWriter mWriter;
    private DateFormat mFormat;
}
