/*
 * Builds a ResolvedTableSchema for an event-store table by merging two sources: the table
 * description text, which a combinator parser turns into columns, keys, indexes and TTL, and the
 * DB2 catalog, whose column types, lengths and primary keys come from SYSCAT queries. getSchema
 * fetches that text from the engine through a pooled EventClient with retry, and
 * getSchemaFromString takes it as a string. Both paths then pass the parsed schema to
 * getResolvedSchemaFromDB2, which calls requestDb2Schema and builds the final object with DB2
 * types and string lengths. Every failure is rethrown as EventException with a context prefix.
 */
package com.ibm.event.catalog

import java.nio.{ByteBuffer, ByteOrder}

import scala.collection.mutable.ArrayBuffer
import scala.util.parsing.combinator.JavaTokenParsers

import org.apache.spark.sql.types._

import com.ibm.event.api.EventClient
import com.ibm.event.common.ConfigurationReader

object EventCatalog {

  /**
   * Reads the table's columns from SYSCAT in COLNO order and maps each through TypeMapping. It
   * returns the Spark schema, the declared lengths of string columns and the primary-key names.
   * With a null esSchema it keeps DB2 order and queries the primary key. Otherwise it reorders the
   * columns to esSchema's field order and returns an empty key list.
   */
  private def requestDb2Schema(dbName: String, schName: String, tableName: String, esSchema: StructType): (StructType, Map[String, Int], Seq[String]) = {

    try {
      var stringLengthMap: Map[String, Int] = Map()
      val tabName = tableName

      var pkColumns: Seq[String] = Seq()
      val db2Client = ConfigurationReader.getJDBCConection(dbName)
      try {
        //get default schema name
        val schemaName = if (schName.isEmpty) ConfigurationReader.getEventUser.toUpperCase else schName
        // strip the schema name prefix from the table name
        val realTabName = if (tabName.length > schemaName.length) {
          // Strips the prefix only when the table name is longer than the schema name and starts
          // with it: schema "S1" with table "S1ORDERS" gives "ORDERS", while "ORDERS" stays
          // unchanged.
          val schStr = tabName.substring(0, schemaName.length)
          if (schStr == schemaName) {
            tabName.substring(schemaName.length)
          }
          else tabName
        } else tabName

        // table and schema names are bound as query parameters
        val query = "SELECT COLNAME,SYSCAT.COLUMNS.TYPENAME,SYSCAT.COLUMNS.NULLS,METATYPE,SOURCENAME,ARRAYINDEXTYPENAME,SYSCAT.COLUMNS.LENGTH,SYSCAT.COLUMNS.SCALE,SYSCAT.COLUMNS.CODEPAGE " +
          "FROM SYSCAT.COLUMNS, SYSCAT.DATATYPES " +
          "WHERE SYSCAT.COLUMNS.TYPENAME=SYSCAT.DATATYPES.TYPENAME " +
          "AND SYSCAT.COLUMNS.TYPESCHEMA=SYSCAT.DATATYPES.TYPESCHEMA " +
          "AND TABNAME = ? AND TABSCHEMA = ? " +
          "ORDER BY COLNO ASC"

        val stmt = db2Client.prepareStatement(query)
        stmt.setString(1, realTabName)
        stmt.setString(2, schemaName)
        val db2Schema = stmt.executeQuery()

        val fields = new ArrayBuffer[StructField]()
        while (db2Schema.next) {
          val db2ColName = db2Schema.getString(1).trim()
          val db2ColType = db2Schema.getString(2).trim()
          // Only the literal "Y" counts as nullable; any other NULLS value makes the field
          // non-nullable.
          val db2ColNull = if (db2Schema.getString(3) == "Y") true else false
          val db2MetaType = db2Schema.getString(4).trim()
          // The source type is read only for metatypes A and L, and the index type only for L; for
          // every other column both stay empty strings.
          val db2ArrayType =
            if (db2MetaType == "A" || db2MetaType == "L")
              db2Schema.getString(5).trim()
            else ""
          val db2MapKeyType =
            if (db2MetaType == "L")
              db2Schema.getString(6).trim()
            else ""

          // get length, scale and codepage for string and decimal (code page is greater than 0 for strings)
          val db2ColLength = db2Schema.getInt(7)
          // Scale and codepage are read as shorts and widened to Int before they are passed to
          // TypeMapping.
          val db2ColScale = db2Schema.getShort(8).toInt
          val db2ColCodepage = db2Schema.getShort(9).toInt

          // save the length of the database string types columns
          if (List("CHARACTER", "VARCHAR", "CLOB", "GRAPHIC", "VARGRAPHIC", "DBCLOB").contains(db2ColType)) {
            stringLengthMap += (db2ColName -> db2ColLength)
          }

          // analyze and set the right spark types
          var sparkType = TypeMapping.DB2Type2Spark(db2ColType, db2MetaType, db2ArrayType,
            db2MapKeyType, db2ColLength, db2ColScale, db2ColCodepage)
          // A SMALLINT is narrowed to ByteType when the event-store schema declares that column as
          // byte. fieldIndex throws if the DB2 column name is absent from esSchema, and the outer
          // catch rewraps that error.
          if (esSchema != null) {
            if (db2ColType == "SMALLINT") {
              val ind = esSchema.fieldIndex(db2ColName)
              val tpe = esSchema.fields(ind).dataType
              if (tpe == DataTypes.ByteType) {
                sparkType = DataTypes.ByteType
              }
            }
          }
          fields += StructField(db2ColName, sparkType, db2ColNull)
        }
        val resDb2Sch = StructType(fields)
        var sortedResDb2Sch: StructType = null
        // This branch runs only without an event-store schema, so DB2 column order is kept. Any
        // failure in the key query is swallowed and leaves pkColumns empty.
        if (esSchema == null) {
          sortedResDb2Sch = resDb2Sch
          try {
            // request pk columns
            val pkQuery = "select b.colname from syscat.indexes a, syscat.indexcoluse b where " +
              " TABNAME = ? AND TABSCHEMA = ? " +
              " and uniquerule='P' and a.indschema=b.indschema " +
              "and a.indname=b.indname order by b.colseq"
            val pkStmt = db2Client.prepareStatement(pkQuery)
            pkStmt.setString(1, realTabName)
            pkStmt.setString(2, schemaName)
            val db2Cols = pkStmt.executeQuery()
            val db2PkCols = new ArrayBuffer[String]()
            while (db2Cols.next) {
              val db2ColName = db2Cols.getString(1).trim()
              db2PkCols += db2ColName
            }
            pkColumns = db2PkCols.toSeq
            pkStmt.close()
          } catch {
            case e: Exception => {
              pkColumns = Seq()
            }
          }
        } else {
          // Rebuilds the field list in esSchema's order by looking up each name in the DB2 result.
          // The result therefore has exactly esSchema's length, and a DB2 column count that differs
          // from esSchema's is rejected.
          if (resDb2Sch.length != esSchema.length) {
            throw new com.ibm.event.EventException(" Schema length mismatch between DB2 and EventStore ")
          }
          val sortedFields = new ArrayBuffer[StructField]()
          esSchema.fields.foreach(field => {
            sortedFields += resDb2Sch.fields(resDb2Sch.fieldIndex(field.name))
          })
          sortedResDb2Sch = StructType(sortedFields)
        }
        stmt.close()
        db2Client.close()
        (sortedResDb2Sch, stringLengthMap, pkColumns)
      } catch {
        // Errors pass through both catches, so a message reads "request db2 schema : client
        // request failed: <cause>", with the cause attached at each level.
        case ex: Exception => {
          db2Client.close()
          throw new com.ibm.event.EventException("client request failed: " + ex.getMessage, ex)
        }
      }
    } catch {
      case e: Exception => {
        throw new com.ibm.event.EventException("request db2 schema : " + e.getMessage, e)
      }
    }
  }

