/*
 * Wraps a domain handler so a Swing user interface can identify, log in, pick a domain, log out
 * and recover from dropped connections. Each public login call checks the handler state, records
 * pending work in fields and starts identification. The handler observer then advances that work
 * step by step on the Swing thread: it checks the server fingerprint against a per-user JSON file,
 * sends the pending login, then selects a domain. It reports the result once through the stored
 * callback. When a connection made with a reconnect token drops, a one-shot Swing timer retries
 * with that token, and `DdhControllerEvent`s tell listeners about logout, loss and reconnection.
 */
package com.quavetor.controller;

import com.quavetor.QuavetorUtils;
import com.quavetor.Pair;
import com.quavetor.dante.DanteDomainInfo;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.net.HostnamePortAddress;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;
import com.quavetor.util.SafeEquals;
import com.google.gson.Gson;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;

/**
 * Controls the mechanics of connecting to DDM.
 */
public class DdhController implements ILocalisable
{
    /**
     * Holds `DdhControllerListener` registrations; `fireEvent` walks it to deliver controller
     * events.
     */
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Handler being driven; the constructor registers the observer on it, and every state check
     * reads its state.
     */
    private IDanteDomainHandler mHandler;
    
    /**
     * Pending work for the current connect sequence. Each field is cleared once its step is sent
     * or done, and the callback fires with 0 only when all four are null.
     */
    private Pair<String, String> mPendingDdhUserPass = null;
    private String mPendingDdhToken = null;
    private String mPendingDdhDomain = null;
    private DanteDomainUuid mPendingDdhDomainUuid = null;
    private Consumer<Integer> mPendingCallback = null;
    
    /**
     * Kept across `reconnect` calls, which clear only the pending fields, so timer retries reuse
     * the same token. A null value means a dropped connection is reported as lost rather than
     * retried.
     */
    private String mReconnectToken = null;
    /**
     * Counts down once per timer tick; zero means no reconnect sequence is active, and the tick
     * handler returns early on it.
     */
    private int mReconnectsLeft = 0;
    private long mReconnectStartTime = 0;
    /**
     * Updated only when the handler reports a connection change, and set false before deliberate
     * disconnects so they are not mistaken for unexpected losses.
     */
    private boolean mConnected = false;
    
    /** Name of the file holding the known DDM fingerprints */
    private static final String DDM_KNOWN_HOSTS = "ddm_hosts";
    
    /** Reconnect interval (milliseconds) */
    private static final int RECONNECT_INTERVAL_MS = 5000;
    
    /** Maximum number of reconnect attempts */
    private static final int MAX_RECONNECT_ATTEMPTS = 30;
    
    /** Maximum time to attempt to reconnect (milliseconds) */
    private static final int MAX_RECONNECT_DURATION = 5 * 60 * 1000;
    
    /**
     * Built as the per-user settings folder plus `DDM_KNOWN_HOSTS`; the folder is kept separately
     * so it can be created when the file cannot be read.
     */
    private String mDdmHostsFilePath;
    private String mDdmHostsPath;
    /**
     * In-memory copy of the fingerprint store; each accepted new or changed fingerprint updates it
     * and rewrites the file.
     */
    private DdmFingerPrintsFile mDdmFingerPrintsFile;
    
    /**
     * One stored host entry; Gson serialises its field names as they stand, so renaming them
     * changes the JSON keys the file must contain.
     */
    class DdmFingerPrint
    {
        private String mHostname;
        private String mFingerPrint;

        DdmFingerPrint(String hostname, String fingerPrint)
        {
            mHostname = hostname;
            mFingerPrint = fingerPrint;
        }
    }
    
    /**
     * Root object of the JSON fingerprint file; `ddmFingerPrints` may be null when the file has no
     * entries.
     */
    class DdmFingerPrintsFile
    {
        String version = "1.0.0";
        DdmFingerPrint[] ddmFingerPrints;
    } 
    
    /**
     * Updated whenever the connected handler reports the change flag with value 2, and handed to
     * `reconnect` by the timer so retries rejoin the last active domain.
     */
    private DanteDomainUuid mCurrentDomain;
    
