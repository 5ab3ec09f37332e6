/*
 * Registers Spark SQL functions named TS_EXP_* that build expression objects instead of computing
 * values; each call returns a node that is applied to data later. SQL arguments are either
 * literals or nodes built by other TS_EXP_* calls. The three private getters coerce each argument
 * into a string, double or untyped expression before it becomes a child of the new node.
 * unregister drops the same names as temporary functions, so it assumes register ran on that
 * session, and its name list has to stay in step with register.
 */
package org.apache.spark.sql.types

import com.ibm.research.time_series.core.exceptions.TSException

import scala.collection.mutable.WrappedArray
import scala.reflect.runtime.universe._
import com.ibm.research.time_series.spark_timeseries_sql.types._
import org.apache.spark.sql.SparkSession

object ExpressionFunctions {
  /**
   * The type ascriptions on each lambda fix the static return type that register reflects on
   * through the runtime-universe import, so changing an ascription changes the result type Spark
   * sees for that function.
   */
  def register(spark:SparkSession): Unit = {
    // Takes no arguments and stands for the input value itself. The getters turn it into a string
    // or double identity, or keep it untyped, depending on which operator receives it.
    spark.udf.register("TS_EXP_ID", () => {
      new AnyIdentityExpressionType() : ExpressionType[Any, Any]
    })

    // Carries only an index. The string and double getters rebuild it as the matching typed
    // array-index identity with the same index.
    spark.udf.register("TS_EXP_ID_INDEX", (index:Int) => {
      AnyArrayIndexIdentityExpressionType(index).asInstanceOf[ExpressionType[Any, Any]]
    })

    // The logical operators take boolean expression nodes as they are, without going through a
    // getter, so their arguments must come from other boolean-producing TS_EXP_* calls.
    spark.udf.register("TS_EXP_NOT", (exp : BooleanExpressionType[Any]) => {
      new NotBooleanUnaryExpressionType(exp) : BooleanExpressionType[Any]
    })

    spark.udf.register("TS_EXP_AND", (leftExp : BooleanExpressionType[Any], rightExp : BooleanExpressionType[Any]) => {
      new AndBooleanUnaryExpressionType(leftExp, rightExp) : BooleanExpressionType[Any]
    })

    spark.udf.register("TS_EXP_OR", (leftExp : BooleanExpressionType[Any], rightExp : BooleanExpressionType[Any]) => {
      new OrBooleanUnaryExpressionType(leftExp, rightExp) : BooleanExpressionType[Any]
    })

    // Both sides go through getDoubleExpression. For example, TS_EXP_LT(TS_EXP_ID(), 5) compares a
    // DoubleIdentityExpressionType against DoubleConstantExpressionType(5.0).
    spark.udf.register("TS_EXP_LT", (leftExp : Any, rightExp : Any) => {
      new LTDoubleBooleanBinaryExpressionType(getDoubleExpression(leftExp), getDoubleExpression(rightExp)) : BooleanExpressionType[Any]
    })

    spark.udf.register("TS_EXP_LTE", (leftExp : Any, rightExp : Any) => {
      new LTEDoubleBooleanBinaryExpressionType(getDoubleExpression(leftExp), getDoubleExpression(rightExp)) : BooleanExpressionType[Any]
    })

    spark.udf.register("TS_EXP_GT", (leftExp : Any, rightExp : Any) => {
      new GTDoubleBooleanBinaryExpressionType(getDoubleExpression(leftExp), getDoubleExpression(rightExp)) : BooleanExpressionType[Any]
    })

    spark.udf.register("TS_EXP_GTE", (leftExp : Any, rightExp : Any) => {
      new GTEDoubleBooleanBinaryExpressionType(getDoubleExpression(leftExp), getDoubleExpression(rightExp)) : BooleanExpressionType[Any]
    })

    spark.udf.register("TS_EXP_DIVISIBLE_BY", (leftExp : Any, rightExp : Any) => {
      new DivisibleByDoubleBooleanBinaryExpressionType(getDoubleExpression(leftExp), getDoubleExpression(rightExp)) : BooleanExpressionType[Any]
    })

    // Both sides go through getStringExpression, which has no Number case. So
    // TS_EXP_CONTAINS(TS_EXP_ID(), 'ab') builds a string identity and a constant "ab", while a
    // numeric literal here throws TSException.
    spark.udf.register("TS_EXP_CONTAINS", (leftExp : Any, rightExp : Any) => {
      new ContainsStringBooleanBinaryExpressionType(getStringExpression(leftExp), getStringExpression(rightExp)) : BooleanExpressionType[Any]
    })

    spark.udf.register("TS_EXP_STARTS_WITH", (leftExp : Any, rightExp : Any) => {
      new StartsWithStringBooleanBinaryExpressionType(getStringExpression(leftExp), getStringExpression(rightExp)) : BooleanExpressionType[Any]
    })

    spark.udf.register("TS_EXP_ENDS_WITH", (leftExp : Any, rightExp : Any) => {
      new EndsWithStringBooleanBinaryExpressionType(getStringExpression(leftExp), getStringExpression(rightExp)) : BooleanExpressionType[Any]
    })

    spark.udf.register("TS_EXP_MATCH", (leftExp : Any, rightExp : Any) => {
      new MatchStringBooleanExpressionType(getStringExpression(leftExp), getStringExpression(rightExp)) : BooleanExpressionType[Any]
    })

    // Uses getAnyExpression, so string, numeric and identity operands are all accepted without
    // forcing one common type.
    spark.udf.register("TS_EXP_EQUALS", (leftExp : Any, rightExp : Any) => {
      new EqualsBooleanBinaryExpressionType(getAnyExpression(leftExp), getAnyExpression(rightExp)) : BooleanExpressionType[Any]
    })

    // The condition is used as given, and each branch is coerced to an untyped expression.
    spark.udf.register("TS_EXP_IF_THEN_ELSE", (ifIn : BooleanExpressionType[Any], thenIn : Any, elseIn : Any) => {
      new IfThenElseExpressionType(ifIn, getAnyExpression(thenIn), getAnyExpression(elseIn)) : ExpressionType[Any, Any]
    })

    // No ascription here, so the declared result stays IfThenExpressionType, the element type that
    // TS_EXP_MATCH_CASE accepts in its array argument.
    spark.udf.register("TS_EXP_IF_THEN", (ifIn : BooleanExpressionType[Any], thenIn : Any) => {
      new IfThenExpressionType(ifIn, getAnyExpression(thenIn))
    })

    // Spark hands array arguments to Scala functions as a WrappedArray, which is copied into an
    // Array for the node. The otherwise value is coerced like any other untyped operand.
    spark.udf.register("TS_EXP_MATCH_CASE", (cases : WrappedArray[IfThenExpressionType[Any, Any]], otherwise : Any) => {
      new MatchCaseExpressionType[Any, Any](cases.toArray, getAnyExpression(otherwise)) : ExpressionType[Any, Any]
    })

    // Every unary math function from here to TANH coerces its single argument with
    // getDoubleExpression and returns a double expression.
    spark.udf.register("TS_EXP_ABS", (exp : Any) => {
      new AbsExpressionType(getDoubleExpression(exp)) : DoubleExpressionType[Any]
    })

    spark.udf.register("TS_EXP_EXP", (exp : Any) => {
      new ExpExpressionType(getDoubleExpression(exp)) : DoubleExpressionType[Any]
    })

    spark.udf.register("TS_EXP_LOG", (exp : Any) => {
      new LogExpressionType(getDoubleExpression(exp)) : DoubleExpressionType[Any]
    })

    spark.udf.register("TS_EXP_LOG10", (exp : Any) => {
      new Log10ExpressionType(getDoubleExpression(exp)) : DoubleExpressionType[Any]
    })

    spark.udf.register("TS_EXP_SQRT", (exp : Any) => {
      new SqrtExpressionType(getDoubleExpression(exp)) : DoubleExpressionType[Any]
    })

    spark.udf.register("TS_EXP_SIN", (exp : Any) => {
      new SinExpressionType(getDoubleExpression(exp)) : DoubleExpressionType[Any]
    })

    spark.udf.register("TS_EXP_COS", (exp : Any) => {
      new CosExpressionType(getDoubleExpression(exp)) : DoubleExpressionType[Any]
    })

    spark.udf.register("TS_EXP_TAN", (exp : Any) => {
      new TanExpressionType(getDoubleExpression(exp)) : DoubleExpressionType[Any]
    })

    spark.udf.register("TS_EXP_ASIN", (exp : Any) => {
      new ASinExpressionType(getDoubleExpression(exp)) : DoubleExpressionType[Any]
    })

    spark.udf.register("TS_EXP_ACOS", (exp : Any) => {
      new ACosExpressionType(getDoubleExpression(exp)) : DoubleExpressionType[Any]
    })

    spark.udf.register("TS_EXP_ATAN", (exp : Any) => {
      new ATanExpressionType(getDoubleExpression(exp)) : DoubleExpressionType[Any]
    })

    spark.udf.register("TS_EXP_SINH", (exp : Any) => {
      new SinHExpressionType(getDoubleExpression(exp)) : DoubleExpressionType[Any]
    })

    spark.udf.register("TS_EXP_COSH", (exp : Any) => {
      new CosHExpressionType(getDoubleExpression(exp)) : DoubleExpressionType[Any]
    })

    spark.udf.register("TS_EXP_TANH", (exp : Any) => {
      new TanHExpressionType(getDoubleExpression(exp)) : DoubleExpressionType[Any]
    })

    // The binary arithmetic functions from here to ATAN2 coerce both operands to double
    // expressions, so literals and identities can mix freely with nested nodes.
    spark.udf.register("TS_EXP_ADD", (leftExp : Any, rightExp : Any) => {
      new AddExpressionType(getDoubleExpression(leftExp), getDoubleExpression(rightExp)) : DoubleExpressionType[Any]
    })

    spark.udf.register("TS_EXP_SUBTRACT", (leftExp : Any, rightExp : Any) => {
      new SubtractExpressionType(getDoubleExpression(leftExp), getDoubleExpression(rightExp)) : DoubleExpressionType[Any]
    })

    spark.udf.register("TS_EXP_DIVIDE", (leftExp : Any, rightExp : Any) => {
      new DivideExpressionType(getDoubleExpression(leftExp), getDoubleExpression(rightExp)) : DoubleExpressionType[Any]
    })

    spark.udf.register("TS_EXP_MULTIPLY", (leftExp : Any, rightExp : Any) => {
      new MultiplyExpressionType(getDoubleExpression(leftExp), getDoubleExpression(rightExp)) : DoubleExpressionType[Any]
    })

    spark.udf.register("TS_EXP_MOD", (leftExp : Any, rightExp : Any) => {
      new ModExpressionType(getDoubleExpression(leftExp), getDoubleExpression(rightExp)) : DoubleExpressionType[Any]
    })

    spark.udf.register("TS_EXP_POW", (leftExp : Any, rightExp : Any) => {
      new PowExpressionType(getDoubleExpression(leftExp), getDoubleExpression(rightExp)) : DoubleExpressionType[Any]
    })

    spark.udf.register("TS_EXP_ATAN2", (leftExp : Any, rightExp : Any) => {
      new ATan2ExpressionType(getDoubleExpression(leftExp), getDoubleExpression(rightExp)) : DoubleExpressionType[Any]
    })

    // Takes a string expression but yields a double expression, so its result can feed numeric
    // comparisons, as in TS_EXP_GT(TS_EXP_LENGTH(TS_EXP_ID()), 3).
    spark.udf.register("TS_EXP_LENGTH", (exp : Any) => {
      new LengthStringExpressionType(getStringExpression(exp)) : DoubleExpressionType[Any]
    })

    spark.udf.register("TS_EXP_CONCAT", (leftExp : Any, rightExp : Any) => {
      new ConcatExpressionType(getStringExpression(leftExp), getStringExpression(rightExp)) : StringExpressionType[Any]
    })

    // A no-argument string identity, giving string operators the input value as a string
    // expression.
    spark.udf.register("TS_EXP_ID_TO_STRING", () => {
      new ToStringAnyIdentityExpressionType() : StringExpressionType[Any]
    })
  }

