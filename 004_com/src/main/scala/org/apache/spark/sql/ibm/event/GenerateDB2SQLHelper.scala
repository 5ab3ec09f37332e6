package org.apache.spark.sql.ibm.event

import org.apache.spark.sql.catalyst.expressions.{Expression, NamedExpression}
import org.apache.spark.sql.catalyst.plans.logical.LogicalPlan
import org.apache.spark.sql.execution.datasources.LogicalRelation
import org.apache.spark.sql.sources.PushDownSource

/** Finds the relations of a plan that a PushDownSource serves. */
object GenerateDB2SQLHelper {
  def isLogicalRelation(plan: LogicalPlan): Boolean = plan match {
    case LogicalRelation(_: PushDownSource, _, _, _) => true
    case _ => false
  }

  def parseLogicalRelation(plan: LogicalPlan): (PushDownSource, LogicalRelation) = plan match {
    case relation @ LogicalRelation(source: PushDownSource, _, _, _) => (source, relation)
  }
}

/** An aggregate split into the partial aggregates and the expression that merges them. */
case class SplitEvaluation(finalEvaluation: Expression, partialEvaluations: Seq[NamedExpression])
