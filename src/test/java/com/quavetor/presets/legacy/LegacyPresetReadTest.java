/*
 * Writes version 1.0.0 preset XML into a temporary directory, reads it with
 * LegacyPresetFileHandler and converts the result with LegacyUtils.convert, as loading a preset
 * does. The tests check which faulty parts are left out of the converted NetworkPreset while being
 * recorded in the legacy preset's error list. They also check which faults make reading or
 * conversion throw QuavetorException, and that a file the handler writes reads back. JUnit
 * supplies mDir as a temporary directory, so the tests need no cleanup.
 */
package com.quavetor.presets.legacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quavetor.exception.QuavetorException;
import com.quavetor.presets.DevicePreset;
import com.quavetor.presets.MediaTypePreset;
import com.quavetor.presets.NetworkPreset;
import com.quavetor.presets.PresetUtils;
import com.quavetor.util.Version;
import com.quavetor.router.DanteSubscription;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading a version 1.0.0 preset file and converting it, as the load-preset action does. */
class LegacyPresetReadTest {

    @TempDir
    Path mDir;

    /**
     * Wraps the device fragments, joined with no separator, in a single network element marked
     * version 1.0.0. It writes them to old.preset and returns what the handler reads back; with no
     * fragments the network element is empty.
     */
    private LegacyNetworkPreset read(String... devices) throws Exception {
        File file = mDir.resolve("old.preset").toFile();
        Files.writeString(file.toPath(), "<network version=\"1.0.0\">" + String.join("", devices) + "</network>");
        return new LegacyPresetFileHandler(null).read(file);
    }

    @Test
    void bothSubscriptionFormsAreReadAndFaultyPartsAreLeftOut() throws Exception {
        // The named device has three receive channels: a nested subscription, one in
        // channel@device form and one with an empty device name. It also has a transmit channel
        // whose empty label sits between two others, and two flows, of which "1,x" does not parse.
        // The second device has no name.
        LegacyNetworkPreset legacy = read(
                "<device><name>Console</name>"
                + "<rxchannel><name>Input 1</name><subscription><channame>Mic 1</channame><devname>Stage-Box</devname></subscription></rxchannel>"
                + "<rxchannel><name>Input 2</name><subscription>Mic 2@Stage-Box</subscription></rxchannel>"
                + "<rxchannel><name>Input 3</name><subscription><devname></devname></subscription></rxchannel>"
                + "<txchannel><label>Main L</label><label></label><label>Left</label></txchannel>"
                + "<txflows><txflow>1,x</txflow><txflow>1</txflow></txflows></device>",
                "<device><rxchannel><name>Input 1</name></rxchannel></device>");

        NetworkPreset preset = LegacyUtils.convert(legacy);

        assertEquals(1, preset.getDevices().size(), "the device without a name is left out");
        DevicePreset console = preset.getDevices().get(0);
        assertEquals("Mic 1", console.getRxChannels().get(0).getSubscribedChannel());
        assertEquals("Stage-Box", console.getRxChannels().get(0).getSubscribedDevice());
        assertEquals("Mic 2", console.getRxChannels().get(1).getSubscribedChannel());
        // An empty devname element converts to a null subscribed device, not to an empty string.
        assertNull(console.getRxChannels().get(2).getSubscribedDevice());
        assertEquals(List.of("Main L", "Left"), console.getTxChannels().get(0).getLabels());
        assertEquals(1, console.getTxFlows().size(), "the flow that does not parse is left out");
        assertEquals(MediaTypePreset.AUDIO, console.getTxFlows().get(0).getMediaType());
        // Exactly two errors are expected, so neither the nameless device nor the empty device
        // name adds one.
        assertEquals(2, legacy.getErrors().size(), "the empty label and the bad flow are recorded");
    }

    @Test
    void subscriptionWithoutSeparatorIsRecordedAndTheRestLoads() throws Exception {
        // "Mic 1" has neither an '@' separator nor nested elements, so the first device's
        // subscription is faulty while the second device is sound.
        LegacyNetworkPreset legacy = read(
                "<device><name>Console</name><rxchannel><name>Input 1</name><subscription>Mic 1</subscription></rxchannel></device>",
                "<device><name>Amp</name><rxchannel><name>Input 1</name></rxchannel></device>");
        assertEquals(2, LegacyUtils.convert(legacy).getDevices().size());
        assertEquals(1, legacy.getErrors().size(), "the subscription without '@' is recorded");
    }

    @Test
    void fileWrittenByTheHandlerReadsBack() throws Exception {
        // The channel and device constructors' results are not kept; the read-back below finds the
        // channel under device 0, so each constructor attaches itself to the parent it is given.
        LegacyNetworkPreset saved = new LegacyNetworkPreset();
        new LegacyRxChannelPreset(new LegacyDevicePreset(saved, "Console"), "Input 1", new DanteSubscription("Mic 1", "Stage-Box"));
        File file = mDir.resolve("saved.preset").toFile();
        new LegacyPresetFileHandler(null).write(saved, file);

        assertEquals(new Version(1, 0, 0), PresetUtils.getPresetVersion(file), "the load action reads the version first");
        LegacyNetworkPreset legacy = new LegacyPresetFileHandler(null).read(file);
        assertEquals("Mic 1", LegacyUtils.convert(legacy).getDevices().get(0).getRxChannels().get(0).getSubscribedChannel());
    }

    @Test
    void convertedFlowsKeepTheirIds() throws Exception {
        // Of the texts "1", "x" and "2", only "x" fails to parse. The remaining flows get ids 1
        // and 3, which follow their positions in the file (0 and 2 plus one) rather than their
        // text, since "2" ends up with id 3.
        LegacyNetworkPreset legacy = read("<device><name>Console</name><txflows><txflow>1</txflow><txflow>x</txflow><txflow>2</txflow></txflows></device>");
        DevicePreset console = LegacyUtils.convert(legacy).getDevices().get(0);
        assertEquals(1, console.getTxFlows().get(0).getDanteId());
        assertEquals(3, console.getTxFlows().get(1).getDanteId(), "the flow that does not parse still uses up id 2");
    }

    @Test
    void fileWithoutNetworkElementIsReportedAsInvalid() throws Exception {
        File file = mDir.resolve("other.preset").toFile();
        // The root element is preset rather than network, so reading fails even though the device
        // inside is well formed.
        Files.writeString(file.toPath(), "<preset><device><name>Console</name></device></preset>");
        assertThrows(QuavetorException.class, () -> new LegacyPresetFileHandler(null).read(file));
    }

    @Test
    void flowWithoutChannelsStopsTheConversion() throws Exception {
        // Unlike the unparsable "1,x", which is only recorded, an empty txflow makes convert
        // throw.
        LegacyNetworkPreset legacy = read("<device><name>Console</name><txflows><txflow></txflow></txflows></device>");
        assertThrows(QuavetorException.class, () -> LegacyUtils.convert(legacy));
    }
}
