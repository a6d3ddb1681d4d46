/*
 * Keeps a list of JsonRtpFlow wrappers aligned index for index with a JSON array of flow objects
 * and reports membership changes to observers. The constructor wraps every existing element, then
 * a listener on the array mirrors inserts, removals, deletes and clears into the list and fires an
 * update tagged "added", "removed" or "reset". Changes inside a single flow are left to that
 * flow's own listener.
 */
package com.quavetor.dante.frontend;

import com.quavetor.aes67.IRtpFlow;
import com.quavetor.aes67.IRtpFlowIdentity;
import com.quavetor.aes67.IRtpFlows;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUpdateEvent;
import com.quavetor.model.json.JsonUpdateListener;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObserver;

import java.util.ArrayList;
import java.util.List;

public class JsonRtpFlows implements IRtpFlows
{
	private JsonArray mElement;
	private DefaultObservable mObservable = new DefaultObservable(this);
	private List<JsonRtpFlow> mFlows = new ArrayList<>();
	/**
	 * One Update instance is reused and overwritten for every notification, so its contents hold
	 * only until the next notification.
	 */
	private IRtpFlows.Update mUpdate = new IRtpFlows.Update();

	public JsonRtpFlows(JsonArray element)
	{
		mElement = element;
		for (JsonElement elem : element)
		{
			mFlows.add(new JsonRtpFlow((JsonObject) elem));
		}
		mElement.addJsonUpdateListener(new JsonUpdateListener()
		{
			@Override
			public void handleJsonEvent(JsonUpdateEvent event)
			{
				JsonUpdateEvent.Type type = event.getType();
				List<String> path = event.getPath();
				// If the event is regarding an increase or decrease or to clear 
				// the json array, it is sufficient to know the index that was added/removed 
				// or if the array was cleared.
				if (path.size() < 2)
				{
					if (type == JsonUpdateEvent.Type.CLEAR)
					{
						// The array's own CLEAR arrives with the array already empty; clearing it
						// again would fire CLEAR back into this listener.
						if (!mElement.isEmpty())
						{
							mElement.clear();
						}
						mFlows.clear();
						fireChanges("reset", null, null);
					}
					else
					{
						int index;
						try
						{
							// The first path element is the array index; a non-numeric or negative
							// value such as "x" or "-1" ends handling with no change.
							index = Integer.parseUnsignedInt(path.get(0));
						}
						catch (NumberFormatException e)
						{
							return;
						}
						if (type == JsonUpdateEvent.Type.INSERT)
						{
							// Wrapping the element at the same index keeps mFlows in the same
							// order as the JSON array.
							JsonRtpFlow device = new JsonRtpFlow((JsonObject) mElement.get(index));
							mFlows.add(index, device);
							fireChanges("added", null, device);
						}
						else if (type == JsonUpdateEvent.Type.REMOVE || type == JsonUpdateEvent.Type.DELETE)
						{
							// Removal takes the wrapper at the event's index; event types other
							// than INSERT, REMOVE, DELETE and CLEAR reach no branch and are
							// ignored.
							JsonRtpFlow device = mFlows.remove(index);
							fireChanges("removed", device, null);
						}
					}
				}
			}
		});
	}
	
	protected void fireChanges(String updateType, IRtpFlow removedDevice, IRtpFlow addedDevice)
	{
		mUpdate.set(updateType, removedDevice, addedDevice);
		mObservable.notifyObservers(mUpdate);
	}
	
	@Override
	public boolean addObserver(IObserver observer)
	{
		return mObservable.addObserver(observer);
	}

	@Override
	public boolean hasObserver(IObserver observer)
	{
		return mObservable.hasObserver(observer);
	}

	@Override
	public boolean removeObserver(IObserver observer)
	{
		return mObservable.removeObserver(observer);
	}

	@Override
	public int numRtpFlows()
	{
		return mFlows.size();
	}

	@Override
	public IRtpFlow rtpFlowAtIndex(int index)
	{
		return mFlows.get(index);
	}

	@Override
	public int getRtpFlowIndex(IRtpFlow flow)
	{
		return mFlows.indexOf(flow);
	}

	@Override
	public IRtpFlow rtpFlowWithId(IRtpFlowIdentity flowId)
	{
		for(int i = 0; i < mFlows.size(); i ++)
		{
			IRtpFlow curFlow = mFlows.get(i);
			// The first flow whose source address and session ID compare equal is returned; null
			// when none match.
			if(IRtpFlow.COMPARE_SRC_ADDR_SESSION_ID.compare(curFlow, flowId) == 0)
			{
				return curFlow;
			}
		}
		return null;
	}
}
