/*
 * Generic Spark user-defined type that stores a geometry as a one-field struct holding the bytes
 * from GeometrySerializer, and turns them back into a geometry cast to T on read; the ClassTag
 * supplies both the type name and the user class.
 */
package org.apache.spark.sql.types

import com.ibm.research.st.io.GeometrySerializer
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.catalyst.expressions.GenericInternalRow

import scala.reflect.ClassTag

class ST_GeometryBase[T >: Null](implicit ct: ClassTag[T]) extends UserDefinedType[T] {
  override def sqlType: StructType = StructType(Seq(
    StructField("geometry", BinaryType, true)
  ))

  override def serialize(obj: T): InternalRow = {
    val row = new GenericInternalRow(1)
    val enc = GeometrySerializer.serialize(obj.asInstanceOf[com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG])

    row.update(0, enc)
    row
  }

  override def deserialize(obj: Any): T = {
    obj match {
      case row: InternalRow =>
        require(row.numFields == 1, s"Deserialize $typeName given row with length ${row.numFields} but requires length == 1")

        val geomBinary = row.getBinary(0)
        require(geomBinary != null, s"Found empty geometry binary in row of $typeName.")

        val deser = GeometrySerializer.deserialize(geomBinary)
        deser.asInstanceOf[T]
    }
  }

  /**
   * Accepts another UDT of the same class, or one whose user class is assignable to this one's, so
   * a column of a narrower geometry type fits where a wider one is expected; non-UDT types are
   * rejected.
   */
  override private[sql] def acceptsType(dataType: DataType): Boolean = dataType match {
    case other: UserDefinedType[_] =>
      this.getClass == other.getClass ||
        this.userClass.isAssignableFrom(other.userClass)
    case _ => false
  }

  override def typeName: String = ct.runtimeClass.getName

  override def userClass: Class[T] = ct.runtimeClass.asInstanceOf[Class[T]]
}
