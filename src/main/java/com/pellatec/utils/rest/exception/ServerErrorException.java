/*
 * Status-code exception for server-side failures. The code is passed through unchanged, so the
 * caller chooses it. Without a message the text becomes "Server Error " plus the code, e.g. 503
 * gives "Server Error 503".
 */
package com.pellatec.utils.rest.exception;

import com.pellatec.utils.rest.Request;

public class ServerErrorException extends StatusCodeException {

	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_MESSAGE = "Server Error ";

	public ServerErrorException(Request request, int statusCode) {
		super(request, DEFAULT_MESSAGE + statusCode, statusCode);
	}

	public ServerErrorException(Request request, String message, int statusCode) {
		super(request, message, statusCode);
	}

	public ServerErrorException(Request request, int statusCode, Throwable cause) {
		super(request, DEFAULT_MESSAGE + statusCode, statusCode, cause);
	}

	public ServerErrorException(Request request, String message, int statusCode, Throwable cause) {
		super(request, message, statusCode, cause);
	}

}
