/*
 * Adds a single integer state, with one name per state, to the logic tree, and runs subclass exit
 * and enter hooks around each change. toLogicState logs and calls exitLogicState while the old
 * state is still current, then switches the value and calls enterLogicState, so each hook reads
 * the state it concerns through getLogicState. A flag marks the change as in progress for its
 * whole duration, and the dump header adds the current state name.
 */
package com.quavetor.dante.logic;

import com.quavetor.dante.IDanteConstants;
import com.quavetor.util.Log;

import java.io.PrintStream;

public abstract class AbstractStatefulLogic extends AbstractLogic implements Log.ISource, IDanteConstants
{
    /**
     * The current state.
     */
    private int mLogicState;
    /**
     * Indexed by state number; init asserts that the initial state is a valid index into it.
     */
    private String[] mStateNames;
    
    /**
     * True only while toLogicState runs; it is cleared in a finally block, so an exception from a
     * hook does not leave it set.
     */
    private boolean mChangingState;

    public AbstractStatefulLogic( ILogicApplication application, String name, String[] stateNames, int logicState )
    {
        super( application, name );
        init( stateNames, logicState );
    }

    public AbstractStatefulLogic( AbstractLogic parentLogic, String name, String[] stateNames, int logicState )
    {
        super( parentLogic, name );
        init( stateNames, logicState );
    }
    
    /**
     * Shared by both constructors; the assertions only run when assertions are enabled, so
     * otherwise bad input is not rejected here.
     */
    private void init( final String[] stateNames, int logicState )
    {
        mStateNames = stateNames;
        mLogicState = logicState;
        assert( mStateNames != null );
        assert( mStateNames.length > 0 );
        assert( mLogicState >= 0 );
        assert( mLogicState < mStateNames.length );
    }
    
    /**
     * Get the current logic state.
     */
    public int getLogicState()
    {
        return mLogicState;
    }

    /**
     * Returns true if some state change is in progress.
     */
    public boolean isChangingState()
    {
        return mChangingState;
    }

    /**
     * Change the logic state
     */
    public void toLogicState( int logicState )
    {
        // Asking for the current state is a no-op: no hook runs and nothing is logged.
        if ( mLogicState == logicState )
        {
            return;
        }
        // A state change started from inside an exit or enter hook fails this check when
        // assertions are on.
        assert( mChangingState == false );
        mChangingState = true;
        try
        {
            mLog.log( Log.INFO, this, "exiting state " + mStateNames[ mLogicState ] );
            exitLogicState();
            mLog.log( Log.INFO, this, "exited state " + mStateNames[ mLogicState ] );
            // The value changes between the two hooks, so exitLogicState sees the old state and
            // enterLogicState the new one; if exitLogicState throws, the old state is kept.
            mLogicState = logicState;
            mLog.log( Log.INFO, this, "entering state " + mStateNames[ mLogicState ] );
            enterLogicState();
            mLog.log( Log.INFO, this, "entered state " + mStateNames[ mLogicState ] );
        }
        finally
        {
            mChangingState = false;
        }
    }

    /**
     * State-specific code to exit the current state.
     */
    protected abstract void exitLogicState();

    /**
     * State-specific code to enter the current new state.
     */
    protected abstract void enterLogicState();
    
    /**
     * Routes through the two-argument overload, so the state-aware summary below heads the dump.
     */
    public void dumpState( PrintStream ps )
    {
        dumpState( ps, "" );
    }

    /**
     * Every dump of this unit then starts with a line such as "name state=Active", using the name
     * table supplied at construction.
     */
    public void dumpSummary( PrintStream ps, String indent )
    {
        ps.println( indent + getName() + " state=" + mStateNames[ mLogicState ] );
    }
}
