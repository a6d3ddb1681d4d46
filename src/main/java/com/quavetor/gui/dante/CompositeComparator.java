package com.quavetor.gui.dante;

import java.util.Comparator;
import java.util.List;

/** A comparator that composites the functionality of a list of comparators. */
public class CompositeComparator<E> implements Comparator<E>
{
    /**
     * Create a composite comparator using a list of comparators.
     * 
     * @param comparators The list of comparators.
     */
    public CompositeComparator(List<Comparator<E>> comparators)
    {
        // The list is kept as given, so later changes to it change the ordering.
        mComparators = comparators;
    }

    @Override
    public int compare(E o1, E o2)
    {
        // The first nonzero result decides, so earlier comparators take priority. An empty list
        // treats all elements as equal.
        for (Comparator<E> comp : mComparators)
        {
            int c = comp.compare(o1, o2);
            if (c != 0)
            {
                return c;
            }
        }
        
        return 0;
    }

    private List<Comparator<E>> mComparators;
}
