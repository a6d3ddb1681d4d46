/*
 * Drives private members of DanteController by reflection, through the field and setField helpers
 * of SimulatedNetworkRun and the call and get helpers below. Each test gets a fresh controller
 * whose application log records every line as "level text" in mLogLines, and the assertions match
 * that list. One test feeds fixed agent output to the output reader. The other launches the agent
 * at AGENT, kills it and lets the timer handler restart it up to the limit.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.field;
import static com.quavetor.controller.SimulatedNetworkRun.setField;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.cmm.DefaultCmmClients;
import com.quavetor.util.Log;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The controller's supervision of its agent process: the port lines it reads from the agent's
 * output and the rule by which it restarts the agent.
 */
class AgentProcessTest
{
    private static final String AGENT = "stubs/bin/DanteControllerAgent";

    private DanteController mController;
    /**
     * Synchronized so that log lines added from another thread and the test's reads of the list do
     * not race.
     */
    private final List<String> mLogLines = Collections.synchronizedList(new ArrayList<>());

    @TempDir
    Path mPluginDir;

    @BeforeEach
    void createController() throws Exception
    {
        mController = new DanteController();
        ControllerApplication application = new ControllerApplication(mController, 0);
        Log log = new Log(Log.VERBOSE);
        log.addOutput(new Log.IOutput() {
            @Override
            public void log(int level, Log.ISource source, String string)
            {
                // Recorded as level, space, text, the form the expected strings use, such as "7
                // Agent Webserver Port is 4001".
                mLogLines.add(level + " " + string);
            }

            @Override
            public void logThrowable(int level, Log.ISource source, String string, Throwable e)
            {
                mLogLines.add(level + " " + string);
            }
        });
        // Set by reflection: the tests rely on controller log lines reaching this output through
        // mApplication and its mLog.
        setField(application, "mLog", log);
        setField(mController, "mApplication", application);
    }

    @AfterEach
    void endAgent() throws Exception
    {
        Process agent = (Process) get("mAgentProcess");
        if (agent != null)
        {
            // Waiting for the kill to finish keeps an agent from outliving the test; the field is
            // null if no agent was started or the last timer cleared it.
            agent.destroyForcibly().waitFor();
        }
    }

    @Test
    void portLinesSetThePortsAndAreLogged() throws Exception
    {
        // Only the last two lines count: plain text, broken JSON and an unknown service are
        // skipped with no log line, since the list must hold exactly the two port messages, and
        // spacing around the colons is accepted.
        String output = "starting\n"
                + "{not json\n"
                + "{\"service\":\"other\",\"port\":9}\n"
                + "{\"service\": \"webserver\", \"port\": 4001}\n"
                + "{\"service\":\"websocket\",\"port\":4002}\n";
        Class<?> threadClass = Class.forName(DanteController.class.getName() + "$AgentOutputThread");
        // A non-static inner class takes its enclosing DanteController as a hidden first
        // constructor argument, so the controller is passed twice.
        Constructor<?> constructor = threadClass.getDeclaredConstructor(DanteController.class, DanteController.class,
                InputStream.class, String.class);
        constructor.setAccessible(true);
        Thread reader = (Thread) constructor.newInstance(mController, mController,
                new ByteArrayInputStream(output.getBytes(StandardCharsets.UTF_8)), "OUTPUT");

        // run() rather than start(): the reader works on the test thread and returns at end of
        // stream, so the ports are set before the assertions.
        reader.run();

        assertEquals(4001, mController.getWebserverPort());
        assertEquals(4002, mController.getWebsocketPort());
        assertEquals(List.of("7 Agent Webserver Port is 4001", "7 Agent Websocket Port is 4002"), mLogLines);
    }

    @Test
    void endedAgentIsRestartedFiveTimesThenNoMore() throws Exception
    {
        // The controller state startAgent is given here: one client, the temporary folder as the
        // only plugin search path, a remote component port and the agent's absolute path.
        DefaultCmmClients clients = new DefaultCmmClients();
        clients.addClient(false, null);
        setField(mController, "mCmmClients", clients);
        setField(mController, "mPluginSearchPaths", new LinkedList<>(List.of(mPluginDir.toString())));
        setField(mController, "mAgentRemoteComponentPort", 1);
        setField(mController, "mAgentPath", new File(AGENT).getAbsolutePath());

        call("startAgent");
        awaitWebserverPort();

        // Each pass kills the agent and expects handleAgentTimer to start a live one and raise
        // mAgentRestartCount to the pass number.
        for (int restart = 1; restart <= DanteController.DANTE_AGENT_RESTARTS; restart++)
        {
            ((Process) get("mAgentProcess")).destroyForcibly().waitFor();
            // Cleared so awaitWebserverPort waits for the new agent's line instead of passing at
            // once on the old port.
            setField(mController, "mAgentWebserverPort", 0);
            call("handleAgentTimer");
            assertTrue(((Process) get("mAgentProcess")).isAlive());
            assertEquals(restart, get("mAgentRestartCount"));
            awaitWebserverPort();
        }
        // The last agent was started with this JVM's process id; where no command line is
        // available, orElse gives an empty string and the check fails.
        assertTrue(((Process) get("mAgentProcess")).info().commandLine().orElse("").contains(
                "--pid=" + ProcessHandle.current().pid()));

        ((Process) get("mAgentProcess")).destroyForcibly().waitFor();
        // Past the limit the handler shows a message dialog, so it runs on another thread while
        // the dialog is closed; afterwards no agent is held and the count stays at the limit.
        callClosingDialog("handleAgentTimer");
        assertNull(get("mAgentProcess"));
        assertEquals(DanteController.DANTE_AGENT_RESTARTS, get("mAgentRestartCount"));
    }

    /** Waits for the agent's port line to report its web-server port. */
    private void awaitWebserverPort() throws InterruptedException
    {
        for (int i = 0; i < 100 && mController.getWebserverPort() == 0; i++)
        {
            Thread.sleep(100);
        }
        assertNotEquals(0, mController.getWebserverPort());
        assertTrue(mLogLines.contains("7 Agent Webserver Port is " + mController.getWebserverPort()));
    }

    /** Calls a method that shows a message dialog and closes the dialog (or lets headless mode refuse it). */
    private void callClosingDialog(String name) throws Exception
    {
        // The call blocks while its dialog shows, so it runs here and the test thread closes the
        // dialog.
        Thread caller = new Thread(() -> {
            try
            {
                call(name);
            }
            catch (InvocationTargetException e)
            {
                // java.awt.HeadlessException where no display can show the dialog
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
        caller.start();
        while (caller.isAlive())
        {
            for (Window window : Window.getWindows())
            {
                if (window instanceof JDialog && window.isShowing())
                {
                    window.dispose();
                }
            }
            caller.join(100);
        }
    }

    private void call(String name) throws Exception
    {
        Method method = DanteController.class.getDeclaredMethod(name);
        method.setAccessible(true);
        // Exceptions thrown by the method arrive wrapped in InvocationTargetException, which
        // callClosingDialog relies on to recognise a HeadlessException.
        method.invoke(mController);
    }

    private Object get(String name) throws Exception
    {
        return field(mController, name);
    }
}
