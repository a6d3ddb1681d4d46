package com.quavetor.gui.controller;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IPullupSubdomainScheme;
import com.quavetor.conmon.quavetor.IQuavetorMessageConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.controller.IControllerModel;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.ptp.MultiPtp;
import com.quavetor.ptp.NetworkClockingStatus;
import com.quavetor.ptp.PtpUtils;
import com.quavetor.ptp.Uuid;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.timer.ISchedulableTimers;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObservableMap;
import com.quavetor.util.IObserver;
import com.quavetor.util.IUpdateConstants;
import com.quavetor.util.ResourceBundleUtils;
import com.quavetor.util.SafeEquals;

import java.awt.EventQueue;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Status bar panel with a title and a list of PTP grandmasters. It observes the MultiPtp and every
 * NetworkClockingStatus in it. Grandmasters being added or removed are debounced by DELAY_MS, and
 * the "updating" text shows until changes stop arriving.
 */
public class MultiGrandmasterLabel extends JPanel implements IObserver, ISchedulableTimerHandler, IUpdateConstants,
        IQuavetorMessageConstants, ILocalisable {
    private static final long serialVersionUID = 1L;

    /**
     * Update timer
     */
    public static final long DELAY_MS = 1000;

    /**
     * PTP networks shown by this label
     */
    private MultiPtp mMultiPtp;

    /**
     * List of Keys
     */
    private ArrayList<Object> mKeys;

    /**
     * Map Keys to ptp networks
     */
    private HashMap<Object, NetworkClockingStatus> mMap;

    /**
     * Subdomain scheme
     */
    private IPullupSubdomainScheme mScheme;

    /**
     * Timers
     */
    private ISchedulableTimers mTimers;

    /**
     * Timer used for delayed updates
     */
    private ISchedulableTimer mTimer;

    /**
     * Domain Handler
     */
    private IDanteDomainHandler mDomainHandler;

    /**
     * Describes whether changes have occurred since we started timer.
     */
    private boolean mChangesSinceTimerStarted;

    /**
     * Controller model to perform look-ups on clocking UUID
     */
    private IControllerModel mControllerModel;

    /**
     * Resource bundle for localisation
     */
    private ResourceBundle mBundle;

    /**
     * Title label
     */
    private JLabel mLabel;

    /**
     * Value label
     */
    private JLabel mValue;

    /**
     * Whether the tooltip is shown even when the value fits
     */
    private boolean mTooltipShownAlways = false;

    /**
     * Tooltip describing all grandmasters
     */
    private String mTooltip;

    /**
     * Constructor
     * 
     * @param timers
     *            timers
     * @param controllerModel
     *            controller model
     */
    public MultiGrandmasterLabel(ISchedulableTimers timers, IControllerModel controllerModel) {
        // Labels
        mLabel = new JLabel();
        mValue = new JLabel();

        // Add listeners
        mValue.addPropertyChangeListener("text", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Show the tooltip if the new value doesn't fit.
                updateTooltip();
            }
        });

        // A resize changes whether the text fits, so the tooltip decision has to be remade here as
        // well as on text changes.
        mValue.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Show the tooltip if the value no longer fits.
                updateTooltip();
            }
        });

        // Set the layout
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(false);
        // The value's minimum is 0 and its maximum is its preferred width. It can shrink below its
        // text width, which is the truncated case that updateTooltip detects, but it never grows
        // past the text.
        layout.setHorizontalGroup(layout.createSequentialGroup().addComponent(mLabel).addComponent(mValue,
                0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));

        // Baseline alignment keeps the title and value text on the same line.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(mLabel)
                .addComponent(mValue));

        // Set model
        mControllerModel = controllerModel;

        // Keys
        mKeys = new ArrayList<Object>();
        // These must exist before reset() below, because updateLabel iterates mKeys and reads
        // mMap.
        mMap = new HashMap<Object, NetworkClockingStatus>();

        // Domain handler
        mDomainHandler = controllerModel.getDomainHandler();

        // Timer storage
        mTimers = timers;

        // Reset everything back to defaults.
        reset();
    }

    /**
     * Set scheme
     * 
     * @param scheme
     *            scheme
     */
    public void setScheme(IPullupSubdomainScheme scheme) {
        mScheme = scheme;
        // Subdomain descriptions come from the scheme, so the label is rebuilt with it.
        reset();
    }

    /**
     * @param multiPtp
     *            the multiPtp to set
     */
    public void setMultiPtp(MultiPtp multiPtp) {
        // A pending debounce belongs to the old networks, so it is dropped before switching.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // Stop observing every old network before dropping the MultiPtp.
        if (mMultiPtp != null) {
            removeAllKeys();
            mMultiPtp.removeObserver(this);
        }

        mMultiPtp = multiPtp;

        if (mMultiPtp != null) {
            // The MultiPtp is observed before its current keys are read, so networks added
            // afterwards still arrive through update().
            mMultiPtp.addObserver(this);
            addAllKeys();
        }

        reset();
    }

    /**
     * Stops observing all known networks and forgets their keys.
     */
    private void removeAllKeys() {
        // Relies on every key in mKeys having an entry in mMap; a missing entry throws
        // NullPointerException.
        while (mKeys.size() > 0) {
            Object key = mKeys.remove(0);
            NetworkClockingStatus status = mMap.remove(key);
            status.removeObserver(this);
        }
    }

    /**
     * Starts observing all networks of the current MultiPtp.
     */
    private void addAllKeys() {
        // The MultiPtp's key order becomes the order in which grandmasters are listed.
        for (int i = 0; i < mMultiPtp.numKeys(); i++) {
            Object key = mMultiPtp.keyAtIndex(i);
            NetworkClockingStatus status = mMultiPtp.networkClockingStatusForKey(key);
            status.addObserver(this);
            mKeys.add(key);
            mMap.put(key, status);
        }
    }

    /**
     * Update the tooltip based on whether the text of the label is being
     * displayed in it's entirety. If not, or if the tooltip should always be
     * shown, the tooltip is set.
     */
    private void updateTooltip() {
        // Update tooltip
        if (mTooltipShownAlways || mValue.getUI().getPreferredSize(mValue).width > mValue.getWidth()) {
            // The tooltip is set on the whole panel, not on the value label. It is shown when the
            // text's preferred width exceeds the label's actual width.
            setToolTipText(mTooltip);
        } else {
            setToolTipText(null);
        }
    }

    /**
     * Updates the labels based whether a timer is running or not
     */
    private void updateLabel() {
        // Pass one lists grandmasters with a known device, so named devices come first. Pass two
        // adds the rest, skipping any UUID already named in pass one.
        String htmlTooltipKnown = "";
        String htmlTooltipUnknown = "";
        String htmlGMList = "";

        // Initialize the local variables.
        int numUnknownGrandMasters = 0;
        // Set when a subdomain description exists only in the tooltip, which forces the tooltip
        // on.
        boolean AddedSubdomainKnownGrandMaster = false;
        int numGrandmasters = 0;
        // Used to dedupe by UUID in pass two, and its size decides whether a separator is needed.
        ArrayList<NetworkClockingStatus.Grandmaster> gmListWithDevice = new ArrayList<NetworkClockingStatus.Grandmaster>();

        // First pass, create the list of tooltips for the
        // grandmasters with assigned devices.
        for (int i = 0; i < mKeys.size(); i++) {
            Object key = mKeys.get(i);
            NetworkClockingStatus status = mMap.get(key);
            for (int g = 0; g < status.numGrandmasters(); g++) {
                NetworkClockingStatus.Grandmaster gm = status.grandmasterAtIndex(g);
                if (gm.getDevice() != null) {
                    // A separator goes before every entry except the first.
                    if (gmListWithDevice.size() > 0) {
                        htmlGMList += ", ";
                        htmlTooltipKnown += ",<br>";
                    }
                    gmListWithDevice.add(gm);
                    htmlGMList += gm.getDevice().getName();
                    htmlTooltipKnown += gm.getDevice().getName();
                    numGrandmasters++;

                    // Is a known grandmaster and in a subdomain.
                    // Adding subdomain name to the GM list.
                    if (mDomainHandler.getActiveUuid().isManagedDomain() == false) {
                        // The (String) cast assumes MultiPtp keys are strings outside a managed
                        // domain; any other key type throws ClassCastException.
                        String desc = PtpUtils.describe(mScheme, (String) key, "&nbsp;");
                        if (desc != null && desc.length() > 0) {
                            // The asterisk marks entries whose detail is only in the tooltip.
                            htmlGMList += "*";
                            htmlTooltipKnown += "&nbsp;" + desc;
                            AddedSubdomainKnownGrandMaster = true;
                        }
                    }
                }
            }
        }

        // Second pass, create the tooltips for unassigned devices.
        for (int i = 0; i < mKeys.size(); i++) {
            Object key = mKeys.get(i);
            NetworkClockingStatus status = mMap.get(key);
            for (int g = 0; g < status.numGrandmasters(); g++) {
                NetworkClockingStatus.Grandmaster gm = status.grandmasterAtIndex(g);
                if (gm.getDevice() == null) {
                    // Ensure this master is not already in the list.
                    boolean add = true;
                    // A grandmaster seen on several networks, one of them with a device, is listed
                    // once under its device name.
                    for (int j = 0; j < gmListWithDevice.size(); j++) {
                        NetworkClockingStatus.Grandmaster cur = gmListWithDevice.get(j);
                        if (cur.getUuid().equals(gm.getUuid())) {
                            add = false;
                            break;
                        }
                    }
                    if (add) {
                        // In a managed domain, try to resolve the clocking
                        // UUID to a device name.
                        if (mDomainHandler.getActiveUuid().isManagedDomain()) {
                            // Resolved names count as grandmasters but not as unknown, so they do
                            // not force the tooltip on.
                            String deviceName = findDeviceByClockingUuid(gm.getUuid());
                            if (deviceName != null) {
                                // A device exists with the clocking UUID, add
                                // its name.
                                if (numGrandmasters > numUnknownGrandMasters) {
                                    htmlGMList += ", ";
                                    htmlTooltipKnown += ",<br>";
                                }
                                htmlGMList += deviceName;
                                htmlTooltipKnown += deviceName;
                            } else {
                                // We didn't find the UUID in our network, so add
                                // it in the unknown list.
                                if (numUnknownGrandMasters > 0) {
                                    htmlTooltipUnknown += ",<br>";
                                }
                                // Unresolved UUIDs in a managed domain get a localised "unknown
                                // domain" suffix.
                                htmlTooltipUnknown += gm.getUuid().toString() + " ("
                                        + ResourceBundleUtils
                                                .getString(mBundle,
                                                        "controller.appBar.grandmaster.label.view.unknown.domain.title")
                                        + ")";
                                numUnknownGrandMasters++;
                            }
                        } else {
                            // A subdomain is active. Add this GM as unknown.
                            if (numUnknownGrandMasters > 0) {
                                htmlTooltipUnknown += ",<br>";
                            }
                            // Outside a managed domain, unassigned grandmasters are always unknown
                            // and are shown by UUID plus any subdomain description.
                            htmlTooltipUnknown += gm.getUuid().toString();

                            // If there is a subdomain description for this GM,
                            // add it to the tooltip of the label.
                            String desc = PtpUtils.describe(mScheme, (String) key, "&nbsp;");
                            if (desc != null && desc.length() > 0) {
                                htmlTooltipUnknown += "&nbsp;" + desc;
                            }
                            numUnknownGrandMasters++;
                        }
                        // Counts both resolved and unknown grandmasters from this pass.
                        numGrandmasters++;
                    }
                }
            }
        }

        // Update the title label.
        String labelHtml = "";
        // The plural title is used only once updates have settled and there is more than one
        // grandmaster.
        if (mTimer == null && numGrandmasters > 1) {
            labelHtml += ResourceBundleUtils.getString(mBundle,
                    "controller.appBar.grandmaster.label.view.multiple.timer.title");
        } else {
            labelHtml += ResourceBundleUtils.getString(mBundle,
                    "controller.appBar.grandmaster.label.view.single.timer.title");
        }
        mLabel.setText(labelHtml);

        // Update the tooltip
        if (mTimer == null) {
            // The known and unknown parts are joined with a separator only when both are
            // non-empty. For example, 2 known and 1 unknown give "A,<br>B,<br>uuid".
            if (numGrandmasters > numUnknownGrandMasters && numUnknownGrandMasters > 0) {
                mTooltip = "<html>" + htmlTooltipKnown + ",<br>" + htmlTooltipUnknown + "</html>";
            } else {
                mTooltip = "<html>" + htmlTooltipKnown + htmlTooltipUnknown + "</html>";
            }
        } else {
            // There is a timer running to update things.
            mTooltip = ResourceBundleUtils.getString(mBundle, "controller.appBar.grandmaster.label.view.updating.title");
        }

        // Update whether tooltip should be shown.
        if (numUnknownGrandMasters > 0 || AddedSubdomainKnownGrandMaster) {
            // The value collapses unknown grandmasters to one entry, and subdomains to "*". Their
            // detail then exists only in the tooltip, so it is shown even when the text fits.
            mTooltipShownAlways = true;
            updateTooltip();
        } else {
            mTooltipShownAlways = false;
            updateTooltip();
        }

        // Update the status bar view.
        if (mTimer == null) {
            // Add separator
            if (numGrandmasters > 0) {
                // Separates named devices from the collapsed unknown entry.
                if (numGrandmasters > numUnknownGrandMasters && numUnknownGrandMasters > 0) {
                    htmlGMList += ", ";
                }
                // Add "other" or "unknown" grandmaster
                if (numUnknownGrandMasters == 1) {
                    // Unknown grandmasters become a single localised entry. For example, 2 known
                    // and 3 unknown give "A, B, <unknown devices>*".
                    htmlGMList += ResourceBundleUtils.getString(mBundle,
                            "controller.appBar.grandmaster.label.view.unknown.device.title")
                            + "*";
                } else if (numUnknownGrandMasters > 1) {
                    htmlGMList += ResourceBundleUtils.getString(mBundle,
                            "controller.appBar.grandmaster.label.view.unknown.devices.title")
                            + "*";
                }
            } else {
                // No grandmasters found.
                htmlGMList += ResourceBundleUtils.getString(mBundle,
                        "controller.appBar.grandmaster.label.view.unknown.general.title");
            }

            mValue.setText(htmlGMList);
        } else {
            mValue.setText(ResourceBundleUtils.getString(mBundle,
                    "controller.appBar.grandmaster.label.view.updating.title"));
        }
    }

    /**
     * Helper to find a device based on it's clock UUID
     * 
     * @param uuid
     *            clock UUID what we are looking for
     * @return the device's name
     */
    private String findDeviceByClockingUuid(Uuid uuid) {
        // Returns the name of the first device whose clock component has this UUID, or null if
        // none does.
        IDevices devices = mControllerModel.getUnfilteredDevices();
        for (int i = 0; i < devices.numDevices(); i++) {
            IDevice device = devices.deviceAtIndex(i);
            // Feature model 1 is the conmon model
            IFeatureModel model = device.getModel(IDanteConstants.FEATURE_CONMON);
            // instanceof also rejects a null model.
            if (model instanceof IConmonModel) {
                // Component 2 is the clocking component
                IConmonModel.IComponent component = ((IConmonModel) model).componentAtIndex(IConmonConstants.COMPONENT_CLOCKING);
                // instanceof also rejects a null component.
                if (component instanceof IConmonModel.IClock
                        && SafeEquals.safeEquals(((IConmonModel.IClock) component).getUuid(), uuid)) {
                    return device.getName();
                }
            }
        }
        return null;
    }

    /**
     * Start timer, if not started, otherwise set flag to start timer later.
     */
    private void setTimer() {
        // The timer and label state are only touched from the event dispatch thread; the assert is
        // checked only when assertions are enabled.
        assert (EventQueue.isDispatchThread());

        // While a timer is pending, later changes only set the flag. timerFired then waits another
        // DELAY_MS, so the label updates only after a full quiet period.
        if (mTimer != null) {
            // The timer exists. Let the timer know we have changes pending if
            // it should be started.
            mChangesSinceTimerStarted = true;
        } else {
            // The timer doesn't exist. Make one and set it.
            mTimer = mTimers.createRelativeTimer(this, DELAY_MS, "GM Label Update timer");
            // mTimer is now non-null, so this shows the "updating" text.
            updateLabel();
        }
    }

    /**
     * Cancel any pending timer and update the label.
     */
    private void reset() {
        assert (EventQueue.isDispatchThread());

        if (mTimer != null) {
            // The timer exists but we need to cancel it.
            mTimer.cancel();
            // Clearing the flag stops a later timer from re-arming for changes that this reset
            // already shows.
            mChangesSinceTimerStarted = false;
            mTimer = null;
        }
        updateLabel();
    }

    @Override
    public void update(IObservable o, Object arg) {
        assert (EventQueue.isDispatchThread());

        // Adding or removing a network does not redraw the label by itself. The redraw comes from
        // that network's grandmaster updates.
        if (o == mMultiPtp) {
            IObservableMap.Update upd = (IObservableMap.Update) arg;
            if (upd.getType() == "added") {
                Object key = upd.getKey();
                NetworkClockingStatus status = mMultiPtp.networkClockingStatusForKey(key);
                status.addObserver(this);
                mKeys.add(key);
                mMap.put(key, status);
            } else if (upd.getType() == "removed") {
                Object key = upd.getKey();
                // key is declared Object, so ArrayList.remove(Object) is called, never
                // remove(int), even for numeric keys.
                mKeys.remove(key);
                NetworkClockingStatus status = mMap.remove(key);
                // Assumes the removed key was known; an unknown key throws NullPointerException.
                status.removeObserver(this);
            }
        } else if (o instanceof NetworkClockingStatus) {
            NetworkClockingStatus.Update upd = (NetworkClockingStatus.Update) arg;
            if (upd.getStatus() != "Grandmaster") {
                return;
            }

            String type = upd.getType();
            // Membership changes are debounced. A "replaced" redraws at once unless a timer is
            // pending, because that timer's redraw will include it.
            if (type == "removed" || type == "added") {
                setTimer();
            } else if (type == "replaced") {
                if (mTimer == null) {
                    // Only update the label if there is no timer running.
                    updateLabel();
                }
            } else if (type == "reset") {
                reset();
            }
        }
    }

    @Override
    public void timerFired(ISchedulableTimer timer) {
        // Timer has fired.
        mTimer = null;

        // Example: changes at 0 ms and 600 ms arm a timer for 1000 ms, which re-arms for 2000 ms,
        // and the label settles at 2000 ms.
        if (mChangesSinceTimerStarted) {
            // There are pending changes. Start the timer again and wait for all
            // changes to process.
            mChangesSinceTimerStarted = false;
            setTimer();
        } else {
            // There are no pending changes. Update the label.
            updateLabel();
        }
    }

    @Override
    public void localise(ResourceBundle bundle) {
        // The texts come from the bundle, so the label is rebuilt with the new one.
        mBundle = bundle;
        updateLabel();
    }
}
