/*
 * Keeps process-wide state for talking to the event store and builds request strings for it. The
 * EventContext object caches resolved table schemas keyed by database, schema and table. It also
 * holds a pool of daemon client connections, a pool of DB2 JDBC clients and one active JDBC
 * connection, and it reaches daemons through a coordinator built from the legacy ensemble. Opening
 * a database first sets up the JDBC connection, then sends an open request through pooled daemon
 * clients with retries; roller start and end requests go to chosen active daemons. cleanUp resets
 * the cached daemon list and closes every pooled connection, and two implicit classes turn a table
 * schema into a length buffer or SiQL insert, upsert, query, delete and update text.
 */
package com.ibm.event.oltp

import java.sql.Connection
import java.util.concurrent.ConcurrentHashMap

import scala.collection.mutable.Queue
import scala.concurrent.{ExecutionContext, Future}

import com.ibm.event.api.{ EventClient, EventJDBCClient }
import com.ibm.event.api.message.EventMessage.QueryPayload
import com.ibm.event.catalog.{ TableSchema, ResolvedTableSchema }
import com.ibm.event.catalog.ColumnDataType.STRING
import com.ibm.event.common.ConfigurationReader
import com.ibm.event.coordination.{ Manager, Daemon, Database }
import org.apache.spark.sql.Row
import org.apache.spark.sql.types.StructType

/**
 * Holds context relevant to the event store
 *
 */
object EventContext extends com.ibm.event.common.Logging {

  /**
   * Keyed by (database, schema, table); a concurrent map, so getTable reads and fills it without
   * taking the object lock.
   */
  private val schemaCache =
    new ConcurrentHashMap[(String, String, String), ResolvedTableSchema]

  /**
   * Filled lazily by getAllDaemons and set back to None by cleanUp or a forced refresh, so the
   * next lookup rebuilds it.
   */
  private var daemonList: Option[Array[Daemon]] = None

  private var daemonPos: Int = 0

  private val schemaVersionLock = new Object

  /**
   * A connection pool is managed as part of the singelton
   */
  private val connectionPool = new UnlimitedConnectionPool()
  /**
   * DB2ActiveConn is replaced each time openDatabaseWithRetry opens a JDBC connection, and it is
   * closed and cleared by cleanUp.
   */
  private val DB2ConnectionPool = new UnlimitedDB2ConnectionPool()
  private var DB2ActiveConn: Option[Connection] = None

  /**
   * Creating a database is not supported; always throws an EventException.
   *
   * @param sharedPath   The shared directory to be used for this database
   * @param localPath    The local directory for each member of the event store cluster
   * @param dbConfigFile The configuration file used to create the database.
   *
   */
  @throws(classOf[com.ibm.event.EventException])
  def createDatabase(
    sharedPath: String,
    localPath: String,
    dbConfigFile: String): EventContext = {
    val msg = "createDatabase() : createDatabase is currently not supported." +
      " Please create a database in db2"
    throw new com.ibm.event.EventException(msg)
  }

  /**
   * Creating a database is not supported; always throws an EventException.
   *
   * @param dbName The unique name of the database
   *
   */
  def createDatabase(dbName: String): EventContext = {
    val msg = "createDatabase() : createDatabase is currently not supported." +
      " Please create a database in db2"
    throw new com.ibm.event.EventException(msg)
  }

  /**
   * Open a database.
   *
   * @param sharedPath The name of the database, upper-cased and cut to 8 characters.
   * @return an EventError if the open request failed, None otherwise
   *
   */
  def openDatabase(sharedPath: String): Option[EventError] = {
    // Upper-cases the name and keeps at most its first eight characters; e.g. "mydatabase1"
    // becomes "MYDATABA", while "abc" becomes "ABC", because the min keeps substring inside the
    // string.
    val dbName = sharedPath.toUpperCase.substring(0, math.min(8, sharedPath.length))
    openDatabaseWithRetry(dbName)
  }

  /**
   * Dropping a database is not supported; always throws an EventException.
   *
   * @param databaseName The unique name of the database.
   *
   */
  def dropDatabase(databaseName: String): Option[EventError] = {
    val msg = "dropDatabase() : dropDatabase is currently not supported." +
      " Please drop the database from db2"
    throw new com.ibm.event.EventException(msg)
  }

  /**
   * Returns the cached schema, and on a miss fetches it from the catalog through the shared daemon
   * connection pool. Any failure, from the lookup or from the catalog, is rethrown as an
   * EventException naming the database, schema and table and carrying the cause message. Two
   * threads that miss at the same time may both fetch, and the later put overwrites the earlier
   * one.
   */
  def getTable(
    dbName: String,
    tableName: String,
    schemaName: String): ResolvedTableSchema = {
    try {
      var tableSchema = schemaCache.get((dbName, schemaName, tableName))
      if (tableSchema == null) {
        tableSchema = com.ibm.event.catalog.EventCatalog
          .getSchema(dbName, schemaName, tableName, Some(connectionPool))
        // The entry is stored under the schema name the catalog returns, so
        // invalidateSchemaCacheForTable removes it only when given that same name.
        schemaCache.put((dbName, tableSchema.getSchemaName, tableName), tableSchema)
      }
      tableSchema
    } catch {
      case e: Exception =>
        val msg = "Error fetching schema information: DB: " + dbName + " Schema: " + schemaName +
          " Table: " + tableName + " + "
        throw new com.ibm.event.EventException(msg + e.getMessage + "\n", e)
    }
  }