  /**
   * helper method that gets the schema from the received query response
   *
   * @param responseIterator : response iterator
   * @return byte buffer
   */
  private def requestSchema(responseIterator: com.ibm.event.api.ResponseQueue): ByteBuffer = {
    // Takes only the first reply message and copies its stride bytes into a fresh array. It
    // returns null when the queue is empty, and the caller treats that as "no schema received".
    var stride: ByteBuffer = null

    if (responseIterator.hasNext()) {
      val message = responseIterator.next()
      val queryReply = message.getQueryReply()
      val buffer = new Array[Byte](queryReply.getStride.size())
      queryReply.getStride.copyTo(buffer, 0)
      stride = ByteBuffer.wrap(buffer)
      stride.order(ByteOrder.LITTLE_ENDIAN)
    }
    stride
  }
  /**
   * Parser used to retrieve schema from a local schema file
   */
  private object SchemaFileParser extends JavaTokenParsers {

    /**
     * parseAll requires the whole input to match tableSpec; on any failure it throws
     * EventException with only the parser's message.
     */
    def apply(input: String): ResolvedTableSchema = {

      parseAll(tableSpec, input) match {
        case Success(result, _) =>
          result
        case failure: NoSuccess =>
          throw new com.ibm.event.EventException(failure.msg)
      }
    }

