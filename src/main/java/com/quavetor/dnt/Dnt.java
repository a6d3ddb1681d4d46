/*
 * Parses a DNT firmware image into a header, partition descriptors, model descriptors and
 * partition records, all exposed as heap-file elements. The static parse reads and validates the
 * fixed 12-byte prefix, then the full header, then fills the header fields and descriptor tables
 * in the layout of header version 1, 2 or 3. After that it creates one Partition per descriptor,
 * but reads and decodes only partitions whose id is 9. Those decoded partitions are what
 * getIdentities and ModelDescriptor.getDeviceIdentity search for manufacturer and model names. The
 * inner classes read the outer image's header and tables, so they are only meaningful after parse
 * has filled them in.
 */
package com.quavetor.dnt;

import com.quavetor.util.Id64;
import com.quavetor.util.Version;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;

/*
 * DNT image: a header followed by partition descriptors, (from header version 3) model descriptors,
 * and the partitions themselves.
 */
public class Dnt implements IHeapFile, IDntConstants
{
    /**
     * Size of the common prefix: 4 magic bytes, a 32-bit header length and a 32-bit header
     * version.
     */
    public static final int HEADER_BASE_SIZE = 12;

    public static final int V1_HEADER_BASE_SIZE = 24;

    public static final int V2_HEADER_BASE_SIZE = 28;

    /**
     * Minimum length of a version 3 header; its fixed fields end at byte 60, after the model
     * descriptor size read at offset 56.
     */
    public static final int V3_HEADER_BASE_SIZE = 60;

    /**
     * Version 1 and 2 descriptors hold three 32-bit fields: partition id, offset and size.
     */
    public static final int V1_V2_PARTITION_DESCRIPTOR_SIZE = 12;

    /**
     * Bit width of a model descriptor's partition mask, so also the highest partition index a
     * model can refer to.
     */
    public static final int V3_MAX_PARTITIONS = 32;

    /**
     * Decoded header fields; which ones are set depends on the header version, and unset long
     * fields stay 0 and object fields stay null.
     */
    public class Header extends DefaultHeapFileElement
    {
        private byte[] mMagic = new byte[4];

        /**
         * Full header length in bytes, including the descriptor tables. Partition offsets are
         * added to this value to get file positions.
         */
        private long mHeaderLength;

        private long mHeaderVersion;

        private long mHeaderVersionMinor;

        private long mDeviceCode;

        private Version mProductVersion;

        private long mChecksum;

        private Id64 mManufacturerId;

        /**
         * For version 3 this is read from the header; for versions 1 and 2 parse fixes it at the
         * end of the base header.
         */
        private long mPartitionDescriptorOffset;

        private long mPartitionDescriptorCount;

        private long mPartitionDescriptorSize;

        private long mModelDescriptorOffset;

        private long mModelDescriptorCount;

        private long mModelDescriptorSize;


        /**
         * The element always starts at file offset 0 and spans only the version's base size, not
         * the descriptor tables.
         */
        private Header(int length)
        {
            super("Header", 0, length);
        }

        public byte[] getMagic()
        {
            return mMagic;
        }

        public long getHeaderLength()
        {
            return mHeaderLength;
        }

        public long getHeaderVersion()
        {
            return mHeaderVersion;
        }

        public long getHeaderVersionMinor()
        {
            return mHeaderVersionMinor;
        }

        public long getDeviceCode()
        {
            return mDeviceCode;
        }

        public Version getProductVersion()
        {
            return mProductVersion;
        }

        public long getChecksum()
        {
            return mChecksum;
        }

        public Id64 getManufacturerId()
        {
            return mManufacturerId;
        }

        public long getPartitionDescriptorOffset()
        {
            return mPartitionDescriptorOffset;
        }

        public long getPartitionDescriptorCount()
        {
            return mPartitionDescriptorCount;
        }

        public long getPartitionDescriptorSize()
        {
            return mPartitionDescriptorSize;
        }

