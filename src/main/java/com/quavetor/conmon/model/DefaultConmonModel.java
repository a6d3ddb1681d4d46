/*
 * Keeps a table of up to 21 status components for one device, filled in lazily from three message
 * families (Quavetor, Avid and Guppy) and read through the IConmonModel accessors. Each handler
 * maps a message type or opcode to a fixed slot and creates that slot on first use through
 * ensureComponent. It then runs an update method that compares each incoming field with the stored
 * one and writes only the fields that differ. Update methods return whether anything changed, and
 * only then is fireChanges called with the slot index, so a repeated identical message fires
 * nothing. Port and interface lists are resized by resizeList, which keeps the existing leading
 * elements, so those objects stay the same across updates.
 */
package com.quavetor.conmon.model;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.quavetor.Aes67Status;
import com.quavetor.conmon.quavetor.ClearConfigStatus;
import com.quavetor.conmon.quavetor.ClockingStatus;
import com.quavetor.conmon.quavetor.CodecStatus;
import com.quavetor.conmon.quavetor.CodecStatusParams;
import com.quavetor.conmon.quavetor.EdkBoardStatus;
import com.quavetor.conmon.quavetor.HaRemoteStatus;
import com.quavetor.conmon.quavetor.IQuavetorMessage;
import com.quavetor.conmon.quavetor.IfStats;
import com.quavetor.conmon.quavetor.IfStatsStatus;
import com.quavetor.conmon.quavetor.InterfaceStatus;
import com.quavetor.conmon.quavetor.ManufacturerVersionsStatus;
import com.quavetor.conmon.quavetor.MillauLockStatus;
import com.quavetor.conmon.quavetor.PortStatus;
import com.quavetor.conmon.quavetor.PortStatusExt2;
import com.quavetor.conmon.quavetor.PortStatusExt3;
import com.quavetor.conmon.quavetor.SampleRatePullupStatus;
import com.quavetor.conmon.quavetor.SwitchVlanStatus;
import com.quavetor.conmon.quavetor.Uint32Status;
import com.quavetor.conmon.quavetor.VersionsStatus;
import com.quavetor.conmon.avid.CardStatus;
import com.quavetor.conmon.avid.DanteCardStatus;
import com.quavetor.conmon.avid.IAvidMessage;
import com.quavetor.conmon.avid.RackStatus;
import com.quavetor.conmon.model.clock.Port;
import com.quavetor.conmon.model.clock.PortExt2;
import com.quavetor.conmon.model.clock.PortExt3;
import com.quavetor.dante.AbstractFeatureModel;
import com.quavetor.dante.IDevice;
import com.quavetor.guppy.GuppyClockMonitoringMessage;
import com.quavetor.guppy.GuppyIfstatsMonitoringMessage;
import com.quavetor.guppy.GuppyInterfaceStatistics;
import com.quavetor.guppy.IGuppyMessage;
import com.quavetor.net.DefaultNetworkInterfaceAddresses;
import com.quavetor.net.Eui48;
import com.quavetor.net.Eui64;
import com.quavetor.net.INetworkInterfaceAddresses;
import com.quavetor.ptp.Uuid;
import com.quavetor.util.Id64;
import com.quavetor.util.SafeEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * Slot indices are shared by ensureComponent, the three handlers and the update methods. Each
 * update method casts mComponents at its own fixed index, so it may only run after ensureComponent
 * has filled that index.
 */
public class DefaultConmonModel extends AbstractFeatureModel implements IConmonModel {

	/**
	 * Indexed by component number. A null entry means the slot has not been created yet or copy
	 * cleared it. ensureComponent has no case for 6, 13 or 20, so those entries are never filled.
	 */
	private Component[] mComponents = new Component[21];

	public DefaultConmonModel(IDevice owner) {
		// Passes the owning device and the shared component-name table up to AbstractFeatureModel.
		super(owner, 1, IConmonConstants.COMPONENT_NAMES);
	}

	// IConmonModel

	@Override
	public IVersions getVersions() {
		// Slot 0 only ever holds a Versions created by ensureComponent, so the cast holds. The
		// result is null until a type 96 message arrives or copy fills the slot.
		return (IVersions) mComponents[0];
	}

	@Override
	public IComponent componentAtIndex(int i) {
		// There is no bounds check. An index outside 0..20 throws ArrayIndexOutOfBoundsException,
		// and an index in range may still return null for a slot that was never created.
		return mComponents[i];
	}

