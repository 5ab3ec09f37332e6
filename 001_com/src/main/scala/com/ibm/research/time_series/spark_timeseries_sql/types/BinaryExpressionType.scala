/*
 * Abstract base holding two sub-expressions of the same input and intermediate type; subclasses
 * supply apply to combine them into OUTPUT.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

abstract class BinaryExpressionType[INPUT, EXP_OUTPUT, OUTPUT](leftExpression: ExpressionType[INPUT, EXP_OUTPUT], rightExpression: ExpressionType[INPUT, EXP_OUTPUT]) extends ExpressionType[INPUT, OUTPUT]
