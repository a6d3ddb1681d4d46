/*
 * Links the devices on the network to the device presets of a network preset in four passes, from
 * the strongest link to the weakest: instance ID, router default name, friendly name, and finally
 * manufacturer and model ID against presets no device has claimed yet. Each pass after the first
 * handles only devices that have a mapping entry with no preset, so a match from an earlier pass
 * is never replaced by a weaker one. Results are recorded through
 * NetworkPresetMapping.setDevicePreset, and devices are visited in index order, so in the last
 * pass lower-indexed devices get first pick of the free presets.
 */
package com.quavetor.presets;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.InstanceId;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.Id64;

import java.util.List;

@SuppressWarnings("nls")
public class DefaultPresetMapper implements IPresetMapper {

	public static final boolean DEBUG = false;

	public DefaultPresetMapper() {
	}

	// IPresetMapper
	@Override
	public void mapDevices(IDevices devices, NetworkPresetMapping networkPresetMapping) {
		// Starts from a cleared mapping so that matches from an earlier call do not carry over.
		networkPresetMapping.clear();

		// Map devices by instance ID (strongest link) - i.e.:
		//      DevicePreset.getInstanceId().getDeviceId() == IDevice.getInstanceId().getDeviceId()
		//  and DevicePreset.getInstanceId().getProcessId() == IDevice.getInstanceId().getProcessId()
		for (int i = 0; i < devices.numDevices(); i++) {
			IDevice device = devices.deviceAtIndex(i);
			mapDeviceByInstanceId(device, networkPresetMapping);
		}

		// Map devices by default name - i.e.:
		//      DevicePreset.getDefaultName() == IRouterModel.getDefaultName()
		for (int i = 0; i < devices.numDevices(); i++) {
			IDevice device = devices.deviceAtIndex(i);
			DevicePresetMapping devicePresetMapping = networkPresetMapping.getDevicePresetMapping(device);
			// A device with no mapping entry is skipped and is never matched by a name or
			// manufacturer pass.
			if (devicePresetMapping == null) {
				continue;
			}

			// Devices already matched by instance ID keep that stronger link.
			if (devicePresetMapping.getDevicePreset() != null) {
				continue;
			}

			// Map by default name
			mapDeviceByDefaultName(device, networkPresetMapping);
		}

		// Map devices by friendly name - i.e.:
		//      DevicePreset.getFriendlyName() == IDevice.getName()
		for (int i = 0; i < devices.numDevices(); i++) {
			IDevice device = devices.deviceAtIndex(i);
			DevicePresetMapping devicePresetMapping = networkPresetMapping.getDevicePresetMapping(device);
			if (devicePresetMapping == null) {
				continue;
			}

			if (devicePresetMapping.getDevicePreset() != null) {
				continue;
			}

			// Map by friendly name
			mapDeviceByFriendlyName(device, networkPresetMapping);
		}

		// Map devices by unassigned manufacturer (manufacturer not mapped to another device) - i.e.:
		//      DevicePreset.getManufacturerId() == IConmonModel.getManufacturerId()
		//  and DevicePreset.getModelId() == IConmonModel.getModelId()
		for (int i = 0; i < devices.numDevices(); i++) {
			IDevice device = devices.deviceAtIndex(i);
			DevicePresetMapping devicePresetMapping = networkPresetMapping.getDevicePresetMapping(device);
			if (devicePresetMapping == null) {
				continue;
			}

			if (devicePresetMapping.getDevicePreset() != null) {
				continue;
			}

			// Map by unassigned manufacturer
			mapDeviceByUnassignedManufacturer(device, networkPresetMapping);
		}
	}

	/**
	 * Takes the first preset in list order whose instance ID has an equal device ID and the same
	 * process ID; presets without an instance ID are skipped. A device that reports no instance ID
	 * is left unmapped, and the break ensures only one preset is recorded.
	 */
	public void mapDeviceByInstanceId(IDevice device, NetworkPresetMapping mapping) {
		List<DevicePreset> devices = mapping.getNetworkPreset().getDevices();

		InstanceId instanceId = device.getInstanceId();
		if (instanceId == null) {
			return;
		}

		for (int i = 0; i < devices.size(); i++) {
			DevicePreset devicePreset = devices.get(i);

			InstanceIdPreset instanceIdPreset = devicePreset.getInstanceId();
			if (instanceIdPreset == null) {
				continue;
			}

			if (!instanceIdPreset.getDeviceId().equals(instanceId.getDeviceId())) {
				continue;
			}

			if (instanceIdPreset.getProcessId() != instanceId.getProcessId()) {
				continue;
			}

			mapping.setDevicePreset(device, devicePreset);
			break;
		}
	}

