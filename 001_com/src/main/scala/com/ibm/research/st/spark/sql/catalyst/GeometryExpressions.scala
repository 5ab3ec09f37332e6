/*
 * Spark Catalyst binary expressions that test a spatial relation between two geometry values or
 * measure the distance between them. Each child evaluates to a struct row whose first field holds
 * a serialized geometry. Both the interpreted path (nullSafeEval) and the generated-Java path
 * (doGenCode) deserialize the two sides, then call one method on the left geometry with the right
 * one as its argument. Spark's BinaryExpression calls either path only when both children are
 * non-null, so a null input gives SQL NULL. The generated code reads geometries through
 * ST_Geometry and handles an STException per class: Contains, Within and Distance rethrow it
 * unchecked, while the other six predicates leave the result false.
 */
package com.ibm.research.st.spark.sql.catalyst

import com.ibm.research.st.io.GeometrySerializer
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.catalyst.expressions.codegen.{CodegenContext, ExprCode}
import org.apache.spark.sql.catalyst.expressions.{BinaryExpression, Expression}
import org.apache.spark.sql.types._

/**
 * A container object only; each case class below is built directly from two child expressions and
 * holds no state between rows.
 */
object GeometryExpressions {

  /**
   * True when the left geometry contains the right one. The argument order matters: Contains(a, b)
   * tests whether a contains b, not whether b contains a.
   */
  case class Contains(left: Expression, right: Expression) extends BinaryExpression {
    /**
     * Reached from BinaryExpression.eval only after both children are non-null, so neither cast
     * sees null. A child of any other runtime type fails the cast with a ClassCastException.
     */
    override def nullSafeEval(leftEval: Any, rightEval: Any): Any = {
      val leftRow = leftEval.asInstanceOf[InternalRow]
      val rightRow = rightEval.asInstanceOf[InternalRow]

      // Only field 0 of each struct is read; any further fields of the geometry struct play no
      // part in the result.
      val geomBinaryLeft = leftRow.getBinary(0)
      val geomBinaryRight = rightRow.getBinary(0)

      // Both sides are fully deserialized for every row before the predicate runs, and nothing is
      // cached between calls. A malformed byte array fails here, before any relation is tested.
      val geom1 = GeometrySerializer.deserialize(geomBinaryLeft)
      val geom2 = GeometrySerializer.deserialize(geomBinaryRight)
      // The Boolean result is boxed into Any, which matches the BooleanType declared below.
      geom1.contains(geom2)
    }

    /**
     * Fixed at BooleanType whatever the child types are, because no input-type check is declared
     * here.
     */
    override def dataType: DataType = BooleanType

    /**
     * Builds the Java source for this expression. nullSafeCodeGen wraps the returned snippet so
     * that ev.isNull is set, and the snippet is skipped, when either child is null.
     */
    override protected def doGenCode(ctx: CodegenContext, ev: ExprCode): ExprCode = {
      // freshName makes the local names unique, so two geometry expressions compiled into one
      // generated method do not declare the same variable twice.
      val geom1Var = ctx.freshName("geom1")
      val geom2Var = ctx.freshName("geom2")

      // Spark emits this body only when both child values are non-null, so a null geometry yields
      // SQL NULL without reaching deserialize. An STException from the predicate is rethrown
      // unchecked, as nullSafeEval lets it propagate. The casts and deserialize
      // calls sit outside the try, so their failures still escape.
      nullSafeCodeGen(ctx, ev, (c1, c2) => {
        // The outer braces keep the fixed-name local result variable in its own scope, so repeated
        // uses of this expression in one method still compile. The boxed Boolean is unboxed when
        // it is assigned to ev.value.
        s"{Boolean contains = false;" +
          s"com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG $geom1Var = (com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG) new org.apache.spark.sql.types.ST_Geometry().deserialize($c1);" +
          s"com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG $geom2Var = (com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG) new org.apache.spark.sql.types.ST_Geometry().deserialize($c2);" +
          s"try {contains = $geom1Var.contains($geom2Var);} catch(com.ibm.research.st.STException e){throw new RuntimeException(e);}" +
          s"${ev.value} = contains;}"
      })
    }
  }

