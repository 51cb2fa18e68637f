/*
 * Client error fixed at status 404. The constructors without a message use "Not Found", and every
 * constructor passes an explicit message, so getStatusCode always returns 404 and the "Client
 * Error" default never applies.
 */
package com.pellatec.utils.rest.exception;

import com.pellatec.utils.rest.Request;

public class NotFoundException extends ClientErrorException {

	private static final long serialVersionUID = 1L;

	private static final int STATUS_CODE = 404;
	private static final String DEFAULT_MESSAGE = "Not Found";

	public NotFoundException(Request request) {
		super(request, DEFAULT_MESSAGE, STATUS_CODE);
	}

	public NotFoundException(Request request, String message) {
		super(request, message, STATUS_CODE);

	}

	public NotFoundException(Request request, Throwable cause) {
		super(request, DEFAULT_MESSAGE, STATUS_CODE, cause);
	}

	public NotFoundException(Request request, String message, Throwable cause) {
		super(request, message, STATUS_CODE, cause);
	}

}
