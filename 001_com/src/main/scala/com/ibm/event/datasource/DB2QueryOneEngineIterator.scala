/*
 * Runs one SQL query over JDBC and streams its result rows as Spark internal rows. Construction
 * pushes connection, credential and SSL settings into ConfigurationReader, opens a connection from
 * it, picks an isolation level from the read option, then creates a statement and executes the
 * query at once. Per-field getters built from the schema copy each JDBC row into one reused
 * mutable row; hasNext fetches ahead once and closes the result set, statement and connection when
 * the rows run out.
 */
package com.ibm.event.datasource

import java.sql.{Connection, ResultSet, Statement}

import com.ibm.event.common.ConfigurationReader

import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.catalyst.util.DateTimeUtils
import org.apache.spark.sql.ibm.event.QueryReadOption
import org.apache.spark.sql.ibm.event.QueryReadOption.QueryReadOption
import org.apache.spark.sql.types._

class DB2QueryOneEngineIterator(db2sql: String,
                                schema: StructType,
                                database: String,
                                connectionString: String,
                                userid: String,
                                password: String,
                                connectionTimeout: Int,
                                connectionAckTimeout: Int,
                                option: QueryReadOption,
                                sslEnabled: Boolean,
                                hasSecurityToken: Boolean,
                                securityToken: String,
                                sslTrustStoreLocation: String,
                                sslTrustStorePassword: String,
                                sslKeyStoreLocation: String,
                                sslKeyStorePassword: String,
                                sslClientPluginName: String,
                                sslClientPlugin: Boolean)
    extends Iterator[InternalRow] {
  private var gotNext = false
  private var nextValue: DB2EventMutableRow = null
  private var closed = false
  protected var finished = false

  // These settings must be stored before getJDBCConection is called below, because the connection
  // is built from what ConfigurationReader holds at that moment.
  ConfigurationReader.setConnectionEndpoints(connectionString)
  ConfigurationReader.setEventUser(userid)
  ConfigurationReader.setEventPassword(password)
  ConfigurationReader.setConnectionTimeout(connectionTimeout)
  ConfigurationReader.setConnectionAckTimeout(connectionAckTimeout)

  // The token is stored only when the caller says one exists, so a previously stored token is left
  // as it was otherwise.
  if (hasSecurityToken) {
    ConfigurationReader.setEventStoreToken(securityToken)
  }

  ConfigurationReader.setSSLEnabled(sslEnabled)
  // The SSL switch is always written, but the store locations, passwords and plugin values are
  // written only when SSL is on.
  if (sslEnabled) {
    ConfigurationReader.setSslTrustStoreLocation(sslTrustStoreLocation)
    ConfigurationReader.setSslTrustStorePassword(sslTrustStorePassword)
    ConfigurationReader.setSslKeyStoreLocation(sslKeyStoreLocation)
    ConfigurationReader.setSslKeyStorePassword(sslKeyStorePassword)
    ConfigurationReader.setClientPluginName(sslClientPluginName)
    ConfigurationReader.setClientPlugin(sslClientPlugin)
  }

  var con: Connection = null

  try {
    con = ConfigurationReader.getJDBCConection(database)
  } catch {
    // The failure is printed and rethrown, so construction fails and no iterator is returned.
    case e: Exception =>
      println(e.getMessage)
      println(e.getStackTrace)
      e.printStackTrace()
      throw e
  }

  /**
   * SnapshotNow maps to REPEATABLE_READ, SnapshotNone to READ_UNCOMMITTED, and every other option
   * to READ_COMMITTED.
   */
  val isolationLevel =
    if (QueryReadOption.SnapshotNow == option) {
      Connection.TRANSACTION_REPEATABLE_READ
    } else if (QueryReadOption.SnapshotNone == option) {
      Connection.TRANSACTION_READ_UNCOMMITTED
    } else {
      Connection.TRANSACTION_READ_COMMITTED
    }

  /**
   * Releases whatever is open so far and rethrows. It is called while stmt is still uninitialized
   * (null) during the isolation and createStatement steps, which is why stmt is null-checked and
   * the connection is not.
   */
  private def closeOnFailure(e: Exception): Nothing = {
    if (stmt != null) try stmt.close() catch { case _: Exception => }
    try con.close() catch { case _: Exception => }
    throw e
  }

  try con.setTransactionIsolation(isolationLevel)
  catch { case e: Exception => closeOnFailure(e) }

  val stmt: Statement =
    try con.createStatement()
    catch { case e: Exception => closeOnFailure(e) }

  if (ConfigurationReader.printSiQLQueryString)
    println(s"$db2sql\n")

  val jdbcResult: ResultSet =
    try stmt.executeQuery(db2sql)
    catch { case e: Exception => closeOnFailure(e) }

  /**
   * One row object is refilled for every result row, so each value returned by next is the same
   * instance; a consumer must copy it before advancing.
   */
  var jdbcMutableRow: DB2EventMutableRow = new DB2EventMutableRow(schema)

  /**
    * Retrieve standard jdbc types.
    *
    * @param schema The schema whose fields are read
    * @return One function per field that updates the given [[DB2EventMutableRow]] with the
    *         appropriate value.
    */
  private def makeGetters(schema: StructType): Array[JDBCValueGetter] =
    // Getters are produced in schema order, so getter i always serves field i.
    schema.fields.map(sf => makeGetter(sf.dataType, sf.metadata))

  /**
   * Each getter reads JDBC column pos + 1, because JDBC columns are 1-based while row positions
   * are 0-based; field 0 reads column 1.
   */
  private def makeGetter(dt: DataType, metadata: Metadata): JDBCValueGetter = dt match {
    case BooleanType =>
      (rs: ResultSet, row: DB2EventMutableRow, pos: Int) =>
        row.setBoolean(pos, rs.getBoolean(pos + 1))

    case DateType =>
      (rs: ResultSet, row: DB2EventMutableRow, pos: Int) =>
      // DateTimeUtils.fromJavaDate does not handle null value, so we need to check it.
      val dateVal = rs.getDate(pos + 1)
      if (dateVal != null) {
        // fromJavaDate converts the date to days since the epoch, stored as an Int.
        row.setInt(pos, DateTimeUtils.fromJavaDate(dateVal))
      } else {
        row.update(pos, null)
      }

    // precision and scale of the Decimal are taken from the schema
    case t: DecimalType =>
      (rs: ResultSet, row: DB2EventMutableRow, pos: Int) =>
        val decimal = rs.getBigDecimal(pos + 1)
        if (decimal != null) {
          // Precision and scale come from the schema type, not from the value the driver returns.
          row.setDecimal(pos, Decimal(decimal, t.precision, t.scale))
        } else {
          row.update(pos, null)
        }

    case DoubleType =>
      (rs: ResultSet, row: DB2EventMutableRow, pos: Int) =>
        row.setDouble(pos, rs.getDouble(pos + 1))

    case FloatType =>
      (rs: ResultSet, row: DB2EventMutableRow, pos: Int) =>
        row.setFloat(pos, rs.getFloat(pos + 1))

    case IntegerType =>
      (rs: ResultSet, row: DB2EventMutableRow, pos: Int) =>
        row.setInt(pos, rs.getInt(pos + 1))

    case LongType =>
      (rs: ResultSet, row: DB2EventMutableRow, pos: Int) =>
        row.setLong(pos, rs.getLong(pos + 1))

    case ShortType =>
      (rs: ResultSet, row: DB2EventMutableRow, pos: Int) =>
        row.setShort(pos, rs.getShort(pos + 1))

    case StringType =>
      (rs: ResultSet, row: DB2EventMutableRow, pos: Int) =>
        row.setString(pos, rs.getString(pos + 1))

    case TimestampType =>
      (rs: ResultSet, row: DB2EventMutableRow, pos: Int) =>
        val t = rs.getTimestamp(pos + 1)
        if (t != null) {
          // fromJavaTimestamp converts the timestamp to microseconds since the epoch, stored as a
          // Long.
          row.setLong(pos, DateTimeUtils.fromJavaTimestamp(t))
        } else {
          row.update(pos, null)
        }

    case BinaryType =>
      (rs: ResultSet, row: DB2EventMutableRow, pos: Int) =>
        row.setBinary(pos, rs.getBytes(pos + 1))

    case ByteType =>
      (rs: ResultSet, row: DB2EventMutableRow, pos: Int) =>
        row.setByte(pos, rs.getByte(pos + 1))

    // Any schema type not listed fails when the getters are built, which happens during
    // construction, after the query has already run.
    case _ =>
      throw new IllegalArgumentException(s"Unsupported type ${dt.simpleString}")
  }

  /**
    * Applies `f` to `input` unless `input` is `null`.
    *
    * @param input The value to convert.
    * @param f     The conversion.
    * @tparam T The type of `input`.
    * @return The result of applying f to input, or null.
    */
  private def nullSafeConvert[T](input: T, f: T => Any): Any = {
    // Returns null for null input without calling f; otherwise returns f(input).
    if (input == null) {
      null
    } else {
      f(input)
    }
  }

  /**
   * Fills the given row from the current cursor position with the same per-type conversions as the
   * getters, but by matching on each field's type for every row.
   */
  def getRow(rs: ResultSet, mutableRow: DB2EventMutableRow): DB2EventMutableRow = {
    for (i <- schema.fields.indices) {
      val dt = schema.fields(i).dataType
      dt match {
        case DateType =>
          val dateVal = rs.getDate(i + 1)
          if (dateVal != null) {
            mutableRow.setInt(i, DateTimeUtils.fromJavaDate(dateVal))
          } else {
            mutableRow(i) = null
          }

        case TimestampType =>
          val ts = rs.getTimestamp(i + 1)
          if (ts != null) {
            mutableRow.setLong(i, DateTimeUtils.fromJavaTimestamp(ts))
          } else {
            mutableRow(i) = null
          }

        case ShortType =>
          mutableRow.setShort(i, rs.getShort(i + 1))

        case IntegerType =>
          mutableRow.setInt(i, rs.getInt(i + 1))

        case LongType =>
          mutableRow.setLong(i, rs.getLong(i + 1))

        case t: DecimalType =>
          val decimal = rs.getBigDecimal(i + 1)
          if (decimal != null) {
            mutableRow.setDecimal(i, Decimal(decimal, t.precision, t.scale))
          } else {
            mutableRow(i) = null
          }

        case FloatType =>
          mutableRow.setFloat(i, rs.getFloat(i + 1))

        case DoubleType =>
          mutableRow.setDouble(i, rs.getDouble(i + 1))

        case BooleanType =>
          mutableRow.setBoolean(i, rs.getBoolean(i + 1))

        case ByteType =>
          mutableRow.setByte(i, rs.getByte(i + 1))

        case StringType =>
          mutableRow.setString(i, rs.getString(i + 1))

        case BinaryType =>
          mutableRow.setBinary(i, rs.getBytes(i + 1))

        case _ =>
          throw new IllegalArgumentException(s"Unsupported type ${dt.simpleString}")
      }

      // Primitive getters such as getInt return 0 for SQL NULL, so wasNull is checked after each
      // read to mark the field null.
      if (rs.wasNull) mutableRow.setNullAt(i)
    }
    mutableRow
  }

  def getNext(): DB2EventMutableRow =
    // Advances the cursor. On the last row it sets finished and returns null rather than a row.
    if (jdbcResult.next()) {
      for (i <- getters.indices) {
        getters(i).apply(jdbcResult, jdbcMutableRow, i)
        // Without this check an SQL NULL in an int, long or boolean column would surface as 0 or
        // false.
        if (jdbcResult.wasNull) jdbcMutableRow.setNullAt(i)
      }
      jdbcMutableRow
    } else {
      finished = true
      null
    }

  override def hasNext: Boolean = {
    if (!finished) {
      // gotNext makes repeated hasNext calls fetch only once until next consumes the row.
      if (!gotNext) {
        nextValue = getNext()
        // Resources are released as soon as the end is seen, so an iterator read to exhaustion
        // needs no separate close call.
        if (finished) close()
        gotNext = true
      }
    }
    !finished
  }

  override def next(): DB2EventMutableRow = {
    // next relies on hasNext to fetch; clearing gotNext makes the following hasNext advance the
    // cursor.
    if (hasNext) {
      gotNext = false
      nextValue
    } else {
      throw new NoSuchElementException("End of stream")
    }
  }

  def close(): Unit = {
    // The closed flag keeps a second call, for example from hasNext after an explicit close, from
    // closing the JDBC objects twice.
    if (closed) return
    jdbcResult.close()
    stmt.close()
    con.close()
    closed = true
  }

  private type JDBCValueGetter = (ResultSet, DB2EventMutableRow, Int) => Unit
  /**
   * Initialized after the query has executed; getNext depends on it, which works because hasNext
   * and next are only reachable after construction finishes.
   */
  private[this] val getters: Array[JDBCValueGetter] = makeGetters(schema)

  override def toString(): String = "DB2QueryOneEngineIterator"
}
