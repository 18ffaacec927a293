/*
 * Checked exception for a stat lacking the expected data type; the message names both.
 */
package com.pelretro.appstats;

public class DatatypeMismatchException extends Exception {

  public DatatypeMismatchException(Stat s, int expectedType) {
    super("Expected dataType=" + expectedType + " for stat " + s.toString());
  }

  public DatatypeMismatchException(String msg) {
    super(msg);
  }

}