  /**
   * Sends a startRoller request to the first active daemon the coordinator reports. A nonzero
   * error code is logged and returned as an EventError. An exception from the request becomes a
   * RuntimeException holding only its message, and the finally block hands the client back to the
   * pool in every case.
   */
  def startRollerIteration(dbName: String, tableName: String, shardID: Int): Option[EventError] = {
    val zkCoordinator = (new Manager(new com.ibm.event.coordination.ZkUtil().getLegacyEnsemble)).getCoordinator()

    val daemon = zkCoordinator.getFirstActiveDaemon
    logDebug(s"[EventContext.endRollerIteration] Daemon Randonly selected for roller: $daemon")

    val hostname = daemon.getHostname
    val port = daemon.getPort
    logDebug(s"[EventContext.endRollerIteration] connecting to daemon: $daemon hostname: $hostname port: $port")

    val client = getClientConnection(Some(hostname), Some(port))
    try {
      // E.g. database SALES, table ORDERS and shard 3 give {startRoller:SALES|ORDERS|3}.
      val siqlString = s"{startRoller:$dbName|$tableName|$shardID}"
      logDebug(s"[EventContext.startRollerIteration] requesting to daemon: $siqlString")

      val result = client.request(
        siqlString,
        QueryPayload.Type.NOT_APPLICABLE, null, -1, false)
      if (result.errorCode != 0) {
        logError(s"[EventContext.startRollerIteration] roller request failed with ${result.errMsg}\n" +
          s"  continue uploads into next roller iteration for pickup")
        Some(EventError(s"(errorCode:${result.errorCode}) ${result.errMsg}"))
      } else None
    } catch {
      case e: Exception => throw new RuntimeException(s"client request failed: ${e.getMessage}")
    } finally {
      returnClientConnection(client)
    }
  }

  /**
   * Sends one SiQL request on a client the caller owns and maps a nonzero error code to an
   * EventError holding the code and message; retrying and returning the client are left to the
   * caller.
   */
  def siqlReq(client: EventClient, siqlString: String, operation: String): Option[EventError] = {
    logDebug(s"[EventContext.endRollerIteration] attempt to $operation with SIQL: $siqlString")

    val result = client.request(siqlString,
      QueryPayload.Type.NOT_APPLICABLE, null, -1, false)
    if (result.errorCode != 0) {
      logError(s"[EventContext.endRollerIteration] failed to $operation\n" +
        s"  command failed with ${result.errMsg}, retrying...")
      Some(EventError(s"(errorCode:${result.errorCode}) ${result.errMsg}"))
    } else None
  }

  /**
   * Sends endRoller to the active daemons in turn until one succeeds or maxRetry attempts are
   * made, and returns the last error or None. The daemon array is read once before the loop. After
   * every failed attempt cleanUp closes all pooled connections, so the next attempt gets a freshly
   * opened client.
   */
  def endRollerIteration(dbName: String, tableName: String, shardID: Int,
    maxRetry: Int = 120): Option[EventError] = {
    val zkCoordinator = (new Manager(new com.ibm.event.coordination.ZkUtil().getLegacyEnsemble)).getCoordinator()

    // Only active daemons are tried, in turn
    val daemonArray = zkCoordinator.getDaemons.filter(daemon => daemon.isActive)
    if (daemonArray.isEmpty) return Some(EventError("no active daemon found for end roller iteration"))
    var curRetry = 0

    val siqlString = s"{endRoller:$dbName|$tableName|$shardID}"

    var err: Option[EventError] = None
    do {
      // Attempt n goes to daemon n modulo the count; with three active daemons, attempts 0, 1, 2
      // and 3 use daemons 0, 1, 2 and 0.
      val daemon = daemonArray(curRetry % daemonArray.length)

      logDebug(s"[EventContext.endRollerIteration] Daemon to be connected: $daemon")
      val hostname = daemon.getHostname
      val port = daemon.getPort
      logDebug(s"[EventContext.endRollerIteration] connecting to daemon: $daemon hostname: $hostname port: $port")

      val client = getClientConnection(Some(hostname), Some(port))
      try {
        err = siqlReq(client, siqlString, "end roller iteration")
      } catch {
        case e: Exception => throw new RuntimeException(s"client request failed: ${e.getMessage}")
      } finally {
        returnClientConnection(client)
      }
      // cleanUp also closes the active JDBC connection and the DB2 pool, not only the daemon
      // clients.
      if (err.isDefined) cleanUp()
      curRetry += 1
    } while (err.isDefined && curRetry < maxRetry)
    err
  }

