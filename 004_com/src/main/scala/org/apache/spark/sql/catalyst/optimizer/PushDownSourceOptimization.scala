/*
 * A Catalyst optimizer rule that moves logical operators into a data source, so the source
 * evaluates them instead of Spark. Relations recognised by the helper become PushDownSourceNode
 * leaves first. Because transformUp rewrites children before parents, each Filter, Project, Join,
 * Aggregate, set operation, limit, sort or window above such a leaf then sees a wrapped child and
 * may be folded into that node's internal plan. The source accepts single expressions through
 * supportExpression, per ExpressionContext, or whole subplans through supportLogicalPlan. Anything
 * it rejects stays above the node, so some operators end up split between the source and Spark.
 */
package org.apache.spark.sql.catalyst.optimizer

import org.apache.spark.sql.catalyst.expressions._
import org.apache.spark.sql.catalyst.plans.logical
import org.apache.spark.sql.catalyst.plans.logical._
import org.apache.spark.sql.catalyst.rules._
import org.apache.spark.sql.execution.datasources.LogicalRelation
import org.apache.spark.sql.ibm.event.{GenerateDB2SQLHelper, PartialAggregation}
import org.apache.spark.sql.sources.{ExpressionContext, PushDownSource}
 
object PushDownToSource extends Rule[LogicalPlan] with PredicateHelper  {
 
