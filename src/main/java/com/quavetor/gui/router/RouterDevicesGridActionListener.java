/*
 * Turns mouse clicks on the router grid into subscribe and unsubscribe requests for the router
 * controller. Cell clicks go through cellClicked to doCellAction, which picks an action from the
 * pair of transmit and receive tree entities under the cell and from the Ctrl, Shift and Alt keys
 * held. Tree-header clicks go to txTreeClicked or rxTreeClicked, depending on which axis is
 * primary. Bulk actions recompute each entity's subscribable nodes, vet the first receive/transmit
 * pair through vetForLockedClick, collect MediaId/subscription pairs and send them in one
 * subscribe call. Unsubscribing uses the same subscribe call with null subscriptions.
 */
package com.quavetor.gui.router;

import com.quavetor.Pair;
import com.quavetor.aes67.IRtpDestinationAddresses;
import com.quavetor.aes67.IRtpFlow;
import com.quavetor.aes67.RtpDestinationAddresses;
import com.quavetor.aes67.RtpSubscription;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.gui.grid.GridView;
import com.quavetor.gui.grid.IGridViewConstants;
import com.quavetor.gui.grid.ITreeEntity;
import com.quavetor.gui.grid.event.GridActionEvent;
import com.quavetor.gui.grid.event.IGridActionListener;
import com.quavetor.gui.router.RouterDevicesGridModel.AES67flow;
import com.quavetor.gui.router.RouterDevicesGridModel.Device;
import com.quavetor.gui.router.RouterDevicesGridModel.RtpflowSlot;
import com.quavetor.gui.router.RouterDevicesGridModel.RxChannel;
import com.quavetor.gui.router.RouterDevicesGridModel.RxChannelGroup;
import com.quavetor.gui.router.RouterDevicesGridModel.Subscribable;
import com.quavetor.gui.router.RouterDevicesGridModel.TreeEntity;
import com.quavetor.gui.router.RouterDevicesGridModel.TxChannel;
import com.quavetor.gui.router.RouterDevicesGridModel.TxChannelGroup;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.IMediaId;
import com.quavetor.router.IRouterController;
import com.quavetor.router.ISubscription;
import com.quavetor.router.MediaId;
import com.quavetor.router.model.IRxChannel;

import java.awt.Container;
import java.awt.event.InputEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

public class RouterDevicesGridActionListener implements IGridActionListener, IGridViewConstants {
    /**
     * Modifiers are masked with MODIFIERS_FILTER and then tested for exact equality. So Ctrl alone
     * subscribes, Ctrl+Shift unsubscribes, and any other mix of these three keys, such as
     * Ctrl+Alt, matches neither.
     */
    public static final int MODIFERS_SUBSCRIBE = InputEvent.CTRL_DOWN_MASK;
    public static final int MODIFERS_UNSUBSCRIBE = InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK;
    public static final int MODIFIERS_FILTER = InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK;

    /**
     * Collaborators fixed at construction; the double-click paths check mDevicesController for
     * null before showing a device.
     */
    private ISwingApplication mApplication;
    private ISwingDevicesController mDevicesController;
    private IRouterController mRouterController;

    public RouterDevicesGridActionListener(ISwingApplication application, ISwingDevicesController devicesController, IRouterController routerController) {
        mApplication = application;
        mDevicesController = devicesController;
        mRouterController = routerController;
    }

    public ISwingDevicesController getDevicesController() {
        return mDevicesController;
    }

    /**
     * Does nothing; all handling arrives through the click callbacks below.
     */
    @Override
    public void actionPerformed(GridActionEvent e) {
    }

    @Override
    public void cellClicked(GridActionEvent e) {
        // Model axis 0 holds the transmit side and axis 1 the receive side; mapping them to view
        // axes keeps tx and rx correct whichever way the grid is oriented.
        GridView view = (GridView) e.getSource();

        ITreeEntity tx = e.getTreeEntity(view.modelTreeToViewAxis(0));
        ITreeEntity rx = e.getTreeEntity(view.modelTreeToViewAxis(1));
        Object grid = e.getGridEntity();
        int modifiers = e.getModifiers();

        // A cell with neither entity resolved is ignored.
        if (tx != null || rx != null) {
            doCellAction(view, tx, rx, grid, modifiers, e);
        }
    }

