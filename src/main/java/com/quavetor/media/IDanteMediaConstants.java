/*
 * Media category codes with display-name lookup and a fixed priority per category.
 */
package com.quavetor.media;

import com.quavetor.util.ResourceBundleUtils;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

public interface IDanteMediaConstants
{

	static final int DANTE_MEDIA__UNDEF = 0;
	static final int DANTE_MEDIA__ALL = 1;
	static final int DANTE_MEDIA__OTHER = 2;
	static final int DANTE_MEDIA__AUDIO = 3;
	static final int DANTE_MEDIA__VIDEO = 4;
	static final int DANTE_MEDIA__ANCIL = 5;

	/**
	 * Indexed by the DANTE_MEDIA__ codes, from 0 (Undef) to 5 (Ancillary).
	 */
	static final String [] DANTE_MEDIA_NAMES = 
		{"Undef", "All", "Other", "Audio", "Video", "Ancillary"};

	static final List<Integer> ALL_MEDIA_TYPES = Arrays.asList(DANTE_MEDIA__AUDIO, DANTE_MEDIA__VIDEO, DANTE_MEDIA__ANCIL);
	
	/**
	 * Gives video 1, audio 2 and ancillary 3. Other, undefined, all and unknown codes give 4.
	 */
	public static int getMediaPriority(int mediaCategory)
	{
		switch (mediaCategory)
		{
			case DANTE_MEDIA__AUDIO:
				return 2;
			case DANTE_MEDIA__VIDEO:
				return 1;
			case DANTE_MEDIA__ANCIL:
				return 3;
			case DANTE_MEDIA__OTHER:
			default:
				return 4;
		}
	}
	
	/**
	 * Builds a bundle key from the lower-cased name. For example, code 3 gives "mediaType.audio".
	 * A code outside 0 to 5, such as -1, falls back to "mediaType.other".
	 */
	static String getMediaName(ResourceBundle rb, int mediaType)
	{
		 if ((mediaType < 0) || mediaType >= DANTE_MEDIA_NAMES.length)
		 {
			 return ResourceBundleUtils.getString(rb, "mediaType." + DANTE_MEDIA_NAMES[DANTE_MEDIA__OTHER].toLowerCase().trim());
		 }
		 
		 return ResourceBundleUtils.getString(rb, "mediaType." + DANTE_MEDIA_NAMES[mediaType].toLowerCase().trim());
	}

}
