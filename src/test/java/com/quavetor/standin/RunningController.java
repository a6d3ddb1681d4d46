package com.quavetor.standin;

import com.quavetor.DanteDapi;
import com.quavetor.Util;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.controller.DanteController;
import com.quavetor.controller.LogicModel;
import com.quavetor.controller.logic.ControllerLogic;
import com.quavetor.dante.IDevice;
import com.quavetor.router.IRouterController;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;

import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;

/**
 * The controller's model and logic, built and started as DanteController.createModel and
 * startSystem do, on the native stand-in with the network of stubs/network.json. One run serves
 * the tests of this package; a test that changes the network puts it back.
 */
final class RunningController {

    private static RunningController sRun;

    private final LogicModel mLogicModel;
    private final ControllerLogic mLogic;

    private RunningController() throws Exception {
        DanteController controller = new DanteController();
        ControllerApplication application = new ControllerApplication(controller, System.currentTimeMillis());
        application.init();
        mLogicModel = new LogicModel(application);
        mLogic = new ControllerLogic(application, mLogicModel, controller, controller);
        mLogicModel.setRouterController(mLogic.getRouterController());
        application.start();
        mLogicModel.start();
        mLogic.start();
    }

    static synchronized RunningController get() throws Exception {
        if (sRun == null) {
            System.setProperty("user.home", Files.createTempDirectory("settings").toString());
            try {
                Util.suppressLibrary();
                DanteDapi.suppressLibrary();
            } catch (IllegalStateException e) {
                // the library is already loaded under one of its other names
            }
            System.loadLibrary("DanteController");
            sRun = onEdt(RunningController::new);
        }
        return sRun;
    }

    IRouterController router() {
        return mLogic.getRouterController();
    }

    /** The device of that name as the program knows it, or null. */
    IDevice device(String name) {
        return mLogicModel.getUnfilteredDevices().deviceWithName(name);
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

    /** Waits up to 10 s, checking on the event thread, until the condition holds. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!onEdt(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Starts a request on the event thread and waits for its outcome. */
    static void complete(Callable<CompletableFuture<Void>> request) throws Exception {
        onEdt(request).get(10, TimeUnit.SECONDS);
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }
}
