/*
 * Spark SQL user-defined type storing ILineStringEG values as serialized geometry bytes.
 */
package org.apache.spark.sql.types

import com.ibm.research.st.datamodel.geometry.ellipsoidal._

class ST_LineString extends ST_GeometryBase[ILineStringEG]
