package com.quavetor.gui.dante;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IInferredInfo;

public class DanteSwingUtils {

    public static final String MSG_NOT_AVAILABLE = "<font color=\"808080\">N/A</font>";
    public static final String MSG_NOT_SUPPORTED = "<font color=\"808080\">Not Supported</font>";

    /**
     * Link utilisation is quoted in bytes per-second.
     * 100 MB/sec is worst case for gig-E.
     *
     * @param bytesPerSec
     * @return a string representation of the link utilisation, including a "line" for
     * presentation.
     */
    public static String getLinkUtilisationString(long bytesPerSec, String line) {
        // Integer division truncates. For example, 1,500,000 bytes/s is 12,000,000 bits/s, which
        // shows as 12 Mbps, and 1,000 bytes/s shows as 8 Kbps. Exactly 1,000,000 bits/s is not
        // above the limit and shows as 1000 Kbps.
        long bitsPerSec = bytesPerSec * 8;
        String units = "bps";
        if (bitsPerSec > 1000000) {
            // Quote Mb/sec
            bitsPerSec = bitsPerSec / 1000000;
            units = "Mbps";
        } else {
            bitsPerSec = bitsPerSec / 1000;
            units = "Kbps";
        }

        // Values below 100 get one line prefix and values below 10 get two, so 12 Mbps is padded
        // once and 8 Kbps twice.
        if (bitsPerSec >= 100) {
            return bitsPerSec + " " + units;
        } else if (bitsPerSec >= 10) {
            return line + bitsPerSec + " " + units;
        } else {
            return line + line + bitsPerSec + " " + units;
        }
    }

    /**
     * The conmon interface count wins when that component is present. Otherwise the count of
     * inferred networks is used, or 0 when neither exists.
     */
    public static int numInterfaces(DevicesTableModel.DeviceRow row) {
        // Now we have 3 possible interfaces:
        // 1. Connected via conmon.
        // 2. Connected via Dante.
        // 3. Conmon query has failed, or we haven't connected yet.
        IConmonModel mConmonModel = row.getConmon();
        if (mConmonModel != null) {
            IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces) mConmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES);

