/*
 * Declares how channels are split into named channel groups, each group a List of channels; the
 * two overloads differ only in whether display groups are supplied too.
 */
package com.quavetor.router;

import com.quavetor.router.model.IChannel;
import com.quavetor.router.model.IDisplayGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface IChannelGroupScheme
{
    /**
     * Being a List, a group also supports the standard List operations beside these accessors.
     */
    public interface IChannelGroup extends List<IChannel>
    {
        public String getChannelGroupName();
        public int numChannels();
        public IChannel getChannelAtIndex(int index);
        public boolean doesChannelExistsInGroup(IChannel channel);
        public void addChannelToGroup(IChannel channel);
        public boolean hasVisibleEncodings();
    }

    public ArrayList<IChannelGroup> applyChannelGroupScheme(Collection<? extends IDisplayGroup> displayGroups, Collection<? extends IChannel> channels);

    public ArrayList<IChannelGroup> applyChannelGroupScheme(Collection<? extends IChannel> channels);
}
