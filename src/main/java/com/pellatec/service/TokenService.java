/*
 * Empty class with no members or behaviour.
 */
package com.pellatec.service;

public class TokenService {
}
