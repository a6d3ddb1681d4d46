/*
 * Mirrors one media type of a device's JSON tree as typed transmit and receive channel and flow
 * objects, and tells observers which groups changed. Callers first flag groups with the mark
 * methods, then call updateComponents. That call rebuilds only the flagged lists, resizes each
 * wrapper list to its JSON array, refreshes every wrapper in place, fires one event per flagged
 * group and clears the flags. The read-only views returned to callers wrap the same backing lists,
 * so they show updates without being replaced. The max flow queries read the device JSON on every
 * call instead of caching.
 */
package com.quavetor.dante.frontend.router;

import com.quavetor.dante.ComponentUpdateEvent;
import com.quavetor.dante.IJsonConstants;
import com.quavetor.dante.frontend.JsonDevice;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.router.model.ChannelList;
import com.quavetor.router.model.IChannelList;
import com.quavetor.router.model.IComponent;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class JsonDeviceRouterMediaModel implements IRouterMediaModel {
    /**
     * The flags are separate bits so they combine with OR. Marking transmit channels and receive
     * flows gives 1 | 8 = 9, and updateComponents then rebuilds and reports only those two groups.
     */
    private static final int FLAG_TX_CHANNELS_CHANGED = 1;
    private static final int FLAG_RX_CHANNELS_CHANGED = 2;
    private static final int FLAG_TX_FLOWS_CHANGED = 4;
    private static final int FLAG_RX_FLOWS_CHANGED = 8;

    private ArrayList<JsonTxChannel> mTxChannelsList = new ArrayList<>();
    /**
     * The unmodifiable view wraps mTxChannelsList itself, so additions and removals made by
     * updateComponents show through the object already handed to callers.
     */
    private ChannelList<ITxChannel> mReadOnlyTxChannelList = new ChannelList<>(Collections.unmodifiableList(mTxChannelsList));
    private ArrayList<JsonRxChannel> mRxChannelsList = new ArrayList<>();
    private ChannelList<IRxChannel> mReadOnlyRxChannelList = new ChannelList<>(Collections.unmodifiableList(mRxChannelsList));
    private ArrayList<JsonTxFlow> mTxFlowsList = new ArrayList<>();
    private List<ITxFlow> mReadOnlyTxFlowList = Collections.unmodifiableList(mTxFlowsList);
    private ArrayList<JsonRxFlow> mRxFlowsList = new ArrayList<>();
    private List<IRxFlow> mReadOnlyRxFlowList = Collections.unmodifiableList(mRxFlowsList);

    private DefaultObservable mObservableDelegate = new DefaultObservable(this);
    private IRouterModel mParent;

    private JsonDevice mJsonDevice;
    private int mMediaType;
    /**
     * Holds the groups flagged since the last updateComponents call; it is zero after every
     * completed update.
     */
    private int mComponentsChangedBitmask = 0;

    public JsonDeviceRouterMediaModel(IRouterModel parent, int mediaType, JsonDevice jsonDevice) {
        mParent = parent;
        mMediaType = mediaType;
        mJsonDevice = jsonDevice;
        // Flagging all four groups before the first update means every list is filled from the
        // JSON before the constructor returns.
        markTxChannelsChanged();
        markRxChannelsChanged();
        markTxFlowsChanged();
        markRxFlowsChanged();
        updateComponents();
    }

    @Override
    public boolean addObserver(IObserver o) {
        return mObservableDelegate.addObserver(o);
    }

    @Override
    public boolean hasObserver(IObserver o) {
        return mObservableDelegate.hasObserver(o);
    }

    @Override
    public boolean removeObserver(IObserver o) {
        return mObservableDelegate.removeObserver(o);
    }

    @Override
    public int numRxChannels() {
        return mReadOnlyRxChannelList.size();
    }

    @Override
    public int numTxChannels() {
        return mReadOnlyTxChannelList.size();
    }

    @Override
    public int numActiveRxFlows() {
        return mReadOnlyRxFlowList.size();
    }

    @Override
    public int maxRxFlows() {
        // Walks media, then the key for this media type, then maxRxFlows in the device JSON at
        // call time, so the result follows later changes to the tree.
        return mJsonDevice.getJsonElement()
                .get("media")
                .asObject()
                .get(IJsonConstants.propForMedia(mMediaType))
                .asObject().get("maxRxFlows").asNumber().asInteger();
    }

    @Override
    public int maxRxFlowSlots() {
        return mJsonDevice.getJsonElement()
                .get("media")
                .asObject()
                .get(IJsonConstants.propForMedia(mMediaType))
                .asObject().get("maxRxFlowSlots").asNumber().asInteger();
    }

    @Override
    public int numActiveTxFlows() {
        return mReadOnlyTxFlowList.size();
    }

    @Override
    public int maxTxFlows() {
        return mJsonDevice.getJsonElement()
                .get("media")
                .asObject()
                .get(IJsonConstants.propForMedia(mMediaType))
                .asObject().get("maxTxFlows").asNumber().asInteger();
    }

    @Override
    public int maxTxFlowSlots() {
        return mJsonDevice.getJsonElement()
                .get("media")
                .asObject()
                .get(IJsonConstants.propForMedia(mMediaType))
                .asObject().get("maxTxFlowSlots").asNumber().asInteger();
    }

    @Override
    public IChannelList<ITxChannel> getTxChannels() {
        return mReadOnlyTxChannelList;
    }

    @Override
    public IChannelList<IRxChannel> getRxChannels() {
        return mReadOnlyRxChannelList;
    }

    @Override
    public IRxFlow activeRxFlowAtIndex(int index) {
        // The index goes straight to ArrayList.get, so an index outside 0 to size minus one throws
        // IndexOutOfBoundsException.
        return mRxFlowsList.get(index);
    }

    @Override
    public IRxFlow rxFlowWithId(int id) {
        // Scans the flows in list order and returns the first whose id matches; when none matches
        // the result is null, not an empty Optional.
        Optional<IRxFlow> result = mReadOnlyRxFlowList.stream().filter(flow -> (flow != null && flow.getId() == id)).findFirst();
        return result.isEmpty() ? null : result.get();
    }

    @Override
    public ITxFlow activeTxFlowAtIndex(int index) {
        return mTxFlowsList.get(index);
    }

    @Override
    public ITxFlow txFlowWithId(int id) {
        Optional<ITxFlow> result = mReadOnlyTxFlowList.stream().filter(flow -> (flow != null && flow.getId() == id)).findFirst();
        return result.isEmpty() ? null : result.get();
    }

    @Override
    public IRouterModel getParent() {
        return mParent;
    }

    @Override
    public boolean isSupported() {
        // Support means any channel or any flow capacity. The two max checks read the JSON and are
        // reached only when both channel lists are empty.
        if (numTxChannels() != 0) { return true; }
        if (numRxChannels() != 0) { return true; }
        if (maxTxFlows() != 0) { return true; }
        if (maxRxFlows() != 0) { return true; }
        return false;
    }

    @Override
    public int getMediaType() {
        return mMediaType;
    }

    public void markTxChannelsChanged() {
        mComponentsChangedBitmask = mComponentsChangedBitmask | FLAG_TX_CHANNELS_CHANGED;
    }

    public void markRxChannelsChanged() {
        mComponentsChangedBitmask = mComponentsChangedBitmask | FLAG_RX_CHANNELS_CHANGED;
    }

    public void markTxFlowsChanged() {
        mComponentsChangedBitmask = mComponentsChangedBitmask | FLAG_TX_FLOWS_CHANGED;
    }

    public void markRxFlowsChanged() {
        mComponentsChangedBitmask = mComponentsChangedBitmask | FLAG_RX_FLOWS_CHANGED;
    }

    public void updateComponents() {
        JsonObject jsonElement = mJsonDevice.getJsonElement();
        List<String> path;
        JsonElement sourceElement;
        JsonArray sourceArray;
        // Each group block runs only if its flag is set, so unflagged lists keep their wrappers
        // and values untouched.
        if ((mComponentsChangedBitmask & FLAG_TX_CHANNELS_CHANGED) != 0) {
            path = Arrays.asList("media", IJsonConstants.propForMedia(mMediaType), "txChannels");
            sourceElement = JsonUtil.getElementAtPath(jsonElement, path);
            // A missing or non-array entry is replaced by an empty array written back into the
            // device JSON, so the tree itself changes and later reads find an array at this path.
            if (sourceElement == null || !sourceElement.isArray()) {
                sourceElement = new JsonArray();
                JsonUtil.setElementAtPath(jsonElement, path, sourceElement);
            }

            sourceArray = sourceElement.asArray();
            // Trimming from the end and then appending keeps the existing wrappers at their
            // positions. Five wrappers against a three-element array lose indices 4 and 3, and the
            // remaining three are refreshed from elements 0 to 2.
            while (mTxChannelsList.size() > sourceArray.size()) {
                mTxChannelsList.remove(mTxChannelsList.size() - 1);
            }
            while (mTxChannelsList.size() < sourceArray.size()) {
                mTxChannelsList.add(new JsonTxChannel(this));
            }
            int i = 0;
            for (var channel : mTxChannelsList) {
                // After resizing, the list and array have the same size, so i stays in range; each
                // array element has to be a JSON object for asObject.
                channel.updateFrom(sourceArray.get(i).asObject());
                i++;
            }
        }

        // Same resize-and-refresh steps as the transmit channels, applied to the "rxChannels"
        // array.
        if ((mComponentsChangedBitmask & FLAG_RX_CHANNELS_CHANGED) != 0) {
            path = Arrays.asList("media", IJsonConstants.propForMedia(mMediaType), "rxChannels");
            sourceElement = JsonUtil.getElementAtPath(jsonElement, path);
            if (sourceElement == null || !sourceElement.isArray()) {
                sourceElement = new JsonArray();
                JsonUtil.setElementAtPath(jsonElement, path, sourceElement);
            }
            sourceArray = sourceElement.asArray();
            while (mRxChannelsList.size() > sourceArray.size()) {
                mRxChannelsList.remove(mRxChannelsList.size() - 1);
            }
            while (mRxChannelsList.size() < sourceArray.size()) {
                mRxChannelsList.add(new JsonRxChannel(this));
            }
            int i = 0;
            for (var channel : mRxChannelsList) {
                channel.updateFrom(sourceArray.get(i).asObject());
                i++;
            }
        }

        // Same steps for the "txFlows" array; numActiveTxFlows and txFlowWithId read the list this
        // block fills.
        if ((mComponentsChangedBitmask & FLAG_TX_FLOWS_CHANGED) != 0) {
            path = Arrays.asList("media", IJsonConstants.propForMedia(mMediaType), "txFlows");
            sourceElement = JsonUtil.getElementAtPath(jsonElement, path);
            if (sourceElement == null || !sourceElement.isArray()) {
                sourceElement = new JsonArray();
                JsonUtil.setElementAtPath(jsonElement, path, sourceElement);
            }
            sourceArray = sourceElement.asArray();
            while (mTxFlowsList.size() > sourceArray.size()) {
                mTxFlowsList.remove(mTxFlowsList.size() - 1);
            }
            while (mTxFlowsList.size() < sourceArray.size()) {
                mTxFlowsList.add(new JsonTxFlow(this));
            }
            int i = 0;
            for (var flow : mTxFlowsList) {
                flow.updateFrom(sourceArray.get(i).asObject());
                i++;
            }
        }

        // Same steps for the "rxFlows" array, feeding numActiveRxFlows, activeRxFlowAtIndex and
        // rxFlowWithId.
        if ((mComponentsChangedBitmask & FLAG_RX_FLOWS_CHANGED) != 0) {
            path = Arrays.asList("media", IJsonConstants.propForMedia(mMediaType), "rxFlows");
            sourceElement = JsonUtil.getElementAtPath(jsonElement, path);
            if (sourceElement == null || !sourceElement.isArray()) {
                sourceElement = new JsonArray();
                JsonUtil.setElementAtPath(jsonElement, path, sourceElement);
            }
            sourceArray = sourceElement.asArray();
            while (mRxFlowsList.size() > sourceArray.size()) {
                mRxFlowsList.remove(mRxFlowsList.size() - 1);
            }
            while (mRxFlowsList.size() < sourceArray.size()) {
                mRxFlowsList.add(new JsonRxFlow(this));
            }
            int i = 0;
            for (var flow : mRxFlowsList) {
                flow.updateFrom(sourceArray.get(i).asObject());
                i++;
            }
        }

        // component ids: 0 = tx channels, 1 = rx channels, 3 = tx flows, 4 = rx flows
        if ((mComponentsChangedBitmask & FLAG_TX_CHANNELS_CHANGED) != 0) {
            // Events are sent only after all flagged lists are rebuilt, so an observer reacting to
            // one group already sees the others in their new state.
            fireChanges("component", 0);
        }
        if ((mComponentsChangedBitmask & FLAG_RX_CHANNELS_CHANGED) != 0) {
            fireChanges("component", 1);
        }
        if ((mComponentsChangedBitmask & FLAG_TX_FLOWS_CHANGED) != 0) {
            fireChanges("component", 3);
        }
        if ((mComponentsChangedBitmask & FLAG_RX_FLOWS_CHANGED) != 0) {
            fireChanges("component", 4);
        }

        // A mark call made while observers were being notified sets a bit here that this reset
        // then clears.
        mComponentsChangedBitmask = 0;
    }


    /**
     * Each event carries the type string and the group number, so one observer can tell which
     * group to re-read.
     */
    private void fireChanges(String type, int component) {
        mObservableDelegate.notifyObservers(new ComponentUpdateEvent(type, component));
    }

    @Override
    public IComponent componentAtIndex(int index) {
        // This model gives no index-based component access; callers use the typed channel and flow
        // accessors instead.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getComponentIndex(IComponent component) {
        throw new UnsupportedOperationException();
    }
}
