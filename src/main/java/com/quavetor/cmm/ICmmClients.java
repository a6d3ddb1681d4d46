package com.quavetor.cmm;

import com.quavetor.util.IObservable;
import com.quavetor.util.IUpdateConstants;

/**
 * Represents the set of ICmmClient objects that are available, each marked as local or global, along with the
 * currently selected entry.
 */
public interface ICmmClients extends IObservable, IUpdateConstants
{
    /**
     * @return the local client, if any.
     */
    public ICmmClient getLocalClient();

    /**
     * @return the global client, if any.
     */
    public ICmmClient getGlobalClient();
    
    /**
     * @return an entry out of this collection that has been selected.  May be null.
     */
    public IEntry getSelection();
    
    /**
     * @return the ICmmClient object of the entry returned by getSelection()
     */
    public ICmmClient getSelectedClient();
    
    /**
     * @return true if the global option is selected.  Meaningless if selectedClient is null.
     */
    public boolean isSelectionGlobal();
    
    /**
     * @return the number of entry objects contained in this set.
     */
    public int numEntries();
    
    /**
     * @return the IEntry at the given index
     */
    public IEntry entryAtIndex( int index );

    /**
     * Inner interface for each entry in a given ICmmClients set.
     */
    public interface IEntry
    {
        /**
         * @return true if this represents the global settings endpoint, false if this represents the local settings endpoint.
         */
        public boolean isGlobal();
        
        /**
         * @return the client session enabling remote control of this endpoint.
         */
        public ICmmClient getClient();
    }
}
