/*
 * Display helpers for message codes. getTypeString maps a numeric message type to a readable label
 * and is used by QuavetorMessage.toString. The two capability methods share one loop over all 32
 * bit positions of a flag word, building a comma-separated list of names from
 * CAPABILITY_INDEX_NAMES or CAPABILITY1_INDEX_NAMES. They differ in which bits count as fixed and
 * in how many bit positions are looked up by name.
 */
package com.quavetor.conmon.quavetor;

/**
   Quavetor Message Utils
**/

public class QuavetorMessageUtils
   implements IQuavetorMessageConstants
{
   public static final String getTypeString(
      int typeConstant)
   {
      // Cases match by exact value, so their order does not matter, and Java rejects a repeated
      // value at compile time.
      switch (typeConstant)
      {
      case 4096:
         return "Ha Remote Status";
      case 4097:
         return "Ha Remote Control";
      case 4098:
         return "Ha Remote";
      case 4100:
         return "Ha Remote Stats Status";
      case 4101:
         return "Ha Remote Stats Query";

      case 4102:
         return "AES67 Control";
      case 4103:
         return "AES67 Status";

      case 4104:
         return "Lock Query";
      case 4105:
         return "Lock Status";

      case 4106:
         return "Codec Control";
      case 4107:
         return "Codec Status";

      case 16:
         return "Topology Change";
      case 17:
         return "Interface Status";
      case 19:
         return "Interface Control";
      case 20:
         return "Switch VLAN Status";
      case 21:
         return "Switch VLAN Control";
      case 64:
         return "Ifstats status";
      case 65:
         return "Ifstats query";
      case 32:
         return "Clocking Status";
      case 33:
         return "Clocking Control";
      case 42:
         return "Clocking Unmute Control";
      case 34:
         return "Master Status";
      case 35:
         return "Master Query";
      case 36:
         return "Unicast Clocking Status";
      case 37:
         return "Unicast Clocking Control";
      case 38:
         return "Name Id Status";
      case 39:
         return "Name Id Query";
      case 40:
         return "PTP Logging Status";
      case 41:
         return "PTP Logging Control";

      case 97:
         return "Version Query";
      case 96:
         return "Versions Status";
      case 99:
         return "Identify Query";
      case 98:
         return "Identify Status";
      case 113:
         return "Upgrade Control";
      case 112:
         return "Upgrade Status";
      case 115:
         return "Config Control";

      case 119:
         return "Clear Config Control";
      case 120:
         return "Clear Config Status";

      case 117:
         return "Upgrade V3 Control";
      case 193:
         return "Manf Versions Query";
      case 192:
         return "Manf Versions Status";

      case 128:
         return "Sample Rate Status";
      case 129:
         return "Sample Rate Control";
      case 132:
         return "Sample Rate Pullup Status";
      case 133:
         return "Sample Rate Pullup Control";
      case 130:
         return "Encoding Status";
      case 131:
         return "Encoding Control";

      case 240:
         return "Serial Port Status";
      case 241:
         return "Serial Port Control";

      case 208:
         return "LED Status";
      case 209:
         return "LED Query";
      case 321:
         return "GPIO Status";
      case 320:
         return "GPIO Query";
      case 144:
         return "Sys Reset";
      case 146:
         return "Sys Reset Status";
      case 160:
         return "EDK Board Status";
      case 161:
         return "EDK Board Control";

      case 512:
         return "Millau Connection Event";
      case 514:
         return "Access Control Policy Changed";
      case 176:
         return "Access Status";
      case 177:
         return "Access Control";

      case 225:
         return "Metering Control";
      case 224:
         return "Metering Status";

      case 258:
         return "Rx Channel Change";
      case 261:
         return "Rx Flow Change";
      case 257:
         return "Tx Channel Change";
      case 259:
         return "Tx Label Change";
      case 260:
         return "Tx Flow Change";
      case 262:
         return "Property Change";
      case 288:
         return "Routing Device Change";
      case 256:
         return "Routing Ready";
      case 271:
         return "Routing Ready Query";
      case 304:
         return "Dante Ready";
      case 305:
         return "Dante Ready Query";

      case 264:
         return "Rx Flow Error Change";
      case 274:
         return "Rx Error Threshold Status";
      case 275:
         return "Rx Error Threshold Control";

      case 272:
         return "Rx Channel Rx Error Status";
      case 273:
         return "Rx Channel Rx Error Control";

      case 265:
         return "Tx Signal Ref Level Change";
      case 266:
         return "Rx Signal Ref Level Change";

      case 4111:
         return "Argo Addresses Control";
      case 4112:
         return "Argo Addresses Status";

      case 268:
         return "Tx Channel Advert Change";
      case 269:
         return "Tx Flow Advert Change";
      case 134:
         return "Audio Interface Status";
      case 135:
         return "Audio Interface Query";
      case 4131:
         return "OEM Readonly Status";
      case 4129:
         return "OEM Readonly Control";
      case 4130:
         return "OEM Readonly Query";
      case 81:
         return "IGMP Version Control";
      case 80:
         return "IGMP Version Status";
      }
      // Any code not listed falls through to null, so callers must allow for a null label.
      return null;
   }

// utilities
   /**
      Returns a string representing the capabilities of a device from
      encoded bit value. If isStrict is true, logical negation of a bit
      will be displayed.
   **/
   public static String getCapabilitiesString(
      int flags,
      boolean isStrict)
   {
      StringBuffer strBuf = new StringBuffer();
      // totalNum counts the entries already appended, so a comma goes only between names and never
      // before the first one.
      int totalNum = 0;
      for (int i = 0; i < 32; i++)
      {
         int mask = (1 << i);
         String displayStr = null;
         boolean notInverse = (flags & mask) > 0; // If non-zero
         // bits whose absence is displayed as a negated name
         boolean isFixed = (0x12000080 & mask) > 0; // If non-zero
         if (i < 32)
         {
            // A set bit outside the fixed mask adds its plain name whatever isStrict is, so with
            // isStrict false the list holds only the set, non-fixed bits.
            if (notInverse && !isFixed)
            {
               displayStr = CAPABILITY_INDEX_NAMES[i];
            }
            else if (!notInverse && isFixed && isStrict)
            {
               displayStr = "!" + CAPABILITY_INDEX_NAMES[i];
            }
         }
         else if (notInverse)
         {
            displayStr = "UNKNOWN(0x" + Integer.toHexString(mask) + ")";
         }
         if (displayStr != null)
         {
            // Writes the separator before every entry except the first.
            if (totalNum > 0)
            {
               strBuf.append(",");
            }
            strBuf.append(displayStr);
            totalNum++;
         }
      }
      // Returns an empty string when no bit yields a name, for example flags 0 with isStrict
      // false.
      return strBuf.toString();
   }

   /**
      Returns a string representing the capabilities of a device from
      encoded bit value. If isStrict is true, logical negation of a bit
      will be displayed.
   **/
   public static String getCapabilities1String(
      int flags,
      boolean isStrict)
   {
      StringBuffer strBuf = new StringBuffer();
      int totalNum = 0;
      for (int i = 0; i < 32; i++)
      {
         int mask = (1 << i);
         String displayStr = null;
         boolean notInverse = (flags & mask) > 0; // If non-zero
         // bits whose absence is displayed as a negated name
         boolean isFixed = (2 & mask) > 0; // If non-zero
         // Names are looked up only for bits 0 to 23. A set bit above that is written as UNKNOWN
         // with its hex mask, so bit 24 gives UNKNOWN(0x1000000).
         if (i < 24)
         {
            if (notInverse && !isFixed)
            {
               // Worked example: flags 5 (bits 0 and 2) with isStrict true gives name 0, then "!"
               // plus name 1 (bit 1 is clear and fixed), then name 2, joined by commas.
               displayStr = CAPABILITY1_INDEX_NAMES[i];
            }
            else if (!notInverse && isFixed && isStrict)
            {
               displayStr = "!" + CAPABILITY1_INDEX_NAMES[i];
            }
         }
         else if (notInverse)
         {
            displayStr = "UNKNOWN(0x" + Integer.toHexString(mask) + ")";
         }
         if (displayStr != null)
         {
            if (totalNum > 0)
            {
               strBuf.append(",");
            }
            strBuf.append(displayStr);
            totalNum++;
         }
      }
      // With isStrict false and flags 2, the only set bit is the fixed one, so the result is
      // empty.
      return strBuf.toString();
   }
}
