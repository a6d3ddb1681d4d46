/*
 * Runs the conmon server on a thread of its own, as a logic with no children, request handlers or
 * async comms. A non-null mThread marks a started server, so start() spawns at most one thread
 * until stop() or a failed start clears it.
 */
package com.quavetor.dante.logic;

import com.quavetor.client.IAsyncComms;
import com.quavetor.conmon.IConmonServer;
import com.quavetor.exception.QuavetorException;
import com.quavetor.util.Log;

public class ConmonServerLogic extends AbstractLogic implements Runnable
{
    IConmonServer mServer;
    Thread mThread;
    
    public ConmonServerLogic( AbstractLogic parentLogic, ILogicModel model )
    {
        super( parentLogic, "ConmonServer" );
        mServer = model.getConmonServer();
    }
    
    public void start()
    {
        // Repeated calls do nothing while a thread is recorded.
        if ( mThread != null )
        {
            return;
        }
        mThread = new Thread( this, "ConmonServer" );
        mThread.start();
    }

    public void run()
    {
        try
        {
            mServer.start( true );
        }
        catch ( QuavetorException ae )
        {
            mLog.logThrowable( Log.ERROR, this, "Error starting conmon server", ae );
            // The check means a failing old thread cannot clear a newer thread recorded after
            // stop() and start().
            if ( mThread == Thread.currentThread() )
            {
                mThread = null;
            }
        }
    }

    public void stop()
    {
        mServer.stop();
        mThread = null;
    }
    
    protected IAsyncComms[] getAsyncComms()
    {
        return null;
    }
    
    protected RequestHandler[] getRequestHandlers()
    {
        return null;
    }
    
    protected AbstractLogic[] getChildLogics()
    {
        return null;
    }

}
