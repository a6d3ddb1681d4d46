package com.quavetor.controller.logic;

import com.quavetor.client.IAsyncComms;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.controller.IControllerConstants;
import com.quavetor.timer.ISchedulableTimers;
import com.quavetor.util.Log;

import java.io.PrintStream;

/**
 * Abstract implementation of a logic.
 *  
 */
public abstract class AbstractLogic
implements Log.ISource, IControllerConstants
{
    /*************************** VARIABLES ****************************/
    
    /**
     * The application instance.
     */
    protected ControllerApplication mApplication;
    
    /**
     * The application's Log instance.
     */
    protected Log mLog;
    
    /**
     * The application's SchedulableTimers instance.
     */
    protected ISchedulableTimers mTimers;
    
    /**
     * The parent logic, or <code>null</code> if this is a top-level logic.
     */
    private AbstractLogic mParentLogic;
    
    /**
     * The display name for the logic.
     */
    private String mName;

    /*************************** METHODS ******************************/
    /**
     * Class constructor.
     *
     *@param application
     *@param name
     */
    public AbstractLogic(
        ControllerApplication application,
        String name)
    {
        mApplication = application;
        mParentLogic = null;
        // mApplication must already be assigned, because the log is taken from it. A null
        // application fails at this point.
        mLog = mApplication.getDebugLog();
        mTimers = application.getSchedulableTimers();
        mName = name;
    }

    /**
     * Class constructor.
     *
     *@param parent
     *@param name
     */
    public AbstractLogic(
        AbstractLogic parent,
        String name)
    {
        // A child shares its parent's application, log and timers, so a whole tree of logics logs
        // and schedules through the same objects.
        mParentLogic = parent;
        mApplication = parent.mApplication;
        mLog = parent.mLog;
        mTimers = parent.mTimers;
        mName = name;
    }
    
    /**
     * Returns the parent logic, or <code>null</code> if this is a top-level
     * logic.
     *
     *@return
     */
    public AbstractLogic getParentLogic()
    {
        return(mParentLogic);
    }

    /**
     * Returns the application's instance.
     *
     *@return
     */
    public ControllerApplication getApplication()
    {
        return(mApplication);
    }
    
    /**
     * Sets the display name.
     *
     *@param name
     */
    public void setName(String name)
    {
        mName = name;
    }

    /**
     * Returns the display name.
     *
     *@return
     */
    public String getName()
    {
        return(mName);
    }
    
    /* (non-Javadoc)
     * @see com.quavetor.util.Log.ISource#getLogSourceName()
     */
    @Override
    public final String getLogSourceName()
    {
        // This method is final so that log output always carries the current display name,
        // including after setName.
        return(mName);
    }

    /**
     * Returns an array of all of the logic's comms, or <code>null</code>
     * if the logic has no comms.
     *
     *@return
     */
    protected abstract IAsyncComms[] getAsyncComms();

    /**
     * Returns an array of all of the logic's request handlers, or <code>null</code>
     * if the logic has no request handlers.
     *
     *@return
     */
    protected abstract RequestHandler[] getRequestHandlers();
    
    /**
     * Returns an array of all of the logic's children, or <code>null</code>
     * if the logic has no children.
     *
     *@return
     */
    protected abstract AbstractLogic[] getChildLogics();
    
    /**
     * Dumps the state of the logic. 
     *
     *@param os
     */
    public void dumpState(PrintStream os)
    {
        dumpState(os, "");
    }
    
    /**
     * Dumps a summary of the logic's state all on one line.
     * 
     *@param os
     *@param indent
     */
    public void dumpSummary(PrintStream os, String indent)
    {
        os.println(indent + mName);
    }

    /**
     * Dumps the state of the logic, including child logics. 
     *
     *@param os
     *@param indent
     */
    public void dumpState(PrintStream os, String indent)
    {
        // dumpSummary is overridable, so stateful subclasses add their current state to this first
        // line.
        dumpSummary(os, indent);
        
        // print all of the comms statuses
        IAsyncComms[] comms = getAsyncComms();
        // Each comms slot is labelled with the FEATURE_NAMES entry at the same index, so the comms
        // array must not be longer than FEATURE_NAMES. Null slots print as NULL rather than being
        // skipped.
        if (comms != null)
        {
            for (int index = 0; index < comms.length; index ++)
            {
                if (comms[index] != null)
                {
                    os.println(
                        indent +
                        "  " +
                        IControllerConstants.FEATURE_NAMES[index]+".comms" +
                        "="+comms[index].getName()+
                        " active="+comms[index].getActiveRequests()+
                        "/"+comms[index].getMaxRequests()
                    );
                }
                else
                {
                    os.println(
                        indent +
                        "  " +
                        IControllerConstants.FEATURE_NAMES[index]+".comms=NULL"
                    );
                }
            }
        }
        
        // print all of the request states
        RequestHandler[] requestHandlers = getRequestHandlers();
        if (requestHandlers != null)
        {
            for (int index = 0; index < requestHandlers.length; index ++)
            {
                if (requestHandlers[index] != null)
                {
                    // getRequestState() and getError() are used directly as indexes, so each must
                    // stay within REQUEST_STATE_NAMES and REQUEST_ERROR_NAMES.
                    os.println(
                        indent +
                        "  " +
                        requestHandlers[index].getLogSourceName()+
                        " state="+
                        RequestHandler.REQUEST_STATE_NAMES[requestHandlers[index].getRequestState()] +
                        " error="+
                        RequestHandler.REQUEST_ERROR_NAMES[requestHandlers[index].getError()]
                    );
                }
                else
                {
                    os.println(
                        indent +
                        "  " +
                        "null"
                    );
                }
            }
        }
        
        // ask each child to do the same
        AbstractLogic[] children = getChildLogics();
        // A null array means no children, but the entries themselves are not null-checked, so
        // every element must be a logic. Each level of the tree adds two spaces of indent.
        if (children != null)
        {
            for (int index = 0; index < children.length; index ++)
            {
                children[index].dumpState(os, indent +"  ");
            }
        }
    }
}
