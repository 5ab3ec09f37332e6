package com.ibm.event.datasource

import java.nio.charset.Charset

import org.apache.spark.sql.catalyst.expressions.MutableValue
import org.apache.spark.unsafe.types.UTF8String

/**
 * A mutable wrapper for DB2 data of type string.
 *
 * We use byte array (instead of Java string) to store the string bytes
 * internally.
 * We only decode the byte data to string when we return the value
 * (when 'boxed' is called).
 */
final class DB2MutableVarchar extends MutableValue {
  
  var value: Array[Byte] = _

  /**
   * Here, We decode the byte data to a string when the boxed value needs to
   * be returned.
   */
  override def boxed: Any = {
    val string: UTF8String = if (isNull) {
      null
    } else {
      val v = new String(value, Charset.forName("UTF-8"))
      UTF8String.fromString(v)
    }
    string
  }

  /**
   * v must be non-null. A byte array (the string bytes read from a row) is stored as it is;
   * anything else is stored as the UTF-8 bytes of its toString.
   */
  override def update(v: Any): Unit = {
    isNull = false
    value = v match {
      case bytes: Array[Byte] => bytes
      case _ => v.toString.getBytes(Charset.forName("UTF-8"))
    }
  }

  override def copy() : DB2MutableVarchar = {
    val newCopy = new DB2MutableVarchar
    newCopy.isNull = this.isNull
    // The copy shares the array; update assigns a fresh array and never writes into it, so copies
    // stay independent.
    newCopy.value = this.value
    return newCopy
  }
  
}
