/*
 * Declares an observable service that applies a network preset mapping along with a BitSet of
 * element flags, and reports its progress as numbered states with names and locale keys, along
 * with errors and any devices needing a reboot.
 */
package com.quavetor.presets;

import com.quavetor.util.IObservable;

import java.util.BitSet;

public interface IPresetApplier extends IObservable {

	public void applyPreset(NetworkPresetMapping networkPresetMapping, BitSet elementFlags);
	public boolean isApplyingPreset();

	public int numStates();
	public String getStateName(int state);
	public String getStateLocaleKey(int state);
	public int getState();

	public boolean isErrorState();
	public Exception getErrorException();
	public String[] getErrors();
	public String[] getDevicesNeedingReboot();
}
