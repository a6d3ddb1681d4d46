package com.quavetor.app;

import com.quavetor.exception.QuavetorException;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Version;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** The Class NotificationsLog. Used to save the notifications from a Notifications object to a file. */
public class NotificationsLog implements IObserver {

    /** The events version. */
    static public final Version EVENTS_VERSION = new Version(1, 0, 0);

    /** The file. */
    private File            mFile;

    /** The writer. */
    private PrintWriter     mWriter;

    /** The notifications. */
    private INotifications  mNotifications;

    /**
     * Instantiates a new notifications log.
     * 
     * @param events
     *            the events
     */
    public NotificationsLog (INotifications events) {
        // Registering here means every later "added" update is logged. Until openFile succeeds,
        // writeLine has no writer and drops each line.
        mNotifications = events;
        mNotifications.addObserver(this);
    }

    /**
     * Instantiates a new notifications log. Will not monitor any notifications.
     */
    public NotificationsLog () {
    }

    /**
     * Open file.
     * 
     * @param file
     *            the file
     * @throws QuavetorException
     * */
    public void openFile (File file) throws QuavetorException {
        try {
            mFile = file;
            // FileWriter(File) truncates an existing file. The version header goes first, so each
            // log file starts with the same line that writeNotificationsToFile writes.
            mWriter = new PrintWriter(new FileWriter(mFile));

            writeLine("Dante Controller Event Log version " + EVENTS_VERSION.toString());
        }
        catch (IOException ex) {
            throw new QuavetorException(ex);
        }
    }

    /** Close file. This should always be called before the app shuts down. */
    public void closeFile () {
        // Does nothing if openFile was never called or failed before the writer was created.
        if (mWriter != null) {
            mWriter.flush();
            mWriter.close();
        }
    }

    /**
     * Write line.
     * 
     * @param line
     *            the line
     */
    private void writeLine (String line) {
        // Lines arriving before openFile has created a writer are dropped, not buffered.
        if (mWriter != null) {
            mWriter.println(line);
            // Flushing after every line keeps the file complete up to the last notification, even
            // if closeFile is never reached.
            mWriter.flush();
        }
    }

    /**
     * Write notifications to file.
     * 
     * @param file
     *            the file
     * @param notifications
     *            the notifications
     * 
     * @throws QuavetorException
     */
    public void writeNotificationsToFile (File file, INotifications notifications)
            throws QuavetorException {

        try {
            // This writer is separate from mWriter, so a full dump can be taken while live logging
            // continues to another file.
            PrintWriter writer = new PrintWriter(new FileWriter(file));

            writer.println("Dante Controller Event Log version " + EVENTS_VERSION.toString());
            writer.flush();

            // Notifications are written in index order with one line each, after the header.
            for (int i = 0; i < notifications.numNotifications(); ++i) {
                writer.println(notificationToString(notifications.notificationAtIndex(i)));
                writer.flush();
            }
            writer.flush();
            writer.close();
        }
        catch (IOException ex) {
            throw new QuavetorException(ex);
        }
    }

    /**
     * Notification to string.
     * 
     * @param notification
     *            the notification
     * @return the string
     */
    private String notificationToString (INotification notification) {

        long tstamp = notification.getTimestamp();
        int severity = notification.getSeverity();
        Object source = notification.getSource();
        String[] description = notification.getDescription();

        Date date = new Date(tstamp);
        // A new formatter on each call means no formatter state is shared between calls.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        sdf.setTimeZone(TimeZone.getDefault());
        String timestamp = sdf.format(date);
        String sourceStr = source != null ? source.toString() : "";
        // Fields are tab separated: local time, raw epoch millis, severity name, quoted source,
        // quoted description. The severity must be a valid index into SEVERITY_NAMES. A null
        // source is written as "".
        String line =  timestamp +                      // timestamp
                       "\t" +
                       tstamp +                         // millis 
                       "\t" + 
                       INotification.SEVERITY_NAMES[severity] + 
                       "\t\"" +                         // source
                       sourceStr + 
                       "\"\t\"";                        // description

        // Description parts are joined by single spaces, so {"a", "b"} gives "a b" and an empty
        // array gives "".
        for (int i = 0; i < description.length; ++i) {
            if (i > 0) {
                line += " ";
            }
            line += description[i];
        }

        line += "\"";

        return line;
    }

    /**
     * Write notification.
     * 
     * @param notification
     *            the notification
     */
    private void writeNotification (INotification notification) {
        String line = notificationToString(notification);
        writeLine(line);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.util.IObserver#update(com.quavetor.util.IObservable, java.lang.Object)
     */
    @Override
    public void update (IObservable o, Object arg) {
        // The argument must be an INotifications.IUpdate, or the cast throws ClassCastException.
        INotifications.IUpdate update = (INotifications.IUpdate) arg;
        // Only "added" updates are written. All other update types are ignored.
        if (update.getType() == "added") {
            writeNotification(update.getNotification());
        }
    }
}
