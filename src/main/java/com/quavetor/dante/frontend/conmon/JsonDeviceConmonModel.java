/*
 * Mirrors a device's JSON conmon state into typed component objects, each held in a numbered slot.
 * The constructor subscribes to changes on the device's JSON object and maps the top-level key of
 * each change to a slot, which it marks stale. A later call to updateComponent or updateComponents
 * rebuilds each stale slot: it creates or drops the component object as its key appears or
 * disappears, re-reads its fields from the JSON, and notifies observers with a
 * ComponentUpdateEvent. Four switches (componentAtIndex, setComponent, ensureComponent and
 * propForComponent) share one slot numbering, with no entries for 6, 13 and 20, and must be
 * changed together. Comms, reset and message handling throw, so the JSON is the only source of
 * state.
 */
package com.quavetor.dante.frontend.conmon;

import com.quavetor.conmon.quavetor.CodecStatusParams;
import com.quavetor.conmon.quavetor.IQuavetorMessage;
import com.quavetor.conmon.avid.IAvidMessage;
import com.quavetor.conmon.model.AvidCardStatus;
import com.quavetor.conmon.model.AvidDanteConfig;
import com.quavetor.conmon.model.AvidRackStatus;
import com.quavetor.conmon.model.ClearConfig;
import com.quavetor.conmon.model.Clock;
import com.quavetor.conmon.model.Codec;
import com.quavetor.conmon.model.EdkBoard;
import com.quavetor.conmon.model.HaRemote;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.conmon.model.Interface;
import com.quavetor.conmon.model.InterfaceStats;
import com.quavetor.conmon.model.Interfaces;
import com.quavetor.conmon.model.InterfacesStats;
import com.quavetor.conmon.model.InteropStatus;
import com.quavetor.conmon.model.LockStatus;
import com.quavetor.conmon.model.ManufacturerVersions;
import com.quavetor.conmon.model.SampleRatePullup;
import com.quavetor.conmon.model.SwitchVlan;
import com.quavetor.conmon.model.SwitchVlanConfig;
import com.quavetor.conmon.model.Uint32;
import com.quavetor.conmon.model.Versions;
import com.quavetor.conmon.model.clock.Port;
import com.quavetor.conmon.model.clock.PortExt2;
import com.quavetor.conmon.model.clock.PortExt3;
import com.quavetor.dante.ComponentUpdateEvent;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureComms;
import com.quavetor.dante.IFeatureStats;
import com.quavetor.dante.IJsonConstants;
import com.quavetor.dante.frontend.JsonDevice;
import com.quavetor.dante.frontend.JsonFrontendUtil;
import com.quavetor.guppy.IGuppyMessage;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUpdateEvent;
import com.quavetor.model.json.JsonUpdateListener;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.net.DefaultNetworkInterfaceAddresses;
import com.quavetor.net.Eui48;
import com.quavetor.net.Eui64;
import com.quavetor.net.IpAddress;
import com.quavetor.ptp.Uuid;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Id64;
import com.quavetor.util.StringUtils;
import com.quavetor.util.Version;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * A read-only conmon model based on JSON data of a device's conmon state.
 */
public class JsonDeviceConmonModel implements IConmonModel {

	/**
	 * Every update method reads this device's JSON object, and its change listener feeds the stale
	 * flags; getDevice and getParent return the same object.
	 */
	private JsonDevice mJsonDevice;
	/**
	 * Observers added here receive one ComponentUpdateEvent of type "component", carrying the slot
	 * index, each time updateComponent processes a stale slot.
	 */
	private DefaultObservable mObservableDelegate = new DefaultObservable();
	
	// should not be null unless absent from JSON representation
	private Versions mVersions;
	private Interfaces mInterfaces;	
	private Clock mClocking;
	/**
	 * mSampleRates and mEncoding share the Uint32 type; ensureComponent tells them apart by
	 * passing slot index 3 or 11 to the constructor.
	 */
	private Uint32 mSampleRates;
	private InterfacesStats mInterfaceStatistics;
	private EdkBoard mEdkBoard;
	private SampleRatePullup mSampleRatePullups;
	private ManufacturerVersions mManufacturerVersions;
	private SwitchVlan mSwitchVlan;
	private HaRemote mHaRemote;
	private Uint32 mEncoding;
	private ClearConfig mClearConfig;
	private InteropStatus mInterop;
	private AvidCardStatus mAvidCardStatus;
	private AvidRackStatus mAvidRackStatus;
	private AvidDanteConfig mAvidDanteConfig;
	private LockStatus mLockStatus;
	private Codec mCodec;
	
	/**
	 * One flag per slot, indexed like componentAtIndex. Its length of 21 must match numComponents
	 * and the loop bound in componentForProp. A flag set by markComponentStale stays set until
	 * updateComponent processes that slot.
	 */
	private boolean[] mComponentStale = new boolean[21];
	
	public JsonDeviceConmonModel(JsonDevice jsonDevice) {
		mJsonDevice = jsonDevice;
		mJsonDevice.getJsonElement().addJsonUpdateListener(new JsonUpdateListener() {
			@Override
			public void handleJsonEvent(JsonUpdateEvent event) {
				// Only the first path element is used, so a change anywhere beneath a key such as
				// "clocking" marks that whole slot stale. Keys with no slot give null and are
				// ignored. The listener only marks; values are re-read on the next updateComponent
				// or updateComponents call.
				String firstPath = event.getPath().get(0);
				Integer component = componentForProp(firstPath);
				if (component != null) {
					markComponentStale(component);
				}
			}
		});

		// populate the components already present in the JSON data
		for (int i = 0; i < mComponentStale.length; i++) {
			// Slots whose key is absent stay null and unflagged. The flag has to be set first,
			// because updateComponent returns early for a slot that is not stale. Each present
			// slot also fires one event during this pass.
			if (jsonHasComponent(i)) {
				markComponentStale(i);
				updateComponent(i);
			}
		}
	}
	
	@Override
	public IDevice getDevice() {
		return mJsonDevice;
	}

	@Override
	public int getFeature() {
		return 1;
	}

	@Override
	public IFeatureStats getStats() {
		return null;
	}

	@Override
	public boolean addObserver(IObserver o) {
		return mObservableDelegate.addObserver(o);
	}

	@Override
	public boolean hasObserver(IObserver o) {
		return mObservableDelegate.hasObserver(o);
	}

	@Override
	public boolean removeObserver(IObserver o) {
		return mObservableDelegate.removeObserver(o);
	}

