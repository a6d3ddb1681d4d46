package com.quavetor.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

/**
 * Sorted version of the ObservableList that orders elements
 * using binary search during add
 *
 * @param <E> type of list
 */
public class ObservableSortedList<E> extends DefaultObservable implements IObservableList<E> {

	/**
	 * Elements live in an ObservableList whose events are forwarded. Every change must keep it
	 * ordered by mComparator, because contains, indexOf and remove use binary search.
	 */
	private ObservableList<E> mSortedList = new ObservableList<E>();
	private List<E> mReadOnlyList = Collections.unmodifiableList(mSortedList);
	private Comparator<? super E> mComparator;

	/**
	 * Construct sorted list that uses comparable elements
	 */
	public ObservableSortedList() {
		this(new Comparator<E>() {
			@Override
			public int compare(E o1, E o2) {
				// use natural ordering or fall back to hash codes
				if (o1 instanceof Comparable) {
					// Natural order applies when the first element is Comparable; compareTo then
					// receives the second element as is. Otherwise the hash codes are compared,
					// with null counting as 0.
					return ((Comparable) o1).compareTo(o2);
				} else {
					int o1Hash = o1 != null ? o1.hashCode() : 0;
					int o2Hash = o2 != null ? o2.hashCode() : 0;
					return Integer.compare(o1Hash, o2Hash);
				}
			}
		});
	}

	/**
	 * Construct sorted list with given comparator
	 *
	 * @param comparator to use
	 */
	public ObservableSortedList(Comparator<? super E> comparator) {
		mComparator = comparator;
		mSortedList.addObserver(new IObserver() {
			{
				Objects.requireNonNull(ObservableSortedList.this);
			}

			@Override
			public void update(IObservable o, Object arg) {
				// The inner list's event is passed on unchanged, so observers see the same
				// indices.
				notifyObservers(arg);
			}
		});
	}



	private int findInsertionPoint(E e) {
		@SuppressWarnings("unchecked")
		int index = Collections.binarySearch((List<? extends E>)this, e, mComparator);
		// A miss returns -(insertion point) - 1. Inserting 4 into [1,3,5] returns -3, which gives
		// position 2. On a hit the element goes at the matching index, next to its equal.
		if (index >= 0) {
			return index;
		} else {
			// use formula described in binarySearch description (-(insertion_point) - 1)
			// 1) remove sign
			// 2) add/subtract 1 (now it becomes index of element that is bigger)
			return -index - 1;
		}
	}

	// implementation of List<E>
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean add(E e) {
		int insertionPoint = findInsertionPoint(e);
		mSortedList.add(insertionPoint, e);
		return true;
	}

	@Override
	public void add(int index, E element) {
		// An indexed add is allowed only where the element keeps the order. Otherwise it throws
		// IllegalArgumentException.
		addAll(index, Arrays.asList(element));
	}


	@Override
	public boolean addAll(Collection<? extends E> collection) {
		// Each item is placed by its own binary search, so the collection need not be sorted.
		// Returns true even when it is empty.
		mSortedList.ensureCapacity(mSortedList.size() + collection.size());
		// need to insert one by one as we cannot just inset at certain index
		for (E item : collection) {
			add(item);
		}
		return true;
	}


	// inserts the collection at the given index only if the list stays ordered,
	// otherwise throws IllegalArgumentException

	@Override
	public boolean addAll(int index, Collection<? extends E> collection) {
		// index == size() is allowed and means append.
		if (index < 0 || index > size()) {
			throw new IllegalArgumentException();
		}

		// do we have any elements to add
		if (collection.size() > 0) {

			// A neighbour is checked only if it exists. There is none on the left at 0 and none on
			// the right at size().
			boolean checkBefore = index > 0;
			boolean checkAfter = index < size();
			// check that the elements keep the list ordered
			Iterator<? extends E> it = collection.iterator();
			E previousElement = null;
			E currentElement = null;

			// compare collection elements to each other
			// note we use first element to initialize previous element
			// it does not change ordered check of collection elements
			currentElement = it.next();
			// The first element seeds previousElement, so the loop below compares from the second
			// element on. Inserting [2,4] at 1 into [1,5] checks 1<=2, 2<=4 and 4<=5. Equal values
			// pass.
			previousElement = currentElement;
			// before
			if (checkBefore) {
				previousElement = mSortedList.get(index - 1);  // Evenly ordered check is the same for [... element -1, element 0, ...] 
				if (mComparator.compare(previousElement, currentElement) > 0) {
					throw new IllegalArgumentException();
				}
				previousElement = currentElement; // and so on
			}
			// collection
			while (it.hasNext()) {
				currentElement = it.next();
				if (mComparator.compare(previousElement, currentElement) > 0) {
					throw new IllegalArgumentException();    
				}
				previousElement = currentElement; // and so on
			}
			// after
			if (checkAfter) {
				// The last new element must not exceed the element now at index, which will follow
				// it.
				currentElement = mSortedList.get(index); // Evenly ordered check is the same for [... element last, element last+1, ...]  
				if (mComparator.compare(previousElement, currentElement) > 0) {
					throw new IllegalArgumentException();
				}
			}

			// insert
			return mSortedList.addAll(index, collection);
		} else {
			// An empty collection changes nothing, returns false and fires no event.
			return false;
		}
	}

