/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.pellatec.service;

public class MessagingService {
}
