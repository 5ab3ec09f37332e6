package com.ibm.research.time_series.spark_timeseries_sql.types

/**
 * Every case is evaluated on each call, even after a match. A case returning null counts as no
 * match.
 */
class MatchCaseExpressionType[IN, OUT](cases: Array[IfThenExpressionType[IN, OUT]], otherwise: ExpressionType[IN, OUT]) extends ExpressionType[IN, OUT] {
  // first non-null case result, falling back to otherwise
  override def apply(v1: IN): OUT = cases.map{_(v1)}.find{_ != null}.getOrElse(otherwise(v1))
}
