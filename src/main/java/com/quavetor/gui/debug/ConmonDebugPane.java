package com.quavetor.gui.debug;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonFactory;
import com.quavetor.conmon.IConmonMessage;
import com.quavetor.conmon.IConmonMessageListener;
import com.quavetor.conmon.IConmonMessageSource;
import com.quavetor.conmon.InstanceId;
import com.quavetor.conmon.quavetor.QuavetorMessageUtils;
import com.quavetor.conmon.quavetor.IQuavetorMessage;
import com.quavetor.conmon.metering.MeteringMessage;
import com.quavetor.util.Id64;

import java.awt.BorderLayout;
import java.nio.ByteBuffer;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A debug pane for monitoring and displaying Conmon messages with filtering and CSV export.
 * Extends LogDebugPane to provide Conmon-specific message formatting and filtering capabilities.
 */
public class ConmonDebugPane extends LogDebugPane implements IConmonMessageListener {

    // Filter component constants
    private static final String FILTER_ALL = "All";
    private static final String FILTER_OTHER = "Other";
    
    // Vendor type constants
    private static final String VENDOR_AVID = "Avid";
    private static final String VENDOR_YAMAHA = "Yamaha";
    private static final String VENDOR_QUAVETOR = "Quavetor";
    
    // Message class constants
    private static final String MESSAGE_CLASS_GUPPY = "Guppy";
    private static final String MESSAGE_CLASS_VENDOR_SPECIFIC = "Vendor Specific";

    private static final long serialVersionUID = 1L;
    
    private static final int COL_CHANNEL_TYPE = 0;
    private static final int COL_CHANNEL_DIRECTION = 1;
    private static final int COL_SOURCE_DEVICE = 2;
    private static final int COL_VENDOR_NAME = 3;
    private static final int COL_MESSAGE_CLASS = 4;
    private static final int COL_MESSAGE_TYPE = 5;
    private static final int COL_CHANNEL_TYPE_INDEX = 6; // Numeric value for channel type filtering

    // Filter components
    private JTextField mDeviceNameFilter;
    private JComboBox<String> mChannelTypeFilter;
    private JComboBox<String> mVendorFilter;
    private JComboBox<String> mMessageClassFilter;
    private JTextField mMessageTypeFilter;
    private IConmonFactory mConmonFactory;

    /**
     * Constructor for the ConmonDebugPane
     */
    public ConmonDebugPane() {
        super(
            new String[]{"Timestamp", "Channel Type", "Channel Direction", "Source Device", "Vendor ID", "Message Class", "Message Type"},
            "Message Details:"
        );
    }

