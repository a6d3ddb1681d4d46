package com.quavetor.router.model;

import com.quavetor.dante.IAvailableFormats;

/**
 * An interface to a Channel abstraction
 * 
 */
public interface IChannel extends IElement
{
    /**
     * @return the user label name of the channel
     */
    String getName();

    /**
     * @return the id
     */
    @Override
    int getId();

    /**
     * @return the id of the display group for the channel
     */
    int getDisplayGroupId();

    /**
     * @return the available formats. For Rx channels, these are the formats
     *         reported by the Tx device
     */
    IAvailableFormats getAvailableFormats();

    /**
     * @see IInfoChannelEx
     * @return the extended status bits of the channel
     */
    int getExtStatus();

    /**
     * @see IRtpConstants#SRTP_SCHEME_NONE
     * @see IRtpConstants#SRTP_SCHEME_AES128_CM
     * @return The current encryption scheme on the channel. This may not be the same as the parent flow!
     */
    int getEncryptionScheme();}
