package com.quavetor.sap;

import com.quavetor.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SAP (Session Announcement Protocol) Advertiser for AES67 SDP sessions.
 *
 * This class implements RFC 2974 SAP multicast announcement using UDP multicast.
 * It sends SAP announcements for SDP session descriptions at appropriate intervals.
 *
 * RFC References:
 * - RFC 2974: Session Announcement Protocol
 */
public class SapAdvertiser implements Log.ISource
{
    // ================
    // ISource methods

    public String getLogSourceName()
    {
        return "SapAdvertiser";
    }

    // ==============
    // Public methods

    /**
     * Set the Log
     *
     * @param log the Log.
     */
    public void setLog(Log log)
    {
        mLog = log;
    }

    /**
     * Get the Log.
     *
     * @return the Log.
     */
    public Log getLog()
    {
        return mLog;
    }

    // =========
    // Log Helpers

    private void logInfo(String message)
    {
        // Messages are dropped when no Log has been set, and every log helper follows this rule.
        if (mLog != null)
        {
            mLog.log(Log.INFO,
                this,
                message
            );
        }
    }

    private void logDebug(String message)
    {
        if (mLog != null)
        {
            mLog.log(Log.DEBUG,
                this,
                message
            );
        }
    }

    private void logError(String message, Throwable throwable)
    {
        if (mLog != null)
        {
            mLog.logThrowable(Log.ERROR,
                this,
                message, throwable
            );
        }
    }

    private void logWarning(String message, Throwable throwable)
    {
        if (mLog != null)
        {
            mLog.logThrowable(Log.WARNING,
                this,
                message,
                throwable
            );
        }
    }

    private Log mLog;

    // SAP protocol constants
    private static final int SAP_PORT = 9875;  // Standard SAP IPv4 multicast port
    private static final String SAP_MULTICAST_ADDRESS = "239.255.255.255"; // Standard SAP IPv4 multicast address
    private static final int SAP_TTL = 255;  // Multicast TTL

    // SAP timing constants
    private static final long SAP_MINIMUM_INTERVAL_MS = 30000;  // 30 seconds minimum
    /**
     * This is in bits per second and is the divisor in calculateNextTransmission.
     */
    private static final double SAP_TARGET_BANDWIDTH_BPS = 4000.0;  // Target bandwidth: 4 kilobits per second

    // Socket and multicast group
    private MulticastSocket mSocket;
    private final InetAddress mMulticastGroup;
    private InetAddress mLocalAddress;
    private NetworkInterface mNetworkInterface;

    // Message ID counter (unique identifier for each session)
    private final AtomicInteger mNextMessageId = new AtomicInteger(1);

    // Active advertisements: session ID -> SAP advertisement info
    private final Map<String, SapAdvertisement> mActiveAdvertisements = new ConcurrentHashMap<>();

    // Scheduler for periodic SAP announcements
    private ScheduledExecutorService mScheduler;
    private ScheduledFuture<?> mPendingRetransmission;

    // Control
    private volatile boolean mRunning = false;
    /**
     * This is the sum of SapAdvertisement.size over the map's entries. Each put, remove and clear
     * on the map must adjust it, because it drives the retransmission interval.
     */
    private volatile int mTotalAdvertisementSize = 0;

    // SAP advertisement data
    private static class SapAdvertisement
    {
        /**
         * The announce and delete bytes are built once. Changed SDP needs a new instance through
         * advertiseSession. lastTransmission and nextTransmission start at 0 and are written by
         * both the caller thread and the scheduler thread.
         */
        final String sessionId;
        final int messageId;
        final List<String> sdpLines;
        final int size;
        final byte[] announceMessage;
        final byte[] deleteMessage;
        long lastTransmission;
        long nextTransmission;

