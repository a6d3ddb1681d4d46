/*
 * Checks that WrapLayout works out a preferred size before the panel has any width by wrapping at
 * the parent's width, and that doLayout then places components in the same rows.
 */
package com.quavetor.gui.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class WrapLayoutTest {

    @Test
    void growsDownwardInRowsThatMatchTheLaidOutOnes() {
        JPanel parent = new JPanel(null);
        parent.setSize(250, 500);
        JPanel panel = new JPanel(new WrapLayout(FlowLayout.CENTER, 8, 8));
        parent.add(panel);
        for (int i = 0; i < 3; i++) {
            panel.add(Box.createRigidArea(new Dimension(100, 40)));
        }

        // The panel has no width yet, so its rows wrap at the parent's 250 pixels: two rows.
        Dimension size = panel.getPreferredSize();
        // 8+100+8+100+8 = 224 fits in 250, but a third area would need 332, so there are two rows:
        // 8+40+8+40+8 = 104 high.
        assertEquals(new Dimension(8 + 100 + 8 + 100 + 8, 8 + 40 + 8 + 40 + 8), size);

        panel.setSize(size);
        panel.doLayout();
        // The third area starts the second row, one row and two gaps down: 8+40+8 = 56.
        assertEquals(8 + 40 + 8, panel.getComponent(2).getY());
    }
}