    /**
     * Swing timer, so this runs on the event thread. `doReconnect` makes it one-shot, so each
     * failure must re-arm it explicitly.
     */
    private Timer mReconnectTimer = new Timer(RECONNECT_INTERVAL_MS, event -> {
        if (mReconnectsLeft == 0)
        {
            // we have been cancelled
            return;
        }

        // Counted before the attempt, so a sequence armed with 30 tries at most 30 logins: 29
        // remain after the first tick, and 0 after the thirtieth.
        mReconnectsLeft--;
        
        // `reconnect` throws `IllegalStateException` unless the handler is in state 2, and that
        // exception leaves this listener with no callback.
        reconnect(mCurrentDomain, err -> {
            if (err == 0)
            {
                fireEvent(new DdhControllerEvent(this, DdhControllerEvent.EVENT_TYPE_RECONNECTED));
            }
            else
            {
                // Each cycle is a 5000 ms wait plus the attempt itself. Thirty cycles reach the
                // 300000 ms cap first only when attempts average over 5 s. A null token here means
                // `cancelReconnect` or another reset ran during the attempt.
                if (mReconnectToken == null || mReconnectsLeft == 0 || 
                        (System.currentTimeMillis() - mReconnectStartTime >= MAX_RECONNECT_DURATION))
                {
                    // give up
                    mReconnectToken = null;
                    mReconnectsLeft = 0;
                    // Dropping the pending UUID stops a late domain-list notification from
                    // switching domains after giving up.
                    mPendingDdhDomainUuid = null;
                    fireEvent(new DdhControllerEvent(this, DdhControllerEvent.EVENT_TYPE_CONNECTION_LOST));
                }
                else
                {
                    // Re-arms the one-shot timer, so the next try starts 5000 ms after this
                    // failure.
                    doReconnect();
                }
            }
        });
        
        
    });
    
