package com.ibm.event.oltp

import scala.collection.mutable

import com.ibm.event.api.{EventClient, EventJDBCClient}
import com.ibm.event.common.ConfigurationReader

/** A pool of daemon connections; each connection taken is given back once. */
trait ConnectionPool {
  def getNextConnection(): EventClient
  def getNextConnection(hostname: String, port: Int): EventClient
  def tryGetNextConnection(hostname: String, port: Int): Option[EventClient]
  def createNewConnection(): EventClient
  def createNewConnection(hostname: String, port: Int): EventClient
  def returnConnection(client: EventClient): Unit
  def returnAndCloseConnection(client: EventClient): Unit
  def numTotalConnections: Int
  def closeAllConnections(): Unit
}

/** Idle JDBC clients per (endpoints, database, user); a new one is made when none is idle. */
class UnlimitedDB2ConnectionPool {
  private val idle = mutable.Map[(String, String, String), mutable.Queue[EventJDBCClient]]()
  private val owner = mutable.Map[EventJDBCClient, (String, String, String)]()

  def getNextConnection(connStr: String, dbName: String, user: String): EventJDBCClient =
    this.synchronized {
      val key = (connStr, dbName, user)
      val queue = idle.getOrElseUpdate(key, mutable.Queue())
      val client = if (queue.nonEmpty) queue.dequeue()
        else new EventJDBCClient(connStr, dbName, user, ConfigurationReader.getEventPassword)
      owner(client) = key
      client
    }

  def returnConnection(client: EventJDBCClient): Unit = this.synchronized {
    val key = owner.getOrElse(client,
      throw new IllegalStateException("unable to return a connection that is not owned by this pool"))
    idle(key).enqueue(client)
  }

  def closeAllConnections(): Unit = this.synchronized {
    idle.clear()
    owner.clear()
  }

  override def toString: String = this.synchronized {
    s"${owner.size} JDBC clients in pool, ${idle.values.map(_.size).sum} idle"
  }
}

case class EventError(errStr: String) {
  override def toString: String = "EventError: " + errStr
}

/** Outcome of a batch insert. */
case class InsertResult(failed: Boolean, error: Option[EventError] = None)

/** A row of values for insertToTable. */
trait Tuple

/** Writes a DataFrame into an event table. */
trait EventDataFrameWriter
