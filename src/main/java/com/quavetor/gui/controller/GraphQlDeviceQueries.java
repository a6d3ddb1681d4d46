/*
 * Chooses the GraphQL query text for a translator version; GraphQlDeviceQuerier sends it with
 * domainId and deviceId variables.
 */
package com.quavetor.gui.controller;

class GraphQlDeviceQueries
{
	public String getQuery(String version) 
	{
		String rc_trimmed = version;
		int rc = version.lastIndexOf('.');
		if(rc != -1)
		{
			rc_trimmed = version.substring(0, rc);
		}

		String query = "";
		
		switch(rc_trimmed)
		{
			// Only "1.2.0" gets the reduced query, without video txChannels/rxChannels and
			// serialports.
			case "1.2.0": // 1.2.0
				query = "query GetVideoConfig ($domainId: ID!, $deviceId: ID!) {\n" +
					"    domain(id: $domainId) {\n" +
					"        device(id: $deviceId) {\n" +
					"            video {\n" +
					"                enabled {\n" +
					"                    value\n" +
					"                }\n" +
					"            }\n" +
					"            inputs(portType: HDMI) {\n" +
					"                id\n" +
					"            }\n" +
					"            outputs(portType: HDMI) {\n" +
					"                id\n" +
					"            }\n" +
					"        }\n" +
					"    }\n" +
					"}\n";
				break;
			default:
				query = "query GetVideoConfig ($domainId: ID!, $deviceId: ID!) {\n" +
					"    domain(id: $domainId) {\n" +
					"        device(id: $deviceId) {\n" +
					"            video {\n" +
					"                enabled {\n" +
					"                    value\n" +
					"                }\n" +
					"                txChannels {\n" +
					"                    id\n" +
					"                }\n" +
					"                rxChannels{\n" +
					"                    id\n" +
					"                }\n" +
					"            }\n" +
					"            inputs(portType: HDMI) {\n" +
					"                id\n" +
					"            }\n" +
					"            outputs(portType: HDMI) {\n" +
					"                id\n" +
					"            }\n" +
					"            serialports {\n" +
					"                id\n" +
					"            }\n" +
					"        }\n" +
					"    }\n" +
					"}\n";
				break;
		}
		return query;
	}
}
