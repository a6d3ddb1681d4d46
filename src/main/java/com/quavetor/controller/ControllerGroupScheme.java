package com.quavetor.controller;

import com.quavetor.dante.IAvailableFormats;
import com.quavetor.router.IChannelGroupScheme;
import com.quavetor.router.model.IChannel;
import com.quavetor.router.model.IDisplayGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * This class is used to define channel groups based on the group scheme provided to it
 */
public class ControllerGroupScheme implements IChannelGroupScheme {
    /**
     * Scheme values for the constructor. Any other value falls back to partitions of mMinGroupSize
     * in splitGroupIfNeeded.
     */
    public static final int CREATE_CHANNEL_GROUPS_HAVING_EQUAL_NUMBER_OF_CHANNELS   = 0;
    public static final int CREATE_CHANNEL_GROUPS_USING_MIN_MAX_GROUP_SIZE          = 1;
    private int mMinGroupSize     = 4;
    private int mMaxGroupSize     = 16;
    private int mEqualGroupSize   = 16;
    private int mGroupScheme      = -1;

    public ControllerGroupScheme(int groupScheme) {
        mGroupScheme = groupScheme;
    }

    /**
     * Two channels share a group only when both have formats, hasMatch returns 0, and both agree
     * on having a visible encoding. Any null gives false.
     */
    public boolean canbeInSameGroup(IChannel ch1, IChannel ch2) {
        boolean reqAvailableFormatsMatched = false;

        if(ch1 != null && ch2 != null) {
            IAvailableFormats chAvailableFormats = ch1.getAvailableFormats();
            IAvailableFormats chToGroupAvailableFormats = ch2.getAvailableFormats();

            if(chAvailableFormats != null && chToGroupAvailableFormats != null) {
                if(chAvailableFormats.hasMatch(chToGroupAvailableFormats) == 0) {
                    reqAvailableFormatsMatched = (chAvailableFormats.hasVisibleEncoding() == chToGroupAvailableFormats.hasVisibleEncoding()) ? true : false;
                }
            }
        }
        return reqAvailableFormatsMatched;
    }

    /**
     * splits the list of provided channels as per provided group scheme
     * @param channelsList
     * Any list of channels which can be put into same group
     *
     * @return
     * returns a list of channel lists
     */
    public ArrayList<ArrayList<IChannel>> splitGroupIfNeeded(ArrayList<IChannel> channelsList) {
        int partitionSize = 0;

        // Examples: the equal scheme cuts 40 channels into 16, 16 and 8. The min/max scheme uses 4
        // below 16 channels (10 gives 4, 4, 2) and 16 from 16 up (20 gives 16, 4).
        partitionSize = (mGroupScheme == CREATE_CHANNEL_GROUPS_HAVING_EQUAL_NUMBER_OF_CHANNELS) ? mEqualGroupSize : mMinGroupSize;
        if((mGroupScheme == CREATE_CHANNEL_GROUPS_USING_MIN_MAX_GROUP_SIZE) && 
            (channelsList.size() >= mMaxGroupSize)) {
            partitionSize = mMaxGroupSize;
        }

        ArrayList<ArrayList<IChannel>> partitions = new ArrayList<ArrayList<IChannel>>();
        // partitionSize is always positive here, so the loop ends. An empty list gives an empty
        // result, and the last partition holds the remainder.
        for (int i = 0; i < channelsList.size(); i += partitionSize) {
            partitions.add(new ArrayList<IChannel>(
                channelsList.subList(i, i + Math.min(partitionSize, channelsList.size() - i))));
        }
        return partitions;
    }

    @Override
    public ArrayList<IChannelGroup> applyChannelGroupScheme(Collection<? extends IChannel> allChannels) {
        // With no display groups, every channel that has a display group id gets a null group
        // name.
        return applyChannelGroupScheme(Collections.emptyList(), allChannels);
    }