            if (interfaces != null) {
                return interfaces.numInterfaces();
            }
        }

        // Assumes the row always has a device.
        IInferredInfo info = row.getDevice().getInferredInfo();

        return (info != null) ? info.numNetworks() : 0;
    }

    /**
     * When conmon has no entry for linkNum, a link known only from inferred info counts as up.
     */
    public static boolean isLinkUp(DevicesTableModel.DeviceRow row, int linkNum) {
        IConmonModel mConmonModel = row.getConmon();
        if (mConmonModel != null) {
            IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces) mConmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES);

            if (interfaces != null && linkNum < interfaces.numInterfaces()) {
                return (interfaces.interfaceAtIndex(linkNum).isUp());
            }
        }

        IInferredInfo info = row.getDevice().getInferredInfo();

        if (info != null && linkNum < info.numNetworks()) {
            return true;
        }

        return false;
    }

    public static long getLinkSpeed(DevicesTableModel.DeviceRow row, int linkNum) {
        int deviceType = row.getDeviceType();
        // First link of device types 3 and 4 is reported as 100.
        if (((deviceType == 3) || (deviceType == 4)) && linkNum == 0) {
            return 100;
        }

        IConmonModel mConmonModel = row.getConmon();
        if (mConmonModel != null) {
            IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces) mConmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES);
            if (interfaces != null && linkNum < interfaces.numInterfaces()) {
                return (interfaces.interfaceAtIndex(linkNum).getLinkSpeed());
            }
        }

        // The inferred speed is used when conmon lacks the link, and 0 means unknown.
        IInferredInfo info = row.getDevice().getInferredInfo();

        if (info != null && linkNum < info.numNetworks()) {
            return info.networkAtIndex(linkNum).getLinkSpeed();
        }
        return 0;
    }

    /**
     * Get the device's preferred link-speed (from conmon).
     * If no conmon, then return 0 (indicates preferred link speed not known).
     *
     * @param row
     * @return
     */
    public static long getPreferredSpeed(DevicesTableModel.DeviceRow row) {
        IConmonModel mConmonModel = row.getConmon();

        if (mConmonModel != null) {
            IConmonModel.IVersions versions = (IConmonModel.IVersions) mConmonModel.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS);

            if (versions != null) {
                return versions.getPreferredLinkSpeed();
            }
        }
        return 0;
    }

    /**
     * Input is in Mbit/s. Only 100, 1000 and 10000 get unit labels; any other value prints as a
     * bare number, e.g. 2500 gives "2500".
     */
    public static String getLinkSpeedString(long linkSpeedMbitPerSec) {
        if (linkSpeedMbitPerSec == 10000) {
            return "10Gbps";
        } else if (linkSpeedMbitPerSec == 1000) {
            return "1Gbps";
        } else if (linkSpeedMbitPerSec == 100) {
            return "100Mbps";
        } else {
            return Long.toString(linkSpeedMbitPerSec);
        }
    }

    public static String getInterfaceSpeedString(boolean isUp, long linkSpeed, long preferredSpeed) {
        if (!isUp) {
            return "Link down";
        } else if (linkSpeed < preferredSpeed) {
            return "<FONT color=\"RED\"><B>" + getLinkSpeedString(linkSpeed) + "</B></FONT>";
        } else {
            return getLinkSpeedString(linkSpeed);
        }
    }

    /**
     * Returns null for no warning, which covers a link that is down or at or above the preferred
     * speed.
     */
    public static String getInterfaceSpeedTooltip(boolean isUp, long linkSpeed, long preferredSpeed) {
        if (!isUp) {
            return null;
        } else if (linkSpeed < preferredSpeed) {
            return "Warning: one or more interfaces are not operating at preferred link speed of " + getLinkSpeedString(preferredSpeed);
        }
        return null;
    }


    /**
     * Get the string name for the status of an interface.
     *
     * The status string will be a simple description of the link status.
     *
     * The tooltip will be set to a longer warning string (returns by this method)
     * will be non-null if that string has been set.
     *
     * @param row
     * @param linkNum
     * @param tooltip
     * @return
     */
    public static String getInterfaceStatusString(DevicesTableModel.DeviceRow row, int linkNum, StringBuffer tooltip) {
        // Stays empty when no interfaces are known.
        String name = "";

        // No status of the second link on device types 3 and 4.
        if ((row.getDeviceType() == 3) || (row.getDeviceType() == 4)) {
            if (linkNum == 1) {
                name = (row.getDeviceType() == 3) ? MSG_NOT_SUPPORTED : MSG_NOT_AVAILABLE;
            } else {
                // isUp true with a preferred speed of 0 always gives a plain "100Mbps", never red.
                name = getInterfaceSpeedString(true, 100, 0);
            }
        } else {
            int numInterfaces = numInterfaces(row);

            if (numInterfaces > 0) {
                // Link numbers past the reported count show N/A.
                if (linkNum >= numInterfaces) {
                    name = MSG_NOT_AVAILABLE;
                } else {
                    boolean isUp = isLinkUp(row, linkNum);
                    long linkSpeed = getLinkSpeed(row, linkNum);
                    long preferredSpeed = getPreferredSpeed(row);
                    name = getInterfaceSpeedString(isUp, linkSpeed, preferredSpeed);
                    if (tooltip != null) {
                        String tt = getInterfaceSpeedTooltip(isUp, linkSpeed, preferredSpeed);
                        if (tt != null && tt.length() > 0) {
                            // Existing tooltip text is replaced only when there is a warning;
                            // otherwise the buffer is left as it was.
                            tooltip.setLength(0);
                            tooltip.append(tt);
                        }
                    }
                }
            }

        }

        return name;
    }

    /**
     * Return link utilisation in bytes per second, -1 for unknown / not supported / not available.
     *
     * @param row
     * @param linkNum
     * @return
     */
    public static long getLinkUtilisation(DevicesTableModel.DeviceRow row, int linkNum, boolean isTx) {
        IConmonModel mConmonModel = row.getConmon();

        if (mConmonModel == null) {
            return -1;
        }

        IConmonModel.IInterfacesStats iStats = (IConmonModel.IInterfacesStats) mConmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTERFACE_STATISTICS);

        if (iStats == null) {
            return -1;
        }

        // A link beyond the statistics count, or a link that is down, has no utilisation figure.
        if (linkNum >= iStats.numInterfaceStats()) {
            return -1;
        }

        if (!isLinkUp(row, linkNum)) {
            return -1;
        }


        IConmonModel.IInterfacesStats.IInterfaceStats iface = iStats.interfaceStatsAtIndex(linkNum);

        return (isTx) ? iface.getTxUtilisation() : iface.getRxUtilisation();
    }


    /**
     * Get a string representation of the current link utilisation for a device
     * and link number.  Take into account the link speed.
     * May be html, tx or rx link number.
     *
     * @param row
     * @param linkNum
     * @return
     */
    public static String getLinkUtilisationString(DevicesTableModel.DeviceRow row, int linkNum, boolean isTx) {
        long utilisation = getLinkUtilisation(row, linkNum, isTx);
        if (utilisation < 0) {
            return "";
        }
        // Converts bytes/s to whole Mbps, truncated; for example 1,300,000 B/s is 10.4, shown as
        // 10 Mbps.
        long mbps = (utilisation * 8) / (1000 * 1000);


        String txt = null;
        if (mbps < 1) {
            txt = "&lt; 1 Mbps";
        } else if (mbps >= 100) {
            txt = mbps + " Mbps";
        } else if (mbps >= 10) {
            txt = mbps + " Mbps";
        } else {
            txt = mbps + " Mbps";
        }

        // If utilisation is over 90% then highlight in red.
        // If utilisation over 70% then hightlight in orange.

        long linkSpeed = getLinkSpeed(row, linkNum);

        // Integer form of the over-90% and over-70% tests. On a 1000 Mbps link, 901 shows red, 701
        // orange and 700 plain. A link speed of 0 skips highlighting.
        if (linkSpeed > 0 && (mbps * 10) > (linkSpeed * 9)) {
            txt = "<FONT color=\"RED\"><B>" + txt + "</B></FONT>";
        } else if (linkSpeed > 0 && (mbps * 10) > (linkSpeed * 7)) {
            txt = "<FONT color=\"ORANGE\"><B>" + txt + "</B></FONT>";
        }
        if (row.getName().equals("STUDIO-000001")) {
        }
        return txt;
    }

}