        SapAdvertisement(String sessionId, int messageId, List<String> sdpLines, byte[] announceMessage, byte[] deleteMessage)
        {
            this.sessionId = sessionId;
            this.messageId = messageId;
            // Keeps its own copy of the list, so later changes to the caller's list do not affect
            // this entry.
            this.sdpLines = new ArrayList<>(sdpLines);
            this.announceMessage = announceMessage;
            this.deleteMessage = deleteMessage;
            // This is the length of the lines joined with CRLF and no trailing CRLF. For example,
            // "v=0" and "s=x" give (3+2)+(3+2)-2 = 8. It counts String.length() characters, not
            // encoded bytes.
            this.size = sdpLines.stream().mapToInt(line -> line.length() + 2).sum() - 2;
        }
    }

    /**
     * Creates a SAP advertiser for a specific local network interface.
     *
     * @param localAddress the local IP address to use for SAP multicast transmission,
     *                     or null to use the local host address
     * @throws IOException if an address cannot be resolved
     */
    public SapAdvertiser(InetAddress localAddress) throws IOException
    {
        this(null, localAddress);
    }

    /**
     * Creates a SAP advertiser with optional logging for a specific local network interface.
     *
     * @param log the Log, or null for no logging
     * @param localAddress the local IP address to use for SAP multicast transmission,
     *                     or null to use the local host address
     * @throws IOException if an address cannot be resolved
     */
    public SapAdvertiser(Log log, InetAddress localAddress) throws IOException
    {
        // The Log is set before setInterface so that the interface message is logged.
        setLog(log);
        // A numeric literal, so this resolves without a name lookup.
        mMulticastGroup = InetAddress.getByName(SAP_MULTICAST_ADDRESS);

        // Always set the interface (will use the local host address if localAddress is null)
        setInterface(localAddress);
    }

    /**
     * Sets the local network interface to use for SAP multicast transmission.
     * Any existing socket is closed; a new one is created on the next start().
     *
     * @param localAddress the local IP address to use, or null to use the local host address
     * @throws IOException if the local host address cannot be resolved
     * @throws IllegalStateException if the advertiser is running
     */
    public synchronized void setInterface(InetAddress localAddress) throws IOException
    {
        // The interface may only change while stopped, because the socket is used by start, stop
        // and scheduled sends.
        if (mRunning)
        {
            throw new IllegalStateException("Cannot change interface while advertiser is running");
        }

        // Determine the local address to use
        if (localAddress != null)
        {
            mLocalAddress = localAddress;
        }
        else
        {
            // Use the local host address if not specified
            mLocalAddress = InetAddress.getLocalHost();
        }

        // Get the NetworkInterface for the specified address
        mNetworkInterface = getNetworkInterfaceForAddress(mLocalAddress);

        // Close existing socket if it exists
        if (mSocket != null && !mSocket.isClosed())
        {
            // Closing the socket here makes start() build a new one bound to the new interface.
            mSocket.close();
            mSocket = null;
        }

        logInfo("Interface set to: " + mLocalAddress.getHostAddress());
    }

    /**
     * Gets the current local network interface address being used for SAP transmission.
     *
     * @return the local IP address currently configured for SAP multicast, or null if not set
     */
    public InetAddress getLocalAddress()
    {
        return mLocalAddress;
    }

    private void initializeSocket() throws IOException
    {
        // The socket is bound to the SAP port itself. Outgoing packets are addressed to the group
        // and port in sendMessage.
        mSocket = new MulticastSocket(SAP_PORT);
        mSocket.setTimeToLive(SAP_TTL);
        mSocket.setReuseAddress(true);

        // Set the network interface to the local address
        if (mNetworkInterface != null)
        {
            try
            {
                // If this fails, the socket stays open and sends go out on the default interface.
                mSocket.setNetworkInterface(mNetworkInterface);
                logDebug("Network interface set to: " + mNetworkInterface.getDisplayName());
            }
            catch (SocketException e)
            {
                // Log the error but don't fail the socket creation
                logWarning(
                    "Failed to set network interface, continuing without it: " + e.getMessage(),
                    e);
                // Continue with socket creation even if interface setting fails
            }
        }

        logInfo(
            "Socket initialized on interface: " + mLocalAddress.getHostAddress());
    }

