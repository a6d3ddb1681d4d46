package com.quavetor.dnt;

import com.quavetor.util.Id64;
import com.quavetor.util.Version;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * This class models the CapabilityPartition of a firmware image.
 */
public class CapabilityPartition implements IHeapFile {
	/** The length of the header. */
	public static final int HEADER_LENGTH = 16;

	/** The length of the app config area. */
	public static final int APP_CONFIG_LENGTH = 32;

	/** The length of the manufacturer versions area. */
	public static final int MANF_VERSIONS_LENGTH = 304;

	/** The description of this heap file, usually the filename. */
	private String mDescription;

	/** The parsed header. */
	private Header mHeader;


	/** The parsed app configuration. */
	private AppConfig mAppConfig;

	/** The parsed manufacturer versions. */
	private ManufacturerVersions mManufacturerVersions;

	/** An ordered list of the elements in the capability partition file. */
	private IHeapFileElement[] mElements;

	/**
	 * Create a new, empty CapabilityPartition.
	 *
	 * @param description The description, usually a filename.
	 */
	private CapabilityPartition(String description) {
		mDescription = description;
	}

	@Override
	public String getDescription() {
		return mDescription;
	}

	/**
	 * Get the header of this capability partition.
	 *
	 * @return The header.
	 */
	public Header getHeader() {
		return mHeader;
	}

	/**
	 * Get the app configuration of this capability partition.
	 *
	 * @return The app configuration.
	 */
	public AppConfig getAppConfig() {
		return mAppConfig;
	}

	/**
	 * Get the manufacturer versions of this capability partition.
	 *
	 * @return The manufacturer versions.
	 */
	public ManufacturerVersions getManufacturerVersions() {
		return mManufacturerVersions;
	}

	@Override
	public int numElements() {
		return mElements.length;
	}

	@Override
	public IHeapFileElement elementAtIndex(int i) {
		return mElements[i];
	}

	/**
	 * Get the IDeviceIdentity described by this capability partition, if available.
	 *
	 * @param devcode The device code.
	 *
	 * @return The device identity.
	 */
	public IDeviceIdentity getIdentity(int devcode) {
		if (mManufacturerVersions != null) {
			return new DefaultDeviceIdentity(devcode,
											 mManufacturerVersions.mManufacturerId,
											 mManufacturerVersions.mManufacturerName,
											 mManufacturerVersions.mModelId,
											 mManufacturerVersions.mModelName);
		}

		return new DefaultDeviceIdentity(devcode, null, null, null, null);
	}

	/**
	 * Parse a CapabilityPartition from a file.
	 *
	 * @param file The file.
	 *
	 * @return The CapabilityPartition.
	 *
	 * @throws IOException Thrown if an I/O exception occurred.
	 */
	public static CapabilityPartition parse(File file) throws IOException {
		RandomAccessFile fa = new RandomAccessFile(file, "r");
		byte[] bytes = new byte[(int)fa.length()];
		fa.read(bytes);
		fa.close();

		return parse(file.getName(), bytes);
	}

