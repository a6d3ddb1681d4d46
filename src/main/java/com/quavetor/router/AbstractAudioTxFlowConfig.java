/*
 * Adds audio transmit settings (fpp, sample rate, encoding and an encryption flag) to the transmit
 * flow base. Each is a plain mutable field that stays zero or false until set.
 */
package com.quavetor.router;

public abstract class AbstractAudioTxFlowConfig extends AbstrtactTxFlowConfig {

	private int mFpp = 0;
	private int mEncoding = 0;
	private int mSampleRate = 0;
	private boolean mEncrypted = false;

	public AbstractAudioTxFlowConfig() {
		// Name and slots start null, and the base class setters fill them in later.
		super(null, null);
	}

	public int getFpp() {
		return mFpp;
	}

	public void setFpp(int fpp) {
		mFpp = fpp;
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public void setSampleRate(int sampleRate) {
		mSampleRate = sampleRate;
	}

	public int getEncoding() {
		return mEncoding;
	}

	public void setEncoding(int encoding) {
		mEncoding = encoding;
	}

	public boolean getEncrypted() {
		return mEncrypted;
	}

	public void setEncrypted(boolean encrypted) {
		mEncrypted = encrypted;
	}
}