    /**
     * Drives the connect sequence from handler notifications; every step after the snapshot below
     * runs on the Swing thread in notification order.
     */
    private IObserver mDomainHandlerObserver = new IObserver()
    {
        @Override
        public void update(IObservable o, Object arg)
        {
            // The observable is assumed to be the handler itself, and `arg` must be an `Integer`
            // change mask or the casts throw.
            IDanteDomainHandler handler = (IDanteDomainHandler)o;
            
            // Values are read before `invokeLater`, so the deferred block sees them as they were
            // at notification time, while later calls such as `getIdentity` read the handler when
            // the block runs.
            int changes = ((Integer)arg).intValue();
            int eventFlags = handler.getEventFlags();
            int eventErrorCode = handler.getEventErrorCode();
            int state = handler.getState();
   
            
            SwingUtilities.invokeLater(() -> {
                boolean wasConnected = mConnected;
                
                // bit 1: connection changed; state 6: connected
                if ((changes & 1) != 0)
                {
                    // `mConnected` keeps its old value unless the connection-change bit is set, so
                    // `wasConnected` compares against the last reported change.
                    mConnected = (state == 6);
                }
                
                if ((eventFlags & 1) > 0)
                {
                    // Connection attempt was in progress.
                    if (mPendingCallback != null)
                    {
                        // Reports the handler's error code for the attempt in progress and clears
                        // the callback, so a later notification cannot report it twice.
                        invokeCallback(eventErrorCode);
                    }
                    else if (wasConnected)
                    {
                        // We were connected but lost connection
                        handleUnexpectedDisconnection();
                    }
                }
                else if (wasConnected && !mConnected && mPendingCallback == null)
                {
                    // We were connected but lost connection
                    handleUnexpectedDisconnection();
                }
                else if (state == 4)
                {
                    // The fingerprint check, including the user prompt, is skipped when the
                    // handler reports a verify source of 2.
                    int verifySource = handler.getVerifySource();
                    if (verifySource != 2)
                    {
                        // Check the trusted host store
                        String identity = handler.getIdentity();
                        boolean newDdm = true;
                        boolean mismatchFingerPrint = false;
                        // Entries are keyed by hostname only, so the same host reached on another
                        // port shares one fingerprint.
                        String hostname = handler.getDdmAddress().getHostname();

                        ArrayList<DdmFingerPrint> fingerPrintsList;

                        if (mDdmFingerPrintsFile.ddmFingerPrints != null)
                        {
                            // Copied into an `ArrayList` because `Arrays.asList` is fixed-size and
                            // a new entry may be appended.
                            fingerPrintsList = new ArrayList<DdmFingerPrint>(Arrays.asList(mDdmFingerPrintsFile.ddmFingerPrints));
                        }
                        else
                        {
                            fingerPrintsList = new ArrayList<DdmFingerPrint>();
                        }

                        // No break: every entry with this hostname is checked, so if duplicates
                        // exist, any mismatch among them triggers the changed-identity prompt.
                        for (DdmFingerPrint ddmFingerPrint : fingerPrintsList)
                        {
                            if (ddmFingerPrint.mHostname.equals(hostname))
                            {
                                newDdm = false;
                                if (!ddmFingerPrint.mFingerPrint.equals(identity))
                                {
                                    mismatchFingerPrint = true;
                                }
                            }
                        }

                        if (newDdm || mismatchFingerPrint)
                        {
                            // Unknown or changed fingerprint: ask the user.
                            String dialogTitle = null;
                            // The window title is reused for the prompt; with a null or other
                            // window type the localised application name is used.
                            if (mSourceWindow instanceof JFrame)
                            {
                                dialogTitle = ((JFrame)mSourceWindow).getTitle();
                            }
                            else if (mSourceWindow instanceof JDialog)
                            {
                                dialogTitle = ((JDialog)mSourceWindow).getTitle();
                            }
                            else
                            {
                                dialogTitle = ResourceBundleUtils.getString(mBundle, "application.name");                            
                            }
                            
                            // The prompt blocks the Swing thread until answered, and its wording
                            // depends on whether the host is new or its fingerprint changed.
                            if (!mApp.getDialogs().queryYesNo(mSourceWindow, dialogTitle, getFingerprintMessage(identity, newDdm)))
                            {
                                // User aborted
                                invokeCallback(16);
                                // The callback is taken before disconnecting, so the disconnect
                                // notification finds no pending callback, and the return skips the
                                // login step.
                                handler.disconnect();
                                return;
                            }
                            else
                            {
                                if (newDdm)
                                {
                                    fingerPrintsList.add(new DdmFingerPrint(hostname, identity));
                                }
                                else
                                {
                                    for (DdmFingerPrint ddmFingerPrint : fingerPrintsList)
                                    {
                                        if (ddmFingerPrint.mHostname.equals(hostname))
                                        {
                                            // Every matching entry gets the new identity, keeping
                                            // duplicates consistent.
                                            ddmFingerPrint.mFingerPrint = identity;
                                        }
                                    }
                                }

                                // The in-memory store is updated before writing, so the accepted
                                // fingerprint is remembered for this session even if the file
                                // write fails.
                                mDdmFingerPrintsFile.ddmFingerPrints =
                                        fingerPrintsList.toArray(new DdmFingerPrint[fingerPrintsList.size()]);

                                Gson g1 = new Gson();

                                try
                                {
                                    // Rewrites the whole file with every stored entry each time
                                    // one is added or changed.
                                    try (BufferedWriter writer = new BufferedWriter(new FileWriter(mDdmHostsFilePath)))
                                    {
                                        g1.toJson(mDdmFingerPrintsFile, writer);
                                    }
                                }
                                catch (Exception e1)
                                {
                                    // A write failure is shown to the user but does not stop the
                                    // login that follows.
                                    String html = "<HTML>" + 
                                            ResourceBundleUtils.getString(mBundle, "domainHandler.errorWritingFingerprint.message") +
                                            "<br><br><b>" + mDdmHostsFilePath + "</b><br><br>" +
                                            ResourceBundleUtils.getString(mBundle, "domainHandler.errorWritingFingerprint.consultAdmin") +
                                            "</HTML>";

                                    mApp.getDialogs().showError(mSourceWindow, html);
                                }

                            }
                        }
                    }

                    // see if there is more to do
                    if (!invokeCallbackIfDone())
                    {
                        // Sends the login: user and password take precedence over a token, and the
                        // pending field is cleared so another state 4 notification will not resend
                        // it. A nonzero return fails the callback at once. With only a domain
                        // pending, `ret` stays 0 and the sequence waits.
                        int ret = 0;
                        if (mPendingDdhUserPass != null)
                        {
                            if (mPendingDdhUserPass != null)
                            {
                                ret = handler.loginWithPassword(mPendingDdhUserPass.getFirst(), mPendingDdhUserPass.getSecond());
                                mPendingDdhUserPass = null;
                            }
                        }
                        else if (mPendingDdhToken != null)
                        {
                            if (mPendingDdhToken != null)
                            {
                                ret = handler.loginWithToken(mPendingDdhToken);
                                mPendingDdhToken = null;
                            }
                        }

                        if (ret != 0)
                        {
                            invokeCallback(ret);
                        }
                    }
                }
                else if (state == 6)
                {
                    // On reaching the connected state with no domain pending, this completes the
                    // callback with 0; otherwise it waits for the domain change bit.
                    if ((changes & 1) != 0)
                    {
                        invokeCallbackIfDone();
                    }

                    if ((changes & 4) != 0)
                    {
                        if (mPendingDdhDomain != null)
                        {
                            // The name is resolved only after the handler reports the domain
                            // change, when its domain list is filled; an unmatched name leaves the
                            // domain unchanged but still completes with 0.
                            setActiveDomainByNameInternal(mPendingDdhDomain);
                            mPendingDdhDomain = null;
                            invokeCallbackIfDone();
                        }
                    }
                    
                    if ((changes & 4) != 0)
                    {
                        if (mPendingDdhDomainUuid != null)
                        {
                            // A UUID is applied directly without checking it against the domain
                            // list.
                            mHandler.setActiveDomain(mPendingDdhDomainUuid);
                            mPendingDdhDomainUuid = null;
                            invokeCallbackIfDone();
                        }
                    }
                    
                    if ((changes & 2) != 0)
                    {
                        // remember the active domain for reconnecting
                        mCurrentDomain = mHandler.getActiveUuid();
                    }
                }
            });
        }
        
        // With a reconnect token this starts a fresh budget of 30 attempts and a new 5-minute
        // window, then arms the timer before announcing `EVENT_TYPE_RECONNECTING`. Without one,
        // listeners receive `EVENT_TYPE_CONNECTION_LOST`.
        private void handleUnexpectedDisconnection()
        {
            mConnected = false;

            if (mReconnectToken == null)
            {
                
                fireEvent(new DdhControllerEvent(DdhController.this, DdhControllerEvent.EVENT_TYPE_CONNECTION_LOST));
            }
            else
            {
                mReconnectsLeft = MAX_RECONNECT_ATTEMPTS;
                mReconnectStartTime = System.currentTimeMillis();

                doReconnect();

                fireEvent(new DdhControllerEvent(DdhController.this, DdhControllerEvent.EVENT_TYPE_RECONNECTING));

            }
        }
    };
    private ISwingApplication mApp;
    /**
     * Parent for the fingerprint prompt and write-error dialog; it stays null until
     * `setSourceWindow` is called.
     */
    private Window mSourceWindow;
    /**
     * Set by `localise`; until then the message lookups receive a null bundle.
     */
    private ResourceBundle mBundle;

