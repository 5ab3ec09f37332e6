/*
 * Stand-in for the event-store server, which cannot be had: its daemons, its SQL endpoint and its
 * coordination service, on 127.0.0.1. Daemons answer EventClient's framed requests (open database,
 * describe/create/drop table, batch insert, roller start/end); tables and the SYSCAT catalog live
 * in embedded H2 databases served over H2's TCP server (the SQL endpoint); databases and daemons
 * are registered in a ZooKeeper test server (curator-test). Inserted batches are also groomed into
 * parquet files under <shared>/<DB>/data/<SCHEMA><TABLE>/preShared/<shard>/ for the roll-up; a drop
 * deletes <shared>/<DB>/data/<SCHEMA><TABLE> with the roll-up's files.
 */
package stubs.eventstore

import java.io._
import java.net.{InetAddress, ServerSocket, Socket}
import java.nio.charset.StandardCharsets.UTF_8
import java.sql.{Connection, DriverManager}
import java.util.concurrent.atomic.AtomicLong

import scala.collection.mutable

import org.apache.curator.framework.CuratorFrameworkFactory
import org.apache.curator.retry.RetryOneTime
import org.apache.curator.test.TestingServer
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.{FileSystem, Path}
import org.apache.spark.sql.Row
import org.apache.spark.sql.execution.datasources.parquet.ibmevent.EventParquetFileWriter
import org.apache.spark.sql.types.{StructField, StructType}

import com.ibm.event.catalog.{TableSchema, TypeMapping}

/** A column as created: name, event-store type, nullability. */
case class ColumnDef(name: String, eventType: String, nullable: Boolean)

case class TableDef(id: Long, schema: String, name: String, columns: Seq[ColumnDef],
    shardingKey: Seq[String], primaryKey: Seq[String])

