/*
 * Splits a Catalyst Aggregate plan into a partial stage and a final stage for two-phase
 * aggregation. unapply matches an Aggregate and uses obtainPartialSplitEvaluation to break each
 * Sum, Average, Count, Max or Min into partial aggregates plus a final expression over their
 * outputs. If any aggregate cannot be split, it declines the whole plan. Otherwise it rewrites the
 * select list to read final expressions and aliased grouping attributes, and returns everything
 * both stages need.
 */
package org.apache.spark.sql.ibm.event

import org.apache.spark.sql.catalyst.expressions.{NamedExpression, Literal, Expression, Alias, Attribute, Cast, Divide, Coalesce}
import org.apache.spark.sql.catalyst.expressions.aggregate._
import org.apache.spark.sql.catalyst.plans.logical.{LogicalPlan, Aggregate}
import org.apache.spark.sql.catalyst.trees.TreeNodeRef
import org.apache.spark.sql.types._

object PartialAggregation {
  /**
   * In order: the grouping attributes for the final stage, the rewritten output expressions, the
   * original grouping expressions, the expressions the partial stage computes, and the input plan.
   */
  type ReturnType =
    (Seq[Attribute], Seq[NamedExpression], Seq[Expression], Seq[NamedExpression], LogicalPlan)

  /**
   * Pairs each aggregate expression with its split. Functions that cannot be split pair with null,
   * which unapply filters out. Partial pieces always run in Partial mode, while the final pieces
   * keep the original mode and distinct flag.
   */
  def obtainPartialSplitEvaluation: PartialFunction[Expression, (AggregateExpression, SplitEvaluation)] = {
    case e @ AggregateExpression(aggfunc, mode, isDistinct, _) =>
      aggfunc match {
        // Distinct results from separate partitions cannot be merged by summing.
        case Sum(_) | Average(_) | Count(_) if isDistinct => (e, null)

        case s @ Sum(child) =>
          // Decimal sums widen precision by 10 within DecimalType.bounded. For example,
          // DECIMAL(10,2) becomes DECIMAL(20,2), and the merged sum is cast to it.
          val resultType = child.dataType match {
            case DecimalType.Fixed(precision, scale) =>
              DecimalType.bounded(precision + 10, scale)
            case _ => child.dataType
          }
          val completeSum = AggregateExpression(s, Complete, isDistinct)
          val partialSum = Alias(AggregateExpression(Sum(child), Partial, isDistinct), "PartialSum")()
          child.dataType match {
            case DecimalType.Fixed(precision, scale) =>
              val castedSum = Cast(AggregateExpression(Sum(partialSum.toAttribute), mode, isDistinct), resultType)
              e -> SplitEvaluation(
                castedSum,
                partialSum :: Nil)
            case _ =>
              e -> SplitEvaluation(
                AggregateExpression(Sum(partialSum.toAttribute), mode, isDistinct),
                partialSum :: Nil)
          }

        case Average(child) =>
          val resultType = child.dataType match {
            case DecimalType.Fixed(precision, scale) =>
              DecimalType.bounded(precision + 4, scale + 4) // Add 4 digits after the decimal point
            case _ => DoubleType
          }
          child.dataType match {
            case DecimalType.Fixed(precision, scale) =>
              val partialSum = Alias(AggregateExpression(Sum(child), Partial, isDistinct), "PartialSum")()
              val partialCount = Alias(AggregateExpression(Count(child), Partial, isDistinct), "PartialCount")()
              // Merged sum and count are both cast to the partial sum's type, so the division
              // happens in decimal before the quotient is cast to resultType. DECIMAL(10,2) input
              // yields DECIMAL(14,6).
              val castedSum = Cast(AggregateExpression(Sum(partialSum.toAttribute), mode, isDistinct), partialSum.dataType)
              val castedCount = Cast(AggregateExpression(Sum(partialCount.toAttribute), mode, isDistinct), partialSum.dataType)
              e -> SplitEvaluation(
                Cast(Divide(castedSum, castedCount), resultType),
                partialCount :: partialSum :: Nil)
            case _ =>
              val partialSum = Alias(AggregateExpression(Sum(child), Partial, isDistinct), "PartialSum")()
              val partialCount = Alias(AggregateExpression(Count(child), Partial, isDistinct), "PartialCount")()
              // For non-decimal input, both merged values are cast to DoubleType before dividing.
              val castedSum = Cast(AggregateExpression(Sum(partialSum.toAttribute), mode, isDistinct), resultType)
              val castedCount = Cast(AggregateExpression(Sum(partialCount.toAttribute), mode, isDistinct), resultType)
              e -> SplitEvaluation(
                Divide(castedSum, castedCount),
                partialCount :: partialSum :: Nil)
          }

        case Count(children) =>
          val partialCount = Alias(AggregateExpression(Count(children), Partial, isDistinct), "PartialCount")()
          // Summing partial counts gives null when there are no rows at all, so Coalesce turns
          // that into 0 to match COUNT on empty input.
          e -> SplitEvaluation(
            Coalesce(Seq(AggregateExpression(Sum(partialCount.toAttribute), mode, isDistinct), Literal(0L))),
            partialCount :: Nil)

        // Max and min merge with themselves: the maximum of partial maxima is the overall maximum.
        case Max(child) =>
          val partialMax = Alias(AggregateExpression(Max(child), Partial, isDistinct), "PartialMax")()
          e -> SplitEvaluation(
            AggregateExpression(Max(partialMax.toAttribute), mode, isDistinct),
            partialMax :: Nil)

        case Min(child) =>
          val partialMin = Alias(AggregateExpression(Min(child), Partial, isDistinct), "PartialMin")()
          e -> SplitEvaluation(
            AggregateExpression(Min(partialMin.toAttribute), mode, isDistinct),
            partialMin :: Nil)

        // Aggregate functions that cannot be split get no evaluation.
        case _ => (e, null)
      }
  }