    /**
     * Constructor.
     * 
     * @param app Application.
     * @param handler Domain Handler to control.
     */
    public DdhController(ISwingApplication app, IDanteDomainHandler handler)
    {
        mApp  = app;
        mHandler = handler;        
        
        // The file name is appended with no separator added, so the result depends on the form of
        // the returned settings path.
        mDdmHostsPath = QuavetorUtils.getPerUserSettingsPath(mApp);
        mDdmHostsFilePath = mDdmHostsPath + DDM_KNOWN_HOSTS;

        try
        {
            // Any read or parse failure, including a missing file, falls through to the catch and
            // starts with an empty store.
            try (BufferedReader reader = new BufferedReader(new FileReader(mDdmHostsFilePath)))
            {
                Gson g = new Gson();
                mDdmFingerPrintsFile = g.fromJson(reader, DdmFingerPrintsFile.class);
            }
            
            // An empty file makes Gson return null, so an empty store is created here too.
            if (mDdmFingerPrintsFile == null)
            {
                mDdmFingerPrintsFile = new DdmFingerPrintsFile();
            }
        }
        catch (Exception e)
        {
            // maybe first time running and the fingerprints file doesn't exist
            File ddmHostPath = new File(mDdmHostsPath);
            if (!ddmHostPath.exists())
            {
                // Creates the settings folder so the first accepted fingerprint can be written;
                // `mkdirs` failure is not checked here.
                ddmHostPath.mkdirs();
            }
            mDdmFingerPrintsFile = new DdmFingerPrintsFile();
        }

        // Registered last, after the store is loaded, so the observer never sees a null
        // `mDdmFingerPrintsFile`.
        mHandler.addObserver(mDomainHandlerObserver);        
    }
    