  /**
   * Looks up the replicas of one shard of a table group and returns the host and port of an active
   * replica daemon, under the object lock. Every failure, including a shard with no replicas or
   * with no active daemon, is wrapped in an EventException with the cause attached.
   */
  @throws(classOf[Exception])
  private def getAnyActiveDeamonForShard(dbID: String, tableGroupID: Long, shard: Int): (String, Int) = {
    this.synchronized {
      try {
        val zkCoordinator = (new Manager(new com.ibm.event.coordination.ZkUtil().getLegacyEnsemble)).getCoordinator()
        val replica = zkCoordinator.getDatabase(dbID)
          .getTableGroup(tableGroupID.toString).getShard(shard).getReplicas
        // Queue up the daemons of all replicas to choose from
        val daemons = new Queue[Daemon]
        replica.foreach(r => daemons.enqueue(r.getDaemon))

        if (daemons == null || daemons.isEmpty)
          throw new com.ibm.event.EventException(s"No daemon to choose for shard: $shard")
        // The first daemon moves to the back of the queue and is kept as a marker, so the rotation
        // below can tell when it has come back round.
        var daemon: Daemon = daemons.dequeue()
        val first = daemon
        daemons.enqueue(daemon)
        // E.g. replicas [A inactive, B active]: the queue is now [B, A], B is active, so the loop
        // is skipped and B is returned. With [A, B] both inactive, B rotates to the back, A
        // reaches the head, the loop stops on the marker and the call throws. An active first
        // daemon is returned at once.
        if (!daemon.isActive) {
          // rotate the queue until an active daemon is at its head or all were visited
          daemon = daemons.head
          while (!daemon.isActive && daemon != first) {
            daemons.enqueue(daemons.dequeue())
            daemon = daemons.head
          }
          // Reaching the marker again means every replica daemon was seen inactive.
          if (daemon == first)
            throw new com.ibm.event.EventException(s"Shard $shard has no active daemon")
          daemons.enqueue(daemons.dequeue())
        }
        (daemon.getHostname, daemon.getPort)
      } catch {
        case e: Throwable =>
          throw new com.ibm.event.EventException(s"getAnyActiveDeamonForShard : Daemon not found: ${e.getMessage}", e)
      }
    }
  }

  /**
   * Returns the host and port of every replica of the shard, active or not, in the order the
   * coordinator gives them; lookup errors become a plain Exception that keeps the cause.
   */
  @throws(classOf[Exception])
  private def getAllDaemonsForShard(dbID: String, tableGroupID: Long, shard: Int): List[(String, Int)] = {
    this.synchronized {
      try {
        val zkCoordinator = (new Manager(new com.ibm.event.coordination.ZkUtil().getLegacyEnsemble)).getCoordinator()
        val replica = zkCoordinator.getDatabase(dbID)
          .getTableGroup(tableGroupID.toString).getShard(shard).getReplicas
        replica.map(replica => (replica.getHostname, replica.getPort)).toList
      } catch {
        case e: Exception => throw new Exception(s"Error in loading Shard Replica Info: ${e.getMessage}", e)
      }
    }
  }

  /**
   * Returns the cached daemon list, building it on first use or after forceRefresh. It runs under
   * the object lock, so concurrent callers build the list only once. Every daemon created here is
   * marked active.
   */
  @throws(classOf[Exception])
  private def getAllDaemons(forceRefresh: Boolean): Array[Daemon] = {
    this.synchronized {
      if (forceRefresh) {
        logInfo("getAllDaemons (re-)loading daemon list")
        daemonList = None
      }
      daemonList.getOrElse({
        val ensembleString = ConfigurationReader.ensembleServerList
        // When the configured list is exactly "localhost:1129", four fixed local daemons on ports
        // 9301 to 9304 are used instead of parsing the list.
        if (ensembleString == "localhost:1129") {
          val daemons = Array(new Daemon("localhost_9301", "localhost", 9301, true, null),
            new Daemon("localhost_9302", "localhost", 9302, true, null),
            new Daemon("localhost_9303", "localhost", 9303, true, null),
            new Daemon("localhost_9304", "localhost", 9304, true, null))
          daemonList = Some(daemons)
          daemons
        } else {
          // Each comma-separated entry must be host:port; e.g. "h1:9000, h2:9001" gives daemon_0
          // on h1 port 9000 and daemon_1 on h2 port 9001. An entry without a port, or with a
          // non-numeric port, throws.
          val hostsList = ensembleString.replaceAll("\\s", "").split(",") // remove whitespaces, split by comma
          val daemons = hostsList.zipWithIndex.map({
            case (str, index) =>
              val hostport = str.split(":")
              new Daemon("daemon_" + index, hostport(0), hostport(1).toInt, true, null)
          })
          daemonList = Some(daemons)
          daemons
        }
      })
    }
  }

