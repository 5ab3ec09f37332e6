/*
 * Spark SQL user-defined type accepting any IGeometryEG, stored as serialized bytes.
 */
package org.apache.spark.sql.types

import com.ibm.research.st.datamodel.geometry.ellipsoidal._

class ST_Geometry extends ST_GeometryBase[IGeometryEG]
