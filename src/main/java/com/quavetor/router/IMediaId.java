package com.quavetor.router;

import java.util.Comparator;

/**
 * Numeric id of a Dante device channel or slot.
 */
public interface IMediaId {
	/**
	 * getId may refer to channel id, flow id, etc.
	 * 
	 * @return unique integer identifier
	 */
	public int getId();

	public int getMediaType();
	
	/**
	 * Ascending by media type, then by id within the same media type.
	 */
	public static Comparator<IMediaId> DEFAULT_COMPARATOR = new Comparator<IMediaId>() {
		@Override
		public int compare(IMediaId o1, IMediaId o2) {
			final int txMediaCompare = o1.getMediaType() - o2.getMediaType();
			if (txMediaCompare != 0) {
				return txMediaCompare;
			}
			final int txIdCompare = o1.getId() - o2.getId();
			return txIdCompare;
		}
	};
}
