/*
 * Lets Spark SQL open this data source by reading the table, database and schema options and
 * building an EventRelation over them.
 */
package com.ibm.event.datasource

import com.ibm.event.EventException
import com.ibm.event.datasource.EventRelation.{EVENT_DB, EVENT_SCHEMA_NAME, EVENT_TABLE}

import org.apache.spark.sql.SQLContext
import org.apache.spark.sql.sources.{BaseRelation, RelationProvider}

class DefaultSource extends RelationProvider {
  /**
   * Method to create data source relation
   */
  override def createRelation(
      sqlContext: SQLContext,
      parameters: Map[String, String]): BaseRelation = {
    // Each required option is checked in turn, and the first one missing raises EventException
    // naming that option key.
    val table: String = parameters.getOrElse(EVENT_TABLE,
      throw new EventException(s"Option $EVENT_TABLE not specified"))
    val db: String = parameters.getOrElse(EVENT_DB,
      throw new EventException(s"Option $EVENT_DB not specified"))
    val schemaName: String = parameters.getOrElse(EVENT_SCHEMA_NAME,
      throw new EventException(s"Option $EVENT_SCHEMA_NAME not specified"))

    // The SQLContext is passed in the relation's second parameter list.
    new EventRelation(db, table, schemaName)(sqlContext)
  }
}
