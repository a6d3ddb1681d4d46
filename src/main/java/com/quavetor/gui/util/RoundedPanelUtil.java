package com.quavetor.gui.util;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public class RoundedPanelUtil {
	/**
	 * Creates a RoundedPanel with a standard scrollbar at the right
	 * 
	 * @param component Component to scroll
	 * @return The panel
	 */
	public static JPanel createRoundedPanelWithScrollbar(JComponent component) {
		// The border is set in updateUI so it comes back after a look-and-feel change.
		RoundedPanel panel = new RoundedPanel() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void updateUI() {
				super.updateUI();
				setBorder(new ScrollBarExtensionBorder());
			}
		};
		
		panel.setLayout(new BorderLayout());
		panel.add(component, BorderLayout.CENTER);
		
		// With a component from createScrollPaneForComponent, the 16px right margin comes from the
		// viewport border, so right padding is 0.
		panel.setPadding(new Insets(16, 16, 16, 0));

		return panel;
	}
	
	/**
	 * Creates a RoundedPanel containing a scroll pane containing the given component, with
	 * a scrollbar at the right, and inset with a margin where it would be expected.
	 * 
	 * @param component Component to scroll
	 * @return The panel
	 */
	public static JPanel createRoundedScrollPanel(JComponent component) {
		component = createScrollPaneForComponent(component);
		return createRoundedPanelWithScrollbar(component);
	}
	
	/**
	 * Creates a RoundedPanel containing a scroll pane containing the given component, with
	 * a scrollbar at the right, and inset with a margin where it would be expected.
	 * The component is decorated with the given title.
	 * 
	 * @param title Title string.
	 * @param component Component to scroll
	 * @return The panel
	 */
	public static CustomRoundedPanelDecorator createRoundedScrollPanelWithTitle(String title, JComponent component) {
		component = createScrollPaneForComponent(component);
		
		CustomRoundedPanelDecorator panel = new CustomRoundedPanelDecorator(component);
		// Same padding as createRoundedPanelWithScrollbar.
		panel.setPadding(new Insets(16, 16, 16, 0));
		panel.addTitle(title);

		return panel;
	}
	
	/**
	 * Creates a RoundedPanel containing a scroll pane containing the given component, with
	 * a scrollbar at the right, and inset with a margin where it would be expected.
	 * The component is decorated with the given component, e.g., a table header
	 * 
	 * @param title Component to place in the title area.
	 * @param component Component to scroll
	 * @return The panel
	 */
	public static CustomRoundedPanelDecorator createRoundedScrollPanelWithTitle(JComponent title, JComponent component) {
		component = createScrollPaneForComponent(component);

		CustomRoundedPanelDecorator panel = new CustomRoundedPanelDecorator(component);
		panel.setPadding(new Insets(16, 16, 16, 0));
		panel.addTitle(title);

		return panel;
	}

	
	/**
	 * Creates a JScrollPane containing the given component, with
	 * a scrollbar at the right, and inset with a margin where it would be expected.
	 * Tables are returned in a box together with their header.
	 * 
	 * @param component Component to scroll
	 * @return The scrolling component
	 */
	public static JComponent createScrollPaneForComponent(JComponent component) {
		JComponent scrollWrapper = component;
		
		// Background and scroll step are applied in updateUI so they follow look-and-feel changes.
		JScrollPane scrollPane = new JScrollPane(component) {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void updateUI() {
				super.updateUI();
				setBackground(UIManager.getColor("TitlePane.background"));
				JScrollBar scrollBar = getVerticalScrollBar();
				scrollBar.setUnitIncrement(UIManager.getInt("ScrollBar.unitIncrement"));
			}
		};
		// Content must fit the width. Only text areas get a horizontal scrollbar below.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getViewport().setBorder(null);
		// Leaves a 16px gap between the content and the vertical scrollbar.
		scrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 16));
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setOpaque(false);
		
		scrollWrapper = scrollPane; 
		
		if (component instanceof JTextArea) {
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		} else if (component instanceof JTable) {
			JTable table = (JTable)component;
			
			JTableHeader header = table.getTableHeader();
			
			// Replaces the look-and-feel header renderer with a plain one.
			header.setDefaultRenderer(new DefaultTableCellRenderer());
			// Matches the viewport's 16px right gap so the header columns line up with the table
			// body.
			header.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 16));
			
			// For a table, the caller gets this box with the header above the scroll pane, not the
			// scroll pane itself.
			Box wrapperBox = new Box(BoxLayout.Y_AXIS);
			wrapperBox.add(header);
			wrapperBox.add(scrollPane);
			wrapperBox.setBorder(new EmptyBorder(0, 0, 0, 0));
			wrapperBox.setOpaque(false);
            scrollWrapper = wrapperBox;
		}
		
		return scrollWrapper;
	}
}
