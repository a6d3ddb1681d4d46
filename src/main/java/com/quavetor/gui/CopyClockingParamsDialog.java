/*
 * Presents a modal dialog in which the user ticks the target devices that should receive clocking
 * parameters from a named source device. The constructor builds the table, the warning icon, the
 * two actions and the layout. localise then fills in the title, the labels, the column headers and
 * the warning tooltip, and setTargetDevices loads the rows. Apply asks a yes/no question before it
 * sets mApplyPressed and hides the dialog, while Cancel clears the flag and hides it. Once the
 * dialog is hidden, isApplyPressed and getSelectedDevices report the outcome.
 */
package com.quavetor.gui;

import com.quavetor.gui.i18n.ActionLocalisation;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.svg.ScalableSvgIcon;
import com.quavetor.gui.svg.SvgUtils;
import com.quavetor.gui.util.IconImageDialog;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Dialog to choose which devices to copy the clocking parameters to from a source device
 */
public class CopyClockingParamsDialog extends IconImageDialog implements ILocalisable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Each action's constructor adds its ActionLocalisation here, so that localise can relabel the
	 * buttons whenever the bundle changes.
	 */
	private List<ILocalisable> mLocalisedActions = new LinkedList<>();
	/**
	 * Holds the last bundle applied, and localise compares against it by identity. Until localise
	 * runs, this is null and the labels created in layoutComponents have no text.
	 */
	private ResourceBundle mBundle;

	private String mSourceDeviceName;
	private ListSelectionTable<DeviceItem> mDeviceSelectionTable;
	/**
	 * Only a confirmed Apply sets this to true. Closing the window through its frame runs neither
	 * action, so the flag keeps its previous value.
	 */
	private boolean mApplyPressed = false;
	private JLabel mDescriptionLabel;
	private JLabel mAdditionalInfoLabel;
    /**
     * These initialisers run in declaration order, after mLocalisedActions has been created.
     * Moving them above it would make the action constructors add to a null list.
     */
    private Action mApplyAction = new ApplyAction();
    private Action mCancelAction = new CancelAction();
	
	/**
	 * A device item that contains a device name and warning flag
	 */
	public static class DeviceItem {
		private final String deviceName;
		private final boolean hasWarning;

		public DeviceItem(String deviceName, boolean hasWarning) {
			this.deviceName = deviceName;
			this.hasWarning = hasWarning;
		}

		public String getDeviceName() {
			return deviceName;
		}

		public boolean hasWarning() {
			return hasWarning;
		}

		@Override
		public String toString() {
			// Returning the name means any plain string rendering of an item shows the device
			// name.
			return deviceName;
		}
	}
	
	/**
	 * Custom cell renderer for DeviceItem
	 */
	private class DeviceItemTableCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// DefaultTableCellRenderer returns itself, and it is a JLabel, so the cast holds. The
			// super call also applies the selection and focus colours.
			JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			if (value instanceof DeviceItem wrapper) {
				component.setText(wrapper.getDeviceName());
				
				if (wrapper.hasWarning()) {
					component.setIcon(mWarningIcon);
					// Places the text to the left of the icon, so the warning icon follows the
					// device name.
					component.setHorizontalTextPosition(SwingConstants.LEFT);
					component.setToolTipText(mWarningTooltip);
					component.setIconTextGap(5);
				} else {
					// A single renderer component paints every cell. The icon and tooltip must be
					// cleared here, or a warning from an earlier row would show on this one.
					component.setIcon(null);
					component.setToolTipText(null);
				}
			} else {
				// Handle non-DeviceItem values
				component.setText(value != null ? value.toString() : "");
				component.setIcon(null);
				component.setToolTipText(null);
			}
			
			return component;
		}
	}
	
	/**
	 * The renderer reads these two fields when it paints. The tooltip stays null until localise
	 * sets it.
	 */
	public Icon mWarningIcon;
	public String mWarningTooltip;
	
	public CopyClockingParamsDialog(Window parent, String sourceDeviceName) {
		super(parent);
        init(sourceDeviceName);
    }

	private void init(String sourceDeviceName) {
		this.mSourceDeviceName = sourceDeviceName;
		
		// Create table with device names as rows and "Copy Clock Parameters" as column
		mDeviceSelectionTable = new ListSelectionTable<>("Device Name", "Copy Clock Parameters");
		mDeviceSelectionTable.updateThemeDesign();
        ScalableSvgIcon warningIcon = SvgUtils.getUiResourceAsIcon("icon.popup.warning");
        // The SVG icon is scaled once to 24×24, and that result is reused for every warning row.
        mWarningIcon = warningIcon.scaleTo(24, 24);
		
		// Set custom cell renderer for DeviceItem
		mDeviceSelectionTable.setItemNameCellRenderer(new DeviceItemTableCellRenderer());
		
		// Update Apply button state when selection changes
		mDeviceSelectionTable.setSelectionChangedCallback(this::updateActionStates);
		
		// Modal params
		setModal(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);
		
		// Layout components
		layoutComponents();
	}
	
	/**
	 * Both lists are passed unchanged to the table. Apply is then re-evaluated, because the new
	 * items can change whether anything is selected.
	 */
	public void setTargetDevices(List<DeviceItem> deviceWrappers, List<Boolean> enabledStates) {
		// Set the devices in the table
		mDeviceSelectionTable.setItems(deviceWrappers, enabledStates);
				
		// Update Apply button state
		updateActionStates();
	}
	
	@SuppressWarnings("unchecked")
	public List<String> getSelectedDevices() {
	    // Get selected device wrappers and extract device names
	    List<DeviceItem> selectedWrappers = mDeviceSelectionTable.getSelectedItems();
	    // When nothing is ticked, this returns an empty list instead of null.
	    List<String> selectedDeviceNames = new ArrayList<>();
	    
	    for (DeviceItem wrapper : selectedWrappers) {
	        selectedDeviceNames.add(wrapper.getDeviceName());
	    }
	    
	    return selectedDeviceNames;
	}
	
	public boolean isApplyPressed() {
		return mApplyPressed;
	}
	
	protected void layoutComponents() {
		JPanel contentPane = new JPanel();
		// Sets the panel background to the table colour so that the table blends into the dialog.
		contentPane.setBackground(UIManager.getColor("Table.background"));

	    GroupLayout layout = new GroupLayout(contentPane);
	    contentPane.setLayout(layout);
	    
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		// Layout parent components
	    mDescriptionLabel = new JLabel();
	    mAdditionalInfoLabel = new JLabel();
	    
	    // Buttons
	    JButton applyButton = new JButton(mApplyAction);
	    JButton cancelButton = new JButton(mCancelAction);

	    // The labels get a minimum and preferred width of 0 here, so that the table and the
	    // linkSize call below decide the column width. The HTML label text then wraps within that
	    // width.
	    layout.setHorizontalGroup(
	            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	            .addComponent(mDescriptionLabel, 0, 0, GroupLayout.PREFERRED_SIZE)
	            .addComponent(mAdditionalInfoLabel, 0, 0, GroupLayout.PREFERRED_SIZE)
	            .addComponent(mDeviceSelectionTable, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
	            .addGroup(GroupLayout.Alignment.CENTER, layout.createSequentialGroup()
	            		.addComponent(applyButton)
	            		.addComponent(cancelButton))
	    );
	    layout.setVerticalGroup(
	    		layout.createSequentialGroup()
	    		.addComponent(mDescriptionLabel)
	    		.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
	    		.addComponent(mAdditionalInfoLabel)
	    		.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
	    		.addComponent(mDeviceSelectionTable, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
	    		.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
	            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
	            		.addComponent(cancelButton)
	            		.addComponent(applyButton))
	    );

	    // Give the labels and table the same width, and both buttons the same width
	    layout.linkSize(SwingConstants.HORIZONTAL, mDescriptionLabel, mAdditionalInfoLabel, mDeviceSelectionTable);
	    layout.linkSize(SwingConstants.HORIZONTAL, applyButton, cancelButton);
		
		setContentPane(contentPane);
		// pack sizes the window to the preferred sizes at this point, which is before localise has
		// put any text in the labels.
		pack();
		setLocationRelativeTo(getOwner());
	}
	
	protected void updateActionStates() {
		// Apply is enabled only while at least one row is ticked. The selection callback keeps
		// this state current.
		mApplyAction.setEnabled(mDeviceSelectionTable.hasSelection());
	}
	
	private final class ApplyAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		ApplyAction() {
			// Registering in the constructor means each action is relabelled on every later
			// localise call.
			mLocalisedActions.add(new ActionLocalisation("copyClockingParamsDialog.actions.apply", this));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Format warning message with the source device name highlighted if set
	        String warningMessage = "<html>" + 
	        		MessageFormat.format(ResourceBundleUtils.getString(mBundle, "copyClockingParamsDialog.warning"),
	        				(mSourceDeviceName != null) ? highlightText(mSourceDeviceName) : "source device") + 
	        		"</html>";	        
	
		    // Show confirmation dialog
		    int result = JOptionPane.showConfirmDialog(
		        CopyClockingParamsDialog.this,
		        warningMessage,
		        ResourceBundleUtils.getString(mBundle, "copyClockingParamsDialog.title"),
		        JOptionPane.YES_NO_OPTION,
		        JOptionPane.WARNING_MESSAGE
		    );
		    
			// Process result
			if (result == JOptionPane.YES_OPTION) {
				// Only YES commits. NO, or closing the confirmation box, leaves this dialog open
				// so the user can change the selection.
				mApplyPressed = true;
				CopyClockingParamsDialog.this.setVisible(false);
			}
		}
	}
	
	private final class CancelAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		CancelAction() {
			mLocalisedActions.add(new ActionLocalisation("copyClockingParamsDialog.actions.cancel", this));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Clears the flag, so a Cancel after an earlier confirmed Apply still reports false.
			mApplyPressed = false;
			CopyClockingParamsDialog.this.setVisible(false);
		}
	}

	/**
	 * Sets the text of all UI components that require localisation to the current locale
	 */
	@Override
	public void localise(ResourceBundle bundle) {
		// Passing the same bundle object a second time does nothing, because the refresh runs only
		// when the identity changes.
		if (mBundle != bundle) {
			mBundle = bundle;

			// Title
			setTitle(ResourceBundleUtils.getString(mBundle, "copyClockingParamsDialog.title"));
			
			// Description
			if (mDescriptionLabel != null) {
				// The source device name is inserted into the message pattern inside a highlight
				// span. A null name inserts an empty string instead.
				String description = "<html><div style='word-wrap: break-word; max-width: 100%;'>" + 
						MessageFormat.format(ResourceBundleUtils.getString(mBundle, "copyClockingParamsDialog.description"),
								(mSourceDeviceName != null) ? highlightText(mSourceDeviceName) : "") + 
						"</div></html>";
				
		        mDescriptionLabel.setText(description);
			}
			
			// Additional Info
			if (mAdditionalInfoLabel != null) {
				String additionalInfo = "<html><div style='word-wrap: break-word; max-width: 100%;'>" + 
						ResourceBundleUtils.getString(mBundle, "copyClockingParamsDialog.onlySt2110-30Flows") + 
						"</div></html>";
				
				mAdditionalInfoLabel.setText(additionalInfo);
			}
			
			// Table Headers
			mDeviceSelectionTable.setColumnTitles(
	            ResourceBundleUtils.getString(bundle, "copyClockingParamsDialog.column.name.title"),
	            ResourceBundleUtils.getString(bundle, "copyClockingParamsDialog.column.select.title"));
			
			// Cells pick up the new tooltip the next time the table paints them.
			mWarningTooltip = ResourceBundleUtils.getString(mBundle, "copyClockingParamsDialog.incompatibleDevice.tooltip");
			
			// Update cell sizes after text changes
			mDeviceSelectionTable.updateColumnWidths();
	            
			// Localised Actions
			for (ILocalisable action : mLocalisedActions) {
				// Relabels the Apply and Cancel actions, and through them the buttons that use
				// those actions.
				action.localise(mBundle);
			}
		}
	}
	
	/**
	 * Helper method to highlight text
	 */
	private String highlightText(String text) {
		String textColor;
		Color color = UIManager.getColor("TextHighlightColor");
		// Each colour channel is written as two lowercase hex digits. For example, RGB (255, 128,
		// 0) becomes "#ff8000".
		textColor = String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());

		// The text is placed inside the span unchanged, and the result is meant to be embedded in
		// an html label string.
		return "<span style='color: " + textColor + "'>" + text + "</span>";
	}
}