        public long getModelDescriptorOffset()
        {
            return mModelDescriptorOffset;
        }

        public long getModelDescriptorCount()
        {
            return mModelDescriptorCount;
        }

        public long getModelDescriptorSize()
        {
            return mModelDescriptorSize;
        }

        public String getMagicString()
        {
            // Each byte is printed as hex without zero padding, so a byte below 0x10 contributes a
            // single digit.
            return Integer.toHexString(mHeader.mMagic[0] & 0xFF) + Integer.toHexString(mHeader.mMagic[1] & 0xFF) + Integer.toHexString(mHeader.mMagic[2] & 0xFF) + Integer.toHexString(mHeader.mMagic[3] & 0xFF);
        }

        /**
         * Builds display lines whose set depends on the header version: version 3 prints
         * major.minor, the manufacturer id and, when verbose, the descriptor table geometry, while
         * older versions print a checksum only for version 2.
         */
        public String[] getLines(boolean verbose)
        {
            ArrayList<String> lines = new ArrayList<String>();

            if (verbose)
            {
                lines.add("Magic: " + mHeader.getMagicString());
                lines.add("Header Length: " + mHeader.mHeaderLength);
            }
            if (mHeader.mHeaderVersion >= 3)
            {
                lines.add("Header Version: " + mHeader.mHeaderVersion + "." + mHeader.mHeaderVersionMinor);
                lines.add("Device Code: " + DntUtils.getDeviceCodeString((int) mHeader.mDeviceCode));
                lines.add("Product Version: " + mHeader.getProductVersion());
                if (verbose)
                {
                    lines.add("Checksum: " + Long.toHexString(mHeader.getChecksum()));
                }
                lines.add("Manufacturer: " + mHeader.getManufacturerId().toString());
                if (verbose)
                {
                    lines.add("Partition Descriptors: offset=" + mHeader.getPartitionDescriptorOffset() + " count=" + mHeader.getPartitionDescriptorCount() + " size=" + mHeader.getPartitionDescriptorSize());
                    lines.add("Model Descriptors: offset=" + mHeader.getModelDescriptorOffset() + " count=" + mHeader.getModelDescriptorCount() + " size=" + mHeader.getModelDescriptorSize());
                }
            }
            else
            {
                lines.add("Header Version: " + mHeader.mHeaderVersion);
                lines.add("Device Code: " + DntUtils.getDeviceCodeString((int) mHeader.mDeviceCode));
                lines.add("Product Version: " + mHeader.getProductVersion());

                if (verbose)
                {
                    if (mHeader.mHeaderVersion == 2)
                    {
                        lines.add("Checksum: 0x" + Long.toHexString(mHeader.getChecksum()));
                        lines.add("Num Partitions: " + mHeader.getPartitionDescriptorCount());
                    }
                    else
                    {
                        lines.add("Num Partitions: " + mHeader.getPartitionDescriptorCount());
                    }
                }
            }

            return lines.toArray(new String[lines.size()]);
        }
    }

    /**
     * One entry of the partition table; mOffset is relative to the end of the header, not to the
     * start of the file.
     */
    public class PartitionDescriptor extends DefaultHeapFileElement
    {
        private long mPartitionId;

        /**
         * Only filled for version 3 headers; for versions 1 and 2 it stays null, which is why only
         * the version 3 branch of getLines prints it.
         */
        private Version mReleaseVersion;

        private long mOffset;

        private long mSize;


        private PartitionDescriptor(int offset, int size)
        {
            super("Partition Descriptor", offset, size);
        }

        public long getPartitionId()
        {
            return mPartitionId;
        }

        public Version getReleaseVersion()
        {
            return mReleaseVersion;
        }

        public long getOffset()
        {
            return mOffset;
        }

        public long getSize()
        {
            return mSize;
        }

