/*
 * RestException that carries no status code and stands for requests that got no connection. The
 * message defaults to "No connection", and the inherited getMessage still appends the request URL
 * and any response data.
 */
package com.pellatec.utils.rest.exception;

import com.pellatec.utils.rest.Request;

public class NoConnectionException extends RestException {

	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_MESSAGE = "No connection";

	public NoConnectionException(Request request) {
		super(request, DEFAULT_MESSAGE);
	}

	public NoConnectionException(Request request, String message) {
		super(request, message);
	}

	public NoConnectionException(Request request, Throwable cause) {
		super(request, DEFAULT_MESSAGE, cause);
	}

	public NoConnectionException(Request request, String message, Throwable cause) {
		super(request, message, cause);
	}

}
