/*
 * Packages an array of transmit channels as transfer data for TxChannelsTransferHandler, which
 * builds it from a source's selection and reads it back in importData. It offers one flavor,
 * compared by identity, and passes the stored array by reference.
 */
package com.quavetor.gui.dnd;

import com.quavetor.router.model.ITxChannel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class TxChannelsTransferable implements java.awt.datatransfer.Transferable
{
  public final static DataFlavor FLAVOR = new DataFlavor(ITxChannel.class, "TxChannels");
  public final static DataFlavor[] FLAVORS = new DataFlavor[] { TxChannelsTransferable.FLAVOR };

  private ITxChannel[] mChannels;

  /**
   * Receives the deduplicated array from the handler; getSize throws if it is null.
   */
  public TxChannelsTransferable(ITxChannel[] anChannels) {
    mChannels = anChannels;
  }

  public int getSize()
    {
      return mChannels.length;
    }

  public ITxChannel[] getChannels()
    {
      return (mChannels);
    }

  public Object getTransferData(DataFlavor anFlavor)
    throws UnsupportedFlavorException, IOException
    {
        Object data = null;
          
        // A flavor other than the FLAVOR constant yields null, which importData treats as no
        // transfer data.
        if (anFlavor == TxChannelsTransferable.FLAVOR) {
            data = mChannels;
        }
          
        return (data);
      }

  public DataFlavor[] getTransferDataFlavors()
    {
      return TxChannelsTransferable.FLAVORS;
    }

  public boolean isDataFlavorSupported(DataFlavor anFlavor)
    {
      return (anFlavor == TxChannelsTransferable.FLAVOR);
    }
}
