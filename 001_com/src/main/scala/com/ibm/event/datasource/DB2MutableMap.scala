/*
 * Holds one reusable, nullable Spark MapData slot: update stores a value and clears the null flag.
 */
package com.ibm.event.datasource

import org.apache.spark.sql.catalyst.expressions.MutableValue
import org.apache.spark.sql.catalyst.util.MapData

final class DB2MutableMap extends MutableValue {
  var value: MapData = _

  override def boxed: Any =
    if (isNull) null else value

  override def update(v: Any): Unit = {
    isNull = false
    // A value that is not MapData fails here with ClassCastException.
    value = v.asInstanceOf[MapData]
  }

  override def copy(): DB2MutableMap = {
    val newCopy = new DB2MutableMap
    newCopy.isNull = this.isNull
    newCopy.value = this.value
    newCopy
  }
}
