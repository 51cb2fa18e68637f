/*
 * Assigns integer ids to the data-binding property names _all and model.
 */
package com.pellatec;

public class BR {
  public static final int _all = 0;

  public static final int model = 1;
}
