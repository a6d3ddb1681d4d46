/*
 * Shows the device presets of one network preset as a scrollable, draggable, single-selection
 * list, labelling each row with the preset's name and an LED icon. The cell renderer picks the
 * icon from the issues reported for every device preset mapping of that row's preset, so it reads
 * both the current NetworkPresetMapping and the shared IIssues. The pane observes the issues and
 * the current mapping and repaints on any change. setNetworkPresetMapping replaces the model's
 * contents and moves the observer registration to the new mapping. The list sits inside a rounded
 * decorator, and localise sets that decorator's title.
 */
package com.quavetor.gui.presets;

import com.quavetor.app.IApplication;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.gui.dnd.DevicePresetsTransferHandler;
import com.quavetor.gui.dnd.IDevicePresetsSource;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.CustomRoundedPanelDecorator;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.ResizeIcon;
import com.quavetor.health.IIssue;
import com.quavetor.health.IIssues;
import com.quavetor.presets.DevicePreset;
import com.quavetor.presets.DevicePresetMapping;
import com.quavetor.presets.NetworkPresetMapping;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * List of devices (presets) in the available presets list.
 *
 */
public class DevicePresetsListPane extends JPanel
	implements IObserver, IDanteConstants, ILocalisable
{
	private static final long serialVersionUID = 1L;

	private NetworkPresetMapping mNetworkPresetMapping;

	private IIssues mIssues;
	private NetworkPresetListModel mModel;
	private JList mList;

	private CellRenderer mCellRenderer;
	private ResourceBundle mBundle;

	
	// custom rounded panels
	private ThemedImage[] mLedIcons;
	private CustomRoundedPanelDecorator mElementsCustomRoundedPanelDecorator;
	
	// raises the LED status to the highest level indicated by the issues' severities
	private static int getLedStatus(IIssue[] issues, int status)
	{
		// Status never goes down, and a null or empty array returns the input unchanged.
		if (issues == null || issues.length == 0)
			return status;

		for (int i = 0; i < issues.length; i++)
		{
			// Severity 1 raises status to 4, severity 2 to 3 and severity 3 to 2, while other
			// severities leave it alone; for example, severities 3 then 1 from status 1 give
			// max(1,2)=2 and then max(2,4)=4.
			if (issues[i].getSeverity() == 1)
				status = Math.max(status, 4);
			else if (issues[i].getSeverity() == 2)
				status = Math.max(status, 3);
			else if (issues[i].getSeverity() == 3)
				status = Math.max(status, 2);
		}

		return status;
	}

	class CellRenderer
	    extends DefaultListCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public Component getListCellRendererComponent(JList list, Object value, int index,
		    boolean isSelected, boolean cellHasFocus)
		{
			DevicePreset devicePreset = null;
			List<DevicePresetMapping> devicePresetMappings = null;
			String role = null;
			// Status stays 0 for values that aren't presets and for presets without mappings,
			// becomes 1 when mappings exist, and can rise to 4; it indexes mLedIcons, so that
			// array needs at least five entries.
			int status = 0;
			
			if (value instanceof DevicePreset)
			{
				devicePreset = (DevicePreset)value;
				role = devicePreset.getName();

				// look up matching device presets
				devicePresetMappings = (mNetworkPresetMapping != null) ?
					mNetworkPresetMapping.getDevicePresetMappings(devicePreset) : null;

				// examine mapped device presets
				if (devicePresetMappings != null && devicePresetMappings.size() > 0)
				{
					status = 1;
					
					for (int i = 0; i < devicePresetMappings.size(); i++)
					{
						DevicePresetMapping mapping = devicePresetMappings.get(i);						
						// Status accumulates across all mappings, so the row shows the highest
						// level found among them.
						IIssue[] issues = mIssues.issuesForSource(mapping);

						status = getLedStatus(issues, status);
					}
				}
			}
			else
			{
				// A value that isn't a DevicePreset shows its toString text with the status-0
				// icon.
				role = value.toString();
			}

			// The superclass call sets the text, colours and selection look on this component; the
			// icon is set afterwards so that call doesn't overwrite it.
			super.getListCellRendererComponent(list, role, index, isSelected, cellHasFocus);

			Icon icon = ImageLibrary.getSafeThemedIcon(mLedIcons[status]);
            // The themed icon is scaled to 16 by 16 pixels, within the 28-pixel fixed row height.
            ImageIcon resizedIcon = ResizeIcon.resizeIcon(icon, 16, 16);
			setIcon(resizedIcon);

			return this;
		}
	}
	
	class DevicePresetsList
		extends JList
		implements IDevicePresetsSource
	{
		private static final long serialVersionUID = 1L;
		
		public DevicePresetsList(ListModel model) {
			super(model);
		}
		
		/**
		 * Returns null rather than an empty array when nothing is selected; otherwise it returns
		 * the model elements at the selected indices, in index order.
		 */
		public Object[] getSelectedItems()
		{
			int[] indexes = this.getSelectedIndices();
			
			if (indexes == null || indexes.length == 0)
			{
				return null;
			}
			
			Object[] items = new Object[indexes.length];
			
			for (int i = 0; i < items.length; i++)
				items[i] = getModel().getElementAt(indexes[i]);
			
			return items;
		}
		
		// map an object from this source to DevicePreset instances
		public DevicePreset getDevicePreset(Object item)
		{
			// Every item is assumed to come from this list's model of DevicePreset elements; any
			// other object throws ClassCastException.
			return (DevicePreset)item;
		}
	}
	
	/**
	 * initialise a new <code>DevicePresetsListPane</code> instance using the
	 * specified application, LED icons array and issues for constructing and
	 * displaying lists.
	 */
	public DevicePresetsListPane(IApplication app, ThemedImage[] ledIcons, IIssues issues)
	{
		mLedIcons = ledIcons;

		mIssues = issues;
		// The observer is registered before the list exists; from then on, each change to the
		// issues repaints the whole pane.
		mIssues.addObserver(this);

		mModel = new NetworkPresetListModel();
		mCellRenderer = new CellRenderer();

        mList = new DevicePresetsList(mModel);
		mList.setCellRenderer(mCellRenderer);
		// Only one row can be selected, so getSelectedItems returns at most one item.
		mList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mList.setDragEnabled(true);
		
		// A null app gives the transfer handler a null log.
		Log log = (app != null) ? app.getDebugLog() : null; 
		mList.setTransferHandler(new DevicePresetsTransferHandler(log));

		mList.setBorder(new EmptyBorder(0, 12, 0, 12));
		// With a fixed height, the list doesn't measure each row through the renderer to lay
		// itself out.
		mList.setFixedCellHeight(28);

		setLayout(new BorderLayout());
		
		// 
		// For the Preset Elements Pane
		//
		
	    // Setup scroll pane
	    JScrollPane elementsScrollPane = new JScrollPane(mList);
	    elementsScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	    elementsScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	    elementsScrollPane.getViewport().setBorder(null);
	    elementsScrollPane.setBorder(null);   
	    elementsScrollPane.setPreferredSize(new Dimension(390, 390));
	    
	        
	    // set up scroll speed for up/down buttons
        JScrollBar verticalScrollBar = elementsScrollPane.getVerticalScrollBar();
        // The arrow buttons use the look and feel's unit increment; UIManager.getInt returns 0
        // when the key is absent.
        int scrollIncrement = UIManager.getInt("ScrollBar.unitIncrement");
        
        verticalScrollBar.setUnitIncrement(scrollIncrement);

	    // Create rounded panel
	    mElementsCustomRoundedPanelDecorator = new CustomRoundedPanelDecorator(elementsScrollPane);

	    // element pane 
	    add(mElementsCustomRoundedPanelDecorator, BorderLayout.CENTER);        
	}

	public ListModel getModel()
	{
		return (mModel);
	}

	public JList getList()
	{
		return (mList);
	}

	public DevicePreset getSelectedDevicePreset()
	{
		// Returns null when nothing is selected; the cast relies on the model holding DevicePreset
		// elements.
		return ((DevicePreset)mList.getSelectedValue());
	}

	public void setNetworkPresetMapping(NetworkPresetMapping networkPreset)
	{
		// A null mapping empties the model, which fires a removal event for the old rows.
		mModel.setNetworkPreset((networkPreset != null) ? networkPreset.getNetworkPreset() : null);

		// The pane unregisters from the previous mapping so that mapping's later changes no longer
		// repaint it.
		if (mNetworkPresetMapping != null)
			mNetworkPresetMapping.removeObserver(this);

		mNetworkPresetMapping = networkPreset;

		if (mNetworkPresetMapping != null)
			mNetworkPresetMapping.addObserver(this);

		mList.repaint();
	}

	public void update(IObservable o, Object arg)
	{
		// Both the issues and the current mapping call this; it ignores which one did and repaints
		// everything, so every LED is recomputed.
		repaint();
	}

	public void localise(ResourceBundle bundle)
	{
		// The identity check skips relabelling when the same bundle is passed again; each new
		// bundle calls addTitle once more.
		if (mBundle != bundle)
		{
			mBundle = bundle;
						
	        mElementsCustomRoundedPanelDecorator.addTitle(ResourceBundleUtils.getString(mBundle, "preset.main.loadDialog.pane.presetRoles.table.label"));
		}
	}
}
