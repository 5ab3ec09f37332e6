/*
 * Folds calls to deterministic Scala UDFs whose arguments are all literals into one literal,
 * evaluated once during planning.
 */
package com.ibm.research.st.spark.sql.catalyst

import org.apache.spark.sql.catalyst.expressions.{Literal, ScalaUDF}
import org.apache.spark.sql.catalyst.plans.logical.LogicalPlan
import org.apache.spark.sql.catalyst.rules.Rule

object DeterministicUDFRule extends Rule[LogicalPlan] {

  def apply(plan: LogicalPlan): LogicalPlan = plan transformAllExpressions {
    case udf @ ScalaUDF(_, _, children, _, _, _, _) if udf.deterministic && children.forall(_.isInstanceOf[Literal]) =>
      logInfo("Applying Deterministic UDF optimization")
      // A null input row suffices because literal arguments read nothing from a row.
      val res = udf.eval(null)
      Literal(res, udf.dataType)
  }
}
