/*
 * Logs discovery updates from a set of named device discoverers as rows in a filterable table, and
 * lets the user ask those discoverers to reconfirm, reresolve or rediscover devices.
 * setDiscoverers registers the pane as an observer on each discoverer and rebuilds the
 * service-type choices from the map keys. Each update() call then turns an IDiscoverer.Update into
 * a row of event type, service type and service name. The service type is the key under which the
 * source discoverer was registered. The row goes to the inherited addLogEntry on the Swing event
 * thread. The name field and service-type combo box feed passesFilters, and any change to either
 * re-runs the inherited applyFilters. createFilterToolBar places the controls that init builds, so
 * init has to run first. main drives the pane with a stub discoverer on a timer.
 */
package com.quavetor.gui.debug;

import com.quavetor.dante.AbstractAdvertisement;
import com.quavetor.dante.AbstractDiscoverer;
import com.quavetor.dante.IAdvertisement;
import com.quavetor.dante.IDeviceDiscoverer;
import com.quavetor.dante.IDiscoverer;
import com.quavetor.dante.Networks;
import com.quavetor.exception.QuavetorException;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings({"serial", "unchecked"})
public class AdvertDebugPane extends LogDebugPane implements IObserver {

    // Combo-box entry meaning no service-type filter. passesFilters treats it, like a null
    // selection, as matching every entry, and updateServiceTypeFilter always adds it first.
    private static final String FILTER_ALL = "All";
    private static final long serialVersionUID = 1L;

    // Chooses what performAction asks of the discoverers. REDISCOVER needs no device names; the
    // other two act once per name.
    private enum ActionType {
        RECONFIRM,
        REDISCOVER,
        RERESOLVE
    }

    // Service type mapped to its discoverer. The keys become both the Service Type column values
    // and the filter choices; the field is null until setDiscoverers is called.
    private Map<String, IDeviceDiscoverer> mDiscoverers;

    private JTextField mNameFilter;
    private JComboBox<String> mServiceTypeFilter;

    // Indexes into LogEntry.tableRowData, which update() fills as {eventType, serviceType, name}.
    // The timestamp is held separately in the entry, so it has no index here.
    private static final int COL_EVENT_TYPE = 0;
    private static final int COL_SERVICE_TYPE = 1;
    private static final int COL_NAME = 2;

    public AdvertDebugPane() {
        // The first column title is for the entry timestamp; the other three line up with the COL_
        // indexes.
        super(new String[]{"Timestamp", "Event Type", "Service Type", "Name"}, "Additional Details:");
    }

