/*
 * Holds the labels a preset sets for one transmit channel and compares them with a device's
 * current labels. The constructor names the preset by its channel id and adds it to the parent's
 * tx channel group. addLabel appends labels, and getLabels returns them as an array that is cached
 * until the next addLabel. updateEffect runs filterLabels to split labels into both, device-only
 * and preset-only lists. When either of the last two is non-empty, it marks the preset as changing
 * the model and keeps the lists for filtered and filteredString.
 */
package com.quavetor.presets.legacy;

import java.util.ArrayList;

public class LegacyTxChannelPreset extends AbstractLeafPreset
{
    private ArrayList /*<String>*/ mLabels;
    private ArrayList[] mFiltered;
    private String[] mLabelsCache;

    public LegacyTxChannelPreset(LegacyDevicePreset parent, int channel_id)
    {
        super(parent.getTxChannels(), "" + channel_id);
        mParent.addChild(this);

        mLabels = null;
        mFiltered = null;
        mLabelsCache = null;
    }

    public void addLabel (String name)
    {
        if (mLabels == null)
        {
            mLabels = new ArrayList<String>();
        }
        mLabels.add(name);
        mLabelsCache = null;
    }

    public boolean hasLabel(String name)
    {
        return mLabels != null && mLabels.contains(name);
    }

    /**
     * Returns null, not an empty array, when no label was added. Until addLabel clears the cache,
     * every call returns the same array.
     */
    public String[] getLabels()
    {
        if (mLabelsCache == null)
        {
            if (mLabels != null && mLabels.size() != 0)
            {
                String[] strs = new String[mLabels.size()];
                mLabelsCache = (String[])mLabels.toArray(strs);
            }
            else
            {
                return null;
            }
        }
        return mLabelsCache;
    }

    /**
     * Matches labels one for one, so duplicates count. Preset {A, A, B} against device {A, C}
     * gives both {A}, device-only {C} and preset-only {A, B}. Returns null only when the preset
     * has no labels and srcLabels is empty, a case updateEffect returns early on.
     */
    public ArrayList[] filterLabels(String[] srcLabels)
    {
        ArrayList bothLabels;
        ArrayList sLabels;
        ArrayList pLabels;

        String curr;
        int index;

        if (mLabels == null)
        {
            if (srcLabels.length == 0)
            {
                return null;
            }

            bothLabels = new ArrayList();
            sLabels = new ArrayList(srcLabels.length);
            for (int i = 0; i < srcLabels.length; i++)
            {
                sLabels.add(srcLabels[i]);
            }
            pLabels = new ArrayList();
        }
        else
        {
            bothLabels = new ArrayList();
            sLabels = new ArrayList(srcLabels.length);
            pLabels = new ArrayList(mLabels);

            for (int i = 0; i < srcLabels.length; i++)
            {
                curr = srcLabels[i];
                index = pLabels.indexOf(curr);
                if (index >= 0)
                {
                    bothLabels.add(curr);
                    pLabels.remove(index);
                }
                else
                {
                    sLabels.add(curr);
                }
            }
        }

        ArrayList[] result = { bothLabels, sLabels, pLabels };

        return result;
    }

    public void updateEffect(String[] srcLabels)
    {
        if (srcLabels.length == 0 && mLabels == null)
        {
            return;
        }

        ArrayList[] filtered = filterLabels(srcLabels);

        if (filtered[1].size() > 0 || filtered[2].size() > 0)
        {
            setWillChangeModel(true);
            mFiltered = filtered;
        }
    }

    public ArrayList[] filtered()
    {
        return mFiltered;
    }

    /**
     * filter picks a list in filterLabels order: 0 both, 1 device-only, 2 preset-only. Returns
     * null before updateEffect has stored lists, and for an empty list.
     */
    public String[] filteredString(int filter)
    {
        if (mFiltered == null)
        {
            return null;
        }

        ArrayList list = mFiltered[filter];
        int n = list.size();
        if (n > 0)
        {
            String[] strs = new String[list.size()];
            return (String[])list.toArray(strs);
        }
        else
        {
            return null;
        }
    }
}
