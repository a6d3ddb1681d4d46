/*
 * Keeps elements in a private ArrayList and, after changes, sends observers an ObservableListEvent
 * naming the change type and the inclusive index range affected. Single adds go through add(int,
 * E), and removal by object, removeAll and retainAll go through remove(int), so those report one
 * index per event. Reads delegate to the backing list, while iterators come from an unmodifiable
 * view, so they cannot alter elements without an event.
 */
package com.quavetor.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * List that is observable extending the Observable functionality
 * @param <E> type of list
 */
public class ObservableList<E> extends DefaultObservable implements IObservableList<E> {

	private ArrayList<E> mListImpl = new ArrayList<E>();
	/**
	 * Shares the backing list rather than copying it, so the view always shows current contents.
	 */
	private List<E> mReadOnlyList = Collections.unmodifiableList(mListImpl);

	public ObservableList() {
		super();
	}

	/**
	 * @see java.util.ArrayList#ensureCapacity(int)
	 */
	public void ensureCapacity(int minCapacity) {
		mListImpl.ensureCapacity(minCapacity);
	}

	// implementation of List<E> 
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean add(E element) {
		// Appending fires RANGE_ADDED for the single index size() held before the add.
		add(mListImpl.size(), element);
		return true;
	}

	@Override
	public void add(int index, E element) {
		mListImpl.add(index, element);
		fireIntervalAdded(index, index);
	}

	@Override
	public boolean addAll(Collection<? extends E> collection) {
		int index = mListImpl.size();
		// ArrayList.addAll returns false for an empty collection, so no event goes out; adding 3
		// items to 5 reports indexes 5 to 7.
		if(mListImpl.addAll(index, collection)) {
			fireIntervalAdded(index, (index + collection.size() - 1));
			return true;
		}
		return false;
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> collection) {
		mListImpl.ensureCapacity(mListImpl.size() + collection.size());
		mListImpl.addAll(index, collection);
		// Inserting 2 items at index 1 reports the range 1 to 2.
		fireIntervalAdded(index, index + collection.size() - 1);
		return true;
	}

	@Override
	public void clear() {
		// Size is read first because the cleared range 0 to size-1 is reported afterwards;
		// clearing an empty list fires nothing.
		int size = mListImpl.size();
		mListImpl.clear();
		if (size > 0) { 
			fireIntervalRemoved(0, size - 1);
		}
	}

	@Override
	public boolean isEmpty() {
		return mListImpl.isEmpty();
	}

	@Override
	public boolean contains(Object o) {
		return mListImpl.contains(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return mListImpl.containsAll(c);
	}

	@Override
	public boolean equals(Object o) {
		return mListImpl.equals(o);
	}

	@Override
	public E get(int index) {
		return mListImpl.get(index);
	}

	@Override
	public int hashCode() {
		return mListImpl.hashCode();
	}

	@Override
	public int indexOf(Object o) {
		return mListImpl.indexOf(o);
	}

	@Override
	public Iterator<E> iterator() {
		return mReadOnlyList.iterator();
	}

	@Override
	public int lastIndexOf(Object o) {
		return mListImpl.lastIndexOf(o);
	}

	@Override
	public ListIterator<E> listIterator() {
		return mReadOnlyList.listIterator();
	}

	@Override
	public ListIterator<E> listIterator(int index) {
		return mReadOnlyList.listIterator(index);
	}

	@Override
	public E remove(int index) {
		E element = mListImpl.remove(index);
		// The event follows the removal, so observers already see the shifted list.
		fireIntervalRemoved(index, index);
		return element;
	}

	@Override
	public boolean remove(Object o) {
		if (o == null) {
			// Null is matched by identity, other values by equals; only the first match is
			// removed.
			for (int index = 0; index < mListImpl.size(); index++) {
				if (mListImpl.get(index) == null) {
					remove(index);
					return true;
				}
			}
		} else {
			for (int index = 0; index < mListImpl.size(); index++) {
				if (o.equals(mListImpl.get(index))) {
					remove(index);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean change = false;
		for (Object item: c) {
			// Each call removes one occurrence, so remove is repeated until no match is left.
			while (remove(item)) {
				change = true;
			}
		}
		return change;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		boolean modified = false;
		// The index advances only for kept elements, because each removal shifts the next element
		// into position i.
		for (int i = 0; i < mListImpl.size(); ) {
			if(!c.contains(mListImpl.get(i))) {
				remove(i);
				modified = true;
			} else {
				i++;
			}
		}
		return modified;
	}

	@Override
	public E set(int index, E element) {
		E oldValue = mListImpl.set(index, element);
		// Replacement reports RANGE_CHANGED for that one index, not a remove and add.
		fireIntervalChanged(index, index);
		return oldValue;
	}

	@Override
	public int size() {
		return mListImpl.size();
	}

	@Override
	public List<E> subList(int fromIndex, int toIndex) {
		return mListImpl.subList(fromIndex, toIndex);
	}

	@Override
	public Object[] toArray() {
		return mListImpl.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return mListImpl.toArray(a);
	}

	/**
	 * Both index arguments are inclusive, so a one-element change passes the same index twice.
	 */
	protected void fireIntervalAdded(int index0, int index1) {
		notifyObservers(new ObservableListEvent(IObservableListEvent.EventType.RANGE_ADDED, index0, index1));
	}

	protected void fireIntervalRemoved(int index0, int index1) {
		notifyObservers(new ObservableListEvent(IObservableListEvent.EventType.RANGE_REMOVED, index0, index1));
	}

	public void fireIntervalChanged(int index0, int index1) {
		notifyObservers(new ObservableListEvent(IObservableListEvent.EventType.RANGE_CHANGED, index0, index1));
	}

	@Override
	public String toString() {
		return mListImpl.toString();
	}

}
