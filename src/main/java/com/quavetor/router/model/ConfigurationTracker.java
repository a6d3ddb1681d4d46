/*
 * Polls the current device collection every five seconds and keeps five sorted observable lists of
 * what the network uses: media types, audio sample rates, video subtypes, ancillary types and
 * default receive latencies. Each poll builds fresh sets from every device's router model and then
 * syncs each set into its list, so values no device reports any longer drop out. Call setDevices
 * with a non-null collection to start polling; the getters hand out the same list objects
 * throughout, so listeners stay attached across polls.
 */
package com.quavetor.router.model;

import com.quavetor.dante.AncillaryFormat;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IAvailableAncillaryFormats;
import com.quavetor.dante.IAvailableFormats;
import com.quavetor.dante.IAvailableVideoFormats;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.media.IDanteMediaConstants;
import com.quavetor.util.IObservableList;
import com.quavetor.util.ObservableSortedList;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Timer;

public class ConfigurationTracker {

    /**
     * Polling period in milliseconds; a Swing Timer built with only this delay also waits this
     * long before its first tick, so the lists stay empty for about five seconds after setDevices.
     */
    private static final int FREQ = 5000;
    private IDevices mDevices;
    /**
     * Swing timers fire on the event dispatch thread, so poll and every list change it makes
     * happen there.
     */
    private Timer mTimer = new Timer(FREQ, e -> poll());
    /**
     * Media types are ordered by IDanteMediaConstants.getMediaPriority rather than by numeric
     * value; the other four lists use natural ascending order.
     */
    private IObservableList<Integer> mMediaTypes = new ObservableSortedList<>((o1, o2) -> IDanteMediaConstants.getMediaPriority(o1)
            - IDanteMediaConstants.getMediaPriority(o2));
    private IObservableList<Long> mAudioSampleRates = new ObservableSortedList<>(Comparator.naturalOrder());
    private IObservableList<Integer> mVideoSubtypes = new ObservableSortedList<>(Comparator.naturalOrder());
    private IObservableList<Integer> mAncillaryTypes = new ObservableSortedList<>(Comparator.naturalOrder());
    private IObservableList<Long> mLatencyValues = new ObservableSortedList<>(Comparator.naturalOrder());

    /**
     * Replacing the collection restarts the timer; passing null stops polling but leaves the lists
     * holding the last polled values.
     */
    public void setDevices(IDevices devices) {
        if (mDevices != null) {
            mTimer.stop();
        }
        mDevices = devices;
        if (mDevices != null) {
            mTimer.start();
        }
    }

