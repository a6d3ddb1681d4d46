package com.quavetor.graphql;

import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonParser;
import com.quavetor.model.json.JsonUtil;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An implementation of the {@link IGraphQlInterface} interface that posts
 * queries over HTTP.
 */
public class GraphQlInterface implements IGraphQlInterface {
	/**
	 * Not read anywhere in this class.
	 */
	private static final boolean DEBUG_ERRORS = false;
	
	/**
	 * Holds the parsed "data" and "errors" members of a GraphQL response. Either may be null when
	 * the server omitted that member.
	 */
	protected static class GraphQlResponse implements IGraphQlResponse {

		private JsonElement mData;
		/**
		 * Null rather than empty when the response had no "errors" member.
		 */
		private List<JsonElement> mErrors;

		public GraphQlResponse(JsonElement data, List<JsonElement> errors) {
			mData = data;
			mErrors = errors;
		}
		
		@Override
		public JsonElement getData() {
			return mData;
		}
		
		@Override
		public List<JsonElement> getErrors() {
			return mErrors;
		}
		
	}
	
	private URI mUri;
	/**
	 * Default headers sent with every query. May be null, meaning there are none.
	 */
	private Map<String, List<String>> mHeaders;
	private Executor mExecutor;
	
	/**
	 * Each instance built without an executor gets its own cached thread pool for the HTTP client.
	 */
	public GraphQlInterface(URI uri) {
		this(uri, Executors.newCachedThreadPool());
	}
	
	public GraphQlInterface(URI uri, Map<String, List<String>> headers) {
		this(uri, headers, Executors.newCachedThreadPool());
	}
	
	public GraphQlInterface(URI uri, Executor executor) {
		this(uri, null, executor);
	}
	
	public GraphQlInterface(URI uri, Map<String, List<String>> headers, Executor executor) {
		mUri = uri;
		mHeaders = headers;
		mExecutor = executor;
	}
	
	@Override
	public CompletableFuture<IGraphQlResponse> doQuery(String query) {
		// Goes through the interface's default four-argument doQuery, which passes null headers on
		// to doQueryEx.
		return doQuery(query, null, null, null);
	}
 
	@Override
	public CompletableFuture<IGraphQlResponse> doQuery(String query, JsonObject variables) {
		return doQuery(query, null, variables, null);
	}
	
	/**
	 * The returned future fails on transport errors, on a 2xx reply with a non-JSON content type,
	 * on an unparsable body, and on any non-2xx status (as a GraphQlException).
	 */
	@Override
	public CompletableFuture<IGraphQlResponse> doQueryEx(String query, String operationName, JsonObject variables, Map<String, List<String>> aditionalHeaders) {
		CompletableFuture<IGraphQlResponse> future = new CompletableFuture<IGraphQlResponse>();
	
		// Every list placed in this map is an ArrayList created in addHeaders, which its cast
		// relies on. Content-Type is put last, so it replaces any caller value rather than being
		// appended.
		HashMap<String, List<String>> headers = new HashMap<String, List<String>>();
		
		// add default headers, if any
		if (mHeaders != null) {
			addHeaders(headers, mHeaders);
		}
		
		// add additional headers, if any
		if (aditionalHeaders != null) {
			addHeaders(headers, aditionalHeaders);
		}
		
		// add any headers specific to this query
		headers.put("Content-Type", Collections.singletonList("application/json"));
		
		String requestBody = getRequestBody(query, operationName, variables);
		
		doHttpPost(mUri, headers, requestBody, mExecutor).
			thenApply((response) -> {
				// A 2xx reply with no content-type header is still parsed as JSON; only a header
				// that is present and not JSON is rejected.
				if (response.statusCode() >= 200 && response.statusCode() < 300) {
					// expecting json content type
					Optional<String> contentType = response.headers().firstValue("content-type");
					if (contentType.isPresent() && (!(isJsonContentType(contentType.get())))) {
						// content type was not json, so fail the query with an exception
						future.completeExceptionally(new Exception("Server did not respond with JSON"));
						return null;
					}
					// success
					try {
						future.complete(handleResponse(response.body()));
					}
					catch (Exception ex) {
						future.completeExceptionally(ex);
					}
				}
				else {
					// fail the query with the returned http status code, as well as any errors parsed from the response body.
					try {
						// Non-2xx replies still carry any GraphQL errors the body holds, so
						// callers see both the status and the server's messages.
						future.completeExceptionally(new GraphQlException(response.statusCode(), handleResponse(response.body()).getErrors()));
					}
					catch(ParseException | RuntimeException ex) {
						// if we couldn't parse the response stream, then we still want the HTTP status code to be reported 
						future.completeExceptionally(new GraphQlException(response.statusCode()));
					}
				}
				return null;
			}).
			exceptionally((throwable -> {
				// Reached when the HTTP exchange itself fails, for example on connection errors,
				// so the caller's future does not hang.
				future.completeExceptionally(throwable);
				return null;
			}));
		
		return future;
	}

	
	