    @Override
    protected void init() {
        mNameFilter = new JTextField(15);
        mNameFilter.setToolTipText("Filter by device name (leave empty for no filter)");
        // Every edit to the name text, deletions included, re-runs the filters, so the table
        // follows each keystroke.
        mNameFilter.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                applyFilters();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                applyFilters();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                applyFilters();
            }
        });

        mServiceTypeFilter = new JComboBox<>();
        // Added here so the combo box has a selectable "no filter" entry before setDiscoverers
        // supplies any service types.
        mServiceTypeFilter.addItem(FILTER_ALL);
        mServiceTypeFilter.setToolTipText("Filter by service type");
        mServiceTypeFilter.addActionListener(e -> applyFilters());
    }

    @Override
    protected void addSpecificToolBarButtons(JToolBar toolBar) {
        JButton reconfirmBtn = new JButton("Reconfirm Device(s)");
        JButton rediscoverBtn = new JButton("Rediscover Devices");
        JButton reresolveBtn = new JButton("Reresolve Device(s)");

        // Reconfirm and reresolve act on the names in the selected rows or on typed names;
        // rediscover is sent to all discoverers with no names.
        reconfirmBtn.addActionListener(e -> performAction(ActionType.RECONFIRM));
        rediscoverBtn.addActionListener(e -> performAction(ActionType.REDISCOVER));
        reresolveBtn.addActionListener(e -> performAction(ActionType.RERESOLVE));

        toolBar.add(reconfirmBtn);
        toolBar.add(rediscoverBtn);
        toolBar.add(reresolveBtn);
    }

    @Override
    protected JToolBar createFilterToolBar() {
        // The bar is not floatable, so the filter row stays in place. The struts give fixed pixel
        // gaps, and the trailing glue keeps both filters at the left.
        JToolBar filterToolBar = new JToolBar();
        filterToolBar.setFloatable(false);

        JLabel nameFilterLabel = new JLabel("Name:");
        JLabel serviceTypeFilterLabel = new JLabel("Service Type:");

        filterToolBar.add(Box.createHorizontalStrut(10));
        filterToolBar.add(nameFilterLabel);
        filterToolBar.add(Box.createHorizontalStrut(5));
        filterToolBar.add(mNameFilter);

        filterToolBar.add(Box.createHorizontalStrut(20));
        filterToolBar.add(serviceTypeFilterLabel);
        filterToolBar.add(Box.createHorizontalStrut(5));
        filterToolBar.add(mServiceTypeFilter);

        filterToolBar.add(Box.createHorizontalGlue());

        return filterToolBar;
    }

    @Override
    public void update(IObservable source, Object arg) {
        // Updates that arrive while logging is off are dropped, not queued for later.
        if (!isLoggingEnabled()) {
            return;
        }

        // Notifications of any other kind from the observed discoverers are ignored.
        if (!(arg instanceof IDiscoverer.Update)) {
            return;
        }

        IDiscoverer.Update update = (IDiscoverer.Update) arg;
        String eventType = mapEventType(update.getType());
        String name = getNameFromUpdate(update);
        String details = getDetailsFromUpdate(update);
        // Found by the identity of the source in mDiscoverers, so an update from a discoverer not
        // in the current map yields null.
        String serviceType = getServiceTypeForSource(source);

        // Updates from an unknown source, or with neither a new nor an old advertisement to name
        // them, are not logged.
        if (eventType == null || serviceType == null || name == null) {
            return;
        }

        // The time is taken when the update is received, not when the row is later added on the
        // Swing thread.
        Date timestamp = new Date();
        Object[] tableRowData = new Object[]{eventType, serviceType, name};

        LogEntry entry = new LogEntry(timestamp, tableRowData, details);
        // The row is added on the Swing event thread through invokeLater, whichever thread
        // delivered the update.
        SwingUtilities.invokeLater(() -> addLogEntry(entry));
    }
    @Override
    protected String getDefaultCsvFileName() {
        return "advert_debug_log";
    }

    @Override
    protected String getCsvHeader() {
        // Five names. getCsvRowData returns the four fields after Timestamp, in the same order.
        return "Timestamp,Event Type,Service Type,Name,Details";
    }

    @Override
    protected String getCsvRowData(LogEntry entry) {
        Object[] data = entry.tableRowData;
        // Fields come out in header order after Timestamp, with the details last. Each value is
        // converted with safeToString and passed through escapeCsvField before the fields are
        // joined with commas.
        return escapeCsvField(safeToString(data[COL_EVENT_TYPE])) + "," +
                escapeCsvField(safeToString(data[COL_SERVICE_TYPE])) + "," +
                escapeCsvField(safeToString(data[COL_NAME])) + "," +
                escapeCsvField(safeToString(entry.details));
    }

    @Override
    protected boolean passesFilters(LogEntry entry) {
        Object[] data = entry.tableRowData;
        String name = safeToString(data[COL_NAME]);
        String serviceType = safeToString(data[COL_SERVICE_TYPE]);

        // Trimmed, case-insensitive substring test. For example, the filter " Ice 1 " becomes "ice
        // 1", which matches "device 1" and "device 10" but not "device 2". An empty filter matches
        // every name.
        String nameFilter = mNameFilter.getText().trim();
        if (!nameFilter.isEmpty() && !name.toLowerCase().contains(nameFilter.toLowerCase())) {
            return false;
        }

        // A null selection or "All" accepts every service type. Any other choice must equal the
        // row's service type exactly, case included.
        String selectedServiceType = (String) mServiceTypeFilter.getSelectedItem();
        if (selectedServiceType == null || selectedServiceType.equals(FILTER_ALL)) {
            return true;
        }

        return selectedServiceType.equals(serviceType);
    }

    private void performAction(ActionType actionType) {
        // Rediscover needs no selection and is sent once to every discoverer.
        if (actionType == ActionType.REDISCOVER) {
            for (IDeviceDiscoverer discoverer : mDiscoverers.values()) {
                discoverer.rediscover();
            }
            return;
        }

        // Names come from the selected rows first; the user is prompted only when no row is
        // selected.
        List<String> names = getSelectedNames();
        if (names.isEmpty()) {
            String input = JOptionPane.showInputDialog(this, "Enter device name(s), comma separated:");
            if (input != null && !input.trim().isEmpty()) {
                // Splits on commas and drops whitespace around each comma, so "device 1 , device
                // 2" gives ["device 1", "device 2"]. Cancelling or entering only blanks leaves the
                // list empty, and nothing is sent.
                names = Arrays.asList(input.split("\\s*,\\s*"));
            }
        }
        if (!names.isEmpty()) {
            // Each discoverer receives each name, whatever service type the selected rows show.
            // Names repeated across selected rows are sent once per row.
            for (IDeviceDiscoverer discoverer : mDiscoverers.values()) {
                for (String name : names) {
                    switch (actionType) {
                        case RECONFIRM:
                            discoverer.reconfirmDevice(name);
                            break;
                        case RERESOLVE:
                            discoverer.reresolveDevice(name);
                            break;
                        // REDISCOVER never gets here because it returned earlier.
                        default:
                            break;
                    }
                }
            }
        }
    }

    private List<String> getSelectedNames() {
        // Selected row indexes are used as positions in mFilteredEntries. Any index outside that
        // list is skipped.
        int[] rows = mTable.getSelectedRows();
        List<String> names = new ArrayList<>();

        for (int row : rows) {
            if (row >= 0 && row < mFilteredEntries.size()) {
                Object[] data = mFilteredEntries.get(row).tableRowData;
                names.add(safeToString(data[COL_NAME]));
            }
        }

        return names;
    }

    private String getServiceTypeForSource(Object source) {
        // Linear search by reference, not equals. If one discoverer is registered under two keys,
        // the key the map iterates first is used.
        for (Map.Entry<String, IDeviceDiscoverer> entry : mDiscoverers.entrySet()) {
            if (entry.getValue() == source) {
                return entry.getKey();
            }
        }
        return null;
    }

    // Known update types become upper-case labels, with "replaced" shown as CHANGED. Any other
    // type is returned as it is.
    private String mapEventType(String type) {
        switch (type) {
            case "added" -> {
                return "ADDED";
            }
            case "replaced" -> {
                return "CHANGED";
            }
            case "removed" -> {
                return "REMOVED";
            }
            case "modified" -> {
                return "MODIFIED";
            }
            case "reset" -> {
                return "RESET";
            }
            case "state" ->{
                return "STATE";
            }
            default -> {
                return type;
            }
        }

    }

    // Uses the new advertisement, or the old one when there is no new one, so a removal still gets
    // a name. Returns null when neither exists.
    private String getNameFromUpdate(IDiscoverer.Update update) {
        IAdvertisement adv = update.getNewAdvertisement();
        if (adv == null) {
            adv = update.getOldAdvertisement();
        }
        return adv != null ? adv.getServiceName() : null;
    }

    // The update's text, followed on a new line by the new advertisement's text when there is one.
    private String getDetailsFromUpdate(IDiscoverer.Update update) {
        if (update.getNewAdvertisement() != null) {
            return update.toString() + "\n" + update.getNewAdvertisement().toString();
        }
        return update.toString();
    }

    // Detaches from the previous discoverers before attaching to the new ones, so a replaced map
    // stops feeding this pane. Passing null only detaches, and the service-type choices stay as
    // they were.
    public void setDiscoverers(Map<String, IDeviceDiscoverer> discoverers) {
        if (mDiscoverers != null) {
            for (IDeviceDiscoverer discoverer : mDiscoverers.values()) {
                discoverer.removeObserver(this);
            }
        }

        mDiscoverers = discoverers;

        if (mDiscoverers != null) {
            for (Map.Entry<String, IDeviceDiscoverer> entry : mDiscoverers.entrySet()) {
                entry.getValue().addObserver(this);
            }
            updateServiceTypeFilter();
        }
    }

    private void updateServiceTypeFilter() {
        // The current choice is saved and reselected after the rebuild if the new keys still
        // contain it. Otherwise "All", the first item added, stays selected.
        String selectedItem = (String) mServiceTypeFilter.getSelectedItem();

        mServiceTypeFilter.removeAllItems();
        mServiceTypeFilter.addItem(FILTER_ALL);

        if (mDiscoverers != null) {
            for (String serviceType : mDiscoverers.keySet()) {
                mServiceTypeFilter.addItem(serviceType);
            }
        }

        if (selectedItem != null) {
            for (int i = 0; i < mServiceTypeFilter.getItemCount(); i++) {
                if (selectedItem.equals(mServiceTypeFilter.getItemAt(i))) {
                    mServiceTypeFilter.setSelectedIndex(i);
                    break;
                }
            }
        }
    }

    // Stub discoverer for main. reconfirmDevice looks the name up among its own advertisements and
    // prints instead of contacting a network. setNetworks does nothing, and the other actions only
    // print.
    private static class StubDiscoverer extends AbstractDiscoverer implements IDeviceDiscoverer {

        StubDiscoverer(String name) {
            super(name);
        }

        @Override
        public void setNetworks(Networks networks) throws QuavetorException {

        }

        @Override
        public void reconfirmDevice(String name) {
            IAdvertisement advert = advertisementWithName(name);
            if (advert == null) {
                System.out.println("No advertisement found for device: " + name);
                return;
            }
            this.reconfirm(advert);
        }

        @Override
        public void reresolveDevice(String name) {
            System.out.println("Reresolving device: " + name);
        }

        @Override
        public void rediscover() {
            System.out.println("Rediscovering devices");
        }

        @Override
        public boolean isAdhocDiscoverer() {
            return false;
        }

        @Override
        public void reconfirm(IAdvertisement advertisement) {
            System.out.println("Reconfirming advertisement: " + advertisement.toString());
        }

        /**
         * These three methods pass straight to AbstractDiscoverer. main calls them to produce the
         * demo's add, replace and remove events.
         */
        @Override
        public void addAdvertisement(com.quavetor.dante.IAdvertisement advertisement) {
            super.addAdvertisement(advertisement);
        }

        @Override
        public void replaceAdvertisement(com.quavetor.dante.IAdvertisement advertisement) {
            super.replaceAdvertisement(advertisement);
        }

        @Override
        public void removeAdvertisement(String serviceName) {
            super.removeAdvertisement(serviceName);
        }


    }

    // Registers one stub discoverer under the service type "Arcp". A timer then adds, replaces and
    // removes the same device name, one step every 4 seconds, before moving to the next name.
    public static void main(String[] args) {

        Map<String, IDeviceDiscoverer> discoverers = new HashMap<>();
        StubDiscoverer discoverer = new StubDiscoverer("Arcp");

        discoverers.put("Arcp", discoverer);

        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("AdvertDebugPane Test");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setLayout(new BorderLayout());

            AdvertDebugPane pane = new AdvertDebugPane();
            pane.setDiscoverers(discoverers);
            frame.add(pane, BorderLayout.CENTER);

            frame.setSize(800, 600);
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);

            String[] eventTypes = {"added", "replaced", "removed"};
            int devicesTotal = 10;
            int[] eventIndex = {0}; // mutable for timer
            int[] deviceIndex = {0};

            Timer timer = new Timer(4000, e -> {
                String eventType = eventTypes[eventIndex[0]];
                String deviceName = "device " + deviceIndex[0];

                switch (eventType) {
                    case "added" -> {
                        IAdvertisement advertisementWithName = new AbstractAdvertisement(deviceName, "domain", 0) {
                        };
                        discoverer.addAdvertisement(advertisementWithName);
                    }
                    case "replaced" ->  discoverer.replaceAdvertisement(new AbstractAdvertisement(deviceName, "domain",0) {});
                    case "removed" -> discoverer.removeAdvertisement(deviceName);
                }

                // Advance event type
                eventIndex[0]++;
                if (eventIndex[0] >= eventTypes.length) {
                    eventIndex[0] = 0;
                    // Move to next device when cycle completes
                    deviceIndex[0]++;
                    // The first pass uses devices 0 to 10. After that the index wraps to 1, so
                    // later passes cover 1 to 10 and "device 0" is not used again.
                    if (deviceIndex[0] > devicesTotal) {
                        deviceIndex[0] = 1; // loop back
                    }
                }
            });
            // With no initial delay the first step fires at once. As a Swing Timer, each step runs
            // on the event thread.
            timer.setInitialDelay(0);
            timer.start();
        });
    }
}