  /**
   * Runs one DROP TEMPORARY FUNCTION statement per name, in array order. Without IF EXISTS, a name
   * that is not registered on this session makes that statement fail and stops the remaining
   * drops.
   */
  def unregister(spark:SparkSession): Unit = {
    Array("TS_EXP_ID", "TS_EXP_ID_INDEX", "TS_EXP_NOT", "TS_EXP_AND", "TS_EXP_OR", "TS_EXP_LT", "TS_EXP_LTE", "TS_EXP_GT",
      "TS_EXP_GTE", "TS_EXP_DIVISIBLE_BY", "TS_EXP_CONTAINS", "TS_EXP_STARTS_WITH", "TS_EXP_ENDS_WITH", "TS_EXP_EQUALS",
      "TS_EXP_IF_THEN_ELSE", "TS_EXP_IF_THEN", "TS_EXP_MATCH_CASE", "TS_EXP_ABS", "TS_EXP_EXP", "TS_EXP_LOG", "TS_EXP_LOG10",
      "TS_EXP_SQRT", "TS_EXP_SIN", "TS_EXP_COS", "TS_EXP_TAN", "TS_EXP_ASIN", "TS_EXP_ACOS", "TS_EXP_ATAN", "TS_EXP_SINH",
      "TS_EXP_COSH", "TS_EXP_TANH", "TS_EXP_ADD", "TS_EXP_SUBTRACT", "TS_EXP_DIVIDE", "TS_EXP_MULTIPLY", "TS_EXP_MOD",
      "TS_EXP_POW", "TS_EXP_ATAN2", "TS_EXP_LENGTH", "TS_EXP_CONCAT", "TS_EXP_ID_TO_STRING", "TS_EXP_MATCH").foreach((f : String) => {
      spark.sql(s"drop temporary function $f")
    })
  }