  /**
   * True when the left geometry lies within the right one, which is the reverse reading of
   * Contains with the same child order.
   */
  case class Within(left: Expression, right: Expression) extends BinaryExpression {
    override def nullSafeEval(leftEval: Any, rightEval: Any): Any = {
      val leftRow = leftEval.asInstanceOf[InternalRow]
      val rightRow = rightEval.asInstanceOf[InternalRow]

      val geomBinaryLeft = leftRow.getBinary(0)
      val geomBinaryRight = rightRow.getBinary(0)

      val geom1 = GeometrySerializer.deserialize(geomBinaryLeft)
      val geom2 = GeometrySerializer.deserialize(geomBinaryRight)
      // The left geometry is the receiver: Within(a, b) calls a.within(b).
      geom1.within(geom2)
    }

    override def dataType: DataType = BooleanType

    override protected def doGenCode(ctx: CodegenContext, ev: ExprCode): ExprCode = {
      val geom1Var = ctx.freshName("geom1")
      val geom2Var = ctx.freshName("geom2")

      // Follows the same error handling as Contains: an STException raised by the predicate
      // becomes a RuntimeException and fails the task instead of producing a row value.
      nullSafeCodeGen(ctx, ev, (c1, c2) => {
        s"{Boolean within = false;" +
          s"com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG $geom1Var = (com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG) new org.apache.spark.sql.types.ST_Geometry().deserialize($c1);" +
          s"com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG $geom2Var = (com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG) new org.apache.spark.sql.types.ST_Geometry().deserialize($c2);" +
          s"try {within = $geom1Var.within($geom2Var);} catch(com.ibm.research.st.STException e){throw new RuntimeException(e);}" +
          s"${ev.value} = within;}"
      })
    }
  }

  /**
   * True when the two geometries intersect, tested on the left geometry with the right one as its
   * argument.
   */
  case class Intersects(left: Expression, right: Expression) extends BinaryExpression {
    override def nullSafeEval(leftEval: Any, rightEval: Any): Any = {
      val leftRow = leftEval.asInstanceOf[InternalRow]
      val rightRow = rightEval.asInstanceOf[InternalRow]

      val geomBinaryLeft = leftRow.getBinary(0)
      val geomBinaryRight = rightRow.getBinary(0)

      val geom1 = GeometrySerializer.deserialize(geomBinaryLeft)
      val geom2 = GeometrySerializer.deserialize(geomBinaryRight)
      geom1.intersects(geom2)
    }

    override def dataType: DataType = BooleanType

    override protected def doGenCode(ctx: CodegenContext, ev: ExprCode): ExprCode = {
      val geom1Var = ctx.freshName("geom1")
      val geom2Var = ctx.freshName("geom2")

      // An STException from intersects is caught and dropped, so the initial false reaches
      // ev.value. For example, a pair of geometries whose test throws yields false for that row in
      // compiled plans.
      nullSafeCodeGen(ctx, ev, (c1, c2) => {
        s"{Boolean intersects = false;" +
          s"com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG $geom1Var = (com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG) new org.apache.spark.sql.types.ST_Geometry().deserialize($c1);" +
          s"com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG $geom2Var = (com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG) new org.apache.spark.sql.types.ST_Geometry().deserialize($c2);" +
          s"try {intersects = $geom1Var.intersects($geom2Var);} catch(com.ibm.research.st.STException e){}" +
          s"${ev.value} = intersects;}"
      })
    }
  }

  /**
   * Tests the two geometries with the library's equality method. It does not compare the raw byte
   * arrays.
   */
  case class Equals(left: Expression, right: Expression) extends BinaryExpression {
    override def nullSafeEval(leftEval: Any, rightEval: Any): Any = {
      val leftRow = leftEval.asInstanceOf[InternalRow]
      val rightRow = rightEval.asInstanceOf[InternalRow]

      val geomBinaryLeft = leftRow.getBinary(0)
      val geomBinaryRight = rightRow.getBinary(0)

      val geom1 = GeometrySerializer.deserialize(geomBinaryLeft)
      val geom2 = GeometrySerializer.deserialize(geomBinaryRight)
      // The interpreted path calls equality directly and has no catch, so any exception from it
      // reaches the caller.
      geom1.equality(geom2)
    }

    override def dataType: DataType = BooleanType

    override protected def doGenCode(ctx: CodegenContext, ev: ExprCode): ExprCode = {
      val geom1Var = ctx.freshName("geom1")
      val geom2Var = ctx.freshName("geom2")

      // As in Intersects, a caught STException leaves equals at false, so the compiled path
      // reports false for that row.
      nullSafeCodeGen(ctx, ev, (c1, c2) => {
        s"{Boolean equals = false;" +
          s"com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG $geom1Var = (com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG) new org.apache.spark.sql.types.ST_Geometry().deserialize($c1);" +
          s"com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG $geom2Var = (com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG) new org.apache.spark.sql.types.ST_Geometry().deserialize($c2);" +
          s"try {equals = $geom1Var.equality($geom2Var);} catch(com.ibm.research.st.STException e){}" +
          s"${ev.value} = equals;}"
      })
    }
  }

