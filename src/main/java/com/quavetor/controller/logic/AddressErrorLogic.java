/*
 * Flags address errors on Dante devices by comparing each device's resolved router addresses and
 * its self-reported interface addresses. The comparison is made against the local Dante interfaces
 * named in the CMM client's current configuration, and against the other local network interfaces.
 * Device-model events from the inner observer and CMM state changes both lead to
 * checkAddresses(IDevice), which builds the local interface arrays once and then checks one device
 * or, given null, every observed device. For each device the resolved-address checks run first,
 * and the queried-address checks run only if those find nothing. The single result, or null, is
 * stored in the shared DefaultIssues under a key built from the device name. When there is no
 * usable CMM configuration, or no configured interface matches a local one, the whole issue store
 * is reset instead.
 */
package com.quavetor.controller.logic;

import com.quavetor.client.IAsyncComms;
import com.quavetor.cmm.CmmConfig;
import com.quavetor.cmm.CmmInterface;
import com.quavetor.cmm.CmmState;
import com.quavetor.cmm.ICmmClient;
import com.quavetor.cmm.ICmmClientListener;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AbstractDevicesObserver;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.logic.AbstractLogic;
import com.quavetor.dante.logic.RequestHandler;
import com.quavetor.health.DefaultIssues;
import com.quavetor.health.DeviceIssueAddressError;
import com.quavetor.health.DeviceIssueKey;
import com.quavetor.health.DeviceIssuesNotifier;
import com.quavetor.health.IDeviceIssueConstants;
import com.quavetor.health.IIssue;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.net.NetworkInterface;
import com.quavetor.router.model.IRouterModel;

import java.util.Arrays;
import java.util.List;

/**
 * Registered as a CMM client listener by setCmmClient, so every CMM state change rechecks the
 * whole network.
 */
public class AddressErrorLogic extends AbstractLogic implements ICmmClientListener, IDanteConstants, IConmonConstants, IDeviceIssueConstants {

	// models
	private ICmmClient mCmmClient;
	/**
	 * Application-wide issue store obtained from getApplication(); entries are written here keyed
	 * by device name and index 0.
	 */
	private DefaultIssues mIssues;
	
	// observer and notifiers
	private DevicesObserver mDevicesObserver;
	/**
	 * Created in the constructor and added as an observer of mIssues, so changes written to the
	 * store reach it.
	 */
	private DeviceIssuesNotifier mIssuesNotifier;
	
	/**
	 * Rechecks only the device behind an event, whenever one of its observed feature models or
	 * components is added, updated or removed, or its router address changes.
	 */
	class DevicesObserver extends AbstractDevicesObserver {
		
		public DevicesObserver(IDevices devices) {
			observeFeatureModel(0);
			observeComponent(1, 1);
			setDevices(devices);
		}

		@Override
		public void onComponentAdded(IFeatureModel featureModel, int component) {
			super.onComponentAdded(featureModel, component);
			checkAddresses(featureModel.getDevice());
		}

		@Override
		public void onComponentUpdated(IFeatureModel featureModel, int component) {
			super.onComponentUpdated(featureModel, component);
			checkAddresses(featureModel.getDevice());
		}

		@Override
		public void onComponentRemoved(IFeatureModel featureModel, int component) {
			super.onComponentRemoved(featureModel, component);
			checkAddresses(featureModel.getDevice());
		}

		@Override
		public void onRouterAddressChanged(IRouterModel routerModel) {
			super.onRouterAddressChanged(routerModel);
			checkAddresses(routerModel.getDevice());
		}

		@Override
		protected void onFeatureModelAdded(IFeatureModel featureModel) {
			super.onFeatureModelAdded(featureModel);
			checkAddresses(featureModel.getDevice());
		}

		@Override
		protected void onFeatureModelRemoved(IDevice device, int feature) {
			super.onFeatureModelRemoved(device, feature);
			// The device is passed in directly because the removed feature model can no longer
			// supply it.
			checkAddresses(device);
		}

		@Override
		protected void updateFeatureModel(IFeatureModel feature,
				IFeatureModel.IUpdate arg) {
			// Only "address" updates on feature 0 trigger a recheck, and it runs before the
			// superclass handles the update; every other update goes straight to the superclass.
			if (feature.getFeature() == 0) {
				IFeatureModel.IUpdate update = arg;
				if ("address".equals(update.getType())) {
					checkAddresses(feature.getDevice());
				}
			}

			super.updateFeatureModel(feature, arg);
		}
	}
	