        @Override
        public String[] getLines(boolean verbose)
        {
            // Version 3 descriptors carry a release version, so only that branch includes it.
            if (mHeader.mHeaderVersion >= 3)
            {
                if (verbose)
                {
                    return new String[] { "Id: " + DntUtils.getPartIdString((int) mPartitionId), "Version: " + mReleaseVersion, "Offset: " + mOffset, "Size: " + mSize };
                }
                else
                {
                    return new String[] { "Id: " + DntUtils.getPartIdString((int) mPartitionId), " Version: " + mReleaseVersion };
                }
            }
            else
            {
                if (verbose)
                {
                    return new String[] { "Id: " + DntUtils.getPartIdString((int) mPartitionId), "Offset: " + mOffset, "Size: " + mSize };
                }
                else
                {
                    return new String[] { "Id: " + DntUtils.getPartIdString((int) mPartitionId) };
                }
            }
        }
    }

    public class ModelDescriptor extends DefaultHeapFileElement
    {
        private Id64 mModelId;

        /**
         * Bit i set means the model uses the partition at index i of the descriptor table, not
         * partition id i.
         */
        private BitSet mPartitionsMask;


        private ModelDescriptor(int offset, int size)
        {
            super("Model Descriptor", offset, size);
        }

        /**
         * Builds an identity from the header's device code and manufacturer plus this model's id,
         * filling in names from any cap1 partition in this model's mask whose ids match. Each
         * matching partition is parsed again on every call, and a later match overwrites an
         * earlier one. Names stay null when nothing matches.
         */
        public IDeviceIdentity getDeviceIdentity()
        {
            int deviceCode = (int) getHeader().getDeviceCode();
            Id64 manufacturerId = getHeader().getManufacturerId();
            String manufacturerName = null;
            Id64 modelId = mModelId;
            String modelName = null;
            CapabilityPartition cap1;
            CapabilityPartition.ManufacturerVersions manufacturerVersions;

            for (int i = 0; i < V3_MAX_PARTITIONS; i++)
            {
                // Mask bits beyond the number of descriptors are ignored, so a mask naming a
                // missing partition cannot index past the arrays.
                if (mPartitionsMask.get(i) && i < mPartitionDescriptors.length)
                {
                    // partition id 9 is the cap1 partition
                    if (mPartitionDescriptors[i].getPartitionId() == 9 && mPartitions[i].mData != null)
                    {
                        cap1 = CapabilityPartition.parse(Dnt.this.getDescription() + "[" + i + "]", mPartitions[i].mData);
                        manufacturerVersions = cap1.getManufacturerVersions();
                        if (manufacturerVersions != null)
                        {
                            // Manufacturer and model names are matched independently, so a
                            // partition can supply one name without the other.
                            if (manufacturerVersions.getManufacturerId().equals(manufacturerId))
                            {
                                manufacturerName = manufacturerVersions.getManufacturerName();
                            }
                            if (manufacturerVersions.getModelId().equals(modelId))
                            {
                                modelName = manufacturerVersions.getModelName();
                            }
                        }
                    }
                }
            }

            return new DefaultDeviceIdentity(deviceCode, manufacturerId, manufacturerName, modelId, modelName);
        }

        public Id64 getModelId()
        {
            return mModelId;
        }

        public BitSet getPartitionsMask()
        {
            return mPartitionsMask;
        }

        @Override
        public String[] getLines(boolean verbose)
        {
            // Joins the set bit indices with commas; for bits 0, 2 and 5 set the result is
            // "0,2,5".
            String lines = "";
            boolean first = true;

            for (int i = 0; i < V3_MAX_PARTITIONS; i++)
            {
                if (mPartitionsMask.get(i))
                {
                    lines += (first == true) ? "" : ",";
                    lines += i;

                    first = false;
                }
            }

            if (verbose)
            {
                return new String[] { "Model: " + mModelId.toString(), "Partitions: " + lines };
            }
            else
            {
                return new String[] { "Model: " + mModelId.toString() };
            }
        }
    }

    private Header mHeader;

