package com.quavetor.conmon.quavetor;

/**
   Clear Config Control
**/

public class ClearConfigControl
   extends QuavetorMessage
{

   /**
    * Valid action modes run from 0 to CONMON_QUAVETOR_CLEAR_CONFIG_NUM_ACTION_MODES - 1, which is
    * 0 to 2.
    */
   public static final int CONMON_QUAVETOR_CLEAR_CONFIG_QUERY = 0;
   public static final int CONMON_QUAVETOR_CLEAR_CONFIG_CLEAR_ALL = 1;
   public static final int CONMON_QUAVETOR_CLEAR_CONFIG_KEEP_NETWORK = 2;

   public static final int CONMON_QUAVETOR_CLEAR_CONFIG_NUM_ACTION_MODES = 3;

   private int mActionMode;

   public ClearConfigControl(
      int version,
      int type,
      long cddUS)
   {
      super(version, type, cddUS);
      // A new control defaults to QUERY until setActionMode picks another mode.
      mActionMode = CONMON_QUAVETOR_CLEAR_CONFIG_QUERY;
   }

   public int getActionMode()
   {
      return mActionMode;
   }

   /**
      Sets the clear config action mode to be passed to the device.
      @param actionMode make sure that this is in this range:
         0 <= actionMode < CONMON_QUAVETOR_CLEAR_CONFIG_NUM_ACTION_MODES. If this is not the case, the actionMode
         will not be changed from the mode that it is currently in.
   **/
   public void setActionMode(
      int actionMode)
   {
      // Out-of-range values such as -1 or 3 are ignored without error, leaving the previous mode
      // in place.
      if (0 <= actionMode && actionMode < CONMON_QUAVETOR_CLEAR_CONFIG_NUM_ACTION_MODES)
      {
         mActionMode = actionMode;
      }
   }

   public String toString()
   {
      String modeStr;
      if (mActionMode == CONMON_QUAVETOR_CLEAR_CONFIG_QUERY)
      {
         modeStr = "QUERY";
      }
      else if (mActionMode == CONMON_QUAVETOR_CLEAR_CONFIG_CLEAR_ALL)
      {
         modeStr = "CLEAR_ALL";
      }
      else if (mActionMode == CONMON_QUAVETOR_CLEAR_CONFIG_KEEP_NETWORK)
      {
         modeStr = "KEEP_NETWORK";
      }
      else
      {
         modeStr = String.valueOf(mActionMode);
      }
      // Prints both the name and the number, for example "actionMode=CLEAR_ALL(1)".
      return super.toString() + " actionMode=" + modeStr + "(" + mActionMode + ")";
   }
}