  /**
   * Asks for a connection to a given host and port only when both are set; otherwise the pool
   * chooses the next connection itself.
   */
  private def getClientConnection(hostname: Option[String], port: Option[Int]): EventClient = {
    (hostname, port) match {
      case (Some(h), Some(p)) => connectionPool.getNextConnection(h, p)
      case _ => connectionPool.getNextConnection()
    }
  }

  /**
   * A failure while returning a connection is logged at debug level and swallowed, so it never
   * replaces the outcome of the request that used the connection.
   */
  private def returnClientConnection(client: EventClient): Unit = {
    try {
      connectionPool.returnConnection(client)
    } catch {
      case e: Exception =>
        logDebug(s"Unable to return client connection failed (ignoring): ${e.getMessage()}")
    }
  }

  /**
   * Like returnClientConnection, but the pool also closes the client; openDatabaseWithRetry uses
   * it once all retries have failed.
   */
  private def returnAndCloseClientConnection(client: EventClient): Unit = {
    try {
      connectionPool.returnAndCloseConnection(client)
    } catch {
      case e: Exception =>
        logDebug(s"Unable to return and close client connection failed (ignoring): ${e.getMessage()}")
    }
  }

  /**
   * Passes the configured ensemble server list as the connection string, together with the
   * database and user, to the DB2 pool.
   */
  private def getDB2ClientConnection(dbname: String, usr: String): EventJDBCClient = {
    val connStr = ConfigurationReader.ensembleServerList
    DB2ConnectionPool.getNextConnection(connStr, dbname, usr)
  }

  private def returnDB2ClientConnection(client: EventJDBCClient): Unit = {
    try {
      DB2ConnectionPool.returnConnection(client)
    } catch {
      case e: Exception =>
        logDebug(s"Unable to return client connection failed (ignoring): ${e.getMessage()}")
    }
  }

  /**
   * Opens a JDBC connection for the database and stores it as the active one, then sends an
   * openDataBase request to a daemon with retries. A JDBC failure throws before any daemon is
   * contacted. If every retry fails, the last client is returned and closed and an EventException
   * is thrown; a reply with a nonzero error code becomes an EventError instead.
   */
  @throws(classOf[com.ibm.event.EventException])
  private def openDatabaseWithRetry(sharedPath: String): Option[EventError] = {
    DB2ActiveConn.foreach(conn => try conn.close() catch { case _: Exception => })
    DB2ActiveConn = None
    try {
      DB2ActiveConn = Some(ConfigurationReader.getJDBCConection(sharedPath))
    } catch {
      case t: Exception => throw new com.ibm.event.EventException("failed to establish" +
        " JDBC connection: " + t.getMessage);
    }

    val siqlString = s"{openDataBase:$sharedPath}"

    var eventDaemon: Option[EventClient] = None
    // Before each attempt the client from the previous attempt goes back to the pool, so only the
    // latest client is still held when the retry gives up and the catch below closes it.
    def retryRequest(): com.ibm.event.api.EventResult = {
      // Allows reattempts to happen on the daemons in round-robin manner.
      if (eventDaemon != None) {
        connectionPool.returnConnection(eventDaemon.get)
      }

      eventDaemon = Some(getClientConnection(None, None))
      logDebug(s"eventDaemon to be used to open database: $eventDaemon")
      eventDaemon.get.request(siqlString,
        QueryPayload.Type.NOT_APPLICABLE, null, -1, false)
    }

    // The configured client retry timeout is handed to Retry.retry as its limit, and every
    // exception is retried, so no failure ends the retries early.
    var maxRetry = ConfigurationReader.clientRetryTimeout
    val result =
      try {
        com.ibm.event.common.Retry.retry[com.ibm.event.api.EventResult](maxRetry)(retryRequest())
      } catch {
        case e: Exception =>
          if (eventDaemon != None) {
            returnAndCloseClientConnection(eventDaemon.get)
          }
          throw new com.ibm.event.EventException("client request failed: " + e.getMessage, e)
      }
    try {
      if (result.errorCode != 0) {
        logError(s"Open request " +
          s"is unsuccessfull errorCode:${result.errorCode}; errorMsg:${result.errMsg}")
        Some(EventError(s"(errorCode:${result.errorCode}) ${result.errMsg}"))
      } else
        None
    } finally {
      result.close()
      eventDaemon.foreach(returnClientConnection)
    }
  }

  /**
   * Prints both pools to standard output through their string form.
   */
  def showConnectionPoolStats: Unit = {
    println(connectionPool)
    println(DB2ConnectionPool)
  }

  /**
   * Trims the name the same way openDatabase does, opens the database, then reads its record from
   * the coordinator to build an EventContext. Trimming again inside openDatabase changes nothing,
   * because the name is already upper case and at most eight characters long. An error from the
   * open request and any exception stop the call, and they are rethrown as an EventException
   * carrying the message alone.
   */
  def getEventContext(dbName_old: String): EventContext = {
    val dbName = dbName_old.toUpperCase.substring(0, math.min(8, dbName_old.length))
    try {
      openDatabase(dbName).foreach(e => throw new com.ibm.event.EventException(e.toString))
      // get the database object from zookeeper
      val zkCoordinator = (new Manager(new com.ibm.event.coordination.ZkUtil().getLegacyEnsemble)).getCoordinator()
      val database = zkCoordinator.getDatabase(dbName)
      new EventContext(database)
    } catch {
      case e: Exception =>
        throw new com.ibm.event.EventException("getEventContext() : " + e.getMessage)
    }
  }

