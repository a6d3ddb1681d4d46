/*
 * Observable, read-only view of an ordered flow list, with lookup by index, by instance and by
 * identity. Observers receive an Update that names the change type together with the old flow, the
 * new flow, or both.
 */
package com.quavetor.aes67;

import com.quavetor.util.IObservable;
import com.quavetor.util.IUpdateConstants;

public interface IRtpFlows extends IObservable
{
	public static class Update implements IUpdateConstants
	{
		private String							mType;
		private IRtpFlow						mOldFlow;
		private IRtpFlow						mNewFlow;
		
		public void set(String type, IRtpFlow oldFlow, IRtpFlow newFlow)
		{
			mType		    =  type;
			mOldFlow	    =  oldFlow;
			mNewFlow 	    =  newFlow;

			// Types are compared by reference, so callers must pass the IUpdateConstants values
			// themselves. The asserts fix which flows each type carries: ADDED needs only a new
			// flow, REMOVED only an old one, REPLACED two different flows and RESET none.
			if (mType == ADDED)
			{
				assert(mOldFlow == null);
				assert(mNewFlow != null);
			}
			else if (mType == REPLACED)
			{
				assert(mOldFlow != null);
				assert(mNewFlow != null);
				assert(mOldFlow != mNewFlow);
			}
			else if (mType == REMOVED)
			{
				assert(mOldFlow != null);
				assert(mNewFlow == null);
			}
			else if (mType == RESET)
			{
				assert(mOldFlow == null);
				assert(mNewFlow == null);
			}
			else
			{
				assert(false);
			}
		}
	    
		public String getType()
		{
			return mType;
		}
		
		public IRtpFlow getOldFlow()
		{
			return mOldFlow;
		}
		
		public IRtpFlow getNewFlow()
		{
			return mNewFlow;
		}
		
	    public String toString() 
		{
			// Builds the text from the type plus flow names, for example "type/old->new" for
			// REPLACED.
			if (mType == ADDED)
				return mType + "/" + mNewFlow.getFlowName();
			if (mType == REPLACED)
				return mType + "/" + mOldFlow.getFlowName() + "->" + mNewFlow.getFlowName();
			if (mType == REMOVED)
				return mType + "/" + mOldFlow.getFlowName();
			return mType;
		}
	}

	int          numRtpFlows();
	IRtpFlow     rtpFlowAtIndex(int index);
	int          getRtpFlowIndex(IRtpFlow flow);
	IRtpFlow     rtpFlowWithId(IRtpFlowIdentity Id);
}
