package com.quavetor.conmon.avid;

/**
 * Holds the rack sample rate and mute state as raw ints, exactly as passed in; nothing here
 * decodes or checks them.
 */
public class RackStatus extends AvidMessage {

    // Rack SRate (Samplerate)
    private int mRackSrate;

    // Rack Mute status
    private int mRackMute;

    public RackStatus(int version,
                 int type,
                 long congestionDelayUS,
                 int rack_srate,
                 int rack_mute){
        super(version,
                type,
                congestionDelayUS);
        mRackSrate = rack_srate;
        mRackMute = rack_mute;
    }

    // Getters for rack srate
    public int getSRate() {
        return mRackSrate;
    }

    // Getters for rack mute status
    public int getMuteStatus() {
        return mRackMute;
    }
}