  /**
   * Crossing test between the left and right geometries, computed through the geometry's cross
   * method.
   */
  case class Crosses(left: Expression, right: Expression) extends BinaryExpression {
    override def nullSafeEval(leftEval: Any, rightEval: Any): Any = {
      val leftRow = leftEval.asInstanceOf[InternalRow]
      val rightRow = rightEval.asInstanceOf[InternalRow]

      val geomBinaryLeft = leftRow.getBinary(0)
      val geomBinaryRight = rightRow.getBinary(0)

      val geom1 = GeometrySerializer.deserialize(geomBinaryLeft)
      val geom2 = GeometrySerializer.deserialize(geomBinaryRight)
      // The method called here is cross, and the generated snippet below calls the same method.
      geom1.cross(geom2)
    }

    override def dataType: DataType = BooleanType

    override protected def doGenCode(ctx: CodegenContext, ev: ExprCode): ExprCode = {
      val geom1Var = ctx.freshName("geom1")
      val geom2Var = ctx.freshName("geom2")

      // STException is swallowed, so crosses keeps its initial false and that value becomes the
      // row result.
      nullSafeCodeGen(ctx, ev, (c1, c2) => {
        s"{Boolean crosses = false;" +
          s"com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG $geom1Var = (com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG) new org.apache.spark.sql.types.ST_Geometry().deserialize($c1);" +
          s"com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG $geom2Var = (com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG) new org.apache.spark.sql.types.ST_Geometry().deserialize($c2);" +
          s"try {crosses = $geom1Var.cross($geom2Var);} catch(com.ibm.research.st.STException e){}" +
          s"${ev.value} = crosses;}"
      })
    }
  }

  /**
   * Touching test on the two geometries, delegated to the geometry's touch method.
   */
  case class Touches(left: Expression, right: Expression) extends BinaryExpression {
    override def nullSafeEval(leftEval: Any, rightEval: Any): Any = {
      val leftRow = leftEval.asInstanceOf[InternalRow]
      val rightRow = rightEval.asInstanceOf[InternalRow]

      val geomBinaryLeft = leftRow.getBinary(0)
      val geomBinaryRight = rightRow.getBinary(0)

      val geom1 = GeometrySerializer.deserialize(geomBinaryLeft)
      val geom2 = GeometrySerializer.deserialize(geomBinaryRight)
      // The left geometry is the receiver, with the right geometry passed to touch.
      geom1.touch(geom2)
    }

    override def dataType: DataType = BooleanType

    override protected def doGenCode(ctx: CodegenContext, ev: ExprCode): ExprCode = {
      val geom1Var = ctx.freshName("geom1")
      val geom2Var = ctx.freshName("geom2")

      // Same swallowing pattern: a caught STException leaves touches at false rather than failing
      // the query.
      nullSafeCodeGen(ctx, ev, (c1, c2) => {
        s"{Boolean touches = false;" +
          s"com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG $geom1Var = (com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG) new org.apache.spark.sql.types.ST_Geometry().deserialize($c1);" +
          s"com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG $geom2Var = (com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG) new org.apache.spark.sql.types.ST_Geometry().deserialize($c2);" +
          s"try {touches = $geom1Var.touch($geom2Var);} catch(com.ibm.research.st.STException e){}" +
          s"${ev.value} = touches;}"
      })
    }
  }

  /**
   * Overlap test between the two geometries, delegated to the geometry's overlap method.
   */
  case class Overlaps(left: Expression, right: Expression) extends BinaryExpression {
    override def nullSafeEval(leftEval: Any, rightEval: Any): Any = {
      val leftRow = leftEval.asInstanceOf[InternalRow]
      val rightRow = rightEval.asInstanceOf[InternalRow]

      val geomBinaryLeft = leftRow.getBinary(0)
      val geomBinaryRight = rightRow.getBinary(0)

      val geom1 = GeometrySerializer.deserialize(geomBinaryLeft)
      val geom2 = GeometrySerializer.deserialize(geomBinaryRight)
      // The Boolean result goes back to Spark as Any; no extra handling is applied here.
      geom1.overlap(geom2)
    }

    override def dataType: DataType = BooleanType

    override protected def doGenCode(ctx: CodegenContext, ev: ExprCode): ExprCode = {
      val geom1Var = ctx.freshName("geom1")
      val geom2Var = ctx.freshName("geom2")

      // A caught STException leaves overlaps at false, which is then copied into ev.value.
      nullSafeCodeGen(ctx, ev, (c1, c2) => {
        s"{Boolean overlaps = false;" +
          s"com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG $geom1Var = (com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG) new org.apache.spark.sql.types.ST_Geometry().deserialize($c1);" +
          s"com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG $geom2Var = (com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG) new org.apache.spark.sql.types.ST_Geometry().deserialize($c2);" +
          s"try {overlaps = $geom1Var.overlap($geom2Var);} catch(com.ibm.research.st.STException e){}" +
          s"${ev.value} = overlaps;}"
      })
    }
  }

