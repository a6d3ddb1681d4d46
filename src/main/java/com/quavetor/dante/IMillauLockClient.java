/*
 * Declares an asynchronous client for a lock device, reached by IP address. The client sets or
 * clears the lock with old and new PINs, resets the lock, clears its domain, and passes messages
 * to one listener. Lock response codes are in the 0x10xx range for PIN problems and the 0x11xx
 * range for lock-side failures. Two static helpers turn a response status or a lower-level error
 * code into text from a resource bundle.
 */
package com.quavetor.dante;

import com.quavetor.client.IAsyncClient;
import com.quavetor.net.IpAddress;
import com.quavetor.util.ResourceBundleUtils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public interface IMillauLockClient extends IAsyncClient
{
    /**
     * Zero means success; every error code below is nonzero.
     */
    public static final int LOCK_RESP_ERR__NO_ERROR = 0x0000;
    // The 2nd pin entered does not match the first.
    public static final int LOCK_RESP_ERR__MISMATCHED_PIN = 0x1001;
    // The former pin entered is incorrect.
    public static final int LOCK_RESP_ERR__INCORRECT_PIN = 0x1002;
    // The pin length does not match the requirement.
    public static final int LOCK_RESP_ERR__INVALID_PIN_LENGTH = 0x1003;
    // Pin may only consist of (0-9)
    public static final int LOCK_RESP_ERR__INVALID_PIN_NUMERIC = 0x1004;
    // Lock device failed to store state to persistent memory.
    public static final int LOCK_RESP_ERR__PERSIST_FAIL  = 0x1101;
    // The lock mechanism is already enabled or disabled.
    public static final int LOCK_RESP_ERR__ALREADY = 0x1102;
    // Another client is currently performing a lock/unlock operation.
    public static final int LOCK_RESP_ERR__IN_PROGRESS = 0x1103;
    // Client sent a malformed message to the lock. No operation as been performed.
    public static final int LOCK_RESP_ERR__MALFORMED_MESSAGE = 0x1104;
    // Client sent a message that has no meaning to the lock.
    public static final int LOCK_RESP_ERR__INVALID_MESSAGE = 0x1105;
    
    /**
     * These three continue the 0x11xx run, one after another from 0x1106.
     */
    public static final int LOCK_RESP_ERR__TIMEDOUT = 0x1106;
    public static final int LOCK_RESP_ERR__RESET_FAIL = 0x1107;
    public static final int LOCK_RESP_ERR__OTHERS = 0x1108;
    
    // The lock is disabled.
    public static final int LOCK_RESP_ERR__LOCK_DISABLED = 0x1109;
    
    public IMillauLockFactory getMillauLockFactory();
    public void setLock(IpAddress ipAddress, String oldPin, String newPin, boolean lock);
    public void resetLock(IpAddress ipAddress);
    public void clearDomain(IpAddress ipAddress);
    
    public void setMessageListener(IMillauLockMessageListener listener);
    
    public void delete();
    
    /**
     * Maps each response code with a case to its own bundle key under "lockClient.status.". The
     * lookup goes through ResourceBundleUtils and not straight to the bundle.
     */
    public static String statusToString(ResourceBundle bundle, int status)
    {
        switch (status)
        {
        case IMillauLockClient.LOCK_RESP_ERR__NO_ERROR:
            return ResourceBundleUtils.getString(bundle, "lockClient.status.noError");

        case IMillauLockClient.LOCK_RESP_ERR__MISMATCHED_PIN:
            return ResourceBundleUtils.getString(bundle, "lockClient.status.mismatchedPin");

        case IMillauLockClient.LOCK_RESP_ERR__INCORRECT_PIN:
            return ResourceBundleUtils.getString(bundle, "lockClient.status.incorrectPin");

        case IMillauLockClient.LOCK_RESP_ERR__INVALID_PIN_LENGTH:
            return ResourceBundleUtils.getString(bundle, "lockClient.status.invalidPinLength");

        case IMillauLockClient.LOCK_RESP_ERR__INVALID_PIN_NUMERIC:
            return ResourceBundleUtils.getString(bundle, "lockClient.status.invalidPinNumeric");

        case IMillauLockClient.LOCK_RESP_ERR__PERSIST_FAIL:
            return ResourceBundleUtils.getString(bundle, "lockClient.status.persistFail");

        case IMillauLockClient.LOCK_RESP_ERR__ALREADY:
            return ResourceBundleUtils.getString(bundle, "lockClient.status.already");

        case IMillauLockClient.LOCK_RESP_ERR__IN_PROGRESS:
            return ResourceBundleUtils.getString(bundle, "lockClient.status.inProgress");

        case IMillauLockClient.LOCK_RESP_ERR__MALFORMED_MESSAGE:
            return ResourceBundleUtils.getString(bundle, "lockClient.status.malformedMessage");

        case IMillauLockClient.LOCK_RESP_ERR__INVALID_MESSAGE:
            return ResourceBundleUtils.getString(bundle, "lockClient.status.invalidMessage");

        case IMillauLockClient.LOCK_RESP_ERR__TIMEDOUT:
            return ResourceBundleUtils.getString(bundle, "lockClient.status.timedOut");

        case IMillauLockClient.LOCK_RESP_ERR__RESET_FAIL:
            return ResourceBundleUtils.getString(bundle, "lockClient.status.resetFail");

        case IMillauLockClient.LOCK_RESP_ERR__OTHERS:
            return ResourceBundleUtils.getString(bundle, "lockClient.status.others");

        // Any code without a case, including LOCK_RESP_ERR__LOCK_DISABLED (0x1109), gets this
        // generic key.
        default:
            return ResourceBundleUtils.getString(bundle, "lockClient.status.default");
        } 

        
    }
    
    /**
     * Turns an error code that is not a lock response into text. Only code 29 has its own message.
     */
    public static String errorToString(ResourceBundle bundle, int errorCode)
    {
        switch (errorCode)
        {
        // Host unreachable
        case 29:
            return ResourceBundleUtils.getString(bundle, "lockClient.errors.hostUnreach");

        default:
            // The code is shown in hex with a trailing dot and put into the bundle's pattern with
            // MessageFormat. For example, 4096 becomes "0x1000." as argument {0}.
            return MessageFormat.format(ResourceBundleUtils.getString(bundle, "lockClient.errors.default"), String.format("%#x.", errorCode));
        }
    }
}
