/*
 * Builds, checks and applies router presets through overloaded methods in three stages.
 * createPreset walks an IPresetSource from the network down to devices, then Rx channels, Tx
 * channels and manual Tx flows, and copies current names, subscriptions, labels and flow slots
 * into preset objects. preparePreset matches each saved device and channel back to the current
 * source, by name or by 1-based id, marks those without a match "missing" or "filtered", and
 * passes the current state to each preset's updateEffect. applyPreset then reads willChangeModel
 * and the filtered lists and sends subscriptions, label changes and flow deletions and creations
 * to an IRouterController, device by device.
 */
package com.quavetor.controller;

import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.presets.DevicePreset;
import com.quavetor.presets.IPresetSource;
import com.quavetor.presets.NetworkPreset;
import com.quavetor.presets.RxChannelPreset;
import com.quavetor.presets.TxChannelPreset;
import com.quavetor.presets.TxFlowsPreset;
import com.quavetor.router.IRouterController;
import com.quavetor.router.IRouterModel;
import com.quavetor.router.Subscription;
import com.quavetor.util.Log;

import java.util.ArrayList;

public class PresetProcessor implements Log.ISource, IDanteConstants {

    /**
     * Receives progress messages; levels 5 and 6 are used below, with this object as the source.
     */
    private Log mLog;

    public PresetProcessor(Log log) {
        mLog = log;
    }

    public RxChannelPreset createPreset(DevicePreset parent, IPresetSource.IRxChannelSource source) {
        IRouterModel.IRxChannel rx = source.getRxChannel();
        return new RxChannelPreset(parent, rx.getName(), rx.getSubscription());
    }

    public TxChannelPreset createPreset(DevicePreset parent, IPresetSource.ITxChannelSource source) {
        IRouterModel.ITxChannel tx = source.getTxChannel();
        TxChannelPreset result = new TxChannelPreset(parent, tx.getId());
        for (int i = 0; i < tx.numLabels(); i++) {
            result.addLabel(tx.labelAtIndex(i).getName());
        }
        return result;
    }

    /**
     * Fills the TxFlowsPreset already held by parent instead of creating a new one. Only manual
     * flows are saved, keyed by index+1, and each slot holds its channel id, with an empty slot
     * left at 0. Example: a manual flow at index 2 whose slots are a channel with id 3 and an
     * empty slot is added as flow 3 with ids {3, 0}.
     */
    public TxFlowsPreset createPreset(DevicePreset parent, IPresetSource.ITxFlowsSource source) {
        TxFlowsPreset preset = parent.getTxFlows();
        int numTxFlows = source.numTxFlows();
        for (int i = 0; i < numTxFlows; i++) {
            IRouterModel.ITxFlow flow = source.txFlowAtIndex(i);
            if (flow.isManual()) {
                int[] ids = new int[flow.numSlots()];
                for (int s = 0; s < ids.length; s++) {
                    IRouterModel.ITxChannel txc = flow.channelAtIndex(s);
                    if (txc != null) {
                        ids[s] = txc.getId();
                    }
                }
                preset.addFlow(i + 1, ids);
            }
        }
        return preset;
    }

    /**
     * Always creates the device preset, but adds channels and flows only when the device reports
     * feature 0; otherwise the preset is returned empty. Channel sources are read with the true
     * flag, the same view preparePreset uses to tell present channels from filtered ones.
     */
    public DevicePreset createPreset(NetworkPreset parent, IPresetSource.IDeviceSource source) {
        mLog.log(5, this, "Creating preset for device " + source.getDevice().getName());
        DevicePreset devicePreset = new DevicePreset(parent, source.getDevice().getName());

        if (source.getDevice().hasFeature(0)) {
            for (int i = 0; i < source.numRxChannelSources(true); i++) {
                createPreset(devicePreset, source.rxChannelSourceAtIndex(true, i));
            }
            for (int i = 0; i < source.numTxChannelSources(true); i++) {
                createPreset(devicePreset, source.txChannelSourceAtIndex(true, i));
            }
            // Flows are recorded only when at least one Tx channel source exists.
            if (source.numTxChannelSources(true) > 0) {
                createPreset(devicePreset, source.getTxFlowsSource());
            }
        }
        return devicePreset;
    }

    /**
     * Each device source is processed in index order, with networkPreset passed as the parent.
     */
    public NetworkPreset createPreset(IPresetSource source) {
        NetworkPreset networkPreset = new NetworkPreset();
        DevicePreset[] devicePresets = new DevicePreset[source.numDeviceSources()];
        for (int i = 0; i < devicePresets.length; i++) {
            createPreset(networkPreset, source.deviceSourceAtIndex(i));
        }
        return networkPreset;
    }

    public void preparePreset(RxChannelPreset preset, IPresetSource.IRxChannelSource source) {
        Subscription sub = source.getRxChannel().getSubscription();
        preset.updateEffect(sub);
    }