	/**
	 * Compares names without regard to case, so a preset default name of "Amp-01" matches a device
	 * default name of "AMP-01". A device without a router model or default name is left unmapped.
	 */
	public void mapDeviceByDefaultName(IDevice device, NetworkPresetMapping mapping) {
		List<DevicePreset> devices = mapping.getNetworkPreset().getDevices();

		// Model 0 is the router model
		IRouterModel routerModel = (IRouterModel) device.getModel(IDanteConstants.FEATURE_ROUTER);
		String defaultName = (routerModel != null ? routerModel.getDefaultName() : null);
		if (defaultName == null) {
			return;
		}

		for (int i = 0; i < devices.size(); i++) {
			DevicePreset devicePreset = devices.get(i);

			String defaultNamePreset = devicePreset.getDefaultName();
			if (defaultNamePreset == null) {
				continue;
			}

			if (!defaultNamePreset.equalsIgnoreCase(defaultName)) {
				continue;
			}

			mapping.setDevicePreset(device, devicePreset);
			break;
		}
	}

	public void mapDeviceByFriendlyName(IDevice device, NetworkPresetMapping mapping) {
		List<DevicePreset> devices = mapping.getNetworkPreset().getDevices();

		// If the name is null, equalsIgnoreCase returns false for every preset, so such a device
		// matches nothing.
		String name = device.getName();

		for (int i = 0; i < devices.size(); i++) {
			DevicePreset devicePreset = devices.get(i);

			String namePreset = devicePreset.getFriendlyName();
			if (namePreset == null) {
				continue;
			}

			if (!namePreset.equalsIgnoreCase(name)) {
				continue;
			}

			mapping.setDevicePreset(device, devicePreset);
			break;
		}
	}

	/**
	 * Requires both the manufacturer ID and the model ID on the device and on the preset, and
	 * takes the first preset in list order that matches both. Presets that already have any device
	 * mapping are skipped. For example, if two devices of the same model meet two matching
	 * presets, and setDevicePreset makes a preset appear in getDevicePresetMappings, the first
	 * device takes the first preset and the second device takes the next one.
	 */
	public void mapDeviceByUnassignedManufacturer(IDevice device, NetworkPresetMapping mapping) {
		List<DevicePreset> devices = mapping.getNetworkPreset().getDevices();

		// Model 1 is the conmon model; its component 8 holds the manufacturer versions
		IConmonModel conmonModel = (IConmonModel) device.getModel(IDanteConstants.FEATURE_CONMON);
		// A device without a conmon model gets null IDs here and returns at the check below.
		IConmonModel.IManufacturerVersions manfVersions = (conmonModel != null ? (IConmonModel.IManufacturerVersions) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_MANUFACTURER_VERSIONS) : null);
		Id64 manufacturerId = (manfVersions != null ? manfVersions.getManufacturerId() : null);
		Id64 modelId = (manfVersions != null ? manfVersions.getModelId() : null);

		if ((manufacturerId == null) || (modelId == null)) {
			return;
		}

		for (int i = 0; i < devices.size(); i++) {
			DevicePreset devicePreset = devices.get(i);

			List<DevicePresetMapping> devicePresetMappings = mapping.getDevicePresetMappings(devicePreset);
			if (devicePresetMappings.size() > 0) {
				continue;
			}

			Id64 manufacturerIdPreset = devicePreset.getManufacturerId();
			Id64 modelIdPreset = devicePreset.getModelId();

			if ((manufacturerIdPreset == null) || (modelIdPreset == null)) {
				continue;
			}

			if (!manufacturerId.equals(manufacturerIdPreset)) {
				continue;
			}
			if (!modelId.equals(modelIdPreset)) {
				continue;
			}

			mapping.setDevicePreset(device, devicePreset);
			break;
		}
	}
}
