/*
 * Spark SQL user-defined type storing IPolygonEG values as serialized geometry bytes.
 */
package org.apache.spark.sql.types

import com.ibm.research.st.datamodel.geometry.ellipsoidal._

class ST_Polygon extends ST_GeometryBase[IPolygonEG]