    @Override
    public void verticalTreeClicked(GridActionEvent e) {
        GridView view = (GridView) e.getSource();
        // The vertical tree is view axis 1. When the primary axis is horizontal that axis holds
        // receivers, otherwise transmitters, hence the swapped dispatch in the two tree handlers.
        ITreeEntity value = e.getTreeEntity(1);
        if (view.isPrimaryHorizontal())
            rxTreeClicked(e, value);
        else
            txTreeClicked(e, value);
    }

    @Override
    public void horizontalTreeClicked(GridActionEvent e) {
        GridView view = (GridView) e.getSource();
        ITreeEntity value = e.getTreeEntity(0);
        if (view.isPrimaryHorizontal())
            txTreeClicked(e, value);
        else
            rxTreeClicked(e, value);
    }

    /**
     * Only a double click on a transmitting Device acts, opening that device by name; other clicks
     * and entity types do nothing.
     */
    private void txTreeClicked(GridActionEvent e, ITreeEntity value) {
        if (e.getClickCount() == 2 && (value instanceof Device)) {
            Device device = (Device) value;
            if (mDevicesController != null)
                mDevicesController.showDevice(device.getName());
        }
    }

    private void rxTreeClicked(GridActionEvent e, ITreeEntity value) {
        // Keeping only the Ctrl, Shift and Alt bits lets the equality tests ignore mouse-button
        // and other modifier bits.
        int modifiers = e.getModifiers() & MODIFIERS_FILTER;
        // Clicks in the rightmost square of the row, as wide as the row is tall, are ignored; e.g.
        // width 200 and height 20 ignores x from 180 upward.
        if (e.getPoint().x >= (e.getBounds().width - e.getBounds().height))
            return;
        if (modifiers == 0) {
            // Double click?
            if (e.getClickCount() == 2 && (value instanceof Device)) {
                Device device = (Device) value;
                if (mDevicesController != null)
                    mDevicesController.showDevice(device.getName());
            }
        } else if (modifiers == MODIFERS_SUBSCRIBE) {

        } else if (modifiers == MODIFERS_UNSUBSCRIBE) {
            // Ctrl+Shift clears subscriptions: every subscribed channel of a Device or
            // RxChannelGroup, or the one RxChannel clicked, without regard to which transmitter
            // feeds them.
            if (value instanceof Device) {
                Device d = (Device) value;
                unsubscribeAll(d);
            } else if (value instanceof RxChannel) {
                RxChannel rxc = (RxChannel) value;
                unsubscribe(rxc);
            } else if (value instanceof RxChannelGroup) {
                RxChannelGroup rxg = ((RxChannelGroup) value);
                unsubscribeAll(rxg);
            }
        }
    }