  /**
   * Builds a context for the single database registered with the coordinator; having none or more
   * than one registered is an error.
   */
  def getEventContext(): EventContext = {
    try {
      val zkCoordinator = (new Manager(new com.ibm.event.coordination.ZkUtil().getLegacyEnsemble)).getCoordinator()
      val databases = zkCoordinator.getDatabases()

      if (databases.length == 0)
        throw new com.ibm.event.EventException("no database found in ZooKeeper")

      if (databases.length != 1)
        throw new com.ibm.event.EventException(
          "ambiguous request, more >1 databases registered in ZooKeeper")

      val database = databases.head
      new EventContext(database)
    } catch {
      case t: Exception => throw new com.ibm.event.EventException("getEventContext() : " + t.getMessage)
    }
  }

  /**
   * Resets all shared connection state: the next getAllDaemons call rebuilds the daemon list, the
   * active JDBC connection is closed and cleared, and both pools close every connection. The
   * schema cache is left as it is.
   */
  def cleanUp(): Unit = {
    daemonList = None
    daemonPos = 0
    if (DB2ActiveConn != None) {
      val conn = DB2ActiveConn.get
      conn.close()
      DB2ActiveConn = None
    }
    connectionPool.closeAllConnections()
    DB2ConnectionPool.closeAllConnections()
  }

  /**
   * Walks every key and removes the entries of the given database under the object lock; the
   * concurrent map's key enumeration keeps working while entries are removed during the walk.
   */
  def invalidateSchemaCacheForDatabase(databaseName: String): Unit = {
    this.synchronized {
      val keys = schemaCache.keys
      while (keys.hasMoreElements) {
        keys.nextElement match {
          case (dbName, schemaName, tableName) =>
            if (dbName == databaseName) {
              schemaCache.remove((dbName, schemaName, tableName))
            }
        }
      }
    }
  }

  def invalidateSchemaCacheForTable(databaseName: String, schemaName: String, tableName: String): Unit = {
    schemaCache.remove((databaseName, schemaName, tableName))
  }

  private def getSchemaVersionLock = schemaVersionLock

  /**
   * Returns database names from the coordinator. With timeDelay zero or less it asks once and may
   * return an empty iterator. With a positive delay it sleeps timeDelay milliseconds between
   * attempts and keeps polling until some database is registered. Any coordinator error, or an
   * interrupted sleep, ends the loop with an EventException.
   */
  def getNamesOfDatabases(timeDelay: Int): Iterator[String] = {
    var dblist: Array[Database] = Array()
    var endLoop = false
    // with a positive timeDelay, poll until at least one database is registered
    while (dblist.isEmpty && !endLoop) {
      try {
        val zkCoordinator = (new Manager(new com.ibm.event.coordination.ZkUtil().getLegacyEnsemble)).getCoordinator()
        dblist = zkCoordinator.getDatabases()
        if (timeDelay <= 0) endLoop = true
        if (dblist.isEmpty) {
          println("Database not found in Event Store")
          if (!endLoop) Thread.sleep(timeDelay)
        }
      } catch {
        case e: Exception =>
          throw new com.ibm.event.EventException("Error loading database from Event Store: " + e.getMessage)
      }
    }
    dblist.map(db => db.getName()).toIterator
  }