    /**
     * The keywords must appear in exactly this order. Internal and regular columns each need at
     * least one entry, while the sharding, index, primary-key and partition sections are optional.
     */
    def tableSpec: Parser[ResolvedTableSchema] =
      "FormatVersion" ~> wholeNumber ~
        ("Table" ~> ident) ~
        ("Schema" ~> ident) ~
        opt("IsSynopsisTable") ~
        ("TableID" ~> wholeNumber) ~
        ("TableGroupName" ~> ident) ~
        ("TableGroupSchema" ~> ident) ~
        ("TableGroupID" ~> wholeNumber) ~
        ("DataBaseID" ~> wholeNumber) ~
        ("BlockSize" ~> wholeNumber) ~
        opt("UseNativeFormat") ~
        opt(ttlSpec) ~
        rep1(intColumnSpec) ~
        rep1(columnSpec) ~
        opt(shardKeysSpec) ~
        opt(rep1(indexSpec)) ~
        opt(primaryKeysSpec) ~
        opt(partitionKeysSpec) ~
        ("SchemaVersion" ~> wholeNumber) ^^ {
          case _ ~ tableName ~ schemaName ~ synopsis ~ tableID ~ tableGroupName ~ tableGroupSchema ~
            tableGroupID ~ dataBaseID ~ blockSize ~ useNativeFormat ~ ttl ~ intfields ~
            fields ~ skeys ~ indexes ~ pkeys ~ partkeys ~ schemaVersion =>
            // Sharding names follow the column declaration order, not the ShardingKey order, and
            // names that match no column are dropped: columns a,b,c with ShardingKey c,a give
            // List(a, c).
            val shardingColNames =
              if (skeys.isDefined) {
                fields.filter(f => skeys.get.contains(f.name)).map(f => f.name)
              } else {
                List.empty
              }

            // A primary key with UseIndex must name an index in the Index list, otherwise parsing
            // fails. Without UseIndex there is no pk index, and without a PrimaryKey section the
            // key list is empty.
            val (pkColNames, pkIndex) = pkeys match {
              case Some((colList, Some(pkIndexName))) =>
                if (indexes.isEmpty) {
                  throw new com.ibm.event.EventException(
                    s"primary key index $pkIndexName by no indexes available")
                } else {
                  val found = indexes.get.find(_.indexName == pkIndexName)
                  if (found.isEmpty) {
                    throw new com.ibm.event.EventException(
                      s"primary key index $pkIndexName not found in index list")
                  } else {
                    (colList, found)
                  }
                }
              case Some((colList, None)) => (colList, None)
              case None => (List.empty[String], None)
            }

            // The table name is schema and table concatenated. The group name keeps the part of
            // tableGroupName before the first occurrence of tableName, then appends
            // tableGroupSchema and tableName: "GRP_T1", "T1", "S" gives "GRP_ST1". If tableName
            // does not occur in tableGroupName, substring throws.
            val resolvedSchema = new ResolvedTableSchema(
              schemaName + tableName,
              StructType(fields),
              null,
              shardingColNames,
              pkColNames,
              tableID.toLong,
              tableGroupName.substring(0, tableGroupName.indexOf(tableName)) + tableGroupSchema + tableName,
              tableGroupID.toLong,
              tableIndexes = indexes.getOrElse(List.empty),
              pkIndex = pkIndex,
              partitionKeys = partkeys)

            // Indexes are parsed with a null table schema, so each one is linked to the resolved
            // schema only after that schema exists.
            if (indexes.isDefined) {
              indexes.get.foreach(_.tableSchema = resolvedSchema)
            }
            resolvedSchema.setSchemaVersion(schemaVersion.toLong)
            if (ttl.isDefined) {
              resolvedSchema.setTtlValue(ttl.get)
            }
            resolvedSchema
        }

