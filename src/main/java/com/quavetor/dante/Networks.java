/*
 * Describes a named set of network slots, each holding an operating-system interface index, where
 * index 0 marks an inactive slot, together with a bit mask of the active slots. The factory
 * methods enumerate or look up interfaces through one static interface manager that
 * setNetworkInterfaceManager installs; without it createAllNetworks returns null and create cannot
 * resolve any name.
 */
package com.quavetor.dante;

import com.quavetor.exception.QuavetorException;
import com.quavetor.net.INetworkInterfaceManager;
import com.quavetor.net.NetworkInterface;

import java.util.ArrayList;
import java.util.Arrays;

public class Networks {

	private String mName;
	private int[] mInterfaceIndexes;
	private long mInterfaceIsEnabledBitMap;
	
	private static INetworkInterfaceManager mNetworkInterfaceManager;
	
	public static Networks createAllNetworks(boolean includeLoopback) throws QuavetorException {
		NetworkInterface[] interfaces = null;

		if(mNetworkInterfaceManager != null) {
			interfaces = mNetworkInterfaceManager.getNetworkInterfaces();
			if(interfaces == null) return null;

			ArrayList valid = new ArrayList();
			for(int i = 0; i < interfaces.length; i++) {
				// Keeps interfaces in the order the manager reports them, skipping loopback ones
				// unless the caller asks for them.
				if(includeLoopback || !interfaces[i].isLoopback()) {
					valid.add(interfaces[i]);
				}
			}
			int[] indexes = new int[valid.size()];
			for(int i = 0; i < indexes.length; i++) {
				NetworkInterface interf = (NetworkInterface)valid.get(i);
				indexes[i] = interf.getIndex();
			}
			return new Networks("All", indexes);
		}
		return null;
	}

	public static Networks createLoopback() throws QuavetorException {
		return create("Loopback", null, true);
	}

	/**
	 * Slots follow interfaceNames in order, and the loopback index is appended last when it is
	 * requested and found; e.g. {"eth0", null} with a loopback of index 1 gives [index of eth0, 0,
	 * 1]. Any name the manager cannot resolve makes the whole call return null.
	 */
	public static Networks create(String name, String[] interfaceNames, boolean includeLoopback) throws QuavetorException {
		int lidx = -1;
		
		if(includeLoopback) {
			NetworkInterface linterf = null;
			
			if(mNetworkInterfaceManager != null) {
				linterf = mNetworkInterfaceManager.getLoopbackInterface();
			}

			if(linterf != null) {
				lidx = linterf.getIndex();
			}
		}
		
		int len = interfaceNames != null ? interfaceNames.length : 0;
		
		int[] interfaceIndexes = new int[len + (lidx >= 0 ? 1 : 0)];
		
		for(int i = 0; i < len; i++) {
			if(interfaceNames[i] == null) {
				// null (0) = inactive
				interfaceIndexes[i] = 0;
			} else {
				NetworkInterface interf = null;
				
				if(mNetworkInterfaceManager != null) {
					interf = mNetworkInterfaceManager.interfaceWithName(interfaceNames[i]);
				}
				
				if(interf == null) return null;

				interfaceIndexes[i] = interf.getIndex();
			}
		}
		if(lidx >= 0) {
			interfaceIndexes[len] = lidx;
		}
			
		return new Networks(name, interfaceIndexes);
	}

	public Networks(String name, int[] interfaceIndexes) {
		mName = name;
		mInterfaceIndexes = new int[interfaceIndexes.length];
		// The mask starts with the low 32 bits set, and the loop clears the bit of each slot whose
		// index is 0; e.g. indexes {5, 0, 7} give 0xfffffffd.
		mInterfaceIsEnabledBitMap = 0xffffffffL;
		
		System.arraycopy(interfaceIndexes, 0, mInterfaceIndexes, 0, interfaceIndexes.length);
		
		for(int i = 0; i < mInterfaceIndexes.length; i++) {
			if(mInterfaceIndexes[i] == 0) {
				mInterfaceIsEnabledBitMap &= ~(1 << i);
			}
		}
	}
		
	public String getName() { 
		return mName;
	}
	
	public int numNetworks() {
		return mInterfaceIndexes.length;
	}

	public int interfaceIndexForNetwork(int network) {
		return mInterfaceIndexes[network];
	}
	
	public long interfaceEnabledBitMask() {
		return mInterfaceIsEnabledBitMap;
	}
	
	/**
	 * Returns the first matching slot, so asking for index 0 finds the first inactive slot.
	 */
	public int networkForInterfaceIndex(int interfaceIndex) {
		for(int i = 0; i < mInterfaceIndexes.length; i++) {
			if(mInterfaceIndexes[i] == interfaceIndex) return i;
		}
		// -1 if not matched
		return -1;
	}

	/**
	 * Only the interface indexes are compared, in order; the name is ignored and the mask follows
	 * from the indexes.
	 */
	public boolean equals(Object o) {
		if(!(o instanceof Networks)) return false;
		Networks n = (Networks)o;
		if(mInterfaceIndexes != null) {
			if(n.mInterfaceIndexes == null || mInterfaceIndexes.length != n.mInterfaceIndexes.length) return false;
			for(int i = 0; i < mInterfaceIndexes.length; i++) {
				if(mInterfaceIndexes[i] != n.mInterfaceIndexes[i]) return false;
			}
		} else {
			if(n.mInterfaceIndexes != null) return false;
		}
		return true;
	}
	
	public String toString() {
		return "name=" + mName + " indexes=" + Arrays.toString(mInterfaceIndexes) + " enabled=" + String.format("0x%08x",mInterfaceIsEnabledBitMap);
	}

	public static void main(String[] arg) throws Exception {
		Networks allLoopback = Networks.createAllNetworks(true);
		Networks allNoLoopback = Networks.createAllNetworks(false);
		Networks loopback = Networks.createLoopback();
		System.err.println(allLoopback);
		System.err.println(allNoLoopback);
		System.err.println(loopback);
	}

	public static void setNetworkInterfaceManager(INetworkInterfaceManager networkInterfaceManager) {
		mNetworkInterfaceManager = networkInterfaceManager;
	}
}
