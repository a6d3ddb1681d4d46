/*
 * Maps Avid message type codes to readable names, which AvidMessage.toString uses when it formats
 * a message.
 */
package com.quavetor.conmon.avid;

/**
 * Static utility methods for processing Avid-specific messages.
 */
public class AvidMessageUtils implements IAvidMessageConstants {

    public static final String getTypeString(int type) {
        switch (type) {
            case 1:
                return "Card Status";
            case 2:
                return "Card Control";
            case 3:
                return "Rack Status";
            case 4:
                return "Rack Control";
            case 5:
                return "Dante Card Status";
            case 6:
                return "Dante Card Control";
            // Codes outside 1 to 6 return null, and AvidMessage.toString then prints the type as
            // the literal text "null".
            default:
                return null;
        }
    }

}