    /**
     * Dispatches on the runtime types of the transmit (primary) and receive (secondary) entities;
     * the first matching branch wins. Combinations not listed, including either value being null,
     * do nothing.
     */
    private void doCellAction(GridView view, ITreeEntity primaryValue, ITreeEntity secondaryValue, Object gridValue,
                              int modifiers, GridActionEvent e) {
        modifiers = modifiers & MODIFIERS_FILTER;

        // Device-level and flow-level cells act only when both sides have visible children on
        // their own axis; e.g. a device showing 0 filtered channels neither expands nor
        // subscribes.
        if ((primaryValue instanceof Device && secondaryValue instanceof Device)
                || (primaryValue instanceof AES67flow && secondaryValue instanceof Device)) {
            // Determine how many children we have in each

            int ntc = primaryValue.numFilteredChildren(0);
            int nrc = secondaryValue.numFilteredChildren(1);
            if (modifiers == 0) {
                boolean expander= false;
                expander = (ntc > 0 && nrc > 0);
                if (expander) {
                    // The entity on the horizontal axis is passed first, so the pair is swapped
                    // when transmitters lie on the vertical axis.
                    if (view.isPrimaryHorizontal())
                        view.toggleExpandedCell(primaryValue, secondaryValue);
                    else
                        view.toggleExpandedCell(secondaryValue, primaryValue);
                }
            } else if (modifiers == MODIFERS_SUBSCRIBE) {
                if ((ntc > 0 && nrc > 0))
                    subscribeAll((TreeEntity) secondaryValue, (TreeEntity) primaryValue, view, e);
            } else if (modifiers == MODIFERS_UNSUBSCRIBE) {
                if ((ntc > 0 && nrc > 0))
                    unsubscribeAll((TreeEntity) secondaryValue, (TreeEntity) primaryValue);
            }
        } else if ((primaryValue instanceof TxChannel || primaryValue instanceof RtpflowSlot) && secondaryValue instanceof Device) {
            // One transmit channel or flow slot against a whole receiving Device fans out to all
            // of its channels through subscribeAllToOne.
            if (modifiers == MODIFERS_SUBSCRIBE)
                subscribeAllToOne((TreeEntity) secondaryValue, (TreeEntity) primaryValue, view, e);
            else if (modifiers == MODIFERS_UNSUBSCRIBE)
                unsubscribeAllFromOne((TreeEntity) secondaryValue, (TreeEntity) primaryValue);
        } else if ((primaryValue instanceof TxChannel || primaryValue instanceof RtpflowSlot) && secondaryValue instanceof RxChannelGroup) {
            // The same fan-out applies when the receive side is a channel group rather than a
            // device.
            if (modifiers == MODIFERS_SUBSCRIBE)
                subscribeAllToOne((TreeEntity) secondaryValue, (TreeEntity) primaryValue, view, e);
            else if (modifiers == MODIFERS_UNSUBSCRIBE)
                unsubscribeAllFromOne((TreeEntity) secondaryValue, (TreeEntity) primaryValue);
        } else if (primaryValue instanceof TxChannelGroup && secondaryValue instanceof Device) {
            // Group-to-device, device-to-group and group-to-group cells map channels pairwise by
            // index in subscribeAll.
            if (modifiers == MODIFERS_SUBSCRIBE)
                subscribeAll((TreeEntity) secondaryValue, (TreeEntity) primaryValue, view, e);
            else if (modifiers == MODIFERS_UNSUBSCRIBE)
                unsubscribeAll((TreeEntity) secondaryValue, (TreeEntity) primaryValue);
        } else if (primaryValue instanceof Device && secondaryValue instanceof RxChannelGroup) {
            if (modifiers == MODIFERS_SUBSCRIBE)
                subscribeAll((TreeEntity) secondaryValue, (TreeEntity) primaryValue, view, e);
            else if (modifiers == MODIFERS_UNSUBSCRIBE)
                unsubscribeAll((TreeEntity) secondaryValue, (TreeEntity) primaryValue);
        } else if ((primaryValue instanceof Device || primaryValue instanceof AES67flow) && secondaryValue instanceof RxChannel) {
            // Cells pairing a transmit device, flow or group with a single rx channel only toggle
            // the transmit entity's row on a plain click.
            if (modifiers == 0)
                view.toggleExpandedRow(view.modelTreeToViewAxis(0), primaryValue);
        } else if (primaryValue instanceof TxChannelGroup && secondaryValue instanceof RxChannel) {
            if (modifiers == 0)
                view.toggleExpandedRow(view.modelTreeToViewAxis(0), primaryValue);
        } else if ((primaryValue instanceof TxChannel || primaryValue instanceof RtpflowSlot) && secondaryValue instanceof RxChannel) {
            // A single crosspoint. A subscription proceeds only when canSubscribeTo returns 0 and
            // vetForLockedClick approves, which may first show a dialog.
            Subscribable txc = (Subscribable) primaryValue;
            RxChannel rxc = (RxChannel) secondaryValue;
            if (modifiers == 0) {
                // This is a toggle - if we are subscribed, then unsubscribe, if we are not subscribed, try to subscribe
                if (rxc.isSubscribedTo(txc)) {
                    unsubscribe(rxc);
                } else {
                    int subCode = rxc.canSubscribeTo(txc);
                    int lockedStatus = rxc.getLockStatus(txc);
                    if (subCode == 0 && vetForLockedClick(view, lockedStatus, RouterDevicesGridModel.getDeviceFromEntity(rxc))) {
                        subscribeTo(rxc, txc, e);
                    }
                }
            } else if (modifiers == MODIFERS_SUBSCRIBE) {
                int subCode = rxc.canSubscribeTo(txc);
                int lockedStatus = rxc.getLockStatus(txc);
                if (subCode == 0 && vetForLockedClick(view, lockedStatus, RouterDevicesGridModel.getDeviceFromEntity(rxc))) {
                    subscribeTo(rxc, txc, e);
                }
            } else if (modifiers == MODIFERS_UNSUBSCRIBE) {
                if (rxc.isSubscribedTo(txc)) {
                    unsubscribe(rxc);
                }
            }
        } else if (primaryValue instanceof TxChannelGroup && secondaryValue instanceof RxChannelGroup) {
            if (modifiers == MODIFERS_SUBSCRIBE)
                subscribeAll((TreeEntity) secondaryValue, (TreeEntity) primaryValue, view, e);
            else if (modifiers == MODIFERS_UNSUBSCRIBE)
                unsubscribeAll((TreeEntity) secondaryValue, (TreeEntity) primaryValue);

        }
    }


