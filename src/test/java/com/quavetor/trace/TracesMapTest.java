/*
 * Checks that when the traces feeding a TracesMap change, the map rebuilds its groups and the
 * earlier group stops observing the source traces.
 */
package com.quavetor.trace;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.util.IObserver;

import org.junit.jupiter.api.Test;

/** Grouping the traces of a graph. */
class TracesMapTest {

    @Test
    void regroupDetachesTheEarlierGroups() {
        // A group named "all" with no maximum value.
        TracesMap.IGroup group = new TracesMap.IGroup() {
            public String getName() { return "all"; }
            public Long getMaxValue() { return null; }
        };
        DefaultTraces all = new DefaultTraces("all");
        all.setLimits(10, 0, 100);
        all.updateTraces(new Object[] { "a", "b" });
        TracesMap map = new TracesMap();
        // The filter puts every trace in the same group, so index 0 is that single group.
        map.setFilter(trace -> group);
        map.setTraces(all);
        ITraces earlier = map.tracesAtIndex(0);

        // A third trace changes the source and makes the map regroup.
        all.updateTraces(new Object[] { "a", "b", "c" });

        // The cast relies on the grouped traces being observers of the source.
        assertFalse(all.hasObserver((IObserver) earlier));
        assertTrue(all.hasObserver((IObserver) map.tracesAtIndex(0)));
    }
}
