/*
 * Spark SQL user-defined type storing ILineSegmentEG values as serialized geometry bytes.
 */
package org.apache.spark.sql.types

import com.ibm.research.st.datamodel.geometry.ellipsoidal._

class ST_Line extends ST_GeometryBase[ILineSegmentEG]
