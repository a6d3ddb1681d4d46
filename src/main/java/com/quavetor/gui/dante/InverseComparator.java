/*
 * Comparator that reverses the order of a wrapped comparator by negating each result it returns.
 */
package com.quavetor.gui.dante;

import java.util.Comparator;

public class InverseComparator<E> implements Comparator<E> {
    private Comparator<E> mComparator;

    public InverseComparator(Comparator<E> pComparator) {
        mComparator = pComparator;
    }

    public int compare(E o1, E o2) {
        return mComparator.compare(o1,o2) * -1;
    }
}
