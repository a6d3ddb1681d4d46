/*
 * Holds an ordered list of channels as a named group and exposes it both through group-specific
 * methods and as a java.util.List. Every List-interface method delegates to an unmodifiable view,
 * so reads work but add, set, remove and clear through it throw UnsupportedOperationException.
 * Channels enter only through the constructor or addChannelToGroup, which write the backing list
 * directly. A flag recording whether any channel reports a visible encoding is computed in the
 * constructor and raised by addChannelToGroup. The group name is built from the first and last
 * channel ids unless one is set.
 */
package com.quavetor.controller;

import com.quavetor.dante.IAvailableFormats;
import com.quavetor.router.IChannelGroupScheme;
import com.quavetor.router.model.IChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class DefaultChannelGroup implements IChannelGroupScheme.IChannelGroup {

	private String mName;
	/**
	 * Backing list; for a non-empty constructor argument it is the caller's own instance, so the
	 * caller's later changes show through the read-only view.
	 */
	ArrayList<IChannel> mChannels;
    /**
     * Unmodifiable view over mChannels; it reflects later additions made to the backing list.
     */
    private List<IChannel> mChannelsReadOnly;
    
    /**
     * Only ever moves from false to true; nothing in this class resets it.
     */
    private boolean hasVisibleEncodings = false;

	@Override
	public boolean addAll(Collection<? extends IChannel> c) {
		return mChannelsReadOnly.addAll(c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends IChannel> c) {
		return mChannelsReadOnly.addAll(index, c);
	}

	@Override
	public void clear() {
		mChannelsReadOnly.clear();
	}

	@Override
	public IChannel get(int index) {
		return mChannelsReadOnly.get(index);
	}

	@Override
	public IChannel set(int index, IChannel element) {
		return mChannelsReadOnly.set(index, element);
	}

	@Override
	public void add(int index, IChannel element) {
		mChannelsReadOnly.add(index, element);	
	}

    public DefaultChannelGroup(ArrayList<IChannel> channels) {
		// A null or empty argument gets a fresh list, so the caller's empty list is not shared.
		if ((channels == null) || (channels.size() <= 0)) {
			mChannels = new ArrayList<IChannel>();
			mChannelsReadOnly = Collections.unmodifiableList(mChannels);
		} else {
			mChannels = channels;
			mChannelsReadOnly = Collections.unmodifiableList(mChannels);
			
			hasVisibleEncodings = false;
			Iterator<IChannel> it = mChannels.iterator();
			// Stops at the first channel whose formats report a visible encoding; channels with
			// null formats are skipped.
			while (!hasVisibleEncodings && it.hasNext()) {
				IChannel channel = it.next();
				IAvailableFormats formats = channel.getAvailableFormats();
				if (formats != null) 
					hasVisibleEncodings |= formats.hasVisibleEncoding();
			}
		}
	}
    
	public DefaultChannelGroup() {
		mChannels = new ArrayList<IChannel>();
		mChannelsReadOnly = Collections.unmodifiableList(mChannels);
	}

	@Override
	public String getChannelGroupName() {
		
		// Computed once and cached, so later additions do not change it; e.g. first id 1 and last
		// id 8 give "1..8". With no channels and no name set, index 0 throws
		// IndexOutOfBoundsException.
		if (mName == null) {
			mName = this.getChannelAtIndex(0).getId() + ".." + this.getChannelAtIndex(this.numChannels() - 1).getId();    
		}
		
		return mName;
	}
	
	public void setChannelGroupName(String name) {
		mName = name;
	}

	@Override
	public int numChannels() {
		return (mChannels != null) ? mChannels.size() : 0;
	}

	@Override
	public IChannel getChannelAtIndex(int i) {
		return (mChannels != null) ? mChannels.get(i) : null;
	}

	@Override
	public void addChannelToGroup(IChannel channel) {
		// Writes the backing list directly, bypassing the read-only view, and can only raise the
		// visible-encoding flag, never lower it.
		mChannels.add(channel);
		IAvailableFormats formats = channel.getAvailableFormats();
		if (formats != null) {
			hasVisibleEncodings |= formats.hasVisibleEncoding();
		}
	}
	
	@Override
	public boolean hasVisibleEncodings() {
		return hasVisibleEncodings;
	}

	@Override
	public boolean doesChannelExistsInGroup(IChannel channel) {
		
		boolean result = false;
		for (int i = 0; i < mChannels.size(); i++) {
			
			IChannel tempChannel = mChannels.get(i);
			
			// Matches by media type and id rather than by instance, so a different object
			// describing the same channel counts as present.
			if ((channel.getMediaType() == tempChannel.getMediaType()) && (channel.getId() == tempChannel.getId())) {
				result = true;
				break;
			}
		}
		
		return result;
	}

	public int size() {
        return mChannelsReadOnly.size();
    }

    public boolean isEmpty() {
        return mChannelsReadOnly.isEmpty();
    }

    public boolean contains(Object o) {
        return mChannelsReadOnly.contains(o);
    }

    public Iterator<IChannel> iterator() {
        return mChannelsReadOnly.iterator();
    }

    public Object[] toArray() {
        return mChannelsReadOnly.toArray();
    }

    public <T> T[] toArray(T[] a) {
        return mChannelsReadOnly.toArray(a);
    }

    public boolean add(IChannel e) {
        return mChannelsReadOnly.add(e);
    }

    public boolean remove(Object o) {
        return mChannelsReadOnly.remove(o);
    }

    public boolean containsAll(Collection<?> c) {
        return mChannelsReadOnly.containsAll(c);
    }

    public int indexOf(Object o) {
        return mChannelsReadOnly.indexOf(o);
    }

    public int lastIndexOf(Object o) {
        return mChannelsReadOnly.lastIndexOf(o);
    }

    public ListIterator<IChannel> listIterator() {
        return mChannelsReadOnly.listIterator();
    }

    public ListIterator<IChannel> listIterator(int index) {
        return mChannelsReadOnly.listIterator(index);
    }

    public IChannel remove(int index) {
        return mChannelsReadOnly.remove(index);
    }

    public List<IChannel> subList(int fromIndex, int toIndex) {
        return mChannelsReadOnly.subList(fromIndex, toIndex);
    }

    public boolean retainAll(Collection<?> c) {
        return mChannelsReadOnly.retainAll(c);
    }

    public boolean removeAll(Collection<?> c) {
        return mChannelsReadOnly.removeAll(c);
    }
}