    @Override
    public ArrayList<IChannelGroup> applyChannelGroupScheme(Collection<? extends IDisplayGroup> displayGroups, Collection<? extends IChannel> allChannels) {
        // TreeMap keeps display groups sorted, so they come out in ascending id order.
        Map<Integer, DefaultChannelGroup> deviceGroups = new TreeMap<>();
        ArrayList<DefaultChannelGroup> defaultGroups = new ArrayList<>();

        for (IChannel channel : allChannels) {
            boolean isGrouped = false;
            IChannelGroup chToGroup = null;
            IChannel chAlreadyInGroup = null;
            IAvailableFormats chAvailableFormats = channel.getAvailableFormats();

            // Channels without available formats are left out of every group.
            if (chAvailableFormats == null) {
                continue;
            }

            // Check if channel has a display group
            int displayGroupId = channel.getDisplayGroupId();
            // An id of 0 means no display group, so the channel goes into a format-based group.
            if (displayGroupId != 0) {
                // add to existing display group or create new group
                DefaultChannelGroup displayGroup = deviceGroups.get(displayGroupId);
                if (displayGroup == null) {
                    displayGroup = new DefaultChannelGroup();
                    deviceGroups.put(displayGroupId, displayGroup);
                }
                displayGroup.addChannelToGroup(channel);
            } else {
                // Check if the current channel can be put in any of the groups on UI based on the channel format
                for (int loop = 0; loop < defaultGroups.size(); loop++) {
                    chToGroup = defaultGroups.get(loop);
                    chAlreadyInGroup = chToGroup.getChannelAtIndex(0);
                    isGrouped = canbeInSameGroup(channel, chAlreadyInGroup);
                    if(isGrouped) {
                        chToGroup.addChannelToGroup(channel);
                        break;
                    }
                }

                if(isGrouped != true) {
                    DefaultChannelGroup grp = new DefaultChannelGroup();
                    grp.addChannelToGroup(channel);
                    defaultGroups.add(grp);
                }
            }
        }

		ArrayList<IChannelGroup> groups = new ArrayList<>();
        if (deviceGroups.size() > 0) {
            // put display groups first in list, ordered by display id
            Map<Integer, String> displayGroupNames =
                    displayGroups.stream().collect(Collectors.toMap(IDisplayGroup::getId, IDisplayGroup::getLabel));
            for (Map.Entry<Integer, DefaultChannelGroup> entry : deviceGroups.entrySet()) {
                DefaultChannelGroup group = entry.getValue();
                group.setChannelGroupName(displayGroupNames.get(entry.getKey()));
                groups.add(group);
            }
        }
        if (defaultGroups.size() > 0) {
            // Every default group holds at least one channel, so this split never returns null
            // here.
            groups.addAll(splitChannelGroupsAsPerPartitionSize(defaultGroups));
        }

        // Callers get null, not an empty list, when no channel could be grouped.
        return (groups.size() > 0) ? groups : null;
    }

    /**
     * splits the list of channel groups as per provided partition size
     * @param channelGroups
     * A list of channel groups for adding in same channel group
     *
     * @return
     * returns a list of the splitted channel groups
     */
    private ArrayList<IChannelGroup> splitChannelGroupsAsPerPartitionSize(ArrayList<DefaultChannelGroup> channelGroups) {
        // Returns null for null input, and also for a list that yields no groups.
        if(channelGroups == null) {
            return null;
        }

        ArrayList<IChannelGroup> splitChannelGroups = new ArrayList<IChannelGroup>();
        for(int groupLoop = 0; groupLoop < channelGroups.size(); groupLoop++) {
            DefaultChannelGroup channelGroup = channelGroups.get(groupLoop);
            // Reads the group's channel list directly. Each piece becomes a new group and the
            // original group is not kept.
            ArrayList<ArrayList<IChannel>> channels = splitGroupIfNeeded(channelGroup.mChannels);
            
            for(int chLoop = 0; chLoop < channels.size(); chLoop++) {
                DefaultChannelGroup group = new DefaultChannelGroup(channels.get(chLoop));
                splitChannelGroups.add(group);
            }
        }

        return (splitChannelGroups.size() > 0) ? splitChannelGroups : null;
    }
}
