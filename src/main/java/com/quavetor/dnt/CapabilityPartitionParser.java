package com.quavetor.dnt;

import java.io.File;
import java.io.IOException;

/**
 * Implementation of a parser class for building CapabilityPartition objects.
 *
 */
public class CapabilityPartitionParser implements IHeapFileParser {
	@Override
	public IHeapFile parse(File file) throws IOException {
		return CapabilityPartition.parse(file);
	}

	/**
	 * Parses bytes already in memory, using the description as given instead of a file name.
	 */
	public IHeapFile parse(String description, byte[] bytes) {
		return CapabilityPartition.parse(description, bytes);
	}
}
