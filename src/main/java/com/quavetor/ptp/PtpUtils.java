package com.quavetor.ptp;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IPullupSubdomainScheme;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.net.Eui48;
import com.quavetor.util.ResourceBundleUtils;
import com.quavetor.util.SafeEquals;

import java.util.ResourceBundle;

/**
 * Stateless helpers for labelling and comparing clock values.
 */
public class PtpUtils implements IDanteConstants {
    /**
     * Indexed by word clock status. Entry 0 doubles as the label for statuses of 5 or more.
     */
    public static final String[] WORD_CLOCK_STATE_LABELS_LOCALES = new String[]{
            "clockFrame.modal.window.history.device.clock.source.unknown.title",
            "clockFrame.modal.window.history.device.clock.source.no.title",
            "clockFrame.modal.window.history.device.clock.source.outOfRange.title",
            "clockFrame.modal.window.history.device.clock.source.valid.title",
            "clockFrame.modal.window.history.device.clock.source.noClockConnected.title"};
    /**
     * Entry 0 labels a zero flag set. Entries 1 to 4 match bits 1 to 4 of the mute flags.
     */
    public static final String[] MUTE_INDEX_LABELS_LOCALES = new String[]{
            "clockFrame.modal.window.history.device.clock.mute.unmuted.title",
            "clockFrame.modal.window.history.device.clock.mute.mutedInvalidWC.title",
            "clockFrame.modal.window.history.device.clock.mute.mutedNoSync.title",
            "clockFrame.modal.window.history.device.clock.mute.unknown.title",
            "clockFrame.modal.window.history.device.clock.mute.mutedUnlocked.title"};

    // assume all arrays are same length

    static {
        // getMuteFlagsString and getWordClockStateString hardcode five entries, so both arrays
        // must keep that length.
        assert (MUTE_INDEX_LABELS_LOCALES.length == 5);
        assert (WORD_CLOCK_STATE_LABELS_LOCALES.length == 5);
    }

    /**
     * @param scheme       the Quavetor pull/up scheme
     * @param subdomain    the subdomain name
     * @param emptyMessage ignored
     * @return the description of the subdomain
     */
    public static String describe(IPullupSubdomainScheme scheme, String subdomain, String emptyMessage) {
        if (scheme == null) {
            // With no scheme the name is returned as is; a null name becomes "null" through
            // concatenation.
            return "" + subdomain;
        }
        // Hide default subdomain name
        if (subdomain != null &&
                subdomain.equalsIgnoreCase("_DFLT")) {
            return "";
        }
        long pullup = scheme.pullupForSubdomainName(subdomain);
        // A negative pullup is treated as an unknown name and shown quoted, for example "('foo')".
        if (pullup < 0) {
            return "('" + subdomain + "')";
        }
        // The scheme's default pullup is hidden, like "_DFLT".
        if (pullup == scheme.getDefaultPullup()) {
            return "";
        }
        return "(" + scheme.describe(pullup) + ")";
    }

    public static String describeV2DomainNumber(int domainNumber) {
        // Only 0 to 255 are shown: 24 gives "('24')" and 300 gives "(Unknown)".
        if (domainNumber < 0 || domainNumber > 0xFF) {
            return "(Unknown)";
        }
        return "('" + Integer.valueOf(domainNumber).toString() + "')";
    }

    /**
     * @param scheme       the Quavetor pull/up scheme
     * @param v1Subdomain  the subdomain name
     * @param v2Domain     the V2 domain number
     * @param emptyMessage ignored
     * @return the description of the subdomain
     */
    public static String describeV2(IPullupSubdomainScheme scheme, String v1Subdomain, int v2Domain, String emptyMessage) {
        // Same as describe, except that a name the scheme does not know falls back to the v2
        // domain number.
        if (scheme == null) {
            return "" + v1Subdomain;
        }
        // Hide default subdomain name
        if (v1Subdomain != null &&
                v1Subdomain.equalsIgnoreCase("_DFLT")) {
            return "";
        }
        long pullup = scheme.pullupForSubdomainName(v1Subdomain);
        if (pullup < 0) {
            return describeV2DomainNumber(v2Domain);
        }
        if (pullup == scheme.getDefaultPullup()) {
            return "";
        }
        return "(" + scheme.describe(pullup) + ")";
    }

