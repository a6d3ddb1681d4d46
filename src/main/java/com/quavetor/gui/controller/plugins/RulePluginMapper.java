/*
 * Chooses the plugin ids that apply to a device. It reads the device's conmon model, takes its
 * versions and manufacturer versions components, and tests each registered rule against four
 * values: the Dante model id, the manufacturer id, the manufacturer model id and the model
 * version. Rules added through addRules are kept in insertion order. getPlugins walks those rules
 * and returns each matching plugin id once, in the order it was first matched.
 */
package com.quavetor.gui.controller.plugins;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.util.Id64;
import com.quavetor.util.Version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class RulePluginMapper implements IPluginMapper
{
    /**
     * Mutable static flag that sets the walk direction for every instance; getPlugins reads it on
     * each step.
     */
    private static boolean FIRST_TO_LAST = true; // false if last to first
    private static boolean ALL_MATCHING = true; // false if only the first match should be used

    @Override
    public List<String> getPlugins(IDevice device)
    {
        List<String> plugins = new ArrayList<>();
        
        IConmonModel model = device != null ?
            (IConmonModel)device.getModel(IDanteConstants.FEATURE_CONMON) : null;
        
        IConmonModel.IVersions versions = model != null ?
            (IConmonModel.IVersions)model.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS) : null;
        
        // With no device, no conmon model or no versions component there is nothing to match, so
        // the empty list is returned.
        if (versions == null)
        {
            return plugins;
        }
         
        IConmonModel.IManufacturerVersions manufacturerVersions = model != null ?
            (IConmonModel.IManufacturerVersions)model.componentAtIndex(IConmonConstants.COMPONENT_MANUFACTURER_VERSIONS) : null;
        
        // A device that advertises manufacturer versions whose component is absent also gets an
        // empty list, so its rules aren't tested with null manufacturer fields. A device without
        // manufacturer versions goes on with those three values left null.
        if (manufacturerVersions == null && versions.hasManufacturerVersions())
        {
            return plugins;
        }
        
        Id64 danteModelId = versions != null ? versions.getModelId() : null;
        
        Id64 manfId = manufacturerVersions != null ? manufacturerVersions.getManufacturerId() : null;
        Id64 modelId = manufacturerVersions != null ? manufacturerVersions.getModelId() : null;
        Version modelVersion = manufacturerVersions != null ? manufacturerVersions.getModelVersion() : null;

        // Starting the iterator at size lets previous() walk backwards when the direction flag is
        // false. With both flags true, as set, every rule is tested from first to last.
        ListIterator<IPluginMappingRule> it = mRules.listIterator(FIRST_TO_LAST ? 0 : mRules.size());
        while (FIRST_TO_LAST ? it.hasNext() : it.hasPrevious())
        {
            IPluginMappingRule rule = FIRST_TO_LAST ? it.next() : it.previous();
           
            if (rule.metBy(danteModelId, manfId, modelId, modelVersion))
            {
                // A plugin named by several matching rules is listed once, at the position of its
                // first match.
                if (!plugins.contains(rule.getPluginId()))
                {
                    plugins.add(rule.getPluginId());
                }
                
                // When only the first match is wanted, the walk stops here, so the result holds at
                // most one id.
                if (!ALL_MATCHING)
                {
                    break;
                }
            }
        }
        
        return plugins;
    }

    public void addRules(IPluginMappingRule... mappingRules)
    {
        mRules.addAll(Arrays.asList(mappingRules));
    }
    
    /**
     * Rules stay in the order addRules appended them; that order decides both precedence and
     * result order.
     */
    private List<IPluginMappingRule> mRules = new LinkedList<>();
}
