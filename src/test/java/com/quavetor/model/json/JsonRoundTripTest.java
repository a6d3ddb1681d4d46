package com.quavetor.model.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class JsonRoundTripTest
{
    private static final String DEVICE_TEXT = "{\"name\":\"Stage-Box \\\"A\\\"\\n\\t\\u0001/\\\\\","
            + "\"ids\":[1,-2.5,1.5e3,true,false,null],"
            + "\"media\":{\"audio\":{\"txChannels\":[{\"name\":\"01\"},{\"name\":\"02\"}]}},"
            + "\"empty\":{},\"none\":[]}";

    @Test
    void textReadByParserAndWrittenBackKeepsTheSameStructure() throws Exception
    {
        JsonElement parsed = JsonParser.parse(DEVICE_TEXT);
        String written = parsed.toString();
        JsonElement reread = JsonParser.parse(written);

        assertEquals(parsed, reread);
        assertEquals("Stage-Box \"A\"\n\t\u0001/\\", reread.asObject().get("name").asString().getValue());
        assertEquals(1500, reread.asObject().get("ids").asArray().get(2).asNumber().asInteger());
        assertTrue(reread.asObject().get("ids").asArray().get(5).isNull());
        assertEquals("02", JsonUtil.asString(JsonUtil.getElementAtPath(reread,
                Arrays.asList("media", "audio", "txChannels", "1", "name"))));
    }

    @Test
    void assignFromFiresOnlyForValuesThatDiffer() throws Exception
    {
        JsonObject model = JsonParser.parse(DEVICE_TEXT).asObject();
        List<JsonUpdateEvent> events = new ArrayList<>();
        model.addJsonUpdateListener(events::add);

        model.assignFrom(JsonParser.parse(DEVICE_TEXT).asObject());
        assertTrue(events.isEmpty());

        model.assignFrom(JsonParser.parse(DEVICE_TEXT.replace("\"01\"", "\"Mic 1\"")).asObject());
        assertEquals(1, events.size());
        assertEquals(Arrays.asList("media", "audio", "txChannels", "0", "name"), events.get(0).getPath());
    }

    @Test
    void assignFromTakesAValueOfAnotherKindAsItsOwnCopy() throws Exception
    {
        JsonObject model = JsonParser.parse("{\"clocking\":null,\"name\":\"A\"}").asObject();
        JsonObject update = JsonParser.parse("{\"clocking\":{\"domain\":1},\"name\":\"A\"}").asObject();

        model.assignFrom(update);
        update.get("clocking").asObject().put("domain", JsonUtil.toJson(2));

        assertEquals(JsonParser.parse("{\"clocking\":{\"domain\":1},\"name\":\"A\"}"), model);
    }

    @Test
    void twoCopiesReplayingOneSetEachTakeTheirOwnValue() throws Exception
    {
        JsonObject model = new JsonObject();
        JsonObject first = new JsonObject();
        JsonObject second = new JsonObject();
        model.addJsonUpdateListener(first::processUpdate);
        model.addJsonUpdateListener(second::processUpdate);

        model.put("clocking", JsonParser.parse("{\"domain\":1}"));
        first.get("clocking").asObject().put("domain", JsonUtil.toJson(2));
        model.put("flows", new JsonArray());
        model.get("flows").asArray().add(0, JsonParser.parse("{\"id\":1}"));

        assertEquals(JsonParser.parse("{\"clocking\":{\"domain\":1},\"flows\":[{\"id\":1}]}"), second);
    }

    @Test
    void numbersAreWrittenWithAPointWhateverTheLocale() throws Exception
    {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try
        {
            String written = JsonParser.parse("{\"latency\":2.5,\"port\":4440}").toString();
            assertEquals(JsonParser.parse("{\"latency\":2.5,\"port\":4440}"), JsonParser.parse(written));
        }
        finally
        {
            Locale.setDefault(saved);
        }
    }

    @Test
    void pathsReachObjectKeysAndArrayIndices() throws Exception
    {
        JsonElement root = JsonParser.parse("{\"dnsServers\":[\"10.0.0.1\"],\"n\":5}");

        assertSame(root, JsonUtil.getElementAtPath(root, List.of()));
        assertEquals("10.0.0.1", JsonUtil.asString(JsonUtil.getElementAtPath(root, List.of("dnsServers", "0"))));
        assertNull(JsonUtil.getElementAtPath(root, List.of("dnsServers", "1")));
        assertNull(JsonUtil.getElementAtPath(root, List.of("dnsServers", "x")));
        assertNull(JsonUtil.getElementAtPath(root, List.of("n", "value")));
        assertNull(JsonUtil.getElementAtPath(root, List.of("missing", "value")));
    }

    @Test
    void setCreatesMissingObjectsAndStoresTheGivenInstance() throws Exception
    {
        JsonElement root = JsonParser.parse("{\"media\":{},\"list\":[1]}");
        JsonArray channels = new JsonArray();

        JsonUtil.setElementAtPath(root, List.of("media", "audio", "txChannels"), channels);
        JsonUtil.setElementAtPath(root, List.of("list", "1"), JsonUtil.toJson(2));
        JsonUtil.setElementAtPath(root, List.of("list", "0"), JsonUtil.toJson(0));

        assertSame(channels, JsonUtil.getElementAtPath(root, List.of("media", "audio", "txChannels")));
        assertEquals(JsonParser.parse("[0,2]"), root.asObject().get("list"));
    }

    @Test
    void eraseRemovesKeyOrIndexAndIgnoresWhatIsAbsent() throws Exception
    {
        JsonObject root = JsonParser.parse("{\"a\":{\"b\":1,\"c\":2},\"list\":[1,2,3]}").asObject();
        List<JsonUpdateEvent> events = new ArrayList<>();
        root.addJsonUpdateListener(events::add);

        JsonUtil.eraseElementAtPath(root, List.of("a", "missing"));
        JsonUtil.eraseElementAtPath(root, List.of("nothing", "here"));
        JsonUtil.eraseElementAtPath(root, List.of("list", "7"));
        assertTrue(events.isEmpty());

        JsonUtil.eraseElementAtPath(root, List.of("a", "b"));
        JsonUtil.eraseElementAtPath(root, List.of("list", "0"));
        assertEquals(JsonParser.parse("{\"a\":{\"c\":2},\"list\":[2,3]}"), root);
    }

    @Test
    void lenientReadersGiveTheDefaultForMissingOrOtherKinds() throws Exception
    {
        JsonObject obj = JsonParser.parse("{\"n\":300,\"s\":\"x\",\"b\":true}").asObject();

        assertEquals(300, JsonUtil.asInteger(obj.get("n"), -1));
        assertEquals(-1, JsonUtil.asInteger(obj.get("s"), -1));
        assertNull(JsonUtil.asInteger(obj.get("missing")));
        assertEquals((byte)44, JsonUtil.asByte(obj.get("n"), (byte)0));
        assertEquals("_DFLT", JsonUtil.asString(obj.get("n"), "_DFLT"));
        assertNull(JsonUtil.asBoolean(obj.get("s")));
        assertFalse(JsonUtil.asBoolean(null, false));
        assertNull(JsonUtil.asArray(obj));
    }
}
