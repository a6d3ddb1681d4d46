/*
 * Wraps the model's conmon server so that its start call runs on a worker thread while stop runs
 * on the caller's thread. mThread is the only shared state, and it alone decides whether start
 * spawns a new thread.
 */
package com.quavetor.controller.logic;

import com.quavetor.exception.QuavetorException;
import com.quavetor.client.IAsyncComms;
import com.quavetor.conmon.IConmonServer;
import com.quavetor.dante.logic.ILogicModel;
import com.quavetor.util.Log;

/**
 * Calls mServer.start(true) on a separate thread named ConmonServer. A second start does nothing
 * until stop, or a failed start, clears mThread.
 */
public class ConmonServerLogic extends AbstractLogic implements Runnable
{
	IConmonServer mServer;
	Thread mThread;
	
	public ConmonServerLogic(AbstractLogic parent, ILogicModel model)
	{
		super(parent, "ConmonServer");
		mServer = model.getConmonServer();
	}
	
	public void start()
	{
		if (mThread != null)
		{
			return;
		}
		
		mThread = new Thread(this, "ConmonServer");
		mThread.start();
	}
	
	@Override
	public void run()
	{
		try
		{
			mServer.start(true);
			
		}
		catch (QuavetorException ae)
		{
			mLog.log(Log.ERROR, this, "Conmon server failed to start: " + ae);
			// Only the thread that is still recorded may clear mThread. If stop and start ran
			// while this start was failing, clearing the field here would lose track of the newer
			// thread.
			if (mThread == Thread.currentThread())
			{
				mThread = null;
			}
		}
	}

	public void stop()
	{
		mServer.stop();
		// This does not wait for the worker thread; it only lets the next start create a fresh
		// one.
		mThread = null;
	}

	@Override
	protected IAsyncComms[] getAsyncComms()
	{
		return null;
	}

	@Override
	protected RequestHandler[] getRequestHandlers()
	{
		return null;
	}

	@Override
	protected AbstractLogic[] getChildLogics()
	{
		return null;
	}		
}