    /**
     * @param clockState The state of the clock
     * @return a diagnostic string label for the specified clock state
     */
    public static final String getClockStateString(int clockState) {
        switch (clockState) {
            case 0:
                return "None";
            case 1:
                return "Passive";
            case 2:
                return "Undisciplined";
            case 3:
                return "Disciplined";
            default:
                return null;
        }
    }

    /**
     * @param portState The state of the port
     * @return the diagnostic string label for the specified port state
     */
    public static final String getPortStateString(int portState) {
        switch (portState) {
            case 0:
                return "Startup";
            case 1:
                return "Initializing";
            case 2:
                return "Faulty";
            case 3:
                return "Disabled";
            case 4:
                return "Listening";
            case 5:
                return "PreLeader";
            case 6:
                return "Leader";
            case 7:
                return "Passive";
            case 8:
                return "Uncalibrated";
            case 9:
                return "Follower";
            case 10:
                return "Standby";
            default:
                return "";
        }
    }

    /**
     * @param clockSource the source of the clock signal
     * @return the diagnostic string label for the specified clock source
     */
    public static final String getClockSourceString(int clockSource) {
        switch (clockSource) {
            case 0:
                return "Internal";
            case 1:
                return "External";
            case 2:
                return "AES";
            default:
                return null;
        }
    }

    /**
     * @param bundle    the localized string resources to use
     * @param muteFlags the bit set of mute reasons
     * @param separator the String to use between multiple flags
     * @return retrieves the label for the specified clock mute reasons
     */
    public static final String getMuteFlagsString(ResourceBundle bundle, int muteFlags, String separator) {
        // Zero shows only the unmuted label.
        if (muteFlags == 0) {
            return ResourceBundleUtils.getString(bundle, MUTE_INDEX_LABELS_LOCALES[0]);
        }

        String str = "";
        boolean firstPass = true;
        // Bit 0 and bits 5 and up are never examined. For example, flags 6 (bits 1 and 2) give
        // labels 1 and 2 joined by the separator. Flags with only ignored bits set give an empty
        // string.
        for (int i = 1; i < 5; i++) {
            if ((muteFlags & (1 << i)) != 0) {
                if (firstPass) {
                    str += ResourceBundleUtils.getString(bundle, MUTE_INDEX_LABELS_LOCALES[i]);
                    firstPass = false;
                } else {
                    str += separator + ResourceBundleUtils.getString(bundle, MUTE_INDEX_LABELS_LOCALES[i]);
                }
            }
        }
        return str;
    }

    /**
     * @param device The device to retrieve the Uuid from
     * @return a Uuid for the specified device
     */
    public static Uuid getUuid(IDevice device) {
        // The device must not be null. The clock Uuid takes precedence; only device types 3 and 4
        // fall back to the primary MAC address, and anything else gives null.
        IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
        if (conmonModel != null) {
            IConmonModel.IClock clock = (IConmonModel.IClock) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_CLOCKING);
            if (clock != null) {
                return clock.getUuid();
            }
        }

