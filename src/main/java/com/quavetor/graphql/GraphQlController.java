/*
 * Sends GraphQL requests through a settable client and returns the replies as futures. One request
 * fetches the endpoint's schema; the other submits a pending enrolment and yields the server's
 * challenge string. setGraphQlClient must be called first; without a client, each request fails
 * its future at once with IllegalStateException. Both requests carry an Accept-Language header
 * taken from the resource bundle when one is given. Each future is completed from the response
 * callback, and any parse failure becomes an exceptional completion instead of leaving the future
 * pending.
 */
package com.quavetor.graphql;

import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;

public class GraphQlController implements IGraphQlController {
	
	private static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";

	/**
	 * Null until setGraphQlClient supplies a client; each request reads it once, when it starts.
	 */
	private IGraphQlInterface mGraphQlClient = null;
	
	/**
	 * The mutation asks for the ok flag and the proveOwnership challenge of the pending enrolment
	 * it creates.
	 */
	private static final String PENDING_ENROLMENT_ADD_MUTATION_PROVE_OWNER = 
			"\tmutation ($input: PendingEnrolmentAddInput!) {\n" + 
			"\t  PendingEnrolmentAdd(input: $input) {\n" + 
			"\t    ok\n" + 
			"\t    proveOwnership\n" + 
			"\t  }\n" + 
			"\t}\n";
	
	private static final String PAYLOAD_PROP_OK = "ok";
	private static final String PAYLOAD_PROP_PROVE_OWNERSHIP = "proveOwnership";
	
	private static final String ERROR_PROP_MESSAGE = "message";
	
	public GraphQlController() {
	}
	
	/**
	 * Get the schema for the current GraphQL endpoint
	 */
	@Override
	public CompletableFuture<GraphQlSchema> getSchema(ResourceBundle bundle) {
		// This future is returned at once and completed later from the response callback, so
		// callers never block here.
		CompletableFuture<GraphQlSchema> result = new CompletableFuture<>();
		
		if (mGraphQlClient == null) {
			result.completeExceptionally(new IllegalStateException("GraphQL is not available."));
			return result;
		}
		
		Map<String, String> headers = generateHeaders(bundle);
		
		// An introspection query for the query and mutation root names and, for each type, its
		// fields, arguments and input fields. Fragment T resolves a type reference two levels
		// deep: kind and name, then the kind and name of ofType.
		CompletableFuture<IGraphQlInterface.IGraphQlResponse> response = mGraphQlClient.doQuery("query{__schema{queryType{name}mutationType{name}types{kind name description fields{name description isDeprecated deprecationReason type{...T}args{name description type{...T}defaultValue}}inputFields{name description type{...T}defaultValue}}}}fragment T on __Type{kind name ofType{kind name}}", null, null, headers);
		
		// Handle callback
		response.whenComplete((graphqlResponse, exception) -> {
            // if exceptional
            if (exception != null) {
                result.completeExceptionally(exception);
                return;
            }

            try {
            	// A missing data object or __schema key throws here and is passed on by the catch
            	// below.
            	JsonObject schema = graphqlResponse.getData().asObject().get("__schema").asObject();
        		
        		// remove the schema generic property
        		graphqlResponse.getData().asObject().remove("__schema");
            	
            	// construct schema
    			GraphQlSchema gqlSchema = new GraphQlSchema(schema);

                // otherwise, return result
                result.complete(gqlSchema);
            } catch (Throwable e) {
            	// Failures in parsing or in building the schema complete the future exceptionally.
            	result.completeExceptionally(e);
            }
        });
		
		return result;
	}
	