    def columnSpec: Parser[StructField] =
      "Column" ~> ident ~ typeSpec ^^ { case columnName ~ ((dataType, nullable)) =>
        StructField(columnName, dataType, nullable)
      }

    def intColumnSpec: Parser[StructField] =
      ("InternalColumn" ~> ident) ~ typeSpec ^^ { case columnName ~ ((dataType, nullable)) =>
        StructField(columnName, dataType, nullable)
      }

    /**
     * The alternatives are tried in order, and each returns the Spark type with the field's
     * nullability.
     */
    def typeSpec: Parser[(DataType, Boolean)] = simpleTypeSpec | fixLenTypeSpec | arrayTypeSpec |
      mapTypeSpec

    /**
     * Int[1248] accepts Int1, Int2, Int4 and Int8. TypeMapping turns the matched keyword into a
     * Spark type.
     */
    def simpleTypeSpec: Parser[(DataType, Boolean)] =
      "(Int[1248]|Boolean|Double|Real|Date|TimeStamp|VarString|String)|VersionTime|TSN|BluDate|BluTimeStamp".r ~
        opt(nullIndicatorSpec) ^^ { case tpe ~ nn => (TypeMapping.getSimpleSparkTypeForSchema(tpe), getNullIndicator(nn)) }

    def fixLenTypeSpec: Parser[(DataType, Boolean)] =
      // The length in parentheses is parsed and then discarded, so every FixLenString maps to one
      // Spark type regardless of length.
      regex("FixLenString".r) ~ "(" ~ wholeNumber ~ ")" ~ opt(nullIndicatorSpec) ^^ {
        case tpe ~ _ ~ _ ~ _ ~ nn => (TypeMapping.getSimpleSparkTypeForSchema(tpe), getNullIndicator(nn))
      }

    /**
     * The indicator after "Array" gives the array field's own nullability. The element's indicator
     * becomes ArrayType's containsNull.
     */
    def arrayTypeSpec: Parser[(DataType, Boolean)] =
      "Array" ~> opt(nullIndicatorSpec) ~ ("(" ~> typeSpec) <~ ")" ^^ { case nn ~ element =>
        (ArrayType(element._1, element._2), getNullIndicator(nn)) }

    /**
     * ^? accepts only a non-nullable key. A key marked [Null] fails the parse with the given
     * message, and the value's nullability becomes valueContainsNull.
     */
    def mapTypeSpec: Parser[(DataType, Boolean)] =
      "Map" ~> opt(nullIndicatorSpec) ~ ("(" ~> typeSpec) ~ ("," ~> typeSpec) <~ ")" ^? ( {
        case nn ~ key ~ value if !key._2 => (MapType(key._1, value._1, value._2), getNullIndicator(nn))
      }, {
        case _ ~ key ~ _ if key._2 => s"The key $key type of a Map cannot be nullable!"
      })

