/*
 * Client error fixed at status 401. The constructors without a message use "Unauthorized", and all
 * four pass an explicit message, so getStatusCode always returns 401 and the "Client Error"
 * default never applies.
 */
package com.pellatec.utils.rest.exception;

import com.pellatec.utils.rest.Request;

public class UnauthorizedException extends ClientErrorException {
	private static final long serialVersionUID = 1L;

	private static final int STATUS_CODE = 401;
	private static final String DEFAULT_MESSAGE = "Unauthorized";

	public UnauthorizedException(Request request) {
		super(request, DEFAULT_MESSAGE, STATUS_CODE);
	}

	public UnauthorizedException(Request request, String message) {
		super(request, message, STATUS_CODE);
	}

	public UnauthorizedException(Request request, Throwable cause) {
		super(request, DEFAULT_MESSAGE, STATUS_CODE, cause);
	}

	public UnauthorizedException(Request request, String message, Throwable cause) {
		super(request, message, STATUS_CODE, cause);
	}

}