    /**
     * Resolves each saved channel by position, so child i maps to channel id i+1. A channel found
     * with the true flag has its preset prepared; one found only with false is marked "filtered";
     * anything else is "missing". When model 0 is null, the whole device is marked "missing" and
     * its children are not examined.
     */
    public void preparePreset(DevicePreset preset, IPresetSource.IDeviceSource source) {
        IDevice device = source.getDevice();

        //
        // Are we applying to a router? If not, the whole device is marked missing.
        //
        IRouterModel model = (IRouterModel) device.getModel(0);
        if (model == null) {
            preset.setApplicability("missing");
            return;
        }

        //
        // Set up Rx subscriptions.
        //
        DevicePreset.RxChannelsPreset rxPreset = preset.getRxChannels();
        for (int i = 0; i < rxPreset.getNumChildren(); i++) {
            RxChannelPreset channelPreset = rxPreset.getChannel(i);
            int id = i + 1;
            IPresetSource.IRxChannelSource channelSource = source.rxChannelSourceWithId(true, id);
            if (channelSource != null) {
                preparePreset(channelPreset, channelSource);
            } else if (source.rxChannelSourceWithId(false, id) != null) {
                channelPreset.setApplicability("filtered");
            } else {
                channelPreset.setApplicability("missing");
            }
        }

        //
        // Set up Tx label presets.
        //
        DevicePreset.TxChannelsPreset txPreset = preset.getTxChannels();
        for (int i = 0; i < txPreset.getNumChildren(); i++) {
            TxChannelPreset channelPreset = txPreset.getChannel(i);
            int id = i + 1;
            IPresetSource.ITxChannelSource channelSource = source.txChannelSourceWithId(true, id);
            if (channelSource != null) {
                preparePreset(channelPreset, channelSource);
            } else if (source.txChannelSourceWithId(false, id) != null) {
                channelPreset.setApplicability("filtered");
            } else {
                channelPreset.setApplicability("missing");
            }
        }

        //
        // Set up Tx flow presets.
        //
        TxFlowsPreset txFlowsPreset = preset.getTxFlows();
        // Flows are always prepared, with no missing or filtered check.
        preparePreset(txFlowsPreset, source.getTxFlowsSource());
    }

    /**
     * Devices are matched by name, and a saved device with no source of that name is marked
     * "missing".
     */
    public void preparePreset(NetworkPreset preset, IPresetSource source) {
        for (int i = 0; i < preset.getNumChildren(); i++) {
            DevicePreset devicePreset = (DevicePreset) preset.getChild(i);
            IPresetSource.IDeviceSource deviceSource = source.deviceSourceWithName(devicePreset.getName());

            if (deviceSource != null) {
                preparePreset(devicePreset, deviceSource);
            } else {
                devicePreset.setApplicability("missing");
            }
        }
    }

    /**
     * A null channel marks the preset missing and skips the effect update.
     */
    public void preparePreset(TxChannelPreset preset, IPresetSource.ITxChannelSource source) {
        IRouterModel.ITxChannel c = source.getTxChannel();
        if (c == null) {
            preset.setApplicability("missing");
            return;
        }

        //
        // Find the existing labels for this channel.
        //
        String[] srcLabels = c.getLabelNames();

        preset.updateEffect(srcLabels);
    }

    /**
     * Copies the source's flows into an array in index order, so slot i is the flow that
     * createPreset saved as id i+1.
     */
    public void preparePreset(TxFlowsPreset preset, IPresetSource.ITxFlowsSource source) {
        IRouterModel.ITxFlow[] flows = new IRouterModel.ITxFlow[source.numTxFlows()];
        for (int i = 0; i < flows.length; i++) {
            flows[i] = source.txFlowAtIndex(i);
        }
        preset.updateEffect(flows);
    }

    /**
     * Sends one bulk subscribe for the saved channels whose id (position + 1) exists on the model,
     * skipping the rest. The first pass only counts them, to size the arrays. A null saved
     * subscription leaves that slot null. Example: 4 saved channels on a model with only ids 1 and
     * 2 give ids {1, 2}. Returns false and sends nothing when no id matches.
     */
    public boolean applyPreset(DevicePreset.RxChannelsPreset preset, IRouterModel model,
            IRouterController routerController) {
        int count = 0;
        for (int i = 0; i < preset.getNumChildren(); i++) {
            int id = i + 1;
            IRouterModel.IRxChannel rx = model.rxChannelWithId(id);
            if (rx != null) {
                count++;
            }
        }
        if (count == 0) {
            return false;
        }

        int ids[] = new int[count];
        Subscription subscriptions[] = new Subscription[count];
        count = 0;
        for (int i = 0; i < preset.getNumChildren(); i++) {
            RxChannelPreset rxPreset = preset.getChannel(i);
            int id = i + 1;
            IRouterModel.IRxChannel rx = model.rxChannelWithId(id);
            if (rx != null) {
                if (rxPreset.getSubscription() != null) {
                    subscriptions[count] = rxPreset.getSubscription();
                }
                ids[count] = rx.getId();
                count++;
            }
        }
        routerController.subscribe(model.getDevice().getName(), ids, subscriptions);

        return true;
    }

