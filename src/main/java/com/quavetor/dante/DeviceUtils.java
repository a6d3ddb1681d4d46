package com.quavetor.dante;

import com.quavetor.aes67.IRtpFlows;
import com.quavetor.aes67.RtpSubscription;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.conmon.model.IConmonModel.IClock;
import com.quavetor.conmon.model.IConmonModel.IClock.IPortExt2;
import com.quavetor.conmon.model.IConmonModel.IClock.IPortExt3;
import com.quavetor.conmon.model.IConmonModel.IComponent;
import com.quavetor.conmon.model.IConmonModel.IInterfaces;
import com.quavetor.conmon.model.IConmonModel.ILockStatus;
import com.quavetor.conmon.model.IConmonModel.ISampleRatePullup;
import com.quavetor.conmon.model.IConmonModel.IVersions;
import com.quavetor.health.DeviceIssueKey;
import com.quavetor.health.IIssues;
import com.quavetor.net.Eui48;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.net.Subnet;
import com.quavetor.ptp.PtpUtils;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.IRouterAdvertisement;
import com.quavetor.router.ISubscription;
import com.quavetor.router.model.IChannelList;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ISubscribable;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.upgrademode.IUpgradeModeAdvertisement;
import com.quavetor.util.Id64;
import com.quavetor.util.SafeEquals;
import com.quavetor.util.StringUtils;
import com.quavetor.util.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that read a device's router model from getModel(0) and its CONMON model from
 * getModel(1). Most give false, 0 or null when a model or component is missing. Methods with no
 * null check need a non-null device.
 */
public class DeviceUtils implements IDanteConstants
{
	public static final String DLP_NAME_PREFIX = "DLP-00-12-a6-00";
	public static final String PLM_NAME_PREFIX = "DLP-00-12-a6-08";
	public static final String DLP_ROUTER_INFO = "Dolby Lake Processor";
	public static final String PLM_ROUTER_INFO = "Lab-Gruppen OEM";
	public static final Version VERSION_3_0_0 = new Version(3, 0, 0);
	public static final Version VERSION_3_0_6 = new Version(3, 0, 6);
	public static final Version VERSION_4_0_0 = new Version(4, 0, 0);
	public static final Version VERSION_4_1_0 = new Version(4, 1, 0);
	public static final Version VERSION_4_2_0 = new Version(4, 2, 0);
	public static final Version VERSION_4_2_1_2 = new Version(4, 2, 1, 2);
	public static final Version VERSION_4_2_4_2 = new Version(4, 2, 4, 2);
	
	public static final Version ARCP_VERSION_2_7_33 = new Version(2, 7, 33);

	/**
	 * A null device is type 0, so this returns true. Only virtual devices and types 3 and 4 return
	 * false.
	 */
	public static final boolean deviceHasConmon(IDevice device)
	{
		if (device != null && device.isVirtual())
		{
			return false;
		}
		
		int deviceType = getDeviceType(device);		
		if (deviceType == 3 || deviceType == 4)
		{
			return false;
		}		
		return true;
	}

	/**
	 * Determine the type of device
	 * @param device
	 * @return device type code
	 */
	public static final int getDeviceType(IDevice device)
	{
		// 0 is also returned when there is no CONMON model or versions component.
		if (device == null)	{
			return 0;
		}
		// The router advertisement is checked first. A DLP_ROUTER_INFO match gives 3, and a
		// PLM_ROUTER_INFO match with no version or one below 3.0.0 gives 4, even when CONMON data
		// exists. A PLM at 3.0.0 or later falls through to the model id checks.
		IRouterAdvertisement advertisement = (IRouterAdvertisement) device.advertisementForFeature(0);
		if (advertisement != null)
		{
			String routerInfo = advertisement.getRouterInfo();
			Version version = advertisement.getRouterVersion();
			if(null != routerInfo) {
				if (routerInfo.equals(DLP_ROUTER_INFO)) {
					return 3;
				} else if (routerInfo.equals(PLM_ROUTER_INFO)) {
					// PLM devices without a version or before 3.0.0 are not upgraded
					if(null == version || version.compareTo(VERSION_3_0_0) < 0) {
						return 4;
					}
				}
			}
		}
		IConmonModel model = (IConmonModel) device.getModel(FEATURE_CONMON);
		if (model == null) {
			return 0;
		}
		IConmonModel.IVersions versions = model.getVersions();
		if (versions == null){
			return 0;
		}
		// A missing model id becomes "", which matches none of the tests below and gives 1.
		String modelId = (versions.getModelId() != null) ? versions.getModelId().getFriendlyString() : "";		
		String modelIdLower = modelId.toLowerCase();
		// Order matters. The "dvs" prefix test runs before the exact names, and the
		// case-insensitive "Lake" test runs before the "dep" prefix. All comparisons ignore case.
		if (modelIdLower.startsWith("dvs")){
			return 2;
		} else if ( "dantevia".equals(modelIdLower) || "rialto".equals(modelIdLower) ) {
			return 6;
		} else if (modelIdLower.equals("dvdwin")) {
			return 7;
		}else if (isDeviceTypePLMUpgraded(modelId)){
			return 5;
		} else if (modelIdLower.startsWith("dep")) {
			return 8;
		} else {
			return 1;
		}
	}

	/**
	 * Get the sample rate of the device
	 */
	public static long getSampleRate(IDevice device) 
	{	

		IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
		if (conmonModel != null)
		{
			// Component 3 holds the sample rate as an IUint32, the same index that
			// deviceNeedsReboot and hasSampleRatePendingReboot read.
			IConmonModel.IUint32 srate = (IConmonModel.IUint32) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_SAMPLE_RATES);
									
			
			// The 48000 fallbacks apply only when component 3 is missing. AES67 mode is tested
			// before device type 6.
			if(null != srate)
			{
				return srate.getCurrent();
			}
			//Dantevia with older FW sometimes returns nothing.
			//Normal sample rate for Dantevia = 48000
			else if(DeviceUtils.isAes67ModeEnabled(device))
			{
				return 48000;
			}
			 else if (DeviceUtils.getDeviceType(device)	== 6)
			{
				 return 48000;
			}
		}

