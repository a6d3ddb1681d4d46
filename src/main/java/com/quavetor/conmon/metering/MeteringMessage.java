package com.quavetor.conmon.metering;

import com.quavetor.conmon.IConmonMessage;
import com.quavetor.conmon.StaticMessage;

/**
 * Parses metering messages into per-channel TX and RX levels. Each stored level is the lowest seen
 * since the last clear().
 */
public class MeteringMessage
{

    // V1 and V2 headers:
    //   <version byte>
    //   <nTransmitChannels> - 8bit
    //   <nReceiveChannels>  - 8bit
    // followed by one level byte per TX channel, then one per RX channel.

    public static final int CONMON_METERING_MESSAGE_VERSION_1 = 1;

    public static final int CONMON_METERING_MESSAGE_VERSION_2 = 2;

    // V3 header:
    //   <version byte>        - Value: 3
    //   <byte 1>              - not read
    //   <nTransmitChannels>   - 16bit (MSbyte first)
    //   <nReceiveChannels>    - 16bit (MSbyte first)
    // followed by one level byte per TX channel, then one per RX channel.

    public static final int CONMON_METERING_MESSAGE_VERSION_3 = 3;

    private int[] mTransmitChannels = null;
    private int[] mReceiveChannels = null;

    private int mNTransmitChannels;
    private int mNReceiveChannels;

    public int[] getTransmitChannels()
    {
        return mTransmitChannels;
    }
    public int[] getReceiveChannels()
    {
        return mReceiveChannels;
    }

    //set the value of the meter
    public void update(IConmonMessage msg)
    {
        StaticMessage message = (StaticMessage)msg;
        boolean createReceiveChannel = false;
        boolean createTransmitChannel = false;
        int txChannels = 0;
        int rxChannels = 0;
        int offset = 0;
        int nbrBytes = 0;  // total number of bytes expected in the message body
        byte[] body = message.getBody();

        // at minimum, size = <version><txnum><rxnum>
        if(message.getBodySize() < 3)
            return;

        // read the header, get the channel numbers and message length
        int BufferVersion = body[0] & 0xFF;
        // Versions 0 to 2 use 8-bit counts and a 3-byte header. Versions above 3 match neither
        // branch, so the counts and the offset stay 0.
        if (BufferVersion < CONMON_METERING_MESSAGE_VERSION_3) {
            txChannels = body[1] & 0xFF;
            rxChannels = body[2] & 0xFF;
            nbrBytes = 3 + txChannels + rxChannels;
            offset = 3;
        }
        else if (BufferVersion == CONMON_METERING_MESSAGE_VERSION_3)
        {
            // The mask drops the sign extension from shifting a byte. Example: body[2]=0x01 and
            // body[3]=0x02 give 258 TX channels.
            txChannels = (( body[2] << 8) & 0xFF00 ) | (body[3] & 0xFF);
            rxChannels = (( body[4] << 8) & 0xFF00 ) | (body[5] & 0xFF);
            // Example: 2 TX and 4 RX channels need 6 + 2 + 4 = 12 bytes.
            nbrBytes = 6 + txChannels + rxChannels;
            offset = 6;
        }

        // check if the message body contains all the expected data
        if(message.getBodySize() < nbrBytes) {
            // A short body leaves the counts and the stored levels as they were.
            return;
        }

        // check if the number of channels has changed
        if(mNTransmitChannels != txChannels)
        {
            mNTransmitChannels = txChannels;
            createTransmitChannel = true;
        }
        if(mNReceiveChannels != rxChannels)
        {
            mNReceiveChannels = rxChannels;
            createReceiveChannel = true;
        }

        // Arrays are only reallocated when a count changes, so the held minimums survive messages
        // with the same counts.
        if (mReceiveChannels == null || createReceiveChannel)
           mReceiveChannels = new int[mNReceiveChannels];
        if (mTransmitChannels == null || createTransmitChannel)
            mTransmitChannels = new  int[mNTransmitChannels];

        // update the channel data, keeping the lowest value since the last clear
        for(int i = 0; i < mNTransmitChannels; i++)
        {
            // A fresh array takes the raw levels. Otherwise the running minimum is kept.
            if (createTransmitChannel)
                mTransmitChannels[i] = body[offset + i] & 0xFF;
            else
                mTransmitChannels[i] = Math.min(mTransmitChannels[i], body[offset + i] & 0xFF);
        }
        for(int i = 0; i < mNReceiveChannels; i++)
        {
            if (createReceiveChannel)
                mReceiveChannels[i] = body[offset + i + mNTransmitChannels] & 0xFF;
            else
                mReceiveChannels[i] = Math.min(mReceiveChannels[i], body[offset + i + mNTransmitChannels] & 0xFF);
        }
    }

    /**
     * 254 lets any received level up to 254 replace the held value through Math.min. Before the
     * first accepted update both counts are 0, so nothing is touched.
     */
    public void clear()
    {
        for(int i = 0; i < mNReceiveChannels; i++)
            mReceiveChannels[i] = 254;

        for(int i = 0; i < mNTransmitChannels; i++)
            mTransmitChannels[i] = 254;
    }

    public int getNumberReceiveChannels()
    {
        return mNReceiveChannels;
    }
    public int getNumberTransmitChannels()
    {
        return mNTransmitChannels;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("TransmitChannels=");

        // An array stays null until the first accepted update, and is printed as "null".
        if(mTransmitChannels != null)
        {
            sb.append("[");
            for(int i = 0; i < mTransmitChannels.length; i++)
            {
                sb.append(mTransmitChannels[i]);
                if((i+1) < mTransmitChannels.length)
                    sb.append(", ");
            }
            sb.append("]");
        }
        else
            sb.append("null");

        sb.append("\nReceiveChannels=");
        if(mReceiveChannels != null)
        {
            sb.append("[");
            for(int i = 0; i < mReceiveChannels.length; i++)
            {
                sb.append(mReceiveChannels[i]);
                if((i+1) < mReceiveChannels.length)
                    sb.append(", ");
            }
            sb.append("]");
        }
        else
            sb.append("null");

        return sb.toString();
    }
}