  /**
   * Case order matters. The three conditional node kinds are wrapped first so their results are
   * exposed through the StringExpressionType interface. Then existing string expressions pass
   * through, identities are replaced by string-typed identities, and String literals become
   * constants. Typed patterns never match null, so a null argument reaches the final case and
   * throws.
   */
  private def getStringExpression(any : Any) : StringExpressionType[Any] = {
    any match {
      // The type arguments in this pattern are erased at runtime, so the match tests only the
      // class. The wrapper's apply delegates to the wrapped node and returns its value as a
      // String.
      case casTest : MatchCaseExpressionType[Any, String] => {
        new StringExpressionType[Any] {
          override def apply(value: Any): String = {
            casTest.apply(value)
          }
        }
      }
      case ifTest : IfThenElseExpressionType[Any, String] => {
        new StringExpressionType[Any] {
          override def apply(value: Any): String = {
            ifTest.apply(value)
          }
        }
      }
      case ifThenTest : IfThenExpressionType[Any, String] => {
        new StringExpressionType[Any] {
          override def apply(value: Any): String = {
            ifThenTest.apply(value)
          }
        }
      }
      case stringTest: StringExpressionType[Any] => stringTest
      // An untyped identity is rebuilt as a string identity, so string operators read the input
      // value as a String.
      case anyIdentTest: AnyIdentityExpressionType => new StringIdentityExpressionType().asInstanceOf[StringExpressionType[Any]]
      case anyIndexIdentTest : AnyArrayIndexIdentityExpressionType => new StringArrayIndexIdentityExpressionType(anyIndexIdentTest.index).asInstanceOf[StringExpressionType[Any]]
      case stringValue: String => new StringConstantExpressionType[Any](stringValue)
      // Reached for numbers, booleans, null and any node kind not listed above.
      case _ => throw new TSException("String Expression evaluators require StringExpressions, constants, or Identity expressions")
    }
  }

