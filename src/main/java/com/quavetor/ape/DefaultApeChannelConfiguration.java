/*
 * Holds the sample-rate, encoding and delay settings of one channel or of a whole direction, and
 * replaces them through two update overloads that return true when any stored value changed. One
 * overload takes ready-made AvailableSampleRates and AvailableEncodings objects; the other builds
 * them from int arrays.
 */
package com.quavetor.ape;

/**
 * A default implementation of {@link IApeChannelConfiguration}.
 * 
 */
public class DefaultApeChannelConfiguration implements IApeChannelConfiguration {

	//
	//======================================
	//  MEMBERS
	//======================================
	//

	protected AvailableSampleRates mAvailableSampleRates;
	protected AvailableEncodings mAvailableEncodings;
	protected int mSampleRate;
	protected int mEncoding;
	protected long mDelaySamples;

	//
	//======================================
	//  PUBLIC
	//======================================
	//

	//
	//--------------------------------------
	//  Ctor
	//--------------------------------------
	//

	public DefaultApeChannelConfiguration() {	
	}

	//
	//======================================
	//  IApeChannelConfiguration
	//======================================
	//

	//
	//--------------------------------------
	//  getAvailableSampleRates
	//--------------------------------------
	//

	@Override
	public AvailableSampleRates getAvailableSampleRates() {
		return mAvailableSampleRates;
	}

	//
	//--------------------------------------
	//  getAvailableEncodings
	//--------------------------------------
	//

	@Override
	public AvailableEncodings getAvailableEncodings() {
		return mAvailableEncodings;
	}

	//
	//--------------------------------------
	//  getSampleRate
	//--------------------------------------
	//

	@Override
	public int getSampleRate() {
		return mSampleRate;
	}

	//
	//--------------------------------------
	//  getEncoding
	//--------------------------------------
	//

	@Override
	public int getEncoding() {
		return mEncoding;
	}

	//
	//--------------------------------------
	//  getDelaySamples
	//--------------------------------------
	//

	@Override
	public long getDelaySamples() {
		return mDelaySamples;
	}

	//
	//======================================
	//  INTERNAL
	//======================================
	//

	//
	//--------------------------------------
	//  update
	//--------------------------------------
	//

	protected boolean update(AvailableSampleRates availableSampleRates, AvailableEncodings availableEncodings, int sampleRate, int encoding, long delaySamples) {
		boolean changes = false;
		// A null stored value always counts as a change, so the first update on a new
		// configuration returns true and stores whatever was passed, even null.
		if (mAvailableSampleRates == null || !mAvailableSampleRates.equals(availableSampleRates)) {
			mAvailableSampleRates = availableSampleRates;
			changes = true;
		}
		if (mAvailableEncodings == null || !mAvailableEncodings.equals(availableEncodings)) {
			mAvailableEncodings = availableEncodings;
			changes = true;
		}
		// Plain fields are compared directly and overwritten only when they differ.
		if (mSampleRate != sampleRate) {
			mSampleRate = sampleRate;
			changes = true;
		}
		if (mEncoding != encoding) {
			mEncoding = encoding;
			changes = true;
		}
		if (mDelaySamples != delaySamples) {
			mDelaySamples = delaySamples;
			changes = true;
		}
		return changes;
	}

	//
	//--------------------------------------
	//  update
	//
	//  Convenience method
	//--------------------------------------
	//

	protected boolean update(int[] availableSampleRates, int[] availableEncodings, int sampleRate, int encoding, long delaySamples) {
		boolean changes = false;
		if (mAvailableSampleRates == null || !mAvailableSampleRates.equals(availableSampleRates)) {
			// Wraps the incoming array in a new AvailableSampleRates only when the stored object
			// is missing or reports itself unequal to the raw array; otherwise the existing object
			// is kept.
			mAvailableSampleRates = new AvailableSampleRates(availableSampleRates);
			changes = true;
		}
		if (mAvailableEncodings == null || !mAvailableEncodings.equals(availableEncodings)) {
			// Same rule for encodings: a new wrapper is built only when the stored one is missing
			// or unequal to the incoming array.
			mAvailableEncodings = new AvailableEncodings(availableEncodings);
			changes = true;
		}
		if (mSampleRate != sampleRate) {
			mSampleRate = sampleRate;
			changes = true;
		}
		if (mEncoding != encoding) {
			mEncoding = encoding;
			changes = true;
		}
		if (mDelaySamples != delaySamples) {
			mDelaySamples = delaySamples;
			changes = true;
		}
		return changes;
	}
}
