/*
 * Builds a Swing sidebar with a search field, a clear button and a scrolling column of collapsible
 * filter panels, and turns their state into filter criteria for ControllerFilters. Each toggle's
 * setSelected records its choice in shared state: a long bitmask for the fixed options, or one of
 * five sets for values discovered at run time. It then calls markState, which passes the bitmask,
 * all five sets and the search text to createFilters unless updates are suspended. The
 * discovered-value options come from observable lists given through the set...Types/Rates/Values
 * methods; a ButtonModelSync per list mirrors that list into the button models the panels show.
 * The clear button and ButtonModelSync raise mSuspendUpdates around batches of changes, so a batch
 * ends in one createFilters call rather than one per toggle.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.quavetor.IQuavetorMessageConstants;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.controller.ControllerFilters;
import com.quavetor.controller.DanteController;
import com.quavetor.controller.IControllerModel;
import com.quavetor.dante.DanteUtils;
import com.quavetor.dapi.types.AncillaryType;
import com.quavetor.dapi.types.VideoSubtype;
import com.quavetor.exception.QuavetorException;
import com.quavetor.gui.controller.filters.FilterPanel;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.panel.VscrollOnlyPanel;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeIconsChanger;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.media.IDanteMediaConstants;
import com.quavetor.model.json.JsonNull;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.router.ChannelConnections;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObservableList;
import com.quavetor.util.IObserver;
import com.quavetor.util.ObservableList;
import com.quavetor.util.ObservableListEvent;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings({"serial"})
public class ControllerFilterDialog extends JPanel implements ILocalisable, ThemeDesignUpdater, ThemeIconsChanger
{
	private static final int MIN_WIDTH = 255;
	private static final long serialVersionUID = 1L;
	
	private static final String DEVICE_LOCK_FILTER_LOCALISATION_LABEL = "controllerFilterPanel.filter.lockDevice.filter.panel.title";
	private static final String MEDIA_TYPE_FILTER_LOCALISATION_LABEL = "controllerFilterPanel.filter.mediaType.filter.panel.title";
	private static final String VIDEO_FORMAT_FILTER_LOCALISATION_LABEL = "controllerFilterPanel.filter.videoFormat.filter.panel.title";
	private static final String SAMPLE_RATE_FILTER_LOCALISATION_LABEL = "controllerFilterPanel.filter.audioSampleRate.filter.panel.title";
	private static final String ANCILLARY_TYPE_FILTER_LOCALISATION_LABEL = "controllerFilterPanel.filter.ancillaryType.filter.panel.title";
	private static final String SYNC_EXTERNAL_FILTER_LOCALISATION_LABEL = "controllerFilterPanel.filter.syncExternal.filter.panel.title";
	private static final String LATENCY_FILTER_LOCALISATION_LABEL = "controllerFilterPanel.filter.latency.filter.panel.title";
	private static final String SUBSCRIPTION_FILTER_LOCALISATION_LABEL = "controllerFilterPanel.filter.subscription.filter.panel.title";
	private static final String TX_MULTICAST_FILTER_LOCALISATION_LABEL = "controllerFilterPanel.filter.txMulticast.filter.panel.title";
	private static final String INTEROP_FILTER_LOCALISATION_LABEL = "controllerFilterPanel.filter.interop.filter.panel.title";
	private static final String SAMPLE_RATE_PULL_UP_FILTER_LOCALISATION_LABEL = "controllerFilterPanel.filter.sampleRatePullUp.filter.panel.title";

	private JTextField mSearchField;
	private List<FilterPanel> mFilterPanels;
	private List<JSeparator> mSeparators;
	private JButton mClearButton;
	// Holds the selections of the fixed options. Each FilterOption owns one distinct power-of-two
	// bit, so options can be set and cleared independently and the whole state fits in one long.
	private long mFilterFlags;	
	// Changed only by updateTotalActive. Together with the search text it decides whether the
	// clear button is enabled.
	private int mAllActive = 0;

	private ControllerFilters mControllerFilters;
	// While true, markState only records that the filters are stale and createFilters is not
	// called. The next markState or updateIfStale after this returns to false sends the
	// accumulated state once.
	private boolean mSuspendUpdates;
	// Set by every markState and cleared only when createFilters actually runs. This lets calls
	// made while updates are suspended be merged into one later push.
	private boolean mStale;

	// The discovered-value lists that ButtonModelSync observes. Each one is paired with a
	// button-model list whose index i holds the toggle for the list's entry i.
	private IObservableList<Integer> mDiscoveredMediaTypes;
	private IObservableList<ButtonModel> mMediaTypeButtonModels = new ObservableList<ButtonModel>();
	
	private IObservableList<Long> mDiscoveredSampleRates;
	private IObservableList<ButtonModel> mSampleRateButtonModels = new ObservableList<ButtonModel>();
	
	private IObservableList<Integer> mDiscoveredVideoSubtypes;
	private IObservableList<ButtonModel> mVideoSubtypeButtonModels = new ObservableList<ButtonModel>();
	
	private IObservableList<Integer> mDiscoveredAncillaryTypes;
	private IObservableList<ButtonModel> mAncillaryTypeButtonModels = new ObservableList<ButtonModel>();
	
	private IObservableList<Long> mDiscoveredLatencyValues;
	private IObservableList<ButtonModel> mLatencyValueButtonModels = new ObservableList<ButtonModel>();
	
	// Values whose toggles are currently selected. The button models' setSelected methods add and
	// remove entries here, and these live sets are passed to createFilters.
	private Set<Integer> mActiveMediaTypes = new HashSet<Integer>();
	private Set<Long> mActiveSampleRates = new HashSet<Long>();
	private Set<Integer> mActiveVideoSubtypes = new HashSet<Integer>();
	private Set<Integer> mActiveAncillaryTypes = new HashSet<Integer>();
	private Set<Long> mActiveLatencyValues = new HashSet<Long>();
	
	// Field initialisers run in textual order, so the button-model lists declared above already
	// exist when these observers capture them. Each factory creates its models unselected.
	private ButtonModelSync<Integer> mMediaTypeObserver = new ButtonModelSync<Integer>(mMediaTypeButtonModels, t -> new MediaTypeFilterButtonModel(t, false));
	private ButtonModelSync<Long> mSampleRateObserver = new ButtonModelSync<Long>(mSampleRateButtonModels, t -> new SampleRateFilterButtonModel(t, false));
	private ButtonModelSync<Integer> mVideoSubtypeObserver = new ButtonModelSync<Integer>(mVideoSubtypeButtonModels, t -> new VideoSubtypeFilterButtonModel(t, false));
	private ButtonModelSync<Integer> mAncilTypeObserver = new ButtonModelSync<Integer>(mAncillaryTypeButtonModels, t -> new AncillaryFilterButtonModel(t, false));
	private ButtonModelSync<Long> mLatencyValueObserver = new ButtonModelSync<Long>(mLatencyValueButtonModels, t -> new LatencyFilterButtonModel(t, false));
	
	// The bundle last passed to localise. ButtonModelSync also applies it to models it creates
	// after localisation.
	private ResourceBundle mBundle;
	
	private ThemedImage mIconClearAll;
	private ThemedImage mIconSearch;
	private ThemedImage mIconDante;
	// Static, so every instance and getMDanteIconInstance share this one label. Each instance's
	// layoutComponents and setIcons overwrite its icon.
	private static JLabel mDanteLabel = new JLabel();
    private JPanel mPanel;
    private JScrollPane mScrollPane;
    
    private ControllerApplication mApplication;
	
	// Any of the three icons may be null; main passes null for all of them. channelConnections and
	// app may also be null; a null app turns analytics reporting off.
	public ControllerFilterDialog(ThemedImage iconDante, ThemedImage iconClearAll, ThemedImage iconSearch, ControllerFilters controllerFilters, ChannelConnections channelConnections, ControllerApplication app)
	{
		mControllerFilters = controllerFilters;
		ThemeObserver.attach(this);
		mFilterFlags = 0L;
		// Updates are suspended while the components are built and collapsed, so any markState
		// those steps trigger only marks the state stale.
		mSuspendUpdates = true;
		mIconClearAll = iconClearAll;
		mIconDante = iconDante;
		mIconSearch = iconSearch;
		mApplication = app;
		layoutComponents();
		fullyCollapse();
		//Make sure you do this after the layout.
		mSuspendUpdates = false;
		// Sends the initial state once: flags 0, five empty sets and the current search text.
		markState();

		if(channelConnections != null)
		{
			// Every change reported by the channel connections re-sends the current filter state,
			// even though no selection changed.
			channelConnections.addObserver((observable, o) ->
			{
				markState();
			});
		}
		updateThemeDesign();
	}

	public static JLabel getMDanteIconInstance() {
		return mDanteLabel;
	}
	
	
	// Collapses every filter panel. The constructor calls this, so panels start collapsed.
	public void fullyCollapse()
	{
		for(FilterPanel item : mFilterPanels)
		{
			item.setExpanded(false);
		}
	}
	
	public void fullyExpand()
	{
		for(FilterPanel item : mFilterPanels)
		{
			item.setExpanded(true);
		}
	}
	
	// The model is not stored. A non-null model only causes the current filter state to be sent
	// again.
	public void setModel(IControllerModel model)
	{
		if(model != null)
		{
			markState();
		}
	}
	
	// delta may be negative. For example, a count of 2 with a delta of -2 reaches 0, and the clear
	// button then becomes disabled once the search text is also empty.
	public void updateTotalActive(int delta)
	{
		mAllActive = mAllActive + delta;
		updateClearButtonState();
	}
	
	
	// Must run before anything that reads mFilterPanels, mPanel, mScrollPane, mClearButton or
	// mSearchField, because those fields are created here.
	private void layoutComponents()
	{
		//create search field
		mSearchField = new JTextField();
		mSearchField.setFont(getFont().deriveFont(20f));
		mSearchField.putClientProperty("JTextField.leadingIcon", SwingUtils.improveIconRendering(ImageLibrary.getSafeThemedIcon(mIconSearch)));
		// Every insert, removal or attribute change to the search text re-sends the filters with
		// the new text and re-checks the clear button.
		mSearchField.getDocument().addDocumentListener(
				new DocumentListener()
				{
					@Override
					public void removeUpdate(DocumentEvent e) 
					{
						markState();
						updateClearButtonState();
					}
					
					@Override
					public void insertUpdate(DocumentEvent e) 
					{
						markState();	
						updateClearButtonState();
					}
					
					@Override
					public void changedUpdate(DocumentEvent e) 
					{
						markState();	
						updateClearButtonState();
					}
				});
		
		// getSafeThemedIcon is given the stored ThemedImage, which may be null when the
		// constructor received null.
		mDanteLabel.setIcon(SwingUtils.improveIconRendering(ImageLibrary.getSafeThemedIcon(mIconDante)));
        
		mClearButton = new JButton();
		mClearButton.setBorder(null);
		mClearButton.setOpaque(false);
		mClearButton.setContentAreaFilled(false);
		mClearButton.setBorderPainted(false);
		mClearButton.setIcon(SwingUtils.improveIconRendering(ImageLibrary.getSafeThemedIcon(mIconClearAll)));
		mClearButton.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		mClearButton.setSize(mClearButton.getPreferredSize());
		mClearButton.setFont(mClearButton.getFont().deriveFont(16f));
		mClearButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					// Deselecting each toggle would otherwise call createFilters once per option.
					// Suspending turns the whole reset, including the text-clearing events, into a
					// single push by the markState below.
					mSuspendUpdates = true;
					for(FilterPanel item : mFilterPanels)
					{
						item.selectAll(false);
					}
					// Clearing the text fires the document listener, which, while updates are
					// suspended, only marks the state stale.
					mSearchField.setText("");
					mSuspendUpdates = false;
					
					markState();
				}
			});
		
		JPanel filterListPanel = createFilterListPanel();
		//this keeps the vertical scroll bar from overlapping the controls
		filterListPanel.setBorder(new EmptyBorder(0, 0, 0, 16));
		// The preferred size is clamped between the minimum and maximum sizes, with 0 and
		// Short.MAX_VALUE used when either is null, and the vertical scroll bar's width is then
		// added.
		mScrollPane = new JScrollPane(filterListPanel)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize()
			{
				Dimension min = getMinimumSize();
				Dimension pref = super.getPreferredSize();
				Dimension max = getMaximumSize();
				
				// Example: minimum width 255, preferred width 240, no maximum gives 255; with a
				// 15-pixel scroll bar the result is 270.
				double width = Math.max(min != null? min.getWidth() : 0,pref.getWidth());
				width = Math.min(max != null? max.getWidth() : Short.MAX_VALUE, width);
				//Add on the scrollbar so it can fit the vertical policy
				width += getVerticalScrollBar().getPreferredSize().getWidth();
				
				double height = Math.max(min != null? min.getHeight() : 0,pref.getHeight());
				height = Math.min(max != null? max.getHeight() : Short.MAX_VALUE, height);
				return new Dimension((int)width, (int)height);
			}
		};
		// With horizontal scrolling off, content must fit the viewport width, which is why the
		// preferred width above leaves room for the vertical bar.
		mScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		mScrollPane.setBorder(null);
		mScrollPane.setMinimumSize(new Dimension(255, 100));
		
        // This root layout stacks the label, search field, button row and scroll pane vertically,
        // all left-aligned. The search field is fixed at a preferred width of 260 with a 16-pixel
        // gap after it.
        GroupLayout layout = new GroupLayout(this);
        Container buttonRow = new Container();
        buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.X_AXIS));
        
        buttonRow.add(mClearButton);
        buttonRow.add(Box.createHorizontalGlue());
		
		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(mDanteLabel)
						.addGroup(layout.createSequentialGroup()
								.addComponent(mSearchField, GroupLayout.PREFERRED_SIZE, 260, GroupLayout.PREFERRED_SIZE)
								.addGap(16))
								.addComponent(buttonRow)
						.addComponent(mScrollPane)
						)
				);
		
		
		// Vertical order and spacing: a 32-pixel gap, the label, 64, the search field, 24, the
		// button row, 24 plus a preferred unrelated gap, then the scroll pane, which takes the
		// remaining height.
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addGap(32)
				.addComponent(mDanteLabel)
				.addGap(64)
				.addComponent(mSearchField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGap(24)
				.addComponent(buttonRow)
				.addGap(24)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(mScrollPane)
				);
		this.setLayout(layout);
	}

	// The button is enabled when any selection is counted or the search field holds text. Both
	// conditions must be clear for it to be disabled.
	protected void updateClearButtonState()
	{
		if(mAllActive == 0 && "".equals(mSearchField.getText()))
		{
			mClearButton.setEnabled(false);
		}
		else
		{
			mClearButton.setEnabled(true);
		}
	}
	
	// Places the filter panels in one vertical GroupLayout column, each panel followed by its own
	// separator, so mSeparators.get(i) always belongs to mFilterPanels.get(i).
	private JPanel createFilterListPanel() 
	{
        mPanel = new VscrollOnlyPanel();
        mPanel.setName("FilterPanel");
        mPanel.setBackground(UIManager.getColor("TitlePane.background"));
        GroupLayout layout = new GroupLayout(mPanel);
        
        mFilterPanels = createFilterPanels();
        mSeparators = new ArrayList<JSeparator>(mFilterPanels.size());

        GroupLayout.ParallelGroup mainHorizGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup mainVertGroup = layout.createSequentialGroup();
        for (int i=0; i < mFilterPanels.size(); ++i)
        {
            final JSeparator separator = new JSeparator();
            mSeparators.add(separator);
            FilterPanel filterPanel = mFilterPanels.get(i);
            // Indents every panel 14 pixels on the left and pads it 10 pixels above and below,
            // inside the separators.
            filterPanel.setBorder(BorderFactory.createEmptyBorder(10, 14, 10, 0));
            filterPanel.setBackground(UIManager.getColor("TitlePane.background"));
            mainHorizGroup.addComponent(filterPanel);
            mainVertGroup.addComponent(mFilterPanels.get(i));
            if(i < mFilterPanels.size())
            {
                separator.setVisible(filterPanel.isVisible());
                // Whenever this panel is shown or hidden, all separators are recomputed, because
                // hiding the last visible panel changes which separator ends the list.
                filterPanel.addPropertyChangeListener("visible", new PropertyChangeListener(){
					@Override
					public void propertyChange(PropertyChangeEvent evt)
					{
						//If its not visible hide the separator and then loop backwards until you find the last component that is visible and hide its separator.
						separator.setVisible(filterPanel.isVisible());
						updateLastSeparatorVisibility();
					}});
                mainHorizGroup.addComponent(separator);
                mainVertGroup.addComponent(separator);
            }
        }
        layout.setHorizontalGroup(mainHorizGroup);
        layout.setVerticalGroup(mainVertGroup);
        
        // Runs once after all panels and separators exist, so the initial visibility is correct
        // before any visibility change has fired.
        updateLastSeparatorVisibility();
        mPanel.setLayout(layout);
        return mPanel;
    }

	// Each separator first follows its panel's visibility. It then walks from the end to the last
	// visible panel and hides the separator that follows it, so no separator trails the list.
	private void updateLastSeparatorVisibility()
	{
        for(int i=0;i<mSeparators.size();i++)
        {
        	mSeparators.get(i).setVisible(mFilterPanels.get(i).isVisible());
        }
        // Example with 11 panels where panels 9 and 10 are hidden: the first loop hides separators
        // 9 and 10, and this loop skips panels 10 and 9 and hides separator 8. If no panel is
        // visible, the loop ends without changing anything.
        for(int i=mFilterPanels.size()-1;i>=0;i--)
        {
        	FilterPanel filterPanel = mFilterPanels.get(i);
        	//When looking backwards we want the first thing that is visible, its separator should be invisible
        	if(!filterPanel.isVisible())
        	{
        		continue;
        	}
        	if(i < mSeparators.size())
        	{
        		mSeparators.get(i).setVisible(false);
        	}
        	break;
        }
	}


	// List order sets display order. Fixed options carry distinct power-of-two flags that are ORed
	// into mFilterFlags. The media type, video subtype, sample rate, ancillary type and latency
	// panels instead show the live button-model lists that ButtonModelSync fills.
	private List<FilterPanel> createFilterPanels()
	{
		
		ArrayList<FilterPanel> panels = new ArrayList<FilterPanel>();
		// Device lock options use the bits 1, 2 and 4.
		FilterPanel deviceLockFilter = new FilterPanel(this, DEVICE_LOCK_FILTER_LOCALISATION_LABEL, 
				new FilterOption(DEVICE_LOCK_FILTER_LOCALISATION_LABEL, 
						"controllerFilterPanel.filter.lockDevice.filter.option.locked.title", 1L),
				new FilterOption(DEVICE_LOCK_FILTER_LOCALISATION_LABEL, 
						"controllerFilterPanel.filter.lockDevice.filter.option.unlocked.title", 2L),
				new FilterOption(DEVICE_LOCK_FILTER_LOCALISATION_LABEL, 
						"controllerFilterPanel.filter.lockDevice.filter.option.unsupported.title", 4L));
		
		deviceLockFilter.setName("DeviceLockFilter");
		
		panels.add(deviceLockFilter);
		
		FilterPanel mediaTypeFilter = new FilterPanel(this, MEDIA_TYPE_FILTER_LOCALISATION_LABEL,  mMediaTypeButtonModels);
		mediaTypeFilter.setName("MediaTypeFilter");
		
		panels.add(mediaTypeFilter);

		FilterPanel videoSubtypeFilter = new FilterPanel(this, VIDEO_FORMAT_FILTER_LOCALISATION_LABEL, mVideoSubtypeButtonModels);
		videoSubtypeFilter.setName("VideoSubtypeFilter");
		panels.add(videoSubtypeFilter);
		
		FilterPanel sampleRateFilter = new FilterPanel(this, SAMPLE_RATE_FILTER_LOCALISATION_LABEL, mSampleRateButtonModels);
		sampleRateFilter.setName("SampleRateFilter");
		panels.add(sampleRateFilter);
		
		FilterPanel ancilTypeFilter = new FilterPanel(this, ANCILLARY_TYPE_FILTER_LOCALISATION_LABEL,  mAncillaryTypeButtonModels);
		ancilTypeFilter.setName("AncilTypeFilter");
		panels.add(ancilTypeFilter);
		
		// Sync external options use bits 8192, 16384 and 32768 (2^13 to 2^15).
		FilterPanel syncExternalFilter = new FilterPanel(this, SYNC_EXTERNAL_FILTER_LOCALISATION_LABEL,  
				new FilterOption(SYNC_EXTERNAL_FILTER_LOCALISATION_LABEL, 
						"controllerFilterPanel.filter.syncExternal.filter.option.enabled.title", 8192L), 
				new FilterOption(SYNC_EXTERNAL_FILTER_LOCALISATION_LABEL, 
						"controllerFilterPanel.filter.syncExternal.filter.option.disabled.title", 16384L),
				new FilterOption(SYNC_EXTERNAL_FILTER_LOCALISATION_LABEL, 
						"controllerFilterPanel.filter.syncExternal.filter.option.unsupported.title", 32768L));
		syncExternalFilter.setName("SyncExternalFilter");
		
		panels.add(syncExternalFilter);
		
		FilterPanel latencyFilter = new FilterPanel(this, LATENCY_FILTER_LOCALISATION_LABEL,  mLatencyValueButtonModels);
		latencyFilter.setName("LatencyFilter");
		panels.add(latencyFilter);
		
		// Subscription options use bits 2^30, 2^29, 2^39 and 2^31, so each option keeps its own
		// bit apart from the other panels.
		FilterPanel subscriptionFilter = new FilterPanel(this, SUBSCRIPTION_FILTER_LOCALISATION_LABEL, 
				new FilterOption(SUBSCRIPTION_FILTER_LOCALISATION_LABEL, 
						"controllerFilterPanel.filter.syncExternal.filter.option.none.title", 1073741824L), 
				new FilterOption(SUBSCRIPTION_FILTER_LOCALISATION_LABEL, 
						"controllerFilterPanel.filter.syncExternal.filter.option.hasSuccess.title", 536870912L),
				new FilterOption(SUBSCRIPTION_FILTER_LOCALISATION_LABEL, 
						"controllerFilterPanel.filter.syncExternal.filter.option.hasWarnings.title", 549755813888L),
				new FilterOption(SUBSCRIPTION_FILTER_LOCALISATION_LABEL, 
						"controllerFilterPanel.filter.syncExternal.filter.option.hasErrors.title", 2147483648L));
		subscriptionFilter.setName("SubscriptionFilter");
		
		panels.add(subscriptionFilter);
		
		FilterPanel txMulticastFlows = new FilterPanel(this, TX_MULTICAST_FILTER_LOCALISATION_LABEL, 
				new FilterOption(TX_MULTICAST_FILTER_LOCALISATION_LABEL, 
						"controllerFilterPanel.filter.txMulticast.filter.option.active.title", 137438953472L));
		txMulticastFlows.setName("TxMulticastFlows");
		
		panels.add(txMulticastFlows);
		
		// Interop options use bits 2^32, 2^33, 2^35, 2^36 and 2^34.
		List<FilterOption> interopFilterOptions = new ArrayList<>();
		
		interopFilterOptions.add(new FilterOption(INTEROP_FILTER_LOCALISATION_LABEL,
				"controllerFilterPanel.filter.interop.filter.option.enabled.title", 4294967296L));
		interopFilterOptions.add(new FilterOption(INTEROP_FILTER_LOCALISATION_LABEL,
				"controllerFilterPanel.filter.interop.filter.option.disabled.title", 8589934592L));
		interopFilterOptions.add(new FilterOption(INTEROP_FILTER_LOCALISATION_LABEL,
				"controllerFilterPanel.filter.interop.filter.option.aes67Supported.title", 34359738368L));
		interopFilterOptions.add(new FilterOption(INTEROP_FILTER_LOCALISATION_LABEL,
				"controllerFilterPanel.filter.interop.filter.option.st2110-30Supported.title", 68719476736L));
		interopFilterOptions.add(new FilterOption(INTEROP_FILTER_LOCALISATION_LABEL,
				"controllerFilterPanel.filter.interop.filter.option.unsupported.title", 17179869184L));
		FilterPanel interopFilter = new FilterPanel(this, INTEROP_FILTER_LOCALISATION_LABEL, interopFilterOptions);
		interopFilter.setName("InteropFilter");
		
		panels.add(interopFilter);


		// Only the first option's label is a bundle key, built from SAMPLE_RATE_PULLUP_STRINGS[0].
		// The other four are created non-localisable, so their toString returns the array string
		// itself. Their flags are 2048, 512, 1024 and 4096.
		FilterPanel clockPullupsFilter = new FilterPanel(this,  SAMPLE_RATE_PULL_UP_FILTER_LOCALISATION_LABEL,
				new FilterOption(SAMPLE_RATE_PULL_UP_FILTER_LOCALISATION_LABEL,
						"controllerFilterPanel.filter.sampleRatePullUp.filter.option."+IQuavetorMessageConstants.SAMPLE_RATE_PULLUP_STRINGS[0].toLowerCase()+".title", 274877906944L),
				new FilterOption(SAMPLE_RATE_PULL_UP_FILTER_LOCALISATION_LABEL,
						IQuavetorMessageConstants.SAMPLE_RATE_PULLUP_STRINGS[1], 2048L, false),
				new FilterOption(SAMPLE_RATE_PULL_UP_FILTER_LOCALISATION_LABEL,
						IQuavetorMessageConstants.SAMPLE_RATE_PULLUP_STRINGS[2], 512L, false),
				new FilterOption(SAMPLE_RATE_PULL_UP_FILTER_LOCALISATION_LABEL,
						IQuavetorMessageConstants.SAMPLE_RATE_PULLUP_STRINGS[3], 1024L, false),
				new FilterOption(SAMPLE_RATE_PULL_UP_FILTER_LOCALISATION_LABEL,
						IQuavetorMessageConstants.SAMPLE_RATE_PULLUP_STRINGS[4], 4096L, false));

		clockPullupsFilter.setName("ClockPullupsFilter");
		panels.add(clockPullupsFilter);


		return panels;
	}
	
	// Each entry point that changes filter state calls this. It always marks the state stale, but
	// sends it only when updates are not suspended.
	private void markState()
	{
		mStale = true;
		updateIfStale();
	}

	private void updateIfStale() 
	{
		if(!mSuspendUpdates && mStale)
		{
			mStale = false;
			// Always sends the complete state, not just the part that changed, so createFilters
			// can rebuild the filters from these arguments alone.
			mControllerFilters.createFilters(mFilterFlags, mActiveMediaTypes, mActiveSampleRates, mActiveVideoSubtypes, mActiveAncillaryTypes, mActiveLatencyValues, mSearchField.getText());
		}
	}
	
	// Only selections are reported; deselections return without sending an event. With no
	// application, as in main, nothing is reported.
	private void reportUsageAnalytics(String filterName, String optionName, boolean isSelected)
	{
		if(mApplication == null)
		{
			return;
		}
		if(isSelected)
		{
			// Map.of throws NullPointerException on null values, so a missing filter or option
			// name is sent as JsonNull.VALUE instead.
			mApplication.getAnalyticsReporter().submitEvent("FILTER_STATE_CHANGED",
					JsonUtil.toJson(Map.of("filter", filterName != null ? JsonUtil.toJson(filterName) : JsonNull.VALUE, "option", optionName != null ? JsonUtil.toJson(optionName) : JsonNull.VALUE)));
		}
	}
	
	// Listens to one discovered-value list and keeps its button-model list aligned with it index
	// for index. New entries get unselected models from mCreateFunc.
	private final class ButtonModelSync<T> implements IObserver
	{
		// Keeps the button models in sync with their entries in the list of discovered categories
		
		private IObservableList<ButtonModel> mButtonModels;
		/**
		 * Turns a list value into its toggle model, for example a sample-rate Long into a
		 * SampleRateFilterButtonModel.
		 */
		private Function<T, ButtonModel> mCreateFunc;

		public ButtonModelSync(IObservableList<ButtonModel> buttonModels, Function<T, ButtonModel> createFunc) 
		{
			mButtonModels = buttonModels;
			mCreateFunc = createFunc;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void update(IObservable o, Object arg) 
		{
			// Removed and replaced models are deselected below, and each setSelected would
			// otherwise call createFilters. Suspending defers all of them to the updateIfStale at
			// the end.
			mSuspendUpdates = true;
			
			if(arg instanceof ObservableListEvent)
			{
				ObservableListEvent listEvent = (ObservableListEvent) arg;
				IObservableList<T> list = (IObservableList<T>) o;
				
				switch(listEvent.getEventType())
				{
				// index0 to index1 is an inclusive range, and models are inserted at the same
				// positions. For example, inserting x into [a, b] at index 1 reports 1..1, and a
				// model for list.get(1), which is x, goes in at index 1.
				case RANGE_ADDED:
					for(int i=listEvent.getIndex0();i<= listEvent.getIndex1();i++)
					{						
						mButtonModels.add(i,mCreateFunc.apply(list.get(i)));
					}
					break;
					
				// Iterates from the highest index down so that each removal does not shift indexes
				// still to be removed. Removing 1..2 from four models removes index 2 and then
				// index 1.
				case RANGE_REMOVED:
					for(int i=listEvent.getIndex1();i>= listEvent.getIndex0();i--)
					{
						// deselect the button before removing it
						mButtonModels.get(i).setSelected(false);
						mButtonModels.remove(i);						
					}
					break;

				// A replaced entry gets a new unselected model, so any selection it had is
				// dropped. The old model is deselected first so its value leaves the active set.
				case RANGE_CHANGED:
					for(int i=listEvent.getIndex0();i<= listEvent.getIndex1();i++)
					{
						mButtonModels.get(i).setSelected(false);
						mButtonModels.set(i, mCreateFunc.apply((list.get(i))));									
					}									
					break;

				default:
					break;
				}
				
				// Models created above have no bundle yet, so every localisable model is given the
				// current one after each list event.
				for(ButtonModel button :mButtonModels)
				{
					if(button instanceof ILocalisable)
					{
						((ILocalisable) button).localise(mBundle);	
					}
				}

			}
			
			// Cleared for any argument, including events that are not list events, and then any
			// change marked during the batch is sent once.
			mSuspendUpdates = false;
			
			updateIfStale();
		}
		
		/**
		 * Replaces all models with fresh unselected ones built from the new list. Updates are not
		 * suspended here, so each setSelected(false) call sends the filters once. A null list
		 * leaves the button-model list empty.
		 */
		public void dataChanged(IObservableList<T> list)
		{
			// clear selected button models
			for(ButtonModel model : mButtonModels)
			{
				model.setSelected(false);
			}
			// clear button models
			mButtonModels.clear();
			
			if(list == null)
			{
				return;
			}
			
			// build button models from categories
			Stream<ButtonModel> buttonModels = list.stream().map(mCreateFunc);
			// Models are added in the list's stream order, so index i again matches the list's
			// entry i, which the incremental events in update rely on.
			Iterator<ButtonModel> it = buttonModels.iterator();
			while(it.hasNext())
			{
				//Reintialize the button models.      
				ButtonModel model = it.next();
				mButtonModels.add(model);	
			}  
		}
	}
	
	// A toggle for one fixed option. Selecting it sets its bit in mFilterFlags and deselecting it
	// clears the bit.
	private class FilterOption extends JToggleButton.ToggleButtonModel implements ButtonModel,ILocalisable
	{
		private static final long serialVersionUID = 1L;
		private long mFlag;
		private String mFilterNameLocalisationLabel;
		private String mFilterOptionLocalisationLabel;
		/**
		 * When false, the option label is shown as given instead of being looked up in the bundle.
		 */
		private boolean mIsLocalisable = true;
		private ResourceBundle mBundle;
		

		/**
		 * Chains to the (label, active) constructor, which stores the label and sets the initial
		 * state through super.setSelected, so construction changes no flags and sends no filters.
		 */
		public FilterOption(String filterOptionLocalisationLabel, long flag)
		{
			this(filterOptionLocalisationLabel, false);
			mFlag = flag;
		}
		
		public FilterOption(String filterNameLocalisationLabel, String filterOptionLocalisationLabel, long flag)
		{
			this(filterOptionLocalisationLabel,false);
			mFlag = flag;
			mFilterNameLocalisationLabel = filterNameLocalisationLabel;
		}
		
		/**
		 * Goes through (label, flag) and then (label, false), so the option starts unselected
		 * before the localisable flag and filter name are applied.
		 */
		public FilterOption(String filterNameLocalisationLabel, String filterOptionLocalisationLabel, long flag, boolean isLocalisable)
		{
			this(filterOptionLocalisationLabel,flag);
			mIsLocalisable = isLocalisable;
			mFilterNameLocalisationLabel = filterNameLocalisationLabel;
		
		}


		@Override
		public void setSelected(boolean newValue)
		{
			// The mask changes only on a real state change. Example: with mFlag 2 and mFilterFlags
			// 3, deselecting gives 3 & ~2 = 1.
			if(newValue != isSelected())
			{
				if(newValue)
				{
					mFilterFlags |= mFlag;
				}
				else
				{
					mFilterFlags = mFilterFlags & ~mFlag;	
				}
			}
			
			// markState and the analytics call run even when the state is unchanged. Analytics
			// ignores the call unless newValue is true.
			super.setSelected(newValue);
			markState();
			reportUsageAnalytics(mFilterNameLocalisationLabel, mFilterOptionLocalisationLabel, newValue);
		}
		
		/**
		 * The base constructor for the others. It sets the selection directly on the super model,
		 * bypassing the flag updates in setSelected above.
		 */
		public FilterOption(String localisationLabel, boolean active)
		{
			mFilterOptionLocalisationLabel = localisationLabel;
			super.setSelected(active);
		}
		
		/**
		 * Localisable options resolve their key in the bundle from localise. Before any bundle has
		 * been set, the result depends on how ResourceBundleUtils handles null.
		 */
		@Override
		public String toString()
		{
			return mIsLocalisable ? ResourceBundleUtils.getString(mBundle, mFilterOptionLocalisationLabel)
					: mFilterOptionLocalisationLabel;
		}

		@Override
		public void localise(ResourceBundle bundle) {
			mBundle = bundle;
		}
	}
	
	// Detaches the shared observer from the old list before swapping, so that list's later events
	// cannot change the new models. The list is then attached only after the rebuild, so the
	// rebuild is not repeated by events. Passing null removes all media type options.
	public void setMediaTypes(IObservableList<Integer> mediaTypes)
	{ 
		if(mDiscoveredMediaTypes != null)
		{
			mDiscoveredMediaTypes.removeObserver(mMediaTypeObserver);
		}
		
		mDiscoveredMediaTypes = mediaTypes;
		
		// Rebuilding deselects the old models first, which also removes their values from
		// mActiveMediaTypes.
		mMediaTypeObserver.dataChanged(mDiscoveredMediaTypes);
				
		if(mDiscoveredMediaTypes != null)
		{
			mDiscoveredMediaTypes.addObserver(mMediaTypeObserver);
		}
	}
	
	// Same detach, rebuild and attach order as setMediaTypes, for sample rates.
	public void setAudioSampleRates(IObservableList<Long> sampleRates)
	{
		if(mDiscoveredSampleRates != null)
		{
			mDiscoveredSampleRates.removeObserver(mSampleRateObserver);
		}
		
		mDiscoveredSampleRates = sampleRates;
		
		mSampleRateObserver.dataChanged(mDiscoveredSampleRates);
		
		if(mDiscoveredSampleRates != null)
		{
			mDiscoveredSampleRates.addObserver(mSampleRateObserver);
		}
	}
	
	// Same detach, rebuild and attach order as setMediaTypes, for video subtypes.
	public void setVideoSubtypes(IObservableList<Integer> videoSubtypes)
	{
		if(mDiscoveredVideoSubtypes != null)
		{
			mDiscoveredVideoSubtypes.removeObserver(mVideoSubtypeObserver);
		}
		
		mDiscoveredVideoSubtypes = videoSubtypes;
		
		mVideoSubtypeObserver.dataChanged(mDiscoveredVideoSubtypes);
		
		if(mDiscoveredVideoSubtypes != null)
		{
			mDiscoveredVideoSubtypes.addObserver(mVideoSubtypeObserver);
		}
	}
	
	// Same detach, rebuild and attach order as setMediaTypes, for ancillary types.
	public void setAncillaryTypes(IObservableList<Integer> ancillaryTypes)
	{
		if(mDiscoveredAncillaryTypes != null)
		{
			mDiscoveredAncillaryTypes.removeObserver(mAncilTypeObserver);
		}
		
		mDiscoveredAncillaryTypes = ancillaryTypes;
		
		mAncilTypeObserver.dataChanged(mDiscoveredAncillaryTypes);
		
		if(mDiscoveredAncillaryTypes != null)
		{
			mDiscoveredAncillaryTypes.addObserver(mAncilTypeObserver);
		}
	}
	
	// Same detach, rebuild and attach order as setMediaTypes, for latency values.
	public void setLatencyValues(IObservableList<Long> latencyValues)
	{
		if(mDiscoveredLatencyValues != null)
		{
			mDiscoveredLatencyValues.removeObserver(mLatencyValueObserver);
		}
		
		mDiscoveredLatencyValues = latencyValues;
		
		mLatencyValueObserver.dataChanged(mDiscoveredLatencyValues);
		
		if(mDiscoveredLatencyValues != null)
		{
			mDiscoveredLatencyValues.addObserver(mLatencyValueObserver);
		}
	}
	
	// A toggle for one discovered media type. mValue is used as an index into DANTE_MEDIA_NAMES,
	// so a value outside that array throws ArrayIndexOutOfBoundsException in setSelected and
	// toString.
	private class MediaTypeFilterButtonModel extends JToggleButton.ToggleButtonModel implements ButtonModel,ILocalisable
	{
		private static final long serialVersionUID = 1L;
		private int mValue;
		private ResourceBundle mBundle;

		public MediaTypeFilterButtonModel(int value, boolean active)
		{
			mValue = value;
			super.setSelected(active);
		}

		@Override
		public void setSelected(boolean newValue)
		{
			if(newValue != isSelected())
			{
				if(newValue)
				{
					mActiveMediaTypes.add(mValue);
				}
				else
				{
					// Set has only remove(Object), so mValue is boxed and removed by value, not by
					// position.
					mActiveMediaTypes.remove(mValue);
				}
			}
			super.setSelected(newValue);
			markState();
			// Reports the bundle key rather than the translated text, so the event does not depend
			// on the language in use.
			reportUsageAnalytics(MEDIA_TYPE_FILTER_LOCALISATION_LABEL, "controllerFilterPanel.filter.mediaType.filter.option."+IDanteMediaConstants.DANTE_MEDIA_NAMES[mValue].toLowerCase().trim()+".title", newValue);
		}
		
		@Override
		public String toString()
		{
			// The key is built from the media name, lowercased and trimmed, and then looked up in
			// the bundle that localise last set.
			return ResourceBundleUtils.getString(mBundle, "controllerFilterPanel.filter.mediaType.filter.option."+IDanteMediaConstants.DANTE_MEDIA_NAMES[mValue].toLowerCase().trim()+".title");
		}

		@Override
		public void localise(ResourceBundle bundle) {
			mBundle = bundle;
			
		}
	}
	
	// A toggle for one discovered sample rate. It is not localisable, so its label comes only from
	// DanteUtils.
	private class SampleRateFilterButtonModel extends JToggleButton.ToggleButtonModel implements ButtonModel
	{
		private static final long serialVersionUID = 1L;
		private long mValue;

		public SampleRateFilterButtonModel(long value, boolean active)
		{
			mValue = value;
			super.setSelected(active);
		}
		@Override
		public void setSelected(boolean newValue)
		{
			if(newValue != isSelected())
			{
				if(newValue)
				{
					mActiveSampleRates.add(mValue);
				}
				else
				{
					mActiveSampleRates.remove(mValue);
				}
			}
			super.setSelected(newValue);
			markState();
			// Unlike media types, the reported option is the display string from toString, not a
			// bundle key.
			reportUsageAnalytics(SAMPLE_RATE_FILTER_LOCALISATION_LABEL, this.toString(), newValue);
		}
		
		@Override
		public String toString()
		{
			return DanteUtils.getSampleRateString(mValue);
		}
	}
	
	// A toggle for one discovered video subtype. It is labelled through VideoSubtype.getString and
	// records its value in mActiveVideoSubtypes.
	private class VideoSubtypeFilterButtonModel extends JToggleButton.ToggleButtonModel implements ButtonModel
	{
		private static final long serialVersionUID = 1L;
		private int mValue;

		public VideoSubtypeFilterButtonModel(int value, boolean active)
		{
			mValue = value;
			super.setSelected(active);
		}

		@Override
		public void setSelected(boolean newValue)
		{
			if(newValue != isSelected())
			{
				if(newValue)
				{
					mActiveVideoSubtypes.add(mValue);
				}
				else
				{
					mActiveVideoSubtypes.remove(mValue);
				}
			}
			super.setSelected(newValue);
			markState();
			reportUsageAnalytics(VIDEO_FORMAT_FILTER_LOCALISATION_LABEL, this.toString(), newValue);
		}
		
		@Override
		public String toString()
		{
			return VideoSubtype.getString(mValue);
		}
	}
	
	// A toggle for one discovered ancillary type. It is labelled through AncillaryType.getString
	// and records its value in mActiveAncillaryTypes.
	private class AncillaryFilterButtonModel extends JToggleButton.ToggleButtonModel implements ButtonModel
	{
		private static final long serialVersionUID = 1L;
		private int mValue;

		public AncillaryFilterButtonModel(int value, boolean active)
		{
			mValue = value;
			super.setSelected(active);
		}
		
		@Override
		public void setSelected(boolean newValue)
		{
			if(newValue != isSelected())
			{
				if(newValue)
				{
					mActiveAncillaryTypes.add(mValue);
				}
				else
				{
					mActiveAncillaryTypes.remove(mValue);
				}
			}
			super.setSelected(newValue);
			markState();
			reportUsageAnalytics(ANCILLARY_TYPE_FILTER_LOCALISATION_LABEL, this.toString(), newValue);
		}
		
		@Override
		public String toString()
		{
			return AncillaryType.getString(mValue);
		}
	}
	
	// A toggle for one discovered latency value. It is labelled through
	// DanteUtils.getLatencyString and records its value in mActiveLatencyValues.
	private class LatencyFilterButtonModel extends JToggleButton.ToggleButtonModel implements ButtonModel
	{
		private static final long serialVersionUID = 1L;
		private long mValue;

		public LatencyFilterButtonModel(long value, boolean active)
		{
			mValue = value;
			super.setSelected(active);
		}
		
		@Override
		public void setSelected(boolean newValue)
		{
			if(newValue != isSelected())
			{
				if(newValue)
				{
					mActiveLatencyValues.add(mValue);
				}
				else
				{
					mActiveLatencyValues.remove(mValue);
				}
			}
			super.setSelected(newValue);
			markState();
			reportUsageAnalytics(LATENCY_FILTER_LOCALISATION_LABEL, this.toString(), newValue);
		}
		
		@Override
		public String toString()
		{
			return DanteUtils.getLatencyString(mValue);
		}
	}
	
	  // UPDATE ON LANGUAGE CHANGE
	private void update()
	{
		// The placeholder and leading icon are given as text-field client properties for the look
		// and feel to draw, not as components.
		mSearchField.putClientProperty("JTextField.placeholderText", ResourceBundleUtils.getString(mBundle, "controllerFilterPanel.searchbar.search.input.watermark.placeholder"));
		mClearButton.setText(ResourceBundleUtils.getString(mBundle,"controllerFilterPanel.searchbar.clear.button.text.title"));
		
		for(FilterPanel panel : mFilterPanels)
		{
			panel.localise(mBundle);
		}
	}

	@Override
	public void localise(ResourceBundle bundle)
	{
		// A null bundle is ignored and the previous one stays in use. The new bundle is also used
		// by ButtonModelSync for models it creates later.
		if(bundle != null) 
		{
			mBundle = bundle;
			update();
		}
	}

	// Standalone demo with null icons, null connections and no application, so analytics is off
	// and filters go to a ControllerFilters built with null.
	public static void main(String[] args) 
	{
		// A local subclass used only to call the inherited createImageLibrary. It prints any
		// QuavetorException and returns null.
		class LibraryCreator extends ControllerApplication
		{
			public LibraryCreator()
			{
				super(new DanteController(), 0L);
			}
			
			public final ImageLibrary createLocalImageLibrary()
			{
				try 
				{
					return createImageLibrary();
				} 
				catch (QuavetorException e) 
				{
					e.printStackTrace();
				}
				return null;
			}
			
		};
		
		ImageLibrary imageLibrary = new LibraryCreator().createLocalImageLibrary();
		
		try 
		{
			// If the system look and feel cannot be set, the error is ignored and the default look
			// and feel stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} 
		catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException e1) 
		{

		}
		
		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new BorderLayout());
		final ControllerFilters controllerFilter = new ControllerFilters(null);
		final ControllerFilterDialog filtersPanel = new ControllerFilterDialog(null, null,null, controllerFilter, null, null);
		
		ThemedImage filterIcon = imageLibrary.getImage("FILTER_OFF");
		final JToggleButton filterButton = new JToggleButton(ImageLibrary.getSafeThemedIcon(filterIcon));
		filterButton.setMargin(new Insets(0, 0, 0, 0));
		filterButton.setSelected(true);
		// The toggle button shows and hides the filter panel, which starts visible because the
		// button starts selected.
		filterButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					filtersPanel.setVisible(false);
				} else if (e.getStateChange() == ItemEvent.SELECTED) {
					filtersPanel.setVisible(true);
				}
			}
		});
		
		filtersPanel.setVisible(filterButton.getModel().isSelected());
		
		JPanel westPane = new JPanel();
		
		GroupLayout layout = new GroupLayout(westPane);
		
		layout.setAutoCreateContainerGaps(false);
		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(filterButton)
				.addComponent(filtersPanel)
				.addContainerGap());
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(filtersPanel)
						.addComponent(filterButton))
				.addContainerGap()
				);
		westPane.setLayout(layout);
		
		// A dark 600-pixel-wide strut fills the centre so the sidebar can be seen next to other
		// content.
		JPanel content = new JPanel();
		content.add(Box.createHorizontalStrut(600));
		content.setBackground(Color.DARK_GRAY);
		
		frame.getContentPane().add(westPane,BorderLayout.WEST);
		
		frame.getContentPane().add(content, BorderLayout.CENTER);


		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		// Collapses again after pack, so the frame opens with every filter panel collapsed.
		filtersPanel.fullyCollapse();
		frame.setVisible(true);
	}

	@Override
	public void updateThemeDesign() 
	{
        // Copies the theme colour into a plain opaque Color and applies it to the list panel,
        // every filter panel and the viewport. If the look and feel defines no
        // TitlePane.background, getColor returns null and this line throws NullPointerException.
        Color color = new Color(UIManager.getColor("TitlePane.background").getRGB());
        mPanel.setBackground(color);	
        for (int i = 0; i < mFilterPanels.size(); i++)
        {
            FilterPanel filterPanel = mFilterPanels.get(i);
            filterPanel.updateThemeDesign();
            filterPanel.setBackground(color);
        }
		mScrollPane.getViewport().setBackground(color);
		mScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		mClearButton.setBorder(new EmptyBorder(0, 9, 0, 0));
	}
	
	// Re-applies the three stored themed images, so the icons follow whatever getSafeThemedIcon
	// now returns for the current theme.
	@Override
	public void setIcons(ImageLibrary imageLibrary) 
	{
		mClearButton.setIcon(SwingUtils.improveIconRendering(ImageLibrary.getSafeThemedIcon(mIconClearAll)));
		mSearchField.putClientProperty("JTextField.leadingIcon", SwingUtils.improveIconRendering(ImageLibrary.getSafeThemedIcon(mIconSearch)));
		mDanteLabel.setIcon(SwingUtils.improveIconRendering(ImageLibrary.getSafeThemedIcon(mIconDante)));
	}
}
