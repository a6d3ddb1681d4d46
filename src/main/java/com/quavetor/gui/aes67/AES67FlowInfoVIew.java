/*
 * Builds a panel that stacks two flow tables vertically in a split pane. The upper table shows
 * flows from Dante devices and the lower one shows flows from other devices. The constructor
 * creates both tables, and each setter hands its flow collection to the matching table, which then
 * observes that collection and keeps itself current.
 */
package com.quavetor.gui.aes67;

import com.quavetor.aes67.IRtpFlows;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class AES67FlowInfoVIew extends JPanel
{
    private static final long serialVersionUID = -3962594727509978175L;

    public static final Insets TITLE_INSETS = new Insets(5, 5, 5, 5);

    private AES67FlowTablePane mDanteAesFlows;
    private AES67FlowTablePane mNonDanteAesFlows;

    public AES67FlowInfoVIew () {
        layoutComponents();
    }

    /**
     * Both tables already exist once the constructor returns, so either setter can be called
     * straight after construction.
     */
    public void setDanteRtpFlows(IRtpFlows flows) { mDanteAesFlows.setAes67Flows(flows); }
    public void setNonDanteRtpFlows(IRtpFlows flows) { mNonDanteAesFlows.setAes67Flows(flows); }

    /**
     * Lays out the two flow tables one above the other in a split pane.
     */
    private void layoutComponents()
    {
        mDanteAesFlows = new AES67FlowTablePane();
        mNonDanteAesFlows = new AES67FlowTablePane();

        JPanel danteFlowsPanel = createPanelForFlows(mDanteAesFlows, "Flows from Dante Devices");
        JPanel otherFlowsPanel = createPanelForFlows(mNonDanteAesFlows, "Flows from Other Devices");

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, danteFlowsPanel, otherFlowsPanel);
        // A weight of 0.5 shares any gained or lost height equally between the two tables when the
        // panel is resized.
        splitPane.setResizeWeight(0.5);

        setLayout(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);
    }

    private JPanel createPanelForFlows(AES67FlowTablePane aesFlowsTablePane, String title)
    {
        // The table pane is itself a JPanel, so it gets the title and is returned directly instead
        // of being wrapped in another panel.
        aesFlowsTablePane.setBorder(BorderFactory.createTitledBorder(title));
        return aesFlowsTablePane;
    }
}