    /**
     * Gates a subscription on the lock status. 1000 passes silently, and 1001 passes only if
     * showTxOnlyUnlocked returns true. 1002, 1003 and 1004 show a dialog and refuse, and any other
     * value refuses without a dialog.
     */
    private boolean vetForLockedClick(GridView view, int status, IDevice rxDevice) {
        if (status == 1000) {
            return true;
        } else if (status == 1002 || status == 1003) {
            mDevicesController.showRxOnlyUnlocked(getParent(view), rxDevice);
        } else if (status == 1001) {
            if (mDevicesController.showTxOnlyUnlocked(getParent(view)))
                return true;
        } else if (status == 1004) {
            mDevicesController.showTxRxLocked(getParent(view));
        }
        return false;
    }
    /**
     * Returns the enclosing JFrame, or null when the view's top-level ancestor is another kind of
     * window or there is none; the dialogs then get a null owner.
     */
    private JFrame getParent(GridView view) {
        JFrame parent = null;
        Container ancestor = view.getTopLevelAncestor();

        if (ancestor instanceof JFrame) {
            parent = (JFrame) ancestor;
        }
        return parent;
    }
    /**
     * RTP flow slots need a built RtpSubscription, and nothing is sent when none can be built. Any
     * other Subscribable is routed as a DanteSubscription from its channel name and device name.
     * Both paths address the receive channel by device name, media type and channel id.
     */
    public void subscribeTo(RxChannel rxc, Subscribable s, GridActionEvent e) {

        if (s instanceof RtpflowSlot) {
            IDevice rx = rxc.getDevice().getDevice();
            boolean isAes67Enabled = DeviceUtils.isAes67ModeEnabled(rx);

            RtpSubscription subscription = createRtpSubscription(isAes67Enabled, (RtpflowSlot) s);
            if (subscription != null) {
                mRouterController.subscribe(rxc.getDeviceName(), rxc.getRxChannel().getMediaType(), rxc.getRxChannel().getId(), subscription);
            }
        } else {
            mRouterController.subscribe(rxc.getDeviceName(), rxc.getRxChannel().getMediaType(), rxc.getRxChannel().getId(), new DanteSubscription(s.getName(), s.getDeviceName()));
        }
        // Analytics is submitted after either branch.
        addGridViewSubscriptionAnalytics(s, e);
    }

