/*
 * Reads go straight to the backing ArrayList, while every change passes through set, add(int, E),
 * remove(int), addAll(int, Collection) or clear, each of which updates the list and then fires its
 * event. Iterators, sub-lists and the bulk removals use the inner AbstractList view, which sends
 * its writes back to those same outer methods.
 */
package com.quavetor.gui.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import javax.swing.AbstractListModel;

/**
 * A List kept in insertion order that doubles as a Swing ListModel. Each change fires the list
 * event for exactly the indices it touched, with this model as the event source.
 */
public class BasicListModel<E> extends AbstractListModel<E> implements List<E>, RandomAccess
{
	private static final long serialVersionUID = 1L;
	private final List<E> mList = new ArrayList<E>();

	// Iterators and sub-lists work through this view, so their changes fire events as well.
	private final List<E> mView = new AbstractList<E>()
	{
		@Override
		public E get(int index)
		{
			return mList.get(index);
		}

		@Override
		public int size()
		{
			return mList.size();
		}

		@Override
		public E set(int index, E element)
		{
			// View writes call back into the outer methods, so a change made through an iterator
			// or sub-list fires its event like a direct call.
			return BasicListModel.this.set(index, element);
		}

		@Override
		public void add(int index, E element)
		{
			BasicListModel.this.add(index, element);
		}

		@Override
		public E remove(int index)
		{
			return BasicListModel.this.remove(index);
		}
	};

	@Override
	public int size()
	{
		return mList.size();
	}

	@Override
	public boolean isEmpty()
	{
		return mList.isEmpty();
	}

	@Override
	public boolean contains(Object o)
	{
		return mList.contains(o);
	}

	@Override
	public Iterator<E> iterator()
	{
		return mView.iterator();
	}

	@Override
	public Object[] toArray()
	{
		return mList.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a)
	{
		return mList.toArray(a);
	}

	@Override
	public boolean add(E e)
	{
		// Appending goes through add(int, E), so a list of size 3 fires intervalAdded(3, 3).
		add(mList.size(), e);
		return true;
	}

	@Override
	public boolean remove(Object o)
	{
		// Only the first equal element is removed, and it goes through remove(int) so its event
		// fires.
		int index = mList.indexOf(o);
		if (index < 0)
		{
			return false;
		}
		remove(index);
		return true;
	}

	@Override
	public boolean containsAll(Collection<?> c)
	{
		return mList.containsAll(c);
	}

	@Override
	public boolean addAll(Collection<? extends E> c)
	{
		return addAll(mList.size(), c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c)
	{
		// An empty collection makes ArrayList.addAll return false, so no event with the inverted
		// range index..index-1 is fired.
		if (!mList.addAll(index, c))
		{
			return false;
		}
		// Adding 3 elements at index 2 fires intervalAdded(2, 4).
		fireIntervalAdded(this, index, index + c.size() - 1);
		return true;
	}

	@Override
	public boolean removeAll(Collection<?> c)
	{
		// Removal runs element by element through the view's iterator, so each removed item fires
		// its own single-index intervalRemoved.
		return mView.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c)
	{
		return mView.retainAll(c);
	}

	@Override
	public void clear()
	{
		int size = mList.size();
		// An empty list fires nothing rather than the range 0..-1.
		if (size > 0)
		{
			mList.clear();
			fireIntervalRemoved(this, 0, size - 1);
		}
	}

	@Override
	public boolean equals(Object o)
	{
		return mList.equals(o);
	}

	@Override
	public int hashCode()
	{
		return mList.hashCode();
	}

	@Override
	public E get(int index)
	{
		return mList.get(index);
	}

	@Override
	public E set(int index, E element)
	{
		// A bad index throws here, before any event fires.
		E old = mList.set(index, element);
		fireContentsChanged(this, index, index);
		return old;
	}

	@Override
	public void add(int index, E element)
	{
		mList.add(index, element);
		fireIntervalAdded(this, index, index);
	}

	@Override
	public E remove(int index)
	{
		E old = mList.remove(index);
		fireIntervalRemoved(this, index, index);
		return old;
	}

	@Override
	public int indexOf(Object o)
	{
		return mList.indexOf(o);
	}

	@Override
	public int lastIndexOf(Object o)
	{
		return mList.lastIndexOf(o);
	}

	@Override
	public ListIterator<E> listIterator()
	{
		// The iterator's set, add and remove reach the outer methods through the view.
		return mView.listIterator();
	}

	@Override
	public ListIterator<E> listIterator(int index)
	{
		return mView.listIterator(index);
	}

	@Override
	public List<E> subList(int fromIndex, int toIndex)
	{
		return mView.subList(fromIndex, toIndex);
	}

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
