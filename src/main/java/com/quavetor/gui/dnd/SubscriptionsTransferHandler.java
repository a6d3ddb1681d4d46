/*
 * Swing drag-and-drop support that copies a map of ISubscription lists, keyed by Integer, from a
 * component implementing ISubscriptionsSource into one implementing ISubscriptionsSink.
 * exportAsDrag screens the request, then passes the mouse event to a MyDragGestureRecognizer made
 * on first use. Its MyDragHandler calls createTransferable and starts the AWT drag. On the
 * receiving side, canImport accepts any sink, and importData reads the map in
 * SubscriptionsTransferable.FLAVOR and hands it to putSubscriptions. Only COPY is offered, and
 * read failures go to the optional Log.
 */
package com.quavetor.gui.dnd;

import com.quavetor.router.ISubscription;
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
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class SubscriptionsTransferHandler extends TransferHandler {

	private static final long serialVersionUID = 1L;

	private MyDragGestureRecognizer myRecognizer = null;
	/**
	 * Null when built with the no-argument constructor; every log call below checks for that and
	 * stays silent.
	 */
	private Log mLog;

	public SubscriptionsTransferHandler() {
		super();
	}

	public SubscriptionsTransferHandler(Log logger) {
		super();
		mLog = logger;
	}

	/**
	 * Fixed at COPY for every component; exportAsDrag uses this value as a mask against the
	 * requested action.
	 */
	@Override public int getSourceActions(final JComponent ignored)
	{
		return COPY;
	}

	/**
	 * Create a Transferable to use as the source for a data transfer.
	 * @param c the component holding the data
	 * @return  The representation of the data to be transfered,
	 *  or null if there is nothing to transfer.
	 * @see javax.swing.TransferHandler#exportAsDrag
	 */
	@Override protected Transferable createTransferable(final JComponent c) {
		// The source supplies its whole map at once; null or an empty map returns null, which
		// keeps a drag from starting.
		if (c instanceof ISubscriptionsSource) {
			ISubscriptionsSource src = (ISubscriptionsSource) c;
			Map<Integer, List<ISubscription>> subscriptions = src.getSubscriptions();
			if (subscriptions != null && !subscriptions.isEmpty()) {
				return new SubscriptionsTransferable(subscriptions);
			}
		}

		return null;
	}

	/**
	 * Any sink is accepted whatever the offered flavors; a flavor that does not match is caught
	 * later, when importData reads the data.
	 */
	@Override public boolean canImport(final JComponent c, final DataFlavor[] flavors) {
		// can always import if possible
		if (c instanceof ISubscriptionsSink) {
			return true;
		}
		return false;
	}

    /**
     * The unchecked cast relies on data in this flavor being a Map of Integer to ISubscription
     * lists, since generic types are not checked at runtime.
     */
    @SuppressWarnings("unchecked")
	@Override public boolean importData(final JComponent c, final Transferable t) {

    	Map<Integer, List<ISubscription>> subscriptions = null;
    	
        try {
        	// Both read failures are logged at ALERT and answered with false, which tells Swing
        	// the import did not happen.
        	subscriptions = (Map<Integer, List<ISubscription>>) t.getTransferData(SubscriptionsTransferable.FLAVOR);
        }
        catch (IOException e) {
        	if (mLog != null) {
        		mLog.logThrowable(Log.ALERT, null, "STH.importData(): ", e);
        	}
            return false;
        }
        catch (UnsupportedFlavorException e) {
        	if (mLog != null) {
        		mLog.logThrowable(Log.ALERT, null, "STH.importData(): ", e);
        	}
            return false;
        }
        
        // A transferable that yields null without throwing is logged at CRITICAL and rejected.
        if (subscriptions == null) {
        	if (mLog != null) {
        		mLog.log(Log.CRITICAL, null, "STH.import data(): no transfer data");
        	}
            return false;
        }

        if (c instanceof ISubscriptionsSink) {
        	final ISubscriptionsSink rs = (ISubscriptionsSink) c;
            // The sink decides the result, and a true return marks the drop as completed.
            return rs.putSubscriptions(subscriptions);
        }
		return false;
    }

	@Override public void exportAsDrag(final JComponent comp, final InputEvent e, final int action) {
		final int srctype = getSourceActions(comp);
		// Ends at once with NONE for a non-mouse event, an unknown action, or an action outside
		// COPY; for example, MOVE (2) & COPY (1) gives 0.
		if (!(e instanceof MouseEvent)
				|| (action != COPY && action != MOVE && action != LINK)
				|| (srctype & action) == 0) {
			exportDone(comp, null, NONE);
			return;
		}

		final MouseEvent me = (MouseEvent) e;

		// A headless environment cannot show a drag, so the export is closed with NONE instead.
		final boolean isDragging = !GraphicsEnvironment.isHeadless();
		final int dragAction = isDragging ? action : NONE;
		if (dragAction == NONE) {
			exportDone(comp, null, NONE);
			return;
		}

		// Created on the first drag and kept, so every drag from this handler shares one
		// MyDragHandler and its saved autoscroll state.
		if (myRecognizer == null) {
			myRecognizer = new MyDragGestureRecognizer(new MyDragHandler());
		}

		myRecognizer.gestured(comp,me,srctype,action);
	}

	/**
	 * Recognizer that never listens on a component itself; gestured sets the component and source
	 * actions for each drag and fires the gesture directly.
	 */
	private class MyDragGestureRecognizer extends DragGestureRecognizer {

		private static final long serialVersionUID = 1L;

		MyDragGestureRecognizer(final DragGestureListener dgl) {
			super(DragSource.getDefaultDragSource(), null, NONE, dgl);
		}

		/**
		 * Empty because recognition is driven only by gestured, so no listeners are attached.
		 */
		@Override protected void registerListeners() {}
		@Override protected void unregisterListeners() {}
		void gestured(final JComponent c, final MouseEvent e, final int srcActions, final int action) 
		{
			setComponent(c);
			setSourceActions(srcActions);
			// The event is recorded so the resulting gesture carries the mouse event that began
			// it, and the gesture is fired at that event's point.
			appendEvent(e);
			fireDragGestureRecognized(action, e.getPoint());
		}
	}

	/**
	 * This is the default drag handler for drag and drop.
	 */
    private class MyDragHandler implements DragGestureListener, DragSourceListener {

        /**
         * Holds the component's autoscroll flag from drag start until dragDropEnd or a failed
         * startDrag restores it.
         */
        private boolean scrolls;

        //-------- DragGestureListener methods -----------

        /**
         * a Drag gesture has been recognized
         */
        public void dragGestureRecognized(DragGestureEvent dge) {
            JComponent c = (JComponent) dge.getComponent();
            // Checks the handler installed on the component now; if it is not this type, no drag
            // starts and exportDone is not called.
            if (c.getTransferHandler() instanceof SubscriptionsTransferHandler)
            {
    			SubscriptionsTransferHandler th = (SubscriptionsTransferHandler) c.getTransferHandler();
    			Transferable t = th.createTransferable(c);
    			if (t != null) 
    			{
    				scrolls = c.getAutoscrolls();
    				// Kept off while dragging; both end paths put the saved value back.
    				c.setAutoscrolls(false);
    				try 
    				{
    					// Starts the drag with no cursor, letting the drag source choose one, and
    					// with an empty 16 by 16 transparent image at offset 0,0 as the drag
    					// image.
    					dge.startDrag(null, new BufferedImage(16,16,BufferedImage.TYPE_INT_ARGB), new Point(0,0), t, this);
    				} catch (RuntimeException re) {
    					// A drag that fails to start leaves no drop end to restore autoscroll, so
    					// it is restored here and the exception is not rethrown.
    					c.setAutoscrolls(scrolls);
    				}
    			}
        		// Runs for both a started drag and a null Transferable, reporting NONE; after a
        		// started drag, dragDropEnd reports the outcome again.
        		th.exportDone(c, t, NONE);
            }
        }

        //-------- DragSourceListener methods ----------

        /**
         * as the hotspot enters a platform dependent drop site
         */
        public void dragEnter(DragSourceDragEvent dsde) {
        }

        /**
         * as the hotspot moves over a platform dependent drop site
         */
        public void dragOver(DragSourceDragEvent dsde) {
        	// Null makes the drag source context fall back to its default cursor for each drop
        	// action.
        	dsde.getDragSourceContext().setCursor(null);
        }

        /**
         * as the hotspot exits a platform dependent drop site
         */
        public void dragExit(DragSourceEvent dsde) {
        }

        /**
         * as the operation user modifies the current drop gesture
         */
        public void dropActionChanged(DragSourceDragEvent dsde) {
        }

        /**
         * as the drag operation has terminated with a drop on 
         * the operable drop target
         */
        public void dragDropEnd(DragSourceDropEvent dsde) {
            DragSourceContext dsc = dsde.getDragSourceContext();

            JComponent c = (JComponent) dsc.getComponent();
            if (c.getTransferHandler() instanceof SubscriptionsTransferHandler)
            {
    			SubscriptionsTransferHandler th = (SubscriptionsTransferHandler) c.getTransferHandler();
                // A successful drop reports the action the target chose; otherwise exportDone
                // receives NONE.
                if (dsde.getDropSuccess()) {
        			th.exportDone(c, dsc.getTransferable(), dsde.getDropAction());
                } else {
                	th.exportDone(c, dsc.getTransferable(), NONE);
                }
            }

            // Runs after the handler check either way, so the component gets its saved autoscroll
            // setting back.
            c.setAutoscrolls(scrolls);
        }
    }

}
