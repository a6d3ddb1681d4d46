/*
 * Builds the main window's routing grid on the event thread from the shared simulated run, after
 * channel groups are turned on for the three devices. It then reads the grid's private view model
 * through reflection. The test expands both axes until the rows it needs exist, paints one cell of
 * a Stage-Box transmit channel against a Console receive channel group into an off-screen image,
 * and compares a pixel with the look and feel's subscribable colour.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.field;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quavetor.gui.grid.GridViewModel;
import com.quavetor.gui.router.RouterDevicesGridView;
import com.quavetor.gui.router.RouterDevicesGridViewCellRenderer;
import com.quavetor.router.model.IRouterModel;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The main window's routing grid, made as ControllerFrame makes it, on the simulated network. */
class RoutingGridTest {

    /**
     * Shared by every test of the class, and set up once in start.
     */
    private static SimulatedNetworkRun sRun;
    private static RouterDevicesGridView sGrid;
    private static GridViewModel sModel;

    @BeforeAll
    static void start() throws Exception {
        sRun = SimulatedNetworkRun.get();
        // Everything is built on the event thread, where the program's logic runs.
        sGrid = onEdt(() -> {
            // View > Channel Groups, as DeviceLogic passes it on to each device's router model
            for (String name : List.of("Stage-Box", "Console", "Amp-Rack")) {
                ((IRouterModel) sRun.device(name).getModel(0)).setChannelGroupsEnabled(true);
            }
            ControllerModel model = sRun.controllerModel();
            RouterDevicesGridView grid = new RouterDevicesGridView(sRun.mApplication, null, sRun.router(), null, false,
                    sRun.mModel.getDomainHandler(), model.getChannelConnections(), model.getSubscriptionConnections());
            grid.setDevices(sRun.mModel.getUnfilteredDevices());
            return grid;
        });
        // The grid's view model is a private field, read by reflection.
        sModel = field(sGrid, "mViewModel");
    }

    /** The row on the view axis whose entity names the text, or -1. */
    private static int row(int axis, String text) {
        int rows;
        try {
            // Axis 0 reads the horizontal tree, and any other axis the vertical one. A reflection
            // failure becomes an unchecked exception, which awaitTrue counts as a condition not
            // yet met.
            rows = field(field(sModel, axis == 0 ? "mHorizontalTree" : "mVerticalTree"), "mNumRows");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < rows; i++) {
            // String.matches needs the whole text to match, which is why the patterns carry .* for
            // the parts around the names. The first matching row wins.
            if (sModel.getTreeEntity(axis, i).toString().matches(text)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    void aTxChannelAgainstACollapsedRxChannelGroupItCanFeedIsColouredSubscribable() throws Exception {
        // The view axis that shows model tree 0 is treated as the transmitters' axis, and the
        // other one (1 - tx) as the receivers'.
        int tx = onEdt(() -> sModel.modelTreeToViewAxis(0));
        int rx = 1 - tx;
        // the transmitters and their channel groups open, the receivers only, once the grid has read them
        awaitTrue(() -> {
            // Each attempt collapses the axis first, so every retry starts from the same state
            // whatever earlier attempts left open.
            sGrid.setAllExpanded(tx, false);
            sGrid.setAllExpanded(tx, true);
            sGrid.setAllExpanded(tx, true);
            sGrid.setAllExpanded(rx, false);
            sGrid.setAllExpanded(rx, true);
            return row(tx, ".*\\.Mic 1@Stage-Box") >= 0 && row(rx, ".*RxChannelGroup.*@Console") >= 0;
        });
        int rgb = onEdt(() -> {
            int txRow = row(tx, ".*\\.Mic 1@Stage-Box");
            int rxRow = row(rx, ".*RxChannelGroup.*@Console");
            RouterDevicesGridViewCellRenderer renderer = field(sGrid, "mGridCellRenderer");
            BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
            // The row index on axis 0 is passed before the one on axis 1. For example, with tx ==
            // 1 the call passes (rxRow, txRow).
            renderer.renderGridCell(sGrid, image.createGraphics(), sModel, tx == 0 ? txRow : rxRow,
                    tx == 0 ? rxRow : txRow, new Rectangle(0, 0, 20, 20));
            // The checked pixel lies just inside the corner of the 20×20 cell.
            return image.getRGB(1, 1);
        });
        // The expected colour comes from the UIManager key under which the renderer's subscribable
        // colour is registered.
        assertEquals(UIManager.getColor("RouterDevicesGridView.cell.subscribableColor").getRGB(), rgb);
    }
}
