/*
 * Catalyst rule that rewrites spatial predicate UDF calls into cheap range filters on latitude and
 * longitude columns, ANDed with the native geometry expression. It targets calls where one
 * argument is an ST_Point built from columns and the other is a constant geometry or four
 * bounding-box decimals, plus comparisons of the form ST_Distance(...) < d or <= d. The box is
 * taken from the constant geometry's bounding box, or for distance from a geohash cover of that
 * geometry. The exact predicate still decides each row. UDFs are recognised by the
 * "UDF:name(args)" string form of ScalaUDF.
 */
package com.ibm.research.st.spark.sql.catalyst

import org.apache.spark.sql.catalyst.expressions._
import org.apache.spark.sql.catalyst.plans.logical._
import org.apache.spark.sql.catalyst.rules.Rule
import org.apache.spark.sql.types.Decimal
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.catalyst.trees.TreeNode
import com.ibm.research.st.io.GeometrySerializer
import com.ibm.research.st.algorithms.hashing.eg.GeoHashEG

object PointQueryRewriteRule extends Rule[LogicalPlan] {
  override def apply(plan: LogicalPlan): LogicalPlan = plan transformAllExpressions {
    // Accepts either two arguments (one Literal, the other an ST_Point call in either order) or
    // five arguments (ST_Point first, then four literals), and only for names passing
    // canRewriteUDF.
    case udf @ ScalaUDF(func, dataType, children, inputTypes, _) if (canRewriteUDF(udf.toString) && (children.size==2
      && ((children.head.isInstanceOf[Literal] && children.last.toString.startsWith("UDF:ST_Point")
      ) || (children.last.isInstanceOf[Literal] && children.head.toString.startsWith("UDF:ST_Point")))
      || (children.size==5 && children.head.toString.startsWith("UDF:ST_Point")
      && children(1).isInstanceOf[Literal] && children(2).isInstanceOf[Literal]
      && children(3).isInstanceOf[Literal] && children(4).isInstanceOf[Literal])))=>
        logInfo ("Applying PointQueryRewriteRule for Boolean UDFs")
        // Both guarded branches below set all four corners, so these defaults never reach the
        // filter.
        var llat = 0.0
        var llon = 0.0
        var ulat = 0.0
        var ulon = 0.0

        if (children.size==2) {        
          // The literal's value is a row whose first field holds the serialized geometry. For
          // example, a polygon spanning longitude 10..20 and latitude 40..50 gives llon 10, llat
          // 40, ulon 20, ulat 50.
          val row = (if (children.head.isInstanceOf[Literal]) children.head else children.last).asInstanceOf[Literal].value.asInstanceOf[InternalRow]          
          val geom_binary = row.getBinary(0)
          val bbox = GeometrySerializer.deserialize(geom_binary).getBoundingBox
          llat = bbox.getLowerCorner().getLatitude()
          llon = bbox.getLowerCorner().getLongitude()
          ulat = bbox.getUpperCorner().getLatitude()
          ulon = bbox.getUpperCorner().getLongitude()
        } else if (children.size==5) { // bounding box given as four Decimal literals
          llon = children(1).asInstanceOf[Literal].value.asInstanceOf[Decimal].toDouble // llon 
          llat = children(2).asInstanceOf[Literal].value.asInstanceOf[Decimal].toDouble // llat 
          ulon = children(3).asInstanceOf[Literal].value.asInstanceOf[Decimal].toDouble // ulon
          ulat = children(4).asInstanceOf[Literal].value.asInstanceOf[Decimal].toDouble // ulat
        }

        // The ST_Point's first argument is treated as longitude and its second as latitude, and
        // the first attribute each references becomes the bounded column. In the five-argument
        // form children.last is a Literal, so the point is taken from children.head.
        val lon_ref = if (children.last.toString.startsWith("UDF:ST_Point")) { children.last.asInstanceOf[TreeNode[Expression]].children.head.references.toList } else { children.head.asInstanceOf[TreeNode[Expression]].children.head.references.toList }
        val lat_ref = if (children.last.toString.startsWith("UDF:ST_Point")) { children.last.asInstanceOf[TreeNode[Expression]].children.last.references.toList } else { children.head.asInstanceOf[TreeNode[Expression]].children.last.references.toList }

        // The box is inclusive on all sides: llat <= lat <= ulat and llon <= lon <= ulon. With the
        // example box, a row at lat 45, lon 15 passes, while lat 51 is rejected before the exact
        // test runs.
        val and1 = And(LessThanOrEqual(lat_ref(0), Literal(ulat)), LessThanOrEqual(lon_ref(0), Literal(ulon))) 
        val and2 = And(LessThanOrEqual(Literal(llat),lat_ref(0)) , LessThanOrEqual(Literal(llon),lon_ref(0))) 
        val bboxExpr = And(and1, and2)

        // Drops the four-character "UDF:" prefix and keeps everything up to the first parenthesis,
        // so "UDF:ST_Within(...)" yields "ST_Within".
        val udfName = udf.toString.substring(4,udf.toString.indexOf("("))

        udfName match
        {
            // The native expression keeps the original argument order, which matters for
            // asymmetric predicates such as Contains and Within.
            case "ST_Contains" => And(bboxExpr, GeometryExpressions.Contains(children.head,children.last))
            case "ST_Within" => And(bboxExpr, GeometryExpressions.Within(children.head,children.last))
            case "ST_Intersects" => And(bboxExpr, GeometryExpressions.Intersects(children.head,children.last))
            case "ST_Equals" => And(bboxExpr, GeometryExpressions.Equals(children.head,children.last))
            case "ST_Crosses" => And(bboxExpr, GeometryExpressions.Crosses(children.head,children.last))
            case "ST_Touches" => And(bboxExpr, GeometryExpressions.Touches(children.head,children.last))
            case "ST_Overlaps" => And(bboxExpr, GeometryExpressions.Overlaps(children.head,children.last))
            // A point's envelope is the point itself, so the inclusive box test alone answers this
            // predicate.
            case "ST_EnvelopesIntersect" => bboxExpr
            case "ST_IntersectsInterior" => And(bboxExpr, GeometryExpressions.IntersectsInterior(children.head,children.last))
        }
      // The threshold literal is read as a Double, and only a UDF on the left side of the
      // comparison is matched.
      case then @ LessThan(min_udf @ ScalaUDF(min_func, min_dataType, min_children, min_inputTypes, min_udfName), exp2) if ((min_udf.toString.startsWith("UDF:ST_Distance") && min_children.size==2
      && ((min_children.head.isInstanceOf[Literal] && min_children.last.toString.startsWith("UDF:ST_Point")
      ) || (min_children.last.isInstanceOf[Literal] && min_children.head.toString.startsWith("UDF:ST_Point")))) && exp2.isInstanceOf[Literal]) => 
        val ret:Expression = then
        val distance:Double = exp2.asInstanceOf[Literal].value.asInstanceOf[Double]
        if (min_udf.toString.startsWith("UDF:ST_Distance") && min_children.size==2
        && ((min_children.head.isInstanceOf[Literal] && min_children.last.toString.startsWith("UDF:ST_Point")
        ) || (min_children.last.isInstanceOf[Literal] && min_children.head.toString.startsWith("UDF:ST_Point")))) { 
          logInfo ("Applying PointQueryRewriteRule for Distance UDF")
          val bboxExpr = getDistanceExpression(min_udf, distance)
          // The box is a prefilter, and the strict native Distance comparison against the same
          // literal gives the final answer.
          And(bboxExpr, LessThan(GeometryExpressions.Distance(min_children.head,min_children.last), Literal(distance)))
        } else ret
      // Same rewrite as the strict case, but it keeps <= in the exact distance test.
      case elte @ LessThanOrEqual(min_udf @ ScalaUDF(min_func, min_dataType, min_children, min_inputTypes, min_udfName), exp2) if ((min_udf.toString.startsWith("UDF:ST_Distance") && min_children.size==2
        && ((min_children.head.isInstanceOf[Literal] && min_children.last.toString.startsWith("UDF:ST_Point")
        ) || (min_children.last.isInstanceOf[Literal] && min_children.head.toString.startsWith("UDF:ST_Point")))) && exp2.isInstanceOf[Literal]) => 
        val ret:Expression = elte
        val distance:Double = exp2.asInstanceOf[Literal].value.asInstanceOf[Double]
        logInfo ("Applying PointQueryRewriteRule for Distance UDF")
        val bboxExpr = getDistanceExpression(min_udf, distance)
        And(bboxExpr, LessThanOrEqual(GeometryExpressions.Distance(min_children.head,min_children.last), Literal(distance)))
  }