    private NetworkInterface getNetworkInterfaceForAddress(InetAddress localAddress) throws IOException
    {
        // If the address is missing or loopback, don't set a network interface
        if (localAddress == null || localAddress.isLoopbackAddress())
        {
            return null;
        }

        try
        {
            return NetworkInterface.getByInetAddress(localAddress);
        }
        catch (SocketException e)
        {
            // Log the error but don't fail the socket creation
            logWarning("Could not find NetworkInterface for address: " + localAddress.getHostAddress(), e);
            // Continue with socket creation even if interface setting fails
            return null;
        }
    }

    /**
     * Starts the SAP advertiser.
     */
    public synchronized void start()
    {
        // A second start() while running does nothing.
        if (mRunning)
        {
            return;
        }

        // Initialize socket if not already done
        if (mSocket == null || mSocket.isClosed())
        {
            try
            {
                initializeSocket();
            }
            catch (IOException e)
            {
                logError("Failed to initialize socket during start", e);
                // mRunning is still false at this point, so start() may be retried.
                throw new RuntimeException("Failed to start SAP Advertiser", e);
            }
        }

        // Create new scheduler if needed
        if (mScheduler == null || mScheduler.isShutdown())
        {
            mScheduler = Executors.newSingleThreadScheduledExecutor();
        }

        // This must be set before scheduleRetransmissions, which returns at once while mRunning is
        // false.
        mRunning = true;
        logInfo("SAP Advertiser started");

        // Re-announce all existing advertisements that are still in the map
        // This handles the case where stop() preserved them for restart
        for (SapAdvertisement advert : mActiveAdvertisements.values())
        {
            try
            {
                // Re-announce the original SDP content
                sendMessage(advert.announceMessage);
                advert.lastTransmission = System.currentTimeMillis();
                // This reads lastTransmission, so lastTransmission is updated first.
                advert.nextTransmission = calculateNextTransmission(advert);
                logInfo(
                    "Re-announced SAP advertisement for session: " + advert.sessionId);
            }
            catch (IOException e)
            {
                logError(
                    "Failed to re-announce SAP advertisement for session: " + advert.sessionId,
                    e);
            }
        }

        // Schedule retransmissions
        scheduleRetransmissions();
    }

    /**
     * Stops the SAP advertiser and closes resources.
     */
    public synchronized void stop()
    {
        if (!mRunning)
        {
            return;
        }

        // Cleared first so that a scheduled task firing during shutdown skips its send.
        mRunning = false;

        // Send deletion messages for all active sessions
        for (SapAdvertisement advert : mActiveAdvertisements.values())
        {
            try
            {
                sendMessage(advert.deleteMessage);
                logInfo("Sent SAP deletion for session: " + advert.sessionId);
            }
            catch (IOException e)
            {
                logWarning(
                    "Failed to send SAP deletion for session: " + advert.sessionId, e);
            }
        }

        // Shutdown scheduler
        if (mScheduler != null && !mScheduler.isShutdown())
        {
            mScheduler.shutdown();
            try
            {
                // A send in progress gets up to one second before the thread is interrupted.
                if (!mScheduler.awaitTermination(1, TimeUnit.SECONDS))
                {
                    mScheduler.shutdownNow();
                }
            }
            catch (InterruptedException e)
            {
                mScheduler.shutdownNow();
                // Restores the interrupt flag that awaitTermination cleared.
                Thread.currentThread().interrupt();
            }
        }

        // Close socket (but preserve advertisements for potential restart)
        try
        {
            // The map is left intact, so start() re-announces every session.
            mSocket.close();
        }
        catch (Exception e)
        {
            logWarning("Error closing socket", e);
        }

        logInfo("SAP Advertiser stopped (advertisements preserved for restart)");
    }

