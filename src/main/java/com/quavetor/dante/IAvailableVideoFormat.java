/*
 * Video format sets add a subtype and fix their default media type at 4.
 */
package com.quavetor.dante;

public interface IAvailableVideoFormat extends IAvailableFormats {

    int getSubtype();
    default int getMediaType() { return 4; }

}