    /**
     * Set window to serve as source of fatal error and unknown DDM dialogs.
     * @param sourceWindow Window to serve as source of fatal error and unknown
     * DDM dialogs.
     */
    public void setSourceWindow(Window sourceWindow)
    {
        mSourceWindow = sourceWindow;
    }

    /**
     * Identify.
     * @param callback Callback to notify on completion.
     */
    public void identify(Consumer<Integer> callback)
    {
        // State 2 is the state the exception message calls disconnected; every connect method
        // starts only from it.
        if (mHandler.getState() != 2)
        {
            throw new IllegalStateException("Domain handler was not in the disconnected state.");
        }
        
        // Stops any reconnect sequence and clears old pending steps before the new callback is
        // stored.
        resetAllFields();
        mPendingCallback = callback;
        
        // Any nonzero return fails at once; success is reported later by the observer once nothing
        // is pending.
        int ret = mHandler.identify();
        if (ret != 0)
        {
            invokeCallback(ret);
        }
    }
    
    /**
     * Log in with username/password.
     * @param user Username.
     * @param pass Password.
     * @param domain Domain to switch to, or null to leave as is.
     * @param callback Callback to notify on completion.
     */
    public void loginWithUserPass(String user, String pass, String domain, Consumer<Integer> callback)
    {
        if (mHandler.getState() != 2)
        {
            throw new IllegalStateException("Domain handler was not in the disconnected state.");
        }       

        // The user is set before identification starts, so the handler has it when the fingerprint
        // and login steps run.
        mHandler.setUser(user);
        resetAllFields();
        mPendingCallback = callback;
        // Kept until the observer reaches state 4 and sends it.
        mPendingDdhUserPass = new Pair<String, String>(user, pass);
        
        if (domain != null)
        {
            // A null domain leaves the domain field as cleared above, so the current active domain
            // stays as it is.
            mPendingDdhDomain = domain;
        }
        
        int ret = mHandler.identify();
        if (ret != 0)
        {
            invokeCallback(ret);
        }
    }
    
    /**
     * Log in with token.
     * 
     * @param user Username.
     * @param token Token.
     * @param domain Domain to switch to, or null to leave as is.
     * @param reconnect If true, this is the reconnect token.
     * @param callback Callback to notify on completion.
     */
    public void loginWithToken(String user, String token, String domain, boolean reconnect, Consumer<Integer> callback)
    {
        if (mHandler.getState() != 2)
        {
            throw new IllegalStateException("Domain handler was not in the disconnected state.");
        }
        
        mHandler.setUser(user);
        resetAllFields();
        
        mPendingCallback = callback;
        mPendingDdhToken = token;

        if (reconnect)
        {
            // Only a token flagged for reconnection is stored, which enables automatic retries
            // after an unexpected drop.
            mReconnectToken = token;
        }
        
        if (domain != null)
        {
            mPendingDdhDomain = domain;
        }
        
        int ret = mHandler.identify();
        if (ret != 0)
        {
            invokeCallback(ret);
        }
    }
    
    /**
     * Abort logging in.
     */
    public void abort()
    {
        // The callback receives 16, which `getErrorString` maps to the aborted-connection text.
        // `mConnected` is cleared before disconnecting so the resulting notification is not
        // treated as an unexpected loss.
        resetAllFields();
        invokeCallback(16);
        mConnected = false;
        mHandler.disconnect();
    }
    
