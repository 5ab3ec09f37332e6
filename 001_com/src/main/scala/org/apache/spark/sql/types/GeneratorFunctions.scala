/*
 * Maps each SQL function name to a builder that turns the call's argument expressions into a
 * Catalyst generator. register adds every pair to the session's function registry, and unregister
 * drops each of the same names with a drop temporary function statement. Both methods walk the
 * same list, so adding a generator means adding one pair here and nothing else.
 */
package org.apache.spark.sql.types

import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.catalyst.FunctionIdentifier
import org.apache.spark.sql.catalyst.expressions.Expression
import org.apache.spark.sql.catalyst.expressions.TimeSeriesGenerators._

/**
 * Registers the time-series generators (explode, describe, flatten, align) as SQL functions. They
 * are Catalyst generators, not UDFs, so they go into the session's function registry.
 */
object GeneratorFunctions {

  /**
   * Each builder reads only the argument positions it uses: c.head for the single-series
   * generators, c(0) to c(2) for the left, right and full align, and c(0) and c(1) for the inner
   * align.
   */
  private val generators: Seq[(String, Seq[Expression] => Expression)] = Seq(
    "TS_EXPLODE" -> (c => TSExplode(c.head)),
    "TS_S_EXPLODE" -> (c => TSStringExplode(c.head)),
    "TS_DA_EXPLODE" -> (c => TSDoubleArrayExplode(c.head)),
    "TS_SA_EXPLODE" -> (c => TSStringArrayExplode(c.head)),
    "TS_DESCRIBE" -> (c => TSDescribe(c.head)),
    "TS_FLATTEN" -> (c => TSFlattenSegments(c.head)),
    "TS_LEFT_ALIGN" -> (c => TSLeftAlign(c(0), c(1), c(2))),
    "TS_RIGHT_ALIGN" -> (c => TSRightAlign(c(0), c(1), c(2))),
    "TS_FULL_ALIGN" -> (c => TSFullAlign(c(0), c(1), c(2))),
    "TS_INNER_ALIGN" -> (c => TSInnerAlign(c(0), c(1))))

  /**
   * Names are registered without a database, which matches the temporary-function drop that
   * unregister issues.
   */
  def register(spark: SparkSession): Unit = {
    generators.foreach { case (name, builder) =>
      spark.sessionState.functionRegistry.registerFunction(FunctionIdentifier(name), builder)
    }
  }

  /**
   * Issues one SQL statement per name, so it belongs after register has run on the same session.
   */
  def unregister(spark: SparkSession): Unit = {
    generators.foreach { case (name, _) => spark.sql(s"drop temporary function $name") }
  }
}
