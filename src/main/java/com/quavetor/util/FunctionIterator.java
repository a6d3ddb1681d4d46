/*
 * Iterator that lazily maps each element of another iterator through a function, with one function
 * call per next. remove keeps Iterator's default, which throws UnsupportedOperationException.
 */
package com.quavetor.util;

import java.util.Iterator;
import java.util.function.Function;

public class FunctionIterator<T, V> implements Iterator<V> {
    
    private Function<? super T, ? extends V> mFunction;
    private Iterator<T> mIterator;
    
    /**
     * Both constructors end with a source iterator; exhaustion and exceptions come from that
     * source.
     */
    public FunctionIterator (
            Iterator<T> iterator,
            Function<? super T, ? extends V> function) {
        mIterator = iterator;
        mFunction = function;
    }
    
    public FunctionIterator (
            Iterable<T> iterable,
            Function<? super T, ? extends V> function) {
        mIterator = iterable.iterator();
        mFunction = function;
    }
    
    @Override
    public boolean hasNext() {
        return mIterator.hasNext();
    }
    
    @Override
    public V next() {
        return mFunction.apply(mIterator.next());
    }
    
}
