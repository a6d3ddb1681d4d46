/*
 * Describes a pull-up error on a device, keeping the reported error code and the current pull-up
 * value; the type is fixed at 4 and the issue never disables the device. The constructor passes
 * the device, 2, 5000L and the argument list to AbstractIssue.
 */
package com.quavetor.health;

import com.quavetor.dante.IDevice;

import java.util.List;

public class DeviceIssuePullupError extends AbstractIssue implements IDeviceIssue {

    private int mPullupError;
    private int mCurrentPullup;

    /**
     * Null-tolerant equality: two nulls are equal, exactly one null is not, otherwise the result
     * is a.equals(b).
     */
    public static boolean safeEquals(Object a, Object b) {
        if (a == null && b == null) {
            return true;
        }
        if ((a == null) || (b == null)) {
            return false;
        }
        return a.equals(b);
    }

    public DeviceIssuePullupError(IDevice device, int pullupError, int currentPullup, List<Object> arguments) {
        super(device, 2, 5000L, arguments);
        mPullupError = pullupError;
        mCurrentPullup = currentPullup;
    }

    @Override
    public IDevice getDevice() {
        return (IDevice) getSource();
    }

    @Override
    public int getDeviceIssueType() {
        return 4;
    }

    public int getPullupError() {
        return mPullupError;
    }

    public int getCurrentPullup() {
        return mCurrentPullup;
    }


    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        if (!(o instanceof DeviceIssuePullupError)) {
            return false;
        }
        DeviceIssuePullupError e = (DeviceIssuePullupError) o;
        // Both the error code and the current pull-up must match, on top of the superclass check.
        if (mPullupError != e.mPullupError) {
            return false;
        }
        if (mCurrentPullup != e.mCurrentPullup) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // mPullupError indexes PULLUP_ERROR_STRINGS directly, so it must lie within that array's
        // bounds.
        return super.toString() + " error=" + PULLUP_ERROR_STRINGS[mPullupError];
    }

    @Override
    public boolean doesIssueDisableDevice() {
        // Assume this issue does not necessarily mark device unusable
        return false;
    }
}
