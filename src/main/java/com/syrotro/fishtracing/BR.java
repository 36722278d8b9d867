/*
 * Declares a single public constant, _all, with value zero.
 */
package com.syrotro.fishtracing;

public class BR {
  public static final int _all = 0;
}
