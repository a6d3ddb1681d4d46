/*
 * Shows one collapsible group of filter options, each as a check box that shares the option's
 * ButtonModel. An item listener counts selections and forwards each change as a delta through
 * updateGroupActiveCount to the dialog's total. If the option list is an IObservableList, its
 * range events rebuild the check boxes. The panel hides itself while the list is empty, and the
 * handle or a double click on the heading toggles the options.
 */
package com.quavetor.gui.controller.filters;

import com.quavetor.gui.controller.ControllerFilterDialog;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObservableList;
import com.quavetor.util.IObserver;
import com.quavetor.util.ObservableListEvent;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

/**
 * The FilterPanel class wraps a group of check boxes with a heading label and 'show/hide' handle.
 * Subclasses should override {@link #updateGroupActiveCount(int)} to take appropriate action
 * when a group of check box states is updated.
 */
public class FilterPanel extends JPanel implements ILocalisable, ThemeDesignUpdater
{
	private static final long serialVersionUID = 1L;
	
	private final ControllerFilterDialog mControllerFilterDialog;
	
	/**
	 * Drives both the handle icon and the options panel's visibility; it starts true in
	 * layoutComponents.
	 */
	private boolean mExpanded;

	private JLabel mExpandHandle;
	private JPanel mOptionsPanel;
	private JLabel mGroupLabel;
	/**
	 * Resource key for the heading, looked up whenever a new bundle arrives.
	 */
	private String mLocaleLabel;
	/**
	 * Null until localise receives a non-null bundle; rebuilds pass it to localisable options even
	 * while null.
	 */
	private ResourceBundle mBundle;
	private ArrayList<JCheckBox> mCheckBoxes = new ArrayList<>();

	private static final NodeIcon ICON_COLLAPSE = new NodeIcon('-');
	private static final NodeIcon ICON_EXPAND = new NodeIcon('+');
	/**
	 * Only the most recently created check box; the full set is in mCheckBoxes.
	 */
	private JCheckBox mCheckbox;
	
	protected List<? extends ButtonModel> mFilterOptions;
	
	/**
	 * Number of selected options as last counted; the listener adjusts it by one and each rebuild
	 * recounts it.
	 */
	private int mActiveCount;
	
