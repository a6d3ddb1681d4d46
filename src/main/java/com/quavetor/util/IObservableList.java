/*
 * List that is also observable; its events report a type (range added, removed or changed) and two
 * indices.
 */
package com.quavetor.util;

import java.util.List;

public interface IObservableList<T> extends IObservable, List<T> {
    
    public interface IObservableListEvent {
        EventType getEventType();
        int getIndex0();
        int getIndex1();
        
        public enum EventType {
            RANGE_ADDED,
            RANGE_REMOVED,
            RANGE_CHANGED
        }
    }
    
}
