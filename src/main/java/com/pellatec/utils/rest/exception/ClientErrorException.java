/*
 * Status-code exception for client-side failures. Without a message it builds "Client Error "
 * followed by the code, e.g. 422 gives "Client Error 422". The subclasses in this package pass
 * fixed codes 401, 403, 404 and 410.
 */
package com.pellatec.utils.rest.exception;

import com.pellatec.utils.rest.Request;

public class ClientErrorException extends StatusCodeException {

	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_MESSAGE = "Client Error ";

	public ClientErrorException(Request request, int statusCode) {
		super(request, DEFAULT_MESSAGE + statusCode, statusCode);
	}

	public ClientErrorException(Request request, String message, int statusCode) {
		super(request, message, statusCode);
	}

	public ClientErrorException(Request request, int statusCode, Throwable cause) {
		super(request, DEFAULT_MESSAGE + statusCode, statusCode, cause);
	}

	public ClientErrorException(Request request, String message, int statusCode, Throwable cause) {
		super(request, message, statusCode, cause);
	}

}
