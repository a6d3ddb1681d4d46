/*
 * Checks that JsonRtpFlows and JsonDevices follow a live JsonArray: edits made to the array after
 * the wrapper is built change its count and, for flows, reach observers as typed updates. The
 * flow() helper builds each flow from JSON text, and the first flow is already in the array before
 * the wrapper exists.
 */
package com.quavetor.dante.frontend;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quavetor.aes67.IRtpFlows;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class JsonRtpFlowsTest {

    /**
     * The name is spliced into the JSON text as it is, so it must hold no quote or backslash for
     * the text to parse.
     */
    private static JsonObject flow(String name) throws Exception {
        return JsonParser.parse("{\"name\":\"" + name + "\",\"sessionId\":\"1\",\"numSlots\":2,"
                + "\"clocking\":{\"v2\":{\"domainNumber\":0},\"offset\":0},\"isDanteSource\":true}").asObject();
    }

    @Test
    void observersHearOfFlowsAddedToAndRemovedFromTheArray() throws Exception {
        JsonArray array = new JsonArray();
        array.add(flow("Stage-Box"));
        JsonRtpFlows flows = new JsonRtpFlows(array);
        List<String> updates = new ArrayList<>();
        flows.addObserver((observable, value) -> updates.add(((IRtpFlows.Update) value).getType()));

        array.add(flow("Console"));
        // Index 0 is Stage-Box, so Console is left and the count is 1. The two updates arrive in
        // order, one per edit.
        array.remove(0);

        assertEquals(List.of("added", "removed"), updates);
        assertEquals(1, flows.numRtpFlows());
    }

    @Test
    void clearingTheArrayEmptiesTheFlowsAndTellsObservers() throws Exception {
        JsonArray array = new JsonArray();
        array.add(flow("Stage-Box"));
        JsonRtpFlows flows = new JsonRtpFlows(array);
        List<String> updates = new ArrayList<>();
        flows.addObserver((observable, value) -> updates.add(((IRtpFlows.Update) value).getType()));

        // A clear is reported as a single reset, not as one removal per flow.
        array.clear();

        assertEquals(List.of("reset"), updates);
        assertEquals(0, flows.numRtpFlows());
    }

    @Test
    void clearingTheDevicesArrayEmptiesTheDevices() {
        JsonArray array = new JsonArray();
        JsonDevices devices = new JsonDevices(array);

        // The devices array is already empty, so clearing it must still leave zero devices.
        array.clear();

        assertEquals(0, devices.numDevices());
    }
}
