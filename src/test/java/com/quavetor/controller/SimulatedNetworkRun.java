package com.quavetor.controller;

import com.quavetor.DanteDapi;
import com.quavetor.QuavetorUtils;
import com.quavetor.Util;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.controller.logic.ControllerLogic;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IMillauLockClient;
import com.quavetor.dante.IMillauLockMessageListener;
import com.quavetor.net.IpAddress;
import com.quavetor.router.IRouterController;
import com.quavetor.router.SubscriptionStatus;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import javax.swing.JMenu;

/**
 * The program's logic joined as DanteController.createModel and startSystem join it, without the
 * windows, running on the simulated network of the native stand-in (stubs/network.json). One run
 * serves every test of the test JVM; the user's settings go to a temporary folder.
 */
final class SimulatedNetworkRun {

    /** The router's media type of audio, the one the devices' channels and flows belong to. */
    static final int AUDIO = 3;

    /** The domain manager that the network file names. */
    static final String DDM_HOST = "127.0.0.1";
    static final int DDM_PORT = 8443;

    private static SimulatedNetworkRun sRun;

    final ControllerApplication mApplication;
    final LogicModel mModel;
    final ControllerLogic mLogic;
    private ControllerModel mControllerModel;

    private SimulatedNetworkRun() throws Exception {
        DanteController controller = new DanteController();
        mApplication = new ControllerApplication(controller, System.currentTimeMillis());
        mApplication.init();
        mModel = new LogicModel(mApplication);
        mLogic = new ControllerLogic(mApplication, mModel, controller, controller);
        mModel.setRouterController(mLogic.getRouterController());
        mApplication.start();
        mModel.start();
        mLogic.start();
    }

    /** The run, started on first use; the devices of the network file are then found. */
    static synchronized SimulatedNetworkRun get() throws Exception {
        if (sRun == null) {
            System.setProperty("user.home", Files.createTempDirectory("settings").toString());
            try {
                Util.suppressLibrary();
                DanteDapi.suppressLibrary();
            } catch (IllegalStateException e) {
                // another test loaded the library under one of its other names
            }
            System.loadLibrary("DanteController");
            sRun = onEdt(SimulatedNetworkRun::new);
            awaitTrue(() -> sRun.isReady("Stage-Box") && sRun.isReady("Console") && sRun.isReady("Amp-Rack"));
        }
        return sRun;
    }

    /** The run once Console's "Input 1" receives "Mic 1" of Stage-Box, as the network file subscribes it. */
    static SimulatedNetworkRun subscribed() throws Exception {
        SimulatedNetworkRun run = get();
        awaitTrue(() -> run.rxStatus("Console", "Input 1") == SubscriptionStatus.DYNAMIC);
        return run;
    }

    /** Has the native stand-in run stubs/network.json as change changes its text; before get(). */
    static void useNetwork(UnaryOperator<String> change) throws Exception {
        Path file = Files.createTempFile("network", ".json");
        Files.writeString(file, change.apply(Files.readString(Path.of("stubs/network.json"))));
        System.setProperty("standin.network", file.toString());
    }

