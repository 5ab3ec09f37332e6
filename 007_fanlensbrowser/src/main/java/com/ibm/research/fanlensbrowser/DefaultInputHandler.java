package com.ibm.research.fanlensbrowser;

/**
 * The display's default input tool. No caller asks more of it than InputAdapter's hooks.
 */
public class DefaultInputHandler extends InputAdapter {
}
