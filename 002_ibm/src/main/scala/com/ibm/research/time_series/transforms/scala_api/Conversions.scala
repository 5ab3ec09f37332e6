package com.ibm.research.time_series.transforms.scala_api

/**
 * Conversions between the Scala and Java forms of the transforms' values; the wrappers import it
 * whole and need none yet.
 */
object Conversions
