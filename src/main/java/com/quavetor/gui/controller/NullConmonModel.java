/*
 * Conmon model in which every query returns a fixed default and nothing is stored. Its versions
 * report the lock feature as present and every other capability as absent. For any index,
 * componentAtIndex returns a lock status that is locked, not enrolled, has reset status 0 and sees
 * no devices. NullDevice returns one of these from getModel, and MillauLockDialog's main shows its
 * dialog over such a device.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.quavetor.IQuavetorMessage;
import com.quavetor.conmon.avid.IAvidMessage;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureComms;
import com.quavetor.dante.IFeatureStats;
import com.quavetor.guppy.IGuppyMessage;
import com.quavetor.net.Eui64;
import com.quavetor.util.IObserver;
import com.quavetor.util.Id64;
import com.quavetor.util.Version;

import java.util.Collections;
import java.util.List;

/***************************************************************************
 * Conmon model that returns only default information but supports the millau lock component
 ***************************************************************************/
class NullConmonModel implements IConmonModel{
	/**
	 * The device argument is ignored, and getDevice returns null.
	 */
	NullConmonModel(final NullDevice nullDevice){
	}
	@Override
	public IDevice getDevice(){
		return null;
	}
	@Override
	public int getFeature(){
		return 0;
	}
	@Override
	public IFeatureComms getComms(){
		return null;
	}
	@Override
	public IFeatureStats getStats(){
		return null;
	}
	@Override
	public void reset(){
	}
	@Override
	public int numComponents(){
		return 0;
	}
	/**
	 * Observers are never registered, so no change is ever reported to them.
	 */
	@Override
	public boolean addObserver(IObserver aObs){
		return false;
	}	
	@Override
	public boolean hasObserver(IObserver aObs){
		return false;
	}
	@Override
	public boolean removeObserver(IObserver aObs){
		return false;
	}
	@Override
	public IVersions getVersions(){
		// A new object is created on each call; every number in it is 0 and every reference is
		// null.
		return new IVersions(){
			@Override
			public int getComponentIndex(){
				return 0;
			}
			@Override
			public Version getFirmwareVersion(){
				return null;
			}
			@Override
			public Version getSoftwareVersion(){
				return null;
			}
			@Override
			public Version getApiVersion(){
				return null;
			}
			@Override
			public Version getUbootVersion(){
				return null;
			}
			@Override
			public Id64 getModelId(){
				return null;
			}
			@Override
			public String getModelName(){
				return null;
			}
			@Override
			public int getCapabilities(){
				return 0;
			}
			@Override
			public int getInferredCapabilities(){
				return 0;
			}
			@Override
			public int getReadOnlyCapabilities(){
				return 0;
			}
			@Override
			public int getDomainCapabilities(){
				return 0;
			}
			@Override
			public int getClockProtocols(){
				return 0;
			}
			@Override
			public long getGuppyMonitoringFlags(){
				return 0;
			}
			@Override
			public long getDeviceStatus(){
				return 0;
			}			
			@Override
			public boolean canIdentify(){
				return false;
			}
			@Override
			public boolean canSysReset(){
				return false;
			}
			@Override
			public boolean canClearConfig(){
				return false;
			}
			@Override
			public boolean hasWebserver(){
				return false;
			}
			@Override
			public boolean canSetSampleRate(){
				return false;
			}
			@Override
			public boolean canSetEncoding(){
				return false;
			}
			@Override
			public boolean hasEdkBoard(){
				return false;
			}
			@Override
			public boolean hasTftpClient(){
				return false;
			}
			@Override
			public boolean hasExtWordClock(){
				return false;
			}
			@Override
			public boolean hasLeds(){
				return false;
			}
			@Override
			public boolean canSetSampleRatePullups(){
				return false;
			}
			@Override
			public boolean hasSerialPorts(){
				return false;
			}
			@Override
			public boolean isReadOnlyExtWordClock(){
				return false;
			}
			@Override
			public boolean hasUnicastClocking(){
				return false;
			}
			@Override
			public boolean hasManufacturerVersions(){
				return false;
			}
			@Override
			public boolean hasSwitchRedundancy(){
				return false;
			}
			@Override
			public boolean isReadOnlySwitchRedundancy(){
				return false;
			}
			@Override
			public boolean hasStaticIp(){
				return false;
			}
			@Override
			public boolean hasReadOnlyStaticIp(){
				return false;
			}
			@Override
			public boolean hasMetering(){
				return false;
			}
			@Override
			public boolean hasHaRemote(){
				return false;
			}
			@Override
			public boolean hasSwitchVlan(){
				return false;
			}
			@Override
			public boolean hasAudioInterface(){
				return false;
			}
			@Override
			public long getPreferredLinkSpeed(){
				return 0;
			}
			@Override
			public boolean hasPtpV1(){
				return false;
			}
			@Override
			public boolean willNotRebootAfterUpgrade(){
				return false;
			}
			@Override
			public boolean isAES67Capable(){
				return false;
			}	
			// The only capability reported as true.
			@Override
			public boolean hasMillauLock(){
				return true;
			}
			@Override
			public boolean hasRemoteReset(){
				return false;
			}
			@Override
			public boolean isDomainSupported(){
				return false;
			}
			@Override
			public boolean canDomainReset(){
				return false;
			}
			@Override
			public boolean isDomainAudioRTPSupported(){
				return false;
			}
			@Override
			public int getCapabilities1(){
				return 0;
			}
			@Override
			public boolean hasPtp(){
				return false;
			}
			@Override
			public boolean isCodecCapable(){
				return false;
			}
			@Override
			public boolean isReadOnlyPreferredMaster(){
				return false;
			}
			@Override
			public boolean isReadOnlySlaveOnly(){
				return false;
			}
			@Override
			public boolean isVideoTx(){
				return false;
			}
			@Override
			public boolean isVideoRx(){
				return false;
			}
			@Override
			public boolean isVideoDevice(){
				return false;
			}		
			@Override
			public boolean canDelayAudio(){
				return false;
			}		
			@Override
			public boolean hasPluginSupport(){
				return false;
			}		
			@Override
			public List<String> getPlugins(){
				return null;
			}
			@Override
			public String getUuid(){
				return null;
			}
			@Override
			public IConmonModel getParent(){
				return null;
			}
		};
	}
	@Override
	public IComponent componentAtIndex(int aIndex) {
		// A new lock status is returned for any index, including the lock-status component. When
		// MillauLockDialog's reset action reads it, canResetStatus of 0 leads to the
		// unknown-reason text instead of a reset request.
		return new ILockStatus(){
			@Override
			public int getComponentIndex(){
				return 0;
			}
			@Override
			public boolean isLocked(){
				return true;
			}

			@Override
			public boolean isEnrolled(){
				return false;
			}	
			@Override
			public int canResetStatus(){
				return 0;
			}
			@Override
			public int numVisibleDevices() {
				return 0;
			}
			@Override
			public Eui64 deviceIdAtIndex(int i) {
				return null;
			}			
			@Override
			public IConmonModel getParent() {
				return null;
			}
			@Override
			public List<Eui64> getVisibleDevices() {
				// An empty list rather than null, consistent with numVisibleDevices being 0.
				return Collections.emptyList();
			}			
		};
		
	}
	@Override
	public int getComponentIndex(IComponent aComponent) {
		return 0;
	}
	@Override
	public void handleQuavetorMessage(IQuavetorMessage aMessage){
	}
	@Override
	public void handleAvidMessage(IAvidMessage aMessage){
	}	
	@Override
	public void handleGuppyMessage(IGuppyMessage aMessage){
	}
}
