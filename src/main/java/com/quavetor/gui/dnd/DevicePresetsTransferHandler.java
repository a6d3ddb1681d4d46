/*
 * Swing drag-and-drop support that copies device presets from a component implementing
 * IDevicePresetsSource into one implementing IDevicePresetsSink. A drag begins in exportAsDrag,
 * which checks the requested action and the environment, then feeds the mouse event to a
 * MyDragGestureRecognizer created on first use. That recognizer fires MyDragHandler, which builds
 * the Transferable through createTransferable and starts the AWT drag with a blank image. On the
 * drop side, canImport accepts any sink, and importData reads a DevicePreset array in
 * DevicePresetsTransferable.FLAVOR and passes it to the sink. Only COPY is offered, and read
 * failures go to the optional Log.
 */
package com.quavetor.gui.dnd;

import com.quavetor.presets.DevicePreset;
import com.quavetor.util.Log;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class DevicePresetsTransferHandler extends TransferHandler {

	private static final long serialVersionUID = 1L;

	private MyDragGestureRecognizer myRecognizer = null;
	/**
	 * Stays null with the no-argument constructor, and then importData's failures are not logged.
	 */
	private Log mLog;

	public DevicePresetsTransferHandler() {
		super();
	}

	public DevicePresetsTransferHandler(Log logger) {
		super();
		mLog = logger;
	}

	/**
	 * Only copying is offered, so exportAsDrag turns any other requested action into an immediate
	 * exportDone with NONE.
	 */
	@Override public int getSourceActions(final JComponent ignored)
	{
		return COPY;
	}

	/**
	 * Create a Transferable to use as the source for a data transfer.
	 */
	@Override protected Transferable createTransferable(final JComponent c) {
		// Returns null, so no drag starts, when the component is not a preset source, has nothing
		// selected, or has no selection that maps to a preset.
		if (c instanceof IDevicePresetsSource) {
			IDevicePresetsSource src = (IDevicePresetsSource) c;
			Object[] selections = src.getSelectedItems();
			if (selections == null || selections.length == 0) {
				return null;
			}

			ArrayList<DevicePreset> rids = new ArrayList<DevicePreset>();
			for (int i = 0; i < selections.length; i++) {
				// Items for which the source returns null are skipped rather than failing the
				// whole drag.
				DevicePreset dp = src.getDevicePreset(selections[i]);
				if (dp != null) {
					// a selected item may stand for a whole list of presets
					if (((Object) dp) instanceof ArrayList) {
						@SuppressWarnings("unchecked")
						ArrayList<DevicePreset> al = (ArrayList<DevicePreset>) (Object) dp;
						// Appending at the current size puts the list's presets after those
						// gathered so far, in selection order; selections A and a two-preset list
						// B give [A, B1, B2].
						rids.addAll(rids.size(), al);
					} else {
						rids.add(dp);
					}
				}
			}

			// A non-empty selection whose items all map to null still ends here with nothing to
			// transfer.
			if (rids != null && rids.size() > 0) {
				return new DevicePresetsTransferable(rids.toArray(new DevicePreset[rids.size()]));
			}				
		}

		return null;
	}

	/**
	 * Flavors are not checked, so any sink component is offered the drop; a wrong flavor shows up
	 * later in importData as a failed read.
	 */
	@Override public boolean canImport(final JComponent c, final DataFlavor[] flavors) {
		// can always import if possible
		if (c instanceof IDevicePresetsSink) {
			return true;
		}
		return false;
	}

    @Override public boolean importData(final JComponent c, final Transferable t) {
        final DevicePreset[] transferData;

        try {
            // Either read failure is logged at ALERT and answered with false, so Swing treats the
            // drop as not done.
            transferData = (DevicePreset[]) t.getTransferData(DevicePresetsTransferable.FLAVOR);
        }
        catch (IOException e) {
        	if (mLog != null) {
        		mLog.logThrowable(Log.ALERT, null, "DPTH.importData(): ", e);
        	}
            return false;
        }
        catch (UnsupportedFlavorException e) {
        	if (mLog != null) {
        		mLog.logThrowable(Log.ALERT, null, "DPTH.importData(): ", e);
        	}
            return false;
        }
        
        if (transferData == null) {
        	if (mLog != null) {
        		mLog.log(Log.CRITICAL, null, "DPTH.import data(): no transfer data");
        	}
            return false;
        }

        // The sink's own boolean becomes the drop result; a component that is not a sink rejects
        // the data even after it was read.
        if (c instanceof IDevicePresetsSink) {
        	final IDevicePresetsSink rs = (IDevicePresetsSink) c;
            return rs.putDevicePresets(transferData);
        }
		return false;
    }

	@Override public void exportAsDrag(final JComponent comp, final InputEvent e, final int action) {
		final int srctype = getSourceActions(comp);
		// With source actions COPY (1), a MOVE request (2) gives 1 & 2 = 0, so the export ends at
		// once with NONE; non-mouse events end the same way.
		if (!(e instanceof MouseEvent)
				|| (action != COPY && action != MOVE && action != LINK)
				|| (srctype & action) == 0) {
			exportDone(comp, null, NONE);
			return;
		}

		final MouseEvent me = (MouseEvent) e;

		// A headless environment has no drag to show, so the export is closed with NONE.
		final boolean isDragging = !GraphicsEnvironment.isHeadless();
		final int dragAction = isDragging ? action : NONE;
		if (dragAction == NONE) {
			exportDone(comp, null, NONE);
			return;
		}

		// One recognizer, and so one MyDragHandler, is made on first use and reused for every
		// later drag from this handler.
		if (myRecognizer == null) {
			myRecognizer = new MyDragGestureRecognizer(new MyDragHandler());
		}

		myRecognizer.gestured(comp,me,srctype,action);
	}

	/**
	 * Gesture recognizer driven by hand rather than by mouse listeners; it starts with no
	 * component and NONE actions, and gestured fills these in for each drag before firing the
	 * listener.
	 */
	private class MyDragGestureRecognizer extends DragGestureRecognizer {

		private static final long serialVersionUID = 1L;

		MyDragGestureRecognizer(final DragGestureListener dgl) {
			super(DragSource.getDefaultDragSource(), null, NONE, dgl);
		}

		/**
		 * Left empty because events arrive through gestured, not through listeners on a component.
		 */
		@Override protected void registerListeners() {}
		@Override protected void unregisterListeners() {}
		void gestured(final JComponent c, final MouseEvent e, final int srcActions, final int action) 
		{
			setComponent(c);
			setSourceActions(srcActions);
			// The mouse event is recorded as the gesture's triggering event before the listener is
			// fired at that event's point.
			appendEvent(e);
			fireDragGestureRecognized(action, e.getPoint());
		}
	}

	private class MyDragHandler implements DragGestureListener, DragSourceListener {
		/**
		 * Autoscroll setting of the dragged component, saved when the drag starts and put back in
		 * dragDropEnd or when startDrag throws.
		 */
		private boolean scrolls;

		//-------- DragGestureListener methods -----------

		@Override public void dragGestureRecognized(final DragGestureEvent dge) {
			final JComponent c = (JComponent) dge.getComponent();
			// The component's current transfer handler is looked up again, so a component whose
			// handler is now of another type gets no drag.
			if (c.getTransferHandler() instanceof DevicePresetsTransferHandler)
			{
				final DevicePresetsTransferHandler th = (DevicePresetsTransferHandler) c.getTransferHandler();
				final Transferable t = th.createTransferable(c);
				if (t != null) 
				{
					scrolls = c.getAutoscrolls();
					// Turned off for the length of the drag; the saved value is restored when the
					// drag ends.
					c.setAutoscrolls(false);
					try
					{
						// The drag image is an empty 16 by 16 ARGB image, so nothing visible
						// follows the pointer, and a null cursor lets the drag source choose its
						// own.
						dge.startDrag(null, new BufferedImage(16,16,BufferedImage.TYPE_INT_ARGB), new Point(0,0), t, this);
					}
					catch(final RuntimeException e) {
						// If the drag cannot start, autoscroll is restored here, since no drag is
						// under way to restore it later.
						c.setAutoscrolls(scrolls);
					}
				}
				// Reached whether or not a Transferable was made, reporting NONE; the drop outcome
				// is reported again from dragDropEnd.
				th.exportDone(c, t, NONE);
			}
		}

		//-------- DragSourceListener methods ----------

		@Override public void dragEnter(final DragSourceDragEvent dsde) {
		}
		@Override public void dragOver(final DragSourceDragEvent dsde) {
			// A null cursor tells the drag source context to use its default cursor for the
			// current drop action.
			dsde.getDragSourceContext().setCursor(null);
		}
		@Override public void dragExit(final DragSourceEvent ignored) {
		}
		@Override public void dropActionChanged(final DragSourceDragEvent ignored) {
		}
		@Override public void dragDropEnd(final DragSourceDropEvent dsde) {
			final DragSourceContext dsc = dsde.getDragSourceContext();

			final JComponent c = (JComponent) dsc.getComponent();
			if (c.getTransferHandler() instanceof DevicePresetsTransferHandler)
			{
				final DevicePresetsTransferHandler th = (DevicePresetsTransferHandler) c.getTransferHandler();
				// Only a successful drop passes its real action to exportDone; a cancelled or
				// refused drop reports NONE.
				if (dsde.getDropSuccess()) {
					th.exportDone(c, dsc.getTransferable(), dsde.getDropAction());
				} else {
					th.exportDone(c, dsc.getTransferable(), NONE);
				}
			}

			// Restored even when the handler check fails, since autoscroll was changed at drag
			// start.
			c.setAutoscrolls(scrolls);
		}
	}

}
