/*
 * Holds the plugin identifier as a shared public static string.
 */
package com.ibm.research.testing.whitch.util;

public class PluginConstants {
  public static String PLUGIN_ID = "com.ibm.research.testing.whitch";
}
