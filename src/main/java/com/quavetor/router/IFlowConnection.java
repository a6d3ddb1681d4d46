/*
 * Pairs a TX flow with an RX flow, exposed through two getters.
 */
package com.quavetor.router;

import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ITxFlow;

public interface IFlowConnection
{
    ITxFlow getTxFlow();
    IRxFlow getRxFlow();
}
