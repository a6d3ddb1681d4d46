/*
 * Declares string constants naming kinds of update: reset, state, added, replaced, removed and
 * modified.
 */
package com.quavetor.util;

public interface IUpdateConstants
{
    //
    // Constants
    //
    
    public final static String UPDATE_TYPE_RESET = "reset";
    /**
     * IObservableMap.Update compares these by reference, so pass the constants rather than equal
     * literals.
     */
    public final static String UPDATE_TYPE_STATE = "state";
    /**
     * These are compile-time constants, so callers hold copies of the values and must be
     * recompiled if one changes.
     */
    public final static String UPDATE_TYPE_ADDED = "added";
    public final static String UPDATE_TYPE_REPLACED = "replaced";
    public final static String UPDATE_TYPE_REMOVED = "removed";
    public final static String UPDATE_TYPE_MODIFIED = "modified";
    /**
     * Java interns equal constant strings, so each short name here is the same object as its
     * UPDATE_TYPE_ counterpart.
     */
    public final static String ADDED = "added";
    public final static String REPLACED = "replaced";
    public final static String REMOVED = "removed";
    public final static String RESET = "reset";

}
