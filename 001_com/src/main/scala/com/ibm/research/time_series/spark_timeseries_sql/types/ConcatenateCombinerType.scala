/*
 * Joins the strings with sep between neighbours, e.g. "a", "b" and "-" give "a-b".
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

case class ConcatenateCombinerType(sep: String)  extends CombinerType[String](l => l.mkString(sep))
