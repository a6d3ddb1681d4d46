/*
 * Runs the program in a JVM of its own, with User as its main class, and checks how that process
 * ends. run starts the child with the network file, an agent path and an analytics path, merges
 * its error output into its standard output and keeps all of that text in mOut. User's polling
 * thread prints "dialog: <title>" for each titled dialog it dismisses. In "close" mode it also
 * prints "agent: <pid>" before it closes the main window. The tests match those lines and the exit
 * code. A test may point mNetwork at a changed copy before it calls run.
 */
package com.quavetor.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.gui.controller.ControllerFrame;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program in a process of its own, for the ways it ends: refusing to start, and closing the
 * main window.
 */
class ProgramExitTest {

    /**
     * JUnit gives each test a fresh directory. It serves as the child JVM's working directory, its
     * user home and its analytics path.
     */
    @TempDir
    Path mDir;

    /**
     * All output of the last run, used as the message of each assertion and searched for the
     * "dialog:" and "agent:" lines.
     */
    private String mOut;

    /**
     * Made absolute because the child runs with mDir as its working directory, where the relative
     * path would not resolve.
     */
    private Path mNetwork = Path.of("stubs/network.json").toAbsolutePath();

    /**
     * Runs DanteController.main with the arguments after the first; a user who closes each titled
     * dialog the program shows, and with "close" as the first argument also its main window once
     * the agent runs.
     */
    static final class User {
        /**
         * args[0] only picks the mode. "close" also closes the main window, and any other word
         * (the tests use "refuse") only dismisses dialogs.
         */
        public static void main(String[] args) throws Exception {
            boolean close = "close".equals(args[0]);
            Thread user = new Thread(() -> {
                boolean closed = false;
                while (true) {
                    for (Window window : Window.getWindows()) {
                        // Only showing dialogs with a non-empty title are reported. Their disposal
                        // is queued on the event thread rather than done from this thread.
                        if (window instanceof JDialog && window.isShowing() && !((JDialog) window).getTitle().isEmpty()) {
                            System.out.println("dialog: " + ((JDialog) window).getTitle());
                            EventQueue.invokeLater(window::dispose);
                        }
                        // closed makes the main window close only once. A child process must
                        // already exist, so there is an agent pid to report.
                        if (close && !closed && window instanceof ControllerFrame && window.isShowing()
                                && ProcessHandle.current().children().findAny().isPresent()) {
                            closed = true;
                            // The pid is printed before the close, so the test can look the
                            // process up after the program has ended.
                            System.out.println("agent: " + ProcessHandle.current().children().findAny().get().pid());
                            // A WINDOW_CLOSING event goes through the frame's own close handling,
                            // as a click on its close box would.
                            EventQueue.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
                        }
                    }
                    // The thread polls every 200 ms, and an interrupt ends it.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            });
            // As a daemon, this endless loop does not keep the JVM running once the program's own
            // threads have finished.
            user.setDaemon(true);
            user.start();
            // The mode word is dropped. For example, run("refuse", "-conmon.local=false",
            // "-conmon.shared=false") hands main only the two -conmon options.
            DanteController.main(Arrays.copyOfRange(args, 1, args.length));
        }
    }

    private int run(String... args) throws Exception {
        Process process = SimulatedNetworkRun.jvm(mDir, User.class, List.of(
                "-Ddc.analytics.path=" + mDir,
                "-Ddc.agent.path=" + Path.of("stubs/bin/DanteControllerAgent").toAbsolutePath(),
                "-Dstandin.network=" + mNetwork), args)
                .redirectErrorStream(true).start();
        // Closing the child's input means it sees end of input and never waits on this side.
        process.getOutputStream().close();
        // readAllBytes blocks until the child's output stream ends, so by the time waitFor runs
        // the process has normally exited.
        mOut = new String(process.getInputStream().readAllBytes());
        // exitValue would throw on a process still running, so a child that runs past 60 seconds
        // fails here instead.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return process.exitValue();
    }

    @Test
    void withoutLocalOrSharedConmonTheProgramSaysSoAndEnds() throws Exception {
        assertEquals(1, run("refuse", "-conmon.local=false", "-conmon.shared=false"), mOut);
        assertTrue(mOut.contains("dialog: Invalid configuration"), mOut);
    }

    @Test
    void withoutAValidInterfaceTheProgramSaysSoAndEnds() throws Exception {
        // The copy empties the "interfaces" array. The lazy .*? under (?s) stops at the first ']'
        // after the opening bracket, and replaceFirst changes only the first occurrence. Only the
        // dialog is checked here, not the exit code.
        mNetwork = mDir.resolve("network.json");
        Files.writeString(mNetwork, Files.readString(Path.of("stubs/network.json"))
                .replaceFirst("(?s)\"interfaces\": \\[.*?\\]", "\"interfaces\": []"));
        run("refuse");
        assertTrue(mOut.contains("dialog: No Valid Interfaces"), mOut);
    }

    @Test
    void closingTheMainWindowEndsTheProgramAndItsAgent() throws Exception {
        assertEquals(0, run("close"), mOut);
        // The leading greedy .* keeps only the digits after the last "agent: ". The closed flag
        // prints that line once.
        String agent = mOut.replaceAll("(?s).*agent: (\\d+).*", "$1");
        // ProcessHandle.of is empty once the pid no longer exists. Either that or a process that
        // is no longer alive passes the check.
        ProcessHandle handle = ProcessHandle.of(Long.parseLong(agent)).orElse(null);
        assertFalse(handle != null && handle.isAlive(), "the agent ended with the program");
    }
}
