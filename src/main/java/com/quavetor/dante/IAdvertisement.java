package com.quavetor.dante;

/**
 * Holds information about a Dante advertisment.
 */
public interface IAdvertisement extends Comparable<IAdvertisement>
{
    /**
     * Get the service name.
     * 
     * @return The service name.
     */
    public String getServiceName();

    /**
     * Get the interface bit mask.
     * 
     * @return The interface bit mask.
     */
    public int getInterfaceBitMask();

    /**
     * Get the domain name.
     * 
     * @return The domain name.
     */
    public String getDomain();

    /**
     * Check if the values of a new advertisement match this advertisement.
     * 
     * @param serviceName The service name to compare to.
     * @param interfaceBitMask The interface bit mask to compare to.
     * @param domain The domain name to compare to.
     */
    public boolean matches(String serviceName, int interfaceBitMask, String domain);
}
