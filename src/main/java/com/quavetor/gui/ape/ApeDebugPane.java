/*
 * Swing pane that renders an APE device as a plain-text report: identity, counts and limits,
 * global and per-channel configurations, then transmit and receive flows. The report is rebuilt
 * from live device queries whenever a device is set or the Update button fires, and the pane
 * itself is the button's listener. Every device query takes a direction argument, where 0 is
 * labelled Tx and 1 Rx. Helper methods turn index arrays and channel configurations into
 * single-line strings.
 */
package com.quavetor.gui.ape;

import com.quavetor.ape.IApeChannelConfiguration;
import com.quavetor.ape.IApeConstants;
import com.quavetor.ape.IApeDevice;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**************************************************************************
 * ApeDebugPane class.
 **************************************************************************/
public class ApeDebugPane
    extends JComponent
    implements ActionListener, IApeConstants
{
    private static final long serialVersionUID = 1L;

    /**
     * Text area fills the centre inside a scroll pane, with the Update button alone in a flow
     * panel along the bottom edge.
     */
    public ApeDebugPane()
    {
        setLayout(new BorderLayout());

        // Asks for 100 rows by 40 columns; this only sets the preferred size, and the scroll pane
        // handles anything larger.
        mTextArea = new JTextArea(100, 40);
        JButton updateButton = new JButton("Update");
        updateButton.addActionListener(this);
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(updateButton);

        add(new JScrollPane(mTextArea), BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Refreshes at once, so passing null clears the report to "No device".
     */
    public void setDevice(IApeDevice device)
    {
        mDevice = device;
        update();
    }

    /**
     * The only registered source is the Update button, so each click re-reads the whole device.
     */
    public void actionPerformed(ActionEvent event)
    {
        update();
    }

    /**
     * Builds the full report in one buffer and swaps it in with a single setText, replacing the
     * previous contents rather than appending.
     */
    public void update()
    {
        if (mDevice == null)
        {
            mTextArea.setText("No device");
            return;
        }
        // Fetched once and reused for both the summary lines and the per-channel sections; a null
        // array prints "[]" and skips its section.
        int txChannelIndexes[] = mDevice.getChannelIndexes(0);
        int rxChannelIndexes[] = mDevice.getChannelIndexes(1);
        StringBuffer buffer = new StringBuffer();
        buffer.append("IDENTITY:\n");
        buffer.append("  Manufacturer Id: " + mDevice.getManufacturerId() + "\n");
        buffer.append("  Model Id: " + mDevice.getModelId() + "\n");
        buffer.append("  Serial Number: " + mDevice.getSerialNumber() + "\n");
        buffer.append("\n");
        buffer.append("PROPERTIES\n");
        buffer.append("  Num Interfaces: " + mDevice.numInterfaces() + "\n");
        buffer.append("  Num Tx Channels: " + mDevice.numChannels(0) + "\n");
        buffer.append("  Num Rx Channel: " + mDevice.numChannels(1) + "\n");
        buffer.append("  Num Tx Flows: " + mDevice.numFlows(0) + "\n");
        buffer.append("  Num Rx Flows: " + mDevice.numFlows(1) + "\n");
        buffer.append("  Max Tx Flow Slots: " + mDevice.maxFlowSlots(0) + "\n");
        buffer.append("  Max Rx Flow Slots: " + mDevice.maxFlowSlots(1) + "\n");
        buffer.append("  Tx Null Channel Index: " + mDevice.getTxNullChannelIndex() + "\n");
        buffer.append("  Tx Fpp: " + mDevice.getTxMinFpp() + ".." + mDevice.getTxMaxFpp() + "\n");
        buffer.append("  Rx Max Latency: " + mDevice.getRxMaxLatencySamples() + " samples\n");
        buffer.append("  Tx Channel Indexes: " + getChannelIndexesString(txChannelIndexes) + "\n");
        buffer.append("  Rx Channel Indexes: " + getChannelIndexesString(rxChannelIndexes) + "\n");
        buffer.append("\n");
        // getChannelConfigurationString reads the configuration without a null check, so the
        // device is expected to return a configuration for both directions.
        buffer.append("  Tx Channel Configuration: " + getChannelConfigurationString(mDevice.getGlobalChannelConfiguration(0)) + "\n");
        buffer.append("  Rx Channel Configuration: " + getChannelConfigurationString(mDevice.getGlobalChannelConfiguration(1)) + "\n");
        if (txChannelIndexes != null)
        {
            buffer.append("TX CHANNELS\n");
            for (int i=0; i<txChannelIndexes.length; i++)
            {
                // Channels are looked up by the device's own index values, not by position, so
                // gaps in the index list are kept.
                IApeDevice.IChannel channel = mDevice.channelAtIndex(0, txChannelIndexes[i]);
                buffer.append("  " + txChannelIndexes[i] + " " +
                    "configuration=" + getChannelConfigurationString(channel) +
                    "\n");
            }
            buffer.append("\n");
        }
        if (rxChannelIndexes != null)
        {
            buffer.append("RX CHANNELS\n");
            for (int i=0; i<rxChannelIndexes.length; i++)
            {
                IApeDevice.IChannel channel = mDevice.channelAtIndex(1, rxChannelIndexes[i]);
                buffer.append("  " + rxChannelIndexes[i] + " " +
                    "configuration=" + getChannelConfigurationString(channel) +
                    "\n");
            }
            buffer.append("\n");
        }
        // Flows, unlike channels, are addressed by position 0..n-1, and numFlows is queried again
        // on each loop pass.
        if (mDevice.numFlows(0) > 0)
        {
            buffer.append("TX FLOWS\n");
            for (int i=0; i<mDevice.numFlows(0); i++)
            {
                IApeDevice.ITxFlow flow = (IApeDevice.ITxFlow)mDevice.flowAtIndex(0, i);
                // The status value indexes APCP_FLOW_STATUS_STRINGS directly, so it must lie
                // within that array's bounds or the whole update throws.
                buffer.append("  " + i + " " +
                    "interface=" + flow.getInterfaceIndex() + " " +
                    "address=" + flow.getAddress() + " " +
                    "encoding=" + flow.getEncoding() + " " +
                    "fpp=" + flow.getFpp() + " " +
                    "slots=" + getChannelIndexesString(flow.getSlots()) + " " +
                    "status=" + APCP_FLOW_STATUS_STRINGS[flow.getStatus()] +
                    "\n");
            }
            buffer.append("\n");
        }
        if (mDevice.numFlows(1) > 0)
        {
            buffer.append("RX FLOWS\n");
            for (int i=0; i<mDevice.numFlows(1); i++)
            {
                // The cast relies on direction 1 returning receive flows; receive lines show
                // latency in samples where transmit lines show fpp.
                IApeDevice.IRxFlow flow = (IApeDevice.IRxFlow)mDevice.flowAtIndex(1, i);
                buffer.append("  " + i + " " +
                    "interface=" + flow.getInterfaceIndex() + " " +
                    "address=" + flow.getAddress() + " " +
                    "encoding=" + flow.getEncoding() + " " +
                    "latency=" + flow.getLatencySamples() + " " +
                    "slots=" + getChannelIndexesString(flow.getSlots()) + " " +
                    "status=" + APCP_FLOW_STATUS_STRINGS[flow.getStatus()] +
                    "\n");
            }
            buffer.append("\n");
        }
        mTextArea.setText(buffer.toString());
    }

    /**
     * Joins with commas inside brackets: {3, 5, 7} gives "[3,5,7]"; null and empty both give "[]".
     */
    private String getChannelIndexesString(int channelIndexes[])
    {
        String str = "";
        if (channelIndexes != null)
        {
            for (int i=0; i<channelIndexes.length; i++)
            {
                if (i > 0) str += ",";
                str += channelIndexes[i];
            }
        }
        return "[" + str + "]";
    }

    /**
     * Applies the one-dimensional form to each row: {{1,2},{3}} gives "[[1,2],[3]]", and a null
     * row inside gives "[]".
     */
    private String getChannelIndexesString(int channelIndexes[][])
    {
        String str = "";
        if (channelIndexes != null)
        {
            for (int i=0; i<channelIndexes.length; i++)
            {
                if (i > 0) str += ",";
                str += getChannelIndexesString(channelIndexes[i]);
            }
        }
        return "[" + str + "]";
    }

    /**
     * The two "available=" entries follow the sample rate and the encoding in turn, so their
     * meaning comes from position in the line.
     */
    private String getChannelConfigurationString(IApeChannelConfiguration configuration)
    {
        return
            "samplerate=" + configuration.getSampleRate() + " " +
            "available=" + configuration.getAvailableSampleRates() + " " +
            "encoding=" + configuration.getEncoding() + " " +
            "available=" + configuration.getAvailableEncodings() + " " +
            "delay=" + configuration.getDelaySamples();
    }

    private IApeDevice mDevice;
    private JTextArea  mTextArea;
}
