/*
 * Filters Swing table rows by the notification held in each row's last column. With the log-level
 * type, a row is kept when its severity is at most the filter value; with the event-type type, a
 * row is kept when its type equals the filter value. RowFilter.include and IFilter.matches run the
 * same test.
 */
package com.quavetor.gui.filter;

import com.quavetor.app.INotification;
import com.quavetor.filter.IFilter;

import javax.swing.RowFilter;

@SuppressWarnings("unchecked")
public class IRowFilter extends RowFilter implements IFilter
{
    public static final int FILTER_BY_LOG_LEVEL = 0;
    public static final int FILTER_BY_EVENT_TYPE = 1;

    private int mFilterType;
    private int mFilterValue;
    
    public IRowFilter(int type,int filterValue)
    {
        mFilterType = type;
        mFilterValue = filterValue;
    }

    @Override
    public String getName() {
        return "RowFilter";
    }

    public int getType() {
        return mFilterType;
    }

    @Override
    public String getDescription() {
        return "RowFilter";
    }

    /**
     * Any filter type other than the two constants leaves result false, so every row is hidden.
     * Example: a log-level filter value of 2 keeps severities 0, 1 and 2 and drops 3.
     */
    @Override
    public boolean matches(Object aValue) {
        boolean result = false;
        Entry e = (Entry) aValue;
        INotification lNot = (INotification) e.getValue(e.getValueCount()-1);
        
        if(mFilterType == FILTER_BY_LOG_LEVEL) {
            if(lNot.getSeverity()<= mFilterValue) {
                result = true;
            } 
        } else if(mFilterType == FILTER_BY_EVENT_TYPE) {
            if(lNot.getType()== mFilterValue) {
                result = true;
            } 
            
        }
        
        return result;
    }
    
    @Override
    public boolean include(Entry aValue) {
        return matches(aValue);
    }
    
    public void setFilterValue(int aFilterValue)
    {
        if(mFilterValue != aFilterValue)
        {
            mFilterValue = aFilterValue;
        }
    }
}
