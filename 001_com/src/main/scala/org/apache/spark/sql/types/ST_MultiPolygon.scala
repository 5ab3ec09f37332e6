/*
 * Spark SQL user-defined type storing IMultiPolygonEG values as serialized geometry bytes.
 */
package org.apache.spark.sql.types

import com.ibm.research.st.datamodel.geometry.ellipsoidal._

class ST_MultiPolygon extends ST_GeometryBase[IMultiPolygonEG]