    /**
     * Keeps the reconnect token, attempt count and timer, which `reconnect` needs between retries.
     */
    private void resetNonReconnectFields()
    {
        mPendingDdhUserPass = null;
        mPendingDdhToken = null;
        mPendingDdhDomain = null;
        mPendingDdhDomainUuid = null;
    }
    
    private void resetAllFields()
    {
        resetNonReconnectFields();
        
        mReconnectToken = null;
        mReconnectsLeft = 0;   
        // Stopping the timer means no further scheduled retry fires until `doReconnect` runs
        // again.
        mReconnectTimer.stop();
    }
    
    /**
     * Log in with token.
     * 
     * @param user Username.
     * @param token Token.
     * @param domain Domain to switch to, or null to leave as is.
     * @param reconnect If true, this is the reconnect token.
     * @param callback Callback to notify on completion.
     */
    public void loginWithToken(String user, String token, DanteDomainUuid domain, boolean reconnect, Consumer<Integer> callback)
    {
        if (mHandler.getState() != 2)
        {
            throw new IllegalStateException("Domain handler was not in the disconnected state.");
        }
        
        mHandler.setUser(user);
        resetAllFields();
        
        mPendingCallback = callback;
        mPendingDdhToken = token;

        if (reconnect)
        {
            mReconnectToken = token;
        }
        
        if (domain != null)
        {
            // Stored as a UUID, applied directly when domains arrive instead of being looked up by
            // name.
            mPendingDdhDomainUuid = domain;
        }
        
        int ret = mHandler.identify();
        if (ret != 0)
        {
            invokeCallback(ret);
        }
    }
    
    /**
     * Reconnect to the same Domain Manager we were previously connected to
     * via token.
     * 
     * @param domain Domain to rejoin.
     * @param callback Callback to notify on completion.
     */
    public void reconnect(DanteDomainUuid domain, Consumer<Integer> callback)
    {
        if (mHandler.getState() != 2)
        {
            throw new IllegalStateException("Domain handler was not in the disconnected state.");
        }
        
        // Only pending steps are cleared, so a retry keeps its token, remaining count and start
        // time.
        resetNonReconnectFields();
        // With a null token no login is sent, and the observer may complete with 0 once nothing
        // else is pending.
        mPendingDdhToken = mReconnectToken;
        mPendingCallback = callback;

        if (domain != null)
        {
            mPendingDdhDomainUuid = domain;
        }
        
        int ret = mHandler.identify();
        if (ret != 0)
        {
            invokeCallback(ret);
        }
    }
    
    /**
     * Set the Domain Manager the handler will attempt to connect to.
     * @param host IP address or hostname of the Domain Manager.
     * @param port Port on which the DDM web service is running.
     */
    public void setDomainManagerAddr(String host, int port)
    {
        resetAllFields();
        // The pending callback is dropped without being called, so a caller waiting on an earlier
        // connect receives no result.
        mPendingCallback = null;
        
        if (mHandler.getState() != 2)
        {
            // Cleared before disconnecting so the handler's notification is not reported as a lost
            // connection.
            mConnected = false;
            mHandler.disconnect();
        }
        
        mHandler.setDdmAddress(new HostnamePortAddress(host, port));
    }
    
    /**
     * Enable or disable discovery.
     * @param value True to enable discovery, false to disable.
     */
    public void setDiscovery(boolean value)
    {
        resetAllFields();
        mPendingCallback = null;
        
        // Discovery is stopped first when the handler is in state 1; any other non-2 state is then
        // disconnected.
        if (mHandler.getState() == 1)
        {
            mHandler.stopDiscovery();
        }
        
        if (mHandler.getState() != 2)
        {         
            mConnected = false;
            mHandler.disconnect();
        }
        
        if (value)
        {
            // Discovery is started only after the handler has been brought back to state 2.
            mHandler.startDiscovery(-1);
        }
    }
    
    /**
     * Set the active domain by name or, if empty string, set it to the first available
     * domain.
     * 
     * @param domainName Domain name.
     */
    public void setActiveDomainByName(String domainName)
    {
        resetAllFields();
        mPendingCallback = null;
        setActiveDomainByNameInternal(domainName);
    }
    
