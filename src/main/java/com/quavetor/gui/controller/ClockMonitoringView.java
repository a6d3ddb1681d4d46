/*
 * Cuts the general notifications view down for the clock monitoring window. After the base view is
 * built, its key bindings, buttons and combo box are removed, a row filter built from (1, 1) is
 * installed on the inherited table, and the table's colour scheme is switched on. Localisation is
 * left entirely to the base view.
 */
package com.quavetor.gui.controller;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.gui.filter.IRowFilter;
import com.quavetor.gui.themes.ThemedImage;

import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

public class ClockMonitoringView extends NotificationsView {

    private static final long serialVersionUID = 1L;
    private IRowFilter mRowFilter;

    public ClockMonitoringView(ThemedImage[] severityIcons,ControllerApplication application, JFrame parent) {
        super(severityIcons,application, parent);

        setBorder(new MatteBorder(1, 0, 0, 0, UIManager.getColor("GridBorder")));
        removeKeyBindings();
        removeAllButtons();
        removeComboxBox();

        mRowFilter = new IRowFilter(1, 1);
        mNotificationsTable.setRowFilter(mRowFilter);
        mNotificationsTable.applyColorScheme(true);
    }

    @Override
    public void localise(ResourceBundle bundle) {
        super.localise(bundle);
    }
}