  /**
   * Mirrors getStringExpression with double types. The conditional kinds are wrapped, double
   * expressions pass through, and identities become double identities keeping any index. Any
   * java.lang.Number literal becomes a constant via doubleValue, so a boxed Integer 5 becomes 5.0.
   */
  private def getDoubleExpression(any : Any) : DoubleExpressionType[Any] = {
    any match {
      case casTest : MatchCaseExpressionType[Any, Double] => {
        new DoubleExpressionType[Any] {
          override def apply(value: Any): Double = {
            casTest.apply(value)
          }
        }
      }
      case ifTest : IfThenElseExpressionType[Any, Double] => {
        new DoubleExpressionType[Any] {
          override def apply(value: Any): Double = {
            ifTest.apply(value)
          }
        }
      }
      case ifThenTest : IfThenExpressionType[Any, Double] => {
        new DoubleExpressionType[Any] {
          override def apply(value: Any): Double = {
            ifThenTest.apply(value)
          }
        }
      }
      // Checked after the conditional kinds, so a conditional node is always wrapped rather than
      // returned directly, even if it also matched this type.
      case doubleTest: DoubleExpressionType[Any] => doubleTest
      case anyIdentTest: AnyIdentityExpressionType => new DoubleIdentityExpressionType().asInstanceOf[DoubleExpressionType[Any]]
      case anyIndexIdentTest : AnyArrayIndexIdentityExpressionType => new DoubleArrayIndexIdentityExpressionType(anyIndexIdentTest.index).asInstanceOf[DoubleExpressionType[Any]]
      // String literals do not match here and fall through to the exception.
      case numericValue: Number => new DoubleConstantExpressionType[Any](numericValue.doubleValue())
      case _ => throw new TSException("Double Expression evaluators require DoubleExpressions, constants, or Identity expressions")
    }
  }