    /**
     * "[Null]" gives true and "[NotNull]" gives false; the regex admits nothing else, so the
     * fallback case supplies the same default as a missing indicator.
     */
    def nullIndicatorSpec: Parser[Boolean] =
      ("(\\[NotNull\\]|\\[Null\\])".r) ^^ {
        case "[Null]" => true
        case "[NotNull]" => false
        case _ => getNullIndicator(None)
      }

    /**
     * A missing indicator means non-nullable.
     */
    def getNullIndicator(nn: Option[Boolean]) = nn.getOrElse(false)

    // ShardingKey Column c1 Column c2
    def shardKeysSpec: Parser[List[String]] = "ShardingKey" ~> rep1(colKeySpec) ^^ { shardKeyNames => shardKeyNames }

    // PrimaryKey Column c1 Column c2
    // PrimaryKey UseIndex pk_idx Column c1 Column c2
    def primaryKeysSpec: Parser[(List[String], Option[String])] =
      "PrimaryKey" ~> opt("UseIndex" ~> ident) ~ rep1("Column" ~> ident) ^^ {
        // Swaps the parsed order so the column list comes first and the optional index name
        // second.
        case primaryKeyIndexName ~ primaryKeyNames => (primaryKeyNames, primaryKeyIndexName)
      }

    // PartitionKey Column c1 Column c2
    def partitionKeysSpec: Parser[List[String]] =
      "PartitionKey" ~> rep1(colKeySpec) ^^ { partKeyNames => partKeyNames }

    // parser index information, the sort order is not relevant for index column
    // Index idx1 IndexID 25 EqualityColumns Column c1 SortColumns Column c2 IncludeColumns Column c4
    // Index idx1 IndexID 26 SortColumns Column c2
    def indexSpec: Parser[IndexSpecification] =
    "Index" ~> ident ~
      ("IndexID" ~> wholeNumber) ~
      opt("EqualityColumns" ~> rep1(colKeySpec)) ~
      opt("SortColumns" ~> rep1(sortKeySpec)) ~
      opt("IncludeColumns" ~> rep1(colKeySpec)) ^^ {
      // Each missing column group becomes an empty list. The table schema is left null until
      // tableSpec fills it in, and IndexID is stored as an Int.
      case indexName ~ indexId ~ equalityColumns ~
        sortColumns ~ includeColumns =>
        new IndexSpecification(indexName,
          null,
          equalityColumns.getOrElse(List.empty),
          sortColumns.getOrElse(List.empty),
          includeColumns.getOrElse(List.empty),
          Some(indexId.toInt))
    }

    // Column c1
    def colKeySpec: Parser[String] = "Column" ~> ident ^^ { name => name }

    // Column c1 AscendingNullsFirst
    def sortKeySpec: Parser[SortSpecification] =
    ("Column" ~> ident) ~
      "(AscendingNullsFirst|Ascending|DescendingNullsFirst|Descending)".r ^^ {
      case columnName ~ order =>
        order match {
          case "Ascending" =>
            SortSpecification(columnName, ColumnOrder.AscendingNullsLast)
          case "AscendingNullsFirst" =>
            SortSpecification(columnName, ColumnOrder.AscendingNullsFirst)
          case "Descending" =>
            SortSpecification(columnName, ColumnOrder.DescendingNullsLast)
          case "DescendingNullsFirst" =>
            SortSpecification(columnName, ColumnOrder.DescendingNullsFirst)
        }
    }

    // TTL 3600
    def ttlSpec: Parser[Long] = "TTL" ~> wholeNumber ^^ {
      case ts => ts.toLong
    }
  }