  /**
   * Every case except the first needs its child to already be a PushDownSourceNode. A stack of
   * operators over one relation is therefore absorbed one level at a time as the traversal climbs.
   */
  def apply(plan: LogicalPlan): LogicalPlan = plan transformUp {
   
    case ln if GenerateDB2SQLHelper.isLogicalRelation(ln) =>
      // The relation becomes the starting internal plan that later cases extend.
      val (baseRelation: PushDownSource, relation: LogicalRelation) = GenerateDB2SQLHelper.parseLogicalRelation(ln)
      PushDownSourceNode(baseRelation, relation)
     
    case f @ Filter(condition, PushDownSourceNode(pds, internalPlan)) =>
      // Find all the filters that can be pushed down. Also pull out the remaining filter
      // that cannot be pushed down.
      val predicates = splitConjunctivePredicates(condition)
      // Example: for a > 1 AND f(b) where only a > 1 is supported, the result is Filter(f(b),
      // PushDownSourceNode(pds, Filter(a > 1, internalPlan))).
      val pushDownPreds = predicates.filter(pds.supportExpression(_, ExpressionContext.PREDICATE))
      val remainingPreds = predicates.filterNot(pds.supportExpression(_, ExpressionContext.PREDICATE))
      if(pushDownPreds.isEmpty) {
        // No predicates can be pushed down
        f
       } else if(remainingPreds.isEmpty) {
         // Push down all predicates
         PushDownSourceNode(pds, logical.Filter(condition, internalPlan))
       } else {
         // Some predicates can be pushed down, and some cannot
         val pushDownPlan = logical.Filter(pushDownPreds.reduceLeft(And), internalPlan)
         // Both lists are non-empty in this branch, so reduceLeft cannot fail on an empty list.
         logical.Filter(remainingPreds.reduceLeft(And), PushDownSourceNode(pds, pushDownPlan))
       }
       
    // The guard checks only the top node of the internal plan, so a pushed Project is never
    // stacked directly on another pushed Project.
    case p @ Project(projectList, PushDownSourceNode(pds, internalPlan)) if !internalPlan.isInstanceOf[Project] =>
      // Push down projection into the DataSource.
      if (projectList.forall(pds.supportExpression(_, ExpressionContext.PROJECTION))) {
        PushDownSourceNode(pds, logical.Project(projectList, internalPlan))
      }
      else {
        // projectList contains an unsupported expression. 
        // and we pull the references of projectList to push them down.
        val pushedProjectList = projectList.flatMap(exp => exp.references).distinct
        val pushDownPlan = logical.Project(pushedProjectList, internalPlan)
        logical.Project(projectList, PushDownSourceNode(pds, pushDownPlan))
      }      
       
    case node @ Join(PushDownSourceNode(pds1, plan1), PushDownSourceNode(pds2, plan2), joinType, joinCondition) =>
      // Join can be pushed down if both branches are pushed down and one of the sources supports the joined plan.
      val pushDownPlan = Join(plan1, plan2, joinType, joinCondition)
      // pds1 is asked first. The new node carries whichever source accepted the join, so later
      // cases query that source.
      if(pds1.supportLogicalPlan(pushDownPlan))
        PushDownSourceNode(pds1, pushDownPlan)    
      else if(pds2.supportLogicalPlan(pushDownPlan))
        PushDownSourceNode(pds2, pushDownPlan)     
      else 
        node

    case a @ Aggregate(groups, aggs, PushDownSourceNode(pds, internalPlan))
        // An Aggregate is refused if the internal plan already ends in an Aggregate or contains a
        // Sort anywhere. Every grouping and aggregate expression must also be supported.
        if !internalPlan.isInstanceOf[Aggregate] && (true || !pds.isMultiplePartitionExecution) &&
        internalPlan.find(_.isInstanceOf[Sort]).isEmpty && groups.forall(pds.supportExpression(_, ExpressionContext.GROUPBY)) && 
        aggs.forall(pds.supportExpression(_, ExpressionContext.AGGREGATE)) =>
      PushDownSourceNode(pds, Aggregate(groups, aggs, internalPlan))
 
    // For multi-partition sources only the partial aggregation is pushed, and the final Aggregate
    // stays in Spark to combine per-partition results. No Aggregate may exist anywhere in the
    // internal plan.
    case PartialAggregation(finalGroupingExpressions, finalAggregateExpressions,
          partialGroupingExpressions, partialAggregateExpressions,
          PushDownSourceNode(pds, internalPlan))
        if pds.isMultiplePartitionExecution && internalPlan.find(_.isInstanceOf[Aggregate]).isEmpty && 
          partialGroupingExpressions.forall(pds.supportExpression(_, ExpressionContext.GROUPBY)) &&
          partialAggregateExpressions.forall(pds.supportExpression(_, ExpressionContext.AGGREGATE)) =>
      val pushDownPlan = Aggregate(partialGroupingExpressions, partialAggregateExpressions, internalPlan)
      Aggregate(finalGroupingExpressions, finalAggregateExpressions, PushDownSourceNode(pds, pushDownPlan))

    // The pattern matches only a Union of exactly two children; unions of three or more children
    // stay in Spark.
    case node @ Union(PushDownSourceNode(pds1, plan1) :: PushDownSourceNode(pds2, plan2) :: Nil) =>
      // Union can be pushed down if both branches are pushed down and one of the sources supports the union plan.
      val pushDownPlan = Union(plan1, plan2)
      if(pds1.supportLogicalPlan(pushDownPlan))
        PushDownSourceNode(pds1, pushDownPlan)    
      else if(pds2.supportLogicalPlan(pushDownPlan))
        PushDownSourceNode(pds2, pushDownPlan)     
      else 
        node

    case node @ Intersect(PushDownSourceNode(pds1, plan1), PushDownSourceNode(pds2, plan2), isAll) =>
      // intersect can be pushed down if both branches are pushed down and one of the sources supports the intersect plan.
      val pushDownPlan = Intersect(plan1, plan2, isAll)
      if(pds1.supportLogicalPlan(pushDownPlan))
        PushDownSourceNode(pds1, pushDownPlan)    
      else if(pds2.supportLogicalPlan(pushDownPlan))
        PushDownSourceNode(pds2, pushDownPlan)     
      else 
        node

    case node @ Except(PushDownSourceNode(pds1, plan1), PushDownSourceNode(pds2, plan2), isAll) =>
      // except can be pushed down if both branches are pushed down and one of the sources supports the except plan.
      val pushDownPlan = Except(plan1, plan2, isAll)
      if(pds1.supportLogicalPlan(pushDownPlan))
        PushDownSourceNode(pds1, pushDownPlan)    
      else if(pds2.supportLogicalPlan(pushDownPlan))
        PushDownSourceNode(pds2, pushDownPlan)     
      else 
        node

    // Only LocalLimit is absorbed; any GlobalLimit above it remains in Spark.
    case LocalLimit(limitExpr, PushDownSourceNode(pds, internalPlan)) if pds.supportExpression(limitExpr, ExpressionContext.LIMIT) =>
      PushDownSourceNode(pds, LocalLimit(limitExpr, internalPlan))

    // Only each sort order's child expression is passed to supportExpression.
    case Sort(order, global, PushDownSourceNode(pds, internalPlan)) if (true || !pds.isMultiplePartitionExecution) && order.forall(so => pds.supportExpression(so.child, ExpressionContext.ORDERBY)) =>
      PushDownSourceNode(pds, Sort(order, global, internalPlan))

    case w @ Window(windowExpressions, partitionSpec, orderSpec, PushDownSourceNode(pds, internalPlan)) =>
      val pushDownPlan = Window(windowExpressions, partitionSpec, orderSpec, internalPlan)
      // A window is pushed only when the source does not run across multiple partitions and
      // accepts the whole Window plan.
      if(pds.isMultiplePartitionExecution == false && pds.supportLogicalPlan(pushDownPlan)) {
        PushDownSourceNode(pds, pushDownPlan)
      } else w
      
  }
}
