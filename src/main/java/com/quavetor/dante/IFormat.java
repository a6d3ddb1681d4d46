/*
 * Gives a format's media type as an integer.
 */
package com.quavetor.dante;

public interface IFormat {
    public int getMediaType();

}
