/*
 * Spark SQL user-defined type storing IMultiPointEG values as serialized geometry bytes.
 */
package org.apache.spark.sql.types

import com.ibm.research.st.datamodel.geometry.ellipsoidal._

class ST_MultiPoint extends ST_GeometryBase[IMultiPointEG]
