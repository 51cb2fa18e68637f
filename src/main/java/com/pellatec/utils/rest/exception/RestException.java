/*
 * Root of this package's exception tree: StatusCodeException and NoConnectionException extend it
 * directly, and the client and server error types extend those. Each constructor copies the
 * request's response when the exception is built, so a response set on the request later is not
 * seen. A null request leaves both fields null, and getMessage then shows only the class name and
 * message.
 */
package com.pellatec.utils.rest.exception;

import com.pellatec.utils.rest.Request;
import com.pellatec.utils.rest.Response;

/**
 * Unchecked base for REST failures. It keeps the request so that getMessage can name the endpoint
 * it was raised for, and the request's response, whose data getMessage adds.
 */
public class RestException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private Request request;
	private Response response;

	public RestException(Request request, String message) {
		super(message);
		this.request = request;
		this.response = request != null ? request.getResponse() : null;
	}

	public RestException(Request request, Throwable cause) {
		super(cause);
		this.request = request;
		this.response = request != null ? request.getResponse() : null;
	}

	public RestException(Request request, String message, Throwable cause) {
		super(message, cause);
		this.request = request;
		this.response = request != null ? request.getResponse() : null;
	}

	@Override
	public String getMessage() {
		// Prefixing the runtime class's simple name lets a subclass read, e.g.,
		// "NotFoundException: Not Found" without overriding this method.
		String message = this.getClass().getSimpleName() + ": " + super.getMessage();

		if (request != null) {
			// The fixed base address is stripped, so only the rest of the URL appears in the
			// message.
			message += " - " + request.getUrl().replaceAll("https://api.example/device/", "");
			if (response != null) {
				try {
					String json = response.getJson();
					if (json != null) {
						// JSON longer than 500 characters is cut to its first 500 plus "...", e.g.
						// a 1200-character body shows 500 characters and the ellipsis.
						String data = json.length() > 500 ? (json.substring(0, 500) + "...") : json;
						message += " - data:\n" + data + "\n";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return message;
	}

	public Request getRequest() {
		return request;
	}

	public Response getResponse() {
		return response;
	}

}
