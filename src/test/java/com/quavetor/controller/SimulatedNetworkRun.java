package com.quavetor.controller;

import com.quavetor.DanteDapi;
import com.quavetor.Util;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.controller.logic.ControllerLogic;
import com.quavetor.dante.IDevice;
import com.quavetor.router.IRouterController;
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
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The program's logic joined as DanteController.createModel and startSystem join it, without the
 * windows, running on the simulated network of the native stand-in (stubs/network.json). One run
 * serves every test of the test JVM; the user's settings go to a temporary folder.
 */
final class SimulatedNetworkRun {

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

    /** A field of the program's object that no member hands out, such as a part the controller joins. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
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
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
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
        return router != null ? router.getMediaModel(3) : null;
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
}
