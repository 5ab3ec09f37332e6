/*
 * Wraps the PushDownToSource optimizer rewrite as a session-built logical-plan Rule, returning its
 * result directly.
 */
package org.apache.spark.sql.ibm.event

import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.catalyst.optimizer.PushDownToSource
import org.apache.spark.sql.catalyst.plans.logical.LogicalPlan
import org.apache.spark.sql.catalyst.rules.Rule

case class PushDownToSourceExtension(spark: SparkSession) extends Rule[LogicalPlan] {
  def apply(plan: LogicalPlan): LogicalPlan = PushDownToSource(plan)
}
