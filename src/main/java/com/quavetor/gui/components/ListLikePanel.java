package com.quavetor.gui.components;

import com.quavetor.gui.themes.ThemeDesignUpdater;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel-based replacement for JList that provides individual panel components
 * while maintaining list-like functionality.
 */
public class ListLikePanel<T> extends JComponent implements ThemeDesignUpdater {
	@SuppressWarnings("unused")
	private static final boolean DEBUG = false;
	private static final long serialVersionUID = 1L;

	/**
	 * Interface for creating and updating panels for list items.
	 */
	public interface PanelProvider<T> {
		/**
		 * Creates a new panel for displaying an item.
		 */
		JPanel createPanel();

		/**
		 * Updates a panel to display the given item.
		 *
		 * @param panel The panel to update
		 * @param item The item to display
		 * @param index The index of the item in the list
		 */
		void updatePanel(JPanel panel, T item, int index);

		/**
		 * Gets the preferred height for panels created by this provider.
		 * Return -1 to use the panel's preferred height.
		 */
		default int getPreferredPanelHeight() {
			// Any value of 0 or less means the same thing: the panel's own preferred height is
			// used.
			return -1;
		}
	}

	private AbstractListModel<T> mModel;
	private PanelProvider<T> mPanelProvider;
	private JPanel mContentPanel;
	private JScrollPane mScrollPane;
	private List<JPanel> mPanels;
	private List<ListSelectionListener> mSelectionListeners;

	// Selection state
	private Set<Integer> mSelectedIndices = new HashSet<>();
	/**
	 * -1 means no anchor. A shift-click then acts as a plain or ctrl click.
	 */
	private int mAnchorIndex = -1;

	// Selection colours
	private Color mSelectionBackground;
	private Color mSelectionForeground;
	private Color mBackground;
	private Color mForeground;

	public ListLikePanel(AbstractListModel<T> model, PanelProvider<T> panelProvider) {
		mModel = model;
		mPanelProvider = panelProvider;
		mPanels = new ArrayList<>();
		mSelectionListeners = new ArrayList<>();

		// Colours must be loaded before initializeComponent reads mBackground. No panels exist
		// yet, so nothing is forwarded.
		updateThemeDesign();
		initializeComponent();
		// Builds panels for items already in the model before the listener is attached.
		updatePanels();

		// Listen for model changes
		mModel.addListDataListener(new ListDataListener() {
			@Override
			public void intervalAdded(ListDataEvent e) {
				handleIntervalAdded(e.getIndex0(), e.getIndex1());
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				handleIntervalRemoved(e.getIndex0(), e.getIndex1());
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				handleContentsChanged(e.getIndex0(), e.getIndex1());
			}
		});
	}