	@Override
	public int getComponentIndex(IComponent component) {
		// Matches by identity rather than equals, so only the exact instance stored in this model
		// is found. An equal component held by another model gives -1.
		for (int i = 0; i < mComponents.length; i++) {
			if (mComponents[i] == component) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public void reset() {

	}

	/**
	 * Mirrors rhs slot by slot. A slot present in rhs is created here if needed and filled through
	 * Component.copy, reusing any instance already stored. A slot absent in rhs is dropped.
	 * Nothing is passed to fireChanges.
	 */
	public void copy(IConmonModel rhs) {
		for (int c = 0; c < 21; c++) {
			final IComponent from = rhs.componentAtIndex(c);
			if (from != null) {
				// ensureComponent chooses the concrete class from the index alone, so rhs must use
				// the same slot layout. A non-null rhs slot that has no case there throws
				// IllegalArgumentException part way through the loop, leaving the earlier slots
				// already copied.
				ensureComponent(c);
				mComponents[c].copy(from);
			}
			else {
				mComponents[c] = null;
			}
		}
	}

	/**
	 * Does the same slot mirroring as copy, but reports every copied slot through fireChanges
	 * whether or not its content differed. Slots that are set to null are not reported.
	 */
	public void copyFrom(IConmonModel rhs) {
		for (int c = 0; c < 21; c++) {
			final IComponent from = rhs.componentAtIndex(c);
			if (from != null) {
				ensureComponent(c);
				mComponents[c].copy(from);
				fireChanges("component", c);
			}
			else {
				mComponents[c] = null;
			}
		}
	}

	/**
	 * Creates the component for a slot on first use and returns true only when it did so. Handlers
	 * OR this into their change flag, so a newly created component is reported even when the
	 * update finds no field to change. Slots 3 and 11 both use Uint32 and are told apart by the
	 * index passed in.
	 */
	private boolean ensureComponent(int component) {
		if (mComponents[component] != null) {
			return false;
		}
		switch (component) {
			case 0:
				mComponents[component] = new Versions(this);
				break;
			case 1:
				mComponents[component] = new Interfaces(this);
				break;
			case 2:
				mComponents[component] = new Clock(this);
				break;
			case 3:
				mComponents[component] = new Uint32(this, component);
				break;
			case 4:
				mComponents[component] = new InterfacesStats(this);
				break;
			case 5:
				mComponents[component] = new EdkBoard(this);
				break;
			case 8:
				mComponents[component] = new ManufacturerVersions(this);
				break;
			case 9:
				mComponents[component] = new SwitchVlan(this);
				break;
			case 7:
				mComponents[component] = new SampleRatePullup(this);
				break;
			case 10:
				mComponents[component] = new HaRemote(this);
				break;
			case 12:
				mComponents[component] = new ClearConfig(this);
				break;
			case 11:
				mComponents[component] = new Uint32(this, component);
				break;
			case 14:
				mComponents[component] = new InteropStatus(this);
				break;
			case 15:
				mComponents[component] = new AvidCardStatus(this);
				break;
			case 16:
				mComponents[component] = new AvidRackStatus(this);
				break;
			case 17:
				mComponents[component] = new AvidDanteConfig(this);
				break;
			case 18:
				mComponents[component] = new LockStatus(this);
				break;
			case 19:
				mComponents[component] = new Codec(this);
				break;
			default:
				// Reached for 6, 13, 20 and any index outside the cases above.
				throw new IllegalArgumentException();
		}
		return true;
	}

	@Override
	public void handleQuavetorMessage(IQuavetorMessage message) {
		// Each case sets the slot index, creates the slot if needed, then casts the message to the
		// class expected for that type. A message whose class does not match its type throws
		// ClassCastException before anything is fired.
		boolean changes = false;
		// Starts at 0, but every path that reaches fireChanges first sets it in a case.
		int c = 0;
		switch (message.getType()) {
			case 17:
				c = 1;
				changes = ensureComponent(c);
				changes |= updateInterfaces((InterfaceStatus) message);
				break;
			case 4107:
				c = 19;
				changes = ensureComponent(c);
				changes |= updateCodecStatus((CodecStatus) message);
				break;
			case 20:
				c = 9;
				changes = ensureComponent(c);
				changes |= updateSwitchVlanStatus((SwitchVlanStatus) message);
				break;
			case 32:
				c = 2;
				changes = ensureComponent(c);
				changes |= updateClockingStatus((ClockingStatus) message);
				break;
			case 64:
				c = 4;
				changes = ensureComponent(c);
				changes |= updateIfStatisticsIfStatsStatus((IfStatsStatus) message);
				break;
			case 96:
				c = 0;
				changes = ensureComponent(c);
				changes |= updateVersions((VersionsStatus) message);
				break;
			case 4105:
				c = 18;
				changes = ensureComponent(c);
				changes |= updateLockStatus((MillauLockStatus) message);
				break;
			case 128:
				c = 3;
				changes = ensureComponent(c);
				// Types 128 and 130 share updateUint32Component and differ only in the target
				// slot, 3 or 11.
				changes |= updateUint32Component(c, message);
				break;
			case 132:
				c = 7;
				changes = ensureComponent(c);
				changes |= updateSampleRatePullUpComponent((SampleRatePullupStatus) message);
				break;
			case 192:
				c = 8;
				changes = ensureComponent(c);
				changes |= updateManfVersionsStatus((ManufacturerVersionsStatus) message);
				break;
			case 160:
				c = 5;
				changes = ensureComponent(c);
				changes |= updateEdkBoardStatus((EdkBoardStatus) message);
				break;
			case 130:
				c = 11;
				changes = ensureComponent(c);
				changes |= updateUint32Component(c, message);
				break;
			case 4096:
				c = 10;
				changes = ensureComponent(c);
				changes |= updateHaRemoteStatus((HaRemoteStatus) message);
				break;
			case 120:
				c = 12;
				changes = ensureComponent(c);
				changes |= updateClearConfigStatus((ClearConfigStatus) message);
				break;
			case 4103:
				c = 14;
				changes = ensureComponent(c);
				changes |= updateInterop((Aes67Status) message);
				break;
			default:
				// An unknown type returns early, so no slot is created and nothing is fired.
				return;
		}


		// Example: a second identical type 17 message finds slot 1 already created (false) and no
		// differing field (false), so nothing is fired.
		if (changes) {
			fireChanges("component", c);
		}
	}

	@Override
	public void handleAvidMessage(IAvidMessage message) {
		// Follows the same pattern as handleQuavetorMessage for the three Avid message types,
		// filling slots 15 to 17.
		boolean changes = false;
		int c = 0;
		switch (message.getType()) {
			case 1:
				c = 15;
				changes = ensureComponent(c);
				changes |= updateAvidDanteStatus((CardStatus) message);
				break;
			case 3:
				c = 16;
				changes = ensureComponent(c);
				changes |= updateAvidRackStatus((RackStatus) message);
				break;
			case 5:
				c = 17;
				changes = ensureComponent(c);
				changes |= updateAvidDanteConfig((DanteCardStatus) message);
				break;
			default:
				return;
		}

		if (changes) {
			fireChanges("component", c);
		}
	}

	/**
	 * Guppy messages are dispatched on their opcode rather than a type, and both cases write into
	 * slots that Quavetor messages also write.
	 */
	@Override
	public void handleGuppyMessage(IGuppyMessage message) {
		boolean changes = false;
		int c = 0;
		switch (message.getOpcode()) {
			// Both Guppy opcodes update components that are also fed by Quavetor messages: the
			// clock (2) and interface statistics (4).
			case 32769:
				c = 2;
				changes = ensureComponent(c);
				changes |= updateClockMonitoringMessage((GuppyClockMonitoringMessage) message);
				break;
			case 32768:
				c = 4;
				changes = ensureComponent(c);
				changes |= updateIfStatisticsMonitoringMessage((GuppyIfstatsMonitoringMessage) message);
				break;
			default:
				return;
		}

		if (changes) {
			fireChanges("component", c);
		}
	}


	/**
	 * Brings a Uint32-backed slot in line with a Uint32Status: mode, current value, reboot value,
	 * flags and the available-values array. It is also called for slot 7, so SampleRatePullup must
	 * be a Uint32 and SampleRatePullupStatus a Uint32Status, or the casts here throw.
	 */
	private boolean updateUint32Component(int componentIndex, IQuavetorMessage message) {
		Uint32 component = (Uint32) mComponents[componentIndex];
		Uint32Status status = (Uint32Status) message;
		boolean changes = false;

		// The incoming mode is folded to 1, 2 or 0 before comparison, and any other value becomes
		// 0. Example: a stored 0 and an incoming mode of 7 produce no change. A later message with
		// mode 7 is therefore not reported either.
		switch (status.getMode()) {
			case 1:
				if (component.getUpdateMode() != 1) {
					component.setUpdateMode(1);
					changes = true;
				}
				break;
			case 2:
				if (component.getUpdateMode() != 2) {
					component.setUpdateMode(2);
					changes = true;
				}
				break;
			default:
				if (component.getUpdateMode() != 0) {
					component.setUpdateMode(0);
					changes = true;
				}
				break;
		}

		if (component.getCurrent() != status.getCurrentValue()) {
			component.setCurrent(status.getCurrentValue());
			changes = true;
		}
		if (component.getReboot() != status.getRebootValue()) {
			component.setReboot(status.getRebootValue());
			changes = true;
		}
		if (component.getFlags() != status.getFlags()) {
			component.setFlags(status.getFlags());
			changes = true;
		}

		// The array is replaced only when its length differs. Otherwise it is updated in place, so
		// anyone holding the old array sees the new values. Example: stored [5, 6] with three
		// incoming values gives a new zeroed array of length 3, and then all three entries are
		// written.
		long available[] = component.getAvailable();
		if (available == null || available.length != status.numAvailableValues()) {
			available = new long[status.numAvailableValues()];
			component.setAvailable(available);
			changes = true;
		}
		for (int i = 0; i < available.length; i++) {
			if (available[i] != status.availableValuesAtIndex(i)) {
				available[i] = status.availableValuesAtIndex(i);
				changes = true;
			}
		}

		return changes;
	}

	/**
	 * Copies a versions status field by field into slot 0. Each field is written only when it
	 * differs, and the result reports whether any field was written.
	 */
	private boolean updateVersions(VersionsStatus status) {
		Versions component = (Versions) mComponents[0];
		boolean changes = false;

		if (!SafeEquals.safeEquals(component.getFirmwareVersion(), status.getFirmwareVersion())) {
			component.setFirmwareVersion(status.getFirmwareVersion());
			changes = true;
		}
		if (!SafeEquals.safeEquals(component.getSoftwareVersion(), status.getSoftwareVersion())) {
			component.setSoftwareVersion(status.getSoftwareVersion());
			changes = true;
		}
		if (!SafeEquals.safeEquals(component.getApiVersion(), status.getApiVersion())) {
			component.setApiVersion(status.getApiVersion());
			changes = true;
		}
		if (!SafeEquals.safeEquals(component.getUbootVersion(), status.getUbootVersion())) {
			component.setUbootVersion(status.getUbootVersion());
			changes = true;
		}

		// The raw model id is wrapped in a new Id64 on every call. That wrapper is what gets
		// compared through safeEquals and stored.
		final Id64 modelId = new Id64(status.getModelId());
		if (!SafeEquals.safeEquals(component.getModelId(), modelId)) {
			component.setModelId(modelId);
			changes = true;
		}
		if (!SafeEquals.safeEquals(component.getModelName(), status.getModelName())) {
			component.setModelName(status.getModelName());
			changes = true;
		}

		if (component.getCapabilities() != status.getCapabilities()) {
			component.setCapabilities(status.getCapabilities());
			changes = true;
		}

		if (component.getCapabilities1() != status.getCapabilities1()) {
			component.setCapabilities1(status.getCapabilities1());
			changes = true;
		}

		if (component.getInferredCapabilities() != status.getInferredCapabilities()) {
			component.setInferredCapabilities(status.getInferredCapabilities());
			changes = true;
		}

		if (component.getReadOnlyCapabilities() != status.getReadOnlyCapabilities()) {
			component.setReadOnlyCapabilities(status.getReadOnlyCapabilities());
			changes = true;
		}

		if (component.getDomainCapabilities() != status.getDomainCapabilities()) {
			component.setDomainCapabilities(status.getDomainCapabilities());
			changes = true;
		}

		if (component.getPreferredLinkSpeed() != status.getPreferredLinkSpeed()) {
			component.setPreferredLinkSpeed(status.getPreferredLinkSpeed());
			changes = true;
		}

		if (component.getClockProtocols() != status.getClockProtocols()) {
			component.setClockProtocols(status.getClockProtocols());
			changes = true;
		}

		if (component.getGuppyMonitoringFlags() != status.getGuppyMonitoringFlags()) {
			component.setGuppyMonitoringFlags(status.getGuppyMonitoringFlags());
			changes = true;
		}

		if (component.getDeviceStatus() != status.getDeviceStatus()) {
			component.setDeviceStatus(status.getDeviceStatus());
			changes = true;
		}

		// A null plugin array stays null. Otherwise it is wrapped by Arrays.asList, which is a
		// fixed-size list backed by the status's own array rather than a copy of it.
		final String[] pluginsArr = status.getPlugins();
		final List<String> plugins = pluginsArr != null ? Arrays.asList(pluginsArr) : null;
		if (!SafeEquals.safeEquals(component.getPlugins(), plugins)) {
			component.setPlugins(plugins);
			changes = true;
		}

		// Objects.equals treats two nulls as equal and otherwise uses the stored uuid's equals.
		if (!Objects.equals(component.getUuid(), status.getUuid())) {
			component.setUuid(status.getUuid());
			changes = true;
		}

		return changes;
	}

	/**
	 * Updates slot 1 from an interface status. The list is sized to the status count before the
	 * loop, so interfaceAtIndex is read for every index from 0 to numInterfaces-1. Elements are
	 * updated in place, and the list object is replaced only when the count changed.
	 */
	private boolean updateInterfaces(InterfaceStatus status) {
		Interfaces component = (Interfaces) mComponents[1];
		List<IInterfaces.IInterface> oldInterfaces = component.getInterfaces();
		// New entries beyond the old size are blank Interface objects. Their fields differ from
		// the status on the first pass, so they are filled in below.
		List<IInterfaces.IInterface> newInterfaces = resizeList(oldInterfaces, status.numInterfaces(), () -> new Interface());
		boolean changes = false;

		if (component.getFlags() != status.getFlags()) {
			component.setFlags(status.getFlags());
			changes = true;
		}

		if (component.getMode() != status.getMode()) {
			component.setMode(status.getMode());
			changes = true;
		}

		for (int i = 0; i < newInterfaces.size(); i++) {
			final com.quavetor.conmon.quavetor.Interface _interface = status.interfaceAtIndex(i);
			Interface elem = (Interface) newInterfaces.get(i);
			if (elem.getLinkSpeed() != _interface.getLinkSpeed()) {
				elem.setLinkSpeed(_interface.getLinkSpeed());
				changes = true;
			}
			if (elem.isUp() != _interface.isUp()) {
				elem.setUp(_interface.isUp());
				changes = true;
			}
			// A null stored MAC always counts as a change. The stored MAC is a new Eui48 built
			// from the incoming one, not the status's own object.
			if (elem.getMacAddress() == null || !elem.getMacAddress().equals(_interface.getMacAddress())) {
				elem.setMacAddress(new Eui48(_interface.getMacAddress()));
				changes = true;
			}

			// A non-null address set is stored as a new DefaultNetworkInterfaceAddresses built
			// from the status value. A null incoming value clears the stored one, and that counts
			// as a change only if something was stored.
			final INetworkInterfaceAddresses addresses = _interface.getAddresses();
			if (addresses != null) {
				if (!SafeEquals.safeEquals(addresses, elem.getAddresses())) {
					elem.setAddresses(new DefaultNetworkInterfaceAddresses(addresses));
					changes = true;
				}
			}
			else {
				if (elem.getAddresses() != null) {
					elem.setAddresses(null);
					changes = true;
				}
			}

			// The reboot addresses follow the same copy-or-clear rule as the current addresses.
			final INetworkInterfaceAddresses addressesReboot = _interface.getAddressesReboot();
			if (addressesReboot != null) {
				if (!SafeEquals.safeEquals(addressesReboot, elem.getAddressesReboot())) {
					elem.setAddressesReboot(new DefaultNetworkInterfaceAddresses(addressesReboot));
					changes = true;
				}
			}
			else {
				if (elem.getAddressesReboot() != null) {
					elem.setAddressesReboot(null);
					changes = true;
				}
			}
		}

		// resizeList returns the same list when the size already matched, so this identity check
		// is true only when the interface count changed.
		if (oldInterfaces != newInterfaces) {
			component.setInterfaces(newInterfaces);
			changes = true;
		}
		return changes;
	}

	/**
	 * Updates slot 2 from a full clocking status. It handles the scalar fields, three identifiers
	 * and the subdomain name, then three port lists (base, ext2, ext3), each sized to its incoming
	 * count and updated element by element.
	 */
	private boolean updateClockingStatus(ClockingStatus status) {
		Clock component = (Clock) mComponents[2];
		// The status must carry master and grandmaster identifiers together or not at all. This is
		// checked only when assertions are enabled.
		assert (status.getMasterUuid() == null) == (status.getGrandmasterUuid() == null);

		boolean changes = false;

		if (component.getCapabilities() != status.getCapabilities()) {
			component.setCapabilities(status.getCapabilities());
			changes = true;
		}

		if (component.getExtCapabilities() != status.getExtCapabilities()) {
			component.setExtCapabilities(status.getExtCapabilities());
			changes = true;
		}

		if (component.getExtWriteFlags() != status.getExtWriteFlags()) {
			component.setExtWriteFlags(status.getExtWriteFlags());
			changes = true;
		}

		if (component.getState() != status.getClockState()) {
			component.setState(status.getClockState());
			changes = true;
		}

		if (component.getSource() != status.getClockSource()) {
			component.setSource(status.getClockSource());
			changes = true;
		}

		if (component.getServoState() != status.getServoState()) {
			component.setServoState(status.getServoState());
			changes = true;
		}

		if (component.getMuteFlags() != status.getMuteState()) {
			component.setMuteFlags(status.getMuteState());
			changes = true;
		}

		if (component.getWordClockState() != status.getWordClockState()) {
			component.setWordClockState(status.getWordClockState());
			changes = true;
		}

		if (component.isPreferred() != status.isPreferred()) {
			component.setPreferred(status.isPreferred());
			changes = true;
		}
		if (component.isPreferredLocked() != status.isPreferredLocked()) {
			component.setPreferredLocked(status.isPreferredLocked());
			changes = true;
		}

		if (component.getStratum() != status.getStratum()) {
			component.setStratum(status.getStratum());
			changes = true;
		}

		if (component.getDrift() != status.getDrift()) {
			component.setDrift(status.getDrift());
			changes = true;
		}

		if (component.getMaxDrift() != status.getMaxDrift()) {
			component.setMaxDrift(status.getMaxDrift());
			changes = true;
		}

		if (component.getPriorityMapping() != status.getPriorityMapping()) {
			component.setPriorityMapping(status.getPriorityMapping());
			changes = true;
		}
		if (component.isPriorityDantenessEnabled() != status.isDantenessEnabled()) {
			component.setPriorityDantenessEnabled(status.isDantenessEnabled());
			changes = true;
		}

		// A missing subdomain name is stored as "_DFLT". A status without a name and one naming
		// "_DFLT" therefore store the same value and cause no change when they alternate.
		String subdomainName = status.getSubdomainName();
		if (subdomainName == null) {
			subdomainName = "_DFLT";
		}
		if (!SafeEquals.safeEquals(component.getSubdomainName(), subdomainName)) {
			component.setSubdomainName(subdomainName);
			changes = true;
		}

		// Each of the three identifiers is stored as a new Uuid built from the status value and is
		// cleared when the status has none. A change in either direction sets the flag.
		Uuid uuid = component.getUuid();
		if (status.getUuid() != null) {
			if (uuid == null || !uuid.equals(status.getUuid())) {
				component.setUuid(new Uuid(status.getUuid()));
				changes = true;
			}
		}
		else if (uuid != null) {
			component.setUuid(null);
			changes = true;
		}

		Uuid masterUuid = component.getMasterUuid();
		if (status.getMasterUuid() != null) {
			if (masterUuid == null || !masterUuid.equals(status.getMasterUuid())) {
				component.setMasterUuid(new Uuid(status.getMasterUuid()));
				changes = true;
			}
		}
		else if (masterUuid != null) {
			component.setMasterUuid(null);
			changes = true;
		}

		Uuid grandmasterUuid = component.getGrandmasterUuid();
		if (status.getGrandmasterUuid() != null) {
			if (grandmasterUuid == null || !grandmasterUuid.equals(status.getGrandmasterUuid())) {
				component.setGrandmasterUuid(new Uuid(status.getGrandmasterUuid()));
				changes = true;
			}
		}
		else if (grandmasterUuid != null) {
			component.setGrandmasterUuid(null);
			changes = true;
		}

		final List<IClock.IPort> oldPorts = component.getPorts();
		// The base port list is sized by numPorts, and only the state of each port is taken from
		// the status.
		final List<IClock.IPort> newPorts = resizeList(oldPorts, status.numPorts(), () -> new Port());
		for (int i = 0; i < newPorts.size(); i++) {
			final PortStatus portStatus = status.portAtIndex(i);
			Port elem = (Port) newPorts.get(i);
			if (elem.getState() != portStatus.getState()) {
				elem.setState(portStatus.getState());
				changes = true;
			}
		}
		if (oldPorts != newPorts) {
			component.setPorts(newPorts);
			changes = true;
		}

		final List<PortStatusExt2> updatePortsExt2 = status.getPortStatusesExt2();
		final List<IClock.IPortExt2> oldPortsExt2 = component.getPortsExt2();
		// These lists are sized from the status's ext2 and ext3 lists rather than from numPorts.
		// Their lengths can therefore differ from the base port list.
		final List<IClock.IPortExt2> newPortsEx2 = resizeList(oldPortsExt2, updatePortsExt2.size(), () -> new PortExt2());
		// This is the starting value for the clock-wide unicast flag. It is false when the
		// component already reports per-port unicast delay requests and the status's global flag
		// otherwise. A port whose udelayReq differs from the stored value sets it to true in the
		// loop below.
		boolean unicastDelayRequests = component.hasPerPortUnicastDelayRequests() ? false : status.isUnicastDelayRequests();
		for (int i = 0; i < newPortsEx2.size(); i++) {
			final PortStatusExt2 portsExt2status = updatePortsExt2.get(i);
			PortExt2 elem = (PortExt2) newPortsEx2.get(i);
			if (elem.getPortId() != portsExt2status.getPortId()) {
				elem.setPortId(portsExt2status.getPortId());
				changes = true;
			}
			if (elem.getPtpVersion() != portsExt2status.getPtpVersion()) {
				elem.setPtpVersion(portsExt2status.getPtpVersion());
				changes = true;
			}
			if (elem.getPathType() != portsExt2status.getPathType()) {
				elem.setPathType(portsExt2status.getPathType());
				changes = true;
			}
			if (elem.getLinkDown() != portsExt2status.getLinkDown()) {
				elem.setLinkDown(portsExt2status.getLinkDown());
				changes = true;
			}
			if (elem.getUserDisabled() != portsExt2status.getUserDisabled()) {
				elem.setUserDisabled(portsExt2status.getUserDisabled());
				changes = true;
			}
			// Example: with per-port support and one port changing udelayReq from 0 to 1,
			// unicastDelayRequests ends up true and is stored at the check further down.
			if (elem.getUdelayReq() != portsExt2status.getUdelayReq()) {
				elem.setUdelayReq(portsExt2status.getUdelayReq());
				unicastDelayRequests = true;
				changes = true;
			}
			if (elem.getState() != portsExt2status.getState()) {
				elem.setState(portsExt2status.getState());
				changes = true;
			}
		}
		if (newPortsEx2 != oldPortsExt2) {
			component.setPortsExt2(newPortsEx2);
			changes = true;
		}

		final List<PortStatusExt3> updatePortsExt3 = status.getPortStatusesExt3();
		final List<IClock.IPortExt3> oldPortsExt3 = component.getPortsExt3();
		final List<IClock.IPortExt3> newPortsEx3 = resizeList(oldPortsExt3, updatePortsExt3.size(), () -> new PortExt3());
		for (int i = 0; i < newPortsEx3.size(); i++) {
			final PortStatusExt3 portsExt3status = updatePortsExt3.get(i);
			PortExt3 elem = (PortExt3) newPortsEx3.get(i);
			if (elem.getNetworkIndex() != portsExt3status.getNetworkIndex()) {
				elem.setNetworkIndex(portsExt3status.getNetworkIndex());
				changes = true;
			}
			if (elem.getV2SyncInterval() != portsExt3status.getV2SyncInterval()) {
				elem.setV2SyncInterval(portsExt3status.getV2SyncInterval());
				changes = true;
			}
			if (elem.getV2AnnounceInterval() != portsExt3status.getV2AnnounceInterval()) {
				elem.setV2AnnounceInterval(portsExt3status.getV2AnnounceInterval());
				changes = true;
			}
			if (elem.getV2MulticastTtl() != portsExt3status.getV2MulticastTtl()) {
				elem.setV2MulticastTtl(portsExt3status.getV2MulticastTtl());
				changes = true;
			}
		}
		if (newPortsEx3 != oldPortsExt3) {
			component.setPortsExt3(newPortsEx3);
			changes = true;
		}

		// The unicast flag is compared only after the ext2 loop, because that loop can raise it.
		if (component.getV2DomainNumber() != status.getV2DomainNumber()) {
			component.setV2DomainNumber(status.getV2DomainNumber());
			changes = true;
		}

		if (component.isUnicastDelayRequests() != unicastDelayRequests) {
			component.setUnicastDelayRequests(unicastDelayRequests);
			changes = true;
		}

		if (component.getV2Dscp() != status.getV2Dscp()) {
			component.setV2Dscp(status.getV2Dscp());
			changes = true;
		}

		if (component.getV2Priority1() != status.getV2Priority1()) {
			component.setV2Priority1(status.getV2Priority1());
			changes = true;
		}

		if (component.getV2Priority2() != status.getV2Priority2()) {
			component.setV2Priority2(status.getV2Priority2());
			changes = true;
		}
		if (component.isFollowerOnly() != status.isFollowerOnly()) {
			component.setFollowerOnly(status.isFollowerOnly());
			changes = true;
		}


		return changes;
	}

	/**
	 * A Guppy clock monitoring message carries only drift, so only that field of slot 2 is
	 * touched. Every other clock field keeps the value from the last clocking status.
	 */
	private boolean updateClockMonitoringMessage(GuppyClockMonitoringMessage clock) {
		Clock component = (Clock) mComponents[2];
		boolean changes = false;

		if (component.getDrift() != clock.getDrift()) {
			component.setDrift(clock.getDrift());
			changes = true;
		}

		return changes;
	}

	/**
	 * Syncs the subdomain name, then hands the mode, values, flags and available list to
	 * updateUint32Component on slot 7.
	 */
	private boolean updateSampleRatePullUpComponent(SampleRatePullupStatus status) {
		SampleRatePullup component = (SampleRatePullup) mComponents[7];
		boolean changes = false;

		if (!SafeEquals.safeEquals(component.getSubdomainName(), status.getSubdomainName())) {
			component.setSubdomainName(status.getSubdomainName());
			changes = true;
		}

		if (updateUint32Component(7, status)) {
			changes = true;
		}

		return changes;
	}

	/**
	 * Keeps one InterfaceStats per reported interface in slot 4. Replacing the array when its
	 * length differs discards every stored entry along with its start counters. Otherwise the
	 * entries are updated in place.
	 */
	private boolean updateIfStatisticsIfStatsStatus(IfStatsStatus status) {
		InterfacesStats component = (InterfacesStats) mComponents[4];
		boolean changes = false;

		IInterfacesStats.IInterfaceStats interfaces[] = component.getInterfaces();

		// Example: stored stats for 2 interfaces and a status for 3 give a new array of three
		// nulls, so all three entries are rebuilt as new below.
		if (interfaces == null || interfaces.length != status.numIfStats()) {
			interfaces = new IInterfacesStats.IInterfaceStats[status.numIfStats()];
			component.setInterfaces(interfaces);
			changes = true;
		}

		for (int i = 0; i < interfaces.length; i++) {
			boolean newInterface = false;

			final IfStats ifStat = status.ifStatsAtIndex(i);

			if (interfaces[i] == null) {
				interfaces[i] = new InterfaceStats();
				newInterface = true;
				changes = true;
			}

			final InterfaceStats interfaceStats = (InterfaceStats) interfaces[i];

			if (interfaceStats.getTxUtilisation() != ifStat.getTxUtilisation()) {
				interfaceStats.setTxUtilisation(ifStat.getTxUtilisation());
				changes = true;
			}

			if (interfaceStats.getRxUtilisation() != ifStat.getRxUtilisation()) {
				interfaceStats.setRxUtilisation(ifStat.getRxUtilisation());
				changes = true;
			}

			if (interfaceStats.getTxErrors() != ifStat.getTxErrors()) {
				interfaceStats.setTxErrors(ifStat.getTxErrors());
				changes = true;
			}

			if (interfaceStats.getRxErrors() != ifStat.getRxErrors()) {
				interfaceStats.setRxErrors(ifStat.getRxErrors());
				changes = true;
			}

			// A new entry records the first error counts it sees as its start values. For an
			// existing entry the start value is pulled down whenever a counter falls below it.
			// Example: a start of 50 and a new error count of 3 moves the start to 3.
			if (newInterface) {
				interfaceStats.setStartTxErrors(ifStat.getTxErrors());
				interfaceStats.setStartRxErrors(ifStat.getRxErrors());
			}
			else {
				if (interfaceStats.getStartTxErrors() > interfaceStats.getTxErrors()) {
					interfaceStats.setStartTxErrors(interfaceStats.getTxErrors());
					changes = true;
				}

				if (interfaceStats.getStartRxErrors() > interfaceStats.getRxErrors()) {
					interfaceStats.setStartRxErrors(interfaceStats.getRxErrors());
					changes = true;
				}
			}

		}

		return changes;
	}

	/**
	 * Applies the same logic as updateIfStatisticsIfStatsStatus to the Guppy statistics message,
	 * writing into the same slot 4. If the two sources report different interface counts, each one
	 * replaces the array and resets the start counters.
	 */
	private boolean updateIfStatisticsMonitoringMessage(GuppyIfstatsMonitoringMessage ifstats) {
		InterfacesStats component = (InterfacesStats) mComponents[4];
		boolean changes = false;

		IInterfacesStats.IInterfaceStats interfaces[] = component.getInterfaces();

		if (interfaces == null || interfaces.length != ifstats.numInterfaces()) {
			interfaces = new IInterfacesStats.IInterfaceStats[ifstats.numInterfaces()];
			component.setInterfaces(interfaces);
			changes = true;
		}

		for (int i = 0; i < interfaces.length; i++) {
			boolean newInterface = false;

			final GuppyInterfaceStatistics ifStat = ifstats.interfactStatisticsAtIndex(i);

			if (interfaces[i] == null) {
				interfaces[i] = new InterfaceStats();
				newInterface = true;
				changes = true;
			}

			final InterfaceStats interfaceStats = (InterfaceStats) interfaces[i];

			if (interfaceStats.getTxUtilisation() != ifStat.getTxUtilisation()) {
				interfaceStats.setTxUtilisation(ifStat.getTxUtilisation());
				changes = true;
			}

			if (interfaceStats.getRxUtilisation() != ifStat.getRxUtilisation()) {
				interfaceStats.setRxUtilisation(ifStat.getRxUtilisation());
				changes = true;
			}

			if (interfaceStats.getTxErrors() != ifStat.getTxErrors()) {
				interfaceStats.setTxErrors(ifStat.getTxErrors());
				changes = true;
			}

			if (interfaceStats.getRxErrors() != ifStat.getRxErrors()) {
				interfaceStats.setRxErrors(ifStat.getRxErrors());
				changes = true;
			}

			if (newInterface) {
				interfaceStats.setStartTxErrors(ifStat.getTxErrors());
				interfaceStats.setStartRxErrors(ifStat.getRxErrors());
			}
			else {
				if (interfaceStats.getStartTxErrors() > interfaceStats.getTxErrors()) {
					interfaceStats.setStartTxErrors(interfaceStats.getTxErrors());
					changes = true;
				}

				if (interfaceStats.getStartRxErrors() > interfaceStats.getRxErrors()) {
					interfaceStats.setStartRxErrors(interfaceStats.getRxErrors());
					changes = true;
				}
			}

		}

		return changes;
	}

	/**
	 * Syncs slot 5 field by field and reports whether any of the four fields differed.
	 */
	private boolean updateEdkBoardStatus(EdkBoardStatus status) {
		EdkBoard component = (EdkBoard) mComponents[5];
		boolean changes = false;

		if (component.getModel() != status.getModel()) {
			component.setModel(status.getModel());
			changes = true;
		}
		if (component.getOutputPadding() != status.getOutputPadding()) {
			component.setOutputPadding(status.getOutputPadding());
			changes = true;
		}
		if (component.getDigitalInput() != status.getDigitalInput()) {
			component.setDigitalInput(status.getDigitalInput());
			changes = true;
		}
		if (component.isSrcSynchronous() != status.isSrcSynchronous()) {
			component.setSrcSynchronous(status.isSrcSynchronous());
			changes = true;
		}

		return changes;
	}

	/**
	 * Syncs slot 8. Ids here are built with Id64.create, while updateVersions uses the Id64
	 * constructor.
	 */
	private boolean updateManfVersionsStatus(ManufacturerVersionsStatus status) {
		ManufacturerVersions component = (ManufacturerVersions) mComponents[8];
		boolean changes = false;

		final Id64 manufacturerId = Id64.create(status.getManufacturerId());
		if (!SafeEquals.safeEquals(component.getManufacturerId(), manufacturerId)) {
			component.setManufacturerId(manufacturerId);
			changes = true;
		}

		if (!SafeEquals.safeEquals(component.getManufacturerName(), status.getManufacturerName())) {
			component.setManufacturerName(status.getManufacturerName());
			changes = true;
		}

		final Id64 modelId = Id64.create(status.getModelId());
		if (!SafeEquals.safeEquals(component.getModelId(), modelId)) {
			component.setModelId(modelId);
			changes = true;
		}

		if (!SafeEquals.safeEquals(component.getModelName(), status.getModelName())) {
			component.setModelName(status.getModelName());
			changes = true;
		}

		if (!SafeEquals.safeEquals(component.getModelVersion(), status.getModelVersion())) {
			component.setModelVersion(status.getModelVersion());
			changes = true;
		}

		if (!SafeEquals.safeEquals(component.getModelVersionFriendlyString(), status.getModelVersionString())) {
			component.setModelVersionFriendlyString(status.getModelVersionString());
			changes = true;
		}

		if (!SafeEquals.safeEquals(component.getSoftwareVersion(), status.getSoftwareVersion())) {
			component.setSoftwareVersion(status.getSoftwareVersion());
			changes = true;
		}

		if (!SafeEquals.safeEquals(component.getFirmwareVersion(), status.getFirmwareVersion())) {
			component.setFirmwareVersion(status.getFirmwareVersion());
			changes = true;
		}

		// A null serial, or one for which isNonZero is false, is stored as null. Reporting such a
		// serial therefore clears any stored one.
		Id64 serialNumber = Id64.create(status.getSerialNumber());
		serialNumber = serialNumber != null && serialNumber.isNonZero() ? serialNumber : null;
		if (!SafeEquals.safeEquals(component.getSerialNumber(), serialNumber)) {
			component.setSerialNumber(serialNumber);
			changes = true;
		}

		if (component.getCapabilities() != status.getCapabilities()) {
			component.setCapabilities(status.getCapabilities());
			changes = true;
		}

		return changes;
	}

	/**
	 * Syncs slot 9: the scalar VLAN fields first, then one SwitchVlanConfig per incoming config,
	 * each holding a port-mask array.
	 */
	private boolean updateSwitchVlanStatus(SwitchVlanStatus status) {
		SwitchVlan component = (SwitchVlan) mComponents[9];
		boolean changes = false;

		if (component.getCurrentId() != status.getCurrentId()) {
			component.setCurrentId(status.getCurrentId());
			changes = true;
		}
		if (component.getRebootId() != status.getRebootId()) {
			component.setRebootId(status.getRebootId());
			changes = true;
		}
		if (component.getPortsMask() != status.getPortsMask()) {
			component.setPortsMask(status.getPortsMask());
			changes = true;
		}
		if (component.getMaxVlans() != status.getMaxVlans()) {
			component.setMaxVlans(status.getMaxVlans());
			changes = true;
		}

		ISwitchVlan.ISwitchVlanConfig[] configs = component.getConfigs();
		// The array is rebuilt when the component's numConfigs differs from the status count. All
		// entries start null and are created below.
		if (configs == null || component.numConfigs() != status.numConfigs()) {
			configs = new SwitchVlanConfig[status.numConfigs()];
			component.setConfigs(configs);
			changes = true;
		}

		for (int i = 0; i < configs.length; i++) {
			SwitchVlanConfig newConfig = (SwitchVlanConfig) configs[i];

			if (newConfig == null) {
				newConfig = new SwitchVlanConfig();
				configs[i] = newConfig;
				changes = true;
			}

			final com.quavetor.conmon.quavetor.SwitchVlanConfig config = status.configAtIndex(i);

			if (newConfig.getId() != config.getId()) {
				newConfig.setId(config.getId());
				changes = true;
			}

			if (!SafeEquals.safeEquals(newConfig.getName(), config.getName())) {
				newConfig.setName(config.getName());
				changes = true;
			}

			long[] portMasks = newConfig.getPortMasks();
			// Each mask array is sized by the component's maxVlans, which is updated above before
			// this loop. A change in maxVlans therefore resizes every config's masks on the same
			// message. Example: going from 4 to 8 replaces each 4-long array with a zeroed 8-long
			// one, and then all 8 entries are read from portMaskAtIndex.
			if (portMasks == null || portMasks.length != component.getMaxVlans()) {
				portMasks = new long[component.getMaxVlans()];
				newConfig.setPortMasks(portMasks);
				changes = true;
			}

			for (int y = 0; y < portMasks.length; y++) {
				if (portMasks[y] != config.portMaskAtIndex(y)) {
					portMasks[y] = config.portMaskAtIndex(y);
					changes = true;
				}
			}

		}

		return changes;
	}

	/**
	 * Syncs the two bridge-mode fields of slot 10.
	 */
	private boolean updateHaRemoteStatus(HaRemoteStatus status) {
		HaRemote component = (HaRemote) mComponents[10];
		boolean changes = false;

		if (component.getSupportedBridgeModes() != status.getSupportedBridgeModes()) {
			component.setSupportedBridgeModes(status.getSupportedBridgeModes());
			changes = true;
		}

		if (component.getBridgeMode() != status.getBridgeMode()) {
			component.setBridgeMode(status.getBridgeMode());
			changes = true;
		}

		return changes;
	}

	/**
	 * Syncs slot 18: three flags, then the list of visible device ids. The list is rebuilt at the
	 * new length when the visible-device count changes.
	 */
	private boolean updateLockStatus(MillauLockStatus status) {
		LockStatus component = (LockStatus) mComponents[18];
		boolean changes = false;

		if (component.isLocked() != status.isLocked()) {
			component.setLocked(status.isLocked());
			changes = true;
		}

		if (component.isEnrolled() != status.isEnrolled()) {
			component.setEnrolled(status.isEnrolled());
			changes = true;
		}

		if (component.canResetStatus() != status.canResetStatus()) {
			component.setCanResetStatus(status.canResetStatus());
			changes = true;
		}

		Eui64[] deviceIds = component.getDeviceIds();

		if (deviceIds == null || deviceIds.length != status.numVisibleDevices()) {
			deviceIds = new Eui64[status.numVisibleDevices()];
			component.setDeviceIds(deviceIds);
			changes = true;
		}

		for (int i = 0; i < deviceIds.length; i++) {
			final Eui64 deviceId = status.deviceIdAtIndex(i);
			// An empty entry gets a new Eui64 copy of the incoming id, while a stored id that
			// differs is replaced by the incoming object itself. After the copy, the equals check
			// below finds them equal.
			if (deviceIds[i] == null) {
				deviceIds[i] = new Eui64(deviceId);
				changes = true;
			}

			if (!deviceIds[i].equals(deviceId)) {
				deviceIds[i] = deviceId;
				changes = true;
			}
		}

		return changes;
	}

	private boolean updateClearConfigStatus(ClearConfigStatus status) {
		ClearConfig component = (ClearConfig) mComponents[12];
		boolean changes = false;

		if (component.getSupportedModes() != status.getSupportedModes()) {
			component.setSupportedModes(status.getSupportedModes());
			changes = true;
		}

		return changes;
	}

	/**
	 * Syncs slot 19 with the status's parameter objects. The array is reallocated when the
	 * parameter count changes.
	 */
	private boolean updateCodecStatus(CodecStatus codecStatus) {
		Codec component = (Codec) mComponents[19];
		boolean changes = false;

		CodecStatusParams[] paramsArr = component.getParamsArr();
		if (paramsArr == null || paramsArr.length != codecStatus.getNumOfParams()) {
			paramsArr = new CodecStatusParams[codecStatus.getNumOfParams()];
			component.setParamsArr(paramsArr);
			changes = true;
		}

		CodecStatusParams curParams = null;

		for (int i = 0; i < paramsArr.length; i++) {
			curParams = codecStatus.getAvailableParamAtIndex(i);
			// Compares by reference, so the status's own CodecStatusParams objects are stored. A
			// different object counts as a change even when its content is equal.
			if (paramsArr[i] != curParams) {
				paramsArr[i] = curParams;
				changes = true;
			}
		}

		return changes;
	}

	/**
	 * Syncs the AES67 flags and info flags of slot 14.
	 */
	private boolean updateInterop(Aes67Status status) {
		InteropStatus component = (InteropStatus) mComponents[14];
		boolean changes = false;

		if (component.isAes67Enabled() != status.getAes67ModeIsEnabled()) {
			component.setAes67Enabled(status.getAes67ModeIsEnabled());
			changes = true;
		}

		if (component.isAes67EnabledOnReboot() != status.getAes67ModeIsEnabledOnReboot()) {
			component.setAes67EnabledOnReboot(status.getAes67ModeIsEnabledOnReboot());
			changes = true;
		}

		if (component.isCanSetRtpEnabled() != status.getCanSetRtpEnabled()) {
			component.setCanSetRtpEnabled(status.getCanSetRtpEnabled());
			changes = true;
		}

		if (component.getInfoFlags() != status.getInfoFlags()) {
			component.setInfoFlags(status.getInfoFlags());
			changes = true;
		}

		return changes;
	}

	/**
	 * Syncs the three version numbers of slot 15 from an Avid card status.
	 */
	private boolean updateAvidDanteStatus(CardStatus status) {
		AvidCardStatus component = (AvidCardStatus) mComponents[15];
		boolean changes = false;

		if (component.getAppVersion() != status.getAppVersion()) {
			component.setAppVersion(status.getAppVersion());
			changes = true;
		}

		if (component.getFPGAVersion() != status.getFpgaVersion()) {
			component.setFPGAVersion(status.getFpgaVersion());
			changes = true;
		}

		if (component.getBoardVersion() != status.getBoardVersion()) {
			component.setBoardVersion(status.getBoardVersion());
			changes = true;
		}

		return changes;
	}

	/**
	 * Syncs sample rate and mute status of slot 16.
	 */
	private boolean updateAvidRackStatus(RackStatus status) {
		AvidRackStatus component = (AvidRackStatus) mComponents[16];
		boolean changes = false;

		if (component.getSrate() != status.getSRate()) {
			component.setSrate(status.getSRate());
			changes = true;
		}

		if (component.getMuteStatus() != status.getMuteStatus()) {
			component.setMuteStatus(status.getMuteStatus());
			changes = true;
		}

		return changes;
	}

	/**
	 * Syncs the three card configuration values of slot 17.
	 */
	private boolean updateAvidDanteConfig(DanteCardStatus status) {
		AvidDanteConfig component = (AvidDanteConfig) mComponents[17];
		boolean changes = false;

		if (component.getCardConfigStatus() != status.getCardConfigStatus()) {
			component.setCardConfigStatus(status.getCardConfigStatus());
			changes = true;
		}

		if (component.getCardSrcBypass() != status.getCardSrcBypass()) {
			component.setCardSrcBypass(status.getCardSrcBypass());
			changes = true;
		}

		if (component.getCardIdentity() != status.getCardIdentity()) {
			component.setCardIdentity(status.getCardIdentity());
			changes = true;
		}

		return changes;
	}

	// Returns listIn when it already has the requested size, otherwise a new list
	// keeping the common leading elements and padded with supplied ones.
	private <T, U> List<T> resizeList(List<T> listIn, int size, Supplier<T> supplier) {
		// Callers detect a resize by comparing the returned list with the input by identity. Kept
		// elements are shared, not copied. Example: a list of 3 resized to 5 keeps the first 3 and
		// appends 2 new elements from supplier, and resized to 1 keeps only the first.
		if (listIn.size() != size) {
			final ArrayList<T> array = new ArrayList<T>(size);
			final int commonElemCount = Math.min(listIn.size(), size);
			for (int i = 0; i < commonElemCount; i++) {
				array.add(listIn.get(i));
			}

			// Runs only when growing, because commonElemCount equals size when the list shrinks.
			for (int i = commonElemCount; i < size; i++) {
				array.add(supplier.get());
			}
			return array;
		}
		else {
			return listIn;
		}
	}
}
