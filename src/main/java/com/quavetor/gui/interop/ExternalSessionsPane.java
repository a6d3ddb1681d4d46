/*
 * Shows a titled panel with an add-session button centred below the title, and passes button
 * clicks to an Action supplied from outside through setExternalSdpAction. A nested device observer
 * follows whichever device setDevice passes in. It sends selected component notifications, and
 * feature-model additions and removals, to updatePane. setDevice, setLockStatus, onDomainUpdate
 * and localise call the same refresh hook. The pane registers itself with ThemeObserver when it is
 * constructed.
 */
package com.quavetor.gui.interop;

import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.RoundedComponent;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * The external sessions pane
 *
 */
public class ExternalSessionsPane extends RoundedComponent implements ILocalisable, ThemeDesignUpdater
{
    private static final long serialVersionUID = 1L;
    /**
     * Created in the constructor, so setDevice can be called at any time after construction; it
     * follows only the device most recently passed to setDevice.
     */
    private DeviceObserver mDeviceObserver;    
    private JLabel mTitle;
    private JButton mAddSessionButton;    
    /**
     * Target of button clicks; while it is null, clicks are ignored by the listener below.
     */
    private Action mExternalSdpAction;

    private ResourceBundle mBundle;
    private GroupLayout mLayout;

    class DeviceObserver extends AbstractDeviceObserver
    {        
        public DeviceObserver()
        {
            super(1);
        }

        @Override
        protected void onComponentUpdated(int componentType, int notification)
        {
            // Only these two notification codes cause a refresh; every other code is ignored.
            if (notification == 0
                || notification == 12)
            {
                updatePane();
            }
        }

        @Override
        protected void onFeatureModelAdded(int componentType)
        {
            updatePane();
        }

        @Override
        protected void onFeatureModelRemoved(int componentType)
        {
            updatePane();
        }
    };

    /**
     * Reading mExternalSdpAction at click time lets the Action be set or replaced later without
     * re-registering anything on the button.
     */
    private ActionListener mActionListener = new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            if (mExternalSdpAction != null)
            {
                mExternalSdpAction.actionPerformed(ae);
            }
        }
    };    

    public ExternalSessionsPane()
    {
        super();
        mDeviceObserver = new DeviceObserver();
        // Registers this pane for theme callbacks, which arrive through updateThemeDesign.
        ThemeObserver.attach(this);

        mTitle = new JLabel();        
        mTitle.setHorizontalAlignment(SwingConstants.LEADING);

        mAddSessionButton = new JButton();
        mAddSessionButton.setActionCommand("Add Session");
        mAddSessionButton.addActionListener(mActionListener);
        // The button takes the look and feel's title-pane background colour as it stands at
        // construction time.
        mAddSessionButton.setBackground(UIManager.getColor("TitlePane.background"));
        
        mLayout = new GroupLayout(this);
        mLayout.setAutoCreateGaps(true);
        mLayout.setAutoCreateContainerGaps(true);
        setLayout(mLayout);
        // The title spans the full width, while the button sits between two equal stretchable
        // gaps, which keeps it horizontally centred as the pane resizes.
        mLayout.setHorizontalGroup(mLayout.createParallelGroup()
            .addComponent(mTitle)
            .addGroup(mLayout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(mAddSessionButton)
                .addGap(0, 0, Short.MAX_VALUE)));
        // Vertically the title is stacked directly above the button.
        mLayout.setVerticalGroup(mLayout.createSequentialGroup().addComponent(mTitle).addComponent(mAddSessionButton));

        updatePane();
    }
    
    /**
     * Sets the title of the pane
     * 
     * @param title
     *            The pane title to use
     */
    public void setTitle(final String title)
    {
        mTitle.setText(title);
    }
    
    /**
     * Sets the device used by this config pane
     * 
     * @param device
     *            The device to use
     */
    public void setDevice(final IDevice device)
    {
        mDeviceObserver.setDevice(device);
        updatePane();
    }

    /**
     * Refreshes the pane after the lock status has changed
     * 
     * @param isLocked
     *            True if the device is locked
     */
    public void setLockStatus(final boolean isLocked)
    {
        updatePane();
    }
    
    /**
     * Sets the Action that adds external SDPs
     * 
     * @param externalSdpAction
     *            The Action to use
     */
    public void setExternalSdpAction(final Action externalSdpAction)
    {
        mExternalSdpAction = externalSdpAction;
    }

    public void onDomainUpdate()
    {
        updatePane();
    }
    
    private void updatePane()
    {
    }

    @Override
    public void localise(ResourceBundle bundle)
    {
        mBundle = bundle;
        // The button text stays empty until localise supplies a bundle.
        mAddSessionButton.setText(ResourceBundleUtils.getString(mBundle, "deviceInteropConfigPane.addSession.button.title"));
        updatePane();
    }

    @Override
    public void updateThemeDesign()
    {
    }
}
