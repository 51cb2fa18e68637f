/*
 * Adds an HTTP status code to RestException; ClientErrorException and ServerErrorException extend
 * it. Without a message the text is "Status Code Error " plus the code, e.g. 418 gives "Status
 * Code Error 418", and the inherited getMessage then prefixes the class name.
 */
package com.pellatec.utils.rest.exception;

import com.pellatec.utils.rest.Request;

public class StatusCodeException extends RestException {

	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_MESSAGE = "Status Code Error ";

	/**
	 * Set once by every constructor and read only through getStatusCode.
	 */
	private int statusCode;

	public StatusCodeException(Request request, int statusCode) {
		super(request, DEFAULT_MESSAGE + statusCode);
		this.statusCode = statusCode;
	}

	public StatusCodeException(Request request, String message, int statusCode) {
		super(request, message);
		this.statusCode = statusCode;
	}

	public StatusCodeException(Request request, int statusCode, Throwable cause) {
		super(request, DEFAULT_MESSAGE + statusCode, cause);
		this.statusCode = statusCode;
	}

	public StatusCodeException(Request request, String message, int statusCode, Throwable cause) {
		super(request, message, cause);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

}
