/*
 * Ancillary format sets add a type and fix their default media type at 5.
 */
package com.quavetor.dante;

public interface IAvailableAncillaryFormats extends IAvailableFormats {

    int getType();
    default int getMediaType() { return 5; }

}
