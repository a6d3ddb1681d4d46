/*
 * Shows one latency histogram card per connection of the selected device, with Save and Clear
 * buttons and a warning strip above the cards. setDevice swaps the device inside a one-device
 * DefaultDevices list, which the anonymous feature-model list watches to toggle the warning. It
 * then looks up that device's histogram set from the shared DevicesHistograms. Both the shared
 * source and the per-device set call back into update(), and updateLayout then throws away every
 * ConnectionPane and builds fresh ones. localise() stores the bundle, refreshes texts and axis
 * titles, and then rebuilds, so the new cards pick up those titles.
 */
package com.quavetor.gui.controller;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.AbstractFeatureModelList;
import com.quavetor.dante.DefaultDevices;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.gui.awt.WrapLayout;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.router.ConnectionLatencyHistogramInfoPane;
import com.quavetor.gui.stats.HistogramPane;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.RoundedPanelDecorator;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.router.ConnectionLatencyHistogram;
import com.quavetor.router.IRouterStats;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.stats.DevicesHistograms;
import com.quavetor.stats.IDeviceLatencyHistograms;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class DeviceLatencyPane extends JPanel implements IObserver, ActionListener, ILocalisable, ThemeDesignUpdater {
	
	/**
	 * Gap WrapLayout uses between cards in both directions; tripled (24 px) it gives the outer
	 * margins of the group layout.
	 */
	private static final int COMPONENT_SPACING = 8;
	private static final long serialVersionUID = 1L;

	/**
	 * Action commands set on the two buttons and matched against in actionPerformed.
	 */
	public static final String ACTION_SAVE = "Save";
	public static final String ACTION_CLEAR = "Clear";
	
	/**
	 * Card for one connection: a fixed-size histogram beside its info pane, inside a rounded
	 * decorator whose title comes from setTitle. Its constructor reads the outer mXTitle and
	 * mYTitle, so those must be set before cards are built.
	 */
	class ConnectionPane extends JComponent implements ILocalisable {
		private static final long serialVersionUID = 1L;

		private HistogramPane mHistogramPane;
		private ConnectionLatencyHistogramInfoPane mInfoPane;
		private RoundedPanelDecorator mDecoratedVerticalPane;

		public ConnectionPane(ControllerApplication app) {
			mHistogramPane = new HistogramPane(app);
			mHistogramPane.setDrawSubBins(false);
			// Equal minimum, preferred and maximum sizes stop the box layout from stretching or
			// squeezing the histogram.
			mHistogramPane.setMinimumSize(new Dimension(642, 287));
			mHistogramPane.setPreferredSize(new Dimension(642, 287));
			mHistogramPane.setMaximumSize(new Dimension(642, 287));
			mHistogramPane.setXTitle(mXTitle);
			mHistogramPane.setYTitle(mYTitle);
			mHistogramPane.setColorScheme(app.getHistogramColorScheme());
			mHistogramPane.setDisplayScheme(new ConnectionLatencyHistogramDisplayScheme());
			mHistogramPane.setIsLatencyPane(true);

			mInfoPane = new ConnectionLatencyHistogramInfoPane();
			// The right inset of 80 leaves space after the info pane inside the card.
			mInfoPane.setBorder(new EmptyBorder(0, 0, 0, 80));
			
			Box verticalPane = new Box(BoxLayout.X_AXIS);
			verticalPane.add(mHistogramPane);
			verticalPane.add(mInfoPane);
			verticalPane.setBorder(new EmptyBorder(15, 0, 25, 0));

			mDecoratedVerticalPane = new RoundedPanelDecorator(verticalPane);
			setLayout(new GridBagLayout());
			// One cell at 0,0, anchored north and filling horizontally, so the decorated pane
			// takes the card's full width.
			SwingUtils.add(this, mDecoratedVerticalPane, 0, 0, 0, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL);
		}

		/**
		 * Passing null detaches both views, which updateLayout does before dropping old cards.
		 */
		public void setHistogram(ConnectionLatencyHistogram histogram) {
			mHistogramPane.setHistogram(histogram);
			mInfoPane.setHistogram(histogram);
		}

		@Override
		public void localise(ResourceBundle bundle) {
			// Only the X title is refreshed here; the Y title stays as it was read when the card
			// was built.
			mHistogramPane.setXTitle(ResourceBundleUtils.getString(bundle, "device.main.connection.pane.histogram.latency.label"));
			mInfoPane.localise(bundle);
		}

		public void setTitle(String name) {
			mDecoratedVerticalPane.addTitle(name);
		}

		@Override
		public Dimension getMinimumSize() {
			return super.getPreferredSize();
		}

	}

	private ControllerApplication mApplication;
	private IDevice mDevice;
	/**
	 * Shared source, observed for this pane's whole life; it maps a device to its histogram set.
	 */
	private DevicesHistograms mDevicesLatencyHistograms;
	/**
	 * Set for mDevice; updateDeviceLatencyHistograms moves the observer registration whenever it
	 * changes.
	 */
	private IDeviceLatencyHistograms mDeviceLatencyHistograms;
	/**
	 * Rebuilt from scratch on every updateLayout call.
	 */
	private ConnectionPane[] mConnectionPanes;
	
	private JPanel mView;
	private JScrollPane mScrollPane;
	private JButton mSaveButton;
	private JButton mClearButton;
	/**
	 * Placeholder created by updateLayout only when there are no connections; update() writes to
	 * the most recently created one.
	 */
	private JLabel mViewlabel;

	/**
	 * Axis titles read by each new ConnectionPane at construction.
	 */
	private String mXTitle;
	private String mYTitle;
	private ResourceBundle mBundle;
	private JPanel mWarningPanel;
	private JLabel mWarningLabel;

	/**
	 * Holds at most the current device: setDevice removes the old one before adding the new, so
	 * the feature-model list follows just that device.
	 */
	private DefaultDevices mDevices = new DefaultDevices();

	/**
	 * Recomputes the warning when a device is added or removed, and on updates whose type and
	 * component match the values tested below.
	 */
	private AbstractFeatureModelList mFeatureModelList = new AbstractFeatureModelList(0) {

		@Override
		protected void featureModelUpdated(IFeatureModel featureModel, IFeatureModel.IUpdate update) {
			if (update.getType() == "component" && update.getComponent() == 4) {
				updateWarningVisibility();
		    }
		}

		@Override
		protected void removeFeatureModel(IDevice device) {
			updateWarningVisibility();

		}

		@Override
		protected void addFeatureModel(IDevice device) {
			updateWarningVisibility();
			
		}

		// The warning is shown when any non-audio media model has active receive flows
		private void updateWarningVisibility() {
	        boolean hasNonAudioRxFlows = false;
	        // With no device the loop is skipped and the warning is hidden.
	        if (mDevice != null) {
    	    	IRouterModel routerModel = (IRouterModel) mDevice.getModel(FEATURE_ROUTER);
	    	    // A device without a router model also leaves the warning hidden.
	    	    if (routerModel != null) {
	    	    	for (IRouterMediaModel mediaModel : routerModel.getMediaModels()) {
	    	    		if (mediaModel.getMediaType() != 3 && mediaModel.numActiveRxFlows() > 0) {
	    	    			hasNonAudioRxFlows = true;
	    	    			// One matching media model is enough, so the scan stops at the first.
	    	    			break;
	    	    		}
	    	    	}        	    
	    	    }
	        }
	        mWarningPanel.setVisible(hasNonAudioRxFlows);	
        }
	};
	
	private JScrollBar mVerticalScrollBar;

	/**
	 * The bundle is read first, and the buttons and warning panel are created before
	 * layoutComponents places them. The final updateLayout runs with no device, so it shows the
	 * placeholder and disables both buttons. Button and warning texts stay empty until localise()
	 * is called.
	 */
	public DeviceLatencyPane(ControllerApplication application, DevicesHistograms histograms) {
		mApplication = application;
		mBundle = application.getControllerConfig().getStringsBundle();

		mFeatureModelList.setDevices(mDevices);
		
		mDevicesLatencyHistograms = histograms;
		// While no device is set, update() ignores events from this source.
		mDevicesLatencyHistograms.addObserver(this);
		
		// Registers for theme changes, which arrive through updateThemeDesign.
		ThemeObserver.attach(this);
		
		mView = new JPanel(new WrapLayout(FlowLayout.CENTER, COMPONENT_SPACING, COMPONENT_SPACING));
		mView.setBorder(BorderFactory.createEmptyBorder(-COMPONENT_SPACING, -COMPONENT_SPACING, -COMPONENT_SPACING, -COMPONENT_SPACING));
		mScrollPane = new JScrollPane(mView);
		// Neither bar is ever shown by the scroll pane itself; its vertical bar is taken out and
		// laid beside the content in layoutComponents.
		mScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		mScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		mScrollPane.setBorder(new EmptyBorder(0,0,0,0));

		mVerticalScrollBar = mScrollPane.getVerticalScrollBar();
		// Scroll step is taken from the look-and-feel default.
		mVerticalScrollBar.setUnitIncrement(UIManager.getInt("ScrollBar.unitIncrement"));
		mVerticalScrollBar.setVisible(false);
		
		// Shows the detached bar only while the content is taller than the visible area: a 900 px
		// view in a 600 px viewport shows it, a 500 px view hides it.
		mScrollPane.getViewport().addChangeListener(aEvent -> {
		    JViewport viewport = mScrollPane.getViewport();
		    Component view = viewport.getView();
		    if (view != null) {
		        boolean needed = view.getPreferredSize().height > viewport.getExtentSize().height;
		        mVerticalScrollBar.setVisible(needed);
		    }
		});

		mSaveButton = new JButton();
		mSaveButton.setActionCommand(ACTION_SAVE);
		mSaveButton.addActionListener(this);
		// Building a plain Color from the RGB drops any UIResource marker, so a look-and-feel
		// update does not replace this background; updateThemeDesign reapplies it.
		mSaveButton.setBackground(new Color(UIManager.getColor("Table.background").getRGB()));
		
		mClearButton = new JButton();
		mClearButton.setActionCommand(ACTION_CLEAR);
		mClearButton.addActionListener(this);
		mClearButton.setBackground(new Color(UIManager.getColor("Table.background").getRGB()));
		
		mWarningPanel = new JPanel();
		mWarningLabel = new JLabel();
		mWarningPanel.add(mWarningLabel);
		
		layoutComponents();

		updateLayout();
	}

	/**
	 * Horizontally: a 24 px gap, a centred column of warning, scroll pane and buttons, another 24
	 * px gap, then the scroll bar at the right edge. Vertically, the scroll bar spans the full
	 * height beside that column. The column has 24 px gaps above and below, and only the scroll
	 * pane grows into spare height.
	 */
	private void layoutComponents() {
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.setBorder(new EmptyBorder(24,0,24,0));
		buttons.add(mSaveButton);
		buttons.add(Box.createHorizontalStrut(15));
		buttons.add(mClearButton);
		
		JPanel mInnerPanel = new JPanel();
		GroupLayout layout = new GroupLayout(mInnerPanel);
		mInnerPanel.setLayout(layout);

		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(false);
		// Transparent so the background of this pane shows through.
		mInnerPanel.setOpaque(false);

		layout
				.setHorizontalGroup(layout
						.createSequentialGroup()
						.addGap(3 * COMPONENT_SPACING)
						.addGroup(
								layout.createParallelGroup(GroupLayout.Alignment.CENTER)
										.addComponent(mWarningPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(mScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(buttons)
						)						
						.addGap(3 * COMPONENT_SPACING)
						.addComponent(mVerticalScrollBar, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));

		layout
				.setVerticalGroup(layout
						.createParallelGroup(GroupLayout.Alignment.CENTER)
						.addComponent(mVerticalScrollBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(
								layout.createSequentialGroup()
								.addGap(3 * COMPONENT_SPACING)
								.addComponent(mWarningPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(mScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
								.addComponent(buttons, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGap(3 * COMPONENT_SPACING)));

		setLayout(new BorderLayout());
		add(mInnerPanel, BorderLayout.CENTER);
	}

	/**
	 * Setting the same device again does nothing. updateLayout is also called here because
	 * updateDeviceLatencyHistograms returns early when the set is unchanged, for example when
	 * neither device has a set, and the cards still need rebuilding.
	 */
	public void setDevice(IDevice device) {
		if(mDevice != device) {
			if(mDevice != null) {
				mDevices.removeDevice(mDevice);
			}
			
			mDevice = device;
			
			if(mDevice != null) {
				mDevices.addDevice(device);
			}
			updateDeviceLatencyHistograms();
			updateLayout();
		}
	}

	/**
	 * Moves the observer registration from the old set to the new one; the same instance,
	 * including null for both, returns without any change.
	 */
	private void updateDeviceLatencyHistograms() {
		IDeviceLatencyHistograms histograms = mDevicesLatencyHistograms.getDeviceLatencyHistograms(mDevice);
		if(mDeviceLatencyHistograms == histograms) {
			return;
		}
		if(mDeviceLatencyHistograms != null) {
			mDeviceLatencyHistograms.removeObserver(this);
		}
		mDeviceLatencyHistograms = histograms;
		if(mDeviceLatencyHistograms != null) {
			mDeviceLatencyHistograms.addObserver(this);
		}
		updateLayout();
	}

	/**
	 * For three connections this builds three titled, localised cards and enables both buttons.
	 * For zero it adds only the placeholder label and disables both buttons. Old cards are
	 * detached from their histograms before the view is refilled.
	 */
	private void updateLayout() {
        mView.removeAll();
		
		if(mConnectionPanes != null) {
			for (int i = 0; i < mConnectionPanes.length; i++) {
                mConnectionPanes[i].setHistogram(null);
            }
			mConnectionPanes = null;
		}

		int numConnections = mDeviceLatencyHistograms != null ? mDeviceLatencyHistograms.numConnections() : 0;

		mSaveButton.setEnabled(numConnections > 0);
		mClearButton.setEnabled(numConnections > 0);

		if(numConnections == 0) {
			mViewlabel = new JLabel();
			mViewlabel.setText(ResourceBundleUtils.getString(mBundle, "deviceLatencyPane.view.label"));
			mViewlabel.setBorder(new EmptyBorder(20,0,0,0));
			mViewlabel.setHorizontalAlignment(SwingConstants.CENTER);
			mViewlabel.setVerticalAlignment(SwingConstants.TOP);
			mView.add(mViewlabel);
		}

		mConnectionPanes = new ConnectionPane[numConnections];
		for (int i = 0; i < numConnections; i++) {
			IDeviceLatencyHistograms.IConnection connection = mDeviceLatencyHistograms.connectionAtIndex(i);
			mConnectionPanes[i] = new ConnectionPane(mApplication);
			mConnectionPanes[i].setHistogram(connection.getHistogram());
			mConnectionPanes[i].setTitle(connection.getHistogram().getName());
			mConnectionPanes[i].localise(mBundle);
			mView.add(mConnectionPanes[i]);
		}

		// After removeAll and add, Swing needs revalidate and repaint to lay out and draw the new
		// children.
		mView.revalidate();
		mView.repaint();
	}

	private void save() {
		// The chooser returns null when cancelled, and the method then returns without saving.
		File file = SwingUtils.selectSaveFile((Window) getTopLevelAncestor(), "Save Latency Traces", ".png");

		if (file == null) {
			return;
		}
		
		file = file.getAbsoluteFile();
		try {
			// Only mView is captured, so the image holds the cards but not the warning or buttons.
			SwingUtils.captureComponentToPng(mView, file);
		} catch (IOException ioe) {
			// A write failure is printed to the error stream and reported to the user.
			ioe.printStackTrace();
			mApplication.getDialogs().showError(this, "Save Latency Traces", ioe.getMessage());
		}
	}

	private void clear() {
		// Clear is enabled only while the current set has connections, so mDeviceLatencyHistograms
		// is non-null here. Cancelling the confirmation leaves everything unchanged.
		if(!mApplication.getDialogs().queryOkCancel(this, mApplication.getName(), "<HTML>" + ResourceBundleUtils.getString(mBundle, "device.main.deviceLatency.pane.clear.modal.description") + "</HTML>")){
			return;
		}
		for(int i = 0; i < mDeviceLatencyHistograms.numConnections(); i++) {
			// Each connection's histogram loses its values and its duration counter.
			mDeviceLatencyHistograms.connectionAtIndex(i).getHistogram().clearValues();
			mDeviceLatencyHistograms.connectionAtIndex(i).getHistogram().resetDurationCounter();
		}
		
		// The histograms are already cleared at this point; the router stat reset below happens
		// only when a device and its stats are present.
		if(mDevice == null) {
			return;
		}
		
		IRouterStats stats = (IRouterStats) mDevice.getStats(0);
		if(stats == null) {
			return;
		}
        stats.resetRelativeStat(1);
	}

	/**
	 * An event from the shared source means the device's set may have changed and must be looked
	 * up again; an event from the per-device set only needs the cards rebuilt.
	 */
	@Override
	public void update(IObservable o, Object arg) {
		if(mDevice == null) {
			return;
		}
		if(o instanceof DevicesHistograms) {
			this.updateDeviceLatencyHistograms();
		} else if(o instanceof IDeviceLatencyHistograms) {
			updateLayout();
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if(ae.getActionCommand().equals(ACTION_SAVE)) {
			this.save();
		} else if(ae.getActionCommand().equals(ACTION_CLEAR)) {
			this.clear();
		}
	}
	
	/**
	 * Refreshes all texts from mBundle and then rebuilds the cards.
	 */
	private void update() {
		mViewlabel.setText(ResourceBundleUtils.getString(mBundle, "deviceLatencyPane.view.label"));
		mSaveButton.setText(ResourceBundleUtils.getString(mBundle, "deviceLatencyPane.button.save.label"));
		mClearButton.setText(ResourceBundleUtils.getString(mBundle, "deviceLatencyPane.button.clear.label"));
		mWarningLabel.setText(ResourceBundleUtils.getString(mBundle, "deviceLatencyPane.warning.audioOnly.label"));	
		// The 20 px top border is used only when the warning text is longer than four characters;
		// otherwise the panel adds no top space.
		if (mWarningLabel.getText().length() > 4) {
			mWarningPanel.setBorder(new EmptyBorder(20,0,0,0));
		} else {
			mWarningPanel.setBorder(new EmptyBorder(0,0,0,0));
		}
		// Titles are stored before updateLayout so the rebuilt cards are built with them.
		mXTitle = ResourceBundleUtils.getString(mBundle, "device.main.connection.pane.histogram.latency.label");
		mYTitle = ResourceBundleUtils.getString(mBundle, "clockFrame.modal.window.history.histogram.axis.y.title");
		if(mConnectionPanes != null) {
			for (ConnectionPane connectionPane : mConnectionPanes) {
				connectionPane.localise(mBundle);
			}
		}
		updateLayout();
	}
	
	@Override
	public void localise(ResourceBundle bundle) {
		// A null bundle is ignored and the previous one is kept.
		if(bundle != null) {
			mBundle = bundle;
			update();
		}
	}

	@Override
	public void updateThemeDesign() {
		mSaveButton.setBackground(new Color(UIManager.getColor("Table.background").getRGB()));
		mClearButton.setBackground(new Color(UIManager.getColor("Table.background").getRGB()));
		mScrollPane.setBorder(new EmptyBorder(0,0,0,0));
	}
}
