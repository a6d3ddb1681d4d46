package com.quavetor.router;

import com.quavetor.dante.IFeatureStats;
import com.quavetor.guppy.IGuppyMessage;

/**
 * Statistics object for a router feature; takes GuPPy messages and resets relative statistics by
 * identifier.
 */
public interface IRouterStats extends IFeatureStats, IRouterConstants {

	/**
	 * Processes a GuPPy message.
	 * <p>
	 * <em>For internal use.</em>
	 * 
	 * @param guppyMsg received GuPPy message
	 */
	void handleGuppyMessage(IGuppyMessage guppyMsg);

	/**
	 * Resets a specified relative statistic.
	 * <p>
	 * <em>For internal use.</em>
	 * 
	 * @param statId  statistic identifier
	 * @see IFeatureStatsEvent#getStatId
	 */
	void resetRelativeStat(int statId);
}
