/*
 * Spark SQL user-defined type storing IMultiLineStringEG values as serialized geometry bytes.
 */
package org.apache.spark.sql.types

import com.ibm.research.st.datamodel.geometry.ellipsoidal._

class ST_MultiLineString extends ST_GeometryBase[IMultiLineStringEG]
