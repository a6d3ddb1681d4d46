/*
 * Holds a fixed registry of device models and answers lookups against it. Each model is a
 * DeviceModelInfo that pairs one or more Id64 model IDs with a display name, a primary ID string,
 * a ChipType and an external flag. Every entry is a public static final constant built during
 * class initialisation and then collected, in declaration order, into a read-only master list that
 * the static finders scan. Lookups take either an Id64 or its friendly string, walk the chosen
 * collection in iteration order and return the first entry whose ID list matches, or null.
 * getChipType and getFriendlyName wrap that search with their own results for a miss, and nothing
 * here changes after class loading.
 */
package com.quavetor.dante;

import com.quavetor.util.Id64;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Documented and undocumented identifiers for all Dante-enabled devices.
 *
 * All model identifiers should be defined here as a {@link DeviceModelInfo} object.
 */
@SuppressWarnings( "SpellCheckingInspection" )
public class DeviceModelIds
{
    /**
     * Represents a chip type in a product
     */
    public enum ChipType
    {
        //@formatter:off
        FPGA("fpga"),
        K60("k60"),
        K64("k64"),
        SOFTWARE("software"),
        LENNOX("lennox"),
        /**
         * Serves both as the fallback getChipType returns when no entry matches and as the chip
         * type of several registered entries, so this value alone can't tell an unknown model from
         * a known model whose chip is unknown.
         */
        UNKNOWN("unknown");
        //@formatter:on

        private final String value;


        /**
         * Each constant carries a lowercase label that both getValue and toString return, so
         * printing ChipType.K60 yields "k60". Enum.valueOf still expects the uppercase constant
         * name, so passing the label back to valueOf throws IllegalArgumentException.
         */
        ChipType( String value )
        {
            this.value = value;
        }


        public String getValue()
        {
            return value;
        }


        @Override
        public String toString()
        {
            return value;
        }
    }

    /**
     * Represents a model identifier. Model identifiers are always stored as an {@link Id64}. This class is immutable.
     */
    public static class DeviceModelInfo
    {
        /**
         * Read-only view over the list given to the constructor, holding every Id64 that counts as
         * this model. Both matchesModelId overloads test each element in turn, so an entry with
         * two IDs answers to either one.
         */
        private final List<Id64> modelIds;
        /**
         * Neither matchesModelId overload reads this field, so a string equal to it matches only
         * if it also equals some ID's friendly string. Several entries set it to text that differs
         * from their friendly name.
         */
        private final String primaryModelIdString;
        /**
         * Not unique across the registry: two entries share the same friendly name, so it can't
         * serve as a key for finding a model.
         */
        private final String friendlyName;
        private final ChipType chipType;
        /**
         * Only exposed through isExternal; nothing in this class branches on it.
         */
        private final boolean external;


        /**
         * General constructor.
         *
         * @param friendlyName The user-visible friendly name for the device type.
         * @param modelIds The list of device model IDs for this model.
         * @param primaryModelIdString The primary model ID string.
         * @param chipType The primary processor type on the device.
         * @param external True if the device is an external product; false otherwise.
         */
        public DeviceModelInfo(String friendlyName, List<Id64> modelIds, String primaryModelIdString,
            ChipType chipType, boolean external )
        {
            // Collections.unmodifiableList wraps the list instead of copying it, which lets
            // getModelIds return the field directly while blocking add, remove and set through it.
            // A null list throws NullPointerException here. The other fields are stored exactly as
            // passed, null included.
            this.modelIds = Collections.unmodifiableList(modelIds);
            this.primaryModelIdString = primaryModelIdString;
            this.friendlyName = friendlyName;
            this.external = external;
            this.chipType = chipType;
        }


        /**
         * Gets the list of model IDs belonging to this model.
         * 
         * @return An unmodifiable list of model IDs.
         */
        public List<Id64> getModelIds()
        {
            return modelIds;
        }


        /**
         * Gets the primary model ID string.
         *
         * @return The primary model ID string.
         */
        public String getPrimaryModelIdString()
        {
            return primaryModelIdString;
        }


        /**
         * Gets the user-visible friendly name for the device type.
         *
         * @return The friendly name.
         */
        public String getFriendlyName()
        {
            return friendlyName;
        }


        /**
         * @return The primary processor type on the device.
         */
        public ChipType getChipType()
        {
            return chipType;
        }