    private PartitionDescriptor[] mPartitionDescriptors;

    private ModelDescriptor[] mModelDescriptors;

    /**
     * All header, descriptor and partition elements in one array, sorted by parse.
     */
    private IHeapFileElement[] mElements;

    /**
     * Parallel to mPartitionDescriptors: the partition at index i is described by the descriptor
     * at index i.
     */
    private Partition[] mPartitions;

    /**
     * The file name the image was parsed from; also used as a prefix when naming decoded cap1
     * partitions.
     */
    private String mDescription;


    private Dnt(String description)
    {
        mDescription = description;
    }

    /**
     * Version 3 images give one identity per model descriptor, which is an empty array when there
     * are none. Older images give exactly one: taken from the first partition that holds a decoded
     * capability partition, or else one carrying only the device code.
     */
    public IDeviceIdentity[] getIdentities()
    {
        if (mHeader.mHeaderVersion >= 3)
        {
            IDeviceIdentity[] identities = new IDeviceIdentity[mModelDescriptors.length];

            for (int i = 0; i < identities.length; i++)
            {
                identities[i] = mModelDescriptors[i].getDeviceIdentity();
            }

            return identities;
        }

        int deviceCode = (int) getHeader().getDeviceCode();

        for (int i = 0; i < mPartitionDescriptors.length; i++)
        {
            // mCapabilityPartition is set only for partitions with id 9, so this finds the first
            // loaded cap1 partition.
            if (mPartitions[i].mCapabilityPartition != null)
            {
                IDeviceIdentity identity = mPartitions[i].mCapabilityPartition.getIdentity(deviceCode);
                return new IDeviceIdentity[] { identity };
            }
        }

        IDeviceIdentity identity = new DefaultDeviceIdentity(deviceCode, null, null, null, null);

        return new IDeviceIdentity[] { identity };
    }

    @Override
    public String getDescription()
    {
        return mDescription;
    }

    public Header getHeader()
    {
        return mHeader;
    }

    public int numPartitionDescriptors()
    {
        return mPartitionDescriptors.length;
    }

    public PartitionDescriptor partitionDescriptorAtIndex(int index)
    {
        return mPartitionDescriptors[index];
    }

    public int numModelDescriptors()
    {
        return mModelDescriptors.length;
    }

    public ModelDescriptor modelDescriptorAtIndex(int index)
    {
        return mModelDescriptors[index];
    }

    @Override
    public int numElements()
    {
        return mElements.length;
    }

    @Override
    public IHeapFileElement elementAtIndex(int index)
    {
        return mElements[index];
    }

    /**
     * Closes the file before handing back the exception, so every validation failure can be
     * written as a single throw statement without leaking the open file.
     */
    private static IOException invalid(RandomAccessFile raf, String message) throws IOException
    {
        raf.close();
        return new IOException(message);
    }

    /**
     * Checks that count entries of the given size, starting at offset, fit inside the header.
     * Dividing the remaining space by size instead of multiplying count by size avoids overflow.
     * For example, headerLength 124, offset 60 and size 16 leave room for (124 - 60) / 16 = 4
     * entries. An empty table always passes, whatever its offset and size.
     */
    private static boolean fitsInHeader(long offset, long count, long size, long minSize, long headerLength)
    {
        if (count == 0)
        {
            return true;
        }
        // The minimum size guarantees that every field the parser reads from an entry lies within
        // that entry's stride.
        if (size < minSize || offset < 0 || offset > headerLength)
        {
            return false;
        }
        return count <= (headerLength - offset) / size;
    }

    /**
     * Stores the new header on this image as well as returning it; later code in parse reads it
     * back through mHeader.
     */
    private Header createHeader(int headerSize, byte[] magic, long headerLength, long headerVersion)
    {
        this.mHeader = new Header(headerSize);

        mHeader.mMagic = magic;
        mHeader.mHeaderLength = headerLength;
        mHeader.mHeaderVersion = headerVersion;

        return mHeader;
    }

