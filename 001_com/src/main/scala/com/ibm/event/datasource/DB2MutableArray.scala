/*
 * Holds one reusable, nullable Spark ArrayData slot for building catalyst rows.
 */
package com.ibm.event.datasource

import org.apache.spark.sql.catalyst.expressions.MutableValue
import org.apache.spark.sql.catalyst.util.ArrayData

final class DB2MutableArray extends MutableValue {
  var value: ArrayData = _

  override def boxed: Any =
    if (isNull) null else value

  override def update(v: Any): Unit = {
    isNull = false
    value = v.asInstanceOf[ArrayData]
  }

  /**
   * The copy shares the same ArrayData reference rather than duplicating its contents.
   */
  override def copy(): DB2MutableArray = {
    val newCopy = new DB2MutableArray
    newCopy.isNull = this.isNull
    newCopy.value = this.value
    newCopy
  }
}
