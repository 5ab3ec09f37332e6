package org.apache.spark.sql.sources

/** Where in a plan an expression offered to a PushDownSource stands. */
object ExpressionContext extends Enumeration {
  type ExpressionContext = Value
  val PREDICATE, PROJECTION, GROUPBY, AGGREGATE, LIMIT, ORDERBY = Value
}
