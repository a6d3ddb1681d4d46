/*
 * Maps feature numbers to concrete objects. Feature 0 gives a router model and router stats,
 * feature 1 gives a conmon model with no stats, and any other number gives null for both. Creating
 * comms and connecting the pieces throw UnsupportedOperationException here.
 */
package com.quavetor.dante;

import com.quavetor.client.IAsyncComms;
import com.quavetor.conmon.model.DefaultConmonModel;
import com.quavetor.router.DefaultRouterStats;
import com.quavetor.router.model.DefaultRouterModel;

public class DefaultFeatureFactory implements IFeatureFactory, IDanteConstants
{
	@Override
	public IFeatureModel createFeatureModel(IDevice iDevice, int feature)
	{
		switch (feature)
		{
		case 0:
			return new DefaultRouterModel(iDevice);
		case 1:
			return new DefaultConmonModel(iDevice);
		default:
			break;
		}
		// Unknown feature numbers return null instead of throwing, so callers receive a null
		// model.
		return null;
	}

	@Override
	public IFeatureComms createFeatureComms(IDevice iDevice, int feature, IAsyncComms iAsyncComms)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public IFeatureStats createFeatureStats(IDevice iDevice, int feature)
	{
		switch (feature)
		{
		case 0:
			return new DefaultRouterStats(iDevice);
		default:
			break;
		}
		return null;
	}

	@Override
	public void connect(int feature, IFeatureModel iFeatureModel, IFeatureComms iFeatureComms,
			IFeatureStats iFeatureStats)
	{
		throw new UnsupportedOperationException();
	}
}