	public AddressErrorLogic(AbstractLogic parent, IDevices devices) {
		super(parent, "AddressErrorLogic");
		
		mDevicesObserver = new DevicesObserver(devices);
		
		mIssues = getApplication().getDefaultIssues();
		mIssuesNotifier = new DeviceIssuesNotifier(getApplication(), 0);
		mIssues.addObserver(mIssuesNotifier);
	}
	
	/**
	 * Detaches from the previous client before attaching to the new one, so only one client drives
	 * rechecks. Passing null just detaches, and the full recheck that follows then resets the
	 * issue store because getCmmInterfaces returns null.
	 */
	public void setCmmClient(ICmmClient client) {
		
		if (mCmmClient != null) {
			mCmmClient.removeCmmClientListener(this);
		}

		mCmmClient = client;
		
		if (mCmmClient != null) {
			mCmmClient.addCmmClientListener(this);
		}
		
		checkAddresses(null);
	}
	
	/**
	 * Walks the router model's resolved socket addresses in order and returns the first error
	 * found. Returns null when the device has no router model, has no addresses, or none of them
	 * triggers an error. A resolved address at index j is compared with the Dante interface at
	 * index i only when i == j. Only the first two Dante interfaces are looked at, so at most two
	 * resolved addresses can be matched in the first two passes.
	 */
	public IIssue checkResolvedAddress(IDevice device, NetworkInterface[] danteInterfaces, NetworkInterface[] allInterfaces) {
		
		IRouterModel routerModel = (IRouterModel)device.getModel(FEATURE_ROUTER);

		if (routerModel == null) {
			return null;
		}
			
		IpSocketAddress[] resolvedSocketAddresses = routerModel.getAddresses();

		if (resolvedSocketAddresses == null) {
			return null;
		}
		
		IpAddress zeroAddress = new IpAddress(new int[] { 0, 0, 0, 0 });
		IpAddress localHost = new IpAddress(new int[] { 127, 0, 0, 1 });
		for (int j = 0; j < resolvedSocketAddresses.length; j++) {
			IpAddress resolvedAddress = resolvedSocketAddresses[j].getHost();
			
			if (resolvedAddress.equals(zeroAddress) || resolvedAddress.equals(localHost)) {
				continue;
			}		
		
			//first check for link local address match
			if (resolvedAddress != null) {
				for (int i = 0; i < Math.min(2, danteInterfaces.length); i++) {
					if (danteInterfaces[i] == null)  {
						continue;
					}
					
					// Issue kind 0 is raised when the resolved address is in the invalid
					// link-local range for its own index. Its final argument is false when the
					// local Dante interface at that index is also invalid link-local, and true
					// otherwise.
					if (DeviceUtils.isInvalidLinkLocal(resolvedAddress, i) && i == j) {
						//error: IP address in link local subnet range
						
						// Do we need a second error message if current interface's address is also LL?
						boolean isConfiguredInterfaceInvalid = false;
						
						if (DeviceUtils.isInvalidLinkLocal(danteInterfaces[i].getIpAddress(), i)) {
							isConfiguredInterfaceInvalid = true;
						}
						
						List<Object> args = Arrays.asList(
								new Object[] {resolvedAddress, 
										NETWORK_NAMES[i], 							
										LINKLOCAL_SUBNETS[i],
										LINKLOCAL_MASKS[i]
										
								});
						return (IIssue)new DeviceIssueAddressError(routerModel.getDevice(), 0,
								null,
								args, !isConfiguredInterfaceInvalid); 
					}
				}
			}	
			
			// This pass only considers Dante interfaces that have an address and a netmask, have
			// link up, and are not themselves invalid link-local.
			for (int i = 0; i < Math.min(2, danteInterfaces.length); i++) {
				if (danteInterfaces[i] == null) {
					continue;
				}

				if (danteInterfaces[i].getIpAddress() == null) {
					continue;
				}

				if (!danteInterfaces[i].isLinkUp()) {
					continue;
				}

				if (danteInterfaces[i].getNetmask() == null) {
					continue;
				}
				
				if (DeviceUtils.isInvalidLinkLocal(danteInterfaces[i].getIpAddress(), i)) {
					continue;
				}

				// Three exclusive cases depend on whether the local and the resolved address lie
				// in the link-local subnet for their index: neither gives kind 1, only the local
				// gives kind 6, only the resolved gives kind 7. Each is reported only when the
				// resolved address is outside the local interface's address/netmask subnet. When
				// both are link-local, this pass reports nothing.
				if (!danteInterfaces[i].getIpAddress().inSubnet(
						LINKLOCAL_SUBNETS[i], LINKLOCAL_MASKS[i]) && 
						!resolvedAddress.inSubnet(LINKLOCAL_SUBNETS[j], LINKLOCAL_MASKS[j]) &&
						i == j) {
					// both addresses are outside the link local range but not in the same subnet
					if (!resolvedAddress.inSubnet(
							danteInterfaces[i].getIpAddress(), 
							danteInterfaces[i].getNetmask())){

						List<Object> args = Arrays.asList(
								new Object[] {resolvedAddress, 
										NETWORK_NAMES[i], 							
										danteInterfaces[i].getName(), 
										danteInterfaces[i].getIpAddress(),
										danteInterfaces[i].getNetmask()});
						return (IIssue)new DeviceIssueAddressError(routerModel.getDevice(), 1, 
								danteInterfaces[i], 
								args);
					}
				} else if (danteInterfaces[i].getIpAddress().inSubnet(
						LINKLOCAL_SUBNETS[i], LINKLOCAL_MASKS[i]) &&
						!resolvedAddress.inSubnet(LINKLOCAL_SUBNETS[j], LINKLOCAL_MASKS[j]) &&
						i == j ) {
					if (!resolvedAddress.inSubnet(
							danteInterfaces[i].getIpAddress(), 
							danteInterfaces[i].getNetmask())){

						List<Object> args = Arrays.asList(
								new Object[] {resolvedAddress, 
										NETWORK_NAMES[i], 							
										danteInterfaces[i].getName(), 
										danteInterfaces[i].getIpAddress(),
										danteInterfaces[i].getNetmask()});

						return (IIssue)new DeviceIssueAddressError(routerModel.getDevice(), 6, 
								danteInterfaces[i],
								args);
					}
				} else if (!danteInterfaces[i].getIpAddress().inSubnet(
						LINKLOCAL_SUBNETS[i], LINKLOCAL_MASKS[i]) &&
						resolvedAddress.inSubnet(LINKLOCAL_SUBNETS[j], LINKLOCAL_MASKS[j]) && 
						i == j) {
					if (!resolvedAddress.inSubnet(
							danteInterfaces[i].getIpAddress(), 
							danteInterfaces[i].getNetmask())){
						List<Object> args = Arrays.asList(
								new Object[] {resolvedAddress, 
										NETWORK_NAMES[i], 							
										danteInterfaces[i].getName(), 
										danteInterfaces[i].getIpAddress(),
										danteInterfaces[i].getNetmask()});
						return (IIssue)new DeviceIssueAddressError(routerModel.getDevice(),
								7, 
								danteInterfaces[i], 
								args);

					}
				}
			}

			// Third pass: reports kind 2 with the offending interface when the resolved address
			// lies in the subnet of some other local interface. That interface must be up, not
			// loopback, not a Dante interface, and have a non-zero address and netmask.
			for (int i = 0; i < allInterfaces.length; i++) {
				NetworkInterface currInterface = allInterfaces[i];
				IpAddress currAddress = currInterface.getIpAddress();
				IpAddress currNetmask = currInterface.getNetmask();

				if (currInterface.isLoopback() ||
						!currAddress.isNonZero() ||
						!currNetmask.isNonZero()) {
					continue;
				}

				if (!currInterface.isLinkUp()) {
					continue;
				}

				boolean currInterfaceIsDanteInterface = isDanteInterface(currInterface, danteInterfaces);
				if (currInterfaceIsDanteInterface) { 
					// ignore dante interfaces 
					continue;
				}

				// An interface sharing a subnet with a Dante interface is excluded, so a second
				// adapter on a Dante network is not flagged.
				boolean currInterfaceMatchesDanteInterface = matchesDanteInterface(currInterface, danteInterfaces);

				if (!currInterfaceMatchesDanteInterface &&
						resolvedAddress != null && 
						resolvedAddress.inSubnet(currAddress, currNetmask)) {
					
					List<Object> args = Arrays.asList(
							new Object[] {resolvedAddress, 
									currInterface.getName(), 
									currAddress, 
									currNetmask});
					return (IIssue)new DeviceIssueAddressError(routerModel.getDevice(),
							2, 
							currInterface, 
							args);
				}
			}
			
		}
		
		return null;
	}
	
