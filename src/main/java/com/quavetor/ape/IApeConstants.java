/*
 * Shared integer codes for transfer direction and flow status, with display names for the status
 * codes.
 */
package com.quavetor.ape;

public interface IApeConstants {
   int APE_DIR_TX = 0;
   int APE_DIR_RX = 1;
   int APE_DIR_COUNT = 2;

   int APCP_FLOW_STATUS_NONE = 0;
   int APCP_FLOW_STATUS_ACTIVE = 1;
   int APCP_FLOW_STATUS_ERR_INTERNAL = 2;
   int APCP_FLOW_STATUS_ERR_NETWORK = 3;
   int APCP_FLOW_STATUS_ERR_KEEPALIVE = 4;
   int APCP_FLOW_STATUS_INACTIVE = 6;

   /**
    * Indexed by status code; index 5 has no code and holds null.
    */
   String APCP_FLOW_STATUS_STRINGS[] = {
      "None",
      "Active",
      "Internal Error",
      "Network Error",
      "Keepalive Error",
      null,
      "Inactive",
   };
}