  /**
   * Parses the given description, then resolves DB2 types using the parsed schema name and table
   * name. Any failure is rethrown with the "unable to connect to daemon" prefix and without the
   * original exception attached.
   */
  def getSchemaFromString(dbName: String, schemaStr: String): ResolvedTableSchema = {

    try {
      // parse string schema
      val resolvedSchema: ResolvedTableSchema = SchemaFileParser(schemaStr)
      // get schema from DB2
      getResolvedSchemaFromDB2(dbName, resolvedSchema.getResSchemaName, resolvedSchema.tableName, resolvedSchema)
    } catch {
      case e: Exception => {
        throw new com.ibm.event.EventException("unable to connect to daemon: " + e.getMessage)
      }
    }
  }

  /**
   * When readEventStoreScehma is true, the parsed schema fixes DB2 column order and both lengths
   * must match. When it is false, DB2 order is used and DB2 supplies the primary key.
   */
  private def getResolvedSchemaFromDB2(dbName: String, schemaName: String, table: String, resEsSchema: ResolvedTableSchema,
    readEventStoreScehma: Boolean = true): ResolvedTableSchema = {
    try {
      var oldSchema: StructType = null
      if (readEventStoreScehma) {
        oldSchema = resEsSchema.schema
      }
      val (resDb2Schema, strmap, db2PkCols) = requestDb2Schema(dbName, schemaName, table, oldSchema)
      if (readEventStoreScehma) {
        if (resDb2Schema.length != resEsSchema.schema.length) {
          throw new com.ibm.event.EventException(" Schema length mismatch between DB2 and EventStore ")
        }
      }

      var setPkColumns: Seq[String] = Seq()
      // Keys from the event-store description take precedence; DB2's key columns are used only
      // when that list is empty.
      if (resEsSchema.pkColumns.length == 0) {
        setPkColumns = db2PkCols
      } else {
        setPkColumns = resEsSchema.pkColumns
      }

      var retResolvedSchema: ResolvedTableSchema =
        // The DB2-derived types become the main schema, and the event-store schema is kept
        // alongside, or null when it was not read. Identity, keys, indexes and the schema name are
        // copied from the parsed schema.
        new ResolvedTableSchema(resEsSchema.tableName, resDb2Schema, oldSchema,
          resEsSchema.shardingColumns, setPkColumns, resEsSchema.tableID, resEsSchema.tableGroupName,
          resEsSchema.tableGroupID, tableIndexes = resEsSchema.tableIndexes, pkIndex = resEsSchema.pkIndex,
          partitionKeys = resEsSchema.partitionKeys, resSchemaName = Some(resEsSchema.getResSchemaName),
          stringLengthMap = strmap)

      // The version and TTL are copied because the constructor does not take them.
      retResolvedSchema.setSchemaVersion(resEsSchema.getSchemaVersion)

      retResolvedSchema.setTtlValue(resEsSchema.getTtlValue)

      // TODO: hardcoded number of shards here

      retResolvedSchema.numShards = 36

      retResolvedSchema
    } catch {
      case e: Exception => {
        throw new com.ibm.event.EventException(
          "unable to load schema information from DB2 : " + e.getMessage)
      }
    }
  }

