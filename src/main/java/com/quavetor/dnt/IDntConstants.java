/*
 * Holds plain integer codes for device types and partition identifiers, available to any class
 * that implements or imports this interface. Both groups run consecutively from zero with no gaps,
 * and each group ends with a MAX value.
 */
package com.quavetor.dnt;

public interface IDntConstants
{
    // base Device Code values
    public static final int DEVCODE_UNKNOWN = 0x00;
    public static final int DEVCODE_DCM     = 0x01;
    public static final int DEVCODE_DLM     = 0x02;
    public static final int DEVCODE_BKN     = 0x03;
    public static final int DEVCODE_MY16    = 0x04;
    public static final int DEVCODE_WILSON  = 0x05;
    public static final int DEVCODE_LONDON  = 0x06;
    public static final int DEVCODE_CAP     = 0x07;
    public static final int DEVCODE_CAP6    = 0x08;
    public static final int DEVCODE_BKN2    = 0x09;
    public static final int DEVCODE_ULTIMO  = 0x0A;
    /**
     * Equals one more than the highest device code above (0x0A), so the listed codes fill the
     * range from 0x00 up to, but not including, this value.
     */
    public static final int DEVCODE_MAX     = 0x0B;


    // partition IDs
    public static final int PART_ID_ALL     = 0x0000;
    public static final int PART_ID_IMAGE   = 0x0001;
    public static final int PART_ID_FPGA    = 0x0002;
    public static final int PART_ID_CAP     = 0x0003;
    public static final int PART_ID_CONFIG  = 0x0004;
    public static final int PART_ID_TEMP    = 0x0005;
    public static final int PART_ID_BOOT    = 0x0006;
    public static final int PART_ID_FPGA96  = 0x0007;
    public static final int PART_ID_PSK     = 0x0008;
    public static final int PART_ID_CAP1    = 0x0009;
    public static final int PART_ID_ENV     = 0x000A;
    public static final int PART_ID_USR     = 0x000B;
    public static final int PART_ID_FPGAR3  = 0x000C;
    public static final int PART_ID_SAFE    = 0x000D;
    public static final int PART_ID_MACRO   = 0x000E;
    public static final int PART_ID_LAYOUT  = 0x000F;
    public static final int PART_ID_RESV    = 0x0010;
    /**
     * Likewise one more than the last partition ID (0x0010), so the partition IDs cover seventeen
     * values starting at 0x0000.
     */
    public static final int PART_ID_MAX     = 0x0011;
}
