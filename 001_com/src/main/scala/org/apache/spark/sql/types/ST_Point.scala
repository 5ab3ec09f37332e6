/*
 * Spark SQL user-defined type storing IPointEG values as serialized geometry bytes.
 */
package org.apache.spark.sql.types

import com.ibm.research.st.datamodel.geometry.ellipsoidal._

class ST_Point extends ST_GeometryBase[IPointEG]