    /**
     * Reads and validates a DNT image. Every failure raises an IOException after the file is
     * closed. Partitions other than id 9 are only recorded, not read.
     */
    public static Dnt parse(File file) throws IOException
    {
        RandomAccessFile raf = new RandomAccessFile(file, "r");

        byte[] headBuf = new byte[HEADER_BASE_SIZE];

        // All three prefix fields are needed before the rest of the header can be sized.
        raf.read(headBuf, 0, HEADER_BASE_SIZE);

        byte[] magic = new byte[4];
        System.arraycopy(headBuf, 0, magic, 0, 4);

        if (magic[0] != 'A' || magic[1] != 'U' || magic[2] != 'D' || magic[3] != 'I')
        {
            raf.close();
            throw new IOException("Not a valid capability partition");
        }

        // Big-endian unsigned values; for example, the bytes 00 00 00 3C give a header length of
        // 60.
        long headerLength = DntUtils.parseU32(headBuf, 4);
        long headerVersion = DntUtils.parseU32(headBuf, 8);

        // Rejects a header that is shorter than its own prefix, longer than the file, or too large
        // to hold in a Java array.
        if (headerLength < HEADER_BASE_SIZE || headerLength > raf.length() || headerLength > Integer.MAX_VALUE)
        {
            throw invalid(raf, "Invalid header length " + headerLength);
        }

        // headerBuf holds the whole header, so all later field and descriptor offsets are indexes
        // from the start of the file.
        byte[] headerBuf = new byte[(int) headerLength];

        System.arraycopy(headBuf, 0, headerBuf, 0, HEADER_BASE_SIZE);

        raf.read(headerBuf, HEADER_BASE_SIZE, (int) (headerLength - HEADER_BASE_SIZE));

        Dnt dnt = new Dnt(file.getName());

        if (headerVersion >= 3)
        {
            // Each version checks its own minimum length so that its fixed field reads stay inside
            // headerBuf.
            if (headerLength < V3_HEADER_BASE_SIZE)
            {
                throw invalid(raf, "Invalid header length " + headerLength);
            }

            Header header = dnt.createHeader(V3_HEADER_BASE_SIZE, magic, headerLength, headerVersion);

            header.mHeaderVersionMinor = DntUtils.parseU32(headerBuf, 12);
            header.mDeviceCode = DntUtils.parseU32(headerBuf, 16);
            header.mProductVersion = DntUtils.parseVersion8816(headerBuf, 20);
            header.mChecksum = DntUtils.parseU32(headerBuf, 24);
            header.mManufacturerId = DntUtils.parseId64(headerBuf, 28);
            header.mPartitionDescriptorOffset = DntUtils.parseU32(headerBuf, 36);
            header.mPartitionDescriptorCount = DntUtils.parseU32(headerBuf, 40);
            header.mPartitionDescriptorSize = DntUtils.parseU32(headerBuf, 44);
            header.mModelDescriptorOffset = DntUtils.parseU32(headerBuf, 48);
            header.mModelDescriptorCount = DntUtils.parseU32(headerBuf, 52);
            header.mModelDescriptorSize = DntUtils.parseU32(headerBuf, 56);

            // Both tables must fit in the header before the loops below index headerBuf. The
            // minimum of 16 covers the partition descriptor's four 32-bit fields, and the model
            // descriptor's 8-byte id plus the 32-bit mask at byte 12.
            if (!fitsInHeader(header.mPartitionDescriptorOffset, header.mPartitionDescriptorCount, header.mPartitionDescriptorSize, 16, headerLength))
            {
                throw invalid(raf, "Invalid partition descriptors");
            }
            if (!fitsInHeader(header.mModelDescriptorOffset, header.mModelDescriptorCount, header.mModelDescriptorSize, 16, headerLength))
            {
                throw invalid(raf, "Invalid model descriptors");
            }

            dnt.mPartitionDescriptors = new PartitionDescriptor[(int) header.mPartitionDescriptorCount];

            for (int i = 0; i < header.mPartitionDescriptorCount; i++)
            {
                // Entries are laid out at a stride of the declared size, so bytes beyond the first
                // 16 of each entry are skipped.
                int offset = (int) (header.mPartitionDescriptorOffset + (i * header.mPartitionDescriptorSize));

                dnt.mPartitionDescriptors[i] = dnt.new PartitionDescriptor(offset, (int) header.mPartitionDescriptorSize);

                dnt.mPartitionDescriptors[i].mPartitionId = DntUtils.parseU32(headerBuf, offset);
                dnt.mPartitionDescriptors[i].mReleaseVersion = DntUtils.parseVersion8888(headerBuf, offset + 4);
                dnt.mPartitionDescriptors[i].mOffset = DntUtils.parseU32(headerBuf, offset + 8);
                dnt.mPartitionDescriptors[i].mSize = DntUtils.parseU32(headerBuf, offset + 12);
            }

            dnt.mModelDescriptors = new ModelDescriptor[(int) header.mModelDescriptorCount];

            for (int i = 0; i < header.mModelDescriptorCount; i++)
            {
                int offset = (int) (header.mModelDescriptorOffset + (i * header.mModelDescriptorSize));

                dnt.mModelDescriptors[i] = dnt.new ModelDescriptor(offset, (int) header.mModelDescriptorSize);

                dnt.mModelDescriptors[i].mModelId = DntUtils.parseId64(headerBuf, offset);

                dnt.mModelDescriptors[i].mPartitionsMask = new BitSet();
                // Only the low 32 bits exist, one per partition index, matching V3_MAX_PARTITIONS.
                long partitionsMask = DntUtils.parseU32(headerBuf, offset + 12);

                for (int j = 0; j < V3_MAX_PARTITIONS; j++)
                {
                    if ((partitionsMask & (1 << j)) > 0)
                    {
                        dnt.mModelDescriptors[i].mPartitionsMask.set(j);
                    }
                }
            }
        }
        else if (headerVersion == 2)
        {
            if (headerLength < V2_HEADER_BASE_SIZE)
            {
                throw invalid(raf, "Invalid header length " + headerLength);
            }

            Header header = dnt.createHeader(V2_HEADER_BASE_SIZE, magic, headerLength, headerVersion);

            header.mDeviceCode = DntUtils.parseU32(headerBuf, 12);
            header.mProductVersion = DntUtils.parseVersion8816(headerBuf, 16);
            header.mChecksum = DntUtils.parseU32(headerBuf, 20);
            header.mPartitionDescriptorCount = DntUtils.parseU32(headerBuf, 24);
            // Versions 1 and 2 do not store the table position or entry size; the table follows
            // the base header directly with 12-byte entries.
            header.mPartitionDescriptorOffset = V2_HEADER_BASE_SIZE;
            header.mPartitionDescriptorSize = V1_V2_PARTITION_DESCRIPTOR_SIZE;
        }
        else if (headerVersion == 1)
        {
            if (headerLength < V1_HEADER_BASE_SIZE)
            {
                throw invalid(raf, "Invalid header length " + headerLength);
            }

            Header header = dnt.createHeader(V1_HEADER_BASE_SIZE, magic, headerLength, headerVersion);

            header.mDeviceCode = DntUtils.parseU32(headerBuf, 12);
            // Version 1 stores the product version as four separate bytes, whereas versions 2 and
            // 3 use the 8.8.16 layout.
            header.mProductVersion = DntUtils.parseVersion8888(headerBuf, 16);
            header.mPartitionDescriptorCount = DntUtils.parseU32(headerBuf, 20);
            header.mPartitionDescriptorOffset = V1_HEADER_BASE_SIZE;
            header.mPartitionDescriptorSize = V1_V2_PARTITION_DESCRIPTOR_SIZE;
        }
        else
        {
            throw invalid(raf, "Unsupported header version " + headerVersion);
        }

        if (headerVersion <= 2)
        {
            // Versions 1 and 2 check the table here, after the version-specific fields have set
            // its offset and size.
            if (!fitsInHeader(dnt.mHeader.mPartitionDescriptorOffset, dnt.mHeader.mPartitionDescriptorCount, dnt.mHeader.mPartitionDescriptorSize, V1_V2_PARTITION_DESCRIPTOR_SIZE, headerLength))
            {
                throw invalid(raf, "Invalid partition descriptors");
            }

            dnt.mPartitionDescriptors = new PartitionDescriptor[(int) (dnt.mHeader.mPartitionDescriptorCount)];

            for (int i = 0; i < dnt.mPartitionDescriptors.length; i++)
            {
                int offset = (int) (dnt.mHeader.mPartitionDescriptorOffset + (i * dnt.mHeader.mPartitionDescriptorSize));

                dnt.mPartitionDescriptors[i] = dnt.new PartitionDescriptor(offset, (int) dnt.mHeader.mPartitionDescriptorSize);

                dnt.mPartitionDescriptors[i].mPartitionId = DntUtils.parseU32(headerBuf, offset);
                dnt.mPartitionDescriptors[i].mOffset = DntUtils.parseU32(headerBuf, offset + 4);
                dnt.mPartitionDescriptors[i].mSize = DntUtils.parseU32(headerBuf, offset + 8);
            }

            // Older formats have no model descriptors; an empty array keeps numModelDescriptors
            // and the element assembly below working without null checks.
            dnt.mModelDescriptors = new ModelDescriptor[0];
        }

        dnt.mPartitions = new Partition[(int) dnt.mHeader.mPartitionDescriptorCount];

        for (int i = 0; i < dnt.mPartitions.length; i++)
        {
            int partitionId = (int) dnt.mPartitionDescriptors[i].getPartitionId();
            // partition offsets are relative to the end of the header
            int offset = (int) (dnt.getHeader().mHeaderLength + dnt.mPartitionDescriptors[i].getOffset());
            int size = (int) dnt.mPartitionDescriptors[i].getSize();

            dnt.mPartitions[i] = dnt.new Partition(partitionId, offset, size);
           
            // only the cap1 partition (id 9) is loaded and parsed
            if (partitionId == 9)
            {
                // The end is computed in long arithmetic so that an oversized offset or size is
                // caught here rather than wrapping.
                long partitionEnd = dnt.getHeader().mHeaderLength + dnt.mPartitionDescriptors[i].getOffset() + dnt.mPartitionDescriptors[i].getSize();

                if (partitionEnd > raf.length() || partitionEnd > Integer.MAX_VALUE)
                {
                    throw invalid(raf, "Invalid partition " + i);
                }

                try
                {
                    // The buffer has exactly the partition's declared size, so
                    // CapabilityPartition.parse sees only this partition's bytes.
                    dnt.mPartitions[i].mData = new byte[size];
            
                    raf.seek(offset);
                    raf.read(dnt.mPartitions[i].mData);

                    dnt.mPartitions[i].mCapabilityPartition = CapabilityPartition.parse(dnt.getDescription() + "[" + i + "]", dnt.mPartitions[i].mData);
                }
                catch (IOException | RuntimeException ex)
                {
                    raf.close();
                    throw ex;
                }
            }
        }

        // One slot for the header, then every descriptor, model descriptor and partition.
        dnt.mElements = new IHeapFileElement[1 + dnt.mPartitionDescriptors.length + dnt.mModelDescriptors.length + dnt.mPartitions.length];
        dnt.mElements[0] = dnt.mHeader;
        System.arraycopy(dnt.mPartitionDescriptors, 0, dnt.mElements, 1, dnt.mPartitionDescriptors.length);
        System.arraycopy(dnt.mModelDescriptors, 0, dnt.mElements, 1 + dnt.mPartitionDescriptors.length, dnt.mModelDescriptors.length);
        System.arraycopy(dnt.mPartitions, 0, dnt.mElements, 1 + dnt.mPartitionDescriptors.length + dnt.mModelDescriptors.length, dnt.mPartitions.length);
        // Arrays.sort on objects uses their natural ordering, so the elements must be mutually
        // Comparable.
        Arrays.sort(dnt.mElements);
        
        raf.close();

        return dnt;
    }

