/*
 * Shows one channel advertisement per row across twelve columns. The column headers in COLUMNS are
 * handed to the superclass, and getValueAt turns each numeric field into a decimal string, so
 * every non-null cell is text.
 */
package com.quavetor.gui.dnssd;

import com.quavetor.router.IChannelAdvertisement;

/**
 * Table model containing the discovered receive channels and retrieves Dnssd channel information for a specific column.
 */
public class ChannelDiscovererTableModel extends AbstractDiscovererTableModel
{
  /*******************************************************
   * /////////////////////////////////////////////////////
   * // Data members //
   * /////////////////////////////////////////////////////
   * 
   ********************************************************/

  public static final String[] COLUMNS = new String[] {
      "Service Name",
      "Domain",
      "Interface",
      "Text Version",
      "ID",
      "Ref Time",
      "Format",
      "Max Channels / Bundle",
      "Num Redundant",
      "Latency",
      "Default?",
      "Bundle Slots"};

  /*******************************************************
   * /////////////////////////////////////////////////////
   * // Constructor //
   * /////////////////////////////////////////////////////
   * 
   ********************************************************/

  /**
   * Construct empty table model
   * 
   */
  public ChannelDiscovererTableModel()
  {
    // Each column index in getValueAt corresponds to its position in COLUMNS; reordering one
    // without the other mislabels the cells.
    super(COLUMNS);
  }

  /*******************************************************
   * /////////////////////////////////////////////////////
   * // Methods //
   * /////////////////////////////////////////////////////
   * 
   ********************************************************/

  /**
   * Get a specific item value from the table
   * 
   */
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    // The cast assumes every entry in the inherited mAdvertisements is an IChannelAdvertisement.
    IChannelAdvertisement channel = (IChannelAdvertisement)mAdvertisements.get(rowIndex);
    // A null entry renders as a row of empty cells.
    if (channel == null)
    {
      return null;
    }
    switch (columnIndex)
    {
    case 0:
      return channel.getServiceName();
    case 1:
      return channel.getDomain();
    case 2:
      // The interface bit mask is shown as a signed decimal integer; for example, a mask with bits
      // 0 and 2 set shows as "5".
      return Integer.toString(channel.getInterfaceBitMask());
    case 3:
      return Integer.toString(channel.getTxtVersion());
    case 4:
      return Integer.toString(channel.getId());
    case 5:
      return Integer.toString(channel.getRefTime());
    case 6:
      return channel.getAvailableFormats();
    case 7:
      return Integer.toString(channel.getMaxChannelsPerBundle());
    case 8:
      return Integer.toString(channel.getNumRedundant());
    case 9:
      return Integer.toString(channel.getLatency());
    case 10:
      // Shown as the text "true" or "false".
      return Boolean.toString(channel.isDefault());
    case 11:
      return channel.getBundleString();
    // Any index outside 0 to 11 yields an empty cell instead of an exception.
    default:
      return null;
    }
  }
}
