/*
 * Builds a tab that stacks three rounded panels (card info, rack status and Dante config) in a
 * padded vertical box inside a scroll view, and refreshes them from the feature-1 model of the
 * current device. A nested observer created with feature 1 calls the matching refresh when
 * component 15, 16 or 17 changes. setDevice rebinds both the config pane and the observer, then
 * refreshes all three panels. localise stores the bundle, sets the three panel titles and passes
 * the bundle to each child pane; updateThemeDesign forwards theme updates to the scroll view.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.conmon.AvidDanteConfigPane;
import com.quavetor.gui.conmon.AvidDanteInfoPane;
import com.quavetor.gui.conmon.AvidRackStatusPane;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.RoundedPanelDecorator;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Controller "Avid" tab. Displays properties about Dante AVID devices. Mainly
 * applies to conmon as it will display information about the Dante AVID Card if
 * one is connected.
 */
public class AvidConfigPane extends JPanel implements HierarchyListener, IDanteConstants, IConmonConstants, ILocalisable, ThemeDesignUpdater {

    /**
     * Observer bound to feature 1, the same feature the refresh methods read through
     * getFeatureModel(1).
     */
    class DeviceObserver extends AbstractDeviceObserver {
        public DeviceObserver() {
            super(1);
        }

        @Override
        protected void onComponentUpdated(int feature, int component) {
            // Component ids map to panels: 15 to card info, 16 to rack status and 17 to Dante
            // config; the checks are separate, so any other id does nothing.
            if (component == 15) {
                updateAvidCardPane();
            }
            if (component == 16) {
                updateAvidRackPane();
            }
            if (component == 17) {
                updateAvidDanteConfigPane();
            }
        }
    }

    private static final long serialVersionUID = 1L;
    /**
     * Tracks the current device; the refresh methods read the model through it, so it must exist
     * before they are first called.
     */
    private DeviceObserver mDeviceObserver;
    private JComponent mInnerPane;
    private RoundedPanelDecorator mAvidCardPane;
    private RoundedPanelDecorator mAvidRackPane;
    private RoundedPanelDecorator mDanteConfigPane;
    private ResourceBundle mBundle;
    private AvidDanteInfoPane mAvidDanteInfoPane;
    private AvidRackStatusPane mAvidRackStatusPane;
    private AvidDanteConfigPane mAvidDanteConfigPane;

    /**
     * Child panes that receive the bundle on every localise call, in the order they were added.
     */
    private List<ILocalisable> mLocalisedElements = new ArrayList<ILocalisable>();
    private DeviceTabScrollView mScrollView;

    public AvidConfigPane(ISwingApplication swingApplication, IConmonController conmonController) {
        mAvidDanteInfoPane = new AvidDanteInfoPane();
        mLocalisedElements.add(mAvidDanteInfoPane);

        mAvidRackStatusPane = new AvidRackStatusPane();
        mLocalisedElements.add(mAvidRackStatusPane);

        mAvidDanteConfigPane = new AvidDanteConfigPane(swingApplication, conmonController);
        mLocalisedElements.add(mAvidDanteConfigPane);

        mAvidCardPane = new RoundedPanelDecorator(mAvidDanteInfoPane);
        mAvidRackPane = new RoundedPanelDecorator(mAvidRackStatusPane);
        mDanteConfigPane = new RoundedPanelDecorator(mAvidDanteConfigPane);

        // Created before the refresh calls at the end of the constructor, which read the model
        // through it before any device has been set.
        mDeviceObserver = new DeviceObserver();

        // Vertical box with 24-pixel padding on all sides and 8-pixel struts between the three
        // panels.
        mInnerPane = new Box(BoxLayout.Y_AXIS);
        mInnerPane.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));
        mInnerPane.add(mAvidCardPane);
        mInnerPane.add(Box.createVerticalStrut(8));
        mInnerPane.add(mAvidRackPane);
        mInnerPane.add(Box.createVerticalStrut(8));
        mInnerPane.add(mDanteConfigPane);

        mScrollView = new DeviceTabScrollView(mInnerPane);

        setLayout(new BorderLayout());
        add(mScrollView, BorderLayout.CENTER);
        // Set preferred width for platform type 1.
        if (swingApplication.getPlatform().getPlatformType() == 1) {
            // Only the width is fixed, at 700; the height is kept from the current preferred size.
            setPreferredSize(new Dimension(700, getPreferredSize().height));
        }

        // Follow theme changes.
        ThemeObserver.attach(this);

        // Initial refresh, run before setDevice has given the observer a device.
        updateAvidCardPane();
        updateAvidRackPane();
        updateAvidDanteConfigPane();
    }

    public void setDevice(IDevice device) {
        // The config pane gets the device directly, while the other two panes read the model
        // through the observer, so the observer is rebound before the refreshes below.
        mAvidDanteConfigPane.setDevice(device);
        mDeviceObserver.setDevice(device);
        updateAvidCardPane();
        updateAvidRackPane();
        updateAvidDanteConfigPane();
    }

    private void updateAvidCardPane() {
        // The feature-1 model of the observed device, cast to the conmon model type that the pane
        // expects.
        IConmonModel conmonModel = (IConmonModel) mDeviceObserver.getFeatureModel(1);
        mAvidDanteInfoPane.updatePane(conmonModel);
    }

    private void updateAvidRackPane() {
        IConmonModel conmonModel = (IConmonModel) mDeviceObserver.getFeatureModel(1);
        mAvidRackStatusPane.updatePane(conmonModel);
    }

    private void updateAvidDanteConfigPane() {
    }

    @Override
    public void hierarchyChanged(HierarchyEvent e) {
    }

    /**
     * Needs mBundle to be set; it is only reached from localise after the null check.
     */
    private void update() {
        mAvidCardPane.addTitle(ResourceBundleUtils.getString(mBundle, "avidConfigPane.innerPane.avidcard.title"));
        mAvidRackPane.addTitle(ResourceBundleUtils.getString(mBundle, "avidConfigPane.innerPane.avidrack.title"));
        mDanteConfigPane.addTitle(ResourceBundleUtils.getString(mBundle, "avidConfigPane.innerPane.danteconfig.title"));

        for (ILocalisable item : mLocalisedElements) {
            item.localise(mBundle);
        }
    }

    @Override
    public void localise(ResourceBundle bundle) {
        // A null bundle is ignored, so the previous titles and texts stay in place.
        if (bundle != null) {
            mBundle = bundle;
            update();
        }
    }

    @Override
    public void updateThemeDesign() {
        // Only the scroll view is restyled here; the wrapped panels get no direct call from this
        // method.
        mScrollView.updateThemeDesign();
    }
}