  /**
   * Load schema definition for the given table from the engine and convert the response to a ResolvedTableSchema object
   *
   * @param dbName Database name
   * @param schemaName Schema name
   * @param table Table name
   * @return ResolvedTableSchema schema from eventstore
   */
  def getSchema(dbName: String, schemaName: String, table: String,
    connectionPool: Option[com.ibm.event.oltp.ConnectionPool], readEventStoreScehma: Boolean = true): ResolvedTableSchema = {
    // Asks the engine to describe the table, parses the reply and resolves it against DB2. Finally
    // it checks that the engine's table name starts with the requested schema name. Everything
    // raised in here is rethrown with the database, schema and table names in the message.
    try {
      var buffer: ByteBuffer = null
      var resEsSchema: ResolvedTableSchema = null
      if (readEventStoreScehma) {
        val connPool = connectionPool.get

        // get max retry attempts from configuration
        val maxRetry = ConfigurationReader.clientRetryTimeout

        // retry loop with no retry on any exception
        var eventDaemon: Option[EventClient] = None
        // A retry happens only on error code -100 with a "No response after" message; other
        // results end the loop at once.
        val isRetry = (r: com.ibm.event.api.EventResult) =>
          if (r.errorCode == -100
            && r.errMsg.startsWith("No response after")) true else false
        val result = try {
          com.ibm.event.common.Retry.retry(maxRetry, isRetry) {
            eventDaemon = Some(connPool.getNextConnection())
            val siqlString =
              s"{describeTable:$schemaName|$table}"
            val responseMsg = eventDaemon.get.request(
              siqlString,
              com.ibm.event.api.message.EventMessage.QueryPayload.Type.NOT_APPLICABLE,
              null, -1L, false)

            // A connection that produced an error is closed rather than put back into the pool.
            if (responseMsg.errorCode != 0) {
              connPool.returnAndCloseConnection(eventDaemon.get)
            } else {
              connPool.returnConnection(eventDaemon.get)
            }
            responseMsg
          }
        } catch {
          // When the request throws, the last connection taken from the pool is closed before the
          // error is rewrapped.
          case ex: Exception =>
            if (eventDaemon.isDefined) {
              connPool.returnAndCloseConnection(eventDaemon.get)
            }
            throw new com.ibm.event.EventException("client request failed: " + ex.getMessage, ex)
        }
        // The first reply's stride holds the table description text; the result is closed once it
        // has been read.
        val responseIterator = result.iterator()
        buffer = requestSchema(responseIterator)
        result.close()
      }

      if (buffer == null && readEventStoreScehma) {
        throw new com.ibm.event.EventException("No schema information is received from engine")
      }
      if (readEventStoreScehma) {
        // The bytes are decoded with the platform default charset.
        val schemaStr = new String(buffer.array())
        resEsSchema = SchemaFileParser(schemaStr)
      } else {
        // Without reading the engine, a one-column schema named schemaName+table with version 0 is
        // built. Its table name keeps the later prefix check passing, and its empty key list lets
        // DB2 supply the primary key.
        resEsSchema = new ResolvedTableSchema(schemaName + table, StructType(List(StructField("dummycol", IntegerType, false))), null, List.empty[String], List.empty[String], 0L, "", 0L,
          tableIndexes = List.empty[IndexSpecification], pkIndex = None, partitionKeys = None)
        resEsSchema.setSchemaVersion(0)
      }

      // if schema name is not upper case, put quotes around it
      var newSchName = schemaName.toUpperCase
      // A mixed- or lower-case name is wrapped in single quotes: "sales" becomes "'sales'", while
      // "SALES" is kept as is.
      if (newSchName != schemaName) {
        newSchName = "'" + schemaName + "'"
      }
      resEsSchema.setResSchemaName(newSchName)

      val retResolvedSchema = getResolvedSchemaFromDB2(dbName, schemaName, schemaName + table, resEsSchema,
        readEventStoreScehma)

      // The engine table name must be longer than the schema name and start with it: schema "S1"
      // with table name "S1ORDERS" passes, "S2ORDERS" fails.
      if (schemaName.length() >= retResolvedSchema.tableName.length()) {
        throw new com.ibm.event.EventException("schema name length mismatch: " + schemaName +
          " with " + retResolvedSchema.tableName)
      }
      // engine table name = engine schema name + table name
      val engnSchName = retResolvedSchema.tableName.substring(0, schemaName.length())
      if (engnSchName != schemaName) {
        throw new com.ibm.event.EventException("schema name mismatch: " + schemaName + " with " +
          engnSchName)
      }
      retResolvedSchema
    } catch {
      // The original exception is not attached, so only its message survives in the new one.
      case e: Exception =>
        throw new com.ibm.event.EventException("Get schema: DB: " + dbName + " Schema: " +
          schemaName + " Table: " + table + " - " + e.getMessage)
    }
  }
}