  // no Distance UDFs because they are handled differently, see above
  private def canRewriteUDF(udfName: String): Boolean = {
        // Entries carry the "UDF:" prefix because they are compared with ScalaUDF's string form.
        val canRewriteUDFs = Array("UDF:ST_Contains", 
            "UDF:ST_Intersects", "UDF:ST_Equals", "UDF:ST_Crosses", 
            "UDF:ST_Touches", "UDF:ST_Within", 
            "UDF:ST_Overlaps", "UDF:ST_EnvelopesIntersect", 
            "UDF:ST_IntersectsInterior")
        
        var ret = false
        // This is a prefix test, so a name such as "UDF:ST_IntersectsInterior" matches both its
        // own entry and "UDF:ST_Intersects". Either way, ret ends up true.
        canRewriteUDFs.foreach(u =>
        {
            if (udfName.startsWith(u)) {
                ret = true
            }
        })
        ret
    }

  /**
   * Builds the inclusive lat/lon box filter for a distance query from the constant geometry, in
   * the same shape as the inline filter in apply.
   */
  private def getDistanceExpression(udf: ScalaUDF, distance: Double): Expression = {
    val children = udf.children
    val row = (if (children.head.isInstanceOf[Literal]) children.head else children.last).asInstanceOf[Literal].value.asInstanceOf[InternalRow]          
    val geom_binary = row.getBinary(0)

    val geom = GeometrySerializer.deserialize(geom_binary)
    val hash = GeoHashEG.getInstance
    // The box is the extent of the geohash cells covering the geometry expanded by the distance,
    // so it bounds the candidate points rather than the geometry alone.
    val bbox = hash.getBoundingBox(hash.geoHashCover(geom, distance))

    val llat = bbox.getLowerCorner().getLatitude()
    val llon = bbox.getLowerCorner().getLongitude()
    val ulat = bbox.getUpperCorner().getLatitude()
    val ulon = bbox.getUpperCorner().getLongitude()

    // Same column selection as in apply: longitude comes from the ST_Point's first argument and
    // latitude from its second, on whichever side the point appears.
    val lon_ref = if (children.last.toString.startsWith("UDF:ST_Point")) { children.last.asInstanceOf[TreeNode[Expression]].children.head.references.toList } else { children.head.asInstanceOf[TreeNode[Expression]].children.head.references.toList }
    val lat_ref = if (children.last.toString.startsWith("UDF:ST_Point")) { children.last.asInstanceOf[TreeNode[Expression]].children.last.references.toList } else { children.head.asInstanceOf[TreeNode[Expression]].children.last.references.toList }

    val and1 = And(LessThanOrEqual(lat_ref(0), Literal(ulat)), LessThanOrEqual(lon_ref(0), Literal(ulon))) 
    val and2 = And(LessThanOrEqual(Literal(llat),lat_ref(0)) , LessThanOrEqual(Literal(llon),lon_ref(0))) 
    val bboxExpr = And(and1, and2)
    bboxExpr
  }
}
