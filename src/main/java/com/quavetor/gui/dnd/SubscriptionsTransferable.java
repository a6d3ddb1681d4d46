/*
 * Carries a map of subscription lists keyed by integer through drag-and-drop or clipboard
 * transfers under one custom flavor. getSubscriptions and getTransferData both return the same map
 * reference that was passed to the constructor.
 */
package com.quavetor.gui.dnd;

import com.quavetor.router.ISubscription;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SubscriptionsTransferable implements Transferable {
  public final static DataFlavor FLAVOR = new DataFlavor(ISubscription.class, "Subscriptions");
  public final static DataFlavor[] FLAVORS = new DataFlavor[] {FLAVOR};

  private Map<Integer, List<ISubscription>> mSubscriptions;

  public SubscriptionsTransferable(Map<Integer, List<ISubscription>> mediaSubs) {
    mSubscriptions = mediaSubs;
  }

  public Map<Integer, List<ISubscription>> getSubscriptions() {
      return (mSubscriptions);
    }

  public Object getTransferData(DataFlavor anFlavor)
    throws UnsupportedFlavorException, IOException
    {
        Object data = null;
          
        // Flavors are matched by identity, so only this class's FLAVOR constant returns the map;
        // any other flavor gives null instead of throwing.
        if (anFlavor == SubscriptionsTransferable.FLAVOR) {
            data = mSubscriptions;
        }
          
        return (data);
      }

  public DataFlavor[] getTransferDataFlavors()
    {
      return SubscriptionsTransferable.FLAVORS;
    }

  /**
   * Uses the same identity test as getTransferData, which accepts exactly the flavors reported as
   * supported here.
   */
  public boolean isDataFlavorSupported(DataFlavor anFlavor)
    {
      return (anFlavor == SubscriptionsTransferable.FLAVOR);
    }
}
