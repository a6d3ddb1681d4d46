package com.quavetor.controller.logic;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.controller.IControllerConstants;
import com.quavetor.util.Log;

import java.io.PrintStream;

/**
 * Abstract implementation of a stateful logic component.
 *  
 */
public abstract class AbstractStatefulLogic
extends AbstractLogic
implements Log.ISource, IControllerConstants
{
    /*************************** VARIABLES ****************************/
    
    /**
     * The display names for each of the logic's states.
     */
    private String[] mStateNames;
    
    /**
     * The logic's state.
     */
    private int mLogicState;
    
    /**
     * True if the logic is in the middle of changing states. 
     */
    private boolean mChangingState;

    /*************************** METHODS ******************************/
    /**
     * Class constructor.
     *
     *@param application
     *@param name
     *@param stateNames
     *@param initialState
     */
    public AbstractStatefulLogic(
        ControllerApplication application,
        String name,
        String[] stateNames,
        int initialState)
    {
        super(application, name);
        init(stateNames, initialState);
    }

    /**
     * Class constructor.
     *
     *@param parent
     *@param name
     *@param stateNames
     *@param initialState
     */
    public AbstractStatefulLogic(
        AbstractLogic parent,
        String name,
        String[] stateNames,
        int initialState)
    {
        super(parent, name);
        init(stateNames, initialState);
    }

    /**
     * Class initialization.
     * 
     *@param stateNames
     *@param initialState
     */
    private void init(String[] stateNames, int initialState)
    {
        mStateNames = stateNames;
        mLogicState = initialState;
        
        // These checks run only with assertions enabled. Otherwise an out-of-range initial state
        // surfaces later, when a state name is looked up.
        assert(mStateNames != null);
        assert(mStateNames.length > 0);
        assert(mLogicState >= 0);
        assert(mLogicState <mStateNames.length);
    }

    /**
     * Returns the logic's state.
     *
     *@return
     */
    public int getLogicState()
    {
        return(mLogicState);
    }
    
    /**
     * Returns true if the logic is in the middle of changing states. 
     *
     *@return
     */
    public boolean isChangingState()
    {
        return(mChangingState);
    }

    /**
     * Moves the logic to the specified state: exitLogicState() is called
     * for the current state, the state is updated and enterLogicState()
     * is called for the new state. Does nothing if the logic is already
     * in the specified state.
     *
     *@param state
     */
    public void toLogicState(int state)
    {
        // A request for the current state is ignored, and neither exitLogicState nor
        // enterLogicState runs.
        if (mLogicState == state)
        {
            // no need to switch
        }
        else
        {
            // Transitions must not nest. Calling toLogicState from within exitLogicState or
            // enterLogicState trips this assertion.
            assert(!mChangingState);
            mChangingState = true;
            try
            {
                // leave the current state
                mLog.log(
                    Log.WARNING,
                    this,
                    "exiting state "+
                    mStateNames[mLogicState]);
                // If exitLogicState throws, the state is left unchanged and the finally block
                // still clears the flag.
                exitLogicState();
                mLog.log(
                    Log.WARNING,
                    this,
                    "exited state "+
                    mStateNames[mLogicState]);
                
                // switch to the specified state
                mLogicState = state;
                
                // enter the new state
                mLog.log(
                    Log.WARNING,
                    this,
                    "entering state "+
                    mStateNames[mLogicState]);
                // If enterLogicState throws, the logic keeps the new state even though entering
                // did not complete.
                enterLogicState();
                mLog.log(
                    Log.WARNING,
                    this,
                    "entered state "+
                    mStateNames[mLogicState]);
            }
            finally
            {
                mChangingState = false;
            }
        }
    }
    
    /**
     * This method is called immediately before the logic changes
     * state.
     */
    protected abstract void exitLogicState();
    
    /**
     * This method is called immediately after exitLogicState() has
     * been called and the logic's state variable has been updated.
     */
    protected abstract void enterLogicState();
    
    /**
     * Dumps the state of the logic. 
     *@param os
     */
    @Override
    public void dumpState(PrintStream os)
    {
        String indent = "";
        dumpState(os, indent);
    }

    /**
     * Dumps a summary of the logic's state all on one line.
     * 
     *@param os
     *@param indent
     */
    @Override
    public void dumpSummary(PrintStream os, String indent)
    {
        // The current state must stay a valid index into the names given at construction.
        os.println(indent + getName() + " state="+mStateNames[mLogicState]);
    }
}