	/**
	 * Parse a CapabilityPartition from a byte array.
	 *
	 * @param description The description.
	 * @param bytes The capability partition data.
	 *
	 * @return The CapabilityPartition.
	 */
	public static CapabilityPartition parse(String description, byte[] bytes) {
		CapabilityPartition p = new CapabilityPartition(description);

		ArrayList<IHeapFileElement> elements = new ArrayList<IHeapFileElement>();
		
		p.mHeader = p.new Header();
		p.mHeader.mSentinel = Id64.create(bytes, 0);
		// The header version is the single byte at 8, masked so 0xFF reads as 255 rather than -1.
		p.mHeader.mVersion = new Version(new int[]{bytes[8] & 0xff});
		p.mHeader.mLength = DntUtils.parseU16(bytes, 10);
		p.mHeader.mUbootConfigOffset = DntUtils.parseU16(bytes, 12);
		p.mHeader.mAppConfigOffset = DntUtils.parseU16(bytes, 14);
		elements.add(p.mHeader);

		// The app config is found through the header's 16-bit offset, not assumed to follow the
		// header.
		int offset = p.mHeader.mAppConfigOffset;
		p.mAppConfig = p.new AppConfig(offset);
		p.mAppConfig.mManufacturerVersionsOffset = DntUtils.parseU16(bytes, offset + 28);
		elements.add(p.mAppConfig);

		// An offset of 0 means there is no manufacturer versions block; getIdentity then returns
		// only the devcode.
		if (p.mAppConfig.mManufacturerVersionsOffset > 0) {
			offset = p.mAppConfig.mManufacturerVersionsOffset;
			p.mManufacturerVersions = p.new ManufacturerVersions(offset);
			// Any nonzero first byte counts as override.
			p.mManufacturerVersions.mOverride = bytes[offset] != 0;
			// IDs are 8 bytes at +4 and +12; names are fixed 128-byte fields at +20 and +148.
			p.mManufacturerVersions.mManufacturerId = Id64.create(bytes, offset + 4);
			p.mManufacturerVersions.mModelId = Id64.create(bytes, offset + 12);
			p.mManufacturerVersions.mManufacturerName = DntUtils.parseString(bytes, offset + 20, 128);
			p.mManufacturerVersions.mModelName = DntUtils.parseString(bytes, offset + 148, 128);
			// Each version takes 8 bytes: one byte, one byte, a 16-bit field and a 32-bit field.
			// The three sit at +276, +284 and +292, and capabilities at +300 brings the block to
			// 304 bytes. The 32-bit part is cast to int, so values above 0x7FFFFFFF become
			// negative.
			p.mManufacturerVersions.mSoftwareVersion = new Version(bytes[offset + 276] & 0xff, bytes[offset + 277] & 0xff, DntUtils.parseU16(bytes, offset + 278), (int)DntUtils.parseU32(bytes, offset + 280));
			p.mManufacturerVersions.mFirmwareVersion = new Version(bytes[offset + 284] & 0xff, bytes[offset + 285] & 0xff, DntUtils.parseU16(bytes, offset + 286), (int)DntUtils.parseU32(bytes, offset + 288));
			p.mManufacturerVersions.mModelVersion = new Version(bytes[offset + 292] & 0xff, bytes[offset + 293] & 0xff, DntUtils.parseU16(bytes, offset + 294), (int)DntUtils.parseU32(bytes, offset + 296));
			p.mManufacturerVersions.mCapabilities = DntUtils.parseU32(bytes, offset + 300);
			elements.add(p.mManufacturerVersions);
		}

        // Order is header, app config, then manufacturer versions if present; elementAtIndex and
        // toString follow it. The array always holds at least two elements.
        p.mElements = elements.toArray(new IHeapFileElement[elements.size()]);

		return p;
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		for (int i = 0; i < mElements.length; i++) {
			IHeapFileElement e = mElements[i];
			
			buf.append(e.getElementName() + "\n");
			String[] lines = e.getLines(true);
			for (int j = 0; j < lines.length; j++) {
				buf.append("  " + lines[j] + "\n");
			}
		}
		
		return buf.toString();
	}
	
	/**
	 * Dumps each named file to stderr; an IOException stops the remaining files.
	 */
	public static void main(String[] args) throws IOException {
		for (int i = 0; i < args.length; i++) {
			System.err.println(args[i] + ":");
			CapabilityPartition p = parse(new File(args[i]));
			System.err.println(p.toString());
		}
	}
	
	class Header extends DefaultHeapFileElement {
		private Id64 mSentinel;
		private Version mVersion;
		private int mLength;
		private int mUbootConfigOffset;
		private int mAppConfigOffset;

		public Header() {
			super("Header", 0, HEADER_LENGTH);
		}
		
		@Override
		public String[] getLines(boolean verbose){
			return new String[] {
				"Sentinel: " + mSentinel.getFriendlyString(),
				"Version: " + mVersion,
				"Length: " + mLength,
				"Uboot Config Offset: " + mUbootConfigOffset,
				"App Config Offset: " + mAppConfigOffset
			};
		}
	}

	class AppConfig extends DefaultHeapFileElement {
		private int mManufacturerVersionsOffset;

		public AppConfig(int offset) {
			super("App Config", offset, APP_CONFIG_LENGTH);
		}

		@Override
		public String[] getLines(boolean verbose) {
			// In non-verbose mode the app config prints no lines.
			if (verbose) {
				return new String[] {
					"Manufacturer Versions Offset: " + mManufacturerVersionsOffset
				};
			}
			
			return super.getLines(verbose);
		}
	}

	class ManufacturerVersions extends DefaultHeapFileElement {
		private boolean mOverride;
		private Id64 mManufacturerId;
		private String mManufacturerName;
		private Id64 mModelId;
		private String mModelName;
		private Version mModelVersion;
		private Version mSoftwareVersion;
		private Version mFirmwareVersion;
		private long mCapabilities;

		public ManufacturerVersions(int offset) {
			super("Manufacturer Versions", offset, MANF_VERSIONS_LENGTH);
		}
		
		public Id64 getManufacturerId() {
			return mManufacturerId;
		}
		
		public String getManufacturerName() {
			return mManufacturerName;
		}
		
		public Id64 getModelId() {
			return mModelId;
		}
		
		public String getModelName() {
			return mModelName;
		}

		@Override
		public String[] getLines(boolean verbose){
			return new String[] {
				"Override: " + mOverride,
				"Manufacturer: " + mManufacturerName + " (" + mManufacturerId.getFriendlyString() + ")",
				"Model: " + mModelName + "(" + mModelId.getFriendlyString() + ")",
				"Model Version: " + mModelVersion,
				"Software Version: " + mSoftwareVersion,
				"Firmware Version: " + mFirmwareVersion,
				"Capabilities: 0x" + Long.toHexString(mCapabilities)
			};
		}
	}
}
