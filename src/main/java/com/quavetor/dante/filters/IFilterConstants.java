package com.quavetor.dante.filters;

/**
 * Class defining constants for various filtering bit-flags and state-indices.
 *
 */
public interface IFilterConstants
{
  /**
   * The value returned by getCurrent on the Millau lock support filter indiciating the device
   * is using Millau lock functionality and is locked */
  public static final long   FILTER_INDEX_MILLAU_LOCK_LOCKED                    = 0;
  /**
   * The value returned by getCurrent on the Millau lock support filter indicating the device
   * is using Millau lock functionality and is unlocked */
  public static final long   FILTER_INDEX_MILLAU_LOCK_UNLOCKED                  = 1;
  /** The value returned by getCurrent on the Millau lock support filter
   * indicating the device does not support Millau lock functionality */
  public static final long   FILTER_INDEX_MILLAU_LOCK_UNSUPPORTED               = 2;

  /**
   * The value returned by getCurrent on the clock pullup support filter
   * indicating the device does not support pullups
   */
  public static final long FILTER_INDEX_PULLUPS_NONE = 38;

  /**
   * The value returned by getCurrent on the clock pullup support filter
   * indicating the device is set to pull up 0.1 percent
   */
  public static final long FILTER_INDEX_PULLUPS_PLUS_0_1 = 9;

  /**
   * The value returned by getCurrent on the clock pullup support filter
   * indicating the device is set to pull down 0.1 percent
   */
  public static final long FILTER_INDEX_PULLUPS_MINUS_0_1 = 10;

  /**
   * The value returned by getCurrent on the clock pullup support filter
   * indicating the device is set to pull up 4 percent
   */
  public static final long FILTER_INDEX_PULLUPS_PLUS_4_16 = 11;

  /**
   * The value returned by getCurrent on the clock pullup support filter
   * indicating the device is set to pull down 4 percent
   */
  public static final long FILTER_INDEX_PULLUPS_MINUS_4_0 = 12;

  /**
   * The value returned by getCurrent on the multicast filter
   * indicating the device supports multicast
   */
  public static final long FILTER_INDEX_MULTICAST = 37;

  /**
   * The value returned by getCurrent on the multicast sync filter
   * indicating the device has sync enabled
   */
  public static final long FILTER_INDEX_SYNC_ENABLED = 13;

  /**
   * The value returned by getCurrent on the multicast sync filter
   * indicating the device has sync disabled
   */
  public static final long FILTER_INDEX_SYNC_DISABLED = 14;

  /**
   * The value returned by getCurrent on the multicast sync filter
   * indicating the device does not support disabling sync
   */
  public static final long FILTER_INDEX_SYNC_UNSUPPORTED = 15;

  /**
   * The value returned by getCurrent on the device encoding filter
   * indicating the device supports 16-bit encoding
   */
  public static final long FILTER_INDEX_ENCODING_16 = 16;

  /**
   * The value returned by getCurrent on the device encoding filter
   * indicating the device supports 24-bit encoding
   */
  public static final long FILTER_INDEX_ENCODING_24 = 17;

  /**
   * The value returned by getCurrent on the device encoding filter
   * indicating the device supports 32-bit encoding
   */
  public static final long FILTER_INDEX_ENCODING_32 = 18;

  /**
   * The value returned by getCurrent on the device encoding filter
   * indicating the device supports custom encoding
   */
  public static final long FILTER_INDEX_ENCODING_CUSTOM = 19;

  /**
   * The value returned by getCurrent on the device subscription filter
   * indicating the device supports valid subscriptions
   */
  public static final long FILTER_INDEX_SUB_SUCCESS = 29;

  /**
   * The value returned by getCurrent on the gateway/interop filter
   * indicating the default interop setting (Automatic/Manual/Disabled).
   */
  public static final long FILTER_INDEX_INTEROP_ENABLED  = 32;

  /**
   * The value returned by getCurrent on the gateway/interop filter
   * indicating not the default interop setting (SSM/ASM/Unsupported)
   */
  public static final long FILTER_INDEX_INTEROP_DISABLED = 33;

  /**
   * The value returned by getCurrent on the gateway/interop filter
   * indicating no interop options available.
   */
  public static final long FILTER_INDEX_INTEROP_UNSUPPORTED = 34;

  /**
   * The value returned by getCurrent on the AES67 support filter
   * indicating AES67 is supported.
   */
  public static final long FILTER_INDEX_AES67_SUPPORTED = 35;

  /**
   * The value returned by getCurrent on the ST 2110-30 support filter
   * indicating ST2110-30 is supported.
   */
  public static final long FILTER_INDEX_ST2110_30_SUPPORTED = 36;

  /**
   * The value returned by getCurrent on the device subscription filter
   * indicating the device has no subscriptions
   */
  public static final long FILTER_INDEX_SUB_NONE = 30;

