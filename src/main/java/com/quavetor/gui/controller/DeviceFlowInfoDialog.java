/*
 * Shows, for one device, how many transmit and receive flows are active for each media type, out
 * of the maximum the device allows, with one tab per media type. The device is resolved to its
 * router feature model, and each tab reads its numbers from the matching per-media model. An
 * observer on the device re-resolves the router when features or inferred info change. An observer
 * on the router refreshes the tabs on certain updates. Closing the dialog by button or window
 * calls setDevice(null), which removes both observers before dispose, and localise must run before
 * the labels, tab titles and count texts have any text.
 */
package com.quavetor.gui.controller;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.DefaultDevice;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.IInferredInfo;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.util.IconImageDialog;
import com.quavetor.gui.util.RoundedPanelDecorator;
import com.quavetor.media.IDanteMediaConstants;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * This class implements a global device flow information dialog.
 *
 */
public class DeviceFlowInfoDialog extends IconImageDialog
                                  implements ILocalisable
{
    private static final long serialVersionUID = 1L;

    /**
     * This class implements the tab that holds flow information for a particular media type.
     */
    public class MediaTab extends JComponent
                          implements ILocalisable
    {
        private static final long serialVersionUID = 1L;

        private JLabel mTxUnicastFlowCountLabel = new JLabel();
        private JLabel mTxMulticastFlowCountLabel = new JLabel();
        private JLabel mTxFlowSummaryLabel = new JLabel();
        private JLabel mTxUnicastFlowCount = new JLabel();
        private JLabel mTxMulticastFlowCount = new JLabel();
        private JLabel mTxFlowSummary = new JLabel();
        private JLabel mRxFlowSummaryLabel = new JLabel();
        private JLabel mRxFlowSummary = new JLabel();
        /**
         * Kept so that localise can redraw the counts with the new bundle without being handed the
         * model again.
         */
        private IRouterMediaModel mMediaModel;
        private RoundedPanelDecorator mRoundedTxPanel;
        private RoundedPanelDecorator mRoundedRxPanel;

        MediaTab()
        {
            layoutComponents();
        }
        
        void layoutComponents()
        {
            GroupLayout layout = new GroupLayout(this);
            // The 16-pixel border in the table colour frames the transmit and receive panels.
            setBorder(new MatteBorder(16, 16, 16, 16, (UIManager.getColor("Table.background"))));
            
            JPanel txPanel = createTxPanel();
            JPanel rxPanel = createRxPanel();
            
            // This fixed 16x16 spacer separates the transmit panel from the receive panel, both
            // horizontally and vertically centred in the tab.
            JPanel gapPanel = new JPanel();
            gapPanel.setPreferredSize(new Dimension(16, 16));
            gapPanel.setBackground(UIManager.getColor("Table.background"));
            
            // define the horizontal layout groups
            GroupLayout.Group hLayoutGroup;
            hLayoutGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER).
            addComponent(txPanel).
            addComponent(gapPanel).
            addComponent(rxPanel);
            
            layout.setHorizontalGroup(hLayoutGroup);
            
            // define the vertical layout groups
            GroupLayout.Group vLayoutGroup;
            vLayoutGroup = layout.createSequentialGroup().
            addComponent(txPanel).
            addComponent(gapPanel).
            addComponent(rxPanel);
            
            layout.setVerticalGroup(vLayoutGroup);
            
            setLayout(layout);
        }
        
        private JPanel createTxPanel()
        {
            // The grid has one row of three equal cells with 8-pixel gaps, holding the unicast,
            // multicast and total cells from left to right.
            JPanel txPanel = new JPanel(new GridLayout(1, 3, 8, 0));
            txPanel.setBorder(new EmptyBorder(0, 34, 23, 42));
            txPanel.setBackground(UIManager.getColor("TitlePane.background"));
            // The inner panel paints no background of its own and is returned wrapped in the
            // rounded decorator.
            txPanel.setOpaque(false);
            
            JPanel uniPanel = new JPanel(new FlowLayout());
            uniPanel.setBackground(UIManager.getColor("TitlePane.background"));
            uniPanel.add(mTxUnicastFlowCountLabel);
            uniPanel.add(mTxUnicastFlowCount);
            
            JPanel multiPanel = new JPanel(new FlowLayout());
            multiPanel.setBackground(UIManager.getColor("TitlePane.background"));
            multiPanel.add(mTxMulticastFlowCountLabel);
            multiPanel.add(mTxMulticastFlowCount);
            
            JPanel totalPanel = new JPanel(new FlowLayout());
            totalPanel.setBackground(UIManager.getColor("TitlePane.background"));
            totalPanel.add(mTxFlowSummaryLabel);
            totalPanel.add(mTxFlowSummary);
            
            txPanel.add(uniPanel);
            txPanel.add(multiPanel);
            txPanel.add(totalPanel);
            
            mRoundedTxPanel = new RoundedPanelDecorator(txPanel);
    
            return mRoundedTxPanel;
        }
        
        private JPanel createRxPanel()
        {
            JPanel rxPanel = new JPanel(new GridLayout(1, 3, 8, 0));
            rxPanel.setBorder(new EmptyBorder(0, 34, 23, 42));
            rxPanel.setBackground(UIManager.getColor("TitlePane.background"));
            rxPanel.setOpaque(false);
            
            JPanel totalPanel = new JPanel(new FlowLayout());
            totalPanel.setBackground(UIManager.getColor("TitlePane.background"));
            totalPanel.add(mRxFlowSummaryLabel);
            totalPanel.add(mRxFlowSummary);
            
            // The two empty cells push the receive total into the third column, so it lines up
            // under the transmit total.
            JPanel firstNoContentPanel = new JPanel();
            firstNoContentPanel.setBackground(UIManager.getColor("TitlePane.background"));
            
            JPanel secondNoContentPanel = new JPanel();
            secondNoContentPanel.setBackground(UIManager.getColor("TitlePane.background"));
            
            rxPanel.add(firstNoContentPanel);
            rxPanel.add(secondNoContentPanel);
            rxPanel.add(totalPanel);
            
            mRoundedRxPanel = new RoundedPanelDecorator(rxPanel);
            
            return mRoundedRxPanel;
        }
        
        public void updateFrom(IRouterMediaModel mediaModel)
        {
            mMediaModel = mediaModel;
            
            // Both halves accept a null model and then show zero counts.
            updateRx(mediaModel);
            updateTx(mediaModel);
        }

        private void updateRx(IRouterMediaModel mediaModel)
        {
            // nm counts active receive flows that have at least one network, and nt is the
            // maximum. nt stays 0 when the model is null or reports no receive channels.
            int nm = 0, nt = 0;
            
            if (mediaModel != null)
            {
                if (mediaModel.numRxChannels() != 0)
                {
                    int maxRxFlows = mediaModel.maxRxFlows();
                    // The model's own maximum wins when it is positive; otherwise the device's
                    // inferred maximum is used. For example, with maxRxFlows 0, an inferred
                    // maximum of 32, and 5 active flows of which 4 have networks, the text reads
                    // "4 <of> 32".
                    if (maxRxFlows > 0)
                    {
                        nt = maxRxFlows;
                    }
                    else
                    {
                        // mDevice is the dialog's current device, not a field of the tab.
                        IInferredInfo info = mDevice.getInferredInfo();
                        if (info != null)
                        {
                            nt = info.maxRxFlows();
                        }
                    }
                }
                for (int i = 0; i < mediaModel.numActiveRxFlows(); ++i) 
                {
                    IRxFlow flow = mediaModel.activeRxFlowAtIndex(i);
                    if (flow.numNetworks() > 0)
                    {
                        nm++;
                    }
                }
            }
            StringBuilder sb = new StringBuilder();
            // The separator word is read from the dialog's mBundle, not from the bundle passed to
            // localise, so the dialog must store that bundle first.
            sb.append(nm).append(" " + ResourceBundleUtils.getString(mBundle,"device.main.view.flow.information.media.list.of.label") + " ").append(nt);
            mRxFlowSummary.setText(sb.toString());
        }

        private void updateTx(IRouterMediaModel mediaModel)
        {
            // nm and nu split the active transmit flows into multicast and unicast, and nt is the
            // maximum, found the same way as for receive.
            int nm = 0, nu = 0, nt = 0;
            
            if (mediaModel != null)
            {
                if (mediaModel.numTxChannels() != 0)
                {
                    int maxTxFlows = mediaModel.maxTxFlows();
                    if(maxTxFlows > 0)
                    {
                        nt = maxTxFlows;
                    }
                    else
                    {
                        IInferredInfo info = mDevice.getInferredInfo();
                        if (info != null)
                        {
                            nt = info.maxTxFlows();
                        }
                    }
                }
                for (int i = 0; i < mediaModel.numActiveTxFlows(); ++i) 
                {
                    ITxFlow flow = mediaModel.activeTxFlowAtIndex(i);
                    // Flows with no network are left out of both counts and the total.
                    if (flow.numNetworks() > 0) {
                        if (flow.isMulticast()) {
                            nm++;
                        } else
                            nu++;
                    }
                }
            }

            mTxUnicastFlowCount.setText(Integer.toString(nu));
            mTxMulticastFlowCount.setText(Integer.toString(nm));
            // The total is nm plus nu. For example, 2 multicast and 3 unicast out of 16 gives "5
            // <of> 16".
            mTxFlowSummary.setText((nm + nu) + " " + ResourceBundleUtils.getString(mBundle,"device.main.view.flow.information.media.list.of.label") + " " + nt);
        }

        @Override
        public void localise(ResourceBundle bundle)
        {
            mTxUnicastFlowCountLabel.setText(ResourceBundleUtils.getString(bundle,"device.main.view.flow.information.media.unicast.label") + ":");
            mTxMulticastFlowCountLabel.setText(ResourceBundleUtils.getString(bundle,"device.main.view.flow.information.media.multicast.label") + ":");
            mTxFlowSummaryLabel.setText(ResourceBundleUtils.getString(bundle,"device.main.view.flow.information.media.total.label") + ":");
        
            mRxFlowSummaryLabel.setText(ResourceBundleUtils.getString(bundle,"device.main.view.flow.information.media.total.label") + ":");
            // addTitle runs on every localise, so mRoundedTxPanel and mRoundedRxPanel must already
            // exist, and the constructor's layoutComponents ensures that.
            mRoundedTxPanel.addTitle(ResourceBundleUtils.getString(bundle,"device.main.view.flow.information.media.txborder.label"));
            mRoundedRxPanel.addTitle(ResourceBundleUtils.getString(bundle,"device.main.view.flow.information.media.rxborder.label"));
            
            updateFrom(mMediaModel); // refreshes the flow count labels with the new bundle
        }
    }
 
    /**
     * The button label is empty until the dialog's localise sets Action.NAME. Pressing it detaches
     * the device, which in turn drops the router observer, then hides and disposes the dialog.
     */
    public class CloseAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public CloseAction()
        {
            super("");
            putValue(ACTION_COMMAND_KEY,"Close");
        }
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            setDevice(null);
            setVisible(false);
            dispose();
        }
    }
 
    /**
     * mDevice is the device currently observed and becomes null on close. mDeviceMain keeps the
     * device given to the constructor.
     */
    private IDevice mDevice;
    private IDevice mDeviceMain;
    private IRouterModel mRouter;
    private IObserver mDeviceObserver;
    private IObserver mRouterObserver;

    private TreeMap<Integer, MediaTab> mMediaTabs;
    private JTabbedPane mTabbedPane;
    private JLabel mNoDataLabel;
    private Action mCloseAction;
    private ResourceBundle mBundle;

    public DeviceFlowInfoDialog(DeviceFrame parent, IDevice device, ControllerApplication application) 
    {
        super(parent);        
        setTitle("");
        
        mDeviceMain = device;    
        
        mDeviceObserver = new IObserver() 
        {
            @Override
            public void update(IObservable o, Object arg)
            {
                IDevice.Update update = (IDevice.Update) arg;
                String target = update.getTarget();
                // A feature change can replace the router model, so only the router is re-resolved
                // here.
                if (target == "Feature") 
                    updateRouterFromDevice(mDevice); 
                if (target == "Inferred")
                {
                    // After inferred info changes, the router is often the same instance, so
                    // setRouter returns early. The explicit refresh is then needed to pick up new
                    // inferred maximums.
                    updateRouterFromDevice(mDevice);
                    updateFlowInfoFromRouter(mRouter);
                }
            }
        };

        mRouterObserver = new IObserver() 
        {
            @Override
            public void update(IObservable o, Object arg) 
            {
                IFeatureModel.IUpdate update = (IFeatureModel.IUpdate) arg;
                // The tabs are redrawn on a reset, on a component update for component 3, or on
                // any update whose component is 4.
                if (update.getType() == "reset" ||
                    (update.getType() == "component" && update.getComponent() == 3) ||
                     update.getComponent() == 4) 
                {
                    updateFlowInfoFromRouter(mRouter);
                }
            }
        };
        
        // Tabs are ordered by media priority, lowest value first. A type with priority 1 gets an
        // earlier tab than one with priority 2.
        mMediaTabs = new TreeMap<Integer, MediaTab>(new Comparator<Integer>()
        {
            @Override
            public int compare(Integer o1, Integer o2)
            {
                return IDanteMediaConstants.getMediaPriority(o1) 
                       - IDanteMediaConstants.getMediaPriority(o2);
            }
        });
        
        // Each media type starts with a disabled tab, which updateFlowInfoFromRouter enables once
        // the router reports that type as supported.
        for (Integer mediaType : IDanteMediaConstants.ALL_MEDIA_TYPES)
        {
            MediaTab value = new MediaTab();
            value.setEnabled(false);
            mMediaTabs.put(mediaType, value);
        }

        mTabbedPane = ControllerUtils.createTabbedPane();
        
        // Tabs are added in map order, so tab index i matches the i-th map entry.
        // updateFlowInfoFromRouter and localise rely on this when they count indexes while walking
        // the same map.
        for (Map.Entry<Integer, MediaTab> entry : mMediaTabs.entrySet())
        {
            mTabbedPane.addTab("", entry.getValue());
        }
        mNoDataLabel = new JLabel();
        mNoDataLabel.setHorizontalAlignment(SwingConstants.CENTER);
        mNoDataLabel.setBorder(new EmptyBorder(23, 50, 10, 50));

        mCloseAction = new CloseAction();
        
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                setDevice(null);
                dispose();
            }
        });
        
        // The tabbed pane and the no-data label must exist before this call, because it can reach
        // updateFlowInfoFromRouter. When the device has no router model, setRouter sees no change
        // from null and returns before refreshing.
        setDevice(mDeviceMain);
        
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(false);

        layoutComponents();
    }
    
    /**
     * Setting the same device again does nothing. Otherwise the observer moves to the new device
     * and the router is re-resolved from it, and null detaches everything.
     */
    public void setDevice(IDevice device)
    {
        if (mDevice == device)
            return;

        if (mDevice != null)
            mDevice.removeObserver(mDeviceObserver);

        mDevice = device;

        if (mDevice != null)
            mDevice.addObserver(mDeviceObserver);

        updateRouterFromDevice(mDevice);
    }

    private void setRouter(IRouterModel router)
    {
        if (mRouter == router)
            return;
        
        if (mRouter != null)
            mRouter.removeObserver(mRouterObserver);
        
        mRouter = router;
        
        if (mRouter != null)
            mRouter.addObserver(mRouterObserver);
        
        updateFlowInfoFromRouter(mRouter);
    }

    private void updateRouterFromDevice(IDevice device)
    {
        // router stays null when there is no device or when the router feature is not an
        // IRouterModel, which clears the tabs through setRouter.
        IRouterModel router = null;
        if (device != null)
        {
            // feature 0 holds the router model
            IFeatureModel model = device.getModel(IDanteConstants.FEATURE_ROUTER);
            if (model instanceof IRouterModel) 
            {
                router = (IRouterModel) model;
            }
        }
        setRouter(router);
    }
    
    /**
     * Each tab is enabled only when its media model exists and reports support, and every tab is
     * refreshed even when disabled, so unsupported tabs show zero counts.
     */
    private void updateFlowInfoFromRouter(IRouterModel router)
    {
        boolean hasEnabledTabs = false;
        int index = 0, firstEnabledIndex = -1;
        
        for (Map.Entry<Integer, MediaTab> entry : mMediaTabs.entrySet())
        {
            IRouterMediaModel mediaModel = (router != null) ? router.getMediaModel(entry.getKey()) : null;
            boolean isSupported = (mediaModel != null) ? mediaModel.isSupported() : false;

            // This guard keeps setEnabledAt within the tabs that were actually added.
            if (index < mTabbedPane.getTabCount())
            {
                mTabbedPane.setEnabledAt(index, isSupported);                
            }
            
            if (isSupported && firstEnabledIndex < 0)
            {
                firstEnabledIndex = index;
            }
            
            MediaTab mediaTab = entry.getValue();
            mediaTab.updateFrom(mediaModel);
            index++;
        }
        
        // Ensure that an enabled tab is selected (if there is one)
        hasEnabledTabs = (firstEnabledIndex >= 0);
        if (hasEnabledTabs)
        {
            // A disabled selection moves to the first enabled tab. For example, if tabs 1 and 2
            // are supported and tab 0 is selected, tab 1 becomes selected.
            if (!mTabbedPane.isEnabledAt(mTabbedPane.getSelectedIndex()))
            {
                mTabbedPane.setSelectedIndex(firstEnabledIndex);
            }
        }
        else
        {
            // When no tab is enabled, selection falls back to index 0 and the no-data message
            // replaces the whole tab view.
            mTabbedPane.setSelectedIndex(0);
        }
        
        // Flip the dialog view between showing all the tabs or one no data message.
        mTabbedPane.setVisible(hasEnabledTabs);
        mNoDataLabel.setVisible(!hasEnabledTabs);
    }
    
    private void layoutComponents()
    {
        GroupLayout layout = new GroupLayout(getContentPane());

        JButton closeButton = new JButton(mCloseAction);
        closeButton.setBackground(UIManager.getColor("Table.background"));
        // Setting the minimum, preferred and maximum sizes to 128x32 stops GroupLayout from
        // stretching the button.
        closeButton.setMinimumSize(new Dimension(128, 32));
        closeButton.setPreferredSize(new Dimension(128, 32));
        closeButton.setMaximumSize(new Dimension(128, 32));

        // define the horizontal layout groups
        GroupLayout.Group hLayoutGroup;
        // The tabbed pane and the no-data label share one slot in both directions, and
        // updateFlowInfoFromRouter keeps only one of them visible.
        hLayoutGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER).
        addComponent(mTabbedPane).
        addComponent(mNoDataLabel).
        addComponent(closeButton);

        layout.setHorizontalGroup(hLayoutGroup);

        GroupLayout.Group vLayoutGroup;
        vLayoutGroup = layout.createSequentialGroup().
        addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).
        addComponent(mTabbedPane).
        addComponent(mNoDataLabel)).
        addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).
        addGap(16).
        addComponent(closeButton).
        addGap(32);

        layout.setVerticalGroup(vLayoutGroup);
        getContentPane().setLayout(layout);

        pack();
    }

    @Override
    public void localise(ResourceBundle bundle)
    {
        // This is stored before the tabs are localised because the tabs' count texts read the
        // dialog's mBundle.
        mBundle = bundle;
        
        setTitle(ResourceBundleUtils.getString(bundle,"device.main.view.flow.information.title"));
        mNoDataLabel.setText("<html><div style='text-align: center;'>" + ResourceBundleUtils.getString(bundle,"device.main.view.flow.information.noInformation.label") + "</div></html>");
        
        // Setting NAME on the shared action relabels the close button through the action.
        mCloseAction.putValue(Action.NAME, ResourceBundleUtils.getString(bundle,"device.main.view.flow.information.close.action.button.label"));
        
        int index = 0;
        
        for (Map.Entry<Integer, MediaTab> entry : mMediaTabs.entrySet())
        {
            entry.getValue().localise(bundle);

            if (index < mTabbedPane.getTabCount())
            {
                // The title key is built from the lowercased media name. For a name N the key is
                // device.main.view.flow.information.tab.n.label, followed by the localised flows
                // suffix.
                mTabbedPane.setTitleAt(index++, ResourceBundleUtils.getString(bundle,"device.main.view.flow.information.tab." + IDanteMediaConstants.DANTE_MEDIA_NAMES[entry.getKey()].toLowerCase() +  ".label") + " " + ResourceBundleUtils.getString(bundle,"device.main.view.flow.information.tab.flows.label"));
            }
        }

        // Packing again sizes the dialog to fit the new texts, whose length varies by language.
        pack();
    }
    
    /**
     * Opens the dialog on its own with an English bundle, a DefaultDevice, and no parent frame or
     * application, shown modally and centred on screen.
     */
    public static void main(String[] args) {
        
       
        Locale locale = new Locale.Builder().setLanguage("en").build();

        ResourceBundle bundle = ResourceBundle.getBundle("com.quavetor.controller.i18n", locale);

        DeviceFlowInfoDialog deviceFlowInfoDialog = new DeviceFlowInfoDialog(null, new DefaultDevice("device", "device", null, false, true), null);
        deviceFlowInfoDialog.localise(bundle);
        deviceFlowInfoDialog.setModal(true);
        deviceFlowInfoDialog.pack();
        deviceFlowInfoDialog.setLocationRelativeTo(null);

        deviceFlowInfoDialog.setVisible(true);
      
    }
}