	@Override
	public IVersions getVersions() {
		return mVersions;
	}

	@Override
	public IComponent componentAtIndex(int component) {
		// Slots 6, 13 and 20 have no case and return null, as does any index outside 0 to 20. A
		// real slot also returns null while its key is absent from the JSON, because
		// updateComponent clears its field.
		switch (component) {
			case 0:
				return mVersions;
			case 1:
				return mInterfaces;

			case 2:
				return mClocking;
			case 3:
				return mSampleRates;
			case 4:
				return mInterfaceStatistics;
			case 5:
				return mEdkBoard;
			case 7:
				return mSampleRatePullups;
			case 8:
				return mManufacturerVersions;
			case 9:
				return mSwitchVlan;
			case 10:
				return mHaRemote;
			case 11:
				return mEncoding;
			case 12:
				return mClearConfig;
			case 14:
				return mInterop;
			case 15:
				return mAvidCardStatus;
			case 16:
				return mAvidRackStatus;
			case 17:
				return mAvidDanteConfig;
			case 18:
				return mLockStatus;
			case 19:
				return mCodec;
		}
		return null;
	}

	@Override
	public int getComponentIndex(IComponent component) {
		// A component owned by another model yields -1 even if its own index is in range.
		// Otherwise the index is read from the component itself, not found by searching these
		// slots.
		if (component == null || component.getParent() != this) {
			return -1;
		}
		return component.getComponentIndex();
	}

	@Override
	/**
	 * Returns the number of component slots. Some slots may be blank.
	 */
	public int numComponents() {
		// Equals the length of mComponentStale. Callers looping from 0 to numComponents() - 1 will
		// get null from componentAtIndex for the three unused slots.
		return 21;
	}

	/**
	 * Out-of-range indexes are ignored without error. Marking only sets the flag; nothing is
	 * re-read until updateComponent runs for that slot.
	 */
	public void markComponentStale(int component) {
		if (component < 0 || component >= mComponentStale.length) {
			return;
		}
		mComponentStale[component] = true;
	}

	protected void updateComponent(int component) {
		// Returns early for a slot that is not stale, so repeated calls with no new JSON changes
		// do no work and fire no events.
		if (component < 0 || component >= mComponentStale.length || !mComponentStale[component]) {
			return;
		}
		boolean hasComponent = jsonHasComponent(component);
		IComponent current = componentAtIndex(component);
		// The component object is created or dropped only when its presence changes. An existing
		// object is kept and updated in place, so observers holding a reference see the new
		// values. For example, when a "lock" key appears, a new LockStatus is stored in slot 18;
		// when the key later disappears, mLockStatus becomes null.
		if (hasComponent != (current != null)) {
			if (hasComponent) {
				current = ensureComponent(component);
				setComponent(component, current);
			} else {
				setComponent(component, null);
			}
		}

		// The update methods run only when the key is present, because each one dereferences its
		// slot's field, which is null otherwise.
		if (hasComponent) {
			switch (component) {
			case 0:
				updateVersionsComponent();
				break;
				
			case 1:
				updateInterfacesComponent();
				break;
				
			case 2:
				updateClockingComponent();
				break;
				
			case 3:
				updateSampleRateComponent();
				break;
				
			case 4:
				updateInterfacesStatsComponent();
				break;
				
			case 5:
				updateEdkBoardComponent();
				break;
			
			case 7:
				updateSampleRatePullupsComponent();
				break;
				
			case 8:
				updateManufacturerVersionsComponent();
				break;
				
			case 9:
				updateSwitchVlanComponent();
				break;
				
			case 10:
				updateHaRemoteComponent();
				break;
				
			case 11:
				updateEncodingComponent();
				break;
				
			case 12:
				updateClearConfigComponent();
				break;
				
			case 14:
				updateInteropComponent();
				break;
				
			case 15:
				updateAvidCardStatusComponent();
				break;
				
			case 16:
				updateAvidRackStatusComponent();
				break;
				
			case 17:
				updateAvidDanteConfigComponent();
				break;
				
			case 18:
				updateLockStatusComponent();
				break;

			case 19:
				updateCodecComponent();
				break;
			}
		}
		
		// The event also fires when a slot has just been set to null, so observers can see the
		// removal through componentAtIndex. The stale flag is cleared only after observers have
		// been notified.
		fireChanges("component", component);
		mComponentStale[component] = false;
	}

	private void fireChanges(String type, int component) {
		// A new event object is built for every call, carrying the type string and the slot index
		// unchanged.
		mObservableDelegate.notifyObservers(new ComponentUpdateEvent(type, component));
	}

	private void updateCodecComponent() {
		JsonObject deviceElement = mJsonDevice.getJsonElement();
		// Each element of the codec array becomes one CodecStatusParams, kept in JSON order.
		List<CodecStatusParams> params = JsonFrontendUtil.populateArrayFrom(deviceElement, 
				IJsonConstants.PATH_CODEC, e -> codecParamsFromJson(e));
		mCodec.setParamsArr(params.toArray(new CodecStatusParams[0]));
	}

	private CodecStatusParams codecParamsFromJson(JsonElement elem) {
		// A missing type or mode defaults to 0. Each entry in the values array is read from its
		// value subpath, and the boxed list is copied element by element into a byte array of the
		// same length.
		byte type = JsonUtil.asByte(JsonUtil.getElementAtPath(elem, IJsonConstants.PATH_CODEC_TYPE_VALUE), (byte)0);
		byte mode = JsonUtil.asByte(JsonUtil.getElementAtPath(elem, IJsonConstants.PATH_CODEC_MODE_VALUE), (byte)0);
		List<Byte> valuesList = JsonFrontendUtil.populateArrayFrom(elem, IJsonConstants.PATH_CODEC_VALUES, 
				e -> JsonUtil.asByte(JsonUtil.getElementAtPath(e, IJsonConstants.PATH_VALUE)));
		byte[] valuesArray = new byte[valuesList.size()];
		for (int index = 0; index < valuesList.size(); index++) {
			valuesArray[index] = valuesList.get(index);
		}
		return new CodecStatusParams(type, mode, valuesArray);
	}

