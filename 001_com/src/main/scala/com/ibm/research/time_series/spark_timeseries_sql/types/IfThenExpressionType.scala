package com.ibm.research.time_series.spark_timeseries_sql.types

// the else branch yields null
class IfThenExpressionType[IN, OUT](ifIn: BooleanExpressionType[IN], thenIn: ExpressionType[IN, OUT])
  extends IfThenElseExpressionType[IN, OUT](ifIn, thenIn, new ConstantExpressionType[IN, OUT](null.asInstanceOf[OUT])) {
}
