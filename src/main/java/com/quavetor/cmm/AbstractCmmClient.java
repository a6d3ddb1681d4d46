package com.quavetor.cmm;

import com.quavetor.client.AbstractAsyncClient;
import com.quavetor.exception.QuavetorException;
import com.quavetor.select.IEventDispatcher;
import com.quavetor.util.AbstractSchedulable;

import java.util.ArrayList;

/**
 * Holds the last reported CMM process, info, options and state. Subclasses update them through the
 * protected setters, which notify CMM listeners only for options and state.
 */
public abstract class AbstractCmmClient extends AbstractAsyncClient implements ICmmClient {

    /** cmm factory. */
    private ICmmFactory        mCmmFactory;

    /** list of Cmm client listeners. */
    private ArrayList           mCmmClientListeners;

    /** cmm process information. */
    private CmmProcess          mProcess;

    /** cmm Information. */
    private CmmInfo             mInfo;

    /** cmm options. */
    private CmmOptions          mOptions;

    /** cmm state. */
    private CmmState            mState;

    /**
     * Does a safe comparison and returns true if the given objects are equal or are both null.
     * 
     * @param o1
     *            first object to compare
     * @param o2
     *            the other object to compare
     * @return true if both objects are equal or both null
     */
    public static boolean safeEquals (Object o1, Object o2) {

        // Null equals null, null never equals a non-null value, and otherwise o1.equals decides.
        if (o1 == null && o2 == null) {
            return true;
        }

        if (o1 != null && o2 != null) {
            return o1.equals(o2);
        }
        return false;
    }

    /**
     * AbstractCmmClient constructor.
     * 
     * @param name
     *            the name
     * @param factory
     *            the cmm factory
     * @param dispatcher
     *            the dispatcher
     * @param handler
     *            the throwable handler
     * @throws QuavetorException
     */
    protected AbstractCmmClient (String name,
                                 ICmmFactory factory,
                                 IEventDispatcher dispatcher,
                                 AbstractSchedulable.IThrowableHandler handler) throws QuavetorException {
        // The request pool starts with one request. It can only be enlarged while disconnected.
        super(name, 1 /* default */, dispatcher, handler);
        mCmmFactory = factory;
        mCmmClientListeners = new ArrayList();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.cmm.ICmmClient#getCmmFactory()
     */
    public ICmmFactory getCmmFactory () {
        return mCmmFactory;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.cmm.ICmmClient#addCmmClientListener(com.quavetor.cmm.ICmmClientListener)
     */
    public void addCmmClientListener (ICmmClientListener listener) {
        mCmmClientListeners.add(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.cmm.ICmmClient#removeCmmClientListener(com.quavetor.cmm.ICmmClientListener)
     */
    public void removeCmmClientListener (ICmmClientListener listener) {
        mCmmClientListeners.remove(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.cmm.ICmmClient#getProcess()
     */
    public CmmProcess getProcess () {
        return mProcess;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.cmm.ICmmClient#getSystemInfo()
     */
    public CmmInfo getSystemInfo () {
        return mInfo;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.cmm.ICmmClient#getSystemOptions()
     */
    public CmmOptions getSystemOptions () {
        return mOptions;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.cmm.ICmmClient#getSystemState()
     */
    public CmmState getSystemState () {
        return mState;
    }

    /**
     * Sets the process.
     * 
     * @param process
     *            the new process
     */
    protected void setProcess (CmmProcess process) {
        // Process and info are replaced without comparison, and no listener is told.
        mProcess = process;
    }

    /**
     * Sets the system info.
     * 
     * @param info
     *            the new system info
     */
    protected void setSystemInfo (CmmInfo info) {
        mInfo = info;
    }

    /**
     * Sets the system options.
     * 
     * @param options
     *            the new system options
     */
    protected void setSystemOptions (CmmOptions options) {
        // An equal value, or null replacing null, does nothing, so listeners only hear of real
        // changes. For options, equal means the same interfaces in the same order.
        if (safeEquals(mOptions, options)) {
            return;
        }

        // The field is set before listeners run, so getSystemOptions inside a callback returns the
        // new value.
        mOptions = options;

        for (int i = 0; i < mCmmClientListeners.size(); ++i) {
            ICmmClientListener listener = (ICmmClientListener) mCmmClientListeners.get(i);
            listener.cmmOptionsChanged(this);
        }
    }

    /**
     * Sets the system state.
     * 
     * @param state
     *            the new system state
     */
    protected void setSystemState (CmmState state) {
        // Unchanged state, judged by equals, triggers no callbacks.
        if (safeEquals(mState, state)) {
            return;
        }

        // Set before notifying, so getSystemState inside cmmStateChanged returns the new value.
        mState = state;

        for (int i = 0; i < mCmmClientListeners.size(); ++i) {
            ICmmClientListener listener = (ICmmClientListener) mCmmClientListeners.get(i);
            listener.cmmStateChanged(this);
        }
    }
}
