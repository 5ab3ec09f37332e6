package com.ibm.event

/** The row decoders name the datasource's mutable values without their DB2 prefix. */
package object datasource {
  type MutableVarchar = DB2MutableVarchar
  type MutableArray = DB2MutableArray
  type MutableMap = DB2MutableMap
}