  /**
   * Unlike the other getters, it only upcasts and never wraps. Conditional nodes and the untyped
   * identities are returned unchanged, because the target type is already untyped. Numbers become
   * double constants and Strings become string constants, so TS_EXP_EQUALS(TS_EXP_ID(), 'x')
   * compares the raw input against StringConstantExpressionType("x").
   */
  private def getAnyExpression(any : Any) : ExpressionType[Any, Any] = {
    any match {
      case casTest : MatchCaseExpressionType[Any, Any] => {
        casTest
      }
      case ifTest : IfThenElseExpressionType[Any, Any] => {
        ifTest
      }
      case ifThenTest : IfThenExpressionType[Any, Any] => {
        ifThenTest
      }
      case doubleTest: DoubleExpressionType[Any] => doubleTest.asInstanceOf[ExpressionType[Any, Any]]
      case stringTest: StringExpressionType[Any] => stringTest.asInstanceOf[ExpressionType[Any, Any]]
      case anyIdentTest: AnyIdentityExpressionType => anyIdentTest
      case anyIndexIdentTest : AnyArrayIndexIdentityExpressionType => anyIndexIdentTest.asInstanceOf[ExpressionType[Any, Any]]
      case numericValue: Number => new DoubleConstantExpressionType[Any](numericValue.doubleValue()).asInstanceOf[ExpressionType[Any, Any]]
      case stringValue: String => new StringConstantExpressionType[Any](stringValue).asInstanceOf[ExpressionType[Any, Any]]
      // null, booleans and other unmatched values end here with a TSException.
      case _ => throw new TSException("Any Expression evaluators require DoubleExpressions, StringExpressions, constants, or identity expressions")
    }
  }
}
