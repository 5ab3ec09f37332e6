/*
 * Checked exception, carrying a message, thrown when factorization fails.
 */
package com.ibm.research.testing.whitch.util;

public class FactorizationException extends Exception {
  public FactorizationException(String message) {
    super(message);
  }
}