  /**
   * Builds a per-row buffer of column lengths for a table schema: four leading bytes, then
   * lengthSize bytes for each column. reset must run before typedNullValue, because it sizes the
   * buffer that typedNullValue writes into.
   */
  protected[oltp] implicit class InternalRowSerializer(schema: TableSchema) {

    private var lengthBuffer: Array[Byte] = Array[Byte]()

    def reset(): Unit = {
      // The buffer is zero-filled with four extra bytes in front; e.g. a lengthBufferSize of 12
      // gives 16 bytes.
      lengthBuffer = Array.fill[Byte](schema.lengthBufferSize + 4)(0) // 4 extra for row length

      // change filler length values to -1
      var offset = 4
      // Each filler column starts with a length of -1: the first two bytes at its offset are set
      // to 0xFF. The offset starts after the four leading bytes and then grows by the third field
      // of each filler tuple.
      schema.fillerColumnInfo.foreach(colInfo => {
        lengthBuffer(offset) = 0xFF.asInstanceOf[Byte]
        lengthBuffer(offset + 1) = 0xFF.asInstanceOf[Byte]
        offset += colInfo._3
      })
    }
    /**
     * Returns the current buffer array itself rather than a copy.
     */
    def bytes(nColumnValues: Int): Array[Byte] = {
      lengthBuffer
    }

    /**
     * Writes the string's byte length, measured in the platform default charset, in big-endian
     * order at offset 4 + index * lengthSize: four bytes when lengthSize is 4, two otherwise. E.g.
     * a 300-byte string with lengthSize 2 writes 0x01 0x2C.
     */
    def string(s: String, index: Int): Unit = {
      val sBytes = s.getBytes
      val dataLen = sBytes.size
      val offset = 4 + index * schema.lengthSize
      if (schema.lengthSize == 4) {
        lengthBuffer(offset) = (0xff & (dataLen >> 24)).toByte
        lengthBuffer(offset + 1) = (0xff & (dataLen >> 16)).toByte
        lengthBuffer(offset + 2) = (0xff & (dataLen >> 8)).toByte
        lengthBuffer(offset + 3) = (0xff & dataLen).toByte
      } else {
        lengthBuffer(offset) = (0xff & (dataLen >> 8)).toByte
        lengthBuffer(offset + 1) = (0xff & dataLen).toByte
      }
    }

    /**
     * Marks column index as null by writing all 0xFF bytes, which is -1 as a length, at offset 4 +
     * index * lengthSize; e.g. index 2 with lengthSize 2 sets bytes 8 and 9.
     */
    def typedNullValue(index: Int): Unit = {
      // for host variable arrays, store nullability as length = -1
      lengthBuffer(4 + index * schema.lengthSize) = 0xFF.toByte
      if (schema.lengthSize == 4) {
        lengthBuffer(4 + index * schema.lengthSize + 1) = 0xFF.toByte
        lengthBuffer(4 + index * schema.lengthSize + 2) = 0xFF.toByte
        lengthBuffer(4 + index * schema.lengthSize + 3) = 0xFF.toByte
      } else {
        lengthBuffer(4 + index * schema.lengthSize + 1) = 0xFF.toByte
      }
    }
  }