    public class Partition extends DefaultHeapFileElement
    {
        private int mId;

        /**
         * Loaded only for partitions with id 9; null for every other partition.
         */
        private byte[] mData;

        /**
         * The decoded form of mData, set together with it; null whenever mData was not loaded.
         */
        private CapabilityPartition mCapabilityPartition;


        private Partition(int id, int offset, int size)
        {
            super(DntUtils.getPartIdString(id), offset, size);

            mId = id;
        }

        public int getId()
        {
            return mId;
        }

        public byte[] getData()
        {
            return mData;
        }

        @Override
        public String[] getLines(boolean verbose)
        {
            // A decoded cap1 partition that carries manufacturer versions shows those lines; any
            // other partition falls back to the default element lines.
            if (mCapabilityPartition != null)
            {
                CapabilityPartition.ManufacturerVersions manufacturerVersions = mCapabilityPartition.getManufacturerVersions();
                
                if (manufacturerVersions != null)
                {
                    return manufacturerVersions.getLines(verbose);
                }
            }
            
            return super.getLines(verbose);
        }
    }

    /**
     * Prints the header and both descriptor tables in verbose form; partitions themselves are not
     * listed.
     */
    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append(getDescription() + "\n");

        buffer.append("  Header:\n");

        String[] lines = mHeader.getLines(true);

