/*
 * Checks that ConcatExpressionType joins its two parts: indices 0 and 1 of the array give 12, and
 * index 2 is ignored.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

import org.junit.Assert.assertEquals
import org.junit.Test

class ExpressionTypeTest {
  @Test def concatJoinsTheTwoIndexedElements(): Unit = {
    val concat = new ConcatExpressionType[Array[String]](
      new StringArrayIndexIdentityExpressionType(0),
      new StringArrayIndexIdentityExpressionType(1))
    assertEquals("12", concat(Array("1", "2", "3")))
  }
}