    /**
     * The whole program started in this JVM as main starts it, with these arguments, its windows
     * shown and the agent stand-in as its agent; returns once the main window shows. The user's
     * settings go to a temporary folder. Not for a JVM that also uses get().
     */
    static DanteController startProgram(String... args) throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("settings").toString());
        System.setProperty("dc.agent.path", "stubs/bin/DanteControllerAgent");
        DanteController controller = DanteController.createController(args);
        EventQueue.invokeAndWait(controller::start);
        long end = System.currentTimeMillis() + 20000;
        while (onEdt(() -> controller.getControllerFrame() == null || !controller.getControllerFrame().isShowing())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the main window did not show");
            }
            Thread.sleep(100);
        }
        return controller;
    }

    /**
     * A JVM of its own, to be started, that runs main of the class with the test's classes and
     * native library, these -D options and arguments, in dir, which is also the user's home.
     */
    static ProcessBuilder jvm(Path dir, Class<?> main, List<String> options, String... args) {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Duser.home=" + dir));
        command.addAll(options);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(List.of(args));
        return new ProcessBuilder(command).directory(dir.toFile());
    }

    /** A field of the program's object that no member hands out, such as a part the controller joins. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        return (T) declared(owner, name).get(owner);
    }

    /** Sets a field of the program's object that no member sets, as the code that joins the parts sets it. */
    static void setField(Object owner, String name, Object value) throws ReflectiveOperationException {
        declared(owner, name).set(owner, value);
    }

    private static Field declared(Object owner, String name) throws NoSuchFieldException {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A URL as the desktop hands it to the running program. */
    static void openUrl(DanteController controller, String url) throws Exception {
        onEdt(() -> {
            Method handleUrl = DanteController.class.getDeclaredMethod("handleUrl", URI.class);
            handleUrl.setAccessible(true);
            return handleUrl.invoke(controller, URI.create(url));
        });
    }

    /** The first component of the type in c, c included, that passes the test, or null. */
    static <T> T find(Component c, Class<T> type, Predicate<T> which) {
        if (type.isInstance(c) && which.test(type.cast(c))) {
            return type.cast(c);
        }
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
            : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : children) {
            T found = find(child, type, which);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first component of the type that passes the test in a window that shows, or null. */
    static <T> T showing(Class<T> type, Predicate<T> which) {
        for (Window window : Window.getWindows()) {
            T found = window.isShowing() ? find(window, type, which) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs task on the event thread, where the program's logic runs, and returns its result. */
    static <T> T onEdt(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        EventQueue.invokeLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    /**
     * Waits up to ten seconds for condition, checked on the event thread; a condition that throws
     * (what it reads is not there yet) counts as not met.
     */
    static void awaitTrue(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!onEdt(() -> {
            try {
                return condition.getAsBoolean();
            } catch (RuntimeException e) {
                return false;
            }
        })) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
        }
    }

    /** Whether the program has read the device's channels and its clocking. */
    private boolean isReady(String name) {
        IDevice device = device(name);
        return device != null && device.getModel(0) != null
            && ((IRouterModel) device.getModel(0)).getRxChannels().iterator().hasNext()
            && device.getModel(1) != null && ((IConmonModel) device.getModel(1)).componentAtIndex(2) != null;
    }

    /** The device of that name as the program knows it, or null. */
    IDevice device(String name) {
        return mModel.getUnfilteredDevices().deviceWithName(name);
    }

    /** The device's conmon model. */
    IConmonModel conmon(String device) {
        return (IConmonModel) device(device).getModel(1);
    }

    IRouterController router() {
        return mLogic.getRouterController();
    }

    /** The views' model, joined as DanteController.createModel joins it; made on first use. */
    ControllerModel controllerModel() {
        if (mControllerModel == null) {
            mControllerModel = new ControllerModel(mApplication, mApplication.getControllerConfig(),
                    mModel.getUnfilteredDevices(), mModel.getRtpFlows(), mModel);
        }
        return mControllerModel;
    }

    /** The audio model of a device whose router has been read, or null. */
    IRouterMediaModel audio(String device) {
        IDevice d = device(device);
        IRouterModel router = d != null ? (IRouterModel) d.getModel(0) : null;
        return router != null ? router.getMediaModel(AUDIO) : null;
    }

    /** An rx channel of a device, or null while it is not there. */
    IRxChannel rxChannel(String device, String channel) {
        IRouterMediaModel audio = audio(device);
        return audio != null ? audio.rxChannelWithName(channel) : null;
    }

    /** Status of an rx channel, -1 while it is not there. */
    int rxStatus(String device, String channel) {
        IRxChannel rx = rxChannel(device, channel);
        return rx != null ? rx.getRxStatus() : -1;
    }

    /** Starts a request on the event thread and waits for its outcome. */
    static <T> T complete(Callable<CompletableFuture<T>> request) throws Exception {
        return onEdt(request).get(10, TimeUnit.SECONDS);
    }

    /**
     * A DDM controller as the login screens use, for the domain manager whose identity the user
     * accepted before, so no question is asked.
     */
    DdhController trustedDomainController() throws Exception {
        IDanteDomainHandler handler = mModel.getDomainHandler();
        String settings = QuavetorUtils.getPerUserSettingsPath(mApplication);
        Files.createDirectories(Paths.get(settings));
        String identity = onEdt(handler::getIdentity);
        Files.write(Paths.get(settings + "ddm_hosts"), ("{\"version\":\"1.0.0\",\"ddmFingerPrints\":[{\"mHostname\":\""
            + DDM_HOST + "\",\"mFingerPrint\":\"" + identity + "\"}]}").getBytes(StandardCharsets.UTF_8));
        return onEdt(() -> new DdhController(mApplication, handler));
    }

    /** Logs in as the login dialog does; returns the error code the controller reports. */
    static int login(DdhController controller, int port, String user, String password, String domain) throws Exception {
        CompletableFuture<Integer> result = new CompletableFuture<>();
        onEdt(() -> {
            controller.setDomainManagerAddr(DDM_HOST, port);
            controller.loginWithUserPass(user, password, domain, result::complete);
            return null;
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    /** Sends a request of the lock client as the lock dialogs do; returns the device's {status, lock state}. */
    static int[] lockAnswer(IMillauLockClient client, Consumer<IMillauLockClient> request) throws Exception {
        CompletableFuture<int[]> answer = new CompletableFuture<>();
        onEdt(() -> {
            client.setMessageListener(new IMillauLockMessageListener() {
                @Override
                public void messageReceived(IpAddress address, int status, int lockState) {
                    answer.complete(new int[] {status, lockState});
                }

                @Override
                public void onError(int error, String message) {
                    answer.completeExceptionally(new AssertionError(message));
                }
            });
            request.accept(client);
            return null;
        });
        return answer.get(10, TimeUnit.SECONDS);
    }
}