	/**
	 * Each select or deselect moves the count by one and sends +1 or -1 to the dialog.
	 */
	private final ItemListener mItemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				mActiveCount++;
				updateGroupActiveCount(+1);
			} else if (e.getStateChange() == ItemEvent.DESELECTED) {
				mActiveCount--;
				updateGroupActiveCount(-1);
			}
		}
	};
	
	/**
	 * Range events rebuild the check boxes; any other list event is ignored.
	 */
	private IObserver mObserver = new IObserver() {
		@Override
		public void update(IObservable o, Object arg) {
			if (arg instanceof ObservableListEvent) {
				ObservableListEvent listEvent = (ObservableListEvent) arg;
				switch (listEvent.getEventType()) {
				case RANGE_ADDED:
				case RANGE_REMOVED:
				case RANGE_CHANGED:
					layoutOptionsPane();
					break;
				default:
					break;
				}
			}
		}
	};

	public FilterPanel(ControllerFilterDialog controllerFilterDialog, String label, ButtonModel... options)
	{
		this(controllerFilterDialog, label, Arrays.asList(options));
		// Registers the panel for theme updates after the list constructor has built it.
		ThemeObserver.attach(this);
	}
	
	public FilterPanel(ControllerFilterDialog controllerFilterDialog, String label, List<? extends ButtonModel> options)
	{
		mControllerFilterDialog = controllerFilterDialog;
		mLocaleLabel = label;
		mGroupLabel = new JLabel();
		mGroupLabel.setFont(mGroupLabel.getFont().deriveFont(16.0f));
		mGroupLabel.setForeground(UIManager.getColor("Label.foreground"));
		mExpandHandle = new JLabel();
		mExpandHandle.setName("ExpandHandle");
		mOptionsPanel = new JPanel();
		mOptionsPanel.setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
		// mOptionsPanel must exist before this call, because setOptions rebuilds into it.
		setOptions(options);
		layoutComponents();
	}
	
	public void setOptions(List<? extends ButtonModel> options) {
		// The same list instance is left as it is, so its listeners are not detached and re-added.
		if (options == mFilterOptions)
			return;
		
		if (mFilterOptions instanceof IObservableList<?>) {
			@SuppressWarnings("unchecked")
			IObservableList<? extends ButtonModel> observable = (IObservableList<? extends ButtonModel>) mFilterOptions;
			observable.removeObserver(mObserver);
		}
		
		// Detaching the old options stops their later changes from moving this group's count.
		if (mFilterOptions != null)
			for (ButtonModel option : mFilterOptions)
				option.removeItemListener(mItemListener);
		
		mFilterOptions = options;
		
		if (mFilterOptions instanceof IObservableList<?>) {
			@SuppressWarnings("unchecked")
			IObservableList<? extends ButtonModel> observable = (IObservableList<? extends ButtonModel>) mFilterOptions;
			observable.addObserver(mObserver);
		}
		
		// The rebuild compares against the count from the old list, e.g. old 3 selected and new 1
		// gives a delta of -2.
		layoutOptionsPane();
	}
	
	/**
	 * Each option whose state changes fires the item listener, so the dialog total follows option
	 * by option.
	 */
	public void selectAll(boolean b) {
		for (ButtonModel option : mFilterOptions)
			option.setSelected(b);
	}
	
	protected void layoutComponents() {
		
		mOptionsPanel.setLayout(new BoxLayout(mOptionsPanel, BoxLayout.Y_AXIS));
		setExpanded(true);
		
		layoutOptionsPane();

		GroupLayout layout = new GroupLayout(this);
		// Horizontally, the handle sits with a 15-pixel gap before a column holding the heading
		// above the options.
		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addComponent(mExpandHandle).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 15, 15)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(mGroupLabel)
				.addComponent(mOptionsPanel))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 15, 15)
				);
		
		layout.setVerticalGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
				.addComponent(mExpandHandle)
				.addComponent(mGroupLabel)
				)
				.addComponent(mOptionsPanel));
		setLayout(layout);
		
		mExpandHandle.addMouseListener(new MouseListener() {
			@Override public void mouseReleased(MouseEvent e) { }
			@Override public void mouseExited(MouseEvent e) { }
			@Override public void mouseEntered(MouseEvent e) { }
			@Override public void mouseClicked(MouseEvent e) { }
			// One left press on the handle toggles, whereas the heading needs a left double click.
			@Override public void mousePressed(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1)
					setExpanded(!mExpanded);
			}
		});
		
		mGroupLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1)
					setExpanded(!mExpanded);
			}
		});
	}
	
	/**
	 * Rebuilds one check box per option, in list order. The change in the number selected is
	 * passed on as a delta.
	 */
	private void layoutOptionsPane() {

		mOptionsPanel.removeAll();
		mCheckBoxes.clear();

		int activeCount = 0;

		for (ButtonModel filterOption : mFilterOptions) {
	
			if (filterOption.isSelected())
				activeCount++;
			
			// Removing before adding keeps exactly one copy of the listener per option across
			// repeated rebuilds.
			filterOption.removeItemListener(mItemListener);
			filterOption.addItemListener(mItemListener);
	
			if (filterOption instanceof ILocalisable)
				((ILocalisable) filterOption).localise(mBundle);
			
			mCheckbox = new JCheckBox(filterOption.toString());
			mCheckbox.setFont(mCheckbox.getFont().deriveFont(16.0f));
			mCheckbox.setFocusable(false);
			// Sharing the model means a click changes the option itself, which fires the item
			// listener.
			mCheckbox.setModel(filterOption);
			mCheckbox.setSelected(filterOption.isSelected());
			mCheckbox.setName(filterOption.toString());
			mCheckbox.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
			mCheckbox.setBackground(UIManager.getColor("TitlePane.background"));
			mOptionsPanel.add(mCheckbox);
			mCheckBoxes.add(mCheckbox);		
		}
		
        // Only the difference is reported, e.g. a stored count of 2 and a recount of 5 sends +3.
        updateGroupActiveCount(activeCount - mActiveCount);
        mActiveCount = activeCount;
		setVisible(!mFilterOptions.isEmpty());
	}
	
	/**
	 * Subclasses may override this method to perform an action
	 * when a group of check box states is updated.
	 * 
	 * The default implementation tells the dialog to update its total
	 * active count.
	 * Overriding implementations will probably want to do the same.
	 *          
	 */
	protected void updateGroupActiveCount(int delta)
	{
		mControllerFilterDialog.updateTotalActive(delta);
	}

	@Override
	public void setVisible(boolean newValue)
	{
		// The property change fires only when visibility actually changes.
		boolean oldValue = isVisible();
		if (oldValue != newValue)
		{
			super.setVisible(newValue);
			firePropertyChange("visible", oldValue, newValue);
		}
	}
	
	public void setExpanded(boolean value) {
		mExpanded = value;
		mExpandHandle.setIcon((mExpanded) ? ICON_COLLAPSE : ICON_EXPAND);
		mOptionsPanel.setVisible(mExpanded);
	}
	
	@Override
	public void localise(ResourceBundle bundle)
	{
		// A null bundle or the bundle already applied does nothing.
		if (bundle != null && mBundle != bundle) {
			mBundle = bundle;
			mGroupLabel.setText(ResourceBundleUtils.getString(mBundle, mLocaleLabel));
			
			// Check boxes and options share an index because the rebuild creates them in list
			// order.
			for (int checkBoxId = 0; checkBoxId < mCheckBoxes.size(); checkBoxId++)
			{
				String checkBoxTitle = mFilterOptions.get(checkBoxId).toString();
				mCheckBoxes.get(checkBoxId).setText(checkBoxTitle);
			}
			
			// The rebuild localises each option with the new bundle before reading its text.
			layoutOptionsPane();
		}
	}
	
	@Override
	public void updateThemeDesign()
	{
		mOptionsPanel.setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
		
		for (int checkBoxId = 0; checkBoxId < mCheckBoxes.size(); checkBoxId++)
		{
			// Each check box gets the same colour as the options panel.
			mCheckBoxes.get(checkBoxId).setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
		}
	}
}
