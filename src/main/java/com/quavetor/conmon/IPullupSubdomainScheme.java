/*
 * Maps pullup values to subdomain names in both directions and gives a default pullup.
 */
package com.quavetor.conmon;

public interface IPullupSubdomainScheme {

    public long getDefaultPullup();

    public long[] getPullups();

    public String subdomainNameForPullup(long pullup);

    public long pullupForSubdomainName(String name);

    public String describe(long pullup);
}
