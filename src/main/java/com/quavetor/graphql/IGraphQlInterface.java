/*
 * Declares the asynchronous GraphQL query calls; in GraphQlInterface every doQuery form ends in
 * doQueryEx, which takes headers as lists of values.
 */
package com.quavetor.graphql;

import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public interface IGraphQlInterface {

	public CompletableFuture<IGraphQlResponse> doQuery(String query);
	public CompletableFuture<IGraphQlResponse> doQuery(String query, JsonObject variables);
	public default CompletableFuture<IGraphQlResponse> doQuery(String query, String operationName, JsonObject variables, Map<String, String> headersIn) {
		// Wraps each single header value in a one-element list; a null map is passed on as null,
		// meaning no extra headers.
		Map<String, List<String>> headers = (headersIn != null) ? headersIn.entrySet().stream()
				.collect(Collectors.toMap(Map.Entry::getKey, // Key mapper
						entry -> Collections.singletonList(entry.getValue()), // Value mapper, convert value to a
																				// singleton list
						(existingList, newList) -> { // Merge function in case of key collision
							List<String> combinedList = new ArrayList<>(existingList);
							combinedList.addAll(newList);
							return combinedList;
						})) : null;
		return doQueryEx(query, operationName, variables, headers);
	}
	public CompletableFuture<IGraphQlResponse> doQueryEx(String query, String operationName, JsonObject variables, Map<String, List<String>> aditionalHeaders);
	
	/**
	 * Carries the reply's data and errors; GraphQlInterface leaves either one null when that key
	 * is absent from the reply.
	 */
	public interface IGraphQlResponse {
		JsonElement getData();
		List<JsonElement> getErrors();
	}
}