        for (int i = 0; i < lines.length; i++)
        {
            buffer.append("    " + lines[i] + "\n");
        }

        if (mPartitionDescriptors != null)
        {
            for (int i = 0; i < mPartitionDescriptors.length; i++)
            {
                buffer.append("  Partition Descriptor " + i + ": \n");

                lines = mPartitionDescriptors[i].getLines(true);

                for (int j = 0; j < lines.length; j++)
                {
                    buffer.append("    " + lines[j] + "\n");
                }
            }
        }

        if (mModelDescriptors != null)
        {
            for (int i = 0; i < mModelDescriptors.length; i++)
            {
                buffer.append("  Model Descriptor " + i + ": \n");

                lines = mModelDescriptors[i].getLines(true);

                for (int j = 0; j < lines.length; j++)
                {
                    buffer.append("    " + lines[j] + "\n");
                }
            }
        }

        return buffer.toString();
    }

    /**
     * Parses one file and prints its summary and identities to standard error. An IOException is
     * reported as a single line and does not stop the caller.
     */
    public static void summarise(File file)
    {
        try
        {
            Dnt dnt = parse(file);

            IDeviceIdentity[] identities = dnt.getIdentities();

            System.err.println(dnt.toString());

            System.err.println("  Identities:");

            for (int i = 0; i < identities.length; i++)
            {
                System.err.println("    " + identities[i]);
            }
        }
        catch (IOException ex)
        {
            System.err.println("File " + file.getName() + ": " + ex.getMessage());
        }
    }

    public static void main(String[] args) throws IOException
    {
        for (int i = 0; i < args.length; i++)
        {
            File file = new File(args[i]);

            // Directories are scanned one level deep. Subdirectory entries are passed to
            // summarise, which reports them as unreadable instead of descending into them.
            if (file.isDirectory() == true)
            {
                File[] files = file.listFiles();

                // listFiles returns null when the directory cannot be read, which the loop
                // condition treats as an empty listing.
                for (int j = 0; files != null && j < files.length; j++)
                {
                    summarise(files[j]);
                }
            }
            else
            {
                summarise(file);
            }
        }
    }
}
