/*
 * Presents an existing list as a channel list by forwarding every list operation unchanged to one
 * delegate list, with no checks or logic of its own. All state lives in that delegate, so the
 * wrapper and any other holder of the delegate see the same contents.
 */
package com.quavetor.router.model;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * List of channels backed by a delegate list.
 * 
 */
public class ChannelList<ChannelType extends IChannel> implements IChannelList<ChannelType> {

  /**
   * Sole state of the object; every method reads or changes this list.
   */
  private List<ChannelType> mDelegate;

  /**
   * Stores the reference without copying, so later changes made through the original list show up
   * here and vice versa. A null delegate is accepted here, but then any method call throws
   * NullPointerException.
   */
  public ChannelList(List<ChannelType> delegate) {
    mDelegate = delegate;
  }

  @Override
  public int size() {
    return mDelegate.size();
  }

  @Override
  public boolean isEmpty() {
    return mDelegate.isEmpty();
  }

  @Override
  public boolean contains(Object o) {
    return mDelegate.contains(o);
  }

  @Override
  public Iterator<ChannelType> iterator() {
    // The iterator belongs to the delegate, so its remove acts on the shared list directly.
    return mDelegate.iterator();
  }

  @Override
  public Object[] toArray() {
    return mDelegate.toArray();
  }

  @Override
  public <T> T[] toArray(T[] a) {
    return mDelegate.toArray(a);
  }

  @Override
  public boolean add(ChannelType e) {
    return mDelegate.add(e);
  }

  @Override
  public boolean remove(Object o) {
    return mDelegate.remove(o);
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    return mDelegate.containsAll(c);
  }

  @Override
  public boolean addAll(Collection<? extends ChannelType> c) {
    return mDelegate.addAll(c);
  }

  @Override
  public boolean addAll(int index, Collection<? extends ChannelType> c) {
    return mDelegate.addAll(index, c);
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    return mDelegate.removeAll(c);
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    return mDelegate.retainAll(c);
  }

  @Override
  public void clear() {
    mDelegate.clear();
  }

  @Override
  public boolean equals(Object o) {
    // Equality and hash code both come from the delegate, which keeps the two consistent with each
    // other.
    return mDelegate.equals(o);
  }

  @Override
  public int hashCode() {
    return mDelegate.hashCode();
  }

  @Override
  public ChannelType get(int index) {
    return mDelegate.get(index);
  }

  @Override
  public ChannelType set(int index, ChannelType element) {
    return mDelegate.set(index, element);
  }

  @Override
  public void add(int index, ChannelType element) {
    mDelegate.add(index, element);
  }

  @Override
  public ChannelType remove(int index) {
    return mDelegate.remove(index);
  }

  @Override
  public int indexOf(Object o) {
    return mDelegate.indexOf(o);
  }

  @Override
  public int lastIndexOf(Object o) {
    return mDelegate.lastIndexOf(o);
  }

  @Override
  public ListIterator<ChannelType> listIterator() {
    return mDelegate.listIterator();
  }

  @Override
  public ListIterator<ChannelType> listIterator(int index) {
    return mDelegate.listIterator(index);
  }

  @Override
  public List<ChannelType> subList(int fromIndex, int toIndex) {
    // The returned view is a plain List backed by the delegate, not a ChannelList, so writes
    // through it change this list.
    return mDelegate.subList(fromIndex, toIndex);
  }

}
