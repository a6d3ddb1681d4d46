/*
 * Maps sample-rate pullup values to subdomain names through two parallel arrays filled in the
 * constructor, pairing pullups 0 to 4 with null and "_ALT1" to "_ALT4". Both lookups scan linearly
 * and return the first match. describe turns a value into a label from SAMPLE_RATE_PULLUP_STRINGS.
 */
package com.quavetor.conmon;

import com.quavetor.conmon.quavetor.IQuavetorMessageConstants;
import com.quavetor.ptp.IPtpConstants;
import com.quavetor.util.SafeEquals;

public class DefaultPullupSubdomainScheme implements IPullupSubdomainScheme,
        IQuavetorMessageConstants, IPtpConstants {

    /**
     * Index i of mPullups pairs with index i of mSubdomains; both arrays have five entries.
     */
    private final long mPullups[];
    private final String mSubdomains[];

    public DefaultPullupSubdomainScheme() {
        int i=0;
        mPullups = new long[5];
        mSubdomains = new String[5];

        // Default pullup has no subdomain
        mPullups[i] = 0L;
        mSubdomains[i] = null;
        ++i;

        mPullups[i] = 1L;
        mSubdomains[i] = "_ALT1";
        ++i;
        mPullups[i] = 2L;
        mSubdomains[i] = "_ALT2";
        ++i;
        mPullups[i] = 3L;
        mSubdomains[i] = "_ALT3";
        ++i;
        mPullups[i] = 4L;
        mSubdomains[i] = "_ALT4";
        ++i;
    }

    @Override
    public long getDefaultPullup() {
        return 0L;
    }

    @Override
    public long[] getPullups() {
        // Returns the internal array itself, so writes by a caller change what later lookups find.
        return mPullups;
    }

    @Override
    public String subdomainNameForPullup(long pullup) {
        for (int i=0; i<mPullups.length; ++i) {
            if (mPullups[i] == pullup) {
                return mSubdomains[i];
            }
        }

        // Null is returned both for pullup 0, whose subdomain is null, and for values not in the
        // table, so null alone does not tell the two apart.
        return null;
    }

    @Override
    public long pullupForSubdomainName(String subdomainName) {
        for (int i=0; i<mSubdomains.length; ++i) {
            if (SafeEquals.safeEquals(mSubdomains[i], subdomainName)) {
                return mPullups[i];
            }
        }

        // -1 signals no match, and describe(-1) yields "UNKNOWN (-1)".
        return -1;
    }

    @Override
    public String describe(long pullup) {
        // Negative values and values past the end of the string table fall through to the UNKNOWN
        // label instead of throwing.
        if ((pullup >= 0) && (pullup < SAMPLE_RATE_PULLUP_STRINGS.length)) {
            return SAMPLE_RATE_PULLUP_STRINGS[(int)pullup];
        }

        return "UNKNOWN (" + pullup + ")";
    }

}
