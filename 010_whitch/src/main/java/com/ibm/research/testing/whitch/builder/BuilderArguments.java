package com.ibm.research.testing.whitch.builder;

import java.util.HashMap;

/**
 * The named arguments of a Builder.
 */
public class BuilderArguments extends HashMap {
}