    /**
     * For each Tx channel that reports a change (id = position + 1), first removes the labels from
     * filteredString(1), then adds those from filteredString(2); a null list is skipped. Returns
     * true if any channel reported a change, even when both of its lists were null.
     */
    public boolean applyPreset(DevicePreset.TxChannelsPreset preset, IRouterModel model,
            IRouterController routerController) {
        boolean changes = false;

        String deviceName = model.getDevice().getName();
        for (int i = 0; i < preset.getNumChildren(); i++) {
            TxChannelPreset txPreset = preset.getChannel(i);

            if (txPreset.willChangeModel()) {
                changes = true;
                String[] currChanges = txPreset.filteredString(1);
                if (currChanges != null) {
                    for (int j = 0; j < currChanges.length; j++) {
                        routerController.removeLabel(deviceName, i + 1, currChanges[j]);
                    }
                }

                currChanges = txPreset.filteredString(2);
                if (currChanges != null) {
                    for (int j = 0; j < currChanges.length; j++) {
                        routerController.addLabel(deviceName, i + 1, currChanges[j]);
                    }
                }
            }
        }

        return changes;
    }

    /**
     * Linear search by flow id; returns null when no flow has that id.
     */
    private TxFlowsPreset.TxFlow txflowWithId(ArrayList flows, int id) {
        for (int i = 0; i < flows.size(); i++) {
            TxFlowsPreset.TxFlow flow = (TxFlowsPreset.TxFlow) flows.get(i);
            if (flow.getId() == id) {
                return flow;
            }
        }
        return null;

    }

    /**
     * A flow in the removal list is deleted only if no flow with the same id is being added. Every
     * flow in the add list is then created, with null and 0 as the third and fourth arguments.
     * Example: removing {1, 2} and adding {2} deletes flow 1 only, then creates flow 2 with its
     * new channel ids.
     */
    public boolean applyPreset(TxFlowsPreset preset, IRouterModel model, IRouterController routerController) {
        String deviceName = model.getDevice().getName();

        if (preset.willChangeModel()) {
            // First delete all the to-be-removed flow IDs that aren't to-be-added IDs.
            ArrayList removing = preset.getFiltered(1);
            ArrayList adding = preset.getFiltered(2);
            for (int i = 0; i < removing.size(); i++) {
                TxFlowsPreset.TxFlow flow = (TxFlowsPreset.TxFlow) removing.get(i);
                TxFlowsPreset.TxFlow add = txflowWithId(adding, flow.getId());
                if (add == null) {
                    routerController.deleteTxFlow(deviceName, flow.getId());
                }
            }
            for (int i = 0; i < adding.size(); i++) {
                TxFlowsPreset.TxFlow flow = (TxFlowsPreset.TxFlow) adding.get(i);
                routerController.createTxFlow(deviceName, flow.getId(), null, 0, flow.getTxChannelIds());
            }
            return true;
        }

        return false;
    }

    /**
     * Does nothing when model 0 is null or the preset reports no change. Otherwise Rx
     * subscriptions, Tx labels and Tx flows are applied in that order, each regardless of the
     * others' results.
     */
    public void applyPreset(DevicePreset preset, IPresetSource.IDeviceSource source, IRouterController routerController) {
        IDevice device = source.getDevice();

        //
        // Are we applying to a router? If not, there's nothing to do here.
        //
        IRouterModel model = (IRouterModel) device.getModel(0);
        if (model == null) {
            return;
        }

        //
        // Apply any changes
        //
        if (preset.willChangeModel()) {

            if (applyPreset(preset.getRxChannels(), model, routerController)) {
            }

            if (applyPreset(preset.getTxChannels(), model, routerController)) {
            }

            if (applyPreset(preset.getTxFlows(), model, routerController)) {
            }

        }
    }

    /**
     * Saved devices with no source of the same name are skipped silently here, whereas
     * preparePreset marks them missing.
     */
    public void applyPreset(NetworkPreset preset, IPresetSource source, IRouterController routerController) {
        mLog.log(6, this, "Applying network preset");

        for (int i = 0; i < preset.getNumChildren(); i++) {
            DevicePreset devicePreset = (DevicePreset) preset.getChild(i);
            IPresetSource.IDeviceSource deviceSource = source.deviceSourceWithName(devicePreset.getName());
            if (deviceSource != null) {
                applyPreset(devicePreset, deviceSource, routerController);
            }
        }
    }

    /**
     * Name reported to the Log for messages from this object.
     */
    public String getLogSourceName() {
        return "PresetProcessor";
    }
}
