/*
 * A transmit channel that is its own identity key; the two overrides make the identity's device
 * name and media type come from IChannel's versions, so they match the channel's position in the
 * model.
 */
package com.quavetor.router.model;

/**
 * Transmit channel.
 */
public interface ITxChannel 
    extends ITxChannelIdentity, IChannel, ISubscribable
{ 
    boolean isEnabled();

    boolean isRequiresEncryption();
    
    @Override
    int getExtStatus();

    @Override
    default int getMediaType() {
        return IChannel.super.getMediaType();
    }
    
    @Override
    default String getDeviceName() {
        return IChannel.super.getDeviceName();
    }
}
