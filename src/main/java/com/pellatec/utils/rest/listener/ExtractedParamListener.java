/*
 * Callback interface with a single method that receives one key and value pair of strings per
 * call.
 */
package com.pellatec.utils.rest.listener;

public interface ExtractedParamListener {
	public void addParam(String key, String value);
}
