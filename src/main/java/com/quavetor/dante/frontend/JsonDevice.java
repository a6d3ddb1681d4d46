/*
 * Wraps one device's JSON object as an IDevice, reading the name, default name, ad hoc and legacy
 * enrolment flags and instance ID from the object on each call. A router model and a conmon model
 * are built around this device and returned by getModel. A listener on the JSON object turns
 * changes under "media", "props", "displayGroups" and "router" into change marks on the router
 * model and its per-media models. updateComponents must be called after the JSON has changed so
 * both models take in those changes. Most other IDevice queries return fixed empty answers.
 */
package com.quavetor.dante.frontend;

import com.quavetor.conmon.InstanceId;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDeviceAdvertisement;
import com.quavetor.dante.IFeatureComms;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.IFeatureStats;
import com.quavetor.dante.IInferredInfo;
import com.quavetor.dante.Networks;
import com.quavetor.dante.frontend.conmon.JsonDeviceConmonModel;
import com.quavetor.dante.frontend.router.JsonDeviceRouterMediaModel;
import com.quavetor.dante.frontend.router.JsonDeviceRouterModel;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUpdateEvent;
import com.quavetor.model.json.JsonUpdateListener;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.util.IObserver;
import com.quavetor.util.Id64;
import com.quavetor.util.StringUtils;

import java.util.Iterator;

public class JsonDevice implements IDevice
{
	/**
	 * The device's JSON object; the getters read from it live and keep no copies.
	 */
	private final JsonObject mJsonElement;
	private final JsonDeviceRouterModel mRouterModel;
	private final JsonDeviceConmonModel mConmonModel;
	
	public JsonDevice(JsonObject obj)
	{
		mJsonElement = obj;
		// Both models receive this device before the listener is registered; only the conmon model
		// is refreshed here, and the router model is refreshed only through updateComponents.
		mRouterModel = new JsonDeviceRouterModel(this);
		mConmonModel = new JsonDeviceConmonModel(this);
		mConmonModel.updateComponents();
		
		mJsonElement.addJsonUpdateListener(new JsonUpdateListener()
		{	
			@Override
			public void handleJsonEvent(JsonUpdateEvent event)
			{
				// The path is walked one element at a time, and the same iterator is passed on to
				// processMediaChange so it continues from the element after the media type.
				Iterator<String> it = event.getPath().iterator();
				if(it.hasNext()) 
				{
					String firstPath = it.next();
					
					if("name".equals(firstPath)
						|| "defaultName".equals(firstPath)
						|| "adhoc".equals(firstPath)
					   )
					{
					}
					if("media".equals(firstPath)) 
					{
						// A bare "media" path marks all three media types, "media/video" marks
						// only video, and an unrecognised type such as "media/other" marks none.
						boolean audio = false, video = false, ancil = false;
						
						if(!it.hasNext())
						{
							audio = true;
							video = true;
							ancil = true;
						}
						else
						{
							String mediaType = it.next();
							if("audio".equals(mediaType))
							{
								audio = true;
							}
							else if("video".equals(mediaType))
							{
								video = true;
							}
							else if("ancillary".equals(mediaType))
							{
								ancil = true;
							}
						}
						if(audio)
						{
							// Audio, video and ancillary changes go to media models 3, 4 and 5 of
							// the router model respectively.
							processMediaChange(it, mRouterModel.getMediaModel(3));
						}
						if(video)
						{
							processMediaChange(it, mRouterModel.getMediaModel(4));
						}
						if(ancil)
						{
							processMediaChange(it, mRouterModel.getMediaModel(5));
						}
					}
					if("props".equals(firstPath))
					{
						mRouterModel.markPropsChanged();
					}
					else if("displayGroups".equals(firstPath))
					{
						mRouterModel.markDisplayGroupsChanged();
					}
					else if("router".equals(firstPath))
					{
						mRouterModel.markCapabilitiesChanged();
					}
				}
			}
		});
	}
	
	/** Should be called after underlying json has been updated so that the router and conmon models can be notified of its change. */
	public void updateComponents()
	{
		mRouterModel.updateComponents();
		mConmonModel.updateComponents();
	}
	
