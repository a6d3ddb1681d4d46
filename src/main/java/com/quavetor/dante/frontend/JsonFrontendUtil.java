/*
 * Static helpers that turn JSON into network types: a four-entry numeric array into an IpAddress,
 * an object with "host" and "port" into an IpSocketAddress, and an array found at a path into a
 * list through a caller-supplied converter.
 */
package com.quavetor.dante.frontend;

import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

public class JsonFrontendUtil
{
	public static IpAddress ipAddressFromJsonIntArray(JsonArray jsonIntArray)
	{
		// Only exactly four entries are accepted, so [10,0,0] or a five-entry array gives null; an
		// entry asByte can't read falls back to 0.
		if (jsonIntArray == null || jsonIntArray.size() != 4)
		{
			return null;
		}
		byte[] bytes = new byte[4];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = JsonUtil.asByte(jsonIntArray.get(i), (byte)0);
		}
		return new IpAddress(bytes);
	}

	public static <T> List<T> populateArrayFrom(JsonElement deviceElement, List<String> path, Function<JsonElement,T> fromJson)
	{
		// Returns null when the path is missing or not an array, but an empty list for an empty
		// array; elements the converter maps to null are dropped, so the list can be shorter than
		// the array.
		List<T> elementList = null;
		JsonElement jsonElement = JsonUtil.getElementAtPath(deviceElement, path);
		if(jsonElement != null && jsonElement.isArray())
		{
			JsonArray jsonArray = jsonElement.asArray();
			elementList = new ArrayList<>(jsonArray.size());
			for(JsonElement jsonElem : jsonArray)
			{
				T elem = fromJson.apply(jsonElem);
				if(elem != null)
				{
					elementList.add(elem);
				}
			}
		}
		return elementList;
	}
	
	public static IpSocketAddress  ipSockAddressFromJson(JsonElement elem)
	{
		IpSocketAddress ipSockAddr = null;
		if(elem != null && elem.isObject())
		{
			IpAddress host = ipAddressFromJsonIntArray(JsonUtil.asArray(JsonUtil.getElementAtPath(elem, Arrays.asList("host"))));
			Integer port = JsonUtil.asInteger(JsonUtil.getElementAtPath(elem, Arrays.asList("port")));
			// Both parts are required; if either is missing or unreadable the result is null.
			if (port != null && host != null)
			{
				ipSockAddr = new IpSocketAddress(host, port.intValue());
			}
		}

		return ipSockAddr;
	}
}
