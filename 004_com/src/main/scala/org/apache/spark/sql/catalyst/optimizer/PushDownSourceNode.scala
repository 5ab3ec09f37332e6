package org.apache.spark.sql.catalyst.optimizer

import org.apache.spark.sql.catalyst.expressions.Attribute
import org.apache.spark.sql.catalyst.plans.logical.{LeafNode, LogicalPlan, Statistics}
import org.apache.spark.sql.sources.PushDownSource

/**
 * A plan that the source runs as a whole. The plan is no child, so rules do not enter it; the
 * node's output is the plan's.
 */
case class PushDownSourceNode(source: PushDownSource, plan: LogicalPlan) extends LeafNode {
  override def output: Seq[Attribute] = plan.output

  override def computeStats(): Statistics = Statistics(sizeInBytes = conf.defaultSizeInBytes)
}
