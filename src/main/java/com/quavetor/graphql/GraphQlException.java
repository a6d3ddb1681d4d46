/*
 * Unchecked exception for a failed GraphQL HTTP call, holding the status code and optionally the
 * server's error list. getMessage builds its text from these on each call. The text is the status
 * code's name, followed by ": " and the first error's message when the list is non-empty.
 */
package com.quavetor.graphql;

import com.quavetor.model.json.JsonElement;

import java.util.List;

public class GraphQlException extends RuntimeException {
	
	private static final long serialVersionUID = 7731409831891631264L;

	private int mStatusCode;
	private List<JsonElement> mGraphQlErrors;
	
	/**
	 * With no error list, getMessage returns only the status name.
	 */
	public GraphQlException(int statusCode) {
		mStatusCode = statusCode;
	}

	public GraphQlException(int statusCode, List<JsonElement> graphQlErrors) {
		mStatusCode = statusCode;
		mGraphQlErrors = graphQlErrors;
	}
	
	@Override
	public String getMessage() {
		if (mGraphQlErrors == null || mGraphQlErrors.isEmpty()) {
			return getStatusCodeMessage();
		} else {
			return getStatusCodeMessage() + ": " + getGraphQlErrorMessage();
		}
	}
	
	/**
	 * Any shape problem in the first error, such as not being an object or lacking a string
	 * message, gives "", so the full message ends in ": ".
	 */
	private String getGraphQlErrorMessage() {
		try {
			return mGraphQlErrors.get(0).asObject().get("message").asString().getValue();
		} catch (Exception ex) {
			return "";
		}
	}
	
	private String getStatusCodeMessage() {
		// Names the listed 4xx and 5xx codes; for example, 404 gives "NotFound", and 404 with a
		// first error message of "bad id" gives "NotFound: bad id".
		switch(mStatusCode) {
		case 400:
			return "BadRequest";
		case 401:
			return "Unauthorized";
		case 402:
			return "PaymentRequired";
		case 403:
			return "Forbidden";
		case 404:
			return "NotFound";
		case 405:
			return "MethodNotAllowed";
		case 406:
			return "NotAcceptable";
		case 407:
			return "ProxyAuthenticationRequired";
		case 408:
			return "RequestTimeout";
		case 409:
			return "Conflict";
		case 410:
			return "Gone";
		case 411:
			return "LengthRequired";
		case 412:
			return "PreconditionFailed";
		case 413:
			return "PayloadTooLarge";
		case 414:
			return "URITooLong";
		case 415:
			return "UnsupportedMediaType";
		case 416:
			return "RangeNotSatisfiable";
		case 417:
			return "ExpectationFailed";
		case 418:
			return "ImATeapot";
		case 421:
			return "MisdirectedRequest";
		case 422:
			return "UnprocessableEntity";
		case 423:
			return "Locked";
		case 424:
			return "FailedDependency";
		case 425:
			return "TooEarly";
		case 426:
			return "UpgradeRequired";
		case 428:
			return "PreconditionRequired";
		case 429:
			return "TooManyRequests";
		case 431:
			return "RequestHeaderFieldsTooLarge";
		case 451:
			return "UnavailableForLegalReasons";
		case 500:
			return "InternalServerError";
		case 501:
			return "NotImplemented";
		case 502:
			return "BadGateway";
		case 503:
			return "ServiceUnavailable";
		case 504:
			return "GatewayTimeout";
		case 505:
			return "HTTPVersionNotSupported";
		case 506:
			return "VariantAlsoNegotiates";
		case 507:
			return "InsufficientStorage";
		case 508:
			return "LoopDetected";
		case 509:
			return "BandwidthLimitExceeded";
		case 510:
			return "NotExtended";
		case 511:
			return "NetworkAuthenticationRequired";
		default:
			// Unlisted codes such as 200 or 0 fall back to the number, e.g. "GraphQlException(0)".
			return "GraphQlException(" + mStatusCode + ")";
		}
	}
}
