package com.ibm.event.datasource

import java.nio.ByteBuffer

import org.apache.spark.sql.catalyst.expressions.MutableValue
import org.apache.spark.sql.types.Decimal

final class DB2MutableBinary extends MutableValue {
  var value: Array[Byte] = _

  override def boxed: Any = if (isNull) null else value

  override def update(v: Any): Unit = {
    isNull = false
    value = v.asInstanceOf[Array[Byte]]
  }

  override def copy(): DB2MutableBinary = {
    val newCopy = new DB2MutableBinary
    newCopy.isNull = this.isNull
    newCopy.value = this.value
    newCopy
  }
}

final class DB2MutableDecimal extends MutableValue {
  var value: Decimal = _

  override def boxed: Any = if (isNull) null else value

  override def update(v: Any): Unit = {
    isNull = false
    value = v.asInstanceOf[Decimal]
  }

  override def copy(): DB2MutableDecimal = {
    val newCopy = new DB2MutableDecimal
    newCopy.isNull = this.isNull
    newCopy.value = this.value
    newCopy
  }
}

/**
 * Base of the row parsers compiled at run time: parse reads one row of the engine's buffer from
 * the given offset into the values and returns the offset after it.
 */
abstract class GeneratedCodeBaseClass {
  def parse(values: Array[MutableValue], buffer: ByteBuffer, offset: Int): Int
}
