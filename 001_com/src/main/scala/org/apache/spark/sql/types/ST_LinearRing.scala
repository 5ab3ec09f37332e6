/*
 * Spark SQL user-defined type storing ILinearRingEG values as serialized geometry bytes.
 */
package org.apache.spark.sql.types

import com.ibm.research.st.datamodel.geometry.ellipsoidal._

class ST_LinearRing extends ST_GeometryBase[ILinearRingEG]
