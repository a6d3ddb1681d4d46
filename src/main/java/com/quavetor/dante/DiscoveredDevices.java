/*
 * Merges the advertisements from up to four discoverers into one device list, where each
 * discoverer's slot number is the feature it reports. Each advertisement's service name selects
 * the device: a new name makes the factory create one, and a device is dropped once its last
 * feature loses its advertisement. Discoverer events arrive through update and are passed to add,
 * replace or remove, and observers of this object get matching added, removed and reset events.
 * Nothing is built until setNetworks supplies a Networks, and any change of networks or
 * discoverers rebuilds the list through reset.
 */
package com.quavetor.dante;

import com.quavetor.filter.IFilter;
import com.quavetor.router.IRouterAdvertisement;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;

import java.util.Arrays;

/**
 * This class provides an IDevices containing all discovered devices via the
 * provided IDiscoverers.
 */
public class DiscoveredDevices extends DefaultObservable implements
		IDanteConstants, IDevices, IObserver, Log.ISource {

	/**
	 * One Update is reused for every notification fired by this object.
	 */
	private IDevices.Update mUpdate = new IDevices.Update();

	/** @param removed The device removed, or null. */
	/** @param added The device added, or null. */
	protected void fireChanges(String update, IDevice removed, IDevice added) {
		mUpdate.set(update, removed, added);
		this.notifyObservers(mUpdate);
	}

	private Log mLog;
	private IDeviceFactory mFactory;
	private IMutableDevices mDevices;
	private Networks mNetworks;
	private IDiscoverer[] mDiscoverers;
	private IFilter mFilter;

	public DiscoveredDevices(Log log, IDeviceFactory factory) {
		this(log, factory, new DefaultDevices());
	}

	public DiscoveredDevices(Log log, IDeviceFactory factory, IMutableDevices devices) {
		mLog = log;
		mDevices = devices;
		mFactory = factory;
		// There is one slot per feature index 0 to 3, and update uses the slot number as the
		// feature.
		mDiscoverers = new IDiscoverer[4];
	}

	public Networks getNetworks() {
		return mNetworks;
	}

	public void setNetworks(Networks networks) {
		if (mNetworks == networks)
			return;
		// Changing networks rebuilds every device so that each one is created with the new
		// Networks.
		mNetworks = networks;
		mDevices.clear();
		reset();
	}

	/**
	 * @param discoverers
	 *            An array with one slot for each feature. As the array index
	 *            represents the feature, some features do not have to be
	 *            specified. Passing null has the effect of having no
	 *            discoverers.
	 */
	public void setDiscoverers(IDiscoverer[] discoverers) {
		mLog.log(Log.DEBUG, this, "setDiscoverers(" + Arrays.toString(discoverers) + ")");
		if (mDiscoverers == null && discoverers == null)
			return;
		// A discoverer's old observer is removed before its replacement is attached, so one that
		// sits in both arrays is not registered twice; a non-null argument needs at least four
		// slots.
		for (int feature = 0; feature < 4; feature++) {
			if (mDiscoverers[feature] != null)
				mDiscoverers[feature].removeObserver(this);
			mDiscoverers[feature] = (discoverers != null ? discoverers[feature] : null);
			if (mDiscoverers[feature] != null)
				mDiscoverers[feature].addObserver(this);
		}
		reset();
	}

	public int numDevices() {
		return mDevices.numDevices();
	}

	public IDevice deviceAtIndex(int index) {
		return mDevices.deviceAtIndex(index);
	}

	public int getDeviceIndex(IDevice device) {
		return mDevices.getDeviceIndex(device);
	}

	public IDevice[] getDeviceArray() {
		return mDevices.getDeviceArray();
	}

	public IDevice deviceWithName(String name) {
		return mDevices.deviceWithName(name);
	}
	
	/**
	 * All advertisements are collected before any is removed, because removal clears them from the
	 * old device. Once every one is gone the device is dropped, which fires "removed", and adding
	 * them back makes the factory create a fresh device, which fires "added".
	 */
	public void recreateDevice(String deviceName) {
		IDevice old = mDevices.deviceWithName(deviceName);
		
		IDeviceAdvertisement[] advertisements = new IDeviceAdvertisement[4];
		for (int f = 0; f < 4; f++) {
			IDeviceAdvertisement advertisement = old.advertisementForFeature(f);
			if(advertisement != null) {
				advertisements[f] = advertisement;
			}
		}
		
		for (int f = 0; f < 4; f++) {
			if(advertisements[f] != null) {
				removeAdvertisement(f, advertisements[f]);
			}
		}
			
		for (int f = 0; f < 4; f++) {
			if(advertisements[f] != null) {
				addAdvertisement(f, advertisements[f], true);
			}
		}
	}
	
	private void addAdvertisement(int feature,
			IDeviceAdvertisement advertisement, boolean fireChanges) {
		String name = advertisement.getServiceName();

		// The filter sees the service name as a String, so name filters apply before any device
		// exists, and rejected names are never tracked.
		if (mFilter != null) {
			if (!mFilter.matches(name)) {
				return;
			}
		}

		String defaultName = advertisement.getHost();

		IDevice device = mDevices.deviceWithName(name);
		if (device == null) {
			boolean fromLegacyEnrolDiscoverer = false;
			boolean fromAdhocDomain = false;
			// The enrolment and ad hoc flags come from the lowest-numbered non-null discoverer,
			// not from the one that sent this advertisement.
			for (int c = 0; c < 4; c++) {
				if (mDiscoverers[c] != null) {
					fromLegacyEnrolDiscoverer = mDiscoverers[c]
							.isLegacyEnrolmentDiscoverer();
					fromAdhocDomain = mDiscoverers[c].isAdhocDiscoverer();
					break;
				}
			}
			device = mFactory.createDevice(name, defaultName, mNetworks, fromAdhocDomain,
					fromLegacyEnrolDiscoverer);

			// The router advertisement carries the model id.
			if (feature == 0) {
				IRouterAdvertisement routerAdvert = (IRouterAdvertisement) advertisement;
				((AbstractDevice) device).setModelId(routerAdvert
						.getRouterModelId());
			}

			mDevices.addDevice(device);
			// reset passes false here so that observers get one "reset" event and not one event
			// per device.
			if (fireChanges) {
				fireChanges("added", null, device);
			}

		} else {
			assert device.advertisementForFeature(feature) == null;
		}
		// This runs for new and existing devices alike, so the feature is attached before its
		// advertisement is stored.
		if (!device.hasFeature(feature)) {
			mFactory.addFeature(device, feature);
		}
		mFactory.setAdvertisement(device, feature, advertisement);
	}

	private void replaceAdvertisement(int feature,
			IDeviceAdvertisement oldAdvertisement,
			IDeviceAdvertisement newAdvertisement) {
		// The device is found by the old advertisement's name, so a replacement that changes the
		// name stays on the original device.
		String name = oldAdvertisement.getServiceName();
		IDevice device = mDevices.deviceWithName(name);
		if (device == null) {
			// Unknown device: handle it like a new advertisement.
			addAdvertisement(feature, newAdvertisement, true);
			return;
		}
		assert device.hasFeature(feature);
		assert device.advertisementForFeature(feature) != null;

		mFactory.setAdvertisement(device, feature, newAdvertisement);
	}

	private void removeAdvertisement(int feature,
			IDeviceAdvertisement advertisement) {
		String name = advertisement.getServiceName();
		IDevice device = mDevices.deviceWithName(name);
		// An unknown name, such as one the filter rejected, is ignored.
		if (device == null) {
			return;
		}
		assert device.hasFeature(feature);
		mFactory.setAdvertisement(device, feature, null);
		// A feature goes only when no advertisements are left for it, and the device goes only
		// when no features are left.
		if (device.numAdvertisements(feature) == 0)
			mFactory.removeFeature(device, feature);
		if (!device.hasAnyFeatures()) {
			mDevices.removeDevice(device);
			fireChanges("removed", device, null);
		}
	}

	private void reset() {
		mLog.log(Log.DEBUG, this, "reset");
		mDevices.clear();
		// Without networks the list stays empty, but "reset" is still fired so observers clear
		// their views.
		if (mNetworks != null) {
			for (int c = 0; c < 4; c++) {
				if (mDiscoverers[c] != null) {
					int na = mDiscoverers[c].numAdvertisements();
					for (int a = 0; a < na; a++) {
						IDeviceAdvertisement advertisement = (IDeviceAdvertisement) mDiscoverers[c]
								.advertisementAtIndex(a);
						addAdvertisement(c, advertisement, false);
					}
				}
			}
		}
		fireChanges("reset", null, null);
	}

	/** Notification from one of mDiscoverers. */
	public void update(IObservable o, Object arg) {
		// The slot that holds the sending discoverer gives the feature; notifications from any
		// other source are ignored.
		int c = 0;
		while (c < 4 && mDiscoverers[c] != o)
			c++;
		if (c == 4)
			return;

		if (mNetworks == null)
			return;

		IDiscoverer.Update update = (IDiscoverer.Update) arg;
		IDeviceAdvertisement oldAdvertisement = (IDeviceAdvertisement) update
				.getOldAdvertisement();
		IDeviceAdvertisement newAdvertisement = (IDeviceAdvertisement) update
				.getNewAdvertisement();
		if (update.getType() == "added") {
			addAdvertisement(c, newAdvertisement, true);
		} else if (update.getType() == "replaced") {
			replaceAdvertisement(c, oldAdvertisement, newAdvertisement);
		} else if (update.getType() == "removed") {
			removeAdvertisement(c, oldAdvertisement);
		} else if (update.getType() == "reset") {
			reset();
		}
	}

	/** Override toString so that log statements are useful. */
	public String toString() {
		return "DiscoveredDevices";
	}

	public String getLogSourceName() {
		return "DiscoveredDevices";
	}

	/**
	 * The filter applies only to advertisements added afterwards; devices already listed stay
	 * until the next reset.
	 */
	public void setFilter(IFilter filter) {
		mFilter = filter;
	}

}
