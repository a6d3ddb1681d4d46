package com.quavetor.dante.backend;

import com.quavetor.aes67.AbstractRtpFlows;
import com.quavetor.aes67.IMutableRtpFlows;
import com.quavetor.aes67.IRtpFlow;
import com.quavetor.model.json.JsonArray;

/**
 * An IMutableRtpFlows implementation that is backed by an IJsonElement tree
 * that has an array that represents an array of RTP flows. This class should be
 * a part of some root IJsonElement subclass.
 * 
 */
public class JsonRtpFlows extends AbstractRtpFlows implements IMutableRtpFlows {

	protected JsonArray mJsonElement;
	
	public JsonRtpFlows(JsonArray jsonElement) {
		mJsonElement = jsonElement;
	}

	@Override
	public void addRtpFlow(IRtpFlow flow) {	
		// Only JsonRtpFlow is accepted, because its JSON element is inserted into the backing
		// array.
		if(!(flow instanceof JsonRtpFlow)) {
			throw new UnsupportedOperationException();
		}	
		super.addRtpFlow(flow);
	}

	@Override
	protected void addFlowAtIndex(int index, IRtpFlow flow) {
		// The JSON array and the superclass list are changed at the same index so that they stay
		// in step.
		mJsonElement.add(index, ((JsonRtpFlow)flow).getJsonElement());		
		super.addFlowAtIndex(index, flow);
	}

	@Override
	protected void replaceFlowAtIndex(int index, IRtpFlow flow) {
		mJsonElement.remove(index);
		mJsonElement.add(index, ((JsonRtpFlow)flow).getJsonElement());		
		super.replaceFlowAtIndex(index, flow);
	}

	@Override
	protected void removeFlowAtIndex(int index) {
		// The same index is removed from the JSON array and from the superclass list.
		mJsonElement.remove(index);
		super.removeFlowAtIndex(index);
	}
}
