package com.quavetor.dante;

import com.quavetor.net.HostnamePortAddress;
import com.quavetor.util.IObservable;

/**
 * Interface for managing Dante Domain connections.
 */
public interface IDanteDomainHandler extends IObservable
{
    /**
     * Dante Domains are disabled.
     */
    public static final int STATE_DISABLED = 0;
    /**
     * Searching for available domains.
     */
    public static final int STATE_DISCOVERING = 1;
    /**
     * No domain is selected yet.
     */
    public static final int STATE_DISCONNECTED = 2;
    /**
     * Querying the selected domain's access rights.
     */
    public static final int STATE_IDENTIFYING = 3;
    /**
     * The selected domain's access rights have been identified.
     */
    public static final int STATE_IDENTIFIED = 4;
    /**
     * Attempting to connect to the selected domain using supplied user credentials.
     */
    public static final int STATE_CONNECTING = 5;
    /**
     * Connected to the selected domain.
     */
    public static final int STATE_CONNECTED = 6;
    /**
     * Connection resulted in an error.
     */
    public static final int STATE_ERROR = 7;

    /*
     * Information change flags used when notifying observers of information changes.
     */
    public static final int CHANGE_FLAG__STATE = 1 << 0;
    /**
     * Each change flag uses its own bit, so several changes combine with OR and are tested with
     * AND. For example, a state change together with a current-domain change gives 1 | 2 = 3.
     * STATE_NAMES is indexed by the STATE_ values 0 to 7 and must keep that order.
     */
    public static final int CHANGE_FLAG__CURRENT_DOMAIN = 1 << 1;
    public static final int CHANGE_FLAG__AVAILABLE_DOMAINS = 1 << 2;
    public static final int CHANGE_FLAG__DOMAIN_CAPABILITIES = 1 << 3;
    /**
     * USER is the highest change bit (16), so all five change flags together make 31.
     */
    public static final int CHANGE_FLAG__USER = 1 << 4;

    /*
     * Event flags used when notifying observers of events.
     */
    public static final int DDH_EVENT_FLAG__ERROR = 1 << 0;
    /**
     * Event flags use different bit positions from the CHANGE_FLAG__ values. Here STATE is bit 1
     * (2) and ERROR takes bit 0, so a value must not be read with the other set's constants.
     * getEventFlags returns an OR of these.
     */
    public static final int DDH_EVENT_FLAG__STATE = 1 << 1;
    public static final int DDH_EVENT_FLAG__CURRENT_DOMAIN = 1 << 2;
    /**
     * AVAILABLE_DOMAINS is the highest event bit (8), so all four event flags together make 15.
     */
    public static final int DDH_EVENT_FLAG__AVAILABLE_DOMAINS = 1 << 3;

    /**
     * Default unmanged domain name.
     */
    public static final String UNMANAGED_DOMAIN = "<unmanaged>";

    /**
     * Names for each state enum.
     */
    public final static String[] STATE_NAMES =
    { "DISABLED", "DISCOVERING", "DISCONNECTED", "IDENTIFYING", "IDENTIFIED", "CONNECTING", "CONNECTED", "ERROR" };

    /**
     * Used to indicate that no verification has been made.
     */
    public static final int VERIFY_SOURCE_NONE = 0;
    /**
     * Used to indicate that verifaction has been made through the vendor web API.
     */
    public static final int VERIFY_SOURCE_QUAVETOR = 1;
    /**
     * Used to indicate that verifaction has been made through the native Dante Domain Manager.
     */
    public static final int VERIFY_SOURCE_NATIVE = 2;

    /**
     * Get the current state.
     * 
     * @return The current state.
     */
    public int getState();

    /**
     * Get the number of available domains.
     * 
     * @return The number of available domains.
     */
    public int numDomains();

    /**
     * Get a domain at a given index.
     * 
     * @param index The index to get the domain of.
     * @return The domain at the specified index.
     */
    public DanteDomainInfo domainAtIndex(int index);

