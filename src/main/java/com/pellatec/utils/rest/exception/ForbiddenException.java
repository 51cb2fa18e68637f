/*
 * Client error fixed at status 403. The constructors without a message use "Forbidden", and every
 * constructor passes an explicit message, so ClientErrorException's "Client Error" default text
 * never applies here.
 */
package com.pellatec.utils.rest.exception;

import com.pellatec.utils.rest.Request;

public class ForbiddenException extends ClientErrorException {
	private static final long serialVersionUID = 1L;

	private static final int STATUS_CODE = 403;
	private static final String DEFAULT_MESSAGE = "Forbidden";

	public ForbiddenException(Request request) {
		super(request, DEFAULT_MESSAGE, STATUS_CODE);
	}

	public ForbiddenException(Request request, String message) {
		super(request, message, STATUS_CODE);

	}

	public ForbiddenException(Request request, Throwable cause) {
		super(request, DEFAULT_MESSAGE, STATUS_CODE, cause);
	}

	public ForbiddenException(Request request, String message, Throwable cause) {
		super(request, message, STATUS_CODE, cause);
	}

}