		// 0 is also returned when the CONMON model is missing. device must not be null.
		return 0;
	}
	
	
	
	
	public static int getClockPriorityMode(IDevice device)
	{
	    
	    // Order decides the mode. Types 3, 4 and 7 give 1 before the clock is read, and a missing
	    // clock gives 0. A locked device gives 4 ahead of every clock flag. Then follower only,
	    // preferred master disallowed and the version flags are tried in turn, and 3 is the
	    // default.
	    IConmonModel conmon = getConmonModel(device);
	    IConmonModel.IVersions versions = conmon != null ? (IConmonModel.IVersions)conmon.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS) : null;
	    IConmonModel.IClock clock = getClock(device);
	    IConmonModel.ILockStatus lockStatus = conmon != null ? (IConmonModel.ILockStatus)conmon.componentAtIndex(IConmonConstants.COMPONENT_LOCK_STATUS) : null;
	    int deviceType = getDeviceType(device);
	    
	    if (deviceType == 3 || deviceType == 4 || deviceType == 7)
	    {
	    	return 1;
	    }
	    	
	    if(null == clock)
	    	return 0;
	    
	    
	    if (null != lockStatus && lockStatus.isLocked())
	    {
	    	return 4;
	    }

	    
	    if(clock.isFollowerOnly())
	    {
	    	return 2;	    
	    }
	    
	    if (clock.isPreferredMasterDisallowed())
	    {
	    	return 1;	    
	    }
	    
	    
	    
	    if(null != versions)
	    {

    	    
    	    		    
    	    if (versions.isReadOnlyPreferredMaster())
    	        return 4;
    	    else if((deviceType == 2) && versions.getSoftwareVersion().compareTo(VERSION_4_1_0) <= 0)
    	    {
    	        //For old DVS cards, all flags except followeronly are NA 
    	        if (clock.getStratum() == 255)
    	            return 2;
    	        else
    	            return 4;
    	    }
	    			
    	    else if (versions.isReadOnlySlaveOnly() && (null == clock || clock.getStratum() == 255))
    	    {
    	        return 2;
    	    }
	    }
	    return  3;
	}
	
	/**
	 * Checks if a device can set follower only (slave only) clock mode.
	 */

	public static boolean canSetFollowerOnly(IDevice device)
	{
	    IConmonModel conmon = getConmonModel(device);
        IConmonModel.IVersions versions = conmon != null ? (IConmonModel.IVersions)conmon.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS) : null;
        IConmonModel.IClock clock = getClock(device);
        
        // A missing versions component or clock gives false before any model test.
        if (null == versions || null == clock)
            return false;
        
        int deviceType = getDeviceType(device);
        
        if ((deviceType == 2) && versions.getSoftwareVersion().compareTo(VERSION_4_1_0) <= 0)
          return false;
        
        if (versions.isReadOnlySlaveOnly())
        {
            return false;
        }
        
        // The clock's own flag answers first. In the model list below, models with no version test
        // qualify at any version, and the others need the shown minimum, inclusive.
        if (clock.canSetFollowerOnly())
        {
            return true;
        }
            
        
        
        
        
        Id64 modelId = versions.getModelId();
        Version swVersion = versions.getSoftwareVersion();
        
        if (DeviceModelIds.DEVICE_BKLYN3.matchesModelId(modelId))
        {
            return true;
        }
        if (DeviceModelIds.DEVICE_ZYNQ_DDR.matchesModelId(modelId))
        {
            return true;
        }
        if (DeviceModelIds.DEVICE_ZYNQ_HC.matchesModelId(modelId))
        {
            return true;
        }
        if (DeviceModelIds.DEVICE_DANTE_AVU.matchesModelId(modelId))
        {
            return true;
        }
        
        if (DeviceModelIds.DEVICE_DAUIPZ.matchesModelId(modelId) || DeviceModelIds.DEVICE_DAUIPZ_PLUS.matchesModelId(modelId))
        {
            return true;
        }
        
        if (DeviceModelIds.DEVICE_BKLYN2.matchesModelId(modelId) && swVersion.compareTo(VERSION_4_2_0) >= 0)
        {
            return true;
        }
        
        if (DeviceModelIds.DEVICE_BKN2LX75.matchesModelId(modelId) && swVersion.compareTo(VERSION_4_2_0) >= 0)
        {
            return true;
        }
        
        if (DeviceModelIds.DEVICE_CAP2.matchesModelId(modelId) && swVersion.compareTo(VERSION_4_2_1_2) >= 0)
        {
            return true;
        }
        
        if (DeviceModelIds.DEVICE_BROADWAY.matchesModelId(modelId) && swVersion.compareTo(VERSION_4_2_0) >= 0)
        {
            return true;
        }
        
        if (DeviceModelIds.DEVICE_CAP6.matchesModelId(modelId) && swVersion.compareTo(VERSION_4_2_0) >= 0)
        {
            return true;
        }
        
        if (DeviceModelIds.DEVICE_DANTEHC.matchesModelId(modelId) && swVersion.compareTo(VERSION_4_2_0) >= 0)
        {
            return true;
        }
        
        if (DeviceModelIds.DEVICE_FREMONT.matchesModelId(modelId) && swVersion.compareTo(VERSION_4_2_0) >= 0)
        {
            return true;
        }
        
        if (DeviceModelIds.DEVICE_SKYE_HC.matchesModelId(modelId) && swVersion.compareTo(VERSION_4_2_0) >= 0)
        {
            return true;
        }
        
        if (DeviceModelIds.DEVICE_SUMMIT_HC.matchesModelId(modelId) && swVersion.compareTo(VERSION_4_2_0) >= 0)
        {
            return true;
        }
        
        
      if (DeviceModelIds.DEVICE_PROS1.matchesModelId(modelId))
      {
          return true;
      }
      
      if (DeviceModelIds.DEVICE_ULTIMOX.matchesModelId(modelId) && swVersion.compareTo(VERSION_4_2_4_2) >= 0)
      {
          return true;
      }
      
      if (DeviceModelIds.DEVICE_ULTIMO4X.matchesModelId(modelId) && swVersion.compareTo(VERSION_4_2_4_2) >= 0)
      {
          return true;
      }
        
      // Any model in the AVIO product set qualifies from 4.2.0.
      if (DeviceModelIds.findDeviceInfoByModelIdInCollection(DeviceModelIds.DEVICE_SET__AVIO_PRODUCTS, modelId) != null && swVersion.compareTo(VERSION_4_2_0) >= 0)
      {
          return true;
      }
        
        return false;
	}
	

	
		
	/**
	 * Returns the mode for the external word clock on the device.
	 * 
	 */

    public static int getExtWordClockMode(IDevice device)
    {
        IConmonModel conmon = getConmonModel(device);
        IConmonModel.IVersions versions = conmon != null ? (IConmonModel.IVersions)conmon.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS) : null;
        IConmonModel.IClock clock = getClock(device);
        IConmonModel.ILockStatus lockStatus = conmon != null ? (IConmonModel.ILockStatus)conmon.componentAtIndex(IConmonConstants.COMPONENT_LOCK_STATUS) : null;
        int deviceType = getDeviceType(device);

        // Types 3 and 4 give 1 before CONMON data is read, and a missing versions component or
        // clock then gives 0.
        if (deviceType == 3 || deviceType == 4)
        {
            return 1;
        }

        if (null == versions || null == clock)
            return 0;
        
        // Early DVS firmware has no external word clock info in CONMON
        if ((deviceType == 2) && versions.getSoftwareVersion().compareTo(VERSION_4_0_0) <= 0)
          return 1;

        // A locked device gives 3 before the external word clock flags are read.
        if (null != lockStatus && lockStatus.isLocked())
        {
            return 3;
        }

        if (!versions.hasExtWordClock())
            return 1;
        
        if (versions.isReadOnlyExtWordClock())
            return 3;

        return 2;
    }
		
	/**
	 * Types 0, 2, 6 and 7 cannot set latency. A null device is type 0 and so also gives false.
	 */
	public static final boolean deviceTypeSupportsSetLatency(IDevice device)
	{
		int deviceType = getDeviceType(device);
		if (deviceType == 0 ||
				deviceType == 2 ||
				deviceType == 6 ||
				deviceType == 7)
		{
			return false;
		}
		return true;
	}
	
    private static boolean isDeviceTypePLMUpgraded(String deviceModel)
    {
    	boolean result = false;
	    if ( deviceModel.equalsIgnoreCase("Lake") )
	    {
	    	result = true;
	    }
	    return result;
    }

    public static final Version DVS_VERSION_3_7_0_1 = new Version(3, 7, 0, 1);

    public static boolean isPre_3_7_0_DVS(IDevice device)
    {
    	boolean result = false;
        if (getDeviceType(device) != 2){	        	
        	return result;
        }
    	IConmonModel model = (IConmonModel) device.getModel(FEATURE_CONMON);
    	if (model == null){
    		return result;
    	}
    	IConmonModel.IVersions versions = model.getVersions();	
    	if (versions == null){
    		return result;
    	}
        Version swVersion = versions.getSoftwareVersion();
        if (swVersion.compareTo(DVS_VERSION_3_7_0_1) < 0)
        {
        	result = true;
        }
        return result;
    }


	/**
	 * Checks whether the device's manufacturer name is Lake.
	 */
	public static boolean isLakeDeviceLM(IDevice device)
    {
    	boolean result = false;
    	if (device == null) {
    		return result;
    	}
    	IConmonModel model = (IConmonModel) device.getModel(FEATURE_CONMON);
    	if (model == null){
    		return result;
    	}
    	// Component 8 holds the manufacturer versions.
    	IConmonModel.IManufacturerVersions versions = (IConmonModel.IManufacturerVersions) model.componentAtIndex(IConmonConstants.COMPONENT_MANUFACTURER_VERSIONS);
    	if (versions == null){
    		return result;
    	}
    	String manufacturerName = versions.getManufacturerName();
	    // This match is exact and case sensitive, unlike the case-insensitive test in
	    // isDeviceTypePLMUpgraded.
	    if ( manufacturerName.equals("Lake") )
	    {
	    	result = true;
	    }
	    return result;
    }
	
    public static boolean isTransmitOnly(IDevice device)
    {
    	boolean result = false;
    	if (device != null)
    	{
			IRouterModel routerModel = (IRouterModel) device.getModel(FEATURE_ROUTER);
			if(routerModel != null)
			{
				// A device with no channels in either direction is neither transmit only nor
				// receive only.
				if(routerModel.numRxChannels() == 0 && routerModel.numTxChannels() > 0)
					result = true;
			}
    	}
    	return result;
    }
	
    public static boolean isReceiveOnly(IDevice device)
    {
    	boolean result = false;
    	if (device != null)
    	{
			IRouterModel routerModel = (IRouterModel) device.getModel(FEATURE_ROUTER);
			if(routerModel != null)
			{
				if(routerModel.numRxChannels() > 0 && routerModel.numTxChannels() == 0)
					result = true;
			}
    	}
    	return result;
    }
	
	/**
	 * Counts the number of transmit channels of the device
	 * @param includeHidden A flag to say whether hidden channels are counted as well as visible ones
	 */
	public static int getTxChannelCount(IDevice device, boolean includeHidden)
	{
		int count = 0;				
		if (device != null)
		{
			IRouterModel routerModel = (IRouterModel) device.getModel(FEATURE_ROUTER);
			if(routerModel != null)
			{
				IChannelList<ITxChannel> channels = routerModel.getTxChannels();
				count = channels.size();
				// Counting starts from the total and subtracts. Only media type 3 channels whose
				// available formats exist but have no visible encoding are removed. Example: 8
				// channels, 2 of them such, gives 6. Channels with null formats stay counted.
				if(!includeHidden)
				{	
					for(ITxChannel channel : channels)
					{
						if(channel.getMediaType() == 3)
						{
							IAvailableFormats availableFormats = channel.getAvailableFormats();
							if((availableFormats != null) && (!availableFormats.hasVisibleEncoding()))
							{
								count--;
							}
						}
					}
				}
			}
		}
		return count;		
	}
	
	/**
	 * Counts the number of receive channels of the device
	 * @param includeHidden A flag to say whether hidden channels are counted as well as visible ones
	 */
	public static int getRxChannelCount(IDevice device, boolean includeHidden)
	{
		int count = 0;				
		if (device != null)
		{
			IRouterModel routerModel = (IRouterModel) device.getModel(FEATURE_ROUTER);
			if(routerModel != null)
			{
				IChannelList<IRxChannel> channels = routerModel.getRxChannels();
				count = channels.size();
				// Same rule as for TX channels: only media type 3 channels with formats but no
				// visible encoding are subtracted.
				if(!includeHidden)
				{								
					for(IRxChannel channel : channels)
					{
						if(channel.getMediaType() == 3)
						{
							IAvailableFormats availableFormats = channel.getAvailableFormats();
							if((availableFormats != null) && (!availableFormats.hasVisibleEncoding()))
							{
								count--;
							}
						}
					}
				}
			}
		}
		return count;		
	}
	
	/**
	 * Returns null for any name that is not exactly 21 characters long. The separators and the
	 * prefix are not checked.
	 */
	public final static Eui48 getDlpPlmMacAddress( String deviceName )
	{
	    // convert deviceName into Eui48 mac address
	    // assumed format str is "DLP-xx-xx-xx-xx-xx-xx"
	    if(deviceName.length() != 21)
	      return null;
	    
	    byte[] dlpAddress = new byte[6];
	    
	    // Example: "DLP-0a-1b-2c-3d-4e-5f" has 21 characters. Octet i starts at 4 + 3i, so i = 0
	    // reads "0a" at 4..5 and i = 5 reads "5f" at 19..20.
	    for (int i = 0; i < dlpAddress.length; ++i)
	    {
	        // 4 character offset from deviceName. 3 chars per octet.
	        String hexStr = deviceName.substring(4 + i * 3, 4 + i * 3 + 2);
	        // The mask keeps the low 8 bits of whatever the hex parse returns, so the byte cast
	        // cannot carry other bits.
	        int   addrByte = StringUtils.intFromHexString(hexStr) & 0xff;
	        dlpAddress[i] = (byte)addrByte;
	    }
	    
	    return new Eui48(dlpAddress);
	}
	
	/* 
	 * Return the first ip address of the device
	 */
	public final static IpAddress getPrimaryIpAddress ( IDevice device )
	{
		// Sources are tried in this order: router addresses, CONMON interface 0, then inferred
		// network 0. The first source with any entry wins.
		IRouterModel routerModel = (IRouterModel) device.getModel( FEATURE_ROUTER );
		if (routerModel != null) {
			IpSocketAddress[] addresses = routerModel.getAddresses();
			if (addresses != null && addresses.length > 0) {
				return addresses[0].getHost();
			}
		}
		
		//next try to get it from conmon
		IConmonModel conmonModel = (IConmonModel) device.getModel( FEATURE_CONMON );
		if (conmonModel != null)
		{
			IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES);
			if (interfaces != null && interfaces.numInterfaces() > 0)
			{
				IConmonModel.IInterfaces.IInterface _interface = interfaces.interfaceAtIndex(0);
				return _interface.getAddresses().getIpAddress();
			}
		}
		
		//as a last resort use the inferred info
		IInferredInfo info = device.getInferredInfo();
		if (info != null) {
			if (info.numNetworks() > 0) {
				return info.networkAtIndex(0).getIpAddress();
			}
		}	
		
		return null;
	}
	
	public final static boolean hasIpAddress (IDevice device, IpAddress ipAddress)
	{
		//first try router info
		IRouterModel routerModel = (IRouterModel) device.getModel( FEATURE_ROUTER );
		if (routerModel != null)
		{
			IpSocketAddress[] addresses = routerModel.getAddresses();
			// A non-empty router address list is final. A miss returns false without consulting
			// CONMON or inferred info, and each later source is final in the same way.
			if (addresses != null && addresses.length > 0)
			{

				for (IpSocketAddress address:addresses)
				{
					IpAddress ipToTest = address.getHost();
					if (SafeEquals.safeEquals(ipToTest, ipAddress))
					{
						return true;
					}
				}
				//not among the router model addresses
				return false;
			}
		}

		//next try conmon info
		IConmonModel conmonModel = (IConmonModel) device.getModel( FEATURE_CONMON );
		if (conmonModel != null)
		{
			IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES);
			if (interfaces != null && interfaces.numInterfaces() > 0)
			{
				for (int i=0; i<interfaces.numInterfaces(); i++)
				{
					IpAddress ipToTest = interfaces.interfaceAtIndex(i).getAddresses().getIpAddress();
					if (SafeEquals.safeEquals(ipToTest, ipAddress))
					{
						return true;
					}
				}
				//not among the conmon interface addresses
				return false;
			}
		}

		//as a last resort use the inferred info
		IInferredInfo info = device.getInferredInfo();
		if (info != null)
		{
			if (info.numNetworks() > 0)
			{
				for (int i=0; i<info.numNetworks(); i++)
				{
					IpAddress ipToTest = info.networkAtIndex(i).getIpAddress();
					if (SafeEquals.safeEquals(ipToTest, ipAddress))
					{
						return true;
					}
				}
				//not among the inferred addresses
				return false;
			}
		}

		//no address info available
		return false;
	}

	public final static Subnet getPrimarySubnet ( IDevice device )
	{
		//first get it from conmon
		IConmonModel conmonModel = (IConmonModel) device.getModel( FEATURE_CONMON );
		if (conmonModel != null)
		{
			IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES);
			if (interfaces != null && interfaces.numInterfaces() > 0)
			{
				IConmonModel.IInterfaces.IInterface _interface = interfaces.interfaceAtIndex(0);
				// Only CONMON interface 0 gives a subnet. Inferred info never does, so both later
				// paths return null.
				return new Subnet(_interface.getAddresses().getIpAddress(), _interface.getAddresses().getNetmask().getSubnetMaskBits());
			}
		}

		//inferred info has no subnet
		IInferredInfo info = device.getInferredInfo();
		if (info != null)
		{
			if (info.numNetworks() > 0)
			{
				return null;
			}
		}
		return null;
	}
	
	public final static IpAddress getPrimaryNetmask ( IDevice device )
	{
		//first get it from conmon
		IConmonModel conmonModel = (IConmonModel) device.getModel( FEATURE_CONMON );
		if (conmonModel != null)
		{
			IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES);
			if (interfaces != null && interfaces.numInterfaces() > 0)
			{
				IConmonModel.IInterfaces.IInterface _interface = interfaces.interfaceAtIndex(0);
				return _interface.getAddresses().getNetmask();
			}
		}

		//inferred info has no netmask
		IInferredInfo info = device.getInferredInfo();
		if (info != null)
		{
			if (info.numNetworks() > 0)
			{
				return null;
			}
		}
		return null;
	}

	public final static IpAddress getPrimaryNetworkAddress ( IDevice device )
	{
		//first get it from conmon
		IConmonModel conmonModel = (IConmonModel) device.getModel( FEATURE_CONMON );
		if (conmonModel != null)
		{
			IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES);
			if (interfaces != null && interfaces.numInterfaces() > 0)
			{
				IConmonModel.IInterfaces.IInterface _interface = interfaces.interfaceAtIndex(0);
				// The network address is the interface 0 IP masked with its own netmask. Without
				// CONMON interfaces the result is null.
				return _interface.getAddresses().getIpAddress().getNetworkAddress(_interface.getAddresses().getNetmask());
			}
		}

		return null;
	}
	
	public final static Eui48 getPrimaryMacAddress ( IDevice device )
	{
		//first try to get it from conmon
		IConmonModel conmonModel = (IConmonModel) device.getModel( FEATURE_CONMON );
		if (conmonModel != null)
		{
			IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES);
			if (interfaces != null && interfaces.numInterfaces() > 0)
			{
				IConmonModel.IInterfaces.IInterface _interface = interfaces.interfaceAtIndex(0);
				return _interface.getMacAddress();
			}
		}
		
		//as a last resort use the inferred info
		IInferredInfo info = device.getInferredInfo();
		if (info != null) {
			if (info.numNetworks() > 0) {
				return info.networkAtIndex(0).getMacAddress();
			}
		}	
		return null;
	}
	
	public static boolean supportsInterfaceStatus(IDevice device)
	{
		IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
		if (conmonModel == null)
		{
			return false;
		}
		
		IVersions versions = conmonModel.getVersions();
		if (versions == null)
		{
			return false;
		}
		
		// DCM devices up to 3.0.6 don't support interface status
		if (versions.getModelId().equals(IConmonConstants.MODEL_ID_DCM) && 
			versions.getSoftwareVersion().compareTo(VERSION_3_0_6) <= 0)
		{
			// The comparison is inclusive, so DCM at 3.0.6 is still excluded.
			return false;
		}
		
		return true;
	}
	
	
	public static boolean hasEdkBoard(IDevice device)
	{

		IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
		if (conmonModel != null) {
			IVersions versions =	 conmonModel.getVersions();
			if (versions != null) {
				if (versions.hasEdkBoard()) {
					return true;
				}
			}
		}
		
		//if couldn't get from conmon then check the inferred info
		IInferredInfo inferred = device.getInferredInfo();
		if (inferred != null)
		{
			if (inferred.hasEdkBoard())
			{
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean hasHaRemote(IDevice device)
	{
		if (device == null)
		{
			return false;
		}
		
		IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
		if (conmonModel != null) {
			IVersions versions = conmonModel.getVersions();
			if (versions != null)
			{
				if (versions.hasHaRemote())
				{
					return true;
				}

				// When the versions flag is clear, a MY16 model with the matching vendor id and
				// capability bit 0 also counts.
				if (isMy16(device))
				{
					IConmonModel.IManufacturerVersions manfVersions = (IConmonModel.IManufacturerVersions)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_MANUFACTURER_VERSIONS);
					if (manfVersions != null)
					{
						if (manfVersions.getManufacturerId() != null)
						{
							if (manfVersions.getManufacturerId().equals(IConmonConstants.VENDOR_ID_YAMAHA))
							{
								long caps = manfVersions.getCapabilities();
								if ((caps & 1) != 0)
								{
									return true;
								}
							}
						}
					}

				}
			}
		}
		return false;
	}
	
	/**
	 * Returns true if, and only if, the device reports the ability to
	 * support SMPTE 2110 streams in unmanaged mode.  Note that this does not
	 * indicate the current capability, but rather the future one.
	 * 
	 * @see #isSt2110ModeEnabled(IDevice)
	 * @see #isAes67Capable(IDevice)
	 * @see #isAes67ModeEnabled(IDevice)
	 * @see #isAes67Supported(IDevice)
	 * @param device	device
	 * @return			support status
	 */
	public static boolean isSt2110CapableInUnmanaged(final IDevice device)
	{
		if (device == null)
		{
			return false;
		}
		
		IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
		if (conmonModel == null)
		{
			return false;
		}

		IVersions versions = conmonModel.getVersions();
		if (versions == null)
		{
			return false;
		}
		
		return versions.supportsSt2110InUnmanaged();
	}
	

	
	/**
     * Returns true if, and only if, the device reports (through CONMON) that it can have Dante Domain Audio
     * TX and RX flows running on it.
     * <p>
     * This method <b> will return <span style="text-decoration:underline">
     * false</span></b> if:
     * <ul><li>the device reports that it is not AES67 capable
     * <li>the device is managed and reports that it not capable of supporting Dante Domain Audio RTP Streams
     * </ul>
     * 
     * @param device    device
     * @return          support status
     */
	public static boolean isAes67Supported(IDevice device)
	{
		if (device == null)
		{
			return false;
		}
		
		IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
		if (conmonModel == null)
		{
			return false;
		}

		IVersions versions = conmonModel.getVersions();
		if (versions == null)
		{
			return false;
		}
		
		if (!versions.isAES67Capable())
		{
			return false;
		}
		
		// Unmanaged devices need only AES67 capability. Managed ones also need domain audio RTP
		// support.
		if (device.isAdhoc())
		{
			return true;
		}
		
		return versions.isDomainAudioRTPSupported();
	}
	
	/**
     * Returns true if, and only if, the device reports (through CONMON) that it can have SMPTE 2110 flows.
     * <p>
     * Unmanaged devices report ST2110 support in unmanaged mode; managed devices report
     * whether they support Dante Domain Audio RTP Streams.
     * 
     * @param device    device
     * @return          support status
     */
	public static boolean isSt2110Supported(IDevice device)
	{
		if (device == null)
		{
			return false;
		}
		
		IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
		if (conmonModel == null)
		{
			return false;
		}

		IVersions versions = conmonModel.getVersions();
		if (versions == null)
		{
			return false;
		}
		
		if (device.isAdhoc())
		{
			return versions.supportsSt2110InUnmanaged() ;
		}
		
		return versions.isDomainAudioRTPSupported();
	}
	
	/**
	 * Determines whether the specified device has an
	 * AES67 capable interface.
	 * 
	 * @param device		device to check
	 * @return				AES67 capable indication
	 */
	public static boolean isAes67Capable(IDevice device)
	{
		if (device == null)
		{
			return false;
		}
		
		IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
		if (conmonModel == null)
		{
			return false;
		}

		IVersions versions = conmonModel.getVersions();
		if (versions == null)
		{
			return false;
		}
		
		return versions.isAES67Capable();
	}
	
    /**
     * Checks whether the specified device is in AES67 interop mode.
     * 
     * @param device		device
     * @return interoperability mode
     */
	public static boolean isInteropEnabled(IDevice device)
    {
        if (device == null)
        {
            return false;
        }
       
        IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
        if (conmonModel == null)
        {
            return false;
        }
        
        IRouterModel routerModel = (IRouterModel) device.getModel(FEATURE_ROUTER);
		if (routerModel == null)
		{
			return false;
		}
        
        IConmonModel.IVersions versions = conmonModel.getVersions();
        if (versions == null)
        {
            return false;
        }
        
        if (!versions.isAES67Capable())
        {
        	return false;
        }
        
        if (!device.isAdhoc() && !versions.isDomainAudioRTPSupported())
        {
        	return false;
        }

        IConmonModel.IInteropStatus interopStatus = (IConmonModel.IInteropStatus) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTEROP);
        if(interopStatus == null)
        {
            return false;
        }
        
        if (!device.isAdhoc() && !routerModel.isRtpEnabled())
        {
        	return false;
        }
        
        // A managed device that has passed the RTP check skips the unmanaged-only tests below and
        // returns true whatever the interop flags say.
        if (interopStatus.isAes67Enabled())
        {
            return true;
        }

        // unmanaged devices without RTP audio info flags are not in interop mode
        if(device.isAdhoc() && !versions.hasRtpAudioInfoFlags()) {
        	return false;
        }
        
        // unmanaged devices that can't do ST2110 there ignore the ST2110 flag
        if(device.isAdhoc() && !versions.supportsSt2110InUnmanaged() && interopStatus.isSt2110InfoFlagSet()) {
        	return false;
        }
        
        // unmanaged devices need either the AES67 or the ST2110 info flag set
        if(device.isAdhoc() && !interopStatus.isAes67InfoFlagSet() && !interopStatus.isSt2110InfoFlagSet()) {
        	return false;
        }
        
        return true;
    }
   
   
    /**
     * This indicates that IP based audio flows are enabled.
     * 
     * @param device device
     * @return aes67 mode enabled  
     */
    public static boolean isAes67ModeEnabled(IDevice device)
    {
        if (device == null)
        {
            return false;
        }
       
        IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
        if (conmonModel == null)
        {
            return false;
        }
        
        IRouterModel routerModel = (IRouterModel) device.getModel(FEATURE_ROUTER);
        if (routerModel == null)
        {
            return false;
        }
        
        IConmonModel.IVersions versions = conmonModel.getVersions();
        if (versions == null)
        {
            return false;
        }
        
        if (!versions.isAES67Capable())
        {
        	return false;
        }
        
        if (!device.isAdhoc() && !versions.isDomainAudioRTPSupported())
        {
        	return false;
        }
        
        IConmonModel.IInteropStatus interopStatus = (IConmonModel.IInteropStatus) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTEROP);
        if(interopStatus == null)
        {
            return false;
        }
        
        // This is checked before the RTP enabled test, so a managed device with AES67 enabled
        // counts as in this mode even with router RTP off. isInteropEnabled tests RTP first.
        if (interopStatus.isAes67Enabled())
        {
            return true;
        }
        
        if (!device.isAdhoc() && !routerModel.isRtpEnabled())
        {
        	return false;
        }
        
        // Once AES67 is not enabled, both the device capability and the AES67 info flag must be
        // present.
        return versions.hasRtpAudioInfoFlags() && interopStatus.isAes67InfoFlagSet();
    }
    
    /**
     * Indicates whether the device only supports legacy interop.
     * 
     * @param device
     * @return true if legacy interop is supported, false otherwise
     */
    public static boolean isLegacyInterop(IDevice device)
    {
    	IConmonModel conmonmodel = getConmonModel(device);
    	if (conmonmodel == null)
    		return false;
    	
    	IConmonModel.IVersions versions = conmonmodel.getVersions();
    	if (versions == null)
    		return false;
    	
    	// True for AES67 capable devices that either lack router RTP support or cannot do ST2110
    	// when unmanaged. hasRtpModePendingReboot only compares reboot values for these devices.
    	return versions.isAES67Capable() && (!isRtpSupported(device) || !versions.supportsSt2110InUnmanaged());
    }
    
    /**
     * Determines whether the device is using AES67 adapter mode (transition mode).
     */
    public static boolean isLegacyAes67ModeEnabled(IDevice device) {
    	
        if (device == null)
        {
        	return false;
        }
       
        IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
        if (conmonModel == null)
        {
            return false;
        }
        
        IRouterModel routerModel = (IRouterModel) device.getModel(FEATURE_ROUTER);
		if (routerModel == null)
		{
			return false;
		}
       
        IConmonModel.IVersions versions = conmonModel.getVersions();
        if (versions == null)
        {
        	return false;
        }
        if (!versions.isAES67Capable())
        {
        	return false;
        }
        
        // devices supporting ST2110 in unmanaged mode use the info flags instead
        if (versions.supportsSt2110InUnmanaged())
        {
        	return false;
        }

        IConmonModel.IInteropStatus interopStatus = (IConmonModel.IInteropStatus) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTEROP);
        if (interopStatus == null)
        {
        	return false;
        }
       
        if (!interopStatus.isAes67Enabled())
        {
        	return false;
        }
        
        // Legacy mode needs the AES67 enabled bit with no info flag set at all; any nonzero flag
        // value rules it out.
        if (interopStatus.getInfoFlags() != 0) {
        	return false;
        }
        
        return true;
    }
    
    public static boolean isSt2110ModeEnabled(IDevice device)
    {
        if (device == null)
        {
        	return false;
        }
       
        IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
        if (conmonModel == null)
        {
            return false;
        }
        
        IRouterModel routerModel = (IRouterModel) device.getModel(FEATURE_ROUTER);
		if (routerModel == null)
		{
			return false;
		}
       
        IConmonModel.IVersions versions = conmonModel.getVersions();
        if (versions == null)
        {
        	return false;
        }
        
        if (!versions.isAES67Capable())
        {
        	return false;
        }        
        
        // can't be st2110 mode enabled if domain audio RTP is not supported
        if (!device.isAdhoc() && !versions.isDomainAudioRTPSupported())
        {
        	return false;
        }
        
        // can't be st2110 mode enabled when unmanaged unless supported there
        if (device.isAdhoc() && !versions.supportsSt2110InUnmanaged())
        {
        	return false;
        }
        
        IConmonModel.IInteropStatus interopStatus = (IConmonModel.IInteropStatus) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTEROP);
        if (interopStatus == null)
        {
        	return false;
        }
       
        // if no info flags, then st2110 mode considered enabled if device is in domain mode, domain audio rtp flows
        // are enabled, and aes67 mode flag isn't set
        if(interopStatus.getInfoFlags() == 0) {
        	return (!device.isAdhoc() && routerModel.isRtpEnabled() && !interopStatus.isAes67Enabled());
        }
        
        // aes67 mode and st2110 mode are exclusive
        if (interopStatus.isAes67Enabled()) {
        	return false;
        }
        
        // Without RTP audio info flag support, the ST2110 flag is not read and the result is
        // false.
        if(versions.hasRtpAudioInfoFlags()) {
        	return interopStatus.isSt2110InfoFlagSet();
        } 
        
        return false;
    }

	public static boolean hasRtpAudioInfoFlags(IDevice device)
	{
		if (device == null)
        {
        	return false;
        }
       
        IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
        if (conmonModel != null)
        {
	        IConmonModel.IVersions versions = conmonModel.getVersions();
	        if (versions != null)
	        {
	        	return versions.hasRtpAudioInfoFlags();
	        }
        }
        return false;
        
	}	

	public static boolean isCodecCapable(IDevice device)
	{
        if (device == null)
        {
        	return false;
        }
       
        IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
        if (conmonModel != null)
        {
	        IConmonModel.IVersions versions = conmonModel.getVersions();
	        if (versions != null)
	        {
	        	return versions.isCodecCapable();
	        }
        }
        return false;
        
	}
	
	/**
	 * Does this device support Avid conmon app on itself
	 */
	public static boolean isAvidConmonApplicationSupported(IDevice device)
	{
        if (device == null)
        {
        	return false;
        }
       
        IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
        if (conmonModel != null)
        {
	        IConmonModel.IManufacturerVersions manfVersions = (IConmonModel.IManufacturerVersions) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_MANUFACTURER_VERSIONS);
	        if (manfVersions != null)
	        {
	        	// Both names are compared ignoring case. A null manufacturer name gives false.
	        	if(manfVersions.getManufacturerName() != null && manfVersions.getManufacturerName().equalsIgnoreCase("avid") && 
						manfVersions.getModelName().equalsIgnoreCase("DNT-192"))
	        	{
	        		return true;
	        	}
	        	return false;
	        }
        }
        return false;
	} 
	
	public static boolean hasMillauLock(IDevice device)
	{
		if (device == null)
		{
			return false;
		}

		IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
		if (conmonModel != null)
		{
			IVersions versions = conmonModel.getVersions();
			if (versions != null)
			{
				if (versions.hasMillauLock())
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Get lock status of device
	 * 
	 * @param device 
	 * 				Device to get lock status
	 * @return lock status
	 */
	public static boolean isLocked(IDevice device)
	{
		if (device == null)
		{
			return false;
		}

		// Lock status is read only when the device reports lock support. Otherwise the result is
		// false even if component 18 says locked.
		if (!hasMillauLock(device))
		{
			return false;
		}

		IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
		if (conmonModel != null)
		{
			ILockStatus lockStatus = (ILockStatus) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_LOCK_STATUS);
			if (lockStatus != null)
			{
				if (lockStatus.isLocked())
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks to see if the device supports domains.
	 * 
	 * @return whether the device supports domains
	 */
	public static boolean hasMillauDomain(IDevice device) {

		if (device == null) {
			return false;
		}

		IConmonModel conmonModel = (IConmonModel) device
				.getModel(FEATURE_CONMON);
		if (conmonModel != null) {
			IVersions versions = conmonModel.getVersions();
			if (versions != null) {
				if (versions.isDomainSupported()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Determines whether device is enrolled into a domain.
	 * 
	 * @param device
	 *            Device to get enrollment state
	 * @return enrolled status
	 */
	public static boolean isEnrolled(IDevice device) {
		if (device == null) {
			return false;
		}

		// Enrollment is read only when the device reports domain support.
		if (!hasMillauDomain(device)) {
			return false;
		}

		IConmonModel conmonModel = (IConmonModel) device
				.getModel(FEATURE_CONMON);
		if (conmonModel != null) {
			ILockStatus lockStatus = (ILockStatus) conmonModel
					.componentAtIndex(IConmonConstants.COMPONENT_LOCK_STATUS);
			if (lockStatus != null) {
				if (lockStatus.isEnrolled()) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean canDomainReset(IDevice device) 
	{
		if (device == null) {
			return false;
		}

		IConmonModel conmonModel = (IConmonModel) device
				.getModel(FEATURE_CONMON);
		if (conmonModel != null) {
			IVersions versions = conmonModel.getVersions();
			if (versions != null) {
				if (versions.isDomainSupported()) {
					if (versions.canDomainReset()) {
						return true;
					}
				}
			}
		}
		return false;

	}
	
	public static boolean hasRemoteReset(IDevice device) {
		if (device == null) {
			return false;
		}

		IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
		
		if (conmonModel != null) {
			IVersions versions = conmonModel.getVersions();
			if (versions != null) {
				if(versions.hasRemoteReset()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * If the device is a MY16 card
	 */
	public static boolean isMy16(IDevice device) {
		if (device == null)
			return false;		
		IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
		
		if (conmonModel != null) {
			IVersions versions = conmonModel.getVersions();
			if (versions != null) {
				if (versions.getModelId().equals(IConmonConstants.MODEL_ID_MY16)) {
					return true;
				}
			}
		}
		return false;
	}

	public static final boolean hasSwitch(IDevice device)
	{
		IConmonModel conmonModel = (IConmonModel)device.getModel(FEATURE_CONMON);
		if (conmonModel == null)
		{
			return false;
		}
		IConmonModel.IInterfaces inters = (IConmonModel.IInterfaces) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES);
		if (inters == null)
		{
			return false;
		}
		// Interface mode 1 counts as a switch. Any other mode, or a missing component, does not.
		if (inters.getMode() == 1)
		{
			return true;
		}

		return false;
	}
	
	/**
	 * Checks to see if the device is capable of making use of PTP
	 * @param device to check
	 * @return whether the device is PTP capable
	 */
	public static boolean hasPtp(IDevice device)
	{
		if (device == null)
		{
			return false;
		}

		IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
		if (conmonModel != null)
		{
			IVersions versions = conmonModel.getVersions();
			if (versions != null)
			{
				if (versions.hasPtp())
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public static final Version VERSION_3_4_3 = new Version(3, 4, 3);

	/**
	 * Can the name/location information of the device be changed?
	 * Set Name/Location is not supported below version 3.4.3
	 */
	public static final boolean supportsPropertyChange(IDevice device)
	{
		IRouterAdvertisement advertisement = (IRouterAdvertisement) device.advertisementForFeature(0);
		if (advertisement == null) 
		{
			return false;
		}
		
		// Router versions below 3.4.3 block changes, and 3.4.3 itself is allowed. The check uses
		// the advertisement, not CONMON.
		if (advertisement.getRouterVersion().compareTo(VERSION_3_4_3) < 0)
		{
			return false;
		}
		
		return true;
	}
		
	/**
	 * Checks whether the given address is in a link-local subnet
	 * other than the one at the given index
	 */
	public static boolean isInvalidLinkLocal (IpAddress address, int index)
	{
		// The first link-local subnet containing the address decides. Example: for index 1, an
		// address in subnet 0 gives true, one in subnet 1 gives false, and one outside every
		// link-local subnet gives false whatever the index.
		boolean result = false;
		//find the link-local subnet the address is in
		int llIndex = -1;
		for (int i=0; i<LINKLOCAL_SUBNETS.length; i++)
		{
			if (address.inSubnet(LINKLOCAL_SUBNETS[i], LINKLOCAL_MASKS[i]))
			{
				llIndex = i;
				break;
			}
		}
		
		// if in one of the link-local subnets
		if (llIndex >= 0)
		{
			//only the subnet at the given index is valid
			result = true;
			if (llIndex == index)
			{
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Gets the list of devices that need rebooting
	 */
	public static IDevice[] devicesNeedingReboot (IDevices devices)
	{
		// Devices keep the order of the devices collection.
		ArrayList<IDevice> pending = new ArrayList<IDevice>();
		for (int i=0; i<devices.numDevices(); i++)
		{
			IDevice device = devices.deviceAtIndex(i);
			if (deviceNeedsReboot(device))
			{
				pending.add(device);
			}
		}
		return pending.toArray(new IDevice[pending.size()]);
	}
	
	/**
	 * Does the device need a reboot to have all its current configs
	 * to be set
	 */
	public static boolean deviceNeedsReboot (IDevice device)
	{
		IConmonModel conmon = (IConmonModel)device.getModel(FEATURE_CONMON);
		if (conmon == null)
		{
			return false;
		}
		
		// Each setting is compared only when the versions component says the device can change it.
		// The first difference returns true, so the order of the checks affects nothing but cost.
		IConmonModel.IVersions versions = (IConmonModel.IVersions)conmon.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS);
		if (versions == null)
		{
			return false;
		}
		
		if (versions.hasSwitchRedundancy())
		{
			IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces)conmon.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES);
			if (interfaces != null && 
				interfaces.isSwitchRedundancy() != interfaces.isSwitchRedundancyReboot()) 
			{
				return true;
			}
		} 
		
		if (versions.hasStaticIp())
		{
			IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces)conmon.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES);
			if (interfaces != null)
			{
				for (int i=0; i<interfaces.numInterfaces(); i++)
				{
					IConmonModel.IInterfaces.IInterface _interface = interfaces.interfaceAtIndex(i);
					// An interface missing either address set is skipped, not treated as pending.
					if (_interface.getAddresses() != null &&
						_interface.getAddressesReboot() != null)
					{
						if (!_interface.getAddressesReboot().equals(_interface.getAddresses()))
						{
							return true;
						}
					}
				}
			}
		} 
		
		if (versions.hasSwitchVlan())
		{
			IConmonModel.ISwitchVlan switchVlan = (IConmonModel.ISwitchVlan)conmon.componentAtIndex(IConmonConstants.COMPONENT_SWITCH_VLAN);
			if (switchVlan != null)
			{
				long current = switchVlan.getCurrentId();
				long reboot = switchVlan.getRebootId();
				if (current != reboot) 
				{
					return true;
				}
			}
		}
		
		if (versions.canSetSampleRatePullups())
		{
			IConmonModel.ISampleRatePullup pullup = (IConmonModel.ISampleRatePullup)conmon.componentAtIndex(IConmonConstants.COMPONENT_SAMPLE_RATE_PULLUPS);
			if (pullup != null)
			{
				// Only update mode 1 is compared here. With any other mode a differing reboot
				// value does not count.
				if (pullup.getUpdateMode() == 1)
				{
					if (pullup.getReboot() != pullup.getCurrent())
					{
						return true;
					}
				}
			}
		}
		
		if (versions.canSetSampleRate())
		{
			IConmonModel.IUint32 samplerates = (IConmonModel.IUint32)conmon.componentAtIndex(IConmonConstants.COMPONENT_SAMPLE_RATES);
			if (samplerates != null)
			{
				if (samplerates.getUpdateMode() == 1)
				{
					long reboot = samplerates.getReboot();
					// A reboot value of 0 is taken as nothing pending. Example: reboot 0 with
					// current 48000 needs no reboot.
					if (reboot != 0)
					{
						if (reboot != samplerates.getCurrent())
						{
							return true;
						}
					}
				}
			}
		}
		
		if (versions.canSetEncoding())
		{
			IConmonModel.IUint32 encodings = (IConmonModel.IUint32)conmon.componentAtIndex(IConmonConstants.COMPONENT_ENCODING);
			if (encodings != null)
			{
				if (encodings.getUpdateMode() == 1)
				{
					long reboot = encodings.getReboot();
					if (reboot != 0)
					{
						if (reboot != encodings.getCurrent())
						{
							return true;
						}
					}
				}
			}
		}
		
        if (versions.isAES67Capable())
        {
            IConmonModel.IInteropStatus interopStatus = (IConmonModel.IInteropStatus) conmon.componentAtIndex(IConmonConstants.COMPONENT_INTEROP);
            if (interopStatus != null)
            {
                // AES67 state is compared whatever the update mode, unlike the sample rate and
                // encoding checks above.
                if (interopStatus.isAes67EnabledOnReboot() != interopStatus.isAes67Enabled())
                {
                    return true;
                }
            }
        }
		

		return false;
	}

	/**
	 * Last BK2 software version whose SRPT guppy monitoring flag is ignored
	 */
	public static final Version VERSION_3_7_1_8 = new Version(3, 7, 1, 8);

	public static long getGuppyMonitoringFlags (IDevice device)
	{
		IConmonModel conmon = (IConmonModel)device.getModel(FEATURE_CONMON);
		if (conmon == null)
		{
			return 0;
		}
		
		IConmonModel.IVersions versions = conmon.getVersions(); 
		if (versions == null)
		{
			return 0;
		}
		
		long flags = versions.getGuppyMonitoringFlags();
		if ((flags & 0x10L) != 0)
		{
			Id64 modelId = versions.getModelId();
			Version swVersion = versions.getSoftwareVersion();
			
			if (modelId != null && modelId.equals(IConmonConstants.MODEL_ID_BK2))
			{
				if (swVersion.compareTo(VERSION_3_7_1_8) <= 0)
				{
					//strip out SRPT for BK2 3.7.1.8 and less
					flags &= ~0x10L;
				}
			}
		}
		
		return flags;
	}
	
	/**
	 * Gathers all active TX flows of the given media type for a device.
	 * @param device           - Device to explore.
	 * @param mediaType        - Media type.
	 * @return Tx Flows for a device.
	 */
	public static List<ITxFlow> getActiveTxFlows(IDevice device, int mediaType) {
		
		if (device == null){
			return null;
		}
		
		List<ITxFlow> txFlows = null;		
		IRouterModel routerModel = (IRouterModel) device.getModel(FEATURE_ROUTER);
		if (routerModel == null) {
			// Null for a missing device or router model. An empty list when no flows are active.
			return txFlows;
		}
		IRouterMediaModel mediaModel = routerModel.getMediaModel(mediaType);
		int numActive = mediaModel.numActiveTxFlows();
		
		txFlows = new ArrayList<ITxFlow>();
		for (int i = 0; i < numActive; i++) {			
			ITxFlow txFlow = mediaModel.activeTxFlowAtIndex(i);
			txFlows.add(txFlow);
		}
		
		return txFlows;		
	}

	/**
	 * Gets a flow ID that is available for multicast TX flow creation for a device.
	 * @param device 			- Device to explore.
	 * @param mediaType 		- Media type.
	 * @return flow ID 			- An unused flow if available, else, existing flow to be wiped out for multicast.
	 */
	public static int getAvailableMulticastTxFlowId(IDevice device, int mediaType, List<Integer> arr) {
		// Flow ids start at 1, so 0 means nothing was found. It is also the result for a null
		// device or router model.
		int result = 0;
		if(device==null) {
			return result;
		}
		
		IRouterModel routerModel = (IRouterModel) device.getModel(FEATURE_ROUTER);
		if(routerModel != null)
		{
			IRouterMediaModel mediaModel = routerModel.getMediaModel(mediaType);
			int numActive = mediaModel.numActiveTxFlows();
			int numAvailable = mediaModel.maxTxFlows();
			if(numAvailable > numActive)
			{
				// Ids run from 1 to maxTxFlows and are tried from the highest down, so the highest
				// free id not listed in arr wins. Example: max 32, 4 active, id 32 free and not in
				// arr, gives 32.
				for (int i = numAvailable; i >= 1; i--) {
					ITxFlow txFlow = mediaModel.txFlowWithId(i);
					//avoid matching already matched flow ids
					if ((txFlow == null)  && ( (arr!=null && !arr.contains(i)) || arr==null) ) {
						result = i;
						break;
					}				
				}
			}
			else
			{
				// With every slot used, only ids 1 to numActive are scanned. The highest unicast
				// flow not listed in arr is returned so it can be reused, and a multicast flow is
				// never chosen.
				for (int i = numActive; i >= 1; i--) {
					ITxFlow txFlow = mediaModel.txFlowWithId(i);
					if ((txFlow != null) && (!txFlow.isMulticast()) && ( (arr!=null && !arr.contains(i)) || arr==null) ) {
						result = i;
						break;
					}				
				}
			}			
		}
		return result;
	}
	
	/**
	 * Gets the next available rxFlow ID for a device.
	 * @param device			- Rx Chip
	 * @param mediaType			- AUDIO, VIDEO, etc.
	 * @return available ID
	 */
	public static int getAvailableRxFlowId(IDevice device, int mediaType, List<Integer> usedFlowIds) 
	{
		int result = 0;
		if(device == null) {
			return result;
		}
		IRouterModel routerModel = (IRouterModel) device.getModel(FEATURE_ROUTER);
		if(routerModel != null)
		{
			IRouterMediaModel mediaModel = routerModel.getMediaModel(mediaType);
			int numActive = mediaModel.numActiveRxFlows();
			int numAvailable = mediaModel.maxRxFlows();
			if(numAvailable > numActive)
			{
				// Same descending search as the TX case. usedFlowIds lets a caller reserve ids
				// over repeated calls before any flow exists.
				for (int i = numAvailable; i >= 1; i--) {
					IRxFlow rxFlow = mediaModel.rxFlowWithId(i);
					// Match on an unused RX flow id. Skip ids passed in for consideration as already used.
					if (rxFlow == null && ((usedFlowIds != null && !usedFlowIds.contains(i)) || usedFlowIds == null) ) {
						result = i;
						break;
					}				
				}
			}
			else
			{
				// When full, an existing flow is offered for reuse unless its transport type is 2.
				for (int i = numActive; i >= 1; i--) {
					IRxFlow rxFlow = mediaModel.rxFlowWithId(i);
					if ((rxFlow != null) && (rxFlow.getTransport().getTransportType() != 2)
							&& ((usedFlowIds != null && !usedFlowIds.contains(i)) || usedFlowIds == null)) {
						result = i;
						break;
					}				
				}
			}			
		}
		return result;
		
	}
	
	
	/**
	 * Gets a device's unicast TX flow corresponding to the matching params.
	 * @param device		- Device to explore.
	 * @param mediaType		- Transaction type (AUDIO, VIDEO, etc.) 
	 * @param flowId		- Flow ID
	 * @return TX flow		- If available, else, null.
	 */
	public static ITxFlow getExistingUnicastTxFlowWithId(IDevice device, int mediaType, int flowId) 
	{	
		if (device == null){
			return null;
		}
		
		IRouterModel routerModel = (IRouterModel) device.getModel(FEATURE_ROUTER);
		if(routerModel != null)
		{
			IRouterMediaModel mediaModel = routerModel.getMediaModel(mediaType);				
			ITxFlow txFlow = mediaModel.txFlowWithId(flowId);			
			if(txFlow!=null && !txFlow.isMulticast())
			{
				return txFlow;
			}
		}
			
		return null;
	}
	
	public static boolean isWillNotRebootAndInUpgrade(IDevice device) {
		boolean result = false;
		boolean willNotRebootAfterUpgrade = false;
		IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
		if (conmonModel != null) {
			IVersions versions = conmonModel.getVersions();
			if (versions != null) {
				if (versions.willNotRebootAfterUpgrade()){
					willNotRebootAfterUpgrade = true;
				}
			}
		}
		if (willNotRebootAfterUpgrade) {
			IUpgradeModeAdvertisement upgradeModeAdvertisement = (IUpgradeModeAdvertisement) device.advertisementForFeature(3);
			if (upgradeModeAdvertisement != null) {
				// The upgrade mode advertisement version must be exactly 3 and the device must
				// report that it will not reboot after upgrade. A missing advertisement gives
				// false.
				if ((upgradeModeAdvertisement.getUpgradeModeVersion() == 3) && willNotRebootAfterUpgrade)
				{
					result = true;
				}
			} 			
		}
		return result;
	}
	
	/**
	 * Returns whether device upgrade is done
	 * @param device - Dante device
	 * @param issues - issues collection
	 * @return boolean - whether device upgrade is done
	 */
	public static boolean isDeviceUpgradeDone(IDevice device, IIssues issues) {
		boolean result = false;
		// Issue code 3 marks done and code 2 in isDeviceUpgrading marks upgrading. Both are keyed
		// by device name, and null issues give false.
		DeviceIssueKey deviceIssueUpgradeDone = new DeviceIssueKey(device.getName(),3);
		if (issues != null) {
			if (issues.doesIssueExists(deviceIssueUpgradeDone)) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Returns whether device is upgrading
	 * @param device - Dante device
	 * @param issues - issues collection
	 * @return boolean - whether device is upgrading
	 */
	public static boolean isDeviceUpgrading(IDevice device, IIssues issues) {
		boolean result = false;
		DeviceIssueKey deviceIssueUpgrading = new DeviceIssueKey(device.getName(),2);
		if (issues != null) {
			if (issues.doesIssueExists(deviceIssueUpgrading)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Determines whether TX aliases can be configured on the specified device.
	 * <p>
	 * <b>Note:</b> Requires uptodate ARCP metadata to be available.
	 * 
	 * @param device  
	 * @return	support status (<code>true</code> or <code>false</code>)
	 */
	public static boolean canConfigureTxAliases(final IDevice device)
	{
		if (device != null) 
		{
			IRouterModel routerModel = (IRouterModel) device.getModel(FEATURE_ROUTER);
			if (routerModel != null)
			{
				if (routerModel.getProtocolVersion().compareTo(ARCP_VERSION_2_7_33) < 0)
				{
					// older ARCP versions don't report the capability; allow all but Dante Via
					int deviceType = getDeviceType(device);
					return (deviceType != 6);
				}
				return routerModel.getCapabilityFlag(2);
			}
		}
		return false;
	}
	
	/**
	 * Determines whether a device supports unicast performance configuration.
	 * 
	 * @param device device to check
	 * @return support status
	 */
	public static boolean canConfigureUnicastPerformance(final IDevice device)
	{
		if (device != null) 
		{
			IRouterModel routerModel = (IRouterModel) device.getModel(FEATURE_ROUTER);
			if (routerModel != null)
			{
				return routerModel.getCapabilityFlag(3);
			}
		}
		return false;
	}
	
	/**
	 * Determines whether a device supports encryption.
	 * 
	 * @param device device to check
	 * @return support status
	 */
	public static boolean isEncryptionSupported(final IDevice device)
	{
		if(device != null) 
		{
			IRouterModel routerModel = (IRouterModel)device.getModel(FEATURE_ROUTER);
			if(routerModel != null)
			{
				return routerModel.getCapabilityFlag(4);
			}
		}
		return false;
	}
	
	/**
	 * Does the device have a router firmware that fixes
	 * problem of renaming tx channel call generating
	 * ipc to self due to discovery packet propagation
	 * of the name change.
	 */
	public static boolean hasSelfSubTxChannelRenameFix (final IDevice device)
	{
		if(device != null) 
		{
			IRouterModel routerModel = (IRouterModel)device.getModel(FEATURE_ROUTER);
			if(routerModel != null)
			{
				return routerModel.getCapabilityFlag(5);
			}
		}
		return false;
	}
	
	/**
	 * Returns the clock's subdomain name, or null if not available
	 */
	public static String getClockSubdomain(IDevice device) {
		
		IClock clock = getClock(device);
		if (null != clock && clock.hasSubdomainNames())
		{
			return clock.getSubdomainName();
		}
		return null;
	}
	
	/**
	 * Determines whether the device is in a QuavetorPullup Clock subdomain;
	 * or that it doesn't have a clock subdomain
	 * @param device	to check
	 * @return			whether the device is in a QuavetorPullup Clock subdomain
	 */
	public static boolean isQuavetorPullupClockSubdomain(IDevice device) {
		
		if (device == null)
		{
			return false;
		}
		
		String value = getClockSubdomain(device);
		
		if (null == value) {
			// if the device doesn't have a subdomain then we treat
			// it as in a Pullup subdomain
			return true;
		}

		if (PtpUtils.isQuavetorPullupSubdomainName(value))
		{
			return true;
		}

		return false;
	}
	
	/**
	 * Returns whether or not clock priority danteness is enabled
	 * @param device to check
	 */
	public static boolean isClockPriorityDantenessEnabled(IDevice device)
	{
		IClock clock = getClock(device);
		return null != clock && clock.isPriorityDantenessEnabled();
	}
	
	
	/**
	 * Method to return ptp v2 domain for the device - returns null if
	 * the information is not available for a device
	 */
	public static Integer getPtpV2ClockDomain (IDevice device)
	{
		Integer value = null;
		IClock clock = getClock(device);
		if (null != clock) {
			value = clock.getV2DomainNumber();
		}

		// A value of 65535 is not a legal value
		// so return null instead
		if (null != value && value == 65535) {
			value = null;
		}

		// report domain 0 for devices on the default subdomain that send PTPv2 multicast
		if (value == null){
			// A missing subdomain counts as the default here.
			String v1Subdomain = getClockSubdomain(device);
			if ((v1Subdomain == null || "_DFLT".equals(v1Subdomain)) && isPtpV2MulticastEnabled(clock)) {
				value = 0;
			}
		}
		
		return value;
	}

	 
	/**
	 * Method to return ptp v2 DSCP for the device - returns null if
	 * the information is not available for a device
	 */
	public static Integer getPtpV2Dscp (IDevice device)
	{
		Integer value = null;
		IClock clock = getClock(device);
		if (null != clock) {
			value = clock.getV2Dscp();
		}

		// A value of 65535 is not a legal value
		// so return null instead
		if (null != value && value == 65535) {
			value = null;
		}

		return value;
	}
	
	/**
	 * returns the v2 clock priority1 value if available or null
	 */
	public static Integer getPtpV2Priority1 (IDevice device)
	{
		Integer value = null;
		IClock clock = getClock(device);
		if (null != clock) {
			value = clock.getV2Priority1();
		}
		
		// A value of 65535 is not a legal value
		// so return null instead
		if (null != value && value == 65535) {
			value = null;
		}
		
		return value;
	}


	/**
	 * returns the v2 clock priority2 value if available or null
	 */
	
	public static Integer getPtpV2Priority2 (IDevice device)
	{
		Integer value = null;
		IClock clock = getClock(device);
		if (null != clock) {
			value = clock.getV2Priority2();
		}
		
		// A value of 65535 is not a legal value
		// so return null instead
		if (null != value && value == 65535) {
			value = null;
		}
		
		return value;
	}
	/**
	 * Method to return ptp v2 multicast sync interval 
	 */
	public static Integer getPtpV2SyncInterval (IDevice device)
	{
		Integer value = null;
		IClock clock = getClock(device);
		if (null != clock) {
			// This asks for version 2 and path 1 on any network. The index found in the Ext2 list
			// is reused for the Ext3 list, so the size check below leaves the value null instead
			// of reading past a shorter list.
			int portIndex = findBestMatchingPortIndex(device, (short) 2, (short) 1, null);
			if (portIndex >= 0)
			{
				List<IPortExt3> portsExt3 = clock.getPortsExt3();
				if(portIndex < portsExt3.size()) {	
					IPortExt3 port = portsExt3.get(portIndex);
					value = port.getV2SyncInterval();
				}
			}
		}

		return value;
	}
	
	/**
	 * Method to return ptp v2 multicast announce interval
	 */
	public static Integer getPtpV2AnnounceInterval (IDevice device)
	{
		Integer value = null;
		IClock clock = getClock(device);
		if (null != clock) {
			int portIndex = findBestMatchingPortIndex(device, (short) 2, (short) 1, null);
			if (portIndex >= 0)
			{
				List<IPortExt3> portsExt3 = clock.getPortsExt3();
				if(portIndex < portsExt3.size()) {	
					IPortExt3 port = portsExt3.get(portIndex);
					value = port.getV2AnnounceInterval();
				}
			}
		}

		return value;
	}
	
	/**
	 * Method to return ptp v2 multicast port TTL
	 */
	public static Integer getPtpV2MulticastTtl (IDevice device)
	{
		Integer value = null;
		IClock clock = getClock(device);
		if (null != clock) {
			int portIndex = findBestMatchingPortIndex(device, (short) 2, (short) 1, null);
			if (portIndex >= 0)
			{
				List<IPortExt3> portsExt3 = clock.getPortsExt3();
				if(portIndex < portsExt3.size()) {	
					IPortExt3 port = portsExt3.get(portIndex);
					value = port.getV2MulticastTtl();
				}
			}
		}

		return value;
	}
	
	/** 
	 * Determines whether IEEE 1588-2002 multicast messages are being sent.
	 * 
	 * @param clock to check
	 * @return 		whether IEEE 1588-2002 multicast messages are being sent
	 */
	private static boolean isPtpV1MulticastEnabled(IClock clock) {

		if (null == clock) {
			return false;
		}
		List<IPortExt2> ports = clock.getPortsExt2();
		// check whether any enabled port is using a multicast path
		for (IPortExt2 port : ports) {
			if (1 != port.getPtpVersion()) {
				// skip all ports that are not IEEE 1588-2002
				continue;
			}

			// Path type 1 and state 3 use the same codes as findBestMatchingPortIndex, multicast
			// and disabled. Only ports of the requested PTP version are considered.
			if (1 == port.getPathType() &&
				3 != port.getState()){
				return true;
			}
		}
		return false;
	}
	
	
	
	/** 
	 * Determines whether IEEE 1588-2008 multicast messages are being sent.
	 * 
	 * @param clock to check
	 * @return 		whether IEEE 1588-2008 multicast messages are being sent
	 */
	private static boolean isPtpV2MulticastEnabled(IClock clock) {

		if (null == clock) {
			return false;
		}
		List<IPortExt2> ports = clock.getPortsExt2();
		// check whether any enabled port is using a multicast path
		for (IPortExt2 port : ports) {
			if (2 != port.getPtpVersion()) {
				// skip all ports that are not IEEE 1588-2008
				continue;
			}

			if (1 == port.getPathType() &&
				3 != port.getState()) {
				return true;                     
			}
		}
		return false;
	}
	
	/**
	 * Whether IEEE 1588-2002 multicast messages are being sent by the device.
	 */
	public static boolean isPtpV1MulticastEnabled(IDevice device)
	{
		IClock clock= getClock(device); 
		return isPtpV1MulticastEnabled(clock);
	}
	 
	/**
	 * Whether IEEE 1588-2008 multicast messages are being sent by the device.
	 */
	public static boolean isPtpV2MulticastEnabled(IDevice device)
	{
		IClock clock= getClock(device); 
		return isPtpV2MulticastEnabled(clock);
	}
	

	/**
	 * Is the ptp follower only mode set to on
	 */
	public static boolean isPtpFollowerOnlyEnabled(IDevice device)
	{
		IClock clock= getClock(device);
		
		if (null == clock) {
			return false;
		}
		
		return clock.isFollowerOnly();
	}	
	
	/** 
	 * Determines the index of the best matched instance of a given 
	 * combination of (PTP version, path type, network index).
	 * 
	 * @param device	to check
	 * @param ptpVersion	1 or 2, or null if don't care
	 * @param pathType		1 (multicast) or 2 (unicast), or null if don't care
	 * @param networkIndex	network index, or null if don't care 
	 * @return 			best matched instance index from 0 to numPorts-1, or -1 if no matching instances found
	 */
	public static int findBestMatchingPortIndex(IDevice device, final Short ptpVersion, final Short pathType, final Integer networkIndex) 
	{
		
		IClock clock = getClock(device); 
		
		if (null == clock) {
			return -1;
		}
		final List<IPortExt2> portsExt2 = clock.getPortsExt2();
		final List<IPortExt3> portsExt3 = clock.getPortsExt3();
			
		// Ports are paired by position across both lists, so a length mismatch gives -1 rather
		// than pairing unrelated entries.
		if (portsExt2.size() != portsExt3.size()) {
			return -1;
		}

		// Scoring works per field. A required field that matches adds 1000, and a mismatch drops
		// the port. A field left open adds a preference bonus instead. Example: with version 2 and
		// path 1 required and no network index, a port on network 0 scores 1000 + 1000 + 100 =
		// 2100 and one on network 1 scores 2090, so the lower network wins.
		int bestMatchIndex = -1;
		int bestScore = -1;
		
		for (int i = 0; i < portsExt2.size(); ++i) {
			final IPortExt2 portExt2 = portsExt2.get(i);
			final IPortExt3 portExt3 = portsExt3.get(i);

			//ignore ports that are disabled
			if (portExt2.getState() == 0x3) {
				continue;
			}
			
			int score = 0;
			
			// Score for matching PTP version
			if (ptpVersion != null) {
				if (portExt2.getPtpVersion() == ptpVersion) {
					score += 1000;
				} else {
					continue; // exact requirement not met
				}
			} else {
				// When ambiguous, prefer V1
				if (portExt2.getPtpVersion() == 1) {
					score += 100;
				} else if (portExt2.getPtpVersion() == 2) {
					score += 50;
				}
			}
			
			// Score for matching path type
			if (pathType != null) {
				if (portExt2.getPathType() == pathType) {
					score += 1000;
				} else {
					continue; // exact requirement not met
				}
			} else {
				// When ambiguous, prefer multicast
				if (portExt2.getPathType() == 1) {
					score += 100;
				} else if (portExt2.getPathType() == 2) {
					score += 50;
				}
			}
			
			// Score for matching network index
			if (networkIndex != null) {
				if (portExt3.getNetworkIndex() == networkIndex.intValue()) {
					score += 1000;
				} else {
					continue; // exact requirement not met
				}
			} else {
				// When ambiguous, prefer lower network index
				score += Math.max(0, 100 - portExt3.getNetworkIndex() * 10);
			}
			
			// Remember best match found so far
			if (score > bestScore) {
				bestScore = score;
				bestMatchIndex = i;
			}
		}
	
		return bestMatchIndex;
	}
	
	/**
	 * Gets selected device ptp priority mapping mode or null.
	 * @param device Selected device
	 * @return priority mapping mode, or null if no clock
	 */

	public static Integer getPtpPriorityMapping(IDevice device) {

		Integer priorityMapping = null;

		IClock clock = getClock(device);
		if (null != clock) {
			priorityMapping = clock.getPriorityMapping();
		}
		return priorityMapping;
	}

	/**
	 * Returns whether the clock has ptpv2 priority mapping in manual mode
	 * @param device - Dante device
	 * @return boolean - whether clock is in Manual Mode
	 */
	public static boolean isManualClockMode(IDevice device) {
		boolean isClockInManualMode = false;
		Integer priorityMapping = null;
		IClock clock = getClock(device);
		
		if(null != clock) {
			priorityMapping = clock.getPriorityMapping();
		}
		// Manual mode needs mapping 2 with danteness off. A missing clock gives false.
		boolean v2PriorityMapping = (null != priorityMapping && priorityMapping == 2);
		boolean isDanteness = (null != clock && clock.isPriorityDantenessEnabled());
		if (v2PriorityMapping && !isDanteness) {
			isClockInManualMode = true;
		}
		return isClockInManualMode;
	}
	
	private static boolean canReadAndWriteClockExtCapability(IDevice device, int clockExtCapability) {
		IClock clock = getClock(device);
		
		if(null == clock) {
			return false;
		}
        final int readFlags = clockExtCapability;
        final int writeFlags = clockExtCapability;
        final int extCapabilities = clock.getExtCapabilities();
        final int extCapabilitiesWriteFlags = clock.getExtWriteFlags();
		// Every bit of the mask must be set in both the read capabilities and the write flags.
		// Example: mask 2 with capabilities 0x06 and write flags 0x04 gives false.
		return (extCapabilities & readFlags) ==  readFlags && (extCapabilitiesWriteFlags & writeFlags) == writeFlags;
	}
	
	public static boolean canSetV2Priorities(IDevice device) {
		return canReadAndWriteClockExtCapability(device, 2);
	}
	
	public static boolean canSetV2DomainNumber(IDevice device) {
		return canReadAndWriteClockExtCapability(device, 4);
	}
	
	public static boolean canSetV2Intervals(IDevice device) {
		return canReadAndWriteClockExtCapability(device, 16);
	}
	
	public static boolean canSetPortTtl(IDevice device) {
		return canReadAndWriteClockExtCapability(device, 32);
	}
	
	public static boolean canSetV2Dscp(IDevice device) {
		return canReadAndWriteClockExtCapability(device, 64);
	}
	
	public static boolean canSetDantenessOfPriority(IDevice device) {
		return canReadAndWriteClockExtCapability(device, 128);
	}
	
	public static boolean canSetPriorityMappings(IDevice device) {
		return canReadAndWriteClockExtCapability(device, 512);
	}
	
    /**
     * Checks whether the specified device supports RTP audio flows.
     * 
     * @param device	device
     * @return			{@code true} if, and only if, RTP audio flows are supported, {@code false} otherwise
     */
    public static boolean isRtpSupported(IDevice device)
    {
        IRouterModel routerModel = DeviceUtils.getRouterModel(device);
        if (routerModel != null)
        {
            return routerModel.isRtpSupported();
        }
        return false;
    }

    /**
     * Checks if device is RTP enabled.
     * 
     * @param device      device
     * @return <tt>true</tt> if the router model reports RTP enabled, <tt>false</tt> otherwise
     */
    public static boolean isRtpEnabled(IDevice device)
    {
        IRouterModel routerModel = DeviceUtils.getRouterModel(device);
        if (routerModel != null)
        {
            return routerModel.isRtpEnabled();
        }
        return false;
    }

    /**
     * This method returns whether the device supports Domain Audio RTP
     * 
     * @param device device in question 
     * @return whether it supports Dante Domain Audio RTP
     */
    public static boolean isDomainAudioRTPSupported(IDevice device) {
       
        IConmonModel conmonModel = getConmonModel(device);
        if(conmonModel == null) {
            return false;
        }
        
        IConmonModel.IVersions versions = conmonModel.getVersions();
        if (versions != null) 
        {
            if (versions.isDomainAudioRTPSupported()) 
            {
                return true;
            }
        }
        return false;
    }
    /**
     * Retrieve the versions component of the conmon model
     * @param device dante device
     * @return the versions component of CONMON, null if it does not exist
     */
    public static IConmonModel.IVersions getVersions(IDevice device){
        IConmonModel conmonModel = DeviceUtils.getConmonModel(device);
        if(conmonModel == null){
            return null;
        }
        
        return conmonModel.getVersions();
    }

    /**
     * Checks whether the specified device is video capable
     * 
     * @param device    device
     * @return          {@code true} if, and only if, device is a Dante video device, {@code false} otherwise
     */
    public static boolean isVideoDevice(IDevice device){
        IConmonModel.IVersions versions = getVersions(device);
        if(versions == null){
            return false;
        }
        return versions.isVideoDevice();
    }

    /**
     * query stream delay capability
     * @param device      dante device
     * @return is the device stream delay capable
     */
    public static boolean canDelayAudio(IDevice device){
        IConmonModel.IVersions versions = getVersions(device);
        if(versions == null){
            return false;
        }
        return versions.canDelayAudio();
    }

    /**
     * Checks whether the device reports plugin support
     * @param device      dante device
     * @return plugin support status
     */
    public static boolean hasVcpSupport(IDevice device){
        IConmonModel.IVersions versions = getVersions(device);
        if(versions == null){
            return false;
        }
        return versions.hasPluginSupport();
    }
    
    /**
     * Checks whether the specified device can be network activated.
     * 
     * @param device		device
     * @return				support status (<code>true</code> or <code>false</code>)
     */
    public static boolean canBeNetworkActivated(IDevice device) {
    	IConmonModel.IVersions versions = getVersions(device);
    	if(versions == null){
    		return false;
    	}
    	
    	// network activation capability bit
    	if ((versions.getCapabilities1() & 0x40000) == 0) {
			return false;
    	}
    	
    	return true;
    }
    
    /**
     * Checks whether a device can be enabled for infield upgrade mode.  Returns <code>true</code>
     * if, and only if, the device has the network activation capability and does not register any
     * channels.
     * 
     * @param device		device
     * @return				support status (<code>true</code> or <code>false</code>)
     */
    public static boolean canBeInfieldEnabled(IDevice device) {
    	IConmonModel.IVersions versions = getVersions(device);
    	if(versions == null){
    		return false;
    	}
    	
    	// network activation capability bit
    	if ((versions.getCapabilities1() & 0x40000) == 0) {
			return false;
    	}
    	
        IRouterModel routerModel = (IRouterModel) device.getModel(FEATURE_ROUTER);    	
		if (routerModel != null && routerModel.numRxChannels() == 0 && routerModel.numTxChannels() == 0) {
			return true;
		}
    	
    	return false;
    }
    
    public static boolean isEnrollable(IDevice device) {
    	IConmonModel.IVersions versions = getVersions(device);
    	if (versions == null) {
    		return false;
    	}
    	
    	// Check whether the device reports the enrollable flag
    	if ((versions.getCapabilities1() & 0x00000800) != 0) {
    		return (versions.getCapabilities1() & 0x00001000) != 0; // 0x00001000 - canEnroll field
    	}
    	else {
    		// Older devices without the enrollable flag can enroll from software version 4.0.0
    		return SafeEquals.safeCompare(VERSION_4_0_0, versions.getSoftwareVersion()) <= 0;
    	}
    }
    
    public static IConmonModel getConmonModel(IDevice device) {
    	return (device != null) ? (IConmonModel)device.getModel(FEATURE_CONMON) : null;
    }
    
    public static IRouterModel getRouterModel(IDevice device) {
    	return (device != null) ? (IRouterModel)device.getModel(FEATURE_ROUTER) : null;
    }
    
    public static IConmonModel.IClock getClock(IDevice device) {
	    IConmonModel conmonModel = getConmonModel(device);
   		if (null == conmonModel) {
    		return null;
    	}
    	
    	// instanceof also rejects null, so a missing or differently typed component 2 gives null.
    	IComponent componentAtIndex = conmonModel.componentAtIndex(IConmonConstants.COMPONENT_CLOCKING);
    	if (!(componentAtIndex instanceof IConmonModel.IClock)) {
    		return null;
    	}
    	
    	return (IConmonModel.IClock)componentAtIndex;
    }
    
    public static IConmonModel.IInteropStatus getInteropStatus(IDevice device)
    {
        IConmonModel conmonModel = getConmonModel(device);
        if (conmonModel == null)
        {
            return null;
        }

        IComponent componentAtIndex = conmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTEROP);
        if (!(componentAtIndex instanceof IConmonModel.IInteropStatus)) {
            return null;
        }

        return (IConmonModel.IInteropStatus) componentAtIndex;
    }
    
    public static IRouterMediaModel getRouterMediaModel(IDevice device, int mediaType) {
    	IRouterModel routerModel = getRouterModel(device);
    	return (routerModel != null) ? routerModel.getMediaModel(mediaType) : null;
    }
    
    public static ISubscribable getSubscriptionTarget(final IDevices unfilteredDevices, final IRtpFlows unfilteredFlows, final int mediaType, final ISubscription sub) {
		ISubscribable subscriptionTarget = null;
		// A Dante subscription resolves to a TX channel by device name and channel name within
		// mediaType. An RTP subscription resolves by flow id. Any other type, or a null collection
		// for its kind, gives null.
		if (sub instanceof DanteSubscription && unfilteredDevices != null) {
			DanteSubscription danteSub = (DanteSubscription)sub;
			IDevice txDevice = unfilteredDevices.deviceWithName(danteSub.getDevice());
			IRouterMediaModel mediaModel = getRouterMediaModel(txDevice, mediaType);
			subscriptionTarget = (mediaModel != null) ? mediaModel.txChannelWithName(danteSub.getChannel()) : null;
		}
		else if (sub instanceof RtpSubscription && unfilteredFlows != null) {
			RtpSubscription rtpSub = (RtpSubscription)sub;
			subscriptionTarget = unfilteredFlows.rtpFlowWithId(rtpSub.getFlowId());
		}
		return subscriptionTarget;
	}

	/**
	 * Get the pullup setting on the relevant device. Returns the value pending a reboot
	 * if one is set, otherwise the current value.
	 * @param device The device to get the pullup settings from
	 * @return The clock pullup id; 0 if pullups can't be set. Null if there is no device or CONMON model
	 */
	public static Long getPullups(final IDevice device) {

		if (device == null) {
			return null;
		}
		final IConmonModel model = (IConmonModel) device.getModel(FEATURE_CONMON);
		if (model == null) { return null; }
		final IVersions versions = model.getVersions();
		// 0 is also the result when pullups cannot be set or component 7 is missing.
		long pullupValue = 0;
		if (versions != null && versions.canSetSampleRatePullups()) {
			final ISampleRatePullup pullup = (ISampleRatePullup) model.componentAtIndex(IConmonConstants.COMPONENT_SAMPLE_RATE_PULLUPS);
			if (pullup != null) {
				pullupValue = pullup.getCurrent();
				// The pending value is reported only in update mode 1 and only when it differs;
				// otherwise the current value is reported.
				if (pullup.getUpdateMode() == 1) {
					if (pullup.getReboot() != pullup.getCurrent()) {
						pullupValue = pullup.getReboot();
					}
				}
			}
		}
		return pullupValue;
	}
	
	public static String getUuid(final IDevice device) {
		
		IConmonModel model = getConmonModel(device);
		if (model == null || model.getVersions() == null) {
			return null;
		}
		
		String uuid = model.getVersions().getUuid();
		// Hyphens are stripped; for example "12ab-34cd" becomes "12ab34cd".
		return uuid == null ? null : uuid.replace("-", "");
	}
	
	public static String getModelId(final IDevice device){
		// Returns "" rather than null when no model id is known.
		String modelID = "";
		
		IConmonModel model = getConmonModel(device);
		if (model == null || model.getVersions() == null || model.getVersions().getModelId()==null) {
			return modelID;
		}
		
		modelID = model.getVersions().getModelId().getFriendlyString();
		
		return modelID;
	}

	/**
	 * Get the unmanaged ptpV1 subdomain for a config
	 * @param isPtpV1MulticastEnabled
	 * @param v2DomainNumber
	 * @return the V1 config domain name
	 */
	public static String getUnmanagedV1DomainNameForConfig(final boolean isPtpV1MulticastEnabled, Integer v2DomainNumber){
		final String v1Config;
		//ptp1 disabled, v2 enabled -> set to domain number
		if(!isPtpV1MulticastEnabled && (v2DomainNumber!=null)){
			// Example: V1 multicast off with domain 5 gives "5". V1 on, or no domain, gives
			// "_DFLT".
			v1Config=String.valueOf(v2DomainNumber);
		}
		else{	//standard
			v1Config="_DFLT";
		}		
		return v1Config;
	}
	
	/**
	 * Given a device, is it redundant or not (to be used by ui)
	 * @param device given device
	 * @return boolean if device redundancy is on or not, false by default
	 */
	public static boolean isRedundant(IDevice device){
		final IConmonModel model = getConmonModel(device);
		final IInterfaces interfaces = (model != null) ? (IInterfaces)model.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES) : null;
		// False when the CONMON model or the interface component is missing.
		return (interfaces != null) && (interfaces.isSwitchRedundancy());
	}	
	
	public static boolean hasRedundancyPendingReboot (final IDevice device)
	{
		final IConmonModel model = (IConmonModel)device.getModel(FEATURE_CONMON);
		final IConmonModel.IVersions   versions   = (model != null) ? (IConmonModel.IVersions)  model.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS)   : null;
		final IConmonModel.IInterfaces interfaces = (model != null) ? (IConmonModel.IInterfaces)model.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES) : null;
	
		// A device without a CONMON model also reaches this point, with versions null, and reports
		// true.
		if (interfaces == null)
		{
			// without an interface component, no reboot is pending only if the device can't change its redundancy
			return versions == null || versions.hasSwitchRedundancy();
		}
		return interfaces.isSwitchRedundancy() != interfaces.isSwitchRedundancyReboot();	
	}
	
	public static boolean hasSwitchVlanPendingReboot (final IDevice device)
	{
		final IConmonModel model = (IConmonModel)device.getModel(FEATURE_CONMON);
		final IConmonModel.IVersions   versions   = (model != null) ? (IConmonModel.IVersions)  model.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS)   : null;
		final IConmonModel.ISwitchVlan switchVlan = (model != null) ? (IConmonModel.ISwitchVlan)model.componentAtIndex(IConmonConstants.COMPONENT_SWITCH_VLAN) : null;
		
		if (switchVlan == null)
		{
			// without a switchVlan component, no reboot is pending only if the device can't change its switch VLAN
			return versions == null || versions.hasSwitchVlan();
		}
		return switchVlan.getCurrentId() != switchVlan.getRebootId();
	}

	public static boolean hasAddressesPendingReboot (final IDevice device)
	{
		final IConmonModel model = (IConmonModel)device.getModel(FEATURE_CONMON);
		final IConmonModel.IVersions   versions   = (model != null) ? (IConmonModel.IVersions)  model.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS)   : null;
		final IConmonModel.IInterfaces interfaces = (model != null) ? (IConmonModel.IInterfaces)model.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES) : null;
		
		// A device without a CONMON model reaches this point with versions null and reports true.
		if (interfaces == null)
		{
			// without an interface component, no reboot is pending only if the device
			// doesn't support static IP or has it read only
			return versions == null || (versions.hasStaticIp() && !versions.hasReadOnlyStaticIp());
		}
		
		for (int i=0; i<interfaces.numInterfaces(); i++)
		{
			final IConmonModel.IInterfaces.IInterface _interface = interfaces.interfaceAtIndex(i);
			
			// equals against a null current address set is false, so a non-null reboot set with no
			// current set counts as pending.
			if (_interface.getAddressesReboot() != null && !_interface.getAddressesReboot().equals(_interface.getAddresses()))
			{
				return true;
			}
		}
		return false;
	}
	
	public static boolean hasSampleRatePendingReboot (final IDevice device)
	{
		final IConmonModel model = (IConmonModel)device.getModel(FEATURE_CONMON);
		final IConmonModel.IVersions   versions   = (model != null) ? (IConmonModel.IVersions)  model.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS)     : null;
		final IConmonModel.IUint32     sampleRate = (model != null) ? (IConmonModel.IUint32)    model.componentAtIndex(IConmonConstants.COMPONENT_SAMPLE_RATES) : null;
		
		if (sampleRate == null)
		{
			// without a sampleRate component, no reboot is pending only if the device can't set its sampleRate
			return versions == null || versions.canSetSampleRate();
		}
		
		// Here a reboot value of 0 is compared like any other value, while deviceNeedsReboot
		// ignores it.
		return sampleRate.getUpdateMode() == 1 && sampleRate.getReboot() != sampleRate.getCurrent();
	}
	
	public static boolean hasEncodingPendingReboot (final IDevice device)
	{
		final IConmonModel model = (IConmonModel)device.getModel(FEATURE_CONMON);
		final IConmonModel.IVersions versions = (model != null) ? (IConmonModel.IVersions) model.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS) : null;
		final IConmonModel.IUint32   encoding = (model != null) ? (IConmonModel.IUint32)   model.componentAtIndex(IConmonConstants.COMPONENT_ENCODING) : null;
		
		if (encoding == null)
		{
			// without an encoding component, no reboot is pending only if the device can't set its encoding
			return versions == null || versions.canSetEncoding();
		}
		
		return encoding.getUpdateMode() == 1 && encoding.getReboot() != encoding.getCurrent();
	}
	
	public static boolean hasClockPullupPendingReboot (final IDevice device)
	{
		final IConmonModel model = (IConmonModel)device.getModel(FEATURE_CONMON);
		final IConmonModel.IVersions versions = (model != null) ? (IConmonModel.IVersions)            model.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS)             : null;
		final IConmonModel.ISampleRatePullup pullup = (model != null) ? (IConmonModel.ISampleRatePullup)model.componentAtIndex(IConmonConstants.COMPONENT_SAMPLE_RATE_PULLUPS) : null;
		
		if (pullup == null)
		{
			// without a clockPullup component, no reboot is pending only if the device can't set its clockPullup
			return versions == null || versions.canSetSampleRatePullups();
		}
		
		return pullup.getUpdateMode() == 1 && pullup.getReboot() != pullup.getCurrent();
	}
	
	public static boolean hasRtpModePendingReboot (final IDevice device)
	{
		//only legacy interop devices need a reboot to change RTP mode
		if (DeviceUtils.isLegacyInterop(device))
		{
	        final IConmonModel               conmon    = (IConmonModel) device.getModel( FEATURE_CONMON );
			final IConmonModel.IComponent    component = (conmon != null) ? conmon.componentAtIndex(IConmonConstants.COMPONENT_INTEROP) : null;
	        // instanceof also covers a null or differently typed component 14.
	        final IConmonModel.IInteropStatus interop   = (component instanceof IConmonModel.IInteropStatus) ? (IConmonModel.IInteropStatus)component : null;
	
			return (interop != null) && interop.isAes67Enabled() != interop.isAes67EnabledOnReboot();
		}
		return false;
	}

	/**
	 * Get the best known Tx FPP derived from TX_FPP_MAX or device type
	 */
	public static Integer getTxFppMax(IDevice device) {
		IRouterModel routerModel = DeviceUtils.getRouterModel(device);
		if (routerModel != null) {
			Integer txFppMax = routerModel.getTxFppMax();
			// Example: a max of null or 16 on an AES67 capable device gives 48. Other devices get
			// the raw value unchanged, including null or a value below 48.
			if (txFppMax == null || txFppMax.intValue() < 48) {
				IVersions versions = DeviceUtils.getVersions(device);
				if (versions != null) {
					if (versions.isAES67Capable()) {
						return 48;
					}
				}
			}
			return txFppMax;
		} else {
			return null;
		}
	}
}
