/*
 * Contract for a data source that reports which expressions (checked within an ExpressionContext)
 * and logical plans it can run itself, and turns a supported plan into an RDD of rows.
 */
package org.apache.spark.sql.sources

import org.apache.spark.rdd.RDD
import org.apache.spark.sql.Row
import org.apache.spark.sql.catalyst.expressions.Expression
import org.apache.spark.sql.catalyst.plans.logical.LogicalPlan
import org.apache.spark.sql.sources.ExpressionContext.ExpressionContext

trait PushDownSource {
  def isMultiplePartitionExecution(): Boolean
  def supportExpression(expr: Expression, context: ExpressionContext): Boolean
  def supportLogicalPlan(plan: LogicalPlan): Boolean

  def logicalPlanToRDD(plan: LogicalPlan): RDD[Row]
}
