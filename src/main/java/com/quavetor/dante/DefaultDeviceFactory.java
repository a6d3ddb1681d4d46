/*
 * Builds DefaultDevice objects and assembles each device feature from per-feature factories, using
 * the feature number as the array index. addFeature creates the model, comms and stats, lets that
 * feature's factory wire them together, then registers only the comms on the device. removeFeature
 * reads all three pieces back, detaches the feature and disposes each piece that is disposable.
 */
package com.quavetor.dante;

import com.quavetor.client.IAsyncComms;
import com.quavetor.util.IDisposable;

public class DefaultDeviceFactory implements IDeviceFactory
{
	/**
	 * Indexed by feature number; a feature outside its bounds throws
	 * ArrayIndexOutOfBoundsException from the create and connect methods.
	 */
	private IFeatureFactory[] mFeatureFactories;
	/**
	 * This array may be null or may have null slots, and either case makes createComms return null
	 * for that feature.
	 */
	private IAsyncComms[] mAsyncComms;

	public DefaultDeviceFactory(IFeatureFactory[] featureFactories, IAsyncComms[] asyncComms)
	{
		mFeatureFactories = featureFactories;
		mAsyncComms = asyncComms;
	}

	@Override
	public String getName()
	{
		return getClass().getName();
	}

	@Override
	public IDevice createDevice(String id, String defaultName, Networks dn, boolean adhoc, boolean isLegacyEnrolled)
	{
		return new DefaultDevice(id, defaultName, dn, adhoc, isLegacyEnrolled);
	}

	@Override
	public void setAdvertisement(IDevice iDevice, int feature, IDeviceAdvertisement advertisement)
	{
		((DefaultDevice) iDevice).setAdvertisement(feature, advertisement);
	}

	@Override
	public void addFeature(IDevice iDevice, int feature)
	{
		IFeatureModel model = createModel(iDevice, feature);
		IFeatureComms comms = createComms(iDevice, feature);
		IFeatureStats stats = createStats(iDevice, feature);

		// Wiring happens before the device sees the feature, so the comms are already connected to
		// the model and stats when they are registered.
		connect(feature, model, comms, stats);

		((DefaultDevice) iDevice).addFeature(feature, comms);
	}

	@Override
	public void removeFeature(IDevice iDevice, int feature)
	{
		DefaultDevice d = (DefaultDevice) iDevice;

		// These are read before removeFeature so they can still be disposed after the device drops
		// them; instanceof is false for null, so missing pieces are skipped.
		IFeatureModel m = d.getModel(feature);
		IFeatureComms c = d.getComms(feature);
		IFeatureStats s = d.getStats(feature);

		d.removeFeature(feature);

		if (m instanceof IDisposable)
		{
			((IDisposable) m).dispose();
		}
		if (c instanceof IDisposable)
		{
			((IDisposable) c).dispose();
		}
		if (s instanceof IDisposable)
		{
			((IDisposable) s).dispose();
		}
	}

	public IFeatureModel createModel(IDevice iDevice, int feature)
	{
		return mFeatureFactories[feature].createFeatureModel(iDevice, feature);
	}

	public IFeatureComms createComms(IDevice iDevice, int feature)
	{
		if (mAsyncComms != null && mAsyncComms[feature] != null)
		{
			return mFeatureFactories[feature].createFeatureComms(iDevice, feature, mAsyncComms[feature]);
		}
		return null;
	}

	public IFeatureStats createStats(IDevice iDevice, int feature)
	{
		return mFeatureFactories[feature].createFeatureStats(iDevice, feature);
	}

	public void connect(int feature, IFeatureModel model, IFeatureComms comms, IFeatureStats stats)
	{
		mFeatureFactories[feature].connect(feature, model, comms, stats);
	}
}
