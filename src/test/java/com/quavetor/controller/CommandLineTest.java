/*
 * Each test launches DanteController in a separate JVM through SimulatedNetworkRun.jvm, with the
 * temporary folder passed in so relative file names resolve there, and checks the exit code and
 * standard error.
 */
package com.quavetor.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.presets.IPresetConstants;
import com.quavetor.presets.NetworkPreset;
import com.quavetor.presets.PresetUtils;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program started from the command line in a process of its own, for the options that end it. */
class CommandLineTest {

    @TempDir
    Path mDir;

    private String mErr;

    /** Starts the program with these arguments, waits for it to end and returns its exit code. */
    private int run(String... args) throws Exception {
        // These version properties give the printed version 4.2.1.7.
        Process process = SimulatedNetworkRun.jvm(mDir, DanteController.class, List.of(
                "-Ddc.version.major=4", "-Ddc.version.minor=2", "-Ddc.version.bugfix=1", "-Ddc.version.rc=7"), args).start();
        // Closing its standard input means the child sees end of input at once.
        process.getOutputStream().close();
        // Standard error is read to its end before waiting, so the child cannot stall on a full
        // pipe.
        mErr = new String(process.getErrorStream().readAllBytes());
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return process.exitValue();
    }

    @Test
    void versionIsPrintedFromTheVersionProperties() throws Exception {
        assertEquals(0, run("-v"));
        assertTrue(mErr.contains("Dante Controller version 4.2.1.7"), mErr);
    }

    @Test
    void legacyPresetIsConvertedToAPresetFile() throws Exception {
        // A version 1.0.0 network file with one device, one subscribed receive channel and one
        // labelled transmit channel.
        Files.writeString(mDir.resolve("old.preset"), String.join("\n",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
                "<network version=\"1.0.0\">",
                "  <device>",
                "    <name>Console</name>",
                "    <rxchannel><name>Input 1</name><subscription>Mic 1@Stage-Box</subscription></rxchannel>",
                "    <txchannel><label>Main L</label></txchannel>",
                "    <txflows><txflow>1</txflow></txflows>",
                "  </device>",
                "</network>"));

        // The option is given in capitals here and in lower case below; both reach the conversion.
        assertEquals(0, run("-CONVERT", "old.preset", "new.xml"), mErr);

        Path converted = mDir.resolve("new.xml");
        assertEquals(IPresetConstants.PRESET_VERSION_2_1_0, PresetUtils.getPresetVersion(converted.toFile()));
        NetworkPreset preset = PresetUtils.loadPreset(new FileInputStream(converted.toFile()));
        // Mic 1@Stage-Box is split so the part after @ becomes the subscribed device.
        assertEquals("Stage-Box", preset.getDevices().get(0).getRxChannels().get(0).getSubscribedDevice());
        assertEquals("Main L", preset.getDevices().get(0).getTxChannels().get(0).getLabels().get(0));
    }

    @Test
    void onlyVersionOneFilesAreConverted() throws Exception {
        // A 3.0.0 file is refused with exit code 1, and the existing output file keeps its
        // contents.
        Files.writeString(mDir.resolve("current.xml"), "<preset version=\"3.0.0\"/>");
        Files.writeString(mDir.resolve("new.xml"), "kept");

        assertEquals(1, run("-convert", "current.xml", "new.xml"));
        assertTrue(mErr.contains("is not a legacy preset file"), mErr);
        assertEquals("kept", Files.readString(mDir.resolve("new.xml")));
    }
}
