/*
 * Turns a Catalyst plan over one event table into one nested SQL statement and runs it.
 * EventPushDowns judges support by trying to render an expression, and any exception counts as
 * unsupported. statement walks from the plan root down to the relation and wraps each child's text
 * as subquery Q. expression, literal and aggregate throw EventException for anything not listed.
 * DB2EventRDD runs the result in a single task.
 */
package com.ibm.event.datasource

import scala.util.Try

import org.apache.spark.{Partition, SparkContext, TaskContext}
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.Row
import org.apache.spark.sql.catalyst.expressions._
import org.apache.spark.sql.catalyst.expressions.aggregate._
import org.apache.spark.sql.catalyst.plans.JoinType
import org.apache.spark.sql.catalyst.plans.logical._
import org.apache.spark.sql.catalyst.util.DateTimeUtils
import org.apache.spark.sql.execution.datasources.LogicalRelation
import org.apache.spark.sql.ibm.event.QueryReadOption.QueryReadOption
import org.apache.spark.sql.types._
import org.apache.spark.unsafe.types.UTF8String

import com.ibm.event.EventException
import com.ibm.event.catalog.{ResolvedTableSchema, TypeMapping}
import com.ibm.event.common.ConfigurationReader
import com.ibm.event.oltp.EventContext

/** Schemas of event tables, as the event context resolves and caches them. */
object EventSessionSchemaCache {
  def getTableSchema(database: String, schemaName: String, table: String): ResolvedTableSchema =
    EventContext.getTable(database, table, schemaName)
}

/** What the SQL generator can express. */
object EventPushDowns {
  /** An expression is supported when it can be written in SQL. */
  def supportExpression(expr: Expression): Boolean =
    // Aggregates are refused here even though expression can render them, so they are accepted
    // only through canPushDownAggregate.
    !expr.isInstanceOf[AggregateExpression] && Try(GenerateDB2SQL.expression(expr)).isSuccess

  def canPushDownAggregate(expr: Expression): Boolean = Try(GenerateDB2SQL.expression(expr)).isSuccess

  /** Statements are generated over one table, so joins stay in Spark. */
  def pushdownJoin(joinType: JoinType, condition: Option[Expression], left: LogicalPlan,
      right: LogicalPlan): Boolean = false
}

/**
 * Writes a pushed-down plan as one SQL statement. Each operator becomes a SELECT over its child's
 * statement; each column is named after its attribute's id, so every reference is unambiguous.
 */
object GenerateDB2SQL {

  def getDB2SQLString(plan: LogicalPlan, degree: Int, option: QueryReadOption): String =
    statement(plan)

  /**
   * Every column is referred to as A plus its expression id, so an attribute with id 42 is A42 at
   * every level of nesting, whatever its original name.
   */
  private def name(attribute: Attribute): String = "A" + attribute.exprId.id

  private def identifier(s: String): String = TypeMapping.getQuotedString(s, quoted = true)

  /**
   * For example, a Long SUM with result id 7 over the column with id 3 becomes CAST(SUM(A3) AS
   * BIGINT) AS A7. A type that sqlType lacks makes the whole statement fail.
   */
  private def column(e: NamedExpression): String =
    s"CAST(${expression(e)} AS ${sqlType(e.dataType)}) AS ${name(e.toAttribute)}"

