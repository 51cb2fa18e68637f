/*
 * Client error fixed at status 410. The constructors without a message use "Gone", and every
 * constructor passes an explicit message, so ClientErrorException's "Client Error" default never
 * applies here.
 */
package com.pellatec.utils.rest.exception;

import com.pellatec.utils.rest.Request;

public class GoneException extends ClientErrorException {
	private static final long serialVersionUID = 1L;

	private static final int STATUS_CODE = 410;
	private static final String DEFAULT_MESSAGE = "Gone";

	public GoneException(Request request) {
		super(request, DEFAULT_MESSAGE, STATUS_CODE);
	}

	public GoneException(Request request, String message) {
		super(request, message, STATUS_CODE);

	}

	public GoneException(Request request, Throwable cause) {
		super(request, DEFAULT_MESSAGE, STATUS_CODE, cause);
	}

	public GoneException(Request request, String message, Throwable cause) {
		super(request, message, STATUS_CODE, cause);
	}

}