    /**
     * Returns null when the slot has no flow or the flow has no id; callers treat null as nothing
     * to send. Outside AES67 mode, the flow's destination addresses are passed on as they are.
     */
    private RtpSubscription createRtpSubscription(boolean isAes67Enabled, RtpflowSlot s) {
        RtpSubscription subscription = null;
        if ((s).getFlow() != null) {
            IRtpFlow flow = (s).getFlow();
            if (flow.getFlowId() != null) {
                IRtpDestinationAddresses sdpAddrs = null;
                if (isAes67Enabled) {
                    // In AES67 mode only the flow's first destination address is used
                    IpSocketAddress[] sockAddrs = new IpSocketAddress[1];
                    sockAddrs[0] = flow.getDestAddresses().getAddress(0);
                    sdpAddrs = new RtpDestinationAddresses(sockAddrs);
                } else
                    sdpAddrs = flow.getDestAddresses();
                subscription = new RtpSubscription(s.getSlotId(),
                        flow.getFlowId(), sdpAddrs);
            }
        }
        return subscription;
    }

    /**
     * Unsubscribing is a subscribe call carrying a null subscription for the channel.
     */
    public void unsubscribe(RxChannel rxc) {
        mRouterController.subscribe(rxc.getDeviceName(), rxc.getRxChannel().getMediaType(), rxc.getRxChannel().getId(), null);
    }

    /**
     * Fans one transmit node out to every subscribable receive node; e.g. one tx channel and a
     * group of 4 rx channels yields up to 4 requests, all from the same source. Zero rx nodes or
     * zero tx nodes do nothing. Several tx nodes fall back to subscribeAll's pairwise mapping.
     */
    public void subscribeAllToOne(TreeEntity rxEntity, TreeEntity txEntity, GridView view, GridActionEvent e) {
        List<Pair<IMediaId, ISubscription>> requests = new LinkedList<>();
        // The subscribable node lists must be recalculated before they are counted or indexed:
        // axis 1 is the receive side, axis 0 the transmit side.
        rxEntity.calculateSubscribableNodes(1);
        txEntity.calculateSubscribableNodes(0);

        int rxSubNodes = rxEntity.getNumSubscribableNodes(1);
        int txSubNodes = txEntity.getNumSubscribableNodes(0);
        if (rxSubNodes == 0)
            return;
        boolean foundVettingRequired = false;
        if (txSubNodes == 1) {
            Subscribable itx = (Subscribable) txEntity.subscribableNodeAtIndex(0, 0);
            for (int i = 0; i < rxSubNodes; i++) {
                RxChannel rx = (RxChannel) rxEntity.subscribableNodeAtIndex(1, i);
                int subCode = rx.canSubscribeTo(itx);
                int lockedStatus = rx.getLockStatus(itx);
                // Only the first receiver goes through vetForLockedClick, so at most one dialog
                // appears, and a refusal abandons the whole batch. Later receivers are filtered
                // only by the status test below.
                if (!foundVettingRequired) {
                    if (!vetForLockedClick(view, lockedStatus, RouterDevicesGridModel.getDeviceFromEntity(rx)))
                        return;
                    foundVettingRequired = true;
                }
                if (subCode == 0 && (lockedStatus == 1000 || lockedStatus == 1001)) {
                    int id = rx.mChannel.getId();
                    ISubscription subscription = null;
                    if (itx instanceof TxChannel) {
                        // A transmit channel missing its name or device name ends the method,
                        // discarding any requests gathered so far.
                        if ((itx.getName() == null) || (itx.getDeviceName() == null)) {
                            return;
                        }
                        subscription = new DanteSubscription(itx.getName(), itx.getDeviceName());
                    } else if (itx instanceof RtpflowSlot) {
                        boolean isAes67Enabled = DeviceUtils.isAes67ModeEnabled(rx.getDevice().getDevice());
                        subscription = createRtpSubscription(isAes67Enabled, (RtpflowSlot) itx);
                    }
                    // A zero receive channel id likewise stops the whole operation, and nothing is
                    // sent.
                    if (id != 0) {
                        if (subscription != null) {
                            requests.add(new Pair<>(new MediaId(itx.getMediaType(), id), subscription));
                        }
                    } else {
                        return;
                    }
                }
            }
            // If we had some requests...
            if (requests.size() > 0) {
                // The whole batch goes out under the device name of the first receive node, as one
                // subscribe call carrying every pair.
                RxChannel rxChannel = (RxChannel) rxEntity.subscribableNodeAtIndex(1, 0);
                mRouterController.subscribe(rxChannel.mDevice.getName(), requests);
            }
        } else if (txSubNodes > 1) {
            subscribeAll(rxEntity, txEntity, view, e);
        }
    }