  /**
   * The value returned by getCurrent on the device subscription filter
   * indicating the device has invalid transmitter subscriptions
   */
  public static final long FILTER_INDEX_SUB_WARNING = 39;

  /**
   * The value returned by getCurrent on the device subscription filter
   * indicating a device has invalid receiver subscriptions
   */
  public static final long FILTER_INDEX_SUB_FAILURE = 31;

  /*
   * These are the values usable as filter flags.
   * Each flag is the power of 2 with the same bit index as the
   * FILTER_INDEX_ values above.
   */
  /** The flag used to get a filter re Millau lock matching devices using
   * Millau lock functionality and is locked */
  public static final long   FILTER_FLAG_MILLAU_LOCK_LOCKED                     = 1;
  /** The flag used to get a filter re Millau lock matching devices using
   * Millau lock functionality and is unlocked */
  public static final long   FILTER_FLAG_MILLAU_LOCK_UNLOCKED                   = 2;
  /** The flag used to get a filter re Millau lock matching devices not
   * supporting Millau lock functionality */
  public static final long   FILTER_FLAG_MILLAU_LOCK_UNSUPPORTED                = 4;
  /** The flag used to get a filter matching devices that do not support pullups */
  public static final long FILTER_FLAG_PULLUPS_NONE = 274877906944L;
  /**
   * The flag used to get a filter matching devices that are pulling up 0.1
   * percent
   */
  public static final long FILTER_FLAG_PULLUPS_PLUS_0_1 = 512;
  /**
   * The flag used to get a filter matching devices that are pulling down 0.1
   * percent
   */
  public static final long FILTER_FLAG_PULLUPS_MINUS_0_1 = 1024;
  /**
   * The flag used to get a filter matching devices that are pulling up 4
   * percent
   */
  public static final long FILTER_FLAG_PULLUPS_PLUS_4_16 = 2048;
  /**
   * The flag used to get a filter matching devices that are pulling down 4
   * percent
   */
  public static final long FILTER_FLAG_PULLUPS_MINUS_4_0 = 4096;
  /**
   * The flag used to get a filter matching devices that supports multicast
   */
  public static final long FILTER_FLAG_MULTICAST = 137438953472L;
  /**
   * The flag used to get a filter matching devices that has sync enabled
   */
  public static final long FILTER_FLAG_SYNC_ENABLED = 8192;
  /**
   * The flag used to get a filter matching devices that has sync disabled
   */
  public static final long FILTER_FLAG_SYNC_DISABLED = 16384;
  /**
   * The flag used to get a filter matching devices that does not support
   * disabling sync
   */
  public static final long FILTER_FLAG_SYNC_UNSUPPORTED = 32768;
  /**
   * The flag used to get a filter matching devices that supports 16-bit
   * encoding
   */
  public static final long FILTER_FLAG_ENCODING_16 = 65536;
  /**
   * The flag used to get a filter matching devices that supports 24-bit
   * encoding
   */
  public static final long FILTER_FLAG_ENCODING_24 = 131072;
  /**
   * The flag used to get a filter matching devices that supports 32-bit
   * encoding
   */
  public static final long FILTER_FLAG_ENCODING_32 = 262144;
  /**
   * The flag used to get a filter matching devices that supports custom
   * encoding
   */
  public static final long FILTER_FLAG_ENCODING_CUSTOM = 524288;

  /**
   * The flag used to get a filter matching devices that have no subscriptions
   */
  public static final long FILTER_FLAG_SUB_NONE = 1073741824L;

  /**
   * The flag used to get a filter matching devices that have only valid
   * subscriptions, and at least one subscription
   */
  public static final long FILTER_FLAG_SUB_SUCCESS = 536870912L;

  /**
   * The flag used to get a filter matching devices that have warning subscriptions
   */
  public static final long FILTER_FLAG_SUB_WARNING = 549755813888L;

  /**
   * The flag used to get a filter matching devices that have invalid
   * subscriptions
   */
  public static final long FILTER_FLAG_SUB_FAILURE = 2147483648L;
  /**
   * The flag used to get a filter matching devices that have enabled gateways
   */
  public static final long FILTER_FLAG_INTEROP_ENABLED  = 0x100000000L;
  /**
   * The flag used to get a filter matching devices that have enabled only
   * non-default gateway options
   */
  public static final long FILTER_FLAG_INTEROP_DISABLED = 0x200000000L;
  /**
   * The flag used to get a filter matching devices that have no gateway options
   */
  public static final long FILTER_FLAG_INTEROP_UNSUPPORTED = 0x400000000L;
  /**
   * The flag used to get a filter matching devices that support AES67
   */
  public static final long FILTER_FLAG_AES67_SUPPORTED = 0x800000000L;
  /**
   * The flag used to get a filter matching devices that support ST 2110-30
   */
  public static final long FILTER_FLAG_ST2110_30_SUPPORTED = 0x1000000000L;
}
