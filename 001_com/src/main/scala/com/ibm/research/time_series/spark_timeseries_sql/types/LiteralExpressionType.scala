package com.ibm.research.time_series.spark_timeseries_sql.types

/**
 * Abstract subtype of ExpressionType that adds no members of its own, so every subclass must
 * supply apply.
 */
abstract class LiteralExpressionType[T, T2] extends ExpressionType[T, T2]
