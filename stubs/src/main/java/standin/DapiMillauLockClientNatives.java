package standin;

import com.quavetor.net.IpAddress;

/**
 * Stands in for the natives of {@code com.quavetor.dapi.DapiMillauLockClient}, the client that
 * locks and unlocks a device with a four-digit PIN. The device's lock answers as follows: a PIN
 * must be four digits; locking needs the PIN twice alike and an unlocked device; unlocking needs
 * the PIN the device was locked with; a reset unlocks without a PIN; clearing the domain
 * configuration ends the device's enrolment. Each answer is
 * {@code _handleResponse(handle, address, status, lockState)} (lock state bit 0 = locked, bit 1 =
 * enrolled), and the
 * device's new lock status reaches the program as a status message; an address that no device
 * has gets {@code _handleError} with host unreachable. The device is found by its address alone,
 * so of several devices that share an address the first in the network file answers.
 * The first parameter is the declaring class.
 */
public final class DapiMillauLockClientNatives {

    private static final int NO_ERROR = 0;
    private static final int MISMATCHED_PIN = 0x1001;
    private static final int INCORRECT_PIN = 0x1002;
    private static final int INVALID_PIN_LENGTH = 0x1003;
    private static final int INVALID_PIN_NUMERIC = 0x1004;
    private static final int ALREADY = 0x1102;

    /** AUD_ERR_HOSTUNREACH. */
    private static final int HOST_UNREACHABLE = 29;

    private static final String CLIENT = "com.quavetor.dapi.DapiMillauLockClient";

    private DapiMillauLockClientNatives() {
    }

    /** Answers the request for device d on the event thread; a null device is unreachable. */
    private static void answer(long clientHandle, Object ip, Network.Device d, int status) {
        if (d == null) {
            Loop.post(clientHandle, () -> Callbacks.callStatic(CLIENT, "_handleError", clientHandle, HOST_UNREACHABLE,
                "host unreachable"));
            return;
        }
        ConmonDevices.State s = ConmonDevices.state(d);
        int lockState = (s.mLocked ? 1 : 0) | (s.mEnrolled ? 2 : 0);
        Loop.post(clientHandle, () -> {
            DapiConmonClientNatives.broadcast(d, ConmonDevices.lockStatus(s));
            Callbacks.callStatic(CLIENT, "_handleResponse", clientHandle, ip, status, lockState);
        });
    }

    private static Network.Device device(Object ip) {
        Network.Device d = Network.get().device(((IpAddress) ip).getBytes());
        if (d != null && (ConmonDevices.capabilities(d) & 0x08000000) == 0) {
            return null;
        }
        return d;
    }

    /** The status for PIN text: 0 when it is four digits. */
    private static int checkPin(String pin) {
        if (pin == null || pin.length() != 4) {
            return INVALID_PIN_LENGTH;
        }
        return pin.matches("[0-9]{4}") ? NO_ERROR : INVALID_PIN_NUMERIC;
    }

    static void nClearDomain(Class<?> self, long clientHandle, Object ip) {
        Network.Device d = device(ip);
        if (d != null) {
            synchronized (ConmonDevices.class) {
                ConmonDevices.state(d).mEnrolled = false;
            }
            AbstractDapiDiscovererNatives.enrolmentChanged();
        }
        answer(clientHandle, ip, d, NO_ERROR);
    }

    static long nCreate(Class<?> self, long envHandle, long selectableHandle) {
        return Handles.next();
    }

    static void nDelete(Class<?> self, long clientHandle) {
        Loop.drop(clientHandle);
    }

    static void nInit(Class<?> self, long clientHandle) {
    }

    static void nResetLock(Class<?> self, long clientHandle, Object ip) {
        Network.Device d = device(ip);
        if (d != null) {
            ConmonDevices.State s = ConmonDevices.state(d);
            synchronized (ConmonDevices.class) {
                s.mLocked = false;
                s.mPin = null;
            }
        }
        answer(clientHandle, ip, d, NO_ERROR);
    }

    static void nSetLock(Class<?> self, long clientHandle, Object ip, String pin, String pin_validity, boolean lock) {
        Network.Device d = device(ip);
        int status = NO_ERROR;
        if (d != null) {
            ConmonDevices.State s = ConmonDevices.state(d);
            synchronized (ConmonDevices.class) {
                status = checkPin(pin);
                if (status != NO_ERROR) {
                    // the PIN is checked first
                } else if (lock) {
                    if (!pin.equals(pin_validity)) {
                        status = MISMATCHED_PIN;
                    } else if (s.mLocked) {
                        status = ALREADY;
                    } else {
                        s.mLocked = true;
                        s.mPin = pin;
                    }
                } else {
                    if (!s.mLocked) {
                        status = ALREADY;
                    } else if (!pin.equals(s.mPin)) {
                        status = INCORRECT_PIN;
                    } else {
                        s.mLocked = false;
                        s.mPin = null;
                    }
                }
            }
        }
        answer(clientHandle, ip, d, status);
    }

    static void nTerminate(Class<?> self, long clientHandle) {
    }
}
