package com.quavetor.conmon.avid;

import com.quavetor.util.Version;

/**
 * AvidMessage for card status
 */
public class CardStatus extends AvidMessage {

    /**
     * The version of the application flashed on the card.
     */
    private Version mAppVersion;

    /**
     * The version of the FPGA flashed on the card.
     */
    private Version mFpgaVersion;

    /**
     * The board revision of the card.
     */
    private Version mBoardVersion;

    public CardStatus(int version,
                      int type,
                      long congestionDelayUS,
                      int app_version,
                      int fpga_version,
                      int board_version) {
        super(version,
              type,
              congestionDelayUS);
        // Bits 8-15 give the major number and bits 0-7 the minor; 0x0203 gives major 2, minor 3.
        // Higher bits are dropped.
        mAppVersion = new Version((app_version >> 8) & 0xFF, app_version & 0xFF);
        mFpgaVersion = new Version((fpga_version >> 8) & 0xFF, fpga_version & 0xFF);
        // Only the low byte of the board revision is kept, so 0x0105 gives 5.
        mBoardVersion = new Version(board_version & 0xFF);
    }

    // Getters for this object

    public Version getAppVersion() {
        return mAppVersion;
    }

    public Version getFpgaVersion() {
        return mFpgaVersion;
    }

    public Version getBoardVersion() {
        return mBoardVersion;
    }

}
