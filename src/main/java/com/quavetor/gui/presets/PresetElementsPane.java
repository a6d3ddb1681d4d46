/*
 * Shows 19 preset-element checkboxes in a scrolling, decorated panel, with All and None buttons
 * beneath them, and reports selection changes to observers. Checkbox index e and bit e of every
 * BitSet passed in or out refer to the same element. Callers set which boxes are enabled and
 * ticked through the setters, and read the enabled and ticked sets back as new BitSets. Clicks on
 * checkboxes and buttons go through actionPerformed, which notifies observers only when a tick
 * actually changed. localise sets the title, button labels and checkbox labels from a resource
 * bundle.
 */
package com.quavetor.gui.presets;

import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.util.CustomRoundedPanelDecorator;
import com.quavetor.gui.util.ObservablePane;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.presets.IPresetConstants;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.BitSet;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class PresetElementsPane extends ObservablePane implements ActionListener, ILocalisable {
    private static final long serialVersionUID = 1L;

    /**
     * Fixed at 19 entries. Every loop in this class walks indices 0 to 18, so bits above 18 in a
     * BitSet argument are ignored.
     */
    private JCheckBox mCheckboxes[];
    private JButton mAllButton;
    private JButton mNoneButton;

    private ResourceBundle mBundle;

    private CustomRoundedPanelDecorator mElementsCustomRoundedPanelDecorator;

    /**
     * Chooses which resource key localise uses for the panel title. False gives the save-dialog
     * title.
     */
    private Boolean mIsThisUsedInApplyPreset;

    private GroupLayout mLayout;

    public PresetElementsPane(boolean isThisUsedInApplyPreset) {
        setLayout(new BorderLayout());

        mIsThisUsedInApplyPreset = isThisUsedInApplyPreset;

        JPanel elements = new JPanel(new GridBagLayout());
        elements.setBackground(UIManager.getColor("TitlePane.background"));
        elements.setBorder(new EmptyBorder(0, 12, 0, 12));
        // Each checkbox gets its own GridBag row e in column 0, fills horizontally with a 1 px
        // bottom gap, and sends its clicks to actionPerformed.
        mCheckboxes = new JCheckBox[19];
        for (int e = 0; e < 19; e++) {
            mCheckboxes[e] = new JCheckBox();
            mCheckboxes[e].addActionListener(this);
            mCheckboxes[e].setFocusable(false);
            SwingUtils.add(elements, mCheckboxes[e], 0, e, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0));
        }

        JPanel buttons = new JPanel();
        buttons.setBackground(UIManager.getColor("TitlePane.background"));
        buttons.setBorder(new EmptyBorder(10, 0, 32, 0));
        mAllButton = new JButton();
        mAllButton.addActionListener(this);
        mAllButton.putClientProperty("JComponent.minimumWidth", 0);
        buttons.add(mAllButton);
        mNoneButton = new JButton();
        mNoneButton.addActionListener(this);
        mNoneButton.putClientProperty("JComponent.minimumWidth", 0);
        buttons.add(mNoneButton);
        mLayout = new GroupLayout(buttons);
        buttons.setLayout(mLayout);
        mLayout.setHorizontalGroup(mLayout.createSequentialGroup().addComponent(mAllButton).addGap(8)
                .addComponent(mNoneButton));
        mLayout.setVerticalGroup(mLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(mAllButton)
                .addComponent(mNoneButton));
        // Gives both buttons the width of the wider one, so labels of different lengths still
        // produce equal buttons.
        mLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { mAllButton, mNoneButton });

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.setBackground(UIManager.getColor("TitlePane.background"));
        // Placing the grid at NORTH keeps the rows at their natural height at the top instead of
        // spreading them over a taller viewport.
        contentPanel.add(elements, BorderLayout.NORTH);
        JScrollPane elementsScrollPane = new JScrollPane(contentPanel);
        // With the scrollbar always shown, the content width stays the same whether or not the 19
        // rows overflow the 390 px height.
        elementsScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        elementsScrollPane.getViewport().setBorder(null);
        elementsScrollPane.setBorder(null);
        elementsScrollPane.setPreferredSize(new Dimension(390, 390));
        JScrollBar verticalScrollBar = elementsScrollPane.getVerticalScrollBar();
        verticalScrollBar.setUnitIncrement(UIManager.getInt("ScrollBar.unitIncrement"));
        // The decorator wraps the scroll pane and the buttons panel. It is the component added to
        // this pane and the one that receives the title in localise.
        mElementsCustomRoundedPanelDecorator = new CustomRoundedPanelDecorator(elementsScrollPane);
        mElementsCustomRoundedPanelDecorator.addButtonsPanel(buttons);

        add(mElementsCustomRoundedPanelDecorator, BorderLayout.CENTER);
    }

    /**
     * Set whether each preset element can be selected.
     *
     * @param elements
     *            a BitSet of enabled elements, or null to disable all checkboxes.
     */
    public void setEnabledElements(BitSet elements) {
        for (int e = 0; e < 19; e++) {
            // The tick state mirrors the enabled state, and earlier ticks are discarded. For
            // example, elements {0, 3} leaves boxes 0 and 3 enabled and ticked, and the other 17
            // disabled and unticked. Null disables and unticks all 19.
            mCheckboxes[e].setEnabled(elements != null ? elements.get(e) : false);
            mCheckboxes[e].setSelected(mCheckboxes[e].isEnabled());
        }
    }

    /**
     * Set whether all preset elements are selected.
     *
     * @param selected
     *            true to select all preset elements, false to deselect.
     */
    public void setSelectedElementsAll(boolean selected) {
        for (int e = 0; e < 19; e++) {
            // Ticks disabled boxes as well. setSelected fires no ActionEvent, so observers are not
            // notified.
            mCheckboxes[e].setSelected(selected);
        }
    }

    /**
     * Set which preset elements are selected.
     *
     * @param elements
     *            a BitSet of selected elements, or null to deselect all checkboxes.
     */
    public void setSelectedElements(BitSet elements) {
        for (int e = 0; e < 19; e++) {
            mCheckboxes[e].setSelected(elements != null ? elements.get(e) : false);
        }
    }

    /**
     * Get which preset elements can be selected.
     */
    public BitSet getEnabledElements() {
        // A fresh BitSet on each call, so callers may modify it freely.
        BitSet elements = new BitSet();
        for (int e = 0; e < 19; e++) {
            if (mCheckboxes[e].isEnabled()) {
                elements.set(e);
            }
        }
        return elements;
    }

    /**
     * Get which preset elements are selected.
     */
    public BitSet getSelectedElements() {
        BitSet elements = new BitSet();
        for (int e = 0; e < 19; e++) {
            if (mCheckboxes[e].isSelected()) {
                elements.set(e);
            }
        }
        return elements;
    }

    /**
     * Get how many preset elements are selected.
     */
    public int numSelectedElements() {
        int count = 0;
        for (int e = 0; e < 19; e++) {
            if (mCheckboxes[e].isSelected()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        boolean changes = false;
        if (ae.getSource() == mAllButton) {
            for (int e = 0; e < 19; e++) {
                // All ticks only boxes that are enabled and still unticked.
                if (mCheckboxes[e].isEnabled() && !mCheckboxes[e].isSelected()) {
                    mCheckboxes[e].setSelected(true);
                    changes = true;
                }
            }
        } else if (ae.getSource() == mNoneButton) {
            for (int e = 0; e < 19; e++) {
                // None clears every ticked box, including disabled ones.
                if (mCheckboxes[e].isSelected()) {
                    mCheckboxes[e].setSelected(false);
                    changes = true;
                }
            }
        } else {
            // The only other registered sources are the 19 checkboxes. Swing has already toggled
            // the clicked box, so this always counts as a change.
            changes = true;
        }
        // Nothing is sent when no tick changed, for example pressing All when every enabled box is
        // already ticked.
        if (changes) {
            notifyObservers(null);
        }
    }

    @Override
    public void localise(ResourceBundle bundle) {
        // A reference comparison, so passing the same bundle again does nothing.
        if (mBundle != bundle) {
            mBundle = bundle;

            if (mIsThisUsedInApplyPreset) {
                mElementsCustomRoundedPanelDecorator.addTitle(ResourceBundleUtils.getString(mBundle,
                        "preset.main.loadDialog.pane.presetElements.table.label"));
            } else {
                mElementsCustomRoundedPanelDecorator.addTitle(ResourceBundleUtils.getString(mBundle,
                        "presetSaveDialog.elements.border.title"));
            }
            mAllButton.setText(ResourceBundleUtils.getString(mBundle,
                    "preset.main.presetElements.pane.action.all.label.title"));
            mNoneButton.setText(ResourceBundleUtils.getString(mBundle,
                    "preset.main.presetElements.pane.action.none.label.title"));

            for (int idx = 0; idx < 19; idx++) {
                // Each label is looked up by element index, matching the bit numbering.
                mCheckboxes[idx].setText(IPresetConstants.getElementName(mBundle, idx));
            }
        }
    }
}
