/*
 * Looks up an AggregatePoll by name and integer type, and inherits the shared constants.
 */
package com.quavetor.dante;

import com.quavetor.timer.AggregatePoll;

public interface IDantePolls extends IDanteConstants {
    AggregatePoll getPoll(String name, int type);
}
