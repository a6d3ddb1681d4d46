package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.field;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * One setting names the simulated network's file: the gateway the running program starts answers
 * from the file that -Dstandin.network names.
 */
class NetworkFileTest {

    @Test
    void gatewayStartedByTheProgramReadsTheSameNetworkFile() throws Exception {
        SimulatedNetworkRun.useNetwork(text -> text);
        String file = Path.of(System.getProperty("standin.network")).toAbsolutePath().toString();
        System.setProperty("dc.translator.path", "stubs/bin");
        DanteController controller = SimulatedNetworkRun.startProgram();
        ControllerApplication application = field(controller, "mApplication");
        Path log = Path.of(application.getTranslatorLogFilename());
        // the gateway's first line names the file it answers from
        long end = System.currentTimeMillis() + 20000;
        while (!(Files.exists(log) && Files.readString(log).contains("data " + file))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(Files.exists(log) ? Files.readString(log) : "no gateway log");
            }
            Thread.sleep(100);
        }
    }
}
