/*
 * Wraps an array of device presets as drag-and-drop or clipboard data under a single custom
 * flavor. Flavors are compared by identity, so only the exact FLAVOR instance is recognised. The
 * stored array is handed out as the same reference, not copied.
 */
package com.quavetor.gui.dnd;

import com.quavetor.presets.DevicePreset;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class DevicePresetsTransferable implements java.awt.datatransfer.Transferable {
  public final static DataFlavor FLAVOR = new DataFlavor(DevicePreset.class, "DevicePresets");
  public final static DataFlavor[] FLAVORS = new DataFlavor[] {DevicePresetsTransferable.FLAVOR};

  private DevicePreset[] mDevicePresets;

  /**
   * The array is kept as given; getSize throws if it is null.
   */
  public DevicePresetsTransferable(DevicePreset[] anDevicePresets) {
    mDevicePresets = anDevicePresets;
  }

  public int getSize() {
      return mDevicePresets.length;
    }

  public DevicePreset[] getDevicePresets()
    {
      return (mDevicePresets);
    }

  public Object getTransferData(DataFlavor anFlavor)
    throws UnsupportedFlavorException, IOException
    {
        Object data = null;
          
        // Any other flavor object, even an equal one, yields null rather than an exception.
        if (anFlavor == DevicePresetsTransferable.FLAVOR) {
            data = mDevicePresets;
        }
          
        return (data);
      }

  public DataFlavor[] getTransferDataFlavors()
    {
      return DevicePresetsTransferable.FLAVORS;
    }

  public boolean isDataFlavorSupported(DataFlavor anFlavor)
    {
      return (anFlavor == DevicePresetsTransferable.FLAVOR);
    }
}
