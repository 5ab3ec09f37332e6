/*
 * Spark SQL user-defined type storing IBoundingBoxEG values as serialized geometry bytes.
 */
package org.apache.spark.sql.types

import com.ibm.research.st.datamodel.geometry.ellipsoidal._

class ST_BoundingBox extends ST_GeometryBase[IBoundingBoxEG]
