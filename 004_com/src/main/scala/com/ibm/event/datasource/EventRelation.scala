/*
 * Exposes an event-store table to Spark SQL as a relation that accepts whole logical plans, not
 * just filters. It decides which plan nodes and expressions may be pushed down, then turns an
 * accepted plan into a DB2 SQL string that DB2EventRDD runs. The schema is taken from
 * EventSessionSchemaCache when the relation is built. The companion object holds the option keys
 * naming database, table and schema.
 */
package com.ibm.event.datasource

import org.apache.spark.rdd.RDD
import org.apache.spark.sql._
import org.apache.spark.sql.catalyst.expressions._
import org.apache.spark.sql.catalyst.plans.logical.{Aggregate, Except, Filter, Intersect, Join, LocalLimit, LogicalPlan, Project, Sort, Union, Window}
import org.apache.spark.sql.ibm.event._
import org.apache.spark.sql.sources._
import org.apache.spark.sql.types._

import com.ibm.event.common.Logging

import ExpressionContext._

case class EventRelation(database: String, table: String, schemaName: String)
    (@transient val sqlContext: SQLContext)
  extends BaseRelation
  with PushDownSource {

  /**
   * The cache call takes schemaName before table, unlike the constructor order.
   */
  override val schema: StructType =
    EventSessionSchemaCache.getTableSchema(database, schemaName, table).schema

  val realTableName = table

  /**
   * False tells Spark that rows from the RDD already hold its internal value types, so Spark does
   * not convert them.
   */
  override val needConversion: Boolean = false

  override def isMultiplePartitionExecution(): Boolean = true

  // ----------------------------------------------------
  // Push-down specification
  // ----------------------------------------------------

  /**
   * This method returns true if the given expression can be pushed down the EventRelation.
   *
   * @return true if the given expression can be pushed down, false otherwise
   */
  override def supportExpression(expr: Expression, context: ExpressionContext): Boolean = {
    context match {
      // Only a literal integer limit such as LIMIT 10 is pushed; a computed limit stays in Spark.
      case LIMIT => expr match {
        case IntegerLiteral(value) => true
        case _ => false
      }
      case AGGREGATE => EventPushDowns.canPushDownAggregate(expr)
      case _ => EventPushDowns.supportExpression(expr)
    }
  }

  /** Specify if a given logical plan can be supported */
  override def supportLogicalPlan(plan: LogicalPlan): Boolean = {
    plan match {
      case u: Union => false

      case i: Intersect => false

      case e: Except => false

      // Whether a join is pushed depends on its type, its condition and both child plans.
      case j: Join => EventPushDowns.pushdownJoin(j.joinType, j.condition, j.left, j.right)

      case w: Window => false

      case f: Filter => true
      case p: Project => true
      case a: Aggregate => true
      case s: Sort => true
      case l: LocalLimit => true
      // Any plan node not listed keeps that part of the query in Spark.
      case _ => false
    }
  }

  override def logicalPlanToRDD(plan: LogicalPlan): RDD[org.apache.spark.sql.Row] = {
    // A plain SparkSession gets degree -1, which is passed on to SQL generation.
    val (degree, read) = sqlContext.sparkSession match {
      case eSession: EventSession => {
        (eSession.getParallelDegree, eSession.isIndexBasedPlanEnabled)
      }
      case _: SparkSession => {
        (-1, true)
      }
    }

    // The same read option goes to both the SQL generator and the RDD, so the query text and its
    // execution agree; a plain SparkSession uses SnapshotAny.
    val option = sqlContext.sparkSession match {
      case eSession: EventSession => {
        eSession.getQueryReadOption
      }
      case _: SparkSession => {
        QueryReadOption.SnapshotAny
      }
    }

    // generate db2 query
    val db2sql = generateDB2sql(plan, degree, option)
    // create DB2RDD
    new DB2EventRDD(sqlContext.sparkContext, plan.schema, database, db2sql, option)
  }

  private def generateDB2sql(plan: LogicalPlan, degree: Int,
      option: QueryReadOption.QueryReadOption): String = {
    GenerateDB2SQL.getDB2SQLString(plan, degree, option)
  }
}

object EventRelation extends Logging with Serializable {
  val EVENT_TABLE = "event.table"
  val EVENT_DB = "event.db"
  val EVENT_SCHEMA_NAME = "event.schemaName"
}
