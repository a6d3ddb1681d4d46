/*
 * Checks copy on two conmon components. A clock copy must keep its port state after the source
 * port changes later. Copying a SwitchVlan that has no configs must give an empty list, which also
 * rules out null.
 */
package com.quavetor.conmon.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.conmon.model.clock.Port;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Conmon components as DefaultConmonModel copies them from another device's model. */
class ConmonComponentCopyTest {

    @Test
    void copiedClockKeepsItsPortStateWhenTheSourcePortChanges() {
        Clock source = new Clock(null);
        Port port = new Port();
        port.setState(3);
        source.setPorts(List.of(port));

        Clock copy = new Clock(null);
        copy.copy(source);
        // The state changes only after copying, so the copy still reads 3 only if it does not
        // share this Port object.
        port.setState(5);

        assertEquals(3, copy.getPorts().get(0).getState());
    }

    @Test
    void switchVlanWithoutConfigsListsNone() {
        SwitchVlan copy = new SwitchVlan(null);
        copy.copy(new SwitchVlan(null));

        assertTrue(copy.getSwitchVlanConfigs().isEmpty());
    }
}