    private void setActiveDomainByNameInternal(String domainName)
    {
        // The empty-name shortcut applies only when domains exist, and sets the first domain only
        // while in state 6. With no domains, the loop below runs zero times and nothing changes.
        if ("".equals(domainName) && mHandler.numDomains() > 0)
        {
            if (mHandler.getState() == 6)
            {
                mHandler.setActiveDomain(mHandler.domainAtIndex(0).getUuid());
            }
            
            return;
        }
        
        DanteDomainUuid foundUuid = null;
        
        // The loop stops at the first name match, so with duplicate names the lowest index wins.
        for (int i = 0; foundUuid == null && i < mHandler.numDomains(); i++)
        {
            DanteDomainInfo domainAtIndex = mHandler.domainAtIndex(i);
            if (SafeEquals.safeEquals(domainAtIndex.getName(), domainName))
            {
                foundUuid = domainAtIndex.getUuid();
            }
        }
        
        if (foundUuid != null)
        {
            mHandler.setActiveDomain(foundUuid);
        }
    }

    @Override
    public void localise(ResourceBundle bundle)
    {
        mBundle = bundle;
    }
    
    private String getFingerprintMessage(String identity, boolean newDdm)
    {
        // The identity is placed in bold inside HTML, so the dialog renders it as markup.
        String htmlMessage;
        if (newDdm)
        {
            htmlMessage = "<HTML>" + 
                    ResourceBundleUtils.getString(mBundle, "domainHandler.fingerprintPrompt.firstTime") +
                    "<br><br>" +
                    ResourceBundleUtils.getString(mBundle, "domainHandler.fingerprintPrompt.newIdentity") +
                    "<br><br><b>" + identity + "</b><br><br>" +
                    ResourceBundleUtils.getString(mBundle, "domainHandler.fingerprintPrompt.whereToCheck") +
                    "<br><br>" +
                    ResourceBundleUtils.getString(mBundle, "domainHandler.fingerprintPrompt.proceed") +
                    "<br><br></HTML>";
        }
        else
        {
            htmlMessage = "<HTML>" +
                    "<font color='red'>" +
                    ResourceBundleUtils.getString(mBundle, "domainHandler.fingerprintPrompt.warning") +
                    "</font>&nbsp;" +
                    ResourceBundleUtils.getString(mBundle, "domainHandler.fingerprintPrompt.changed") +
                    "<br><br>" +
                    ResourceBundleUtils.getString(mBundle, "domainHandler.fingerprintPrompt.changedIdentity") +
                    "<br><br><b>" + identity + "</b><br><br>" +
                    ResourceBundleUtils.getString(mBundle, "domainHandler.fingerprintPrompt.whereToCheck") +
                    "<br><br>" +
                    ResourceBundleUtils.getString(mBundle, "domainHandler.fingerprintPrompt.proceed") +
                    "<br><br></HTML>";
       }
        return htmlMessage;
    }

    /**
     * Get an error string for the specified error code.
     * @param err DanteDomainHandler error.
     * @return Error string.
     */
    public String getErrorString(int err)
    {
        // Uses the bundle set by `localise`, which is null before the first call.
        return getErrorString(mBundle, err);
    }

    /**
     * Same as getErrorString(int), with the texts taken from the given bundle (which may be null).
     */
    public static String getErrorString(ResourceBundle bundle, int err)
    {
        // Codes without a case fall to the unknown-error text. Each case except 16 passes a
        // fallback text for use when the bundle lacks the key.
        switch (err)
        {
            case 11:
                return ResourceBundleUtils.getString(bundle,
                        "domainHandler.errors.notFound",
                        "Resolver Error: Unable to resolve Domain Manager address");
                        
            case 4:
                return ResourceBundleUtils.getString(bundle,
                        "domainHandler.errors.invalidData",
                        "Invalid Data: Check Domain Manager Address");

            case 25:
                return ResourceBundleUtils.getString(bundle,
                        "domainHandler.errors.connRefused",
                        "Connection Refused: Incorrect Domain Manager address or it may not be running");

            case 14:
                return ResourceBundleUtils.getString(bundle,
                        "domainHandler.errors.policy",
                        "Policy Error: Check username or password");

            case 16:
                return ResourceBundleUtils.getString(bundle,
                        "domainHandler.errors.connaborted");

            case 42:
                return ResourceBundleUtils.getString(bundle,
                        "domainHandler.errors.notConnected",
                        "Unable to connect: Check Domain Manager");

            default:
                return ResourceBundleUtils.getString(bundle,
                        "domainHandler.errors.unknown",
                        "Unknown Error");
        }
    }
    