	private void initializeComponent() {
		setLayout(new BorderLayout());

		// Create content panel with vertical box layout
		mContentPanel = new JPanel();
		mContentPanel.setLayout(new BoxLayout(mContentPanel, BoxLayout.Y_AXIS));
		mContentPanel.setBackground(mBackground);

		// Wrap in scroll pane
		mScrollPane = new JScrollPane(mContentPanel);
		mScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		mScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		mScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		// Add component listener to handle viewport size changes
		mScrollPane.getViewport().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				updatePanelWidths();
			}
		});

		add(mScrollPane, BorderLayout.CENTER);
	}

	private void updatePanels() {
		int currentSize = mPanels.size();
		int newSize = mModel.getSize();

		// Remove existing panels
		if (currentSize > 0) {
			handleIntervalRemoved(0, currentSize - 1);
		}

		// Add new panels
		if (newSize > 0) {
			handleIntervalAdded(0, newSize - 1);
		}
	}

	/**
	 * index1 is inclusive, so an interval of 2..4 adds 3 items.
	 */
	private void handleIntervalAdded(int index0, int index1) {
		// Adjust selection indices
		adjustSelectionIndicesForAdded(index0, index1 - index0 + 1);

		// Collect new panels without adding them to the content panel
		List<JPanel> newPanels = new ArrayList<>();

		// Create panels for each new item
		for (int i = index0; i <= index1; i++) {
			T item = mModel.getElementAt(i);
			JPanel panel = mPanelProvider.createPanel();
			mPanelProvider.updatePanel(panel, item, i);

			// Constrain panel size to viewport width
			constrainPanelSize(panel);

			// Ensure panel respects size constraints
			panel.setAlignmentX(Component.LEFT_ALIGNMENT);
			newPanels.add(panel);
		}

		// Insert all new panels into our list at once
		for (int i = 0; i < newPanels.size(); i++) {
			// Panel i must stay the panel for model item i. Selection, click handlers and
			// locationToIndex all rely on it.
			mPanels.add(index0 + i, newPanels.get(i));
		}

		// Clear selection silently (no event firing during model changes)
		clearSelectionSilently();

		// Rebuild the entire content panel with all panels in correct order
		rebuildContentPanel();

		// Reattach selection listeners with current indices
		setupAllSelectionListeners();

		updateSelectionAppearance();

		// Update panel widths now that everything is properly laid out
		SwingUtilities.invokeLater(this::updatePanelWidths);

		mContentPanel.revalidate();
		mContentPanel.repaint();
	}

	private void handleIntervalRemoved(int index0, int index1) {
		// Remove panels from our internal list in reverse order
		for (int i = index1; i >= index0; i--) {
			// Walking down from the top keeps the lower indices that are still to be removed
			// valid.
			JPanel panelToRemove = mPanels.get(i);

			// Remove mouse listeners
			MouseListener[] listeners = panelToRemove.getMouseListeners();
			// This strips every mouse listener, including any the provider added in createPanel.
			for (MouseListener listener : listeners) {
				panelToRemove.removeMouseListener(listener);
			}

			mPanels.remove(i);
		}

		// Clear selection silently (no event firing during model changes)
		clearSelectionSilently();

		// Rebuild the entire content panel
		rebuildContentPanel();

		// Reattach selection listeners with current indices
		setupAllSelectionListeners();

		updateSelectionAppearance();

		// Update panel widths now that everything is properly laid out
		SwingUtilities.invokeLater(this::updatePanelWidths);

		mContentPanel.revalidate();
		mContentPanel.repaint();
	}

	private void handleContentsChanged(int index0, int index1) {
		for (int i = index0; i <= index1; i++) {
			// Indices past the end of either the panels or the model are skipped. Panels are
			// updated in place and the selection is kept.
			if (i < mPanels.size() && i < mModel.getSize()) {
				T item = mModel.getElementAt(i);
				JPanel panel = mPanels.get(i);
				mPanelProvider.updatePanel(panel, item, i);
				// Don't update mouse listeners here - they're already set up
			}
		}
		updateSelectionAppearance();

		// Update panel widths in case content has changed size
		SwingUtilities.invokeLater(this::updatePanelWidths);

		mContentPanel.revalidate();
		mContentPanel.repaint();
	}

	/**
	 * Constrains a panel's size to fit within the viewport width.
	 */
	private void constrainPanelSize(JPanel panel) {
		// Get viewport width, defaulting to the component width if viewport isn't ready
		int viewportWidth = mScrollPane.getViewport().getWidth();
		// Before the first layout the viewport width is 0. The fallback can be 0 as well;
		// updatePanelWidths corrects it once sizes are known.
		if (viewportWidth <= 0) {
			viewportWidth = getWidth();
		}

		int preferredHeight = mPanelProvider.getPreferredPanelHeight();
		if (preferredHeight > 0) {
			// The maximum size stops BoxLayout from stretching a panel wider than the viewport,
			// which has no horizontal scrollbar, or taller than its height.
			panel.setMaximumSize(new Dimension(viewportWidth, preferredHeight));
		} else {
			// Use the panel's preferred height
			Dimension preferred = panel.getPreferredSize();
			panel.setMaximumSize(new Dimension(viewportWidth, preferred.height));
		}
	}

	/**
	 * Updates all panel widths to fit the current viewport width.
	 */
	private void updatePanelWidths() {
		// Runs on viewport resize and, through invokeLater, after every model change, once layout
		// has given the viewport its size.
		for (JPanel panel : mPanels) {
			constrainPanelSize(panel);
		}
		mContentPanel.revalidate();
		mContentPanel.repaint();
	}

	// Get all registered MouseAdapters
	private List<MouseAdapter> getMouseAdapters() {
		// Only MouseAdapter instances on this component are forwarded; other MouseListener
		// implementations are not. They get the event unchanged, with the panel as source and in
		// panel coordinates.
		List<MouseAdapter> adapters = new ArrayList<>();
		for (MouseListener ml : getMouseListeners()) {
			if (ml instanceof MouseAdapter) {
				adapters.add((MouseAdapter) ml);
			}
		}
		return adapters;
	}

	private void handleSelection(int index, MouseEvent e) {
		boolean ctrlDown = e.isControlDown();
		boolean shiftDown = e.isShiftDown();

		Set<Integer> oldSelection = new HashSet<>(mSelectedIndices);

		// Shift replaces the selection with the range from anchor to index, inclusive, and leaves
		// the anchor. Anchor 2 with a click on 5 selects 2, 3, 4 and 5.
		if (shiftDown && mAnchorIndex >= 0) {
			mSelectedIndices.clear();
			int start = Math.min(mAnchorIndex, index);
			int end = Math.max(mAnchorIndex, index);
			for (int i = start; i <= end; i++) {
				mSelectedIndices.add(i);
			}
		} else if (ctrlDown) {
			if (mSelectedIndices.contains(index)) {
				// Set has no remove(int), so this removes the value, not a position. Deselecting
				// leaves the anchor where it was.
				mSelectedIndices.remove(index);
			} else {
				mSelectedIndices.add(index);
				mAnchorIndex = index;
			}
		} else {
			mSelectedIndices.clear();
			mSelectedIndices.add(index);
			mAnchorIndex = index;
		}

		updateSelectionAppearance();

		// Listeners hear only real changes.
		if (!oldSelection.equals(mSelectedIndices)) {
			fireSelectionChanged();
		}
	}

	private void updateSelectionAppearance() {
		for (int i = 0; i < mPanels.size(); i++) {
			JPanel panel = mPanels.get(i);
			boolean isSelected = mSelectedIndices.contains(i);

			// Update panel background
			panel.setBackground(isSelected ? mSelectionBackground : mBackground);
			// Without opacity the background colour would not be painted.
			panel.setOpaque(true);

			// Update foreground colours for text components
			updateComponentColors(panel, isSelected);
		}
	}

	private void updateComponentColors(JComponent component, boolean isSelected) {
		Color fg = isSelected ? mSelectionForeground : mForeground;

		// Update the component itself
		if (component.getForeground() != null) {
			component.setForeground(fg);
		}

		// Update all children
		for (Component child : component.getComponents()) {
			if (child instanceof JComponent) {
				updateComponentColors((JComponent) child, isSelected);
			}
		}
	}

	private void adjustSelectionIndicesForAdded(int insertIndex, int count) {
		Set<Integer> newSelection = new HashSet<>();
		for (Integer index : mSelectedIndices) {
			if (index >= insertIndex) {
				newSelection.add(index + count);
			} else {
				newSelection.add(index);
			}
		}
		mSelectedIndices = newSelection;

		// The anchor shifts by the same count: anchor 3 with 2 items inserted at 1 becomes 5.
		if (mAnchorIndex >= insertIndex) {
			mAnchorIndex += count;
		}
	}

	/**
	 * The content panel's children interleave panels with 1-pixel struts and end in glue, so its
	 * component index differs from the list index. The glue takes the spare height, keeping panels
	 * at the top.
	 */
	private void rebuildContentPanel() {
		mContentPanel.removeAll();
		for (int i = 0; i < mPanels.size(); i++) {
			mContentPanel.add(mPanels.get(i));
			// Add spacing between panels except after the last one
			if (i < mPanels.size() - 1) {
				mContentPanel.add(Box.createVerticalStrut(1));
			}
		}
		// Add glue to push panels to top
		mContentPanel.add(Box.createVerticalGlue());
	}

	/**
	 * Each handler captures its index when created, so every insert or removal must renumber all
	 * of them.
	 */
	private void setupAllSelectionListeners() {
		// Add new listeners with current indices
		for (int i = 0; i < mPanels.size(); i++) {
			final JPanel panel = mPanels.get(i);
			final int index = i;

			// Remove any existing mouse listeners first to avoid duplicates
			MouseListener[] listeners = panel.getMouseListeners();
			// Clearing first leaves exactly one handler per panel, however often this runs.
			for (MouseListener listener : listeners) {
				panel.removeMouseListener(listener);
			}

			// Add a single consolidated mouse listener that handles everything
			panel.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					handleSelection(index, e);
					// Forward to other listeners
					for (MouseAdapter adapter : getMouseAdapters()) {
						adapter.mousePressed(e);
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					// Forward to other listeners
					for (MouseAdapter adapter : getMouseAdapters()) {
						adapter.mouseReleased(e);
					}
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					// Forward to other listeners
					for (MouseAdapter adapter : getMouseAdapters()) {
						adapter.mouseClicked(e);
					}
				}
			});
		}
	}

	private void clearSelectionSilently() {
		mSelectedIndices.clear();
		mAnchorIndex = -1;
	}

	private void fireSelectionChanged() {
		// The event spans the lowest to the highest selected index, so {1, 4} reports 1..4.
		// An empty selection reports the whole list.
		int minIndex = mSelectedIndices.isEmpty() ? 0 :
				mSelectedIndices.stream().mapToInt(Integer::intValue).min().getAsInt();
		int maxIndex = mSelectedIndices.isEmpty() ? Math.max(0, mPanels.size() - 1) :
				mSelectedIndices.stream().mapToInt(Integer::intValue).max().getAsInt();

		ListSelectionEvent event = new ListSelectionEvent(this, minIndex, maxIndex, false);
		for (ListSelectionListener listener : mSelectionListeners) {
			listener.valueChanged(event);
		}
	}

	// Public API methods (similar to JList)

	public void setSelectedIndex(int index) {
		Set<Integer> oldSelection = new HashSet<>(mSelectedIndices);
		mSelectedIndices.clear();
		// A negative index clears the selection. The index is not checked against the model size.
		if (index >= 0) {
			mSelectedIndices.add(index);
			mAnchorIndex = index;
		}
		updateSelectionAppearance();

		if (!oldSelection.equals(mSelectedIndices)) {
			fireSelectionChanged();
		}
	}

	public int getSelectedIndex() {
		// HashSet order decides which index comes first. It is not specified to be the lowest.
		return mSelectedIndices.isEmpty() ? -1 : mSelectedIndices.iterator().next();
	}

	public int[] getSelectedIndices() {
		// Sorted ascending, unlike getSelectedIndex.
		return mSelectedIndices.stream().mapToInt(Integer::intValue).sorted().toArray();
	}

	public T getSelectedValue() {
		int index = getSelectedIndex();
		return (index >= 0 && index < mModel.getSize()) ? mModel.getElementAt(index) : null;
	}

	public List<T> getSelectedValues() {
		List<T> values = new ArrayList<>();
		for (int index : getSelectedIndices()) {
			if (index >= 0 && index < mModel.getSize()) {
				values.add(mModel.getElementAt(index));
			}
		}
		return values;
	}

	public void clearSelection() {
		if (!mSelectedIndices.isEmpty()) {
			mSelectedIndices.clear();
			mAnchorIndex = -1;
			updateSelectionAppearance();
			fireSelectionChanged();
		}
	}

	public void addListSelectionListener(ListSelectionListener listener) {
		mSelectionListeners.add(listener);
	}

	public void removeListSelectionListener(ListSelectionListener listener) {
		mSelectionListeners.remove(listener);
	}

	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		mBackground = bg;
		updateContentBackground();
	}

	private void updateContentBackground() {
		// Null until initializeComponent runs. Before then only the stored colour changes.
		if (mContentPanel != null) {
			mContentPanel.setBackground(mBackground);
			// Update existing panels
			updateSelectionAppearance();
		}
	}

	public void setSelectionBackground(Color bg) {
		mSelectionBackground = bg;
		updateSelectionAppearance();
	}

	public void setSelectionForeground(Color fg) {
		mSelectionForeground = fg;
		updateSelectionAppearance();
	}

	public Color getSelectionBackground() {
		return mSelectionBackground;
	}

	public Color getSelectionForeground() {
		return mSelectionForeground;
	}

	public JScrollPane getScrollPane() {
		return mScrollPane;
	}

	/**
	 * The point is in this component's coordinates, while panel bounds are in the content panel's.
	 * Points on the struts or below the last panel give -1.
	 */
	public int locationToIndex(Point location) {
		// Convert point to content panel coordinates
		Point contentPanelPoint = SwingUtilities.convertPoint(this, location, mContentPanel);

		// Simple search through panels
		for (int i = 0; i < mPanels.size(); i++) {
			JPanel panel = mPanels.get(i);
			if (panel.getBounds().contains(contentPanelPoint)) {
				return i;
			}
		}
		return -1;
	}

	public List<JPanel> getPanels() {
		// The list is copied, but the panels in it are the live ones.
		return new ArrayList<>(mPanels);
	}

	@Override
	public void updateThemeDesign() {
		// Update colours from UIManager in case theme changed
		mSelectionBackground = UIManager.getColor("List.selectionBackground");
		mSelectionForeground = UIManager.getColor("List.selectionForeground");
		mBackground = UIManager.getColor("List.background");
		mForeground = UIManager.getColor("List.foreground");

		// Update all panels
		for (JPanel panel : mPanels) {
			if (panel instanceof ThemeDesignUpdater) {
				((ThemeDesignUpdater) panel).updateThemeDesign();
			}
		}
		updateContentBackground();
	}
}
