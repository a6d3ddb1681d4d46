/*
 * Base for named logic units arranged in a tree, where each unit shares the root's application,
 * debug log and timers and can print a nested diagnostic dump of itself. A root is built from an
 * ILogicApplication. A child built from a parent copies the parent's references rather than
 * fetching them again, so the whole tree uses one log and one timer source. Subclasses supply
 * their comms, request handlers and child units through three abstract getters, which dumpState
 * walks recursively, adding two spaces of indent per level.
 */
package com.quavetor.dante.logic;

import com.quavetor.client.IAsyncComms;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.timer.ISchedulableTimers;
import com.quavetor.util.Log;

import java.io.PrintStream;

public abstract class AbstractLogic implements Log.ISource, IDanteConstants
{
    protected ILogicApplication mApplication;
    protected Log               mLog;
    protected ISchedulableTimers mTimers;
    
    /**
     * Null for a root unit; only the parent-based constructor sets it.
     */
    private AbstractLogic mParentLogic;

    private String mName;

    public AbstractLogic( ILogicApplication application, String name )
    {
        mApplication = application;
        mParentLogic = null;
        mLog = application.getDebugLog();
        mTimers = application.getSchedulableTimers();
        mName = name;
    }

    /**
     * Reads the parent's fields directly, so parentLogic must be non-null and already constructed.
     */
    public AbstractLogic( AbstractLogic parentLogic, String name )
    {
        mParentLogic = parentLogic;
        mApplication = parentLogic.mApplication;
        mLog = parentLogic.mLog;
        mTimers = parentLogic.mTimers;
        mName = name;
    }

    public AbstractLogic getParentLogic()
    {
        return mParentLogic;
    }

    public ILogicApplication getApplication()
    {
        return mApplication;
    }

    public void setName( String name )
    {
        mName = name;
    }

    public String getName()
    {
        return mName;
    }
    
    /**
     * Final, so the name used as the log source always follows mName, including after setName.
     */
    public final String getLogSourceName()
    {
        return mName;
    }

    /**
     * Any of these three may return null or contain null entries, and dumpState handles both; the
     * position of each comms entry is also its index into FEATURE_NAMES.
     */
    protected abstract IAsyncComms[] getAsyncComms(); 
    protected abstract RequestHandler[] getRequestHandlers();
    protected abstract AbstractLogic[] getChildLogics();
    
    public void dumpState(PrintStream ps)
    {
        dumpState( ps, "" );
    }

    /**
     * One-line header for this unit; subclasses override it to add detail while dumpState keeps
     * the same layout.
     */
    public void dumpSummary( PrintStream ps, String indent )
    {
        ps.println( indent + mName );
    }

    /**
     * Prints the header, then each comms with its active and maximum request counts, then each
     * handler's state and error names, then recurses into children. For example, a root dumped at
     * indent "" prints its items at two spaces, a child's header at two spaces, and that child's
     * items at four.
     */
    public void dumpState( PrintStream ps, String indent )
    {
        dumpSummary( ps, indent );
        IAsyncComms[] commses = getAsyncComms();
        if ( commses != null )
        {
            for ( int i = 0; i < commses.length; i++ )
            {
                if ( commses[ i ] != null )
                {
                    ps.println( indent + "  " + FEATURE_NAMES[ i ] + ".comms=" + commses[ i ].getName() + " active=" + commses[ i ].getActiveRequests() + "/" + commses[ i ].getMaxRequests() );
                }
                else
                {
                    ps.println( indent + "  " + FEATURE_NAMES[ i ] + ".comms=NULL" );
                }
            }
        }
        RequestHandler[] handlers = getRequestHandlers();
        if ( handlers != null )
        {
            for ( int i = 0; i < handlers.length; i++ )
            {
                if ( handlers[ i ] != null )
                {
                    // The request state and error codes are used directly as array indexes, so
                    // they must lie within the bounds of both name tables.
                    ps.println( indent + "  " + handlers[ i ].getLogSourceName() + " state=" + RequestHandler.REQUEST_STATE_NAMES[ handlers[ i ].getRequestState() ] + " error=" + RequestHandler.REQUEST_ERROR_NAMES[ handlers[ i ].getError() ] );
                }
                else
                {
                    ps.println( indent + "  " + "null" );
                }
            }
        }
        AbstractLogic[] children = getChildLogics();
        if ( children != null )
        {
            for ( int i = 0; i < children.length; i++ )
            {
                // A child that does not exist (a null entry) is left out.
                if ( children[ i ] != null )
                {
                    children[ i ].dumpState( ps, indent + "  " );
                }
            }
        }
    }
}