    @Override
    protected void init() {
        // Initialize filter components
        
        // Device name filter
        mDeviceNameFilter = new JTextField(15);
        mDeviceNameFilter.setToolTipText("Filter by device name (leave empty for no filter)");
        // Every keystroke re-runs the filters. changedUpdate fires only for attribute changes, but
        // it is handled the same way.
        mDeviceNameFilter.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) { applyFilters(); }
            @Override
            public void removeUpdate(DocumentEvent e) { applyFilters(); }
            @Override
            public void changedUpdate(DocumentEvent e) { applyFilters(); }
        });
        
        // Channel type filter
        String[] channelTypeOptions = new String[IConmonConstants.CHANNEL_TYPE_NAMES.length + 1];
        channelTypeOptions[0] = FILTER_ALL;
        System.arraycopy(IConmonConstants.CHANNEL_TYPE_NAMES, 0, channelTypeOptions, 1, IConmonConstants.CHANNEL_TYPE_NAMES.length);
        mChannelTypeFilter = new JComboBox<>(channelTypeOptions);
        mChannelTypeFilter.setToolTipText("Filter by channel type");
        mChannelTypeFilter.addActionListener(e -> applyFilters());
        
        // Vendor filter
        String[] vendorOptions = {FILTER_ALL, VENDOR_QUAVETOR, VENDOR_YAMAHA, VENDOR_AVID, FILTER_OTHER};
        mVendorFilter = new JComboBox<>(vendorOptions);
        mVendorFilter.setToolTipText("Filter by vendor ID");
        mVendorFilter.addActionListener(e -> applyFilters());
        
        // Message class filter
        String[] messageClassOptions = {FILTER_ALL, MESSAGE_CLASS_GUPPY, MESSAGE_CLASS_VENDOR_SPECIFIC, FILTER_OTHER};
        mMessageClassFilter = new JComboBox<>(messageClassOptions);
        mMessageClassFilter.setToolTipText("Filter by message class");
        mMessageClassFilter.addActionListener(e -> applyFilters());
        
        // Message type filter
        mMessageTypeFilter = new JTextField(15);
        mMessageTypeFilter.setToolTipText("Filter by Quavetor message type (leave empty for no filter)");
        mMessageTypeFilter.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) { applyFilters(); }
            @Override
            public void removeUpdate(DocumentEvent e) { applyFilters(); }
            @Override
            public void changedUpdate(DocumentEvent e) { applyFilters(); }
        });
    }

    /**
     * Creates the filter control toolbar.
     *
     * @return the configured filter toolbar
     */
    @Override
    protected JToolBar createFilterToolBar() {
        JToolBar filterToolBar = new JToolBar();
        filterToolBar.setFloatable(false);
        
        // Add labels and components
        JLabel deviceLabel = new JLabel("Device:");
        JLabel channelLabel = new JLabel("Channel:");
        JLabel vendorLabel = new JLabel("Vendor:");
        JLabel messageClassLabel = new JLabel("Message Class:");
        JLabel messageTypeLabel = new JLabel("Message Type:");
        
        // Layout the components with spacing
        filterToolBar.add(Box.createHorizontalStrut(10));
        filterToolBar.add(deviceLabel);
        filterToolBar.add(Box.createHorizontalStrut(5));
        filterToolBar.add(mDeviceNameFilter);
        
        filterToolBar.add(Box.createHorizontalStrut(20));
        filterToolBar.add(channelLabel);
        filterToolBar.add(Box.createHorizontalStrut(5));
        filterToolBar.add(mChannelTypeFilter);
        
        filterToolBar.add(Box.createHorizontalStrut(20));
        filterToolBar.add(vendorLabel);
        filterToolBar.add(Box.createHorizontalStrut(5));
        filterToolBar.add(mVendorFilter);
        
        filterToolBar.add(Box.createHorizontalStrut(20));
        filterToolBar.add(messageClassLabel);
        filterToolBar.add(Box.createHorizontalStrut(5));
        filterToolBar.add(mMessageClassFilter);
        
        filterToolBar.add(Box.createHorizontalStrut(20));
        filterToolBar.add(messageTypeLabel);
        filterToolBar.add(Box.createHorizontalStrut(5));
        filterToolBar.add(mMessageTypeFilter);
        
        filterToolBar.add(Box.createHorizontalGlue());
        
        return filterToolBar;
    }

    @Override
    public void messageReceived(IConmonMessageSource source,
                                int channelType,
                                int channelDirection,
                                String sourceDeviceName,
                                IConmonMessage message) {
        // Early return if logging is disabled - no processing or storage
        if (!isLoggingEnabled()) {
            return;
        }

        // Parse basic channel information
        String channelTypeName = getChannelTypeName(channelType);
        String channelDirectionName = getChannelDirectionName(channelDirection);
        
        // Parse vendor and class information
        String vendorName = getVendorName(message);
        String messageClassName = getMessageClassName(message);
        
        // Parse Quavetor message type if applicable for table display (not for metering messages, channel type 1)
        Integer quavetorMessageType = (channelType != 1) 
            ? parseQuavetorMessageType(message) 
            : null;
        
        // Parse full details
        IQuavetorMessage quavetorMessage = (quavetorMessageType != null) ? parseQuavetorMessage(quavetorMessageType, message) : null;
        MeteringMessage meteringMessage = (channelType == 1) ? parseMeteringMessage(message) : null;

        // Get message type string for display
        String messageType = getMessageType(quavetorMessageType, quavetorMessage);
        
        // Create message details
        String messageDetails = createMessageDetails(source, channelType, channelDirection, sourceDeviceName, message, quavetorMessageType, quavetorMessage, meteringMessage);
        
        // Create table row data
        Date timestamp = new Date();
        // The timestamp is not part of this array; it travels as LogEntry's own field. The COL_*
        // constants index this array, so its order must match them.
        Object[] tableRowData = {
            channelTypeName,
            channelDirectionName,
            sourceDeviceName != null ? sourceDeviceName : "Unknown",
            vendorName,
            messageClassName,
            messageType,
            channelType // Store channel type index for filtering
        };
        
        LogEntry logEntry = new LogEntry(timestamp, tableRowData, messageDetails);

        // Add entry on the EDT
        SwingUtilities.invokeLater(() -> addLogEntry(logEntry));
    }

    @Override
    protected String getDefaultCsvFileName() {
        return "conmon_debug_log";
    }

    @Override
    protected String getCsvHeader() {
        // Header matches message table columns plus a Message Details column
        return "Timestamp,Channel Type,Channel Direction,Source Device,Vendor ID,Message Class,Message Type,Message Details";
    }

    @Override
    protected String getCsvRowData(LogEntry logEntry) {
        Object[] rowData = logEntry.tableRowData;

        // Only the first six entries are exported. The hidden channel type index at 6 is left out
        // of the CSV.
        String channelType = safeToString(rowData[0]);
        String channelDirection = safeToString(rowData[1]);
        String sourceDevice = safeToString(rowData[2]);
        String vendorName = safeToString(rowData[3]);
        String messageClass = safeToString(rowData[4]);
        String messageType = safeToString(rowData[5]);

        String details = safeToString(logEntry.details);

        // escapeCsvField handles quotes and commas
        return escapeCsvField(channelType) + "," +
                escapeCsvField(channelDirection) + "," +
                escapeCsvField(sourceDevice) + "," +
                escapeCsvField(vendorName) + "," +
                escapeCsvField(messageClass) + "," +
                escapeCsvField(messageType) + "," +
                escapeCsvField(details);
    }

    @Override
    protected boolean passesFilters(LogEntry logEntry) {
        Object[] rowData = logEntry.tableRowData;
        String sourceDeviceName = safeToString(rowData[COL_SOURCE_DEVICE]);
        // Every row must hold a boxed Integer at this index, because the cast unboxes it. A null
        // here would throw. messageReceived always stores the raw int channelType there.
        int channelTypeIndex = (Integer) rowData[COL_CHANNEL_TYPE_INDEX];
        String vendorName = safeToString(rowData[COL_VENDOR_NAME]);
        String messageClassName = safeToString(rowData[COL_MESSAGE_CLASS]);
        String messageTypeName = safeToString(rowData[COL_MESSAGE_TYPE]);
        
        // Filter by device name
        String deviceFilterText = mDeviceNameFilter.getText().trim();
        // The text is trimmed, so blank or whitespace-only input means no filter. Matching is a
        // case-insensitive substring.
        if (!deviceFilterText.isEmpty() && !sourceDeviceName.toLowerCase().contains(deviceFilterText.toLowerCase())) {
            return false;
        }
        
        // Filter by channel type
        int selectedChannelIndex = mChannelTypeFilter.getSelectedIndex();
        if (selectedChannelIndex > 0) { // Not "All"
            // Combo index 0 is "All", and index k maps to channel type k-1. This holds only while
            // CHANNEL_TYPE_NAMES is indexed by channel type value, since init copies it unchanged
            // after "All". Rows whose type is outside that array are labelled "Unknown(n)" and
            // match only when "All" is selected.
            int expectedChannelType = selectedChannelIndex - 1; // Adjust for "All" option
            if (channelTypeIndex != expectedChannelType) {
                return false;
            }
        }
        
        // Filter by vendor
        int selectedVendorIndex = mVendorFilter.getSelectedIndex();
        if (selectedVendorIndex > 0) { // Not "All"
            String selectedVendor = (String) mVendorFilter.getSelectedItem();
            if (!FILTER_OTHER.equals(selectedVendor)) {
                if (!selectedVendor.equals(vendorName)) {
                    return false;
                }
            } else {
                // Filter for other vendors
                if (VENDOR_QUAVETOR.equals(vendorName) || VENDOR_YAMAHA.equals(vendorName) || VENDOR_AVID.equals(vendorName)) {
                    return false;
                }
            }
        }
        
        // Filter by message class
        int selectedClassIndex = mMessageClassFilter.getSelectedIndex();
        if (selectedClassIndex > 0) { // Not "All"
            String selectedClass = (String) mMessageClassFilter.getSelectedItem();
            if (!FILTER_OTHER.equals(selectedClass)) {
                if (!selectedClass.equals(messageClassName)) {
                    return false;
                }
            } else {
                // Filter for other message classes
                if (MESSAGE_CLASS_GUPPY.equals(messageClassName) || MESSAGE_CLASS_VENDOR_SPECIFIC.equals(messageClassName)) {
                    return false;
                }
            }
        }
        
        // Filter by message type
        String messageTypeFilterText = mMessageTypeFilter.getText().trim();
        // The filter matches against the type name shown in the table, never the numeric type, and
        // ignores case.
        if (!messageTypeFilterText.isEmpty() && !messageTypeName.toLowerCase().contains(messageTypeFilterText.toLowerCase())) {
            return false;
        }
        
        return true;
    }

    private String getChannelTypeName(int channelType) {
        return (channelType >= 0 && channelType < IConmonConstants.CHANNEL_TYPE_NAMES.length) 
            ? IConmonConstants.CHANNEL_TYPE_NAMES[channelType] 
            : "Unknown(" + channelType + ")";
    }

    private String getChannelDirectionName(int channelDirection) {
        return (channelDirection >= 0 && channelDirection < IConmonConstants.CHANNEL_DIRECTION_NAMES.length) 
            ? IConmonConstants.CHANNEL_DIRECTION_NAMES[channelDirection] 
            : "Unknown(" + channelDirection + ")";
    }

    private String getVendorName(IConmonMessage message) {
        if (message == null || message.getVendorId() == null) {
            return "Unknown";
        }
        
        String vendorId = message.getVendorId().toString();
        // Vendors are matched by their toString form, so any ID printing the same text counts as
        // that vendor. parseQuavetorMessageType instead uses equals.
        if (IConmonConstants.VENDOR_ID_QUAVETOR.toString().equals(vendorId)) {
            return VENDOR_QUAVETOR;
        } else if (IConmonConstants.VENDOR_ID_YAMAHA.toString().equals(vendorId)) {
            return VENDOR_YAMAHA;
        } else if (IConmonConstants.VENDOR_ID_AVID.toString().equals(vendorId)) {
            return VENDOR_AVID;
        } else {
            // An unrecognised vendor shows its raw ID text. Such rows, and "Unknown" rows, are
            // what the "Other" vendor filter keeps.
            return vendorId; // Return the vendor ID string for unknown vendors
        }
    }

    private String getMessageClassName(IConmonMessage message) {
        if (message == null) {
            return "Unknown";
        }
        
        int messageClass = message.getMessageClass();
        if (messageClass == 0xFFFE) {
            return MESSAGE_CLASS_GUPPY;
        } else if (messageClass == 0xFFFF) {
            return MESSAGE_CLASS_VENDOR_SPECIFIC;
        } else {
            // Other classes are shown as lower-case hex, e.g. 0x1000 becomes "0x1000". The "Other"
            // class filter keeps these and "Unknown".
            return "0x" + Integer.toHexString(messageClass);
        }
    }

    /**
     * Parses the Quavetor message type from an IConmonMessage.
     * 
     * @param message the conmon message containing an Quavetor message
     * @return the parsed message type, or null if parsing fails
     */
    private Integer parseQuavetorMessageType(IConmonMessage message) {
        // A type is only read for Quavetor vendor-specific (0xFFFF) messages with a factory set.
        // Otherwise the Message Type column stays empty, and the details fall back to a hex dump.
        if (message == null || message.getVendorId() == null || 
            !message.getVendorId().equals(IConmonConstants.VENDOR_ID_QUAVETOR) ||
            message.getMessageClass() != 0xFFFF ||
            mConmonFactory == null) {
            return null;
        }

        try {
            byte[] messageBody = message.getBody();
            if (messageBody != null && messageBody.length > 0) {
                return mConmonFactory.readQuavetorMessageType(messageBody);
            }
        } catch (Exception e) {
            // Ignore parsing errors
        }
        
        return null;
    }

    /**
     * Parses the full Quavetor message from an IConmonMessage.
     * 
     * @param quavetorMessageType the already parsed Quavetor message type
     * @param message the conmon message containing an Quavetor message
     * @return the parsed Quavetor message, or null if parsing fails
     */
    private IQuavetorMessage parseQuavetorMessage(Integer quavetorMessageType, IConmonMessage message) {
        if (quavetorMessageType == null || message == null) {
            return null;
        }

        try {
            byte[] messageBody = message.getBody();
            if (messageBody != null && messageBody.length > 0) {
                // Topology change messages (type 0x10) don't have parseable bodies
                if (quavetorMessageType == 16) {
                    return null;
                }
                return mConmonFactory.readQuavetorMessage(messageBody);
            }
        } catch (Exception e) {
            // Ignore parsing errors
        }
        
        return null;
    }

    /**
     * Parses a metering message from an IConmonMessage.
     * 
     * @param message the conmon message containing a metering message
     * @return the parsed metering message, or null if the message is null
     */
    private MeteringMessage parseMeteringMessage(IConmonMessage message) {
        if (message == null) {
            return null;
        }

        MeteringMessage meteringMessage = new MeteringMessage();
        // A MeteringMessage is built for every channel type 1 message, whatever its vendor or
        // class.
        meteringMessage.update(message);
        
        return meteringMessage;
    }

    private String getMessageType(Integer quavetorMessageType, IQuavetorMessage quavetorMessage) {
        // Try to get type name from parsed type
        if (quavetorMessageType != null) {
            String typeString = QuavetorMessageUtils.getTypeString(quavetorMessageType);
            if (typeString == null) {
                // A type with no known name shows as empty, so a non-blank message type filter
                // hides it.
                return "";
            }
            return typeString;
        }
        
        return "";
    }

    private String createMessageDetails(IConmonMessageSource source, 
                                      int channelType, 
                                      int channelDirection, 
                                      String sourceDeviceName, 
                                      IConmonMessage message,
                                      Integer quavetorMessageType,
                                      IQuavetorMessage quavetorMessage,
                                      MeteringMessage meteringMessage) {
        StringBuilder details = new StringBuilder();
        
        details.append("=== Conmon Message Details ===\n");
        details.append("Source Device: ").append(sourceDeviceName != null ? sourceDeviceName : "Unknown").append("\n");
        details.append("Channel Type: ").append(getChannelTypeName(channelType))
               .append(" (").append(channelType).append(")\n");
        details.append("Channel Direction: ").append(getChannelDirectionName(channelDirection))
               .append(" (").append(channelDirection).append(")\n");
        details.append("Message Source: ").append(source != null ? source.getClass().getSimpleName() : "null").append("\n\n");
        
        if (message != null) {
            details.append("=== Message Properties ===\n");
            details.append("Message Class: 0x").append(Integer.toHexString(message.getMessageClass())).append("\n");
            // These properties are read even when the body is empty. Only the body section depends
            // on a non-empty body.
            details.append("Sequence Number: ").append(message.getSeqnum()).append("\n");
            details.append("Body Size: ").append(message.getBodySize()).append(" bytes\n");
            
            if (message.getSourceId() != null) {
                details.append("Source ID: ").append(message.getSourceId().toString()).append("\n");
            }
            if (message.getVendorId() != null) {
                details.append("Vendor ID: ").append(message.getVendorId().toString()).append("\n");
            }
            
            byte[] messageBody = message.getBody();
            if (messageBody != null && messageBody.length > 0) {
                // Try to parse if it's an Quavetor message
                if (message.getVendorId() != null && 
                    message.getVendorId().equals(IConmonConstants.VENDOR_ID_QUAVETOR) &&
                    message.getMessageClass() == 0xFFFF) {
                    
                    if (mConmonFactory != null) {
                        // meteringMessage is non-null only for channel type 1. It is only shown
                        // for Quavetor 0xFFFF messages with a factory set, because this check is
                        // nested inside those conditions.
                        if (meteringMessage != null) {
                            // Handle metering messages
                            details.append("\n=== Metering Message Details ===\n");
                            details.append(meteringMessage.toString()).append("\n");
                        } else if (quavetorMessageType != null) {
                            // Handle regular Quavetor device messages
                            try {
                                // This checks the parsed type rather than quavetorMessage. A
                                // topology change is reported even though parseQuavetorMessage
                                // returned null for it.
                                if (quavetorMessageType == 16) {
                                    // Topology change messages don't have parseable bodies
                                    details.append("\n=== Quavetor Message Details (Topology Change) ===\n");
                                    details.append("Message Type: TOPOLOGY_CHANGE (0x")
                                           .append(Integer.toHexString(quavetorMessageType)).append(")\n");
                                    details.append("This is a global topology change event.\n");
                                } else if (quavetorMessage != null) {
                                    details.append("\n=== Quavetor Message Details ===\n");
                                    details.append("Message Type: 0x").append(Integer.toHexString(quavetorMessageType)).append("\n");
                                    details.append(quavetorMessage.toString()).append("\n");
                                } else {
                                    details.append("\n=== Quavetor Message Details (Parse Body Failed) ===\n");
                                    details.append("Message Type: 0x").append(Integer.toHexString(quavetorMessageType)).append("\n");
                                    details.append("Could not parse Quavetor message body\n");
                                    details.append("Falling back to hex dump...\n\n");
                                    writeAsHex(details, messageBody);
                                }
                            } catch (Exception e) {
                                details.append("\n=== Quavetor Message Details (Error) ===\n");
                                details.append("Error reading Quavetor message: ").append(e.getMessage()).append("\n");
                                details.append("Falling back to hex dump...\n\n");
                                writeAsHex(details, messageBody);
                            }
                        } else {
                            details.append("\n=== Quavetor Message Details (Parse Type Failed) ===\n");
                            details.append("Could not parse Quavetor message type\n");
                            details.append("Falling back to hex dump...\n\n");
                            writeAsHex(details, messageBody);
                        }
                    } else {
                        // Without a factory, Quavetor vendor-specific bodies are only hex-dumped.
                        // The test main never sets one, so this branch is what it shows.
                        details.append("\n=== Quavetor Message Details (No Factory) ===\n");
                        details.append("ConmonFactory not available, cannot parse Quavetor message type\n");
                        details.append("Falling back to hex dump...\n\n");
                        writeAsHex(details, messageBody);
                    }
                } else {
                    details.append("\n=== Message Body (").append(messageBody.length).append(" bytes) ===\n");
                    // Non-Quavetor bodies are dumped only up to their first 256 bytes, and no
                    // remaining-byte count is added here.
                    details.append(formatHexDump(messageBody, Math.min(messageBody.length, 256)));
                }
            }
        } else {
            details.append("Message: null\n");
        }
        
        return details.toString();
    }

    private void writeAsHex(StringBuilder details, byte[] messageBody) {
        details.append("=== Message Body (").append(messageBody.length).append(" bytes) ===\n");
        details.append(formatHexDump(messageBody, Math.min(messageBody.length, 256)));
        // With a 300-byte body, 256 bytes are dumped and "... (44 more bytes)" is appended.
        if (messageBody.length > 256) {
            details.append("\n... (").append(messageBody.length - 256).append(" more bytes)");
        }
    }

    private String formatHexDump(byte[] data, int maxLength) {
        StringBuilder hex = new StringBuilder();
        StringBuilder ascii = new StringBuilder();
        StringBuilder result = new StringBuilder();
        
        // maxLength must not exceed data.length. Each row is written when the next multiple of 16
        // is reached, so its offset is i-16. A maxLength of 0 writes nothing and returns "".
        for (int i = 0; i < maxLength; i++) {
            if (i % 16 == 0 && i > 0) {
                // %-48s pads the hex text to 16 bytes times 3 characters, so the ASCII column
                // lines up even on a short last row.
                result.append(String.format("%04X: %-48s %s\n", i - 16, hex.toString(), ascii.toString()));
                hex.setLength(0);
                ascii.setLength(0);
            }
            
            hex.append(String.format("%02X ", data[i] & 0xFF));
            char c = (char)(data[i] & 0xFF);
            // Control characters would break the line layout, so they are shown as '.'. Bytes are
            // mapped as unsigned 0-255 before the check.
            ascii.append(Character.isISOControl(c) ? '.' : c);
        }
        
        if (hex.length() > 0) {
            // Offset of the last (possibly full) row
            result.append(String.format("%04X: %-48s %s\n", ((maxLength - 1) / 16) * 16, hex.toString(), ascii.toString()));
        }
        
        return result.toString();
    }

    /**
     * Sets the Conmon message factory for parsing Quavetor messages.
     * 
     * @param conmonFactory the message factory to use for parsing
     */
    public void setConmonFactory(IConmonFactory conmonFactory) {
        mConmonFactory = conmonFactory;
    }

    /**
     * Simple stub implementation of IConmonMessage for testing purposes
     */
    private static class StubConmonMessage implements IConmonMessage {
        private final int seqnum;
        private final int messageClass;
        private final InstanceId sourceId;
        private final Id64 vendorId;
        private final byte[] body;
        
        StubConmonMessage(int seqnum, int messageClass, String sourceDeviceId, int sourceProcessId, String vendorIdStr, byte[] body) {
            this.seqnum = seqnum;
            this.messageClass = messageClass;
            this.sourceId = new InstanceId(new Id64(sourceDeviceId), sourceProcessId);
            this.vendorId = new Id64(vendorIdStr);
            this.body = body;
        }
        
        @Override
        public int getSeqnum() {
            return seqnum;
        }
        
        @Override
        public int getMessageClass() {
            return messageClass;
        }
        
        @Override
        public InstanceId getSourceId() {
            return sourceId;
        }
        
        @Override
        public Id64 getVendorId() {
            return vendorId;
        }
        
        @Override
        public int getBodySize() {
            // A null body reports size 0, but getBody still returns null. Callers check for null
            // before using the length.
            return (body != null) ? body.length : 0;
        }
        
        @Override
        public byte[] getBody() {
            return body;
        }
    }
    
    /**
     * Simple stub implementation of IConmonMessageSource for testing purposes
     */
    private static class StubConmonMessageSource implements IConmonMessageSource {
        private final String name;
        
        StubConmonMessageSource(String name) {
            this.name = name;
        }
        
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Creates a sample message body for testing
     */
    private static byte[] createSampleMessageBody(int seqnum) {
        // Only 32 of the 64 bytes are written: 4+8+4+4 = 20 bytes of fields, then bytes 20 to 31.
        // The rest stay zero, and ByteBuffer writes big-endian by default.
        ByteBuffer buffer = ByteBuffer.allocate(64);
        
        // Add some sample data
        buffer.putInt(seqnum);                          // Sequence number
        buffer.putLong(System.currentTimeMillis());     // Timestamp
        buffer.putInt(0xDEADBEEF);                      // Magic number
        buffer.putInt(seqnum * 17);                     // Some calculated value
        
        // Fill remaining with pattern data
        for (int i = 20; i < 32; i++) {
            buffer.put((byte)(i + seqnum));
        }
        
        return buffer.array();
    }

    /**
     * Example main method to demonstrate ConmonDebugPane functionality.
     * Sets up the pane in a test frame and starts periodic message generation.
     */
    public static void main(String[] args) {
        // Ensure GUI creation happens on the Event Dispatch Thread
        SwingUtilities.invokeLater(() -> {
            // Create test frame
            JFrame frame = new JFrame("ConmonDebugPane Test");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setLayout(new BorderLayout());

            // Create ConmonDebugPane
            ConmonDebugPane debugPane = new ConmonDebugPane();
            frame.add(debugPane, BorderLayout.CENTER);

            // Set frame size and location
            frame.setSize(1000, 700);
            frame.setLocationRelativeTo(null);

            // Show frame
            frame.setVisible(true);

            // Create timer for generating messages every 2 seconds
            final int[] messageCounter = {0};
            final int[] deviceCounter = {0};
            final String[] deviceNames = {"Device-A", "Device-B", "Device-C", "Device-D"};
            
            final StubConmonMessageSource stubSource = new StubConmonMessageSource("TestSource");
            
            // The Swing Timer fires on the EDT, so in this test messageReceived runs there too,
            // not on a background thread.
            Timer timer = new Timer(2000, e -> {
                // Generate test message data
                int channelType = messageCounter[0] % 9; // Cycle through channel types 0-8
                int channelDirection = messageCounter[0] % 2; // Alternate directions
                
                String sourceDeviceName = deviceNames[deviceCounter[0] % deviceNames.length];
                
                byte[] messageBody = createSampleMessageBody(messageCounter[0]);
                
                String[] vendorIds = {"Quavetor", "Yamaha", "Avid", "Other"};
                int[] messageClasses = {0x1000, 0xFFFE, 0xFFFF, 0x2000};
                
                // Vendor and class both cycle by counter % 4. Quavetor is therefore always paired
                // with 0x1000 unless the override below applies.
                String vendorName = vendorIds[messageCounter[0] % vendorIds.length];
                int msgClass = messageClasses[messageCounter[0] % messageClasses.length];
                
                // Override message class to vendor-specific for some Quavetor messages
                if (vendorName.equals("Quavetor") && messageCounter[0] % 6 == 0) {
                    msgClass = 0xFFFF;
                }
                
                StubConmonMessage stubMessage = new StubConmonMessage(
                    messageCounter[0],
                    msgClass,
                    sourceDeviceName,
                    1 + (messageCounter[0] % 4),
                    vendorName,
                    messageBody
                );

                // Call messageReceived directly
                debugPane.messageReceived(stubSource, channelType, channelDirection, sourceDeviceName, stubMessage);

                messageCounter[0]++;
                
                // Cycle through device names
                if (messageCounter[0] % 3 == 0) {
                    deviceCounter[0]++;
                }
            });

            timer.setInitialDelay(1000); // Start after 1 second
            timer.start();
        });
    }
}