        /**
         * @return True if the device is an external product; false otherwise.
         */
        public boolean isExternal()
        {
            return external;
        }


        /**
         * Tests if the given friendly string matches one of this model's IDs.
         *
         * @param modelIdString The model ID in the form of a friendly string.
         * @return True if the given model ID string matches this ID; false otherwise.
         */
        public boolean matchesModelId( String modelIdString )
        {
            // A null string matches nothing, so the loop never calls equals with a null argument.
            // An entry with an empty ID list also falls through to false.
            if( modelIdString == null )
            {
                return false;
            }
            for( final Id64 id : modelIds )
            {
                // Exact, case-sensitive comparison against each ID's friendly-string form, with
                // the argument on the right of equals. The first hit ends the scan, so the order
                // of IDs only affects speed.
                if( id.getFriendlyString().equals(modelIdString) )
                {
                    return true;
                }
            }
            return false;
        }


        /**
         * Tests if the given model ID matches this ID.
         *
         * @param modelId The model ID.
         * @return True if the given model ID matches this ID; false otherwise.
         */
        public boolean matchesModelId( Id64 modelId )
        {
            // Returning false for null lets the finders below pass their argument through
            // unchecked. They still check for null first, so this guard matters mostly to direct
            // callers.
            if( modelId == null )
            {
                return false;
            }
            for( final Id64 id : modelIds )
            {
                // Comparison relies on Id64.equals rather than reference identity, so a freshly
                // parsed Id64 with the same value still matches.
                if( id.equals(modelId) )
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Constants are built in this textual order during static initialisation. Each wraps a
     * fixed-size Arrays.asList list, and the hex text given to Id64.parseHex becomes the model ID
     * that lookups compare against.
     */
    public static final DeviceModelInfo DEVICE_UNKNOWN = new DeviceModelInfo("Unknown", Arrays.asList(Id64.parseHex("556e6b6e6f776e00")), "Unknown", ChipType.UNKNOWN, false);
    public static final DeviceModelInfo DEVICE_DCM = new DeviceModelInfo("DCM", Arrays.asList(Id64.parseHex("44434d0000000000")), "DCM", ChipType.UNKNOWN, false);
    public static final DeviceModelInfo DEVICE_DLM = new DeviceModelInfo("DLM", Arrays.asList(Id64.parseHex("444c4d0000000000")), "DLM", ChipType.UNKNOWN, false);
    public static final DeviceModelInfo DEVICE_BKLYN1 = new DeviceModelInfo("Brooklyn", Arrays.asList(Id64.parseHex("426b6c796e000000")), "Bklyn", ChipType.UNKNOWN, false);
    public static final DeviceModelInfo DEVICE_MY16 = new DeviceModelInfo("MY16", Arrays.asList(Id64.parseHex("4d59313600000000")), "MY16", ChipType.FPGA, true);
    public static final DeviceModelInfo DEVICE_WILSON = new DeviceModelInfo("Wilson", Arrays.asList(Id64.parseHex("57696c736f6e0000")), "Wilson", ChipType.UNKNOWN, false);
    public static final DeviceModelInfo DEVICE_LONDON = new DeviceModelInfo("PCIe", Arrays.asList(Id64.parseHex("5043496500000000")), "PCIe", ChipType.FPGA, true);
    public static final DeviceModelInfo DEVICE_CAP = new DeviceModelInfo("CAP", Arrays.asList(Id64.parseHex("4341500000000000")), "CAP", ChipType.UNKNOWN, false);
    public static final DeviceModelInfo DEVICE_CAP6 = new DeviceModelInfo("CAP6", Arrays.asList(Id64.parseHex("4341503600000000")), "CAP6", ChipType.UNKNOWN, true);
    public static final DeviceModelInfo DEVICE_BKLYN2 = new DeviceModelInfo("Brooklyn-II", Arrays.asList(Id64.parseHex("426b6c796e320000")), "Bklyn2", ChipType.FPGA, true);
    public static final DeviceModelInfo DEVICE_ULTIMO = new DeviceModelInfo("Ultimo", Arrays.asList(Id64.parseHex("556c74696d6f0000")), "Ultimo", ChipType.K60, true);
    /**
     * One of two entries built with two IDs. A lookup by either Id64, or by either one's friendly
     * string, returns this same entry.
     */
    public static final DeviceModelInfo DEVICE_DANTE_HY = new DeviceModelInfo("Dante-HY", Arrays.asList(Id64.parseHex("44616e74652d4859"), Id64.parseHex("416b617368690000")), "Dante-HY", ChipType.FPGA, true);
    public static final DeviceModelInfo DEVICE_ULTIMO4 = new DeviceModelInfo("Ultimo4", Arrays.asList(Id64.parseHex("556c74696d6f3400")), "Ultimo4", ChipType.K60, true);
    public static final DeviceModelInfo DEVICE_CAP2 = new DeviceModelInfo("CAP2", Arrays.asList(Id64.parseHex("4341503200000000")), "CAP2", ChipType.UNKNOWN, true);
    public static final DeviceModelInfo DEVICE_MYD2 = new DeviceModelInfo("MY16-2", Arrays.asList(Id64.parseHex("4d5931362d320000")), "MY16-2", ChipType.FPGA, true);

    public static final DeviceModelInfo DEVICE_DANTEHC = new DeviceModelInfo("DanteHC", Arrays.asList(Id64.parseHex("44616e7465484300")), "DanteHC", ChipType.FPGA, true);
    public static final DeviceModelInfo DEVICE_BKN2LX75 = new DeviceModelInfo("Brooklyn-II-LX75", Arrays.asList(Id64.parseHex("426b6e324c583735")), "Bkn2LX75", ChipType.UNKNOWN, false);
    public static final DeviceModelInfo DEVICE_DAO1 = new DeviceModelInfo("DAO1", Arrays.asList(Id64.parseHex("44414f3100000000")), "DAO1", ChipType.K64, false);
    public static final DeviceModelInfo DEVICE_DAO2 = new DeviceModelInfo("DAO2", Arrays.asList(Id64.parseHex("44414f3200000000")), "DAO2", ChipType.K64, false);
    public static final DeviceModelInfo DEVICE_ULTIMOX = new DeviceModelInfo("UltimoX2", Arrays.asList(Id64.parseHex("556c74696d6f5800")), "UltimoX", ChipType.K64, true);
    public static final DeviceModelInfo DEVICE_ULTIMO4X = new DeviceModelInfo("UltimoX4", Arrays.asList(Id64.parseHex("556c74696d6f3458")), "Ultimo4X", ChipType.K64, true);
    public static final DeviceModelInfo DEVICE_BROADWAY = new DeviceModelInfo("Broadway", Arrays.asList(Id64.parseHex("42726f6164776179")), "Broadway", ChipType.FPGA, true);
    public static final DeviceModelInfo DEVICE_KORTHALS = new DeviceModelInfo("Korthals", Arrays.asList(Id64.parseHex("4b6f727468616c73")), "Korthals", ChipType.UNKNOWN, false);
    public static final DeviceModelInfo DEVICE_NEXYSARTIX7 = new DeviceModelInfo("NexysArtix7", Arrays.asList(Id64.parseHex("4e78417274697837")), "NxArtix7", ChipType.UNKNOWN, false);

    /**
     * Also lists two IDs, so both finders map either value to this single entry.
     */
    public static final DeviceModelInfo DEVICE_DANTE_HY_PLUS = new DeviceModelInfo("Dante-HY+", Arrays.asList(Id64.parseHex("44616e746548592b"), Id64.parseHex("566572726178616e")), "DanteHY+", ChipType.FPGA, true);
    public static final DeviceModelInfo DEVICE_SUMMIT = new DeviceModelInfo("Summit", Arrays.asList(Id64.parseHex("53756d6d69740000")), "Summit", ChipType.FPGA, true);
    public static final DeviceModelInfo DEVICE_SUMMIT_HC = new DeviceModelInfo("SummitHC", Arrays.asList(Id64.parseHex("53756d6d69744843")), "SummitHC", ChipType.FPGA, true);
    public static final DeviceModelInfo DEVICE_FREMONT = new DeviceModelInfo("DanteAV", Arrays.asList(Id64.parseHex("44616e7465415600")), "DanteAV", ChipType.FPGA, true);
    public static final DeviceModelInfo DEVICE_DIOUSB = new DeviceModelInfo("DIOUSB", Arrays.asList(Id64.parseHex("44494f5553420000")), "DIOUSB", ChipType.K64, false);
    public static final DeviceModelInfo DEVICE_DIOAES3 = new DeviceModelInfo("DIOAES3", Arrays.asList(Id64.parseHex("44494f4145533300")), "DIOAES3", ChipType.K64, false);
    public static final DeviceModelInfo DEVICE_DAI1 = new DeviceModelInfo("DAI1", Arrays.asList(Id64.parseHex("4441493100000000")), "DAI1", ChipType.K64, false);
    public static final DeviceModelInfo DEVICE_DAI2 = new DeviceModelInfo("DAI2", Arrays.asList(Id64.parseHex("4441493200000000")), "DAI2", ChipType.K64, false);
    public static final DeviceModelInfo DEVICE_SKYE = new DeviceModelInfo("SKYE", Arrays.asList(Id64.parseHex("534b594500000000")), "SKYE", ChipType.FPGA, true);
    public static final DeviceModelInfo DEVICE_SKYE_HC = new DeviceModelInfo("SKYE-HC", Arrays.asList(Id64.parseHex("534b594548430000")), "SKYEHC", ChipType.FPGA, true);

    public static final DeviceModelInfo DEVICE_SUMMIT_DDR = new DeviceModelInfo("Summit-DDR", Arrays.asList(Id64.parseHex("53756d6d69744452")), "SummitDR", ChipType.FPGA, true);
    public static final DeviceModelInfo DEVICE_ZYNQ = new DeviceModelInfo("DanteIP-Zynq", Arrays.asList(Id64.parseHex("5a796e7100000000")), "Zynq", ChipType.FPGA, true);
    public static final DeviceModelInfo DEVICE_ZYNQ_DDR = new DeviceModelInfo("DanteIP-Zynq-DDR", Arrays.asList(Id64.parseHex("5a796e7144445200")), "ZynqDDR", ChipType.FPGA, true);
    public static final DeviceModelInfo DEVICE_ZYNQ_HC = new DeviceModelInfo("DanteIP-Zynq-HC", Arrays.asList(Id64.parseHex("5a796e7148430000")), "ZynqHC", ChipType.FPGA, true);
    public static final DeviceModelInfo DEVICE_DIOUSBC = new DeviceModelInfo("DIOUSBC", Arrays.asList(Id64.parseHex("44494f5553424300")), "DIOUSBC", ChipType.K64, false);
    public static final DeviceModelInfo DEVICE_DIOBT = new DeviceModelInfo("DIOBT", Arrays.asList(Id64.parseHex("44494f4254000000")), "DIOBT", ChipType.K64, false);
    public static final DeviceModelInfo DEVICE_BKLYN3 = new DeviceModelInfo("Brooklyn-3", Arrays.asList(Id64.parseHex("426b6c796e330000")), "Bklyn3", ChipType.FPGA, true);
    /**
     * Shares its friendly name with DEVICE_FREMONT but has a distinct ID. getFriendlyName
     * therefore returns the same text for two different models.
     */
    public static final DeviceModelInfo DEVICE_DANTE_AV2 = new DeviceModelInfo("DanteAV", Arrays.asList(Id64.parseHex("44616e7465415632")), "DanteAV2", ChipType.FPGA, true);

    public static final DeviceModelInfo DEVICE_PROS1 = new DeviceModelInfo("Dante Pro S1", Arrays.asList(Id64.parseHex("50726f5331000000")), "ProS1", ChipType.LENNOX, true);
    public static final DeviceModelInfo DEVICE_DANTE_AVU = new DeviceModelInfo("Dante AV Ultra", Arrays.asList(Id64.parseHex("44616e7465415655")), "DanteAVU", ChipType.FPGA, true);
    public static final DeviceModelInfo DEVICE_DAIMIC = new DeviceModelInfo("DAIMIC", Arrays.asList(Id64.parseHex("4441494d49430000")), "DAIMIC", ChipType.FPGA, true);
    public static final DeviceModelInfo DEVICE_DAUIPZ = new DeviceModelInfo("AV Ultra IP Core(Zynq7000)", Arrays.asList(Id64.parseHex("44415549505a0000")), "DAUIPZ", ChipType.FPGA, true);
    public static final DeviceModelInfo DEVICE_DAUIPZ_PLUS = new DeviceModelInfo("AV Ultra IP Core(ZynqMP)", Arrays.asList(Id64.parseHex("44415549505a2b00")), "DAUIPZ+", ChipType.FPGA, true);
    public static final DeviceModelInfo DEVICE_DVS_WIN = new DeviceModelInfo("DVS Windows", Arrays.asList(Id64.parseHex("44767357696e0000")), "DvsWin", ChipType.SOFTWARE, false);
    public static final DeviceModelInfo DEVICE_DVS_MAC = new DeviceModelInfo("DVS OSX", Arrays.asList(Id64.parseHex("4476734d61630000")), "DvsMac", ChipType.SOFTWARE, false);

    public static final DeviceModelInfo DEVICE_RIALTO = new DeviceModelInfo("Rialto Platform", Arrays.asList(Id64.parseHex("5269616c746f0000")), "Rialto", ChipType.SOFTWARE, false);
    public static final DeviceModelInfo DEVICE_DANTEVIA = new DeviceModelInfo("Dante Via", Arrays.asList(Id64.parseHex("44616e7465566961")), "DanteVia", ChipType.SOFTWARE, false);
    public static final DeviceModelInfo DEVICE_CRUSOE = new DeviceModelInfo("Dante Studio", Arrays.asList(Id64.parseHex("437275736f650000")), "Crusoe", ChipType.SOFTWARE, false);
    public static final DeviceModelInfo DEVICE_LAKE = new DeviceModelInfo("Lake", Arrays.asList(Id64.parseHex("4c616b6500000000")), "Lake", ChipType.UNKNOWN, false);
    public static final DeviceModelInfo DEVICE_DAL_MAC = new DeviceModelInfo("DAL macOS", Arrays.asList(Id64.parseHex("44616c4d61630000")), "DalMac", ChipType.SOFTWARE, false);
    public static final DeviceModelInfo DEVICE_DAL_WIN = new DeviceModelInfo("DAL Windows", Arrays.asList(Id64.parseHex("44616c57696e0000")), "DalWin", ChipType.SOFTWARE, false);
    public static final DeviceModelInfo DEVICE_DEP_QSC = new DeviceModelInfo("DEP QSC", Arrays.asList(Id64.parseHex("4465705173630000")), "DepQsc", ChipType.SOFTWARE, false);
    public static final DeviceModelInfo DEVICE_DEP_X86_LINUX = new DeviceModelInfo("DEP x86 Linux", Arrays.asList(Id64.parseHex("4445507838364c69")), "DEPx86Li", ChipType.SOFTWARE, false);
    public static final DeviceModelInfo DEVICE_DEP_X86_WIN = new DeviceModelInfo("DEP x86 Windows", Arrays.asList(Id64.parseHex("44455057696e0000")), "DEPWin", ChipType.SOFTWARE, false);
    public static final DeviceModelInfo DEVICE_DEP_X86_MAC = new DeviceModelInfo("DEP x86 macOS", Arrays.asList(Id64.parseHex("4445504d61630000")), "DEPMac", ChipType.SOFTWARE, false);
    public static final DeviceModelInfo DEVICE_DEP_ARM32 = new DeviceModelInfo("DEP ARM32", Arrays.asList(Id64.parseHex("44455041524d3332")), "DEPARM32", ChipType.SOFTWARE, false);
    public static final DeviceModelInfo DEVICE_DEP_ARM64 = new DeviceModelInfo("DEP ARM64", Arrays.asList(Id64.parseHex("44455041524d3634")), "DEPARM64", ChipType.SOFTWARE, false);
    public static final DeviceModelInfo DEVICE_DEP_ANDROID_ARM64 = new DeviceModelInfo("DEP Android ARM64", Arrays.asList(Id64.parseHex("4445504452443634")), "DEPDRD64", ChipType.SOFTWARE, false);
    public static final DeviceModelInfo DEVICE_AVX_X86_LINUX = new DeviceModelInfo("Dante AV-X x86 Linux", Arrays.asList(Id64.parseHex("4156587838364c69")), "AVXx86Li", ChipType.SOFTWARE, false);
    public static final DeviceModelInfo DEVICE_AVX_ARM32 = new DeviceModelInfo("Dante AV-X ARM32", Arrays.asList(Id64.parseHex("41565841524d3332")), "AVXARM32", ChipType.SOFTWARE, false);
    public static final DeviceModelInfo DEVICE_AVX_ARM64 = new DeviceModelInfo("Dante AV-X ARM64", Arrays.asList(Id64.parseHex("41565841524d3634")), "AVXARM64", ChipType.SOFTWARE, false);

    /**
     * Must follow every constant, because static fields initialise in textual order and a
     * reference to a constant declared further down would put null into the list. This order also
     * decides which entry wins when IDs overlap, because the finders return the first match. A new
     * constant isn't visible to getAllDevices or the finders that take no collection until it is
     * added here.
     */
    private static final List<DeviceModelInfo> DEVICE_INFO_LIST = Collections.unmodifiableList(Arrays.asList(new DeviceModelInfo[] {
            DEVICE_UNKNOWN,
            DEVICE_DCM,
            DEVICE_DLM,
            DEVICE_BKLYN1,
            DEVICE_MY16,
            DEVICE_WILSON,
            DEVICE_LONDON,
            DEVICE_CAP,
            DEVICE_CAP6,
            DEVICE_BKLYN2,
            DEVICE_ULTIMO,
            DEVICE_DANTE_HY,
            DEVICE_ULTIMO4,
            DEVICE_CAP2,
            DEVICE_MYD2,
            DEVICE_DANTEHC,
            DEVICE_BKN2LX75,
            DEVICE_DAO1,
            DEVICE_DAO2,
            DEVICE_ULTIMOX,
            DEVICE_ULTIMO4X,
            DEVICE_BROADWAY,
            DEVICE_KORTHALS,
            DEVICE_NEXYSARTIX7,
            DEVICE_DANTE_HY_PLUS,
            DEVICE_SUMMIT,
            DEVICE_SUMMIT_HC,
            DEVICE_FREMONT,
            DEVICE_DIOUSB,
            DEVICE_DIOAES3,
            DEVICE_DAI1,
            DEVICE_DAI2,
            DEVICE_SKYE,
            DEVICE_SKYE_HC,
            DEVICE_SUMMIT_DDR,
            DEVICE_ZYNQ,
            DEVICE_ZYNQ_DDR,
            DEVICE_ZYNQ_HC,
            DEVICE_DIOUSBC,
            DEVICE_DIOBT,
            DEVICE_BKLYN3,
            DEVICE_DANTE_AV2,
            DEVICE_PROS1,
            DEVICE_DANTE_AVU,
            DEVICE_DAIMIC,
            DEVICE_DAUIPZ,
            DEVICE_DAUIPZ_PLUS,
            DEVICE_DVS_WIN,
            DEVICE_DVS_MAC,
            DEVICE_RIALTO,
            DEVICE_DANTEVIA,
            DEVICE_CRUSOE,
            DEVICE_LAKE,
            DEVICE_DAL_MAC,
            DEVICE_DAL_WIN,
            DEVICE_DEP_QSC,
            DEVICE_DEP_X86_LINUX,
            DEVICE_DEP_X86_WIN,
            DEVICE_DEP_X86_MAC,
            DEVICE_DEP_ARM32,
            DEVICE_DEP_ARM64,
            DEVICE_DEP_ANDROID_ARM64,
            DEVICE_AVX_X86_LINUX,
            DEVICE_AVX_ARM32,
            DEVICE_AVX_ARM64
    }));

    /**
     * Single-entry immutable sets that callers can pass to findDeviceInfoByModelIdInCollection to
     * check one model. Each entry's second ID is still covered, because matching walks that
     * entry's whole ID list.
     */
    public static final Set<DeviceModelInfo> DEVICE_SET__DANTE_HY_ALIASES = Collections.singleton(DEVICE_DANTE_HY);
    public static final Set<DeviceModelInfo> DEVICE_SET__DANTE_HY_PLUS_ALIASES = Collections.singleton(DEVICE_DANTE_HY_PLUS);
    public static final Set<DeviceModelInfo> DEVICE_SET__AV_ULTRA_ALIASES = Collections.singleton(DEVICE_DANTE_AVU);

    /**
     * Membership works by identity, since DeviceModelInfo overrides neither equals nor hashCode;
     * this holds because each model exists only as one of the constants above. A HashSet has no
     * defined iteration order, so a first-match search over this set picks its winner arbitrarily
     * if two members ever shared an ID. The set is wrapped read-only after it is built.
     */
    public static final Set<DeviceModelInfo> DEVICE_SET__AVIO_PRODUCTS = Collections.unmodifiableSet(new HashSet<DeviceModelInfo>(
        Arrays.asList(
            DEVICE_DAO1,
            DEVICE_DAO2,
            DEVICE_DAI1,
            DEVICE_DAI2,
            DEVICE_DAIMIC,
            DEVICE_DIOUSB,
            DEVICE_DIOAES3,
            DEVICE_DIOUSBC,
            DEVICE_DIOBT
        )
    ));


    /** @return List of all device infos */
    public static List<DeviceModelInfo> getAllDevices()
    {
        // Returns the shared list itself rather than a copy; add, remove or set on it throws
        // UnsupportedOperationException.
        return DEVICE_INFO_LIST;
    }


    /**
     * @param modelIdString friendly string of the model ID
     * @return {@link DeviceModelInfo} if found; null otherwise
     */
    public static DeviceModelInfo findDeviceInfoByModelId( String modelIdString )
    {
        // Delegates with the master list, so the earliest matching entry in declaration order
        // wins. A literal null argument is ambiguous between the String and Id64 overloads and
        // won't compile without a cast.
        return findDeviceInfoByModelIdInCollection(DEVICE_INFO_LIST, modelIdString);
    }


    /**
     * @param deviceInfoCollection collection of {@link DeviceModelInfo}
     * @param modelIdString        {@link Id64} value
     * @return {@link DeviceModelInfo} if found; null otherwise
     */
    public static DeviceModelInfo findDeviceInfoByModelIdInCollection( Collection<DeviceModelInfo> deviceInfoCollection,
        Id64 modelIdString )
    {
        // A null ID returns null before the collection is touched. A null collection with a
        // non-null ID throws NullPointerException when the loop starts.
        if( modelIdString == null )
        {
            return null;
        }

        // Linear scan in the collection's iteration order; cost grows with the number of entries
        // times their ID counts. An empty collection returns null.
        for( final DeviceModelInfo info : deviceInfoCollection )
        {
            if( info.matchesModelId(modelIdString) )
            {
                return info;
            }
        }
        return null;
    }


    /**
     * @param modelIdString {@link Id64} value
     * @return {@link DeviceModelInfo} if found; null otherwise
     */
    public static DeviceModelInfo findDeviceInfoByModelId( Id64 modelIdString )
    {
        // Same search as the String overload, but entries are compared with Id64.equals instead of
        // friendly strings. That avoids any dependence on how Id64 renders its friendly form.
        return findDeviceInfoByModelIdInCollection(DEVICE_INFO_LIST, modelIdString);
    }


    /**
     * @param deviceInfoCollection collection of {@link DeviceModelInfo}
     * @param modelIdString        friendly string of the model ID
     * @return {@link DeviceModelInfo} if found; null otherwise
     */
    public static DeviceModelInfo findDeviceInfoByModelIdInCollection( Collection<DeviceModelInfo> deviceInfoCollection,
        String modelIdString )
    {
        // Null returns null here, matching the Id64 overload, so callers see one miss value for
        // null and for not found.
        if( modelIdString == null )
        {
            return null;
        }

        // Example: a string equal to the friendly string of DEVICE_DANTE_HY's second ID fails
        // against every earlier entry. It matches on that entry's second ID, and that entry is
        // returned.
        for( final DeviceModelInfo info : deviceInfoCollection )
        {
            if( info.matchesModelId(modelIdString) )
            {
                return info;
            }
        }
        return null;
    }


    /**
     * @param modelIdString friendly string of the model ID
     * @return {@link ChipType} of the corresponding device({@link DeviceModelInfo}); UNKNOWN if matching model ID is
     * not found
     */
    public static ChipType getChipType( String modelIdString )
    {
        // Example: a string equal to the friendly string of DEVICE_ULTIMO's only ID stops the scan
        // at that entry and returns K60. A null or unmatched string finds no entry and falls back
        // to UNKNOWN, so this never returns null.
        final DeviceModelInfo info = findDeviceInfoByModelId(modelIdString);
        return (info != null) ? info.getChipType() : ChipType.UNKNOWN;
    }


    /**
     * @param modelIdString friendly string of the model ID
     * @return friendly name of the device if found or null
     */
    public static String getFriendlyName( String modelIdString )
    {
        final DeviceModelInfo info = findDeviceInfoByModelId(modelIdString);
        // Unlike getChipType, a miss returns null, so callers must check before using the result.
        // A string matching the registered unknown-model entry returns that entry's own name, not
        // null.
        return (info != null) ? info.getFriendlyName() : null;
    }


    private DeviceModelIds()
    {
        // Throwing rather than leaving the body empty also blocks instantiation through reflection
        // with setAccessible, since the constructor still runs.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