	/**
	 * Names are compared ignoring case. Null array entries are skipped, and a null argument yields
	 * false.
	 */
	private boolean isDanteInterface(NetworkInterface iface, NetworkInterface[] danteInterfaces) {
		if (iface == null || danteInterfaces == null) {
			return false;
		}

		for (int j = 0; j < danteInterfaces.length; j++) {
			NetworkInterface curr = danteInterfaces[j];
			if (curr != null && curr.getName().equalsIgnoreCase(iface.getName())) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Same search as isDanteInterface, but matching on equalSubnets instead of the name.
	 */
	private boolean matchesDanteInterface(NetworkInterface iface, NetworkInterface[] danteInterfaces) {
		if (iface == null || danteInterfaces == null) {
			return false;
		}

		for (int j = 0; j < danteInterfaces.length; j++) {
			NetworkInterface curr = danteInterfaces[j];
			if (curr != null && curr.equalSubnets(iface)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Uses the interface list the device reports through its conmon model, and returns null when
	 * the model or its interfaces component is absent. The first loop looks for a device
	 * interface, up and outside the link-local range, whose address falls in the subnet of a local
	 * Dante interface at a different index. Such a match gives kind 5 for device interface 0 and
	 * kind 4 for device interface 1. The second loop reports kind 3 for the first pair of up,
	 * non-zero device interfaces whose subnets overlap.
	 */
	public IIssue checkQueriedAddresses(IDevice device, NetworkInterface[] danteInterfaces) {
		IConmonModel model;
		IConmonModel.IInterfaces interfaces;
		IpAddress zeroAddress = new IpAddress(new int[] {0,0,0,0});

		model = (IConmonModel)device.getModel(FEATURE_CONMON);
		if (model == null) {
			return null;
		}

		interfaces = (IConmonModel.IInterfaces)model.componentAtIndex(COMPONENT_INTERFACES);
		if (interfaces == null) {
			return null;
		}

		// Check for queried interface overlap with current active Dante interface
		for (int i = 0; i < interfaces.numInterfaces(); i++) {
			IConmonModel.IInterfaces.IInterface iface = interfaces.interfaceAtIndex(i);

			if (iface.isUp()) {
				IpAddress address = iface.getAddresses().getIpAddress();

				if (!address.inSubnet(
						LINKLOCAL_SUBNETS[i], LINKLOCAL_MASKS[i])) {

					for (int j = 0; j < Math.min(2, danteInterfaces.length); j++) {
						NetworkInterface danteInterface = danteInterfaces[j];

						// A Dante interface passes when its link is up and its address is
						// non-zero. A null entry also passes this test, but the null check in the
						// next condition then stops it.
						if (danteInterface == null || 
								(danteInterface.isLinkUp() &&
										!danteInterface.getIpAddress().equals(zeroAddress))) {

							// The indices must differ. For example, device interface 1 sitting
							// inside the subnet of local Dante interface 0 yields kind 4.
							if (danteInterface != null &&
									i != j &&
									address.inSubnet(danteInterface.getIpAddress(), 
											danteInterface.getNetmask())) {

								List<Object> args = Arrays.asList(new Object[] {	
										NETWORK_NAMES[i], address,
										NETWORK_NAMES[j],
										danteInterface.getName(), 
										danteInterface.getIpAddress(),
										danteInterface.getNetmask()
								});

								if (i == 0) {

									return (IIssue)new DeviceIssueAddressError(model.getDevice(), 
											5, danteInterface, args);

								} else if (i == 1) {

									return (IIssue)new DeviceIssueAddressError(model.getDevice(), 
											4, danteInterface, args);
								}
							}
						} 
					}
				}
			}
		}

		// Check for queried interface overlap
		if (interfaces.numInterfaces() == 1) {
			// A lone interface has no partner to overlap with. With zero interfaces the pair loop
			// below would also run no iterations, since its bound becomes -1.
			return null;
		}

		// Each unordered pair is compared once, for example (0,1), (0,2), (1,2) for three
		// interfaces; the first overlapping pair wins.
		for (int i = 0; i < interfaces.numInterfaces()-1; i++) {
			IConmonModel.IInterfaces.IInterface iface1 = interfaces.interfaceAtIndex(i);
			IpAddress address1 = iface1.getAddresses().getIpAddress();
			IpAddress netmask1 = iface1.getAddresses().getNetmask();

			if (!iface1.isUp()) {
				continue;
			} 

			if (!address1.isNonZero()) {
				continue;
			}

			for (int j = i+1; j < interfaces.numInterfaces(); j++) {
				IConmonModel.IInterfaces.IInterface iface2 = interfaces.interfaceAtIndex(j);
				IpAddress address2 = iface2.getAddresses().getIpAddress();
				IpAddress netmask2 = iface2.getAddresses().getNetmask();

				
				if (!iface2.isUp()) { 
					continue;
				}

				if (!address2.isNonZero()) {
					continue;
				}
				
				if (IpAddress.overlaps(address1, netmask1, address2, netmask2)) {

					List<Object> args = Arrays.asList(new Object[] {
							NETWORK_NAMES[i], address1, netmask1,
							NETWORK_NAMES[j], address2, netmask2
					});

					return (IIssue)new DeviceIssueAddressError(model.getDevice(), 3, 
							null, args);
				}
			}
		}

		return null;
	}
	
	/**
	 * Returns the current configuration's interfaces only when the client exists and reports
	 * connection state 2, no configuration is pending, and the current configuration has at least
	 * one interface. Any other case returns null, and the caller then resets the issue store.
	 */
	private CmmInterface[] getCmmInterfaces() {
		if (mCmmClient == null || mCmmClient.getConnectionState() != 2) {
			return null;
		}
		
		CmmState state = mCmmClient.getSystemState();
		if (state == null || state.getPendingConfig() != null) {
			return null;
		}

		CmmConfig config = state.getCurrentConfig();
		if (config == null  || config.numInterfaces() == 0) {
			return null;
		}
							
		CmmInterface[] cmmInterfaces = new CmmInterface[config.numInterfaces()];
		
		for (int i = 0; i < config.numInterfaces(); i++) {
			cmmInterfaces[i] = config.interfaceAtIndex(i);
		}
		
		return cmmInterfaces;
	}

	/**
	 * A non-null issue from the resolved checks skips the queried checks. The stored value
	 * replaces whatever was held for this device, and null clears it.
	 */
	private void checkAddresses(IDevice device, NetworkInterface[] danteInterfaces, NetworkInterface[] allInterfaces) {
		IIssue issue = null;
		
		// Dante device resolved address errors
		issue = checkResolvedAddress(device, danteInterfaces, allInterfaces);
		if (issue == null) {
			// Dante device queried address errors
			issue = checkQueriedAddresses(device, danteInterfaces);
		}

		// Set error state for interface addresses
		mIssues.set(new DeviceIssueKey(device.getName(), 0), issue);
	}
	
	/**
	 * Maps each CMM interface name to a local NetworkInterface through the network interface
	 * manager. An entry stays null when the manager is missing or no local interface has that
	 * name. The result is the danteInterfaces array, with one slot per configured interface and in
	 * configuration order.
	 */
	private void checkAddresses(IDevice device) {
		CmmInterface[] cmmInterfaces = getCmmInterfaces();
		
		if (cmmInterfaces == null) {
			mIssues.reset();
			return;
		}
		
		NetworkInterface[] danteInterfaces = new NetworkInterface[cmmInterfaces.length];
		
		boolean areAllInterfacesNull = true;
		
		for (int j = 0; j < cmmInterfaces.length; j++) {
			// get NetworkInterface based on interface name of CMM interface
			if (getApplication().getNetworkInterfaceManager() != null) {
				danteInterfaces[j] = getApplication().getNetworkInterfaceManager().interfaceWithName(cmmInterfaces[j].getName());
			}
			if (danteInterfaces[j] != null) {
				areAllInterfacesNull = false;
			}
		}
		
		if (areAllInterfacesNull) {
			mIssues.reset();
			return;
		}
		
		NetworkInterface[] allInterfaces = null;
		
		if (getApplication().getNetworkInterfaceManager() != null) {
			allInterfaces = getApplication().getNetworkInterfaceManager().getNetworkInterfaces();
		}

		// Without the full interface list the method returns and leaves previously stored issues
		// in place, unlike the two reset branches above.
		if (allInterfaces == null) {
			return;
		}
		
		// check specific device
		if(device != null){
			checkAddresses(device, danteInterfaces, allInterfaces);
		}else{
			// check entire network
			IDevices devices = mDevicesObserver.getDevices();
			
			// With no specific device given, each observed device is checked against the same
			// interface arrays and gets its own stored result.
			for (int i = 0; i < devices.numDevices(); i++) {
				device = devices.deviceAtIndex(i);
	
				checkAddresses(device, danteInterfaces, allInterfaces);
			}
		}
	}
	
	@Override
	public void cmmOptionsChanged(ICmmClient client) {
	}

	@Override
	public void cmmStateChanged(ICmmClient client) {
		checkAddresses(null);
	}

	/**
	 * No child logics, request handlers or async comms are provided.
	 */
	@Override
	protected AbstractLogic[] getChildLogics() {
		return null;
	}

	@Override
	protected RequestHandler[] getRequestHandlers() {
		return null;
	}

	@Override
	protected IAsyncComms[] getAsyncComms() {
		return null;
	}
}