    /**
     * Pairs receive node i with transmit node i, up to the shorter list; e.g. 8 rx and 4 tx
     * channels subscribe rx 0-3 to tx 0-3 and leave rx 4-7 untouched. The vetting and early-exit
     * rules match subscribeAllToOne, but one analytics event is submitted per accepted pair.
     */
    public void subscribeAll(TreeEntity rxEntity, TreeEntity txEntity, GridView view, GridActionEvent e) {
        List<Pair<IMediaId, ISubscription>> requests = new LinkedList<>();
        rxEntity.calculateSubscribableNodes(1);
        txEntity.calculateSubscribableNodes(0);

        int rxSubNodes = rxEntity.getNumSubscribableNodes(1);
        int txSubNodes = txEntity.getNumSubscribableNodes(0);
        int n = Math.min(rxSubNodes, txSubNodes);
        boolean foundVettingRequired = false;
        for (int i = 0; i < n; i++) {
            RxChannel rx = (RxChannel) rxEntity.subscribableNodeAtIndex(1, i);
            Subscribable itx = (Subscribable) txEntity.subscribableNodeAtIndex(0, i);
            int subCode = rx.canSubscribeTo(itx);
            int lockedStatus = rx.getLockStatus(itx);
            if (!foundVettingRequired) {
                if (!vetForLockedClick(view, lockedStatus, RouterDevicesGridModel.getDeviceFromEntity(rx)))
                    return;
                foundVettingRequired = true;
            }
            // After the first pair, a pair goes through only with a zero subCode and a status of
            // 1000 or 1001, and no further dialog is shown.
            if (subCode == 0 && (lockedStatus == 1000 || lockedStatus == 1001)) {
                int id = rx.mChannel.getId();
                if (id == 0) {
                    return;
                }
                ISubscription subscription = null;
                if (itx instanceof TxChannel) {
                    if ((itx.getName() == null) || (itx.getDeviceName() == null)) {
                        return;
                    }
                    subscription = new DanteSubscription(itx.getName(), itx.getDeviceName());
                } else if (itx instanceof RtpflowSlot) {
                    boolean isAes67Enabled = DeviceUtils.isAes67ModeEnabled(rx.getDevice().getDevice());
                    subscription = createRtpSubscription(isAes67Enabled, (RtpflowSlot) itx);
                }
                if (subscription != null) {
                    requests.add(new Pair<>(new MediaId(itx.getMediaType(), id), subscription));
                    addGridViewSubscriptionAnalytics(itx, e);
                }
            }
        }

        // No call is made when every pair was filtered out.
        if (requests.size() > 0) {
            RxChannel firstRxChannel = (RxChannel) rxEntity.subscribableNodeAtIndex(1, 0);
            mRouterController.subscribe(firstRxChannel.mDevice.getName(), requests);
        }
    }

    /**
     * Clears only the receive nodes currently subscribed to the single transmit node; several tx
     * nodes defer to unsubscribeAll's pairwise matching. Unsubscribing never goes through
     * vetForLockedClick.
     */
    public void unsubscribeAllFromOne(TreeEntity rxEntity, TreeEntity txEntity) {
        List<Pair<IMediaId, ISubscription>> requests = new LinkedList<>();
        rxEntity.calculateSubscribableNodes(1);
        txEntity.calculateSubscribableNodes(0);
        int rxSubNodes = rxEntity.getNumSubscribableNodes(1);
        int txSubNodes = txEntity.getNumSubscribableNodes(0);
        if (rxSubNodes == 0)
            return;
        if (txSubNodes == 1) {
            Subscribable itx = (Subscribable) txEntity.subscribableNodeAtIndex(0, 0);
            for (int i = 0; i < rxSubNodes; i++) {
                RxChannel rx = (RxChannel) rxEntity.subscribableNodeAtIndex(1, i);
                if (rx.isSubscribedTo(itx)) {
                    IRxChannel rxChannel = rx.getRxChannel();
                    int id = rxChannel.getId();
                    // A null subscription in the pair marks that channel for unsubscription.
                    requests.add(new Pair<>(new MediaId(rxChannel.getMediaType(), id), null));
                }
            }
            if (requests.size() > 0) {
                RxChannel rxChannel = (RxChannel) rxEntity.subscribableNodeAtIndex(1, 0);
                mRouterController.subscribe(rxChannel.mDevice.getName(), requests);
            }
        } else if (txSubNodes > 1) {
            unsubscribeAll(rxEntity, txEntity);
        }
    }