    /**
     * Adds or updates a SAP advertisement for a session.
     * If already running, the announcement is sent immediately. Otherwise, it will be sent when start() is called.
     *
     * @param sessionId unique identifier for the session
     * @param sdpContent the SDP session description (will be split into lines)
     * @throws IllegalArgumentException if sessionId or sdpContent is null/empty
     */
    public void advertiseSession(String sessionId, String sdpContent)
    {
        // Whitespace-only ids and content are rejected too.
        if (sessionId == null || sessionId.trim().isEmpty())
        {
            throw new IllegalArgumentException("Session ID cannot be null or empty");
        }
        if (sdpContent == null || sdpContent.trim().isEmpty())
        {
            throw new IllegalArgumentException("SDP content cannot be null or empty");
        }

        // Split SDP content into lines
        List<String> sdpLines = Arrays.asList(sdpContent.split("\\r?\\n"));

        // Remove existing advertisement for this session
        removeAdvertisement(sessionId);

        // Create new advertisement
        int messageId = mNextMessageId.getAndIncrement();
        byte[] announceMessage = SapMessages.createAnnouncement(messageId, sdpLines, mLocalAddress);
        // Both messages carry the local address current at this call. A later setInterface does
        // not rebuild them.
        byte[] deleteMessage = SapMessages.createDeletion(messageId, sdpLines, mLocalAddress);

        SapAdvertisement advert = new SapAdvertisement(sessionId, messageId, sdpLines, announceMessage, deleteMessage);
        mActiveAdvertisements.put(sessionId, advert);
        // The total is updated before calculateNextTransmission so that the interval reflects the
        // new size.
        mTotalAdvertisementSize += advert.size;

        // Send announcement immediately if running
        if (mRunning)
        {
            try
            {
                sendMessage(advert.announceMessage);
                advert.lastTransmission = System.currentTimeMillis();
                advert.nextTransmission = calculateNextTransmission(advert);
                logInfo("Added SAP advertisement for session: " + sessionId);

                // Update scheduled transmissions
                scheduleRetransmissions();
            }
            catch (IOException e)
            {
                logError(
                    "Failed to send SAP announcement for session: " + sessionId,
                    e);
                // Remove from active advertisements if we failed to send
                mActiveAdvertisements.remove(sessionId);
                mTotalAdvertisementSize -= advert.size;
                throw new RuntimeException("Failed to send SAP announcement", e);
            }
        }
        else
        {
            // Not running - advertisement will be sent when start() is called
            logInfo(
                "Added SAP advertisement for session (will be sent when started): " + sessionId);
        }
    }

    /**
     * Removes a SAP advertisement for a session.
     *
     * @param sessionId the session ID to remove
     */
    public void removeAdvertisement(String sessionId)
    {
        // ConcurrentHashMap rejects a null key, so a null id throws NullPointerException. An
        // unknown id does nothing.
        SapAdvertisement advert = mActiveAdvertisements.remove(sessionId);
        if (advert != null)
        {
            mTotalAdvertisementSize -= advert.size;

            // Send deletion message immediately if running
            if (mRunning)
            {
                try
                {
                    sendMessage(advert.deleteMessage);
                    logInfo("Removed SAP advertisement for session: " + sessionId);
                }
                catch (IOException e)
                {
                    logWarning(
                        "Failed to send SAP deletion for session: " + sessionId, e);
                }
                scheduleRetransmissions();
            }
            else
            {
                // No deletion reaches receivers for this session.
                logInfo(
                    "Removed SAP advertisement for session (no deletion message sent while stopped): " + sessionId);
            }
        }
    }

    /**
     * Gets the set of currently advertised session IDs.
     *
     * @return set of active session IDs
     */
    public Set<String> getAdvertisedSessions()
    {
        // Returns a snapshot that later adds or removes do not change.
        return new HashSet<>(mActiveAdvertisements.keySet());
    }

    /**
     * Clears all advertised sessions and sends deletion messages if running.
     */
    public void clearAdvertisedSessions()
    {
        // An empty map returns without logging.
        if (mActiveAdvertisements.isEmpty())
        {
            return;
        }

        logInfo(
            "Clearing all advertised sessions (" + mActiveAdvertisements.size() + " sessions)");

        // Send deletion messages for all active sessions if running
        if (mRunning)
        {
            for (SapAdvertisement advert : mActiveAdvertisements.values())
            {
                try
                {
                    sendMessage(advert.deleteMessage);
                    logInfo("Sent SAP deletion for session: " + advert.sessionId);
                }
                catch (IOException e)
                {
                    logWarning(
                        "Failed to send SAP deletion for session: " + advert.sessionId, e);
                }
            }
        }
        else
        {
            logInfo(
                "Clearing all advertised sessions (no deletion messages sent while stopped)");
        }

        // Clear all advertisements
        mActiveAdvertisements.clear();
        // Reset outright instead of subtracting each size.
        mTotalAdvertisementSize = 0;

        logInfo("All advertised sessions cleared");
    }