  private def statement(plan: LogicalPlan): String = plan match {
    // The leaf renames each table column to its id form: price with id 3 becomes the quoted price
    // AS A3, selected from the quoted schema and table.
    case LogicalRelation(relation: EventRelation, output, _, _) =>
      output.map(a => s"${identifier(a.name)} AS ${name(a)}").mkString("SELECT ", ", ",
        s" FROM ${identifier(relation.schemaName)}.${identifier(relation.table)}")
    // SELECT * keeps the child's A-names, so references above the filter stay valid.
    case Filter(condition, child) =>
      s"SELECT * FROM (${statement(child)}) Q WHERE ${expression(condition)}"
    case Project(projectList, child) =>
      s"SELECT ${projectList.map(column).mkString(", ")} FROM (${statement(child)}) Q"
    case Aggregate(groups, aggregates, child) =>
      // With no grouping expressions, no GROUP BY is written and the aggregates return one row.
      s"SELECT ${aggregates.map(column).mkString(", ")} FROM (${statement(child)}) Q" +
        (if (groups.isEmpty) "" else groups.map(expression).mkString(" GROUP BY ", ", ", ""))
    case Sort(order, _, child) =>
      s"SELECT * FROM (${statement(child)}) Q ORDER BY " + order.map { o =>
        // Any null ordering other than NullsFirst is written as NULLS LAST.
        expression(o.child) + (if (o.isAscending) " ASC" else " DESC") +
          (if (o.nullOrdering == NullsFirst) " NULLS FIRST" else " NULLS LAST")
      }.mkString(", ")
    // Only a LocalLimit with an integer literal matches here; for example, 10 gives FETCH FIRST 10
    // ROWS ONLY. A GlobalLimit node reaches the last case and throws.
    case LocalLimit(IntegerLiteral(n), child) =>
      s"SELECT * FROM (${statement(child)}) Q FETCH FIRST $n ROWS ONLY"
    case other => throw new EventException(s"no SQL for ${other.nodeName}")
  }

  private[datasource] def sqlType(dataType: DataType): String = dataType match {
    // Byte and short both map to SMALLINT, and strings map to VARCHAR with no length.
    case ByteType | ShortType => "SMALLINT"
    case IntegerType => "INTEGER"
    case LongType => "BIGINT"
    case FloatType => "REAL"
    case DoubleType => "DOUBLE"
    case StringType => "VARCHAR"
    case BooleanType => "BOOLEAN"
    case DateType => "DATE"
    case TimestampType => "TIMESTAMP"
    case d: DecimalType => s"DECIMAL(${d.precision}, ${d.scale})"
    case other => throw new EventException(s"no SQL type for ${other.simpleString}")
  }

  private def literal(value: Any, dataType: DataType): String = (value, dataType) match {
    case (null, _) => "NULL"
    // Single quotes are doubled, so it's becomes 'it''s'. NaN and infinite doubles or floats match
    // no case and throw.
    case (s: UTF8String, StringType) => "'" + s.toString.replace("'", "''") + "'"
    case (v, ByteType | ShortType | IntegerType | LongType) => v.toString
    case (v: Double, DoubleType) if !v.isNaN && !v.isInfinite => s"CAST($v AS DOUBLE)"
    case (v: Float, FloatType) if !v.isNaN && !v.isInfinite => s"CAST($v AS REAL)"
    case (v: Decimal, _: DecimalType) => v.toString
    case (v: Boolean, BooleanType) => if (v) "TRUE" else "FALSE"
    // Dates arrive as days since the epoch and timestamps as microseconds. Both are turned into
    // java.sql values and written through their toString.
    case (v: Int, DateType) => s"DATE '${DateTimeUtils.toJavaDate(v)}'"
    case (v: Long, TimestampType) => s"TIMESTAMP '${DateTimeUtils.toJavaTimestamp(v)}'"
    case _ => throw new EventException(s"no SQL for literal $value of ${dataType.simpleString}")
  }

  /**
   * Every binary operation is parenthesised, so the grouping of the Catalyst tree survives SQL
   * precedence: And(Or(p, q), r) becomes ((p OR q) AND r).
   */
  private def binary(op: String, left: Expression, right: Expression): String =
    s"(${expression(left)} $op ${expression(right)})"

  private def aggregate(function: AggregateFunction, distinct: Boolean): String = {
    val d = if (distinct) "DISTINCT " else ""
    function match {
      // Only a non-distinct COUNT(1) becomes COUNT(*); COUNT(DISTINCT 1) falls to the next case.
      // AVG casts its input to DOUBLE, which expression renders only for numeric input.
      case Count(Seq(Literal(1, IntegerType))) if !distinct => "COUNT(*)"
      case Count(Seq(child)) => s"COUNT($d${expression(child)})"
      case Sum(child) => s"SUM($d${expression(child)})"
      case Max(child) => s"MAX(${expression(child)})"
      case Min(child) => s"MIN(${expression(child)})"
      case Average(child) => s"AVG($d${expression(Cast(child, DoubleType))})"
      case other => throw new EventException(s"no SQL for ${other.prettyName}")
    }
  }

