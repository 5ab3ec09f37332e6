/*
 * Exercises Retry.retry's attempt limit for thrown exceptions and for results a predicate rejects.
 * It also tests how ConfigurationReaderImpl splits connection endpoints on a semicolon and adjusts
 * a small timeout.
 */
package com.ibm.event.common

import org.junit.Assert._
import org.junit.Test

import com.ibm.event.EventException

class RetryAndConfigurationTest {
  @Test def retriesFailuresAndRejectedResultsUpToTheLimit(): Unit = {
    var calls = 0
    // Two throws and then a success on the third call return 3 within the limit of 5.
    assertEquals(3, Retry.retry(5) { calls += 1; if (calls < 3) throw new RuntimeException("busy"); calls })
    calls = 0
    try {
      Retry.retry(2) { calls += 1; throw new IllegalStateException("down") }
      fail()
    } catch {
      case e: IllegalStateException => assertEquals(2, calls)
    }
    calls = 0
    // The predicate rejects every value, so after 4 attempts the last result, 4, is returned.
    assertEquals(4, Retry.retry[Int](4, _ < 10) { calls += 1; calls })
  }

  @Test def endpointsSplitIntoPrimaryAndLegacyParts(): Unit = {
    val config = new ConfigurationReaderImpl(Array("/nonexistent/"))
    config.setConnectionEndpoints("h1:1,h2:2; z1:3")
    assertEquals(("h1:1,h2:2", "z1:3"), (config.ensembleServerList(), config.legacyEnsembleServerList()))
    // A single part replaces only the legacy list; the primary list keeps h1:1,h2:2.
    config.setConnectionEndpoints("z9:9")
    assertEquals(("h1:1,h2:2", "z9:9"), (config.ensembleServerList(), config.legacyEnsembleServerList()))
    try {
      config.setConnectionEndpoints("a;b;c")
      fail()
    } catch {
      case e: EventException => assertTrue(e.getMessage.contains("Too many"))
    }
    config.setConnectionTimeout(1)
    // A requested timeout of 1 reads back as 5.
    assertEquals(5, config.clientConnectionTimeout)
  }
}