	/**
	 * Appends values rather than replacing them, so a header given both by default and per call is
	 * sent with both values.
	 */
	private void addHeaders(Map<String, List<String>> headers, Map<String, List<String>> toAdd) {
		
		for (Map.Entry<String, List<String>> additionalHeader : toAdd.entrySet()) {
			List<String> values = additionalHeader.getValue();
			for (String value : values) {
				// Safe only while every list in headers was created below. A list placed by other
				// code would fail this cast.
				ArrayList<String> list = (ArrayList<String>) headers.get(additionalHeader.getKey());
				if (list == null) {
					list = new ArrayList<String>();
					headers.put(additionalHeader.getKey(), list);
				}
				list.add(value);
			}
		}
	}
	
	/*
	 * Currently unused.
	 */
	private static String formatRequest(URI uri, Map<String, List<String>> headers, String requestBody) {
        // Create a StringBuilder to store the formatted string
        StringBuilder formattedVariables = new StringBuilder();
        
        formattedVariables.append("URI: ").append(uri.toString()).append("\n");
        
        // Process and format HTTP headers
        formattedVariables.append("Request Headers:\n");

    	// Loop through the HTTP headers and print key-value pairs
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
		
            List<String> values = entry.getValue();
            
    		// Print each value associated with the key on its own line
            for (String value : values) {
                formattedVariables.append(entry.getKey()).append(": ").append(value).append("\n");
            }
        }

        // Append the request body to the formatted string
        formattedVariables.append("Request Body:\n").append(requestBody);

