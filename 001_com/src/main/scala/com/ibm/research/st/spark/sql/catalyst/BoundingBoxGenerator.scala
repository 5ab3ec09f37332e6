/*
 * Expands one geometry value into a single row of four non-null doubles: the minimum latitude,
 * minimum longitude, maximum latitude and maximum longitude of its bounding box. The output column
 * names share a prefix taken from the child expression's text. eval deserializes the child's value
 * through its ST_Geometry type, reads the box's two corners and emits them as one row. A child of
 * any other type makes eval throw.
 */
package com.ibm.research.st.spark.sql.catalyst

import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.catalyst.expressions._
import org.apache.spark.sql.catalyst.expressions.codegen.{CodegenContext, ExprCode}
import org.apache.spark.sql.types.{DoubleType, ST_Geometry, StructType}
import org.apache.spark.sql.types.DataType

case class BoundingBoxGenerator(child: Expression) extends UnaryExpression with Generator with Serializable {

  // Column name prefix taken from the child's text up to the first '#'
  val geometryColumnName: String = if ((child.toString().indexOf("#")) != (-1))
                                      child.toString().substring(0, child.toString().indexOf("#"))
                                    else "" 
  /**
   * For a child printing as geom#12 the columns are geom_bb_min_lat through geom_bb_max_lon; with
   * no '#' they start with _bb_.
   */
  override def elementSchema: org.apache.spark.sql.types.StructType = {
    new StructType()
      .add(geometryColumnName + "_bb_min_lat", DoubleType, false)
      .add(geometryColumnName + "_bb_min_lon", DoubleType, false)
      .add(geometryColumnName + "_bb_max_lat", DoubleType, false)
      .add(geometryColumnName + "_bb_max_lon", DoubleType, false)
  }

  override def eval(input: InternalRow): TraversableOnce[InternalRow] = {
    val dataType: DataType = child.dataType
    if (dataType.isInstanceOf[ST_Geometry]) {
      val unsafeRow = child.eval(input)
      val serde = dataType.asInstanceOf[ST_Geometry]
      val geom: IGeometryEG = serde.deserialize(unsafeRow)

      val bbox = geom.getBoundingBox
      val lowerUpperCorners = bbox.getLowerUpperCorners

      // Corner 0 supplies the minimum values and corner 1 the maximum values.
      val minLat = lowerUpperCorners(0).getLatitude
      val minLon = lowerUpperCorners(0).getLongitude
      val maxLat = lowerUpperCorners(1).getLatitude
      val maxLon = lowerUpperCorners(1).getLongitude

      // Each input row yields exactly one output row.
      Seq(InternalRow(minLat, minLon, maxLat, maxLon))
    }
    else {
      throw new IllegalArgumentException("This generator is applicable only for ST_Geometry type")
    }
  }

  override protected def doGenCode(ctx: CodegenContext, ev: ExprCode): ExprCode = child.genCode(ctx)
}
