package com.ibm.research.trl.util;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message catalog: the text of a message id from messages.properties, with its arguments filled in.
 */
public class MsgCat {

  private static final ResourceBundle messages = ResourceBundle.getBundle("com.ibm.research.trl.util.messages");

  /**
   * Returns the message for id with args put in by MessageFormat, e.g. ("IUSJ0031I", "Verbose", 0) gives
   * "IUSJ0031I: configuration parameter Verbose = 0". An unknown id gives the id and its arguments.
   */
  public static String getMsg(String id, Object... args) {
    try {
      return MessageFormat.format(messages.getString(id), args);
    } catch (MissingResourceException e) {
      return id + " " + Arrays.toString(args);
    }
  }
}
