/*
 * Returns its Any input unchanged, as the untyped form of the identity expression.
 */
package com.ibm.research.time_series.spark_timeseries_sql.types

class AnyIdentityExpressionType extends IdentityExpressionType[Any] {

}