  def unapply(plan: LogicalPlan): Option[ReturnType] = plan match {
    case Aggregate(groupingExpressions, aggregateExpressions, child) =>
      // Collect all aggregate expressions.
      val allAggregates =
        // Collects every aggregate node, including ones nested inside larger expressions.
        aggregateExpressions.flatMap(_.collect { case a: AggregateExpression => a})
      // Collect all aggregate expressions that can be computed partially.
      val partialAggregates =
        // Applies the split to every aggregate node. Entries with a null split are dropped, so a
        // size mismatch means some aggregate cannot be split.
        aggregateExpressions.flatMap(_.collect(obtainPartialSplitEvaluation)).filter(p => p._2 != null)

      // Only do partial aggregation if supported by all aggregate expressions.
      if (allAggregates.size == partialAggregates.size) {
        // Create a map of expressions to their partial evaluations for all aggregate expressions.
        val partialEvaluations: Map[TreeNodeRef, SplitEvaluation] =
          // Keys by node reference, so equal-looking aggregates in different places keep separate
          // entries.
          partialAggregates.map(a => (new TreeNodeRef(a._1), a._2)).toMap

        // We need to pass all grouping expressions though so the grouping can happen a second
        // time. However some of them might be unnamed so we alias them allowing them to be
        // referenced in the second aggregation.
        val namedGroupingExpressions: Seq[(Expression, NamedExpression)] =
          groupingExpressions.map {
            case n: NamedExpression => (n, n)
            case other => (other, Alias(other, "PartialGroup")())
          }

        // Replace aggregations with a new expression tree only consisting of finalAggregates and
        // group by expression references.
        val rewrittenAggregateExpressions =
          aggregateExpressions.map(_.transformDown {
            case e: Expression if partialEvaluations.contains(new TreeNodeRef(e)) =>
              partialEvaluations(new TreeNodeRef(e)).finalEvaluation
            // Any other node semantically equal to a grouping expression becomes that grouping's
            // attribute. For example, `a + 1` in the select list then reads the PartialGroup
            // column.
            case e: Expression =>
              // Use first group by expression that semantically equals to the current one.
              namedGroupingExpressions.collectFirst {
                case (expr, ne) if expr.semanticEquals(e) => ne.toAttribute
              }.getOrElse(e)
          }).asInstanceOf[Seq[NamedExpression]]

        // The partial stage outputs the named grouping expressions first, then every partial
        // aggregate. The partial aggregates come from a Map, so their order is not tied to the
        // select list.
        val partialComputation =
          namedGroupingExpressions.map(_._2) ++
            partialEvaluations.values.flatMap(_.partialEvaluations)

        // The final stage groups by these attributes, which the partial stage produces.
        val namedGroupingAttributes = namedGroupingExpressions.map(_._2.toAttribute)
        Some(
          (namedGroupingAttributes,
           rewrittenAggregateExpressions,
           groupingExpressions,
           partialComputation,
           child))
      } else {
        // Returned when at least one aggregate cannot be split.
        None
      }
    // Plans that are not an Aggregate never match.
    case _ => None
  }
}
