/*
 * Multicast video transmit-flow config, built with null base arguments and transport type 0.
 */
package com.quavetor.router;

public class TxFlowMcastVideoConfig extends AbstrtactTxFlowConfig
{

    public TxFlowMcastVideoConfig()
    {
        super(null, null);
    }

    @Override
    public int getTransportType()
    {
        return 0;
    }

}
