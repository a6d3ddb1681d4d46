package com.quavetor.dante.backend;

import com.quavetor.conmon.IConmonClient;
import com.quavetor.conmon.IConmonFactory;
import com.quavetor.dante.AbstractDeviceFactory;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.Networks;
import com.quavetor.model.json.JsonObject;
import com.quavetor.router.IRoutingComms;
import com.quavetor.router.IRoutingFactory;

/**
 * A Factory that creates {@link JsonDevice} objects.
 */
public class JsonDeviceFactory extends AbstractDeviceFactory {
	/**
	 * Constructor.
	 * 
	 * @param routingFactory An {@link IRoutingFactory} that will be used to create the router
	 *     features.
	 * @param routingComms A {@link IRoutingComms}, which will be used by the router features
	 *    for interacting with the Dante network.
	 * @param conmonFactory A {@link IConmonFactory} that will be used to create the conmon
	 *    features.
	 * @param conmonClient A {@link IConmonClient}, which will be used by the conmon features
	 *    for interacting with the Dante network.
	 */
	public JsonDeviceFactory(IRoutingFactory routingFactory, IRoutingComms routingComms,
			IConmonFactory conmonFactory, IConmonClient conmonClient) {
		super(routingFactory, routingComms, conmonFactory, conmonClient);
	}

	@Override
	public String getName() {
		return "JsonDeviceFactory";
	}
	
	@Override
	public IDevice createDevice(String name, String defaultName, Networks networks, boolean adhoc,
			boolean isLegacyEnrolled) {
		// Each device gets its own new backing object. The setters below fill in name,
		// defaultName, adhoc and legacyEnrolled before the device is returned.
		JsonObject o = new JsonObject();
		JsonDevice d = new JsonDevice(o);
		d.setName(name);
		d.setDefaultName(defaultName);
		// JsonDevice does not override setNetworks, so this call writes no key of its own into the
		// backing object.
		d.setNetworks(networks);
		d.setAdhoc(adhoc);
		d.setLegacyEnrolled(isLegacyEnrolled);
		return d;
	}
}