	/**
	 * Turns the rest of a media path into change marks, applying each to both the per-media model
	 * and the router model. With nothing left, as for "media/audio", all four of tx/rx channels
	 * and tx/rx flows are marked; "media/audio/rxFlows/2" marks only rx flows because anything
	 * after the section name is not read; an unknown section marks nothing.
	 */
	private void processMediaChange(Iterator<String> it, IRouterMediaModel iMediaModel)
	{
		// The cast requires the router model's media models to be JsonDeviceRouterMediaModel
		// instances; any other type throws ClassCastException.
		JsonDeviceRouterMediaModel mediaModel = (JsonDeviceRouterMediaModel)iMediaModel;
		boolean channelsTx = false, channelsRx  = false, flowsTx = false, flowsRx = false;
		
		if(!it.hasNext())
		{
			channelsTx = true;
			channelsRx = true;
			flowsTx = true;
			flowsRx = true;
		}
		else
		{
			String firstPathAfterMediaType = it.next();
			if("txChannels".equals(firstPathAfterMediaType))
			{
				channelsTx = true;
			}
			else if("rxChannels".equals(firstPathAfterMediaType))
			{
				channelsRx = true;
			}
			else if("txFlows".equals(firstPathAfterMediaType))
			{
				flowsTx = true;
			}
			else if("rxFlows".equals(firstPathAfterMediaType))
			{
				flowsRx = true;
			}
		}
		if(channelsTx)
		{
			mediaModel.markTxChannelsChanged();
			mRouterModel.markTxChannelsChanged();
		}
		if(channelsRx)
		{
			mediaModel.markRxChannelsChanged();
			mRouterModel.markRxChannelsChanged();
		}
		if(flowsTx)
		{
			mediaModel.markTxFlowsChanged();
			mRouterModel.markTxFlowsChanged();
		}
		if(flowsRx)
		{
			mediaModel.markRxFlowsChanged();
			mRouterModel.markRxFlowsChanged();
		}
	}
	
	
	@Override
	public Networks getNetworks()
	{
		return null;
	}
	
	@Override
	public IFeatureModel getModel(int feature)
	{
		// Feature 0 maps to the router model and 1 to the conmon model; every other feature number
		// yields null.
		switch (feature)
		{
		case 0:
			return mRouterModel;
		case 1:
			return mConmonModel;		
		default:
			break;
		}
		return null;
	}
	
	@Override
	public IFeatureStats getStats(int feature)
	{
		return null;
	}

	@Override
	public String getName()
	{
		JsonElement jsonElement = mJsonElement.get("name");
		// A missing "name" key gives null.
		return jsonElement != null ? jsonElement.asString().getValue() : null;
	}
	

	@Override
	public String getDefaultName()
	{
		JsonElement jsonElement = mJsonElement.get("defaultName");
		return jsonElement != null ? jsonElement.asString().getValue() : null;
	}

	@Override
	public boolean isAdhoc()
	{
		JsonElement jsonElement = mJsonElement.get("adhoc");
		// An absent "adhoc" key is read as true.
		return jsonElement != null ? jsonElement.asBoolean().getValue() : true;
	}


	@Override
	public boolean isLegacyEnrolled()
	{
	    JsonElement jsonElement = mJsonElement.get("legacyEnrolled");
        // An absent "legacyEnrolled" key is likewise read as true.
        return jsonElement != null ? jsonElement.asBoolean().getValue() : true;
    }

	@Override
	public boolean isVirtual()
	{
		return false;
	}

	public IpSocketAddress[] getAddresses()
	{
		//Not currently provided
		return null;
	}
	
	public JsonObject getJsonElement() 
	{
		return mJsonElement;
	}

	@Override
	public boolean hasAnyFeatures()
	{
		return false;
	}

	@Override
	public boolean hasFeature(int feature)
	{
		return false;
	}

	@Override
	public boolean addObserver(IObserver o)
	{
		return false;
	}

	@Override
	public boolean hasObserver(IObserver o)
	{
		return false;
	}

	@Override
	public boolean removeObserver(IObserver o)
	{
		return false;
	}

	@Override
	public int numAdvertisements(int feature)
	{
		return 0;
	}

	@Override
	public IDeviceAdvertisement advertisementForFeature(int feature)
	{
		return null;
	}

	@Override
	public IFeatureComms getComms(int feature)
	{
		return null;
	}

	@Override
	public IInferredInfo getInferredInfo()
	{
		return null;
	}

	@Override
	public void setInferredInfo(IInferredInfo inferredInfo)
	{
		
	}
	
	@Override
	public InstanceId getInstanceId()
	{
		// Instance ID is given as "<device id hex>/<process id>"
		String instanceIdString = JsonUtil.asString(mJsonElement.get("instanceId"));
		if(instanceIdString == null)
		{
			return null;
		}
		// Worked cases: a missing key returns null above; "a/b/c" splits into three parts and
		// returns null; "abc/" also returns null because split drops the trailing empty part,
		// leaving one element.
		String[] instanceIdSplit = instanceIdString.split("/");
		if(instanceIdSplit.length != 2)
		{
			return null;
		}
		// Any exception while turning the hex part into an Id64 or parsing the process number,
		// such as a non-numeric process part, is caught and yields null.
		try
		{
			Id64 deviceId = new Id64(StringUtils.bytesFromHex(instanceIdSplit[0]));
			int processId = Integer.parseInt(instanceIdSplit[1]);
			return new InstanceId(deviceId, processId);
		}
		catch(Exception e)
		{
			//Can't get instance ID if values not given
			return null;
		}
	}

}