  /**
   * Produces SiQL text for one resolved schema. Each root names the table as schema.table, with
   * both parts wrapped in backslash-escaped double quotes, and opens a brace that the generator
   * methods close with a final }.
   */
  protected[oltp] implicit class OLTPSiQLGenerator(schema: ResolvedTableSchema) {

    val pointQueryRoot = "{FROM " + "\\\"" + schema.getSchemaName +
      "\\\"" + "." + "\\\"" + schema.tableName + "\\\""
    val insertRoot = "{INSERT INTO " + "\\\"" + schema.getSchemaName +
      "\\\"" + "." + "\\\"" + schema.tableName + "\\\""
    val deleteRoot = "{LINEAR DELETE FROM " + "\\\"" + schema.getSchemaName +
      "\\\"" + "." + "\\\"" + schema.tableName + "\\\""
    val updateRoot = "{LINEAR UPDATE " + "\\\"" + schema.getSchemaName +
      "\\\"" + "." + "\\\"" + schema.tableName + "\\\""

    /**
     * Writes one parenthesised group per row, each holding a ? followed by the string form of
     * every column. E.g. for two columns c1 and c2 and nRows 2 the tail is VALUES (?c1, ?c2),
     * (?c1, ?c2)}. With nRows 0, nothing follows VALUES but the closing brace.
     */
    def getSiQLInsertString(nRows: Int): String = {
      var siqlInsert = insertRoot + " VALUES "
      for (i <- 0 until nRows) {
        siqlInsert = siqlInsert + "("
        val nCols = schema.columns.length
        for ((name, index) <- schema.columns.view.zipWithIndex) {
          siqlInsert = siqlInsert + "?" + name
          if (index < nCols - 1)
            siqlInsert = siqlInsert + ", "
        }
        siqlInsert = siqlInsert + ")"
        if (i < nRows - 1)
          siqlInsert = siqlInsert + ", "
      }
      siqlInsert = siqlInsert + "}"
      siqlInsert
    }

    /**
     * Builds the same placeholder groups as getSiQLInsertString, but after UPSERT VALUES.
     */
    def getSiQLUpsertString(nRows: Int): String = {
      var siqlUpsert = insertRoot + " UPSERT VALUES "
      for (i <- 0 until nRows) {
        siqlUpsert = siqlUpsert + "("
        val nCols = schema.columns.length
        for ((name, index) <- schema.columns.view.zipWithIndex) {
          siqlUpsert = siqlUpsert + "?" + name
          if (index < nCols - 1)
            siqlUpsert = siqlUpsert + ", "
        }
        siqlUpsert = siqlUpsert + ")"
        if (i < nRows - 1)
          siqlUpsert = siqlUpsert + ", "
      }
      siqlUpsert = siqlUpsert + "}"
      siqlUpsert
    }

    /**
     * Selects the projected columns and ORs together nPointQueryPredicates groups of primary-key
     * equalities. A STRING column with endPosInclusive gets endPos - startPos appended to its
     * name. E.g. projecting a with key k and 2 predicates gives {FROM \"S\".\"T\" SELECT a WHERE
     * ((k = ?k) OR (k = ?k))}. Trailing separators are cut by fixed lengths, so projectedIndices
     * must not be empty, nor pkColIndices when there are predicates.
     */
    def getSiQLPointQueryString(
      projectedIndices: Array[Int],
      pkColIndices: Array[Int],
      nPointQueryPredicates: Int): String = {

      val buf = new StringBuilder
      buf.append(pointQueryRoot)
      buf.append(" SELECT ")
      for (ind <- projectedIndices.view) {
        buf.append(schema.columns(ind).name +
          (if (schema.columns(ind).dataType == STRING &&
            schema.columns(ind).endPosInclusive)
            schema.columns(ind).endPos - schema.columns(ind).startPos
          else ""))
        buf.append(", ")
      }
      buf.setLength(buf.length - 2) // remove the final ", " added for the last column

      // With zero predicates the clause is left as " WHERE " with nothing after it, and no outer
      // parenthesis is opened or closed.
      if (nPointQueryPredicates == 0) {
        buf.append(" WHERE ")
      } else {
        buf.append(" WHERE (")
      }
      for (predicate <- 0 until nPointQueryPredicates) {
        buf.append("(")
        for (colIndex <- pkColIndices.view) {
          val column = schema.columns(colIndex)
          buf.append(column.name)
          buf.append(" = ?")
          buf.append(column.name)
          buf.append(" AND ")
        }
        buf.setLength(buf.length - 5) // remove the final " AND "
        buf.append(")")
        buf.append(" OR ")
      }
      if (nPointQueryPredicates > 0) {
        buf.setLength(buf.length - 4) // remove the final " OR "
        buf.append(")")
      }
      buf.append("}")
      buf.toString
    }

    /**
     * Builds the same WHERE clause as getSiQLPointQueryString on the LINEAR DELETE root and ends
     * it with ALLOW FILTERING; e.g. key k and 1 predicate give ... WHERE ((k = ?k)) ALLOW
     * FILTERING }.
     */
    def getSiQLDeleteString(pkColIndices: Array[Int], nPointQueryPredicates: Int): String = {
      val buf = new StringBuilder
      buf.append(deleteRoot)

      if (nPointQueryPredicates == 0) {
        buf.append(" WHERE ")
      } else {
        buf.append(" WHERE (")
      }
      for (predicate <- 0 until nPointQueryPredicates) {
        buf.append("(")
        for (colIndex <- pkColIndices.view) {
          val column = schema.columns(colIndex)
          buf.append(column.name)
          buf.append(" = ?")
          buf.append(column.name)
          buf.append(" AND ")
        }
        buf.setLength(buf.length - 5) // remove the final " AND "
        buf.append(")")
        buf.append(" OR ")
      }
      if (nPointQueryPredicates > 0) {
        buf.setLength(buf.length - 4) // remove the final " OR "
        buf.append(")")
      }
      buf.append(" ALLOW FILTERING }")
      buf.toString
    }

    /**
     * SET gives each non-key column a placeholder named after it, with the same STRING suffix rule
     * as the point query. E.g. non-key v, key k and 1 predicate give {LINEAR UPDATE \"S\".\"T\"
     * SET v = ?v WHERE ((k = ?k)) ALLOW FILTERING }. nonPKColIndices must not be empty, since the
     * last ", " is cut by length.
     */
    def getSiQLUpdateString(pkColIndices: Array[Int],
      nonPKColIndices: Array[Int],
      nPointQueryPredicates: Int): String = {
      val buf = new StringBuilder
      buf.append(updateRoot + " SET ")

      for (ind <- nonPKColIndices.view) {
        buf.append(schema.columns(ind).name)
        buf.append(" = ")
        buf.append("?" + schema.columns(ind).name +
          (if (schema.columns(ind).dataType == STRING &&
            schema.columns(ind).endPosInclusive)
            schema.columns(ind).endPos - schema.columns(ind).startPos
          else ""))
        buf.append(", ")
      }

      buf.setLength(buf.length - 2) // remove the final ", "

      if (nPointQueryPredicates == 0) {
        buf.append(" WHERE ")
      } else {
        buf.append(" WHERE (")
      }
      for (predicate <- 0 until nPointQueryPredicates) {
        buf.append("(")
        for (colIndex <- pkColIndices.view) {
          val column = schema.columns(colIndex)
          buf.append(column.name)
          buf.append(" = ?")
          buf.append(column.name)
          buf.append(" AND ")
        }
        buf.setLength(buf.length - 5) // remove the final " AND "
        buf.append(")")
        buf.append(" OR ")
      }
      if (nPointQueryPredicates > 0) {
        buf.setLength(buf.length - 4) // remove the final " OR "
        buf.append(")")
      }
      buf.append(" ALLOW FILTERING }")
      buf.toString
    }
  }

}

/**
 * Provides and manages the environment for an App.
 *  This includes setting the current database, and managing table schemas and event daemon connections
 *  An application should get the context (and thereby an event daemon connection) and then
 *  call useTable for all tables the app will access.
 *  It is not thread safe.  For multithreaded applications, get a context for each thread.
 *
 */