        // Return the formatted string
        return formattedVariables.toString();
    }
	
	/*
	 * Currently unused.
	 */
	private static String formatResponse(Map<String, List<String>> headers, String responseBody) {
        // Create a StringBuilder to store the formatted string
        StringBuilder formattedVariables = new StringBuilder();

        // Process and format HTTP headers
        formattedVariables.append("Request Headers:\n");
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
        	// Print each value associated with the key on its own line
        	for (String value : entry.getValue()) {
        		formattedVariables.append(entry.getKey()).append(": ").append(value).append("\n");
        	}
        }

        // Append the response body to the formatted string
        formattedVariables.append("Request Body:\n").append(responseBody);

        // Return the formatted string
        return formattedVariables.toString();
    }
	
    /*
     * rfc 7159:
     * 
     * The MIME media type for JSON text is application/json.
     * 
     * rfc 6839:
     * 
     * The "+json" suffix MAY be used with any media type whose representation
     * follows that established for 'application/json'.
     */
    public static boolean isJsonContentType(String contentTypeHeader) {
        // Check if the Content-Type header is application/json or a "+json" type
        if (contentTypeHeader != null) {
            // Create a regular expression pattern to match the content type
            Pattern pattern = Pattern.compile("^application/(json|[^;]+\\+json).*$");
            Matcher matcher = pattern.matcher(contentTypeHeader);

            // Check if the Content-Type header matches the pattern
            boolean isJson = matcher.matches();

            // Return whether it is JSON or not
            return isJson;
        }
        return false; // If the Content-Type header is null, it's not JSON
    }
	
	/**
	 * Performs an asynchronous HTTP POST of the given body to the given URI using
	 * the provided headers.
	 * 
	 * @param uri               the URI to post to
	 * @param headers           an optional collection of HTTP header key-value pairs
	 * @param requestBody       the string to post to the server, sent as UTF-8
	 * @param executor          an optional executor for the HTTP client
	 * @return a future completed with the response, whose body is read as UTF-8
	 */
	CompletableFuture<HttpResponse<String>> doHttpPost(URI uri, Map<String, List<String>> headers, String requestBody, Executor executor) {
		
		// A new client is built for every post, so the executor given here applies only to this
		// request.
		HttpClient.Builder clientBuilder = HttpClient.newBuilder();
		
		if (executor != null) {
			clientBuilder.executor(executor);
		}

		HttpClient client = clientBuilder.build();
		HttpRequest.Builder requestBuilder = HttpRequest.newBuilder().uri(uri);

		if (headers != null) {
			for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
				List<String> values = entry.getValue();
				for (String value : values) {
					// header() adds rather than sets, so a name with several values is sent once
					// per value.
					requestBuilder.header(entry.getKey(), value);
				}
			}
		}

		HttpRequest request = requestBuilder
				.POST(HttpRequest.BodyPublishers.ofString(requestBody, StandardCharsets.UTF_8)).build();

		// The body is decoded as UTF-8 whatever charset the server declares.
		return client.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}
	
	/**
	 * The body must be a JSON object. Missing "data" or "errors" members become null in the
	 * result.
	 */
	private IGraphQlResponse handleResponse(String responeBody) throws ParseException {
		
		JsonElement json = null;
		try {
			json = JsonParser.parse(responeBody);
		} catch (ParseException exception) {
			throw exception;
		}
		
		JsonObject responseObj = json.asObject();
		JsonElement data = null;
		List<JsonElement> errors = null;
		
		// get data in response if present
		if (responseObj.containsKey("data")) {
			data = responseObj.get("data");
		}
		
		// get errors in response if present
		if (responseObj.containsKey("errors")) {
			JsonArray errorArray = responseObj.get("errors").asArray();
			errors = new ArrayList<JsonElement>(errorArray.size());
			
			for (JsonElement elem : errorArray) {
				errors.add(elem);
			}
		}
		
		// An error list, when present, is a new list, so the parsed array is not shared with
		// callers.
		return new GraphQlResponse(data, errors);
	}
	
	/**
	 * Members are omitted when null rather than sent as JSON null. With only a query "{a}" the
	 * body is {"query":"{a}"}.
	 */
	private String getRequestBody(String query, String operationName, JsonObject variables) {
		JsonObject requestBody = new JsonObject();

		requestBody.put("query", JsonUtil.toJson(query));

		if (operationName != null) {
			requestBody.put("operationName", JsonUtil.toJson(operationName));
		}

		if (variables != null) {
			requestBody.put("variables", variables);
		}

		return requestBody.toString();
	}
	
	/**
	 * For testing.
	 */
	public static void main(String[] args) {
        // Example using isJsonContentType()
        String contentTypeHeader1 = "application/json; charset=utf-8";
        String contentTypeHeader2 = "application/hal+json; charset=utf-8";
        
        if (isJsonContentType(contentTypeHeader1)) {
            System.out.println("Content type 1 is JSON.");
        } else {
            System.out.println("Content type 1 is not JSON.");
        }
        
        if (isJsonContentType(contentTypeHeader2)) {
            System.out.println("Content type 2 is JSON.");
        } else {
            System.out.println("Content type 2 is not JSON.");
        }
    }

}
