/*
 * Adapts the push-down source strategy into a planner Strategy built from a SparkSession, which
 * planning ignores; both planning and row conversion delegate to PushDownSourceStrategy.
 */
package org.apache.spark.sql.ibm.event

import org.apache.spark.sql.execution.PushDownSourceStrategy
import org.apache.spark.sql.sources.BaseRelation
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.catalyst.expressions.Attribute
import org.apache.spark.sql.catalyst.plans.logical.LogicalPlan
import org.apache.spark.sql.{Row, SparkSession, Strategy}
import org.apache.spark.rdd.RDD

case class PushDownSourceStrategyExtension(spark: SparkSession) extends Strategy {

  override def apply(plan: LogicalPlan) = PushDownSourceStrategy(plan)

  /**
   * Turns external Rows into Catalyst InternalRows with the same helper.
   */
  def toCatalystRDD(relation: BaseRelation, output: Seq[Attribute], rdd: RDD[Row]): RDD[InternalRow] =
    PushDownSourceStrategy.toCatalystRDD(relation,output,rdd)

}