class EventContext(database: Database) extends com.ibm.event.common.Logging {
  import EventContext._

  /** Tables are made and looked up in the configured event schema. */
  private def schemaName: String = ConfigurationReader.eventSchemaName.toUpperCase

  private def request(siqlString: String, operation: String, payload: AnyRef = null): Option[EventError] = {
    val client = getClientConnection(None, None)
    try {
      val result = client.request(siqlString, QueryPayload.Type.NOT_APPLICABLE, payload, -1, false)
      try {
        if (result.errorCode != 0) {
          logError(s"failed to $operation: ${result.errMsg}")
          Some(EventError(s"(errorCode:${result.errorCode}) ${result.errMsg}"))
        } else None
      } finally {
        result.close()
      }
    } finally {
      returnClientConnection(client)
    }
  }

  /** Creates the table on the engine from its SiQL description. */
  def createTable(tableSchema: TableSchema): Option[EventError] = {
    invalidateSchemaCacheForTable(database.getName, tableSchema.getSchemaName, tableSchema.tableName)
    request(s"{createTable:${tableSchema.getSchemaName}|${tableSchema.toSiQLTableSchema()}}", "create table")
  }

  def dropTable(tableName: String): Option[EventError] = {
    invalidateSchemaCacheForTable(database.getName, schemaName, tableName)
    request(s"{dropTable:$schemaName|$tableName}", "drop table")
  }

  def getTable(tableName: String): ResolvedTableSchema =
    EventContext.getTable(database.getName, tableName, schemaName)

  /**
   * Inserts the rows in one request: the SiQL insert text with a placeholder group per row, and
   * the rows' values (Java serialized) as payload.
   */
  def batchInsertAsync(tableSchema: ResolvedTableSchema, rows: IndexedSeq[Row]): Future[InsertResult] =
    Future {
      val bytes = new java.io.ByteArrayOutputStream()
      val out = new java.io.ObjectOutputStream(bytes)
      out.writeObject(rows.map(_.toSeq.map(_.asInstanceOf[AnyRef]).toArray).toArray)
      out.close()
      val error = request(tableSchema.getSiQLInsertString(rows.size), "insert", bytes.toByteArray)
      InsertResult(error.isDefined, error)
    }(ExecutionContext.global)

  /** Every table of the database with its resolved schema, from the SQL catalog. */
  def getTableNamesAndSchemas: Seq[(String, ResolvedTableSchema)] = {
    val connection = ConfigurationReader.getJDBCConection(database.getName)
    val tables = try {
      val rs = connection.createStatement().executeQuery(
        "SELECT DISTINCT TABSCHEMA, TABNAME FROM SYSCAT.COLUMNS ORDER BY TABSCHEMA, TABNAME")
      val names = new scala.collection.mutable.ArrayBuffer[(String, String)]()
      while (rs.next()) names += ((rs.getString(1), rs.getString(2)))
      names
    } finally {
      connection.close()
    }
    tables.map { case (schema, table) => (table, EventContext.getTable(database.getName, table, schema)) }
  }

  def getNumShards(tableSchema: ResolvedTableSchema): Int = tableSchema.numShards

  /**
   * Gets a unique identifier for this context
   *
   * @return unique identifier string
   */
  def uuid: String = {
    null
  }

  /**
   * Loads an existing table with the given name, and if successful, caches the
   *  table schema of the table in the EventContext.
   * @param schemaName Schema name
   * @param tableName Target table name
   */
  def useTable(schemaName: String, tableName: String): Int = {
    null.asInstanceOf[Int]
  }

  /**
   * Caches the given table schema in the EventContext.
   * @param schema Target table's schema
   * @param createOnEngine If true, then also executes a 'Create Table' on the engine
   */
  def cacheTable(schema: StructType, createOnEngine: Boolean): Unit = {}

  /**
   * Return the table schema for the last use table or cache table
   *
   * @return relation schema if table exists; null if table does not exist
   */
  def getCurrentTableSchema: StructType = {
    null
  }

  /**
   * Removes the given table from the schema cache
   * @param schemaName Schema name
   * @param tableName Target table name
   * @param dropOnEngine If true, then also executes a 'Drop Table if Exists' on the engine
   */
  def dropTable(schemaName: String, tableName: String, dropOnEngine: Boolean): Unit = {}

  /**
   * For testing purposes
   */
  def getTable(schemaName: String, tableName: String): Option[TableSchema] = {
    null
  }

  def insertToTable(schemaName: String, tableName: String, values: Tuple): Int = {
    0
  }

  /**
   * Force a refresh of the internal schema cache for that database  (e.g. if a table is dropped or added)
   * If databaseName is not specified then current database assumed
   */
  def refreshDatabase(databaseName: String = null): Unit = {}

  /**
   * Get the EventDataFrameWriter to be used for writing data into the event table
   */
  def getEventDataFrameWriter(df: org.apache.spark.sql.DataFrame): EventDataFrameWriter = {
    null
  }

}
