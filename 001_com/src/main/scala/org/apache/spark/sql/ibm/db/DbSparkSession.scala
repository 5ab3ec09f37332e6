/*
 * Extends the event session so that SQL text starting with a data-changing keyword runs over a
 * JDBC connection, while any other text goes to Spark's own sql. executeUpdate returns an optional
 * error for a negative update count. It rethrows every failure as an EventException. Table loading
 * passes straight to the parent session.
 */
package org.apache.spark.sql.ibm.db

import org.apache.spark.SparkContext
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.ibm.event.EventSession

import com.ibm.event.EventException
import com.ibm.event.common.ConfigurationReader

case class Db2Error(
    errStr : String
) {
  override def toString(): String = "EventError: " + errStr
}

class DbSparkSession(
  private[this] val sc: SparkContext,
  val dbNameInput: String
) extends EventSession(sc, dbNameInput) {

  def loadTable(table : String): DataFrame = {
    super.loadEventTable(table)
  }

  def loadTable(table : String, schemaName: String = ""): DataFrame = {
    super.loadEventTable(table, schemaName)
  }
    
  def executeUpdate(stmtString: String) : Option[Db2Error] = {
    try {
      if (stmtString.isEmpty) {
        throw new EventException(" Empty statement ")
      }

      // A new connection is opened on each call and closed in the finally block, even when the
      // statement throws.
      val connection = ConfigurationReader.getJDBCConection(super.dbName)

      try {
        val stmt = connection.createStatement()
        val updateCount = stmt.executeUpdate(stmtString)
        stmt.close()
        // a negative result of the update is reported as an error
        if (updateCount < 0) Some(Db2Error("(errorCode:" + updateCount + ") "))
        else None
      }
      catch  {
        case e : Exception => throw new EventException("client request failed: " + e.getMessage, e)
      }
      finally {
        connection.close()
      }
    } catch {
      // Every failure, including the empty-statement check and the wrapped inner exception, leaves
      // here with a "runCommand() : " prefix.
      case ex : Exception => throw new EventException("runCommand() : " + ex.getMessage)
    }
  }

  override def sql(sqlText: String): DataFrame = {

    if (sqlText.isEmpty) {
      throw new EventException(" Empty statement ")
    }

    // Only the first space-separated word picks the route; e.g. "  INSERT into t values(1)" trims
    // to "INSERT", lowercases to "insert", and goes to executeUpdate.
    val strArray = sqlText.trim().split(" ").map(_.trim)
    val initialWord = strArray(0).toLowerCase()
    initialWord match  {
      case "create" | "drop" | "insert" | "update" | "delete" => {
        executeUpdate(sqlText)
        // statements run over JDBC return a placeholder dataframe
        val strDummy = "select * from Values(0) as T(a)"
        super.sql(strDummy)
      }
      case _ => super.sql(sqlText)
    }
  }
}