    /**
     * Show an error dialogue for the specified error code.
     * @param sourceWindow Window that is the source of the error.
     * @param err DanteDomainHandler error.
     */
    public void showError(Window sourceWindow, int err)
    {
        // Wraps the text in HTML tags so the dialog renders it as HTML.
        String html = "<HTML>" + getErrorString(err) + "</HTML>";
        mApp.getDialogs().showError(sourceWindow, html);
    }
    
    private boolean invokeCallbackIfDone()
    {
        // Success is reported only when the login, name, and UUID steps have all been consumed.
        if (mPendingDdhUserPass == null &&
            mPendingDdhToken == null &&
            mPendingDdhDomain == null &&
            mPendingDdhDomainUuid == null)
        {
            invokeCallback(0);
            return true;
        }
        return false;
    }
    
    private void invokeCallback(int result)
    {
        if (mPendingCallback != null)
        {
            // The field is cleared before the callback is posted, so each callback runs at most
            // once. A new login started from inside it sets a fresh callback that is not wiped
            // here.
            Consumer<Integer> callback = mPendingCallback;
            mPendingCallback = null;
            // Posted to the Swing queue, so the callback runs after the current observer block
            // returns.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.accept(result);
                }
            });
        }
    }
    
    private void doReconnect()
    {
        // The running check keeps a second loss report from restarting the countdown;
        // `setRepeats(false)` makes each start produce one tick.
        if (!mReconnectTimer.isRunning())
        {
            mReconnectTimer.setRepeats(false);
            mReconnectTimer.start();
        }
    }
    
    /**
     * Logout.
     */
    public void logout()
    {
        // Logout requires state 6, the connected state.
        if (mHandler.getState() != 6)
        {
            throw new IllegalStateException("Domain handler was not in the connected state.");
        }
        
        resetAllFields();
        // Cleared before disconnecting so the observer does not also report a lost connection;
        // listeners receive only `EVENT_TYPE_LOGOUT`.
        mConnected = false;
        mHandler.disconnect();
        
        fireEvent(new DdhControllerEvent(this, DdhControllerEvent.EVENT_TYPE_LOGOUT));
    }
    
    /**
     * Cancel a reconnect attempt.
     */
    public void cancelReconnect()
    {
        // The timer runs only while waiting between tries. During an attempt it is stopped, so
        // this throws then. A cancel between tries zeroes the count, so a tick that fires
        // afterwards returns early.
        if (!mReconnectTimer.isRunning())
        {
            throw new IllegalStateException("Reconnect timer was not running.");
        }
        
        resetAllFields();
    }
    
    /**
     * Add an event listener to the controller.
     * @param l Listener to add.
     */
    public void addEventListener(DdhControllerListener l)
    {
        listenerList.add(DdhControllerListener.class, l);
    }
    
    /**
     * Remove an event listener from the controller.
     * @param l Listener to remove.
     */
    public void removeEventListener(DdhControllerListener l)
    {
        listenerList.remove(DdhControllerListener.class, l);
    }
    
    /**
     * Get all event listeners currently attached to the controller.
     * @return The attached listeners.
     */
    public DdhControllerListener[] getEventListeners()
    {
        return listenerList.getListeners(DdhControllerListener.class);
    }


    /**
     * Fire controller event.
     * 
     * @param e Controller event.
     */
    protected void fireEvent(DdhControllerEvent e)
    {
        Object[] listeners = listenerList.getListenerList();
        
        // `EventListenerList` stores class and listener pairs, so the loop steps by two from the
        // end, and the most recently added listener is notified first.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == DdhControllerListener.class)
            {
                ((DdhControllerListener)listeners[i + 1]).onEvent(e);
            }
        }
    }
}
