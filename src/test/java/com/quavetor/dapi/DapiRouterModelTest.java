/*
 * Checks that DapiRouterModel reads the manual unicast receive port range from two properties in
 * element group 5, keeping the minimum and the maximum apart.
 */
package com.quavetor.dapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quavetor.util.Version;

import org.junit.jupiter.api.Test;

/** The device properties of a router model, as the library reports them. */
class DapiRouterModelTest {

    @Test
    void manualUnicastReceivePortRangeKeepsBothEnds() {
        DapiRouterModel model = new DapiRouterModel(null, null);
        // The version is 1.0.0, with one false flag and eight zero ints.
        model.setCapabilities(new Version(1, 0, 0), new boolean[1], new int[8]);
        ((DapiRouterModel.Property) model.getElements(5)[6]).update(true, 14336L);
        ((DapiRouterModel.Property) model.getElements(5)[7]).update(true, 14600L);
        // The properties are updated directly, so the model only re-reads group 5 when told here.
        model.onElementsUpdated(5);

        assertEquals(14336, model.getMinManualUnicastReceivePort());
        assertEquals(14600, model.getMaxManualUnicastReceivePort());
    }
}
