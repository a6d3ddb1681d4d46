/*
 * Lets Swing components exchange transmit channels by drag and drop. A drag copies from a
 * component implementing ITxChannelsSource: its selected items are mapped to channels,
 * deduplicated and wrapped in a TxChannelsTransferable. A drop is accepted by canImport when the
 * offered flavors include that class's FLAVOR. importData then completes it by handing the channel
 * array to a component implementing ITxChannelsSink. Failures are written to the Log given to the
 * constructor.
 */
package com.quavetor.gui.dnd;

import com.quavetor.router.model.ITxChannel;
import com.quavetor.util.Log;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class TxChannelsTransferHandler extends TransferHandler {
  private static final long serialVersionUID = 1L;

  private Log mLog;

  public TxChannelsTransferHandler(Log aLog) {
    mLog = aLog;
  }

  @Override
  public int getSourceActions(JComponent aComponent)
    {
        // Only copying is offered, so a drag never removes channels from the source.
        return TransferHandler.COPY;
      }

  @Override
  protected Transferable createTransferable(JComponent aComponent)
    {
        // A component that cannot supply channels aborts the drag; returning null makes Swing
        // start no transfer.
        if (!(aComponent instanceof ITxChannelsSource)) {
            mLog.log(Log.ERROR, null, 
                     "Error: component " + aComponent + " not an instance of ITxChannelsSource");
            return null;
        }
          
        ITxChannelsSource channelsSource = (ITxChannelsSource)aComponent;
          
        Object items[] = channelsSource.getSelectedItems();
          
        if ((items == null) || (items.length == 0)) {
            return (null);
        }
          
        ArrayList channels = new ArrayList();
        for (int i = 0; i < items.length; i++) {
            ITxChannel channel = channelsSource.getTxChannel(items[i]);
              
            // A single item that maps to no channel cancels the whole drag instead of transferring
            // the rest.
            if (channel == null) {
                return (null);
            } 
            else
              if (channels.indexOf(channel) < 0) {
                  channels.add(channel);
              }
          }
          
        ITxChannel anChannels[] = 
          new ITxChannel[channels.size()];
          
        anChannels = 
          (ITxChannel[])channels.toArray(anChannels);
          
        return (new TxChannelsTransferable(anChannels));
      }

  @Override
  public boolean canImport(JComponent aComponent, DataFlavor[] anFlavors)
    {
        for (int i = 0; i < anFlavors.length; i++) {
            // Identity comparison with the shared constant; the target component is not checked
            // here, so importData still rejects components that are not sinks.
            if (anFlavors[i] == TxChannelsTransferable.FLAVOR) {
                return (true);
            }
        }
          
        return (false);
      }

  @Override
  public boolean importData(JComponent aComponent, Transferable aTransferable)
    {
        if (!(aComponent instanceof ITxChannelsSink)) {
            return (false);
        }
          
        ITxChannel anChannels[] = null;
          
        try
          {
            anChannels = (ITxChannel[])aTransferable.getTransferData(TxChannelsTransferable.FLAVOR);
          } 
        catch (IOException anException)
          {
            mLog.logThrowable(Log.ERROR, null, 
                              "TBTH.import data: ", anException);
              
            return (false);
          }
        catch (UnsupportedFlavorException anException)
          {
            mLog.logThrowable(Log.ERROR, null, 
                              "TBTH.import data: ", anException);
              
            return (false);
          }
        catch (Throwable anException)
          {
            mLog.logThrowable(Log.ERROR, null, 
                              "TBTH.import data: ", anException);
          }
          
        if (anChannels == null) {
            mLog.log(Log.NOTICE, null, "TBTH.import data: no transfer data");
              
            return (false);
        }
          
        ITxChannelsSink channelsSink = (ITxChannelsSink)aComponent;
          
        channelsSink.putTxChannels(anChannels);
          
        return (true);
      }
}
