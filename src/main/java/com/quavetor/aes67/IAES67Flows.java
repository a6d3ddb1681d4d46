/*
 * An observable, indexed collection of AES67 flows. Observers receive an Update that carries a
 * type string and the old and new flows for each change.
 */
package com.quavetor.aes67;

import com.quavetor.util.IObservable;
import com.quavetor.util.IUpdateConstants;

public interface IAES67Flows extends IObservable {

	public int numAES67Flows();
	public IAES67Flow AES67FlowAtIndex(int index);
	public int getAES67FlowIndex(IAES67Flow AES67Flow);
	public IAES67Flow AES67FlowWithId(IAES67FlowIdentity flowId);
	
	public static class Update implements IUpdateConstants {

		private String mType;
		private IAES67Flow mNewAES67Flow;
		private IAES67Flow mOldAES67Flow;
		
		/**
		 * Checks that the flows pair with the type: "added" has only a new flow, "removed" has
		 * only an old flow, "replaced" has two distinct flows, and "reset" has neither. Any other
		 * type trips the final assertion.
		 */
		public void set(String type, IAES67Flow oldAES67Flow, IAES67Flow newAES67Flow) {
			mType = type;
			mOldAES67Flow = oldAES67Flow;
			mNewAES67Flow = newAES67Flow;
			
			if (mType == "added") {
				assert(mOldAES67Flow == null);
				assert(mNewAES67Flow != null);
			} else if (mType == "replaced") {
				assert(mOldAES67Flow != null);
				assert(mNewAES67Flow != null);
				assert(mOldAES67Flow != mNewAES67Flow);
			} else if (mType == "removed") {
				assert(mOldAES67Flow != null);
				assert(mNewAES67Flow == null);
			} else if (mType == "reset") {
				assert(mOldAES67Flow == null);
				assert(mNewAES67Flow == null);
			} else {
				assert(false);
			}
		}

		public String getType() {
			return mType;
		}
		
		public IAES67Flow getOldFlow() {
			return mOldAES67Flow;
		}
		
		public IAES67Flow getNewFlow() {
			return mNewAES67Flow;
		}
		
		/**
		 * Builds the text from flow names, for example "replaced/A->B". "reset" and unknown types
		 * print only the type.
		 */
		public String toString() {
			if (mType == "added") {
				return mType + "/" + mNewAES67Flow.getFlowName();
			} else if (mType == "replaced") {
				return mType + "/" + mOldAES67Flow.getFlowName() + "->" + mNewAES67Flow.getFlowName();
			} else if (mType == "removed") {
				return mType + "/" + mOldAES67Flow.getFlowName();
			} else {
				return mType;
			}
		}
	}
	
}