    /**
     * Checks receive node i against transmit node i, up to the shorter list, and clears a receiver
     * only if it is subscribed to its paired transmitter. A receiver fed by a different source is
     * left alone.
     */
    public void unsubscribeAll(TreeEntity rxEntity, TreeEntity txEntity) {
        List<Pair<IMediaId, ISubscription>> requests = new LinkedList<>();
        rxEntity.calculateSubscribableNodes(1);
        txEntity.calculateSubscribableNodes(0);
        int rxSubNodes = rxEntity.getNumSubscribableNodes(1);
        int txSubNodes = txEntity.getNumSubscribableNodes(0);
        int n = Math.min(rxSubNodes, txSubNodes);

        for (int i = 0; i < n; i++) {
            RxChannel rx = (RxChannel) rxEntity.subscribableNodeAtIndex(1, i);
            Subscribable itx = (Subscribable) txEntity.subscribableNodeAtIndex(0, i);
            if (rx.isSubscribedTo(itx)) {
                IRxChannel rxChannel = rx.getRxChannel();
                int id = rxChannel.getId();
                requests.add(new Pair<>(new MediaId(rxChannel.getMediaType(), id), null));
            }
        }

        if (requests.size() > 0) {
            RxChannel rxChannel = (RxChannel) rxEntity.subscribableNodeAtIndex(1, 0);
            mRouterController.subscribe(rxChannel.mDevice.getName(), requests);
        }
    }

    /**
     * Clears every receive node holding a non-null subscription, whatever its source, in one batch
     * sent under the first node's device name.
     */
    protected void unsubscribeAll(TreeEntity rxEntity) {
        List<Pair<IMediaId, ISubscription>> requests = new LinkedList<>();
        rxEntity.calculateSubscribableNodes(1);

        int rxSubNodes = rxEntity.getNumSubscribableNodes(1);

        for (int i = 0; i < rxSubNodes; i++) {
            RxChannel rx = (RxChannel) rxEntity.subscribableNodeAtIndex(1, i);
            if (rx.mSubscription != null) {
                IRxChannel rxChannel = rx.getRxChannel();
                int id = rxChannel.getId();
                requests.add(new Pair<>(new MediaId(rxChannel.getMediaType(), id), null));
            }
        }

        if (requests.size() > 0) {
            RxChannel rxChannel = (RxChannel) rxEntity.subscribableNodeAtIndex(1, 0);
            mRouterController.subscribe(rxChannel.mDevice.getName(), requests);
        }
    }

    /**
     * Analytics is reported only when the application is a ControllerApplication. The payload maps
     * subscriptionType to the JSON-encoded type name, which is Dante unless the source is an RTP
     * flow slot.
     */
    private void addGridViewSubscriptionAnalytics(Subscribable tx, GridActionEvent e) {
        String subsType = "Dante";
        if (tx instanceof RtpflowSlot) {
            subsType = "RTP";
        }
        if (mApplication instanceof ControllerApplication) {
            ControllerApplication app = (ControllerApplication)mApplication;
            app.getAnalyticsReporter().submitAction("GRID_VIEW_SUBSCRIPTION_CREATED", e.getSource(), JsonUtil.toJson(Map.of("subscriptionType", JsonUtil.toJson(subsType))));
        }
    }
}
