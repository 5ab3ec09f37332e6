/*
 * Plans a PushDownSourceNode by having its source compute the sub-plan as an RDD of rows, then
 * exposes that RDD through a scan node over the sub-plan's output attributes. Any other plan gives
 * Nil, which leaves it to the other strategies.
 */
package org.apache.spark.sql.execution

import org.apache.spark.rdd.RDD
import org.apache.spark.sql.{Row, Strategy}
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.catalyst.expressions.Attribute
import org.apache.spark.sql.catalyst.optimizer.PushDownSourceNode
import org.apache.spark.sql.catalyst.plans.logical.LogicalPlan
import org.apache.spark.sql.execution.RDDConversions.rowToRowRdd
import org.apache.spark.sql.sources.{BaseRelation, PushDownSource}

/**
  * Source push down strategy.
  *
  */
object PushDownSourceStrategy extends Strategy {
  override def apply(plan: LogicalPlan): Seq[SparkPlan] = plan match {
    case PushDownSourceNode(source: PushDownSource, subPlan: LogicalPlan) =>
      val relation = source.asInstanceOf[BaseRelation]

      val rdd = toCatalystRDD(relation, subPlan.output, source.logicalPlanToRDD(subPlan))
      val exec = RDDScanExec(subPlan.output, rdd, "PushDownSource")

      exec :: Nil

    case _ => Nil
  }

  def toCatalystRDD(relation: BaseRelation,
                    output: Seq[Attribute],
                    rdd: RDD[Row]): RDD[InternalRow] = {
    // When the relation asks for conversion, external Rows become InternalRows using the output
    // data types in column order. Otherwise the RDD is taken to hold InternalRows already and is
    // only cast.
    if (relation.needConversion) {
      rowToRowRdd(rdd, output.map(_.dataType))
    } else {
      rdd.asInstanceOf[RDD[InternalRow]]
    }
  }
}
