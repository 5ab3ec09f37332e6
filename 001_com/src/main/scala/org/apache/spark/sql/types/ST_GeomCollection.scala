/*
 * Spark SQL user-defined type for geometry collections whose members are GEOM.
 */
package org.apache.spark.sql.types

import com.ibm.research.st.datamodel.geometry.ellipsoidal._

class ST_GeomCollection[GEOM <: IGeometryEG] extends ST_GeometryBase[IGeometryCollectionEG[GEOM]]