    /**
     * Get the domain as the specified uuid.
     * 
     * @param uuid The uuid to search for.
     * @return The domain as the specified uuid, or null if not found.
     */
    public DanteDomainInfo domainWithUuid(DanteDomainUuid uuid);

    /**
     * Get the uuid of the active domain.
     * 
     * @return The uuid of the active domain.
     */
    public DanteDomainUuid getActiveUuid();

    /**
     * Start discovery with the specified flags.
     * 
     * @param flags The flags to pass to discovery.
     */
    public void startDiscovery(int flags);

    /**
     * Stop discovery.
     */
    public void stopDiscovery();

    /**
     * Set the address of the domain manager to use.
     * 
     * @param ddmAddress The domain manager address to use.
     */
    public void setDdmAddress(HostnamePortAddress ddmAddress);

    /**
     * Get the address of the currently active domain manager.
     * 
     * @return The address of the currently active domain manager.
     */
    public HostnamePortAddress getDdmAddress();

    /**
     * Get the user.
     * 
     * @return The user.
     */
    public String getUser();

    /**
     * Set the user.
     * 
     * @param user The new user name.
     */
    public void setUser(String user);

    /**
     * Get the device port.
     * 
     * @return The device port.
     */
    public int getDevicePort();

    /**
     * Get the GraphQl url.
     * 
     * @return The GraphQl url
     */
    public String getGraphQlUrl();

    /**
     * Get the GraphQl API Key.
     * 
     * @return The GraphQl API Key
     */
    public String getGraphQlApiKey();

    /**
     * Get the enrolment address from the Domain API
     * 
     * @return The enrolment address from the Domain API
     */
    public String getEnrolmentIpAddress();

    /**
    * Get the enrolment FQDN IP address
    * 
    * @return The enrolment FQDN IP address
    */
    public String getEnrolmentFqdnIpAddress();

    /**
    *  Get the enrolment FQDN address from the Domain API
    * 
    * @return The enrolment FQDN address from the Domain API
    */
    public String getEnrolmentFqdnUrl();

    /**
     * Get the Domains web site login address
     * 
     * @return The Domains web site login address
     */
    public String getWebLoginUrl();

    /**
     * Start the identify process to determine the Dante Domain infrstructure and user rights.
     * 
     * @return The result status of the identify process.
     */
    public int identify();

    /**
     * Get the identity of the domain endpoint.
     * 
     * @return The identity of the domain endpoint.
     */
    public String getIdentity();

    /**
     * Get the identity verification source.
     * 
     * @return The identity verification source, one of:
     *         <br> {@link #VERIFY_SOURCE_NONE}
     *         <br> {@link #VERIFY_SOURCE_QUAVETOR}
     *         <br> {@link #VERIFY_SOURCE_NATIVE}
     */
    public int getVerifySource();

    /**
     * Login using the specifed user name and password.
     * 
     * @param user The login user name.
     * @param pass The login password.
     * @return The result status of the login.
     */
    public int loginWithPassword(String user, String pass);

    /**
     * Login using the specified auth token.
     * 
     * @param token The auth token to authenticate with.
     * @return The result status of the login.
     */
    public int loginWithToken(String token);

    /**
     * Disconnects from the managed domain, if not already disconnected.
     */
    public void disconnect();

    /**
     * Set a {@link DanteDomainUuid} as active.
     * 
     * @param uuid The uuid of the domain to activate.
     */
    public void setActiveDomain(DanteDomainUuid uuid);

    /**
     * Get the last error code.
     * 
     * @return The last error code.
     */
    public int getLastError();

    /**
     * Provides the error code value for the last DDH event that occurred.
     * 
     * @return The error code value.
     */
    public int getEventErrorCode();

    /**
     * Provides the event flags combined value for the last DDH event that occurred.
     * 
     * @return The flags combined value.
     */
    public int getEventFlags();

    /**
     * Get the active domain capabilities.
     * 
     * @return The active domain capabilities.
     */
    public DanteDomainCapabilities getActiveDomainCapabilities();
}