  /**
   * Delegates to the geometry's intersectsInterior method on the same two deserialized inputs as
   * the other predicates.
   */
  case class IntersectsInterior(left: Expression, right: Expression) extends BinaryExpression {
    override def nullSafeEval(leftEval: Any, rightEval: Any): Any = {
      val leftRow = leftEval.asInstanceOf[InternalRow]
      val rightRow = rightEval.asInstanceOf[InternalRow]

      val geomBinaryLeft = leftRow.getBinary(0)
      val geomBinaryRight = rightRow.getBinary(0)

      val geom1 = GeometrySerializer.deserialize(geomBinaryLeft)
      val geom2 = GeometrySerializer.deserialize(geomBinaryRight)
      geom1.intersectsInterior(geom2)
    }

    override def dataType: DataType = BooleanType

    override protected def doGenCode(ctx: CodegenContext, ev: ExprCode): ExprCode = {
      val geom1Var = ctx.freshName("geom1")
      val geom2Var = ctx.freshName("geom2")

      // The try wraps only the predicate call, and STException yields false. Deserialization or
      // cast errors above it are not caught.
      nullSafeCodeGen(ctx, ev, (c1, c2) => {
        s"{Boolean intersectsInterior = false;" +
          s"com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG $geom1Var = (com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG) new org.apache.spark.sql.types.ST_Geometry().deserialize($c1);" +
          s"com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG $geom2Var = (com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG) new org.apache.spark.sql.types.ST_Geometry().deserialize($c2);" +
          s"try {intersectsInterior = $geom1Var.intersectsInterior($geom2Var);} catch(com.ibm.research.st.STException e){}" +
          s"${ev.value} = intersectsInterior;}"
      })
    }
  }

  /**
   * The only expression here with a numeric result. A failed computation raises an error in
   * both paths rather than yielding 0.0.
   */
  case class Distance(left: Expression, right: Expression) extends BinaryExpression {
    /**
     * Same decoding steps as the predicates, but it returns a Double that Spark boxes into Any for
     * DoubleType.
     */
    override def nullSafeEval(leftEval: Any, rightEval: Any): Any = {
      val leftRow = leftEval.asInstanceOf[InternalRow]
      val rightRow = rightEval.asInstanceOf[InternalRow]

      val geomBinaryLeft = leftRow.getBinary(0)
      val geomBinaryRight = rightRow.getBinary(0)

      val geom1 = GeometrySerializer.deserialize(geomBinaryLeft)
      val geom2 = GeometrySerializer.deserialize(geomBinaryRight)
      // The distance comes from the geometry library; this expression applies no unit conversion
      // or rounding.
      geom1.distance(geom2)
    }

    /**
     * The one non-Boolean result type here, so the generated code declares the result as a Double.
     */
    override def dataType: DataType = DoubleType

    override protected def doGenCode(ctx: CodegenContext, ev: ExprCode): ExprCode = {
      val geom1Var = ctx.freshName("geom1")
      val geom2Var = ctx.freshName("geom2")

      // On STException the generated code rethrows it unchecked, so a failure is not mistaken
      // for an actual zero distance by callers.
      nullSafeCodeGen(ctx, ev, (c1, c2) => {
        // The 0.0 initial value never reaches ev.value on failure, because the catch below
        // rethrows before the assignment runs.
        s"{Double distance = 0.0;" +
          s"com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG $geom1Var = (com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG) new org.apache.spark.sql.types.ST_Geometry().deserialize($c1);" +
          s"com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG $geom2Var = (com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG) new org.apache.spark.sql.types.ST_Geometry().deserialize($c2);" +
          s"try {distance = $geom1Var.distance($geom2Var);} catch(com.ibm.research.st.STException e){throw new RuntimeException(e);}" +
          s"${ev.value} = distance;}"
      })
    }
  }
}
