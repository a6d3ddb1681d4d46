/*
 * Shows the clock drift histogram of one device picked from a combo box, with that device's
 * clocking status panel below it. Picking a device goes through setDevice, which points the inner
 * Observer at the device, hands its model to the clocking panel and redraws the histogram. From
 * then on the Observer keeps the clocking panel in step as that model is added, removed or
 * updated. The histogram is read from the DevicesHistograms given to setDevicesHistograms, whose
 * notifications re-run updateHistogram, so the shown histogram follows both the selection and the
 * store. Until localise supplies a bundle, the clear confirmation uses the initial title and
 * message fields.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.gui.dante.DevicesComboBoxModel;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.router.RouterDevicesListCellRenderer;
import com.quavetor.gui.stats.HistogramPane;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.router.IRouterController;
import com.quavetor.stats.DevicesHistograms;
import com.quavetor.stats.IHistogram;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ClockDriftPane extends JPanel implements IObserver, ILocalisable, ThemeDesignUpdater {
    private static final long serialVersionUID = 1L;
    /**
     * Store of per-device histograms that this pane observes; null means no histogram is ever
     * shown. Replace it only through setDevicesHistograms so the observer registration moves with
     * it.
     */
    private DevicesHistograms mDevicesHistograms;
    /**
     * Holds the selected device; updateHistogram reads the device back from here, so it is the one
     * record of the current selection.
     */
    private Observer mObserver;
    private DevicesComboBoxModel mComboBoxModel;
    private JComboBox<IDevice> mComboBox;
    private HistogramPane mHistogramPane;
    private DeviceClockingPane mClockingPane;
    private ControllerApplication mApplication;
    private JFrame mParentFrame;

    /**
     * Watches feature 1 of the observed device and pushes that feature's model into the clocking
     * panel as it appears, changes or goes away. When the model is removed, the panel is given
     * null, so it never keeps a model the device has dropped.
     */
    private class Observer extends AbstractDeviceObserver {

        /** Constructor.
         * @param featureModels if true, this object shall observe the feature model state */
        public Observer(boolean[] featureModels, boolean[] featureStats) {
            super(featureModels, featureStats);
        }

        /** Override to be notified about caught-up feature models. */
        @Override
        protected void onFeatureModelAdded(int feature) {
            super.onFeatureModelAdded(feature);
            if (feature == 1) {
                mClockingPane.setConmonModel((IConmonModel)getDevice().getModel(feature));
            }
        }

        /** Override to be notified about about-to-be-lost feature models. */
        @Override
        protected void onFeatureModelRemoved(int feature) {
            super.onFeatureModelRemoved(feature);
            if (feature == 1) {
                mClockingPane.setConmonModel(null);
            }
        }

        @Override
        protected void onComponentUpdated(int feature, int component) {
            super.onComponentUpdated(feature, component);
            // Only component 2 of feature 1 re-reads the model for the clocking panel; updates to
            // other components are left to the base class.
            if (feature == 1 && component == 2) {
                mClockingPane.setConmonModel((IConmonModel)getDevice().getModel(feature));
            }
        }
    }
    
    // Localization
    private String mClearDialogTitle = "";
    private String mClearDialogMessage = "";
    private ResourceBundle mBundle;
    private RouterDevicesListCellRenderer mRenderer;

    public ClockDriftPane(ControllerApplication application, IRouterController routerController,
            IConmonController conmonController, JFrame parentFrame) {
        mApplication = application;
        mParentFrame = parentFrame;
        
        // Index 1 is the only flag set, so the observer follows that one feature's model, and no
        // stats flags are passed.
        boolean[] features = new boolean[4];
        features[1] = true;
        mObserver = new Observer(features, null);
        mHistogramPane = new HistogramPane(mApplication);
        mHistogramPane.setDrawTitle(false);
        mHistogramPane.setColorScheme(application.getHistogramColorScheme());
        mHistogramPane.setDisplayScheme(new ClockDriftHistogramDisplayScheme());
        mClockingPane = new DeviceClockingPane();
        mClockingPane.setHighlightProblems(true);
        mComboBoxModel = new DevicesComboBoxModel(routerController, conmonController);
        mComboBox = new JComboBox<>(mComboBoxModel);
        // Each selection change calls setDevice; the cast passes null through when nothing is
        // selected.
        mComboBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Object item = mComboBox.getSelectedItem();
                setDevice((IDevice) item);
            }
        });
        mComboBox.setEditable(false);
        // Kept in a field so updateGUI can relabel the rendered device entries.
        mRenderer = new RouterDevicesListCellRenderer(null);
        mComboBox.setRenderer(mRenderer);
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Same 75-pixel left inset as the bottom panel, so the combo box and the clocking panel
        // line up.
        top.setBorder(new EmptyBorder(0, 75, 0, 0));
        top.add(mComboBox);
        
        JPanel bottomLeft = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bottomLeft.setBorder(new EmptyBorder(10, 75, 0, 0));
        bottomLeft.add(mClockingPane);
        
        setLayout(new BorderLayout());
        add(top, BorderLayout.NORTH);
        add(mHistogramPane, BorderLayout.CENTER);
        add(bottomLeft, BorderLayout.SOUTH);
    }

    public void setDevices(IDevices devices) {
        mComboBoxModel.setDevices(devices);
    }

    /**
     * Unregisters from the old store before registering with the new one, so a replaced store no
     * longer triggers refreshes. Passing null detaches the pane and makes updateHistogram pass
     * null to the histogram pane.
     */
    public void setDevicesHistograms(DevicesHistograms devicesHistograms) {
        if (mDevicesHistograms != null)
            mDevicesHistograms.removeObserver(this);

        mDevicesHistograms = devicesHistograms;
        if (mDevicesHistograms != null)
            mDevicesHistograms.addObserver(this);
        
        updateHistogram();
    }

    /**
     * The observer is switched first because updateHistogram reads the device back from it. A null
     * device clears the clocking panel instead of calling into it.
     */
    private void setDevice(IDevice device) {
        // attempt to select chosen device
        mObserver.setDevice(device);
        if (device != null) {
            mClockingPane.setConmonModel((IConmonModel)device.getModel(IDanteConstants.FEATURE_CONMON));
        } else {
            mClockingPane.setConmonModel(null);
        }
        updateHistogram();
    }

    /**
     * Passes null to the histogram pane when the store or the selected device is missing. For
     * example, after setDevicesHistograms(null) with a device still selected, the pane gets null.
     */
    private void updateHistogram() {
        IHistogram histogram = null;
        IDevice device = mObserver.getDevice();
        if (mDevicesHistograms != null && device != null)
            histogram = mDevicesHistograms.getClockDriftHistograms(device);
        mHistogramPane.setHistogram(histogram);
    }
    
    /**
     * Every notification from the observed store re-reads the selected device's histogram,
     * whatever its argument.
     */
    @Override
    public void update(IObservable observable, Object arg) {
        updateHistogram();
    }

    /**
     * Cancelling the chooser (null file) does nothing. A name without the suffix gets it, so
     * "drift" becomes "drift.png" in the same folder. The capture is of the whole parent frame,
     * and any exception is shown in an error dialog instead of being thrown.
     */
    public void save() {
        File file = SwingUtils.selectSaveFile(mParentFrame, "Save clock history information", ".png");
        if (file == null)
            return;
        if (!file.getName().endsWith(".png"))
            file = new File(file.getParentFile(), file.getName() +".png");
        try {
            SwingUtils.captureComponentToPng(mParentFrame, file);
        } catch (Exception e) {
            mApplication.getDialogs().showError(mParentFrame, "Error saving clock history to file: " + e.getLocalizedMessage());
        }
    }
    
    /**
     * Clears the values of the histogram shown only after the user confirms; the histogram object
     * stays attached to the pane.
     */
    public void clear() {
        if (mApplication.getDialogs().queryOkCancel(mParentFrame, mClearDialogTitle, mClearDialogMessage)) {
            // no histogram is shown while no device is selected
            if (mHistogramPane.getHistogram() != null)
                mHistogramPane.getHistogram().clearValues();
        }
    }
    
    /**
     * Caches the clear-dialog strings and relabels the child components from mBundle. The combo
     * box is repainted so entries already drawn pick up the renderer's new text.
     */
    private void updateGUI() {
        mClearDialogTitle = ResourceBundleUtils.getString(mBundle, "clockFrame.modal.main.bottom.actions.clear.dialog.title.title");
        mClearDialogMessage = ResourceBundleUtils.getString(mBundle, "clockFrame.modal.main.bottom.actions.clear.dialog.message.title");
        mClockingPane.localise(mBundle);
        mRenderer.localise(mBundle);
        mComboBox.repaint();
    };
    
    @Override
    public void localise(ResourceBundle bundle) {
        // A null bundle is ignored, so the previous strings stay in place.
        if (bundle != null) {
            mBundle = bundle;
            updateGUI();
        }
    };

    @Override
    public void updateThemeDesign() {
        mClockingPane.updateThemeDesign();
    }
}
