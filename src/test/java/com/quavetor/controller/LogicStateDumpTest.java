/*
 * Builds a LogicDebugPane on the event thread, joins it to the shared run's logic, presses its
 * Update button, and reads the pane's text. The checks look for particular lines of the indented
 * dump and make sure that no entry is printed as null.
 */
package com.quavetor.controller;

import com.quavetor.gui.controller.LogicDebugPane;

import java.awt.Component;
import java.awt.Container;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The logic dump of the debug tab, made by its Update button as the main window joins it to the logic. */
class LogicStateDumpTest {

    /**
     * Depth-first search that checks c itself before its children and returns the first match in
     * that order, or null when nothing matches.
     */
    private static <T> T find(Component c, Class<T> type, Predicate<T> which) {
        if (type.isInstance(c) && which.test(type.cast(c))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, which);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void updateDumpsEveryLogicWithoutTheSharedClientThatDoesNotExist() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        String dump = onEdt(() -> {
            LogicDebugPane pane = new LogicDebugPane();
            pane.setLogic(run.mLogic);
            // doClick runs the button's listeners before it returns, so the text read on the next
            // line already holds the dump.
            find(pane, AbstractButton.class, b -> "Update".equals(b.getText())).doClick();
            return find(pane, JTextComponent.class, t -> true).getText();
        });
        // The indentation matters: two spaces for the group and four for the client logic it
        // holds.
        assertTrue(dump.contains("  CmmClientsLogic\n    CmmClientLogic state=Active\n"), dump);
        assertTrue(dump.contains("    AddressErrorLogic\n"), dump);
        assertTrue(dump.contains("Stage-Box.Conmon state=Ready"), dump);
        // An active router lists its component update handlers, none of them missing.
        assertTrue(dump.contains("Stage-Box.Logic.UpdateTxChannels state="), dump);
        // Any entry printed as null would end a line with " null", so this catches a missing logic
        // anywhere in the dump.
        assertFalse(dump.contains(" null\n"), dump);
    }
}