    /**
     * mSocket is open only between start() and stop(). Callers here send only while running, or
     * from start() after the socket is opened.
     */
    private void sendMessage(byte[] message) throws IOException
    {
        DatagramPacket packet = new DatagramPacket(message, message.length, mMulticastGroup, SAP_PORT);
        mSocket.send(packet);

        logDebug("Sent SAP message, length: " + message.length);
    }

    /**
     * Worked example: a total of 20,000 gives 8 * 20000 / 4000 = 40 s. Any total up to 15,000
     * stays at the 30 s floor.
     */
    private long calculateNextTransmission(SapAdvertisement advert)
    {
        // Interval in seconds from the total size of all advertisements and the target bandwidth:
        // T = max(30, 8 * total_size / advert_bps)
        double interval = Math.max(SAP_MINIMUM_INTERVAL_MS / 1000.0, (8.0 * mTotalAdvertisementSize) / SAP_TARGET_BANDWIDTH_BPS);

        // Time is randomly scaled by a factor between 2/3 and 4/3
        double scale = (Math.random() * 2.0 / 3.0) - 1.0 / 3.0;
        // The scale lies in [-1/3, 1/3), so a 30 s base becomes 20 s up to just under 40 s.
        interval += interval * scale;

        // This is an absolute time in epoch milliseconds, counted from the last send, not from
        // now.
        return advert.lastTransmission + (long)(interval * 1000);
    }

    private synchronized void scheduleRetransmissions()
    {
        // With no entries nothing is queued. The next advertiseSession while running starts the
        // chain again.
        if (!mRunning || mActiveAdvertisements.isEmpty())
        {
            return;
        }

        // Find the advertisement with the earliest next transmission
        long currentTime = System.currentTimeMillis();
        SapAdvertisement nextAdvert = null;
        // Only the single earliest entry is scheduled. After it sends, it schedules the next
        // earliest. Entries never sent have 0 and come first.
        long nextTransmissionTime = Long.MAX_VALUE;

        for (SapAdvertisement advert : mActiveAdvertisements.values())
        {
            if (advert.nextTransmission < nextTransmissionTime)
            {
                nextTransmissionTime = advert.nextTransmission;
                nextAdvert = advert;
            }
        }

        if (nextAdvert != null)
        {
            // Overdue times clamp to 0 and run at once.
            long delay = Math.max(0, nextTransmissionTime - currentTime);
            final SapAdvertisement advertToSend = nextAdvert; // Capture for lambda

            // Only one pending task is kept, so a new schedule replaces the previous one.
            if (mPendingRetransmission != null)
            {
                mPendingRetransmission.cancel(false);
            }
            mPendingRetransmission = mScheduler.schedule(
                () -> {
                    // SapAdvertisement does not override equals, so this is an identity check. A
                    // replaced or removed session's old object no longer matches, and the task
                    // then schedules nothing further.
                    if (mRunning && mActiveAdvertisements.containsValue(advertToSend))
                    {
                        try
                        {
                            sendMessage(advertToSend.announceMessage);
                            advertToSend.lastTransmission = System.currentTimeMillis();
                            advertToSend.nextTransmission = calculateNextTransmission(advertToSend);

                            // Schedule the next transmission
                            scheduleRetransmissions();
                        }
                        catch (IOException e)
                        {
                            // On failure the entry keeps its last send time and is retried
                            // one interval from now.
                            logWarning(
                                "Failed to retransmit SAP advertisement", e);
                            advertToSend.nextTransmission = System.currentTimeMillis()
                                + (calculateNextTransmission(advertToSend) - advertToSend.lastTransmission);
                            scheduleRetransmissions();
                        }
                    }
                }, delay, TimeUnit.MILLISECONDS
            );
        }
    }
}