	private void updateLockStatusComponent() {
		JsonObject deviceElement = mJsonDevice.getJsonElement();
		// A missing locked or enrolled flag reads as false, and a missing can-reset value reads as
		// 0.
		mLockStatus.setLocked(JsonUtil.asBoolean(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_LOCK_STATUS_LOCKED), false));
		mLockStatus.setEnrolled(JsonUtil.asBoolean(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_LOCK_STATUS_ENROLLED), false));
		mLockStatus.setCanResetStatus(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_LOCK_STATUS_CAN_RESET_VALUE), 0));
		List<Eui64> visibleDevices = JsonFrontendUtil.populateArrayFrom(deviceElement, IJsonConstants.PATH_LOCK_STATUS_VISIBLE_DEVICES, 
				e -> new Eui64(StringUtils.bytesFromHex(JsonUtil.asString(e, null))));
		// Each visible device arrives as a hex string and is converted to bytes for an Eui64. An
		// absent list gives an empty array, not null.
		mLockStatus.setDeviceIds(visibleDevices != null ? visibleDevices.toArray(new Eui64[0]) : new Eui64[0]);
	}

	private void updateAvidDanteConfigComponent() {
		JsonObject deviceElement = mJsonDevice.getJsonElement();
		// Each of the three card fields defaults to 0 when its path is missing.
		mAvidDanteConfig.setCardConfigStatus(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_AVID_DANTE_CONFIG_CARD_CONFIG_STATUS), 0));
		mAvidDanteConfig.setCardSrcBypass(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_AVID_DANTE_CONFIG_CARD_SRC_BYPASS), 0));
		mAvidDanteConfig.setCardIdentity(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_AVID_DANTE_CONFIG_CARD_IDENTITY), 0));
	}

	private void updateAvidRackStatusComponent() {
		JsonObject deviceElement = mJsonDevice.getJsonElement();
		// Sample rate and mute status each default to 0 when missing.
		mAvidRackStatus.setSrate(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_AVID_RACK_STATUS_SRATE), 0));
		mAvidRackStatus.setMuteStatus(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_AVID_RACK_STATUS_MUTE_STATUS), 0));
	}

	private void updateAvidCardStatusComponent() {
		JsonObject deviceElement = mJsonDevice.getJsonElement();
		// Each version string is parsed into a Version. A missing string leaves that field null
		// rather than setting a default version.
		String versionString = JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_AVID_CARD_STATUS_APP_VERSION), null);
		mAvidCardStatus.setAppVersion(versionString != null ? new Version(versionString) : null);
		versionString = JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_AVID_CARD_STATUS_BOARD_VERSION), null);
		mAvidCardStatus.setBoardVersion(versionString != null ? new Version(versionString) : null);
		versionString = JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_AVID_CARD_STATUS_FPGA_VERSION), null);
		mAvidCardStatus.setFPGAVersion(versionString != null ? new Version(versionString) : null);
	}

	private void updateInteropComponent() {
		JsonObject deviceElement = mJsonDevice.getJsonElement();
		mInterop.setAes67Enabled(JsonUtil.asBoolean(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_INTEROP_AES67_ENABLED), false));
		// The reboot value defaults to the current value read on the previous line, so the order
		// of these two lines matters. For example, AES67 enabled true with no reboot entry gives a
		// reboot value of true.
		mInterop.setAes67EnabledOnReboot(JsonUtil.asBoolean(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_INTEROP_AES67_REBOOT), mInterop.isAes67Enabled()));
		// The default is the value the object already holds, so a missing entry keeps the previous
		// reading instead of resetting it to false.
		mInterop.setCanSetRtpEnabled(JsonUtil.asBoolean(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_INTEROP_CAN_SET_RTP_ENABLED), mInterop.isCanSetRtpEnabled()));
		mInterop.setInfoFlags(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_INTEROP_INFO_FLAGS_VALUE), 0));
	}

	private void updateClearConfigComponent() {
		JsonObject deviceElement = mJsonDevice.getJsonElement();
		// Supported modes default to 0 when missing.
		mClearConfig.setSupportedModes(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLEAR_CONFIG_SUPPORTED_MODES_VALUE), 0));
	}

	private void updateEncodingComponent() {
		JsonObject deviceElement = mJsonDevice.getJsonElement();
		mEncoding.setUpdateMode(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_ENCODING_UPDATE_MODE_VALUE), 0));
		mEncoding.setCurrent(JsonUtil.asLong(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_ENCODING_CURRENT), 0l));
		// Reboot defaults to the current value just set. For example, current 5 with no reboot
		// entry gives reboot 5.
		mEncoding.setReboot(JsonUtil.asLong(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_ENCODING_REBOOT), mEncoding.getCurrent()));
		List<Long> encodingOptions = JsonFrontendUtil.populateArrayFrom(deviceElement, IJsonConstants.PATH_ENCODING_OPTIONS, 
				e -> JsonUtil.asLong(e));
		encodingOptions = encodingOptions != null ? encodingOptions : Collections.emptyList();
		long[] encodingOptionsArr = encodingOptions.stream().mapToLong((Long i) -> i).toArray();
		mEncoding.setAvailable(encodingOptionsArr);
	}

	private void updateHaRemoteComponent() {
		JsonObject deviceElement = mJsonDevice.getJsonElement();	
		// Both bridge fields default to 0 when missing.
		mHaRemote.setSupportedBridgeModes(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_HA_REMOTE_SUPPORTED_BRIDGE_MODES_VALUE), 0));
		mHaRemote.setBridgeMode(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_HA_REMOTE_BRIDGE_MODE_VALUE), 0));
	}

	private void updateSwitchVlanComponent() {
		JsonObject deviceElement = mJsonDevice.getJsonElement();
		mSwitchVlan.setCurrentId(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_SWITCH_VLANS_CURRENT), 0));
		// The reboot VLAN id falls back to the current id read on the line before. For example,
		// current 2 with no reboot entry gives reboot 2.
		mSwitchVlan.setRebootId(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_SWITCH_VLANS_REBOOT), mSwitchVlan.getCurrentId()));
		mSwitchVlan.setPortsMask(JsonUtil.asLong(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_SWITCH_VLANS_PORTS_MASK), 0L));
		mSwitchVlan.setMaxVlans(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_SWITCH_VLANS_MAX_VLANS), 0));
		// Each config element becomes a new SwitchVlanConfig, stored in JSON order.
		List<ISwitchVlan.ISwitchVlanConfig> switchVlanConfigs = JsonFrontendUtil.populateArrayFrom(deviceElement, IJsonConstants.PATH_SWITCH_VLAN_CONFIGS, 
				e -> switchVlanConfigFromJson(e));
		mSwitchVlan.setConfigs(switchVlanConfigs.toArray(new ISwitchVlan.ISwitchVlanConfig[0]));
	}	

	private ISwitchVlan.ISwitchVlanConfig switchVlanConfigFromJson(JsonElement elem) {
		SwitchVlanConfig obj = new SwitchVlanConfig();
		// The id defaults to 0 and the name to null. An absent port mask list gives an empty long
		// array.
		obj.setId(JsonUtil.asInteger(JsonUtil.getElementAtPath(elem, IJsonConstants.PATH_SWITCH_VLAN_CONFIG_ID), 0));
		obj.setName(JsonUtil.asString(JsonUtil.getElementAtPath(elem, IJsonConstants.PATH_SWITCH_VLAN_CONFIG_NAME), null));
		List<Long> portMasksList = JsonFrontendUtil.populateArrayFrom(elem, IJsonConstants.PATH_SWITCH_LAN_CONFIG_PORTMASKS, 
				e -> JsonUtil.asLong(e));
		portMasksList = portMasksList != null ? portMasksList : Collections.emptyList();
		obj.setPortMasks(portMasksList.stream().mapToLong((Long x) -> x).toArray());
		return obj;
	}

	private void updateManufacturerVersionsComponent() {
		JsonObject deviceElement = mJsonDevice.getJsonElement();
		String id64 = null;
		
		// Manufacturer and model ids arrive as hex strings and become Id64 values; an absent id
		// becomes null. Names and the friendly version string are stored as raw strings.
		id64 = JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_MANF_ID));
		mManufacturerVersions.setManufacturerId(id64 != null ? new Id64(StringUtils.bytesFromHex(id64)) : null);
		mManufacturerVersions.setManufacturerName(JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_MANF_NAME)));
		
		id64 = JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_MANF_MODEL_ID));
		mManufacturerVersions.setModelId(id64 != null ? new Id64(StringUtils.bytesFromHex(id64)) : null);
		mManufacturerVersions.setModelName(JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_MANF_MODEL_NAME)));
		
		String versionString = JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_MANF_MODEL_VERSION), null);
		mManufacturerVersions.setModelVersion(versionString != null ? new Version(versionString) : null);
		mManufacturerVersions.setModelVersionFriendlyString(JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_MANF_MODEL_VERSION_STRING)));
		
		versionString = JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_MANF_SOFTWARE_VERSION), null);
		mManufacturerVersions.setSoftwareVersion(versionString != null ? new Version(versionString) : null);
		
		versionString = JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_MANF_FIRMWARE_VERSION), null);
		mManufacturerVersions.setFirmwareVersion(versionString != null ? new Version(versionString) : null);
				
		String serialNumber = JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_MANF_SERIAL_NUMBER));
		// The serial number is also a hex string turned into an Id64, and it is null when absent.
		mManufacturerVersions.setSerialNumber(serialNumber != null ? new Id64(StringUtils.bytesFromHex(serialNumber)) : null);
		// Capabilities default to 0 when missing.
		mManufacturerVersions.setCapabilities(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_MANF_CAPABILITIES), 0));
	}

	private void updateSampleRatePullupsComponent() {
		JsonObject deviceElement = mJsonDevice.getJsonElement();
		mSampleRatePullups.setUpdateMode(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_PULLUPS_UPDATE_MODE_VALUE), 0));
		mSampleRatePullups.setCurrent(JsonUtil.asLong(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_PULLUPS_CURRENT_VALUE), 0l));
		// Reboot defaults to the current pullup just read. Unlike sample rates and encoding, each
		// option is read from its element's value subpath, not from the element itself.
		mSampleRatePullups.setReboot(JsonUtil.asLong(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_PULLUPS_REBOOT_VALUE), mSampleRatePullups.getCurrent()));
		
		List<Long> pullupsOptions = JsonFrontendUtil.populateArrayFrom(deviceElement, IJsonConstants.PATH_PULLUPS_OPTIONS, 
				e -> JsonUtil.asLong(JsonUtil.getElementAtPath(e, IJsonConstants.PATH_VALUE)));
		pullupsOptions = pullupsOptions != null ? pullupsOptions : Collections.emptyList();
		long[] pullupsOptionsArr = pullupsOptions.stream().mapToLong((Long i) -> i).toArray();
		mSampleRatePullups.setAvailable(pullupsOptionsArr);
		// The subdomain name is read from the clock subdomain path, the same one
		// updateClockingComponent reads, and defaults to "_DFLT".
		mSampleRatePullups.setSubdomainName(JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_V1_SUBDOMAIN), "_DFLT"));
	}

	private void updateEdkBoardComponent() {
		JsonObject deviceElement = mJsonDevice.getJsonElement();
		// Model, padding and digital input default to 0, and the synchronous flag defaults to
		// false.
		mEdkBoard.setModel(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_EDK_MODEL), 0));
		mEdkBoard.setOutputPadding(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_EDK_OUTPUT_PADDING), 0));
		mEdkBoard.setDigitalInput(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_EDK_DIGITAL_INPUT), 0));
		mEdkBoard.setSrcSynchronous(JsonUtil.asBoolean(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_EDK_SRC_SYNCHRONOUS), false));
	}

	private void updateInterfacesStatsComponent() {
		JsonObject deviceElement = mJsonDevice.getJsonElement();		
		// Each stats entry becomes a new InterfaceStats object on every update, unlike interfaces,
		// which reuse their existing objects.
		List<IInterfacesStats.IInterfaceStats> interfaceStats = JsonFrontendUtil.populateArrayFrom(deviceElement, IJsonConstants.PATH_INTERFACE_STATS, 
				e -> interfaceStatusFromJson(e));
		mInterfaceStatistics.setInterfaces(interfaceStats.toArray(new IInterfacesStats.IInterfaceStats[0]));
	}

	private IInterfacesStats.IInterfaceStats interfaceStatusFromJson(JsonElement elem) {
		InterfaceStats obj = new InterfaceStats();
		// All four counters default to 0 when missing.
		obj.setTxUtilisation(JsonUtil.asLong(JsonUtil.getElementAtPath(elem, IJsonConstants.PATH_IFSTATS_TX_UTILISATION), 0l));
		obj.setRxUtilisation(JsonUtil.asLong(JsonUtil.getElementAtPath(elem, IJsonConstants.PATH_IFSTATS_RX_UTILISATION), 0l));
		obj.setTxErrors(JsonUtil.asLong(JsonUtil.getElementAtPath(elem, IJsonConstants.PATH_IFSTATS_TX_ERRORS), 0l));
		obj.setRxErrors(JsonUtil.asLong(JsonUtil.getElementAtPath(elem, IJsonConstants.PATH_IFSTATS_RX_ERRORS), 0l));
		return obj;
	}

	private void updateSampleRateComponent() {
		JsonObject deviceElement = mJsonDevice.getJsonElement();
		mSampleRates.setUpdateMode(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_SAMPLE_RATE_UPDATE_MODE_VALUE), 0));
		mSampleRates.setCurrent(JsonUtil.asLong(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_SAMPLE_RATE_CURRENT), 0l));
		// Reboot falls back to the current rate just read. For example, current 48000 with no
		// reboot entry gives reboot 48000. Options are read directly from each array element.
		mSampleRates.setReboot(JsonUtil.asLong(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_SAMPLE_RATE_REBOOT), mSampleRates.getCurrent()));
		List<Long> sampleRateOptions = JsonFrontendUtil.populateArrayFrom(deviceElement, IJsonConstants.PATH_SAMPLE_RATE_OPTIONS, 
				e -> JsonUtil.asLong(e));
		sampleRateOptions = sampleRateOptions != null ? sampleRateOptions : Collections.emptyList();
		long[] sampleRateOptionsArr = sampleRateOptions.stream().mapToLong((Long i) -> i).toArray();
		mSampleRates.setAvailable(sampleRateOptionsArr);
	}

	private void updateClockingComponent() {
		JsonObject deviceElement = mJsonDevice.getJsonElement();
		// Most scalar clock fields default to 0 or false. The exceptions are servo state (default
		// 4), priority mapping and the four v2 fields (default 65535), priority danteness and
		// follower only (default true), and the subdomain (default "_DFLT").
		mClocking.setCapabilities(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_CAPABILITIES_VALUE), 0));
		mClocking.setExtCapabilities(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_EXT_CAPABILITIES_VALUE), 0));
		mClocking.setExtWriteFlags(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_EXT_WRITE_FLAGS_VALUE), 0));
		mClocking.setState(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_STATE_VALUE), 0));
		mClocking.setSource(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_SOURCE_VALUE), 0));
		mClocking.setServoState(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_SERVO_STATE_VALUE), 4));
		mClocking.setMuteFlags(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_MUTE_STATE_VALUE), 0));
		mClocking.setWordClockState(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_WORD_CLOCK_STATE_VALUE), 0));
		mClocking.setPreferred(JsonUtil.asBoolean(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_PREFERRED), false));
		mClocking.setPreferredLocked(JsonUtil.asBoolean(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_PREFERRED_LOCKED), false));
		mClocking.setStratum(JsonUtil.asShort(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_STRATUM), (short)0));
		mClocking.setDrift(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_DRIFT), 0));
		mClocking.setMaxDrift(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_MAX_DRIFT), 0));
		mClocking.setPriorityMapping(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_PRIORITY_MAPPING), 65535));
		mClocking.setSubdomainName(JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_V1_SUBDOMAIN), "_DFLT"));
		// The three UUIDs are hex strings converted into Uuid values; any that are absent become
		// null.
		String v1Uuid = JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_V1_UUID));
		mClocking.setUuid(v1Uuid != null ? new Uuid(StringUtils.bytesFromHex(v1Uuid)) : null);
		v1Uuid = JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_V1_GM_UUID));
		mClocking.setGrandmasterUuid(v1Uuid != null ? new Uuid(StringUtils.bytesFromHex(v1Uuid)) : null);
		v1Uuid = JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_V1_MASTER_UUID));
		mClocking.setMasterUuid(v1Uuid != null ? new Uuid(StringUtils.bytesFromHex(v1Uuid)) : null);
		mClocking.setV2DomainNumber(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_V2_DOMAIN_NUMBER), 65535));
		mClocking.setV2Dscp(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_V2_DSCP), 65535));
		mClocking.setV2Priority1(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_V2_PRIORITY_1), 65535));
		mClocking.setV2Priority2(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_V2_PRIORITY_2), 65535));
		mClocking.setPriorityDantenessEnabled(JsonUtil.asBoolean(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_PRIORITY_DANTENESS), true));
		mClocking.setFollowerOnly(JsonUtil.asBoolean(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_FOLLOWER_ONLY), true));

		// Three lists are built in parallel from the ports array: basic ports, and the two
		// extension lists. The missing flags record whether any port lacked the data its extension
		// needs.
		boolean unicastDelayRequestsOneOrMorePorts = false;
		List<IClock.IPort> ports = new ArrayList<>();
		List<IClock.IPortExt2> portsEx2 = new ArrayList<>();
		List<IClock.IPortExt3> portsEx3 = new ArrayList<>();
		boolean missingExt2Data = false;
		boolean missingExt3Data = false;
		JsonElement portsElement = JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_PORTS);
		
		// When the ports entry is missing or is not an array, all three lists stay empty and are
		// later stored as null.
		if (portsElement != null && portsElement.isArray()) {
			JsonArray portsArray = portsElement.asArray();
			for (int i = 0; i < portsArray.size(); i++) {
				JsonElement portElement = portsArray.get(i);
				// A non-object entry is skipped for all three lists at once, so the lists keep the
				// same order relative to each other.
				if (portElement == null || !portElement.isObject()) {
					continue;
				}
				JsonObject portObject = portElement.asObject();
				Port port = new Port();
				
				port.setState(JsonUtil.asInteger(JsonUtil.getElementAtPath(portObject, IJsonConstants.PATH_CLOCK_PORT_STATE_VALUE), 0));
				
				// A PortExt2 is built for every port but is added to the list only when a port id
				// is present.
				PortExt2 portext2 = new PortExt2();
				
				JsonElement portid = JsonUtil.getElementAtPath(portObject, IJsonConstants.PATH_CLOCK_PORT_ID);
				
				// don't set any values for PortExt2 unless we find a valid portid
				if (portid != null) {
					portsEx2.add(portext2);
					portext2.setPortId(JsonUtil.asInteger(portid, 0));
					portext2.setPtpVersion(JsonUtil.asShort(JsonUtil.getElementAtPath(portObject, IJsonConstants.PATH_CLOCK_PORT_PTP_VERSION), (short)0));
					portext2.setPathType(JsonUtil.asShort(JsonUtil.getElementAtPath(portObject, IJsonConstants.PATH_CLOCK_PORT_PATH_TYPE_VALUE), (short)0));
					// The port state read above is copied into the extension as well.
					portext2.setState(port.getState());

					// 0 when absent, 1 when set, 2 when cleared
					short linkDown = 0;
					// Optional Boolean should be performed safely with the null check, in auto-unboxing it would fail if the value was unset.
					Boolean optBooleanValue = JsonUtil.asBoolean(JsonUtil.getElementAtPath(portObject, IJsonConstants.PATH_CLOCK_PORT_LINK_DOWN));
					if (optBooleanValue != null) {
						linkDown = (short) (optBooleanValue.booleanValue() ? 1 : 2);
					}
					portext2.setLinkDown(linkDown);

					// 0 when absent, 1 when set, 2 when cleared
					short userDisabled = 0;
					// Optional Boolean should be performed safely with the null check, in auto-unboxing it would fail if the value was unset.
					optBooleanValue = JsonUtil.asBoolean(JsonUtil.getElementAtPath(portObject, IJsonConstants.PATH_CLOCK_PORT_USER_DIABLED));
					if (optBooleanValue != null) {
						userDisabled = (short) (optBooleanValue.booleanValue() ? 1 : 2);
					}
					portext2.setUserDisabled(userDisabled);

					// 0 when absent, 2 when set, 1 when cleared
					short ucastDelayRequests = 0;
					// Optional Boolean should be performed safely with the null check, in auto-unboxing it would fail if the value was unset.
					optBooleanValue = JsonUtil.asBoolean(JsonUtil.getElementAtPath(portObject, IJsonConstants.PATH_CLOCK_PORT_UNICAST_DELAY_REQ));
					if (optBooleanValue != null) {
						ucastDelayRequests = (short) (optBooleanValue.booleanValue() ? 2 : 1);
					}
					portext2.setUdelayReq(ucastDelayRequests);

					// Becomes true when any port has the field set, which is encoded as 2.
					unicastDelayRequestsOneOrMorePorts |= (ucastDelayRequests == 2);
				} else {
					missingExt2Data = true;
				}
				
				// A PortExt3 is added for every port, even one whose fields stay unset. The sync
				// interval, announce interval and TTL are each set only when their own entry
				// exists; otherwise they keep PortExt3's initial values.
				PortExt3 portext3 = new PortExt3();
				portsEx3.add(portext3);
				
				JsonElement networkIndex = JsonUtil.getElementAtPath(portObject, IJsonConstants.PATH_CLOCK_PORT_NETWORK_INDEX);
				if (networkIndex != null) {
					portext3.setNetworkIndex(JsonUtil.asInteger(networkIndex, 0));
					
					JsonElement v2SyncInterval = JsonUtil.getElementAtPath(portObject, IJsonConstants.PATH_CLOCK_PORT_V2_SYNC_INTERVAL);
					if (v2SyncInterval != null) {
						portext3.setV2SyncInterval(JsonUtil.asInteger(v2SyncInterval, 0));
					}
					
					JsonElement v2AnnounceInterval = JsonUtil.getElementAtPath(portObject, IJsonConstants.PATH_CLOCK_PORT_V2_ANNOUNCE_INTERVAL);
					if (v2AnnounceInterval != null) {
						portext3.setV2AnnounceInterval(JsonUtil.asInteger(v2AnnounceInterval, 0));
					}
					
					JsonElement v2MulticastTtl = JsonUtil.getElementAtPath(portObject, IJsonConstants.PATH_CLOCK_PORT_V2_MULTICAST_TTL);
					if (v2MulticastTtl != null) {
						portext3.setV2MulticastTtl(JsonUtil.asInteger(v2MulticastTtl, 0));
					}
				} else {
					missingExt3Data = true;
				}
				
				ports.add(port);
			}
			
			// extended port data is only kept when every port provides it
			if (missingExt2Data) {
				// For example, three ports where the second lacks a port id give two PortExt2
				// entries; these are then cleared, and setPortsExt2 receives null while ports
				// still holds all three.
				portsEx2.clear();
			}
			if (missingExt3Data) {
				portsEx3.clear();
			}
		}
		
		// Empty lists are stored as null, so a device with no usable ports has null in all three.
		mClocking.setPorts(ports.isEmpty() ? null : ports);
		mClocking.setPortsExt2(portsEx2.isEmpty() ? null : portsEx2);
		mClocking.setPortsExt3(portsEx3.isEmpty() ? null : portsEx3);
		
		// The device-wide flag defaults to false when the clock lacks per-port support. Otherwise
		// it defaults to whether any port has the per-port field set. An explicit device-wide
		// value always wins.
		if (!mClocking.hasPerPortUnicastDelayRequests()) {
			// hasPerPortUnicastDelayRequests is evaluated only after the port lists above have
			// been stored on mClocking.
			mClocking.setUnicastDelayRequests(JsonUtil.asBoolean(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_UNICAST_DELAY_REQUESTS), false));
		} else {
			// default the overall setting from the per-port values
			mClocking.setUnicastDelayRequests(JsonUtil.asBoolean(
					JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCK_UNICAST_DELAY_REQUESTS), unicastDelayRequestsOneOrMorePorts));
		}
	}

	private void updateInterfacesComponent() {
		JsonObject deviceElement = mJsonDevice.getJsonElement();
		// arr is null when the items path is absent. The list then resizes to zero, and the loop
		// below never touches arr.
		JsonArray arr = JsonUtil.asArray(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_INTERFACE_ITEMS));
		int flags = JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_INTERFACE_FLAGS_VALUE), 0);
		int mode = JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_INTERFACE_MODE_VALUE), 0);
		// Existing Interface objects are kept by position. For example, going from 2 to 3 entries
		// keeps the first two objects, appends one new Interface, and then overwrites all three
		// from their array elements.
		List<IInterfaces.IInterface> oldInterfaces = mInterfaces.getInterfaces();
		List<IInterfaces.IInterface> newInterfaces = resizeList(oldInterfaces, arr != null ? arr.size() : 0,
				() -> new Interface());
		mInterfaces.setFlags(flags);
		mInterfaces.setMode(mode);
		for (int i = 0; i < newInterfaces.size(); i++) {
			// The cast requires every entry to be an Interface; the supplier passed to resizeList
			// creates only Interface objects.
			Interface elem = (Interface) newInterfaces.get(i);
			JsonElement update = arr.get(i);
			elem.setLinkSpeed(JsonUtil.asLong(JsonUtil.getElementAtPath(update, IJsonConstants.SUBPATH_LINK_SPEED), 0l));
			elem.setUp(JsonUtil.asBoolean(JsonUtil.getElementAtPath(update, IJsonConstants.SUBPATH_UP), false));
			// The MAC address arrives as a hex string and is converted to bytes for an Eui48.
			elem.setMacAddress(new Eui48(StringUtils.bytesFromHex(JsonUtil.asString(JsonUtil.getElementAtPath(update, IJsonConstants.SUBPATH_MAC_ADDR)))));
			
			boolean isStatic = JsonUtil.asBoolean(JsonUtil.getElementAtPath(update, IJsonConstants.SUBPATH_STATIC), false);
			IpAddress ipAddress = JsonFrontendUtil.ipAddressFromJsonIntArray(JsonUtil.asArray(JsonUtil.getElementAtPath(update, IJsonConstants.SUBPATH_IP_ADDR)));
			IpAddress netmask = JsonFrontendUtil.ipAddressFromJsonIntArray(JsonUtil.asArray(JsonUtil.getElementAtPath(update, IJsonConstants.SUBPATH_NETMASK)));
			// The current settings read DNS from the first-DNS-server subpath, while the reboot
			// settings below read the plain DNS-server subpath.
			IpAddress dnsServer = JsonFrontendUtil.ipAddressFromJsonIntArray(JsonUtil.asArray(JsonUtil.getElementAtPath(update, IJsonConstants.SUBPATH_DNS_SERVER_FIRST)));
			IpAddress gateway = JsonFrontendUtil.ipAddressFromJsonIntArray(JsonUtil.asArray(JsonUtil.getElementAtPath(update, IJsonConstants.SUBPATH_DEFAULT_GATEWAY)));
			
			elem.setAddresses(new DefaultNetworkInterfaceAddresses(isStatic, ipAddress, netmask, dnsServer, gateway));
			
			JsonObject rebootConfig = JsonUtil.asObject(JsonUtil.getElementAtPath(update, IJsonConstants.SUBPATH_REBOOT_CONFIG));
			if (rebootConfig != null) {
				isStatic = JsonUtil.asBoolean(JsonUtil.getElementAtPath(rebootConfig, IJsonConstants.SUBPATH_STATIC), false);
				ipAddress = JsonFrontendUtil.ipAddressFromJsonIntArray(JsonUtil.asArray(JsonUtil.getElementAtPath(rebootConfig, IJsonConstants.SUBPATH_IP_ADDR)));
				netmask = JsonFrontendUtil.ipAddressFromJsonIntArray(JsonUtil.asArray(JsonUtil.getElementAtPath(rebootConfig, IJsonConstants.SUBPATH_NETMASK)));
				dnsServer = JsonFrontendUtil.ipAddressFromJsonIntArray(JsonUtil.asArray(JsonUtil.getElementAtPath(rebootConfig, IJsonConstants.SUBPATH_DNS_SERVER)));
				gateway = JsonFrontendUtil.ipAddressFromJsonIntArray(JsonUtil.asArray(JsonUtil.getElementAtPath(rebootConfig, IJsonConstants.SUBPATH_DEFAULT_GATEWAY)));
				elem.setAddressesReboot(new DefaultNetworkInterfaceAddresses(isStatic, ipAddress, netmask, dnsServer, gateway));
			} else {
				// Clearing the reboot addresses stops values from an earlier update remaining on
				// an interface whose reboot config has since disappeared.
				elem.setAddressesReboot(null);
			}			
		}
		
		if (oldInterfaces != newInterfaces) {
			// resizeList returns the same list when the size is unchanged. In that case the
			// entries were already updated in place and setInterfaces is skipped.
			mInterfaces.setInterfaces(newInterfaces);
		}
	}

	private void updateVersionsComponent() {
		JsonObject deviceElement = mJsonDevice.getJsonElement();
		
		String versionString = JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_FIRMWARE_VERSION), null);
		// Each version string is parsed into a Version, and a missing string leaves that field
		// null.
		mVersions.setFirmwareVersion(versionString != null ? new Version(versionString) : null);
		
		versionString = JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_SOFTWARE_VERSION), null);
		mVersions.setSoftwareVersion(versionString != null ? new Version(versionString) : null);
		
		versionString = JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_UBOOT_VERSION), null);
		mVersions.setUbootVersion(versionString != null ? new Version(versionString) : null);
		
		versionString = JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_API_VERSION), null);
		mVersions.setApiVersion(versionString != null ? new Version(versionString) : null);
		
		String modelIdHex = JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_MODEL_ID));
		// The model id is a hex string turned into an Id64, or null when absent.
		mVersions.setModelId(modelIdHex != null ? new Id64(StringUtils.bytesFromHex(modelIdHex)) : null);
		
		mVersions.setModelName(JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_MODEL_NAME)));
		
		// Each capability and flag field defaults to 0 when missing.
		mVersions.setInferredCapabilities(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CAPABILITIES_VALUE), 0));
		mVersions.setCapabilities1(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CAPABILITIES1_VALUE), 0));
		mVersions.setReadOnlyCapabilities(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_RO_CAPABILITIES_VALUE), 0));
		mVersions.setDomainCapabilities(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_DOMAIN_CAPABILITIES_VALUE), 0));
		mVersions.setClockProtocols(JsonUtil.asInteger(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_DOMAIN_CLOCK_PROTOCOLS_VALUE), 0));
		mVersions.setGuppyMonitoringFlags(JsonUtil.asLong(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CONMON_MONITORING_FLAGS_VALUE), 0L));
		mVersions.setDeviceStatus(JsonUtil.asLong(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_DEVICE_STATUS), 0L));
		mVersions.setPreferredLinkSpeed(JsonUtil.asLong(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_PREFERRED_LINK_SPEED), 0L));
		List<String> plugins = JsonFrontendUtil.populateArrayFrom(deviceElement, IJsonConstants.PATH_PLUGINS, 
				e -> JsonUtil.asString(e));
		// The plugin names are stored exactly as populateArrayFrom returns them.
		mVersions.setPlugins(plugins);
		// This UUID is kept as a raw string, whereas the clock UUIDs are parsed into Uuid values.
		mVersions.setUuid(JsonUtil.asString(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_UUID)));
	}
	
	/**
	 * Assigns the field for one slot. The cast must match the type that ensureComponent creates
	 * for that index. Unused and out-of-range indexes are ignored.
	 */
	private void setComponent(int componentIndex, IComponent component) {
		switch (componentIndex) {
			case 0:
				mVersions = (Versions) component;
				break;
			case 1:
				mInterfaces = (Interfaces) component;
				break;
			case 2:
				mClocking = (Clock) component;
				break;
			case 3:
				mSampleRates = (Uint32) component;
				break;
			case 4:
				mInterfaceStatistics = (InterfacesStats) component;
				break;
			case 5:
				mEdkBoard = (EdkBoard) component;
				break;
			case 7:
				mSampleRatePullups = (SampleRatePullup) component;
				break;
			case 8:
				mManufacturerVersions = (ManufacturerVersions) component;
				break;
			case 9:
				mSwitchVlan = (SwitchVlan) component;
				break;
			case 10:
				mHaRemote = (HaRemote) component;
				break;
			case 11:
				mEncoding = (Uint32) component;
				break;
			case 12:
				mClearConfig = (ClearConfig) component;
				break;
			case 14:
				mInterop = (InteropStatus) component;
				break;
			case 15:
				mAvidCardStatus = (AvidCardStatus) component;
				break;
			case 16:
				mAvidRackStatus = (AvidRackStatus) component;
				break;
			case 17:
				mAvidDanteConfig = (AvidDanteConfig) component;
				break;
			case 18:
				mLockStatus = (LockStatus) component;
				break;
			case 19:
				mCodec = (Codec) component;
				break;
		}
	}
	
	/**
	 * Each new component gets this model as its parent, which getComponentIndex checks before
	 * trusting the component's own index. The two Uint32 slots also receive their index.
	 */
	private IComponent ensureComponent(int componentIndex) {
		JsonDeviceConmonModel parent = this;
		switch (componentIndex) {
			case 0:
				return new Versions(parent);
			case 1:
				return new Interfaces(parent);
			case 2:
				return new Clock(parent);
			case 3:
				return new Uint32(parent, componentIndex);
			case 4:
				return new InterfacesStats(parent);
			case 5:
				return new EdkBoard(parent);
			case 7:
				return new SampleRatePullup(parent);
			case 8:
				return new ManufacturerVersions(parent);
			case 9:
				return new SwitchVlan(parent);
			case 10:
				return new HaRemote(parent);
			case 11:
				return new Uint32(parent, componentIndex);
			case 12:
				return new ClearConfig(parent);
			case 14:
				return new InteropStatus(parent);
			case 15:
				return new AvidCardStatus(parent);
			case 16:
				return new AvidRackStatus(parent);
			case 17:
				return new AvidDanteConfig(parent);
			case 18:
				return new LockStatus(parent);
			case 19:
				return new Codec(parent);
		}
		return null;
	}

	/**
	 * A slot counts as present only when its key exists at the top level of the device JSON. Slots
	 * with no key are never present.
	 */
	private boolean jsonHasComponent(int componentIndex) {
		String prop = propForComponent(componentIndex);
		return prop != null ? mJsonDevice.getJsonElement().containsKey(prop) : false;
	}

	/**
	 * These top-level JSON key names must follow the same slot numbering as the other three
	 * switches. The listener depends on them to route changes, and jsonHasComponent depends on
	 * them to decide presence.
	 */
	private String propForComponent(int componentIndex) {
		String prop = null;
		switch (componentIndex) {
		case 0:
			prop = "versions";
			break;
		case 1:
			prop = "interfaces";
			break;
			
		case 2:
			prop = "clocking";
			break;
		case 3:
			prop = "sampleRates";
			break;
		case 4:
			prop = "interfaceStats";
			break;
		case 5:
			prop = "edkBoard";
			break;
		case 7:
			prop = "pullups";
			break;
		case 8:
			prop = "manufacturer";
			break;
		case 9:
			prop = "switchVlans";
			break;
		case 10:
			prop = "haRemote";
			break;
		case 11:
			prop = "encoding";
			break;
		case 12:
			prop = "clearConfig";
			break;
		case 14:
			prop = "interop";
			break;
		case 15:
			prop = "avidCardStatus";
			break;
		case 16:
			prop = "avidRackStatus";
			break;
		case 17:
			prop = "avidDanteConfig";
			break;
		case 18:
			prop = "lock";
			break;
		case 19:
			prop = "codec";
			break;
		}
		return prop;
	}
	
	/**
	 * Searches all 21 slots in order. A null path or an unknown key gives null, which the listener
	 * ignores; the boxed Integer return type is what allows that null.
	 */
	private Integer componentForProp(String firstPath) {
		if (firstPath != null) {
			for (int i = 0; i < 21; i++) {
				if (firstPath.equals(propForComponent(i))) {
					return i;
				}
			}
		}
		return null;
	}

	/**
	 * Applies the stale flags set by the JSON listener; until this or updateComponent runs, the
	 * components keep their old values.
	 */
	public void updateComponents() {
		for (int i = 0; i < numComponents(); i++) {
			updateComponent(i);
		}
	}
	
	/**
	 * Returns the same object as getDevice, but typed as JsonDevice.
	 */
	public JsonDevice getParent() {
		return mJsonDevice;
	}

	/**
	 * Returns listIn itself when the size already matches; otherwise it returns a new list.
	 * Callers can therefore compare references to tell whether anything was resized.
	 */
	private <T,U> List<T> resizeList(
			List<T> listIn, int size, Supplier<T> supplier) {
		// For example, growing from 3 to 5 copies the first 3 entries and appends 2 from the
		// supplier, while shrinking from 3 to 1 keeps only the first entry.
		if (listIn.size() != size) {
			ArrayList<T> array = new ArrayList<>(size);
			int commonElemCount = Math.min(listIn.size(), size);
			for (int i = 0; i < commonElemCount; i++) {
				array.add(listIn.get(i));
			}
			// Starting at the old size means nothing is appended when the list shrinks.
			for (int i = listIn.size(); i < size; i++) {
				array.add(supplier.get());
			}
			return array;
		} else {
			return listIn;
		}
	}

	@Override
	public IFeatureComms getComms() {
		// The model changes only through JSON updates, so comms, reset and the message handlers
		// below throw instead of acting.
		throw new UnsupportedOperationException();
	}

	@Override
	public void reset() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void handleQuavetorMessage(IQuavetorMessage message) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void handleAvidMessage(IAvidMessage message) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void handleGuppyMessage(IGuppyMessage message) {
		throw new UnsupportedOperationException();
	}
}
