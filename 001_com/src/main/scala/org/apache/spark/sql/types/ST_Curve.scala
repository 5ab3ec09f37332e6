/*
 * Spark SQL user-defined type storing ICurveEG values as serialized geometry bytes.
 */
package org.apache.spark.sql.types

import com.ibm.research.st.datamodel.geometry.ellipsoidal._

class ST_Curve extends ST_GeometryBase[ICurveEG]