    private void poll() {
        // New sets on each tick mean a value lasts only as long as at least one device still
        // reports it.
        Set<Integer> mediaTypes = new HashSet<>();
        Set<Long> audioSampleRates = new HashSet<>();
        Set<Integer> videoSubtypes = new HashSet<>();
        Set<Integer> ancilTypes = new HashSet<>();
        Set<Long> latencyValues = new HashSet<>();
        if (mDevices != null) {
            for (int i = 0; i < mDevices.numDevices(); i++) {
                IDevice device = mDevices.deviceAtIndex(i);
                if (device != null) {
                    // model 0 is the router model
                    IRouterModel router = (IRouterModel) device.getModel(IDanteConstants.FEATURE_ROUTER);
                    if (router != null) {
                        // A null default latency means the device reports none and it is skipped
                        // rather than added.
                        Long defaultLatency = router.getDefaultRxLatency();
                        if (defaultLatency != null)
                            latencyValues.add(defaultLatency);

                        // media type 3 is audio
                        IRouterMediaModel audio = router.getMediaModel(3);
                        if (audio != null) {
                            IChannelList<ITxChannel> txChannels = audio.getTxChannels();
                            IChannelList<IRxChannel> rxChannels = audio.getRxChannels();
                            // Audio counts as a media type only when the device has at least one
                            // audio Tx or Rx channel, but its sample rate is still recorded
                            // whenever it is non-zero.
                            if (!txChannels.isEmpty() || !rxChannels.isEmpty())
                                mediaTypes.add(3);
                            long srate = DeviceUtils.getSampleRate(device);
                            if (srate != 0) {
                                audioSampleRates.add(srate);
                            }
                        }

                        // media type 4 is video
                        IRouterMediaModel video = router.getMediaModel(4);
                        if (video != null) {
                            IChannelList<ITxChannel> txChannels = video.getTxChannels();
                            // Subtypes from both Tx and Rx channels go into one set, so a subtype
                            // seen on several channels or devices is listed once.
                            for (ITxChannel txChannel : txChannels) {
                                IAvailableFormats format = txChannel.getAvailableFormats();
                                if (format instanceof IAvailableVideoFormats mediaFormat) {
                                    int[] fmtSubtypes = mediaFormat.getSubtypes();
                                    for (int subtype : fmtSubtypes)
                                        videoSubtypes.add(subtype);
                                }
                            }
                            IChannelList<IRxChannel> rxChannels = video.getRxChannels();
                            for (IRxChannel rxChannel : rxChannels) {
                                IAvailableFormats format = rxChannel.getAvailableFormats();
                                if (format instanceof IAvailableVideoFormats mediaFormat) {
                                    int[] fmtSubtypes = mediaFormat.getSubtypes();
                                    for (int subtype : fmtSubtypes)
                                        videoSubtypes.add(subtype);
                                }
                            }

                            if (!txChannels.isEmpty() || !rxChannels.isEmpty())
                                mediaTypes.add(4);
                        }

                        // media type 5 is ancillary
                        IRouterMediaModel ancil = router.getMediaModel(5);
                        if (ancil != null) {
                            IChannelList<ITxChannel> txChannels = ancil.getTxChannels();
                            for (ITxChannel txChannel : txChannels) {
                                IAvailableFormats format = txChannel.getAvailableFormats();
                                // Only ancillary formats that are AncillaryFormat instances
                                // contribute a type; other format objects are ignored.
                                if (format instanceof AncillaryFormat) {
                                    IAvailableAncillaryFormats mediaFormat = (IAvailableAncillaryFormats) format;
                                    ancilTypes.add(mediaFormat.getType());
                                }
                            }
                            IChannelList<IRxChannel> rxChannels = ancil.getRxChannels();
                            for (IRxChannel rxChannel : rxChannels) {
                                IAvailableFormats format = rxChannel.getAvailableFormats();
                                if (format instanceof AncillaryFormat) {
                                    IAvailableAncillaryFormats mediaFormat = (IAvailableAncillaryFormats) format;
                                    ancilTypes.add(mediaFormat.getType());
                                }
                            }

                            if (!txChannels.isEmpty() || !rxChannels.isEmpty())
                                mediaTypes.add(5);
                        }
                    }
                }
            }
        }

        // The sets are synced only after all devices are scanned, so listeners never see a
        // half-finished poll.
        syncSetToList(mediaTypes, mMediaTypes);
        syncSetToList(audioSampleRates, mAudioSampleRates);
        syncSetToList(videoSubtypes, mVideoSubtypes);
        syncSetToList(ancilTypes, mAncillaryTypes);
        syncSetToList(latencyValues, mLatencyValues);
    }

    /**
     * Updates the list in place with minimal changes: entries no longer present are dropped, and
     * only values the list lacks are added. For example, list [44100, 48000] and set {48000,
     * 96000}: retainAll leaves [48000], removeAll shrinks the set to {96000}, addAll gives [48000,
     * 96000]. The caller's set is modified.
     */
    private <T> void syncSetToList (Set<T> set, IObservableList<T> list) {
        list.retainAll(set);
        set.removeAll(list);
        list.addAll(set);
    }

    /**
     * Returns the live list, not a copy, so callers can observe changes made by later polls.
     */
    public IObservableList<Integer> getMediaTypes() {
        return mMediaTypes;
    }

    public IObservableList<Integer> getVideoSubtypes() {
        return mVideoSubtypes;
    }

    public IObservableList<Long> getAudioSampleRates() {
        return mAudioSampleRates;
    }
    public IObservableList<Integer> getAncillaryTypes() {
        return mAncillaryTypes;
    }
    public IObservableList<Long> getLatencyValues() {
        return mLatencyValues;
    }

}