	/**
	 * Add a pending enrolment.
	 * Returns the challenge string from the server, or null if none was given
	 */
	@Override
	public CompletableFuture<String> addPendingEnrolment(GraphQlSchema schema, PendingEnrolmentRequest enrolment, String domainId, ResourceBundle bundle) {
		// Completes with the challenge string, or with null when the server reports ok without a
		// challenge.
		CompletableFuture<String> result = new CompletableFuture<>();
		
		if (mGraphQlClient == null) {
			result.completeExceptionally(new IllegalStateException("GraphQL is not available."));
			return result;
		}
				
		Map<String, String> headers = generateHeaders(bundle);
		
		// pending enrolment properties
		
		String deviceName = enrolment.getName();
		// Name, IP address, instance ID and domain ID are always put into the input, whatever
		// their values.
		String deviceInstanceId = enrolment.getInstanceId();
		
		// construct query payload
		JsonObject variables = new JsonObject();
		
		JsonObject input = new JsonObject();
		input.put("name", JsonUtil.toJson(deviceName));
		input.put("ipAddress", JsonUtil.toJson(enrolment.getIpAddress()));
		input.put("instanceId", JsonUtil.toJson(deviceInstanceId));
		input.put("domainId", JsonUtil.toJson(domainId));
		// add optional properties if they are not null or empty strings
		if (enrolment.getFqdnSupported() != null) { input.put("fqdnSupported", JsonUtil.toJson(enrolment.getFqdnSupported().booleanValue())); }
		// Each optional string is sent only when it is non-null and non-empty; for example, a
		// manfId of "" is left out rather than sent empty.
		if (enrolment.getManfId() != null && !enrolment.getManfId().isEmpty()) { input.put("manfId", JsonUtil.toJson(enrolment.getManfId())); }
		if (enrolment.getManfName() != null && !enrolment.getManfName().isEmpty()) { input.put("manfName", JsonUtil.toJson(enrolment.getManfName())); }
		if (enrolment.getModelId() != null && !enrolment.getModelId().isEmpty()) { input.put("modelId", JsonUtil.toJson(enrolment.getModelId())); }
		if (enrolment.getModelName() != null && !enrolment.getModelName().isEmpty()) { input.put("modelName", JsonUtil.toJson(enrolment.getModelName())); }
		// These two values go out under the keys platformId and platformName, not under names that
		// match their getters.
		if (enrolment.getDanteModelId() != null && !enrolment.getDanteModelId().isEmpty()) { input.put("platformId", JsonUtil.toJson(enrolment.getDanteModelId())); }
		if (enrolment.getDanteModelName() != null && !enrolment.getDanteModelName().isEmpty()) { input.put("platformName", JsonUtil.toJson(enrolment.getDanteModelName())); }
		if (enrolment.getSwVersion() != null && !enrolment.getSwVersion().isEmpty()) { input.put("swVersion", JsonUtil.toJson(enrolment.getSwVersion())); }
		if (enrolment.getDeviceUuid() != null && !enrolment.getDeviceUuid().isEmpty()) { input.put("deviceUuid", JsonUtil.toJson(enrolment.getDeviceUuid())); }
		
		variables.put("input", input);

		// construct the mutation string
		String editor = PENDING_ENROLMENT_ADD_MUTATION_PROVE_OWNER;
		
		// No operation name is passed; the variables hold the single input entry that the mutation
		// declares.
		CompletableFuture<IGraphQlInterface.IGraphQlResponse> response = mGraphQlClient.doQuery(editor, null, variables, headers);
		
		// Handle callback
		response.whenComplete((graphqlResponse, exception) -> {
            // if exceptional
            if (exception != null) {
                result.completeExceptionally(exception);
                return;
            }
            
            try {
				String challenge = null;
				boolean ok = false;
				
				// Errors take precedence: when any are present, the first one's message becomes
				// the exception text, even if data also came back.
				List<JsonElement> errors = graphqlResponse.getErrors();
				if ((errors != null) && (!errors.isEmpty())) {
					// extract first message and use it for the exception
					throw new RuntimeException(graphqlResponse.getErrors().get(0).asObject().get(ERROR_PROP_MESSAGE).asString().getValue());
				} else {
					// A missing PendingEnrolmentAdd object or a non-boolean ok throws here and
					// ends in exceptional completion.
					JsonObject payload = graphqlResponse.getData().asObject().get("PendingEnrolmentAdd").asObject();
					
					ok = payload.get(PAYLOAD_PROP_OK).asBoolean().getValue();
					
					// the `proveOwnership` property may be absent or not a string
					if (payload.containsKey(PAYLOAD_PROP_PROVE_OWNERSHIP)) {
						JsonElement challengeProp = payload.get(PAYLOAD_PROP_PROVE_OWNERSHIP);
						// A proveOwnership value that is present but not a string, such as JSON
						// null, gives no challenge.
						challenge = (challengeProp.isString()) ? challengeProp.asString().getValue() : null;
					}
	
					// if we have neither a challenge string nor ok, then something has gone wrong
					if ((challenge == null) && !ok) {
						// ok true with no challenge completes with null; ok false with a challenge
						// still completes with the challenge; only ok false with no challenge
						// fails.
						throw new RuntimeException(bundle.getString("graphqQl.unknownError"));
					}
				}
	
				// otherwise, return result
				result.complete(challenge);
			} catch (Throwable e) {
				// This also routes the error-message and unknown-error exceptions thrown above
				// into the future.
				result.completeExceptionally(e);
			}
        });
		
		return result;
	}
	
	/**
	 * Passing null makes every later request fail with IllegalStateException.
	 */
	public void setGraphQlClient(IGraphQlInterface client) {
		mGraphQlClient = client;
	}
	
	/**
	 * Returns a new map on each call: empty when bundle is null, otherwise holding the bundle's
	 * i18n.language.code value as Accept-Language. A bundle without that key throws
	 * MissingResourceException before any request is sent.
	 */
	private Map<String, String> generateHeaders(ResourceBundle bundle) {
		Map<String, String> headers = new HashMap<String, String>();
		
		// Add Language / locale code as Accept-Language header.
		if (bundle != null) {
			String languageCode = bundle.getString("i18n.language.code");
			headers.put(HEADER_ACCEPT_LANGUAGE, languageCode);
		}
		
		return headers;
	}
}
