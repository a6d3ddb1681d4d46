/*
 * Checks that a deregistration and a registration made after select(0) and before process(0) are
 * applied when process runs, leaving the selectables in the expected order.
 */
package com.quavetor.select;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Registrations and deregistrations made while a select is running. */
class SelectTest {

    /**
     * The stub's handle is 0 and its validator null, and toString returns the name so that failed
     * list assertions are readable.
     */
    private static ISelectable selectable(String name) {
        return new ISelectable() {
            public String getSelectableName() { return name; }
            public long getSelectableHandle() { return 0; }
            public ISelectableValidator getValidator() { return null; }
            public String toString() { return name; }
        };
    }

    @Test
    void fullSelectSwapsASelectableQueuedDuringTheSelect() throws Exception {
        Select select = new Select(0, 2);
        ISelectable first = selectable("first"), second = selectable("second"), third = selectable("third");
        select.registerSelectable(first);
        select.registerSelectable(second);

        select.select(0);
        select.deregisterSelectable(first);
        select.registerSelectable(third);
        // process runs on the AWT event thread, and invokeAndWait blocks until it has finished, so
        // the assertion sees its result.
        EventQueue.invokeAndWait(() -> select.process(0));

        // first is gone and third follows second.
        assertEquals(List.of(second, third), List.of(select.getSelectables()));
        select.dispose();
    }
}