        // otherwise, just use the primary MAC address as the Uuid
        int deviceType = DeviceUtils.getDeviceType(device);
        if (deviceType == 3 || deviceType == 4) {
            Eui48 macAddress = DeviceUtils.getPrimaryMacAddress(device);
            if (macAddress != null) {
                return new Uuid(macAddress.getBytes());
            }
        }
        return null;
    }

    /**
     * @param v1Subdomain the subdomain name
     * @return a conversion of the legacy _ALT subdomain name
     */
    public static String getV1SubdomainName(String v1Subdomain) {
        // Maps digits 0 to 3 and "_ALTn" in any case to the upper-case names, for example "2" or
        // "_alt2" to "_ALT2". Other names, including "_dflt", come back unchanged. A null argument
        // throws.
        if (v1Subdomain.equalsIgnoreCase("0")) {
            return "_DFLT";
        }
        if (v1Subdomain.equalsIgnoreCase("1") || v1Subdomain.equalsIgnoreCase("_ALT1")) {
            return "_ALT1";
        }
        if (v1Subdomain.equalsIgnoreCase("2") || v1Subdomain.equalsIgnoreCase("_ALT2")) {
            return "_ALT2";
        }
        if (v1Subdomain.equalsIgnoreCase("3") || v1Subdomain.equalsIgnoreCase("_ALT3")) {
            return "_ALT3";
        }
        return v1Subdomain;
    }    // returns true if the subdomain is a standard Quavetor pullup or not

    /**
     * Both names and digits 0 to 3 are accepted, ignoring case; null throws.
     */
    public static boolean isV1StandardSubdomainName(String v1Subdomain) {
        return v1Subdomain.equalsIgnoreCase("_DFLT")
                || v1Subdomain.equalsIgnoreCase("0")
                || v1Subdomain.equalsIgnoreCase("_ALT1")
                || v1Subdomain.equalsIgnoreCase("1")
                || v1Subdomain.equalsIgnoreCase("_ALT2")
                || v1Subdomain.equalsIgnoreCase("2")
                || v1Subdomain.equalsIgnoreCase("_ALT3")
                || v1Subdomain.equalsIgnoreCase("3");
    }    // returns true if the subdomain is a standard Quavetor pullup or not

    /**
     * Same set as the v1 check plus "_ALT4"; the digit "4" is not accepted.
     */
    public static boolean isQuavetorPullupSubdomainName(String v2Subdomain) {
        return v2Subdomain.equalsIgnoreCase("_DFLT")
                || v2Subdomain.equalsIgnoreCase("0")
                || v2Subdomain.equalsIgnoreCase("_ALT1")
                || v2Subdomain.equalsIgnoreCase("1")
                || v2Subdomain.equalsIgnoreCase("_ALT2")
                || v2Subdomain.equalsIgnoreCase("2")
                || v2Subdomain.equalsIgnoreCase("_ALT3")
                || v2Subdomain.equalsIgnoreCase("3")
                || v2Subdomain.equalsIgnoreCase("_ALT4");
    }

    public static boolean isV2DomainSameAsV1Subdomain(int v2Domain, String v1Subdomain) {
        if (v1Subdomain == null) {
            return false;
        }
        // Domains 0 to 3 pair with "_DFLT"/"_ALTn" or the same digit; any other domain never
        // matches.
        switch (v2Domain) {
            case 0:
                if (v1Subdomain.equalsIgnoreCase("_DFLT") ||
                        v1Subdomain.equalsIgnoreCase("0")) {
                    return true;
                } else {
                    return false;
                }
            case 1:
                if (v1Subdomain.equalsIgnoreCase("_ALT1") ||
                        v1Subdomain.equalsIgnoreCase("1")) {
                    return true;
                } else {
                    return false;
                }
            case 2:
                if (v1Subdomain.equalsIgnoreCase("_ALT2") ||
                        v1Subdomain.equalsIgnoreCase("2")) {
                    return true;
                } else {
                    return false;
                }
            case 3:
                if (v1Subdomain.equalsIgnoreCase("_ALT3") ||
                        v1Subdomain.equalsIgnoreCase("3")) {
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    /**
     * @param txV1ClockSubdomainName the source subdomain name
     * @param txPtpV2ClockDomain     the source PTPv2 domain number
     * @param rxV1ClockSubdomainName the receiver subdomain name
     * @param rxPtpV2ClockDomain     the receiver PTPv2 domain number
     * @return <code>true</code> if subscription is possible
     */
    public static boolean isSubscriptionPossible(
            String txV1ClockSubdomainName, Integer txPtpV2ClockDomain, String rxV1ClockSubdomainName, Integer rxPtpV2ClockDomain) {
        if (rxPtpV2ClockDomain != null) {
            // Both ends in the same PTPv2 domain
            if (SafeEquals.safeEquals(txPtpV2ClockDomain, rxPtpV2ClockDomain)) {
                return true;
            }
        }
        // Otherwise both ends must be in the same v1 subdomain
        if (txV1ClockSubdomainName != null) {
            return (SafeEquals.safeEquals(txV1ClockSubdomainName, rxV1ClockSubdomainName));
        }
        return false;
    }

    /**
     * @param bundle          the localized string resources to use
     * @param wordClockStatus The status of the word clock
     * @return a diagnostic string label for the specified word clock status
     */
    public static String getWordClockStateString(ResourceBundle bundle, int wordClockStatus) {
        String str;
        // Statuses of 5 or more fall back to the entry 0 label.
        if (wordClockStatus < 5) {
            str = ResourceBundleUtils.getString(bundle, WORD_CLOCK_STATE_LABELS_LOCALES[wordClockStatus]);
        } else {
            str = ResourceBundleUtils.getString(bundle, WORD_CLOCK_STATE_LABELS_LOCALES[0]);
        }
        return str;
    }

}
