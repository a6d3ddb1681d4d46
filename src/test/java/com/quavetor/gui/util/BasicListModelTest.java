/*
 * Checks that BasicListModel, used as a plain List, fires one ListDataEvent for each change, with
 * itself as the source and the exact index range it touched. The listener added in the constructor
 * writes each event as a type and range string.
 */
package com.quavetor.gui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;

class BasicListModelTest {

    /**
     * JUnit makes a new instance for each test, so the model and the event list start empty every
     * time.
     */
    private final BasicListModel<String> mModel = new BasicListModel<>();
    private final List<String> mEvents = new ArrayList<>();

    BasicListModelTest() {
        mModel.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                record("added", e);
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                record("removed", e);
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                record("changed", e);
            }
        });
    }

    private void record(String type, ListDataEvent e) {
        // Listeners such as SdpPersister read the model from the event source.
        assertSame(mModel, e.getSource());
        mEvents.add(type + " " + e.getIndex0() + "-" + e.getIndex1());
    }

    @Test
    void eachChangeReportsExactlyTheIndicesItTouched() {
        // Clearing an empty model fires nothing, so the first event recorded is added 0-1.
        mModel.clear();
        mModel.addAll(List.of("a", "b"));
        mModel.add("c");
        // Inserting at 1 gives a x b c. Setting index 0 gives y x b c, and removing index 2 takes
        // out b, leaving y x c.
        mModel.add(1, "x");
        mModel.set(0, "y");
        mModel.remove(2);
        // The model is compared with List.of, so equality goes by content.
        assertEquals(List.of("y", "x", "c"), mModel);
        // Clearing three items reports a single removed 0-2.
        mModel.clear();
        assertEquals(List.of("added 0-1", "added 2-2", "added 1-1", "changed 0-0", "removed 2-2", "removed 0-2"),
                mEvents);
    }
}