class EventStoreServer(sqlPort: Int, daemonPorts: Seq[Int], zkPort: Int, databaseNames: Seq[String],
    sharedDir: File, users: Seq[(String, String)]) {

  private val NumShards = 36
  private val host = "127.0.0.1"
  private val zk = new TestingServer(zkPort, true)
  private val sockets = daemonPorts.map(p => new ServerSocket(p, 50, InetAddress.getByName(host)))
  System.setProperty("h2.bindAddress", host)
  private val sql = org.h2.tools.Server.createTcpServer("-tcpPort", sqlPort.toString).start()
  private val databases: Map[String, Connection] = databaseNames.map { n =>
    val name = n.toUpperCase.take(8)
    name -> createDatabase(name)
  }.toMap
  private val tables = mutable.Map[(String, String, String), TableDef]()
  private val rollers = mutable.Set[String]()
  private val ids = new AtomicLong(1)
  @volatile private var current: String = databases.keys.head

  register()
  sockets.foreach(s => daemon(new Thread(() => accept(s), s"daemon-${s.getLocalPort}")))

  def zkConnectString: String = zk.getConnectString
  def daemonEndpoints: String = sockets.map(s => s"$host:${s.getLocalPort}").mkString(",")
  def sqlEndpoint: String = s"$host:${sql.getPort}"

  def stop(): Unit = {
    sockets.foreach(_.close())
    sql.stop()
    databases.values.foreach(_.close())
    zk.close()
  }

  private def daemon(t: Thread): Unit = { t.setDaemon(true); t.start() }

  private def createDatabase(name: String): Connection = {
    val (user, password) = users.head
    val c = DriverManager.getConnection(s"jdbc:h2:mem:$name;DB_CLOSE_DELAY=-1", user, password)
    for ((u, p) <- users.tail) {
      val s = c.prepareStatement(s"""CREATE USER IF NOT EXISTS "${identifier(u.toUpperCase)}" PASSWORD ? ADMIN""")
      s.setString(1, p)
      s.execute()
    }
    val st = c.createStatement()
    st.execute("CREATE SCHEMA SYSCAT")
    // SYSCAT.COLUMNS here is a writable table with only these ten columns. Db2's SYSCAT catalog
    // views are read-only and carry many more columns, so a query naming any other column fails
    // against this stub.
    st.execute("CREATE TABLE SYSCAT.COLUMNS(COLNAME VARCHAR, TYPENAME VARCHAR, NULLS CHAR(1), " +
      "TABNAME VARCHAR, TABSCHEMA VARCHAR, TYPESCHEMA VARCHAR, LENGTH INTEGER, SCALE SMALLINT, " +
      "CODEPAGE SMALLINT, COLNO SMALLINT)")
    st.execute("CREATE TABLE SYSCAT.DATATYPES(TYPENAME VARCHAR, TYPESCHEMA VARCHAR, METATYPE CHAR(1), " +
      "SOURCENAME VARCHAR, ARRAYINDEXTYPENAME VARCHAR)")
    st.execute("CREATE TABLE SYSCAT.INDEXES(TABNAME VARCHAR, TABSCHEMA VARCHAR, UNIQUERULE CHAR(1), " +
      "INDSCHEMA VARCHAR, INDNAME VARCHAR)")
    st.execute("CREATE TABLE SYSCAT.INDEXCOLUSE(INDSCHEMA VARCHAR, INDNAME VARCHAR, COLNAME VARCHAR, COLSEQ SMALLINT)")
    val types = c.prepareStatement("INSERT INTO SYSCAT.DATATYPES VALUES (?, 'SYSIBM', 'S', NULL, NULL)")
    for (t <- Seq("SMALLINT", "INTEGER", "BIGINT", "VARCHAR", "DOUBLE", "REAL", "DATE", "TIMESTAMP", "BOOLEAN")) {
      types.setString(1, t)
      types.execute()
    }
    c
  }

  private def register(): Unit = {
    val client = CuratorFrameworkFactory.newClient(zk.getConnectString, new RetryOneTime(500))
    client.start()
    for ((s, i) <- sockets.zipWithIndex)
      client.create().creatingParentsIfNeeded().forPath(s"/eventstore/daemons/daemon_$i",
        s"$host:${s.getLocalPort}:true".getBytes(UTF_8))
    for (name <- databases.keys)
      client.create().creatingParentsIfNeeded().forPath(s"/eventstore/databases/$name",
        new File(sharedDir, name).getAbsolutePath.getBytes(UTF_8))
    client.close()
  }

  private def accept(server: ServerSocket): Unit =
    try {
      while (true) {
        val socket = server.accept()
        daemon(new Thread(() => serve(socket), "daemon-connection"))
      }
    } catch { case _: IOException => }

  /** One frame per request: id, SiQL text, payload; replies: id, type, code, message, stride. */
  private def serve(socket: Socket): Unit = {
    val in = new DataInputStream(new BufferedInputStream(socket.getInputStream))
    val out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream))
    def bytes(): Array[Byte] = { val b = new Array[Byte](in.readInt()); in.readFully(b); b }
    def reply(id: Long, tpe: Int, code: Int, msg: String, stride: Array[Byte]): Unit = {
      val m = msg.getBytes(UTF_8)
      out.writeLong(id); out.writeInt(tpe); out.writeInt(code)
      out.writeInt(m.length); out.write(m); out.writeInt(stride.length); out.write(stride)
    }
    try {
      while (true) {
        val id = in.readLong()
        val siql = new String(bytes(), UTF_8)
        val payload = bytes()
        val answer = try handle(siql, payload).map(a => Right(a)).getOrElse(Right(Array.emptyByteArray))
          catch { case e: Exception => Left(String.valueOf(e.getMessage)) }
        answer match {
          case Right(stride) =>
            if (stride.nonEmpty) reply(id, 1, 0, "", stride)
            reply(id, 0, 1, "", Array.emptyByteArray)
          case Left(error) => reply(id, 0, -1, error, Array.emptyByteArray)
        }
        out.flush()
      }
    } catch { case _: IOException => socket.close() }
  }

  private val Request = """(?s)\{(\w+):(.*)\}""".r
  private val Insert = """(?s)\{INSERT INTO \\"(\w+)\\"\.\\"(\w+)\\" VALUES (.*)\}""".r

  /** Runs one request; Some(bytes) is a query reply, an exception an error reply. */
  private def handle(siql: String, payload: Array[Byte]): Option[Array[Byte]] = synchronized {
    siql match {
      case Insert(schema, engineTable, values) =>
        insert(table(schema, engineTable.stripPrefix(schema)), values.count(_ == '('), payload)
        None
      case Request("openDataBase", name) =>
        if (!databases.contains(name)) throw new IllegalArgumentException(s"database $name not found")
        current = name
        None
      case Request("describeTable", args) =>
        val Array(schema, name) = args.split("\\|")
        Some(describe(table(schema, name)).getBytes(UTF_8))
      case Request("createTable", args) =>
        val Array(schema, text) = args.split("\\|", 2)
        create(schema.toUpperCase, text)
        None
      case Request("dropTable", args) =>
        val Array(schema, name) = args.split("\\|")
        drop(table(schema, name))
        None
      case Request("startRoller", key) =>
        if (!rollers.add(key)) throw new IllegalStateException(s"roller already running for $key")
        None
      case Request("endRoller", key) =>
        if (!rollers.remove(key)) throw new IllegalStateException(s"no roller running for $key")
        None
      case _ => throw new IllegalArgumentException(s"unknown request: ${siql.take(80)}")
    }
  }

  private def identifier(s: String): String =
    if (s.matches("[A-Za-z_][A-Za-z0-9_]*")) s else throw new IllegalArgumentException(s"bad name $s")

  private def table(schema: String, name: String): TableDef =
    tables.getOrElse((current, schema.toUpperCase, name.toUpperCase),
      throw new IllegalArgumentException(s"table $schema.$name not found in $current"))

  private def db2Type(eventType: String): String = eventType match {
    case "Int1" | "Int2" => "SMALLINT"
    case "Int4" => "INTEGER"
    case "Int8" => "BIGINT"
    case "String" => "VARCHAR"
    case "Double" => "DOUBLE"
    case "Real" => "REAL"
    case "Date" => "DATE"
    case "TimeStamp" => "TIMESTAMP"
    case "Boolean" => "BOOLEAN"
    case other => throw new IllegalArgumentException(s"unsupported column type $other")
  }

  /** Parses "Table T Column c type... [ShardingKey Column c...] [PrimaryKey [UseIndex i] Column c...]". */
  private def create(schema: String, text: String): Unit = {
    val tokens = text.split("\\s+").filter(_.nonEmpty).toList
    val name = identifier(tokens(1).toUpperCase)
    if (tables.contains((current, schema, name))) throw new IllegalArgumentException(s"table $schema.$name exists")
    val sections = tokens.drop(2).foldLeft(List[(String, List[String])]()) {
      case (acc, t @ ("ShardingKey" | "PrimaryKey" | "PartitionKey")) => (t, Nil) :: acc
      case (Nil, t) => List(("Columns", List(t)))
      case ((s, ts) :: rest, t) => (s, ts :+ t) :: rest
    }.toMap
    val columns = sections("Columns").grouped(3).map { case List("Column", c, t) =>
      ColumnDef(identifier(c.toUpperCase), t.takeWhile(_ != '['), t.endsWith("[Null]"))
    }.toSeq
    def keys(section: String) =
      sections.getOrElse(section, Nil).sliding(2).collect { case List("Column", c) => c.toUpperCase }.toList
    val defn = TableDef(ids.getAndIncrement(), identifier(schema), name, columns, keys("ShardingKey"),
      keys("PrimaryKey"))
    val c = databases(current)
    c.createStatement().execute(s"CREATE SCHEMA IF NOT EXISTS ${defn.schema}")
    c.createStatement().execute(s"CREATE TABLE ${defn.schema}.$name(" + columns.map(col =>
      s"${col.name} ${db2Type(col.eventType)}${if (col.nullable) "" else " NOT NULL"}").mkString(", ") + ")")
    val cat = c.prepareStatement("INSERT INTO SYSCAT.COLUMNS VALUES (?, ?, ?, ?, ?, 'SYSIBM', ?, 0, ?, ?)")
    for ((col, i) <- columns.zipWithIndex) {
      val tpe = db2Type(col.eventType)
      Seq(col.name, tpe, if (col.nullable) "Y" else "N", name, defn.schema).zipWithIndex
        .foreach { case (v, j) => cat.setString(j + 1, v) }
      // LENGTH is fixed per type in this stub: every VARCHAR gets 32672 whatever its declared
      // length, and every other type gets 8. SCALE is always 0. Db2 instead records a VARCHAR's
      // declared length, 4 for INTEGER and 2 for SMALLINT.
      cat.setInt(6, if (tpe == "VARCHAR") 32672 else 8)
      cat.setInt(7, if (tpe == "VARCHAR") 1208 else 0)
      cat.setInt(8, i)
      cat.execute()
    }
    if (defn.primaryKey.nonEmpty) {
      val index = s"PK_$name"
      val ix = c.prepareStatement("INSERT INTO SYSCAT.INDEXES VALUES (?, ?, 'P', ?, ?)")
      Seq(name, defn.schema, defn.schema, index).zipWithIndex.foreach { case (v, j) => ix.setString(j + 1, v) }
      ix.execute()
      val use = c.prepareStatement("INSERT INTO SYSCAT.INDEXCOLUSE VALUES (?, ?, ?, ?)")
      for ((k, i) <- defn.primaryKey.zipWithIndex) {
        Seq(defn.schema, index, k).zipWithIndex.foreach { case (v, j) => use.setString(j + 1, v) }
        use.setInt(4, i + 1)
        use.execute()
      }
    }
    tables((current, defn.schema, name)) = defn
  }

  private def drop(t: TableDef): Unit = {
    val c = databases(current)
    c.createStatement().execute(s"DROP TABLE ${t.schema}.${t.name}")
    for (catalog <- Seq("COLUMNS", "INDEXES")) {
      val s = c.prepareStatement(s"DELETE FROM SYSCAT.$catalog WHERE TABSCHEMA = ? AND TABNAME = ?")
      s.setString(1, t.schema)
      s.setString(2, t.name)
      s.execute()
    }
    val s = c.prepareStatement("DELETE FROM SYSCAT.INDEXCOLUSE WHERE INDSCHEMA = ? AND INDNAME = ?")
    s.setString(1, t.schema)
    s.setString(2, s"PK_${t.name}")
    s.execute()
    tables.remove((current, t.schema, t.name))
    val dir = new File(sharedDir, s"$current/data/${t.schema}${t.name}")
    FileSystem.getLocal(new Configuration()).delete(new Path(dir.toURI), true)
  }

  /** The table description in the engine's grammar. */
  private def describe(t: TableDef): String = {
    def cols(keys: Seq[String]) = keys.map(k => s"Column $k").mkString(" ")
    s"FormatVersion 1 Table ${t.name} Schema ${t.schema} TableID ${t.id} TableGroupName TG_${t.name} " +
      s"TableGroupSchema ${t.schema} TableGroupID ${t.id} DataBaseID 1 BlockSize 4096 " +
      "InternalColumn TSN TSN[NotNull] " +
      t.columns.map(c => s"Column ${c.name} ${c.eventType}[${if (c.nullable) "Null" else "NotNull"}]").mkString(" ") +
      (if (t.shardingKey.isEmpty) "" else " ShardingKey " + cols(t.shardingKey)) +
      (if (t.primaryKey.isEmpty) "" else " PrimaryKey " + cols(t.primaryKey)) + " SchemaVersion 1"
  }

  private def insert(t: TableDef, nRows: Int, payload: Array[Byte]): Unit = {
    val rows = new ObjectInputStream(new ByteArrayInputStream(payload)).readObject().asInstanceOf[Array[Array[AnyRef]]]
    if (rows.length != nRows) throw new IllegalArgumentException(s"$nRows rows announced, ${rows.length} sent")
    val c = databases(current)
    val s = c.prepareStatement(s"INSERT INTO ${t.schema}.${t.name} VALUES (${t.columns.map(_ => "?").mkString(", ")})")
    c.setAutoCommit(false)
    try {
      for (row <- rows) {
        for (i <- t.columns.indices) s.setObject(i + 1, row(i))
        s.addBatch()
      }
      s.executeBatch()
      c.commit()
    } catch { case e: Exception => c.rollback(); throw e } finally c.setAutoCommit(true)
    groom(t, rows)
  }

  private def groom(t: TableDef, rows: Array[Array[AnyRef]]): Unit = {
    val schema = StructType(t.columns.map(c =>
      StructField(c.name, TypeMapping.getSimpleSparkTypeForSchema(c.eventType), c.nullable)))
    val table = TableSchema(t.name, schema, t.shardingKey, t.primaryKey)
    val dir = new File(sharedDir, s"$current/data/${t.schema}${t.name}/preShared")
    val batch = ids.getAndIncrement()
    for ((shard, shardRows) <- rows.map(Row.fromSeq(_)).groupBy(r => Math.floorMod(table.computeShardHash(r), NumShards))) {
      val writer = new EventParquetFileWriter(new Path(new File(dir, s"$shard/$batch.parquet").toURI),
        schema, new Configuration())
      shardRows.foreach(writer.writeRow)
      writer.close()
    }
  }
}

/**
 * Starts the stand-in: --sql PORT --daemons PORT,PORT --zk PORT --db NAME,NAME --shared DIR
 * --users USER:PASSWORD,... (the first user owns the databases; by default the empty user, which
 * the roll-up connects as, and admin:password). Runs until killed.
 */
object EventStoreServer {
  def main(args: Array[String]): Unit = {
    val opts = args.grouped(2).collect { case Array(k, v) => k.stripPrefix("--") -> v }.toMap
    val server = try new EventStoreServer(
      opts.getOrElse("sql", "18730").toInt,
      opts.getOrElse("daemons", "5555,5556,5557").split(",").map(_.toInt),
      opts.getOrElse("zk", "18731").toInt,
      opts.getOrElse("db", "adminRoleDB").split(","),
      new File(opts.getOrElse("shared", "/tmp/eventstore")),
      opts.getOrElse("users", ":,admin:password").split(",").map { u =>
        val Array(name, password) = u.split(":", 2); (name, password)
      })
    catch { case e: Exception => e.printStackTrace(); sys.exit(1) }
    println(s"event store stand-in: daemons ${server.daemonEndpoints}, SQL ${server.sqlEndpoint}, " +
      s"ZooKeeper ${server.zkConnectString}")
  }
}