  /** The expression in SQL, or an EventException when it has none here. */
  def expression(expr: Expression): String = expr match {
    case a: AttributeReference => name(a)
    case Alias(child, _) => expression(child)
    case Literal(value, dataType) => literal(value, dataType)
    // Only numeric-to-numeric casts are rendered; any other cast, such as string to integer,
    // throws.
    case Cast(child, dataType, _) if child.dataType.isInstanceOf[NumericType] &&
        dataType.isInstanceOf[NumericType] => s"CAST(${expression(child)} AS ${sqlType(dataType)})"
    case And(l, r) => binary("AND", l, r)
    case Or(l, r) => binary("OR", l, r)
    case Not(child) => s"(NOT ${expression(child)})"
    case EqualTo(l, r) => binary("=", l, r)
    case LessThan(l, r) => binary("<", l, r)
    case LessThanOrEqual(l, r) => binary("<=", l, r)
    case GreaterThan(l, r) => binary(">", l, r)
    case GreaterThanOrEqual(l, r) => binary(">=", l, r)
    case IsNull(child) => s"(${expression(child)} IS NULL)"
    case IsNotNull(child) => s"(${expression(child)} IS NOT NULL)"
    case In(value, list) if list.nonEmpty =>
      s"(${expression(value)} IN ${list.map(expression).mkString("(", ", ", ")")})"
    case Add(l, r) => binary("+", l, r)
    case Subtract(l, r) => binary("-", l, r)
    case Multiply(l, r) => binary("*", l, r)
    case AggregateExpression(function, _, distinct, _) => aggregate(function, distinct)
    case other => throw new EventException(s"no SQL for ${other.prettyName}")
  }
}

/**
 * Rows of one SQL statement run on the SQL endpoint of the event store, as Catalyst rows. The
 * endpoints, credentials and security settings are those of the driver's ConfigurationReader.
 */
class DB2EventRDD(sc: SparkContext, schema: StructType, database: String, db2sql: String,
    option: QueryReadOption) extends RDD[Row](sc, Nil) {
  /**
   * These settings are read from the driver's ConfigurationReader when the RDD is built, and they
   * travel with it to the task.
   */
  private val endpoints = ConfigurationReader.getConnectionEndpoints
  private val user = ConfigurationReader.getEventUser
  private val password = ConfigurationReader.getEventPassword
  private val connectionTimeout = ConfigurationReader.clientConnectionTimeout
  private val ackTimeout = ConfigurationReader.clientConnectionAckTimeout
  private val ssl = ConfigurationReader.getSSLEnabled
  private val hasToken = ConfigurationReader.hasSecurityToken
  private val token = ConfigurationReader.getSecurityToken
  private val trustStore = ConfigurationReader.getSslTrustStoreLocation
  private val trustStorePassword = ConfigurationReader.getSslTrustStorePassword
  private val keyStore = ConfigurationReader.getSslKeyStoreLocation
  private val keyStorePassword = ConfigurationReader.getSslKeyStorePassword
  private val pluginName = ConfigurationReader.getClientPluginName
  private val plugin = ConfigurationReader.getClientPlugin

  /**
   * There is a single partition, so the whole statement runs and returns its rows in one task.
   */
  override protected def getPartitions: Array[Partition] =
    Array(new Partition { override def index: Int = 0 })

  override def compute(split: Partition, context: TaskContext): Iterator[Row] = {
    val rows = new DB2QueryOneEngineIterator(db2sql, schema, database, endpoints, user, password,
      connectionTimeout, ackTimeout, option, ssl, hasToken, token, trustStore, trustStorePassword,
      keyStore, keyStorePassword, pluginName, plugin)
    // The listener closes the iterator when the task ends, whether all rows were read, the
    // consumer stopped early or the task failed.
    context.addTaskCompletionListener[Unit](_ => rows.close())
    rows.asInstanceOf[Iterator[Row]]
  }
}
