/*
 * Uses GroupLayout to place a label and a combo box side by side, with an optional text component
 * below, centred horizontally in the container.
 */
package com.quavetor.gui.conmon;

import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class Layouts {

    /**
     * The combo box is held at its preferred width. Gaps that stretch from 0 to Short.MAX_VALUE on
     * both sides take up the spare width, which keeps the group centred. Vertically, the label and
     * combo share a row, and a non-null textComponent sits beneath it. When centered is true, the
     * label and combo are linked to the same width.
     */
    public static void layoutAsLabelledComboBox(final JComponent container, final JComponent labelComponent,
            final JComboBox<?> fieldComponent, final JComponent textComponent,
            final boolean centered) {
        final GroupLayout layout = new GroupLayout(container);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        container.setLayout(layout);
        final GroupLayout.ParallelGroup horizontalGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER).addGroup(
                layout.createSequentialGroup().addComponent(labelComponent).addComponent(fieldComponent,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        if (textComponent != null) {
            horizontalGroup.addComponent(textComponent);
        }
        layout.setHorizontalGroup(layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE).addGroup(horizontalGroup)
                .addGap(0, 0, Short.MAX_VALUE));
        final GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(labelComponent)
                        .addComponent(fieldComponent));
        if (textComponent != null) {
            verticalGroup.addComponent(textComponent);
        }
        layout.setVerticalGroup(verticalGroup);
        if (centered) {
            layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { fieldComponent, labelComponent });
        }
    }
}
