package com.quavetor.conmon.quavetor;

/**
 * Representation of the {@link Messages#MSG_TYPE_NWK_LED_STATUS} message.
 *
 */
public class LedStatus extends QuavetorMessage {

    /**
     * Held by reference, not copied. numLeds counts a null array as zero LEDs.
     */
    private Led[] mLeds;

    /**
     * Create a LED status.
     * @param version the version.
     * @param type the type.
     * @param congestionDelayUS the congestion delay.
     * @param leds the LEDs
     */
    public LedStatus(int version, int type, long congestionDelayUS, Led[] leds) {
        super(version, type, congestionDelayUS);
        mLeds = leds;
    }

    // Leds
    /**
     * The number of LEDs.
     * @return the number of LEDs.
     */
    public int numLeds() {
        return mLeds != null ? mLeds.length : 0;
    }

    /**
     * The LED at the given index.
     * @param index the index.
     * @return the LED at the given index.
     */
    public Led ledAtIndex(int index) {
        // index must be in 0..numLeds()-1. A null array or an out-of-range index throws.
        return mLeds[index];
    }

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" numLeds=").append(numLeds());
        if (mLeds != null) {
            sb.append(" leds=[");
            for (int i = 0; i < mLeds.length; i++) {
                if (i > 0)
                    sb.append(", ");
                sb.append("Led").append(i).append("(").append(mLeds[i].toString()).append(")");
            }
            sb.append("]");
        }
        return sb.toString();
    }
}
