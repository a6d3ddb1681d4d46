/*
 * Serves as a Swing ListModel that is also a java.util.List, with all storage kept in an
 * ObservableSortedList. Every List call is forwarded unchanged to that list, and the ListModel
 * methods reuse size and get. init registers an observer on the backing list that turns its range
 * events into the matching ListDataEvent fire calls with this model as source. Views therefore
 * learn of changes only through what the backing list reports, never directly from the mutator
 * methods here. Order, duplicates and the index ranges reported are all decided by the backing
 * list.
 */
package com.quavetor.gui.util;

import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ObservableListEvent;
import com.quavetor.util.ObservableSortedList;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.AbstractListModel;

public class SortedListModel<E> extends AbstractListModel<E> implements List<E>
{
	private static final long serialVersionUID = 1L;
	private ObservableSortedList<E> mSortedList;

	public SortedListModel()
	{
		mSortedList = new ObservableSortedList<E>();
		init();
	}

	/**
	 * The comparator is handed to the backing list, which applies the ordering.
	 */
	public SortedListModel(Comparator<E> comparator)
	{
		mSortedList = new ObservableSortedList<E>(comparator);
		init();
	}

	/**
	 * Both constructors must call this once, after mSortedList is assigned; without it views
	 * attached to the model would never be notified.
	 */
	private void init()
	{
		mSortedList.addObserver(new IObserver()
								{
									@Override
									public void update(IObservable o, Object arg)
									{
										// Notifications of any other kind are ignored.
										if (arg instanceof ObservableListEvent)
										{
											ObservableListEvent listEvent = (ObservableListEvent)arg;
											switch (listEvent.getEventType())
											{
												case RANGE_ADDED:
													// The two indexes are passed as given;
													// AbstractListModel treats them as an inclusive
													// range and does nothing when no listener is
													// registered.
													fireIntervalAdded(SortedListModel.this, listEvent.getIndex0(), listEvent.getIndex1());
													break;
												case RANGE_REMOVED:
													fireIntervalRemoved(SortedListModel.this, listEvent.getIndex0(), listEvent.getIndex1());
													break;
												case RANGE_CHANGED:
													fireContentsChanged(SortedListModel.this, listEvent.getIndex0(), listEvent.getIndex1());
													break;
												// Event types other than the three ranges produce no
												// notification.
												default:
													break;
											}
										}
									}
								});
	}

	@Override
	public int size()
	{
		return mSortedList.size();
	}

	@Override
	public boolean isEmpty()
	{
		return mSortedList.isEmpty();
	}

	@Override
	public boolean contains(Object o)
	{
		return mSortedList.contains(o);
	}

	@Override
	public Iterator<E> iterator()
	{
		return mSortedList.iterator();
	}

	@Override
	public Object[] toArray()
	{
		return mSortedList.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a)
	{
		return mSortedList.toArray(a);
	}

	@Override
	public boolean add(E e)
	{
		// Returns at once; any added-range notification comes from the backing list through the
		// observer.
		return mSortedList.add(e);
	}

	@Override
	public boolean remove(Object o)
	{
		return mSortedList.remove(o);
	}

	@Override
	public boolean containsAll(Collection<?> c)
	{
		return mSortedList.containsAll(c);
	}

	@Override
	public boolean addAll(Collection<? extends E> c)
	{
		return mSortedList.addAll(c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c)
	{
		// The index is forwarded as is; the backing list decides how it is used.
		return mSortedList.addAll(index, c);
	}

	@Override
	public boolean removeAll(Collection<?> c)
	{
		return mSortedList.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c)
	{
		return mSortedList.retainAll(c);
	}

	@Override
	public void clear()
	{
		mSortedList.clear();
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality and hashCode both come from the backing list, so the two stay consistent with
		// each other.
		return mSortedList.equals(o);
	}

	@Override
	public int hashCode()
	{
		return mSortedList.hashCode();
	}

	@Override
	public E get(int index)
	{
		return mSortedList.get(index);
	}

	@Override
	public E set(int index, E element)
	{
		return mSortedList.set(index, element);
	}

	@Override
	public void add(int index, E element)
	{
		mSortedList.add(index, element);
	}

	@Override
	public E remove(int index)
	{
		return mSortedList.remove(index);
	}

	@Override
	public int indexOf(Object o)
	{
		return mSortedList.indexOf(o);
	}

	@Override
	public int lastIndexOf(Object o)
	{
		return mSortedList.lastIndexOf(o);
	}

	@Override
	public ListIterator<E> listIterator()
	{
		// Iterators and sub-lists belong to the backing list, so changes made through them reach
		// views only if that list reports them.
		return mSortedList.listIterator();
	}

	@Override
	public ListIterator<E> listIterator(int index)
	{
		return mSortedList.listIterator(index);
	}

	@Override
	public List<E> subList(int fromIndex, int toIndex)
	{
		return mSortedList.subList(fromIndex, toIndex);
	}

	/**
	 * The ListModel accessors go through size and get, so views and List callers see the same
	 * contents.
	 */
	@Override
	public int getSize()
	{
		return size();
	}

	@Override
	public E getElementAt(int index)
	{
		return get(index);
	}
}