	@Override
	public void clear() {
		mSortedList.clear();
	}

	@Override
	public boolean isEmpty() {
		return mReadOnlyList.isEmpty();
	}

	@Override
	public boolean contains(Object o) {
		@SuppressWarnings("unchecked")
		int index = Collections.binarySearch((List<? extends E>)this, (E) o, mComparator);
		return index >= 0;
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return mReadOnlyList.containsAll(c);
	}

	@Override
	public boolean equals(Object o) {
		return mReadOnlyList.equals(o);
	}

	@Override
	public E get(int index) {
		return mReadOnlyList.get(index);
	}

	@Override
	public int hashCode() {
		return mReadOnlyList.hashCode();
	}

	@Override
	public int indexOf(Object o) {
		@SuppressWarnings("unchecked")
		int index = Collections.binarySearch((List<? extends E>) this, (E) o, mComparator);
		if (index >= 0) { 
			return index;
		}
		return -1;
	}

	@Override
	public Iterator<E> iterator() {
		return mReadOnlyList.iterator();
	}

	@Override
	public int lastIndexOf(Object o) {
		// Unlike indexOf, this is a linear scan using equals().
		return mReadOnlyList.lastIndexOf(o);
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
		// The inner list fires the removal event, and the observer forwards it.
		return mSortedList.remove(index);
	}

	@Override
	public boolean remove(Object o) {
		@SuppressWarnings("unchecked")
		int index = Collections.binarySearch((List<? extends E>) this, (E) o, mComparator);
		if (index >= 0) { 
			remove(index);
			return true;
		}
		return false;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean change = false;
		for (Object item: c) {
			while (remove(item)) {
				change = true;
			}
		}
		return change;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		boolean modified = false;
		for (int i = 0; i < mSortedList.size(); ) {
			// i advances only when the element is kept. Each removal fires its own event.
			if(!c.contains(mSortedList.get(i))) {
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
		// by checking if would we be still ordered
		if (index < 0 || index > size()) {
			throw new IllegalArgumentException();
		}
		// The new value must sit between its neighbours, and equal values are allowed. In [1,3,5],
		// set(1,0) fails because 1 > 0, and set(1,5) passes.
		if (index > 0 && mComparator.compare(get(index - 1), element) > 0) {
			throw new IllegalArgumentException();
		}
		if (index < size() - 1 && mComparator.compare(element, get(index + 1)) > 0) {
			throw new IllegalArgumentException();
		}

		return mSortedList.set(index, element);
	}

	@Override
	public int size() {
		return mReadOnlyList.size();
	}

	@Override
	public List<E> subList(int fromIndex, int toIndex) {
		return mReadOnlyList.subList(fromIndex, toIndex);
	}

	@Override
	public Object[] toArray() {
		return mReadOnlyList.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return mReadOnlyList.toArray(a);
	}

	protected void fireIntervalAdded(int index0, int index1) {
		// These fire on this list directly. Changes to the inner list are already forwarded by the
		// observer.
		notifyObservers(new ObservableListEvent(IObservableListEvent.EventType.RANGE_ADDED, index0, index1));
	}

	protected void fireIntervalRemoved(int index0, int index1) {
		notifyObservers(new ObservableListEvent(IObservableListEvent.EventType.RANGE_REMOVED, index0, index1));
	}

	public void fireIntervalChanged(int index0, int index1) {
		notifyObservers(new ObservableListEvent(IObservableListEvent.EventType.RANGE_CHANGED, index0, index1));
	}

	// test only
	public static void main(String [] args) {
		// Each "Expected Exception" marks a rejected out-of-order change. An IllegalStateException
		// means a check let one through.
		ObservableSortedList<Integer> intList = new ObservableSortedList<Integer>();
		intList.add(1);
		intList.add(3);
		intList.add(5);

		try {
			intList.set(1, 0);
			throw new IllegalStateException();
		} catch( IllegalArgumentException ex) {
			System.out.println("Expected Exception");
		}

		intList.set(0, 1);
		intList.set(1, 1);
		intList.set(1, 2);
		intList.set(1, 3);
		intList.set(1, 4);
		intList.set(1, 5);
		// At the last index the right-neighbour check is skipped, so only the left neighbour
		// applies.
		intList.set(intList.size() - 1, 5);

		try {
			intList.set(1, 6);
			throw new IllegalStateException();
		} catch( IllegalArgumentException ex) {
			System.out.println("Expected Exception");
		}

		intList.clear();
		intList.add(0, 3);
		intList.add(0, 1);
		intList.add(2, 5);

		// using add to add 0 in the middle
		try {
			intList.add(1, 0);
			throw new IllegalStateException();
		} catch( IllegalArgumentException ex) {
			System.out.println("Expected Exception");
		}

		// using add to add 0 to the end
		try {
			intList.add(3, 0);
			throw new IllegalStateException();
		} catch( IllegalArgumentException ex) {
			System.out.println("Expected Exception");
		}

		// using add to add 6 in the middle should throw
		try {
			intList.add(2, 6);
			throw new IllegalStateException();
		} catch( IllegalArgumentException ex) {
			System.out.println("Expected Exception");
		}

		// using add to add 6 to the start should throw
		try {
			intList.add(0, 6);
			throw new IllegalStateException();
		} catch( IllegalArgumentException ex) {
			System.out.println("Expected Exception");
		}
	}

}
