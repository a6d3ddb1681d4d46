package com.quavetor.cmm;

/**
 * Listener interface for changes reported by CMM client objects.
 */
public interface ICmmClientListener
{
    /**
     * Handle a notification that CMM configuration options have changed.
     */
    public void cmmOptionsChanged( ICmmClient client );
    
    /**
     * Handle a notification that CMM operational state has changed.
     */
    public void cmmStateChanged( ICmmClient client );
}
