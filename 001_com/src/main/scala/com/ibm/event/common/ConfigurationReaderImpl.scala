/*
 * Holds the client settings for connecting to the event store. Each value is resolved in the same
 * order: a value passed to a setter wins, then a key from a properties file named bluspark.conf,
 * then a built-in default. getReader chooses the directory for the file: the single target path if
 * one was set, otherwise the first default path that holds the file. blusparkConfigMap parses that
 * file once and caches it, while targetBlusparkConfigMap parses it again on every call. The lazy
 * vals fix their value on first read, so a setter affects them only if it runs before that read;
 * the getter defs that check an IsSet marker resolve again on each call.
 */
package com.ibm.event.common

import java.io.{FileOutputStream, InputStreamReader, PrintStream}
import java.util.Properties
import java.nio.file.{Files, Paths}

import com.ibm.event.api.EventJDBCClient
import org.apache.log4j.{Level, LogManager}
import com.ibm.event.EventException

import scala.collection.mutable.ListBuffer
import scala.collection.JavaConverters._
import scala.io.Source
import scala.util.{Failure, Success, Try}

/**
  * This class is not thread safe.
  */
class ConfigurationReaderImpl(val defaultConfPaths: Array[String]) extends Logging {

  //
  // Keys of the configuration values read from the config file
  //
  private val ZK_CONN_STRING = "zookeeper.connectionString"

  /**
   * Returned unchanged by getGitRevision and not read anywhere else in this class.
   */
  private val GIT_REVISION = "f4a6cae63f76a5b47c4ca92df023baae4b239612"

  // to define the client datasource configuration
  private val CLIENT_JDBC_CONFIG = "internal.client.jdbc.configuration"

  /**
   * The endpoints key may hold two lists separated by ';'. ensembleServerList takes the first part
   * and legacyEnsembleServerList takes the second.
   */
  private val CLIENT_CONN_ENDPTS = "internal.client.connection.endpoints"
  private val CLIENT_CONN_TIMEOUT = "internal.client.connection.timeout"
  private val CLIENT_CONN_ACK_TIMEOUT = "internal.client.connection.ackTimeout"
  private val CLIENT_QUERY_TIMEOUT = "internal.client.query.timeout"
  private val CLIENT_QUERY_DB2SQL = "internal.client.query.DB2sql"
  private val CLIENT_CONN_RETRY = "internal.client.connection.retry"
  private val CLIENT_RETRY_SLEEP = "internal.client.retry.sleep"
  private val CLIENT_RETRY_SCHEMA = "internal.client.retry.schema"
  private val CLIENT_RETRY_TIMEOUT = "internal.client.retry.timeout"

  private val HIVE_METASTORE_URIS = "internal.hive.metastore.uris"
  private val HIVE_METASTORE_DB = "internal.hive.metastore.database"
  private val ROLLER_FREQUENCY = "internal.roller.frequency"

  private val PRINT_SIQL_QUERY = "internal.client.print.siql"

  private val BLUSPARK_LOGGER_LEVEL = "trace.defaultVerbosity"

  private val CLIENT_ALLOW_JOINPD = "internal.client.allowJoinPushDowns"
  private val CLIENT_INTERNAL_USER = "internal.client.internalUser"
  private val CLIENT_EVENT_USER = "internal.client.eventUser"
  private val CLIENT_SCHEMANAME = "internal.client.schemaName"
  private val CLIENT_STORAGE_TYPE = "internal.client.storage.type"
  private val SSL_ENABLED = "security.SSLEnabled"
  private val USE_CLIENT_ENDPOINTS = "internal.client.useFrontendConnectionEndpoints"

  private val CLIENT_CASE_SENSITIVE = "internal.client.caseSensitive"

  private val SECURITY_HOSTNAME = "security.PrivateCloudAuth.hostname"
  private val SECURITY_PORT = "security.PrivateCloudAuth.port"
  private val CLIENT_DEPLOYMENT_ID = "internal.client.security.deploymentID"
  private val CLIENT_SSL_TRUST_LOCATION = "internal.client.security.sslTrustStoreLocation"
  private val CLIENT_SSL_TRUST_PASSWD = "internal.client.security.sslTrustStorePassword"
  private val CLIENT_SSL_KEY_LOCATION = "internal.client.security.sslKeyStoreLocation"
  private val CLIENT_SSL_KEY_PASSWD = "internal.client.security.sslKeyStorePassword"
  private val CLIENT_PLUGIN = "internal.client.security.plugin"
  private val CLIENT_PLUGIN_NAME = "internal.client.security.pluginName"

  //Config state NLJOIN enabled or disabled
  private val INLIST_NLJOIN = "internal.client.query.allowInListConversion"

  private val CLIENT_DATABASE = "internal.client.database"

  //
  // The bluspark config file name
  //
  private val BLUSPARK_CONF = "bluspark.conf"

  private val BLUSPARK_USER = "admin"
  private val BLUSPARK_PASSWD = "password"

  /**
   * Returned unchanged by getSecurityMechanism.
   */
  private val SECURITY_MECHANISM = 15

  /**
   * An empty string means the value was not set. In that case ensembleServerList,
   * legacyEnsembleServerList and zkEnsembleString fall back to the config file.
   */
  private var legacyConnectionEndpoints = ""
  private var connectionEndpoints = ""
  private var zkEndpoints = ""

  /**
   * These stay empty until setEventUser or setEventPassword runs. getJDBCConection passes them as
   * they are, while clientUser and clientPassword substitute defaults when they are empty.
   */
  private var blusparkUser = ""
  private var blusparkPassword = ""

  // this variable is used for security token
  private var securityLegacyToken = ""
  private var securityToken = ""

  // setable values
  //
  private var connectionTimeout: Int = 0
  /**
   * A value of 0 means the setter was never called, and the matching lazy val then reads the file.
   * The ack and retry lazy vals also ignore negative values, because they test for > 0.
   */
  private var queryTimeout: Int = 0
  private var connectionAckTimeout: Int = 0
  private var connectionRetry: Int = 0

  // allowJoinPushDowns related variables
  private var allowJoinPushDownsIsSet: Boolean = false
  /**
   * Each setting in this block is stored next to an IsSet marker. The marker lets an explicit
   * false or empty string win over the file, because the getters test the marker before they look
   * at the value.
   */
  private var allowJoinPushDowns: Boolean = false

  // allowPrintSiQLQueries related variables
  private var allowPrintSiQLQueriesIsSet: Boolean = false
  private var allowPrintSiQLQueries: Boolean = false

  // enableClientEndpoints related variables
  private var enableClientEndpointsIsSet: Boolean = false
  private var enableClientEndpoints: Boolean = false

  // Internal user related variables
  private var internalUserIsSet: Boolean = false
  private var internalUser: Boolean = false

  // DB2Sql related variables
  private var DB2SqlIsSet: Boolean = false
  private var DB2Sql: Boolean = false

  // case sensitive related variables
  private var caseSensitiveIsSet: Boolean = false
  private var caseSensitive: Boolean = false

  // schema name related variables
  private var schemaNameIsSet: Boolean = false
  private var schemaName: String = ""

  private var storageTypeIsSet: Boolean = false
  private var storageType: String = ""

  private var deploymentIDIsSet: Boolean = false
  private var deploymentID: String = ""

  private var sslTrustLocationIsSet: Boolean = false
  private var sslTrustLocation: String = ""

  private var sslTrustPasswordIsSet: Boolean = false
  private var sslTrustPassword: String = ""

  private var sslKeyLocationIsSet: Boolean = false
  private var sslKeyLocation: String = ""

  private var sslKeyPasswordIsSet: Boolean = false
  private var sslKeyPassword: String = ""

  private var sslKeyAndTrustStorePasswordsIsSet: Boolean = false
  private var sslKeyAndTrustStorePasswords: String = ""

  private var clientPluginNameIsSet: Boolean = false
  private var clientPluginName: String = ""

  private var clientPluginIsSet: Boolean = false
  private var clientPlugin: Boolean = false

  private var sslEnabledIsSet: Boolean = false
  private var sslEnabled: Boolean = false

  private var inlistNLJOINIsSet: Boolean = false
  private var inlistNLJOIN: Boolean = false

  /**
   * Returned by getJDBCConfiguration once setJDBCConfiguration has run, even when the stored
   * string is empty.
   */
  private var jdbcConfig: String = ""
  private var jdbcConfigIsSet: Boolean = false

  // set params to point to alternate config file bluspark.conf
  private var targetBlusparkConfigMapPath: String = ""
  private var targetBlusparkConfigMapPathIsSet: Boolean = false

  // Define Default for each (if any)
  //
  val DefaultForClientConnectionTimeout: Int = 120
  /**
   * The same minimum clamps both setConnectionTimeout and a file value. For example, a file value
   * of 2 gives 5.
   */
  val MinForClientConnectionTimeout: Int = 5

  val DefaultForClientQueryTimeout: Int = 10
  val MinForClientQueryTimeout: Int = 1

  /**
   * Replaced by setAlloPrintSiQLQueries. setOutputFile declines to close a stream that is still
   * held here.
   */
  var SiQLQueryPrintStream: PrintStream = Console.out // default to standard out

  /**
   * Stays null until the first setOutputFile call, which is why that method null-checks the
   * previous stream.
   */
  private var outputFileStream: PrintStream = null

  val DefaultLoggerLevel: String = "WARN"

  val DefaultForRollerFrequency: Int = 600

  val DefaultForClientConnectionAckTimeout: Int = 10

  val DefaultForClientConnectionRetry: Int = 5

  val DefaultForClientRetrySleep: Int = 40
  val DefaultForClientRetrySchema: Int = 10
  val DefaultForClientRetryTimeout: Int = 2

  val DefaultPrintSiQLQuery: Boolean = false

  val DefaultInternalUser: Boolean = false

  val DefaultDB2Sql: Boolean = true

  val DefaultCaseSensitive: Boolean = false

  val DefaultClientPlugin: Boolean = false

  val DefaultSSLEnabled: Boolean = true

  val DefaultInlistNLJOIN: Boolean = true

  val DeafultDatabaseName: String = "EVENTDB"

  /**
    * Read in the config file and save a Scala Map of the key=value
    */
  private lazy val blusparkConfigMap: Map[String, String] = {
    // The file is read on first access only, and later accesses reuse the cached map. If the file
    // cannot be opened, the result is an empty map and every lookup falls back to a default.
    // Errors thrown by Properties.load are not caught here and reach whoever triggered the first
    // read.
    getReader match {
      case Success(reader) =>
        lazy val config: Map[String, String] = {
          //
          // load the config file to Java Properties
          //
          var retMap = scala.collection.mutable.Map[String, String]()
          val props: Properties = new Properties
          try {
            // The reader is closed in finally, so it is released even when parsing fails.
            props.load(reader)
          } finally {
            reader.close()
          }
          //
          // use the Properties.asScala method to get Scala map
          //
          val map: Map[String, String] = props.asScala.toMap

          //
          // only String keys are accepted
          //
          if (map.keySet.forall(_.isInstanceOf[String])) {
            for ((k, v) <- map) {
              // Values are trimmed but keys are not. For example, "k = 30 " stores "30" under k,
              // because Properties.load already drops the spaces around the separator.
              retMap += k -> v.trim()
            }
            //
            // return the map as immutable
            //
            retMap.toMap
          } else {
            throw new RuntimeException(s"$BLUSPARK_CONF file does not have the expected syntax")
          }
        }
        config
      // A file that cannot be opened leaves the map empty rather than throwing.
      case Failure(_) =>
        Map[String, String]()
    }
  }

  private def targetBlusparkConfigMap: Map[String, String] = {
    // Read through the same reader as blusparkConfigMap, but reread on every access.
    // setDeploymentID reads it right after setting the target path, so each deployment ID uses
    // its own file.
    getReader match {
      case Success(reader) =>
        // Same parsing as blusparkConfigMap, but nothing is cached, so each call opens the file
        // again through getReader.
        lazy val config: Map[String, String] = {
          //
          // load the config file to Java Properties
          //
          var retMap = scala.collection.mutable.Map[String, String]()
          val props: Properties = new Properties
          try {
            props.load(reader)
          } finally {
            reader.close()
          }
          //
          // use the Properties.asScala method to get Scala map
          //
          val map: Map[String, String] = props.asScala.toMap

          //
          // only String keys are accepted
          //
          if (map.keySet.forall(_.isInstanceOf[String])) {
            for ((k, v) <- map) {
              retMap += k -> v.trim()
            }
            //
            // return the map as immutable
            //
            retMap.toMap
          } else {
            throw new RuntimeException(s"$BLUSPARK_CONF file does not have the expected syntax")
          }
        }
        config
      case Failure(_) =>
        Map[String, String]()
    }
  }

  /**
    * Lazy Vals for each property where we lookup the value
    *   only once (if at all) as needed
    */
  lazy val zkEnsembleString: String = {
    // A value from setZkConnectionEndpoints wins only if it was set before this first read. When
    // neither the setter nor the file supplies a value, this throws; Scala then leaves the lazy
    // val uninitialised, so the next access tries again.
    if (zkEndpoints.isEmpty) {
      val entry = blusparkConfigMap.get(ZK_CONN_STRING)
      if (!entry.isDefined) {
        logError(s"$ZK_CONN_STRING undefined")
        throw new RuntimeException(s"$ZK_CONN_STRING Undefined")
      } else {
        entry.get
      }
    } else {
      zkEndpoints
    }
  }

  lazy val clientUser: String = {
    // Falls back from the set user to the file's eventUser key, and then to the fixed
    // BLUSPARK_USER constant. eventSchemaName builds on this value.
    if (blusparkUser.isEmpty) {
      val entry = blusparkConfigMap.get(CLIENT_EVENT_USER)
      if (entry.isDefined) {
        entry.get
      } else {
        BLUSPARK_USER
      }
    } else {
      blusparkUser
    }
  }

  lazy val clientPassword: String = {
    // The config file is not consulted for the password; only setEventPassword or the constant
    // supplies it.
    if (blusparkPassword.isEmpty) {
      BLUSPARK_PASSWD
    } else {
      blusparkPassword
    }
  }

  lazy val hiveMetastoreURIS: String = {
    // A missing key gives an empty string rather than an error.
    val entry = blusparkConfigMap.get(HIVE_METASTORE_URIS)
    if (entry.isDefined) {
      entry.get
    } else {
      ""
    }
  }
  lazy val hiveMetastoreDB: String = {
    val entry = blusparkConfigMap.get(HIVE_METASTORE_DB)
    if (entry.isDefined) {
      entry.get
    } else {
      ""
    }
  }

  lazy val blusparkLoggerLevel: String = {
    // Returned as written in the file without being checked. setLoggerLevel is the method that
    // turns a name like this into a log4j Level.
    val entry = blusparkConfigMap.get(BLUSPARK_LOGGER_LEVEL)
    if (entry.isDefined) {
      entry.get
    } else {
      DefaultLoggerLevel
    }
  }

  lazy val rollerFrequency: Int = {
    // Unlike the timeout values, a value that does not parse as an Int falls back to 600 here
    // instead of throwing.
    val entry = blusparkConfigMap.get(ROLLER_FREQUENCY)
    if (!entry.isDefined) {
      DefaultForRollerFrequency
    } else {
      try {
        entry.get.toInt
      } catch {
        case _ : Exception => DefaultForRollerFrequency
      }
    }
  }

  lazy val clientConnectionTimeout: Int = {
    // With no setter call and no key, the result is 120. A key of "3" gives 5 and "30" gives 30. A
    // non-numeric value throws NumberFormatException from toInt.
    if(connectionTimeout != 0) {
      connectionTimeout
    } else {
      val entry = blusparkConfigMap.get(CLIENT_CONN_TIMEOUT)
      if (entry.isDefined) {
        if (entry.get.toInt < MinForClientConnectionTimeout) {
          MinForClientConnectionTimeout
        } else {
          entry.get.toInt
        }
      } else {
        DefaultForClientConnectionTimeout
      }
    }
  }

  lazy val clientQueryTimeout: Int = {
    // Resolved the same way as the connection timeout, with a floor of 1 and a default of 10. For
    // example, a key of "0" gives 1.
    if (queryTimeout != 0) {
      queryTimeout
    } else {
      val entry = blusparkConfigMap.get(CLIENT_QUERY_TIMEOUT)
      if (entry.isDefined) {
        if (entry.get.toInt < MinForClientQueryTimeout) {
          MinForClientQueryTimeout
        } else {
          entry.get.toInt
        }
      } else {
        DefaultForClientQueryTimeout
      }
    }
  }

  lazy val clientConnectionAckTimeout: Int = {
    // A file value of 0 or below is replaced by the default of 10 rather than clamped. For
    // example, "-4" gives 10.
    if(connectionAckTimeout > 0) {
      connectionAckTimeout
    } else {
      val entry = blusparkConfigMap.get(CLIENT_CONN_ACK_TIMEOUT)
      if (entry.isDefined ) {
        if(entry.get.toInt > 0) {
          entry.get.toInt
        } else {
          DefaultForClientConnectionAckTimeout
        }
      } else {
        DefaultForClientConnectionAckTimeout
      }
    }
  }

  lazy val clientConnectionRetry: Int = {
    // Only values from 1 to 5 are accepted from the file. For example, "3" gives 3, while "8" or
    // "0" gives the default of 5.
    if(connectionRetry > 0) {
      connectionRetry
    } else {
      val entry = blusparkConfigMap.get(CLIENT_CONN_RETRY)
      if (entry.isDefined ) {
        if(entry.get.toInt > 0 && entry.get.toInt <= 5) {
          entry.get.toInt
        } else {
          DefaultForClientConnectionRetry
        }
      } else {
        DefaultForClientConnectionRetry
      }
    }
  }

  lazy val clientRetrySleep: Int = {
    // Accepts values from 1 to 600, otherwise 40. This value and the two that follow have no
    // setter and come only from the file.
    val entry = blusparkConfigMap.get(CLIENT_RETRY_SLEEP)
    if (entry.isDefined) {
      if(entry.get.toInt > 0 && entry.get.toInt <= 600) {
        entry.get.toInt
      } else {
        DefaultForClientRetrySleep
      }
    } else {
      DefaultForClientRetrySleep
    }
  }

  lazy val clientRetrySchema: Int = {
    // Accepts values from 1 to 10, otherwise 10.
    val entry = blusparkConfigMap.get(CLIENT_RETRY_SCHEMA)
    if (entry.isDefined) {
      if(entry.get.toInt > 0 && entry.get.toInt <= 10) {
        entry.get.toInt
      } else {
        DefaultForClientRetrySchema
      }
    } else {
      DefaultForClientRetrySchema
    }
  }

  lazy val clientRetryTimeout: Int = {
    // Accepts values from 1 to 10, otherwise 2. For example, "11" gives 2.
    val entry = blusparkConfigMap.get(CLIENT_RETRY_TIMEOUT)
    if (entry.isDefined) {
      if(entry.get.toInt > 0 && entry.get.toInt <= 10) {
        entry.get.toInt
      } else {
        DefaultForClientRetryTimeout
      }
    } else {
      DefaultForClientRetryTimeout
    }
  }

  lazy val printSiQLQueryString: Boolean = {
    // Only a case-insensitive "true" counts as true, so "yes" or "1" read as false. A missing key
    // gives DefaultPrintSiQLQuery.
    if(allowPrintSiQLQueriesIsSet){
      allowPrintSiQLQueries
    } else {
      val entry = blusparkConfigMap.get(PRINT_SIQL_QUERY)
      if (entry.isDefined) {
        if(entry.get.toLowerCase == "true") {
          true
        }
        else {
          false
        }
      } else {
        DefaultPrintSiQLQuery
      }
    }
  }

  lazy val securityHostname: String = {
    val entry = blusparkConfigMap.get(SECURITY_HOSTNAME)
    if (entry.isDefined) {
      entry.get
    } else {
      ""
    }
  }

  lazy val securityPort: String = {
    val entry = blusparkConfigMap.get(SECURITY_PORT)
    if (entry.isDefined) {
      entry.get
    } else {
      ""
    }
  }

  /**
   * A lazy val that returns the constant unchanged.
   */
  lazy val getGitRevision: String = {
    GIT_REVISION
  }

  /**
   * A missing key gives a literal false; no Default constant exists for this setting.
   */
  lazy val allowJoinPushDownsValue: Boolean = {
    if(allowJoinPushDownsIsSet){
      allowJoinPushDowns
    } else {
      val entry = blusparkConfigMap.get(CLIENT_ALLOW_JOINPD)
      if (entry.isDefined) {
        if(entry.get.toLowerCase == "true") {
          true
        }
        else {
          false
        }
      } else {
        false
      }
    }
  }

  /**
   * Returns None when neither the setter nor the file gives a value, so a caller can tell "unset"
   * apart from false.
   */
  lazy val useClientEndpoints: Option[Boolean] = {
    if(enableClientEndpointsIsSet){
      Some(enableClientEndpoints)
    } else {
      val entry = blusparkConfigMap.get(USE_CLIENT_ENDPOINTS)
      if (entry.isDefined) {
        if(entry.get.toLowerCase == "true") {
          Some(true)
        }
        else {
          Some(false)
        }
      } else {
        None
      }
    }
  }

  lazy val getInternalUser: Boolean = {
    if(internalUserIsSet){
      internalUser
    } else {
      val entry = blusparkConfigMap.get(CLIENT_INTERNAL_USER)
      if (entry.isDefined) {
        if(entry.get.toLowerCase == "true") {
          true
        }
        else {
          false
        }
      } else {
        DefaultInternalUser
      }
    }
  }

  /**
   * This flag defaults to true when neither the setter nor the file sets it.
   */
  lazy val getDB2SqlQuery: Boolean = {
    if(DB2SqlIsSet){
      DB2Sql
    } else {
      val entry = blusparkConfigMap.get(CLIENT_QUERY_DB2SQL)
      if (entry.isDefined) {
        if(entry.get.toLowerCase == "true") {
          true
        }
        else {
          false
        }
      } else {
        DefaultDB2Sql
      }
    }
  }

  /**
   * Falls back to clientUser, so with nothing configured the schema name equals the user name.
   * getEventSchemaName instead returns only the raw set field.
   */
  lazy val eventSchemaName: String = {
    if(schemaNameIsSet){
      schemaName
    } else {
      val entry = blusparkConfigMap.get(CLIENT_SCHEMANAME)
      if (entry.isEmpty) {
        clientUser
      } else {
        entry.get
      }
    }
  }

  lazy val getCaseSensitive: Boolean = {
    if(caseSensitiveIsSet){
      caseSensitive
    } else {
      val entry = blusparkConfigMap.get(CLIENT_CASE_SENSITIVE)
      if (entry.isDefined) {
        if (entry.get.toLowerCase == "true") {
          true
        }
        else {
          false
        }
      } else {
        DefaultCaseSensitive
      }
    }
  }

  /**
   * No setter exists for this setting, so only the file or DeafultDatabaseName supplies it.
   */
  lazy val databaseName: String = {
    val entry = blusparkConfigMap.get(CLIENT_DATABASE)
    if(entry.isEmpty){
      DeafultDatabaseName
    } else {
      entry.get
    }
  }

  /**
    * goes and opens the bluspark.conf file
    *
    * @return A reader for the bluspark.conf file
    */
  private def getReader: Try[InputStreamReader] = {
    // Chooses the directory, then opens bluspark.conf inside it. Only the opening is wrapped in
    // Try; if the file is absent, the Try fails and the map readers return an empty map.
    var currentPath: Option[String] = None
    //
    // list to keep track of the blusparkConfPaths
    //   in which the BLUSPARK_CONF file is found
    //
    val pathList = new ListBuffer[String]

    //
    // list to look for the BLUSPARK_CONF file,
    //   targetBlusparkConfigMapPath if it is set,
    //   otherwise the defaultConfPaths
    //
    val confPaths =
      // The target path replaces the default list entirely. Both config maps share this reader;
      // blusparkConfigMap is lazy, so the path must be set before it is first looked up, after
      // which the path has no effect on it.
      if(targetBlusparkConfigMapPathIsSet) Array[String](targetBlusparkConfigMapPath)
      else defaultConfPaths

    // Each candidate directory is checked in array order, so pathList keeps that order.
    for (path <- confPaths) {
      if (Files.exists(Paths.get(path + "/" + BLUSPARK_CONF))) {
        pathList += path
        logDebug(s"$BLUSPARK_CONF found at the location -> $path")
      }
    }

    // The chosen path is joined to the file name the same way as in the existence check above. If
    // the file cannot be opened, the Try fails and the config map comes out empty.
    pathList.size match {
      // Nothing found: the first configured path is used anyway, and the open below then fails. An
      // empty defaultConfPaths array makes confPaths(0) throw here, outside the Try.
      case 0 =>
        // BLUSPARK_CONF not found
        currentPath = Some(confPaths(0)) // default currentPath to the first conf path
        logWarning(s"$BLUSPARK_CONF not found.")
      case 1 =>
        currentPath = Some(pathList.head)
      // Several matches: the earliest path in the array order wins.
      case default =>
        currentPath = Some(pathList.head)
        logWarning(s"Found multiple $BLUSPARK_CONF files. Using ${pathList.head}$BLUSPARK_CONF")
    }

    // Read file
    Try(Source.fromFile(currentPath.get + "/" + BLUSPARK_CONF).reader())
  }

  /**
   * Takes the host list from ensembleServerList and the user and password straight from their
   * fields. A new client is built and connected on every call, under this object's lock.
   */
  def getJDBCConection(dbname: String) : java.sql.Connection = synchronized {

    val jdbcClient: EventJDBCClient = new EventJDBCClient(ensembleServerList(),
      dbname, blusparkUser, blusparkPassword)
    jdbcClient.connect()
  }

  /**
   * Clears the current user, password and token. The legacy token is cleared separately by
   * resetLegacyCredentials.
   */
  private def resetCredentials() : Unit = {
    blusparkUser = ""
    blusparkPassword = ""
    securityToken = ""
  }

  private def resetLegacyCredentials() : Unit = {
    securityLegacyToken = ""
  }

  //
  // Methods to get the server host lists
  //
  def ensembleServerList(): String = {
    // A set value wins. Otherwise, for a key of "h1:9000;h2:9001" the result is "h1:9000". split
    // drops trailing empty strings, so only a value made entirely of semicolons reaches the format
    // error.
    if(connectionEndpoints.isEmpty) {
      val entry = blusparkConfigMap.get(CLIENT_CONN_ENDPTS)
      if (!entry.isDefined) {
        throw new RuntimeException(s"$CLIENT_CONN_ENDPTS Undefined")
      } else {
        val endpoints = entry.get.split(";")
        if(endpoints.length > 0){
          endpoints(0)
        } else {
          throw new RuntimeException(s"$CLIENT_CONN_ENDPTS not in correct format")
        }
      }
    } else {
      connectionEndpoints
    }
  }

  /**
   * Needs at least two ';'-separated parts. For example, "h1:9000;h2:9001" gives "h2:9001", while
   * a single part throws.
   */
  def legacyEnsembleServerList(): String = {
    if(legacyConnectionEndpoints.isEmpty) {
      val entry = blusparkConfigMap.get(CLIENT_CONN_ENDPTS)
      if (!entry.isDefined) {
        throw new RuntimeException(s"$CLIENT_CONN_ENDPTS Undefined")
      } else {
        val endpoints = entry.get.split(";")
        if(endpoints.length >  1){
          endpoints(1)
        } else {
          throw new RuntimeException(s"$CLIENT_CONN_ENDPTS not in correct format")
        }
      }
    } else {
      legacyConnectionEndpoints
    }
  }

  //
  // Setter/getter methods
  //

  def setConnectionTimeout(connTimeout: Int) : Unit = {
    // Values below 5 are raised to 5. The stored value only reaches clientConnectionTimeout if
    // that lazy val has not been read yet.
    if (connTimeout < MinForClientConnectionTimeout) {
      connectionTimeout = MinForClientConnectionTimeout
    } else {
      connectionTimeout = connTimeout
    }
  }

  def getConnectionTimeout : Int = {
    connectionTimeout
  }

  def setQueryTimeout(qryTimeout: Int) : Unit = {
    if (qryTimeout < MinForClientQueryTimeout) {
      queryTimeout = MinForClientQueryTimeout
    } else {
      queryTimeout = qryTimeout
    }
  }

  def getQueryTimeout : Int = {
    queryTimeout
  }

  /**
   * No clamping is done here. A value of 0 or below is ignored later by
   * clientConnectionAckTimeout, which then reads the file.
   */
  def setConnectionAckTimeout(connAckTimeout: Int) : Unit = {
    connectionAckTimeout = connAckTimeout
  }

  def getConnectionAckTimeout : Int = {
    connectionAckTimeout
  }

  def setConnectionRetry(connRetry: Int) : Unit = {
    connectionRetry = connRetry
  }

  def getConnectionRetry : Int = {
    connectionRetry
  }

  def setConnectionEndpoints(connectString: String) : Unit = {

    val endpoints = connectString.split(";").map(_.trim)
    // Parts are trimmed. For example, "a; b" sets current to a and legacy to b. A single part
    // becomes the legacy list only, and the current list comes from ensembleServerList. More than
    // two parts throws.
    if(endpoints.length > 2){
      throw new EventException("Too many different types of endpoints provided")
   } else if(endpoints.length == 2){
      connectionEndpoints = endpoints(0)
      legacyConnectionEndpoints = endpoints(1)
    } else if(endpoints.length == 1){
      // Runs before connectionEndpoints is changed, so an earlier set value is kept. Otherwise the
      // value is read from the file, which throws if the key is missing.
      connectionEndpoints = this.ensembleServerList()
      legacyConnectionEndpoints = endpoints(0)
    } else {
      // endpoints.length < 1
      connectionEndpoints = this.ensembleServerList()
      // Reached only for input made solely of semicolons, such as ";;", because split drops
      // trailing empty parts. Both lists then come from the existing values or the file.
      legacyConnectionEndpoints = this.legacyEnsembleServerList()
    }
  }

  /**
   * Must run before zkEnsembleString is first read for the value to take effect.
   */
  def setZkConnectionEndpoints(e: String) : Unit = {
    zkEndpoints = e
  }

  /**
   * Opens, and truncates, the given file, then redirects Console output to it. Only after that is
   * the previous file stream closed, so output always has an open target.
   */
  def setOutputFile(file: String) : Unit = {
    val previous = outputFileStream
    outputFileStream = new PrintStream(new FileOutputStream(file))
    Console.setOut(outputFileStream)
    // A previous stream that was also handed to setAlloPrintSiQLQueries is left open, because SiQL
    // printing still writes to it.
    if (previous != null && (previous ne SiQLQueryPrintStream)) previous.close()
  }


  /**
   * With neither list set, this returns just ";".
   */
  def getConnectionEndpoints : String = {
    connectionEndpoints + ";" + legacyConnectionEndpoints
  }

  /**
   * Changing the user discards the password, so setEventPassword has to be called after this
   * method.
   */
  def setEventUser(userString: String) : Unit = {
    blusparkPassword = ""
    blusparkUser = userString
  }

  def getEventUser : String = {
    blusparkUser
  }

  def getEventPassword : String = {
    blusparkPassword
  }

  def setEventPassword(passwordString: String) : Unit = {
    blusparkPassword = passwordString
  }

  /**
   * Accepts null; hasSecurityToken treats null the same as empty.
   */
  def setEventStoreToken(token: String) : Unit = {
    securityToken = token
  }

  def getSecurityToken : String = {
    securityToken
  }

  def getLegacySecurityToken : String = {
    securityLegacyToken
  }

  def setAllowJoinPushDowns(allowJoinPD: Boolean) : Unit = {
    allowJoinPushDownsIsSet = true
    allowJoinPushDowns = allowJoinPD
  }


  /**
   * The default argument is evaluated at call time, so after setOutputFile it is that file's
   * stream. The flag reaches printSiQLQueryString only before that lazy val's first read, but the
   * stream is replaced on every call.
   */
  def setAlloPrintSiQLQueries(allowPrintSiQL: Boolean, printStream: PrintStream = Console.out): Unit = {
    allowPrintSiQLQueriesIsSet = true
    allowPrintSiQLQueries = allowPrintSiQL
    SiQLQueryPrintStream = printStream
  }

  def setUseFrontendConnectionEndpoints(enableClientEP : Boolean) : Unit = {
    enableClientEndpointsIsSet = true
    enableClientEndpoints = enableClientEP
  }

  def setInternalUser(userFlag: Boolean): Unit = {
    internalUserIsSet = true
    internalUser = userFlag
  }

  def setDB2Sql(sqlFlag: Boolean): Unit = {
    DB2SqlIsSet = true
    DB2Sql = sqlFlag
  }

  def setCaseSensitive(caseFlag: Boolean): Unit = {
    caseSensitiveIsSet = true
    caseSensitive = caseFlag
  }

  def setEventSchemaName(name: String) : Unit = {
    schemaNameIsSet = true
    schemaName = name
  }

  def getEventSchemaName : String = {
    schemaName
  }

  def setStorageType(name: String) : Unit = {
    storageTypeIsSet = true
    storageType = name
  }

  /**
   * Read by getReader each time it runs, and setting it replaces the default paths entirely.
   */
  def setTargetBlusparkConfigMapPath(path: String) : Unit = {
    targetBlusparkConfigMapPathIsSet = true
    targetBlusparkConfigMapPath = path
  }

  /**
   * Needed because Scala forbids default arguments on more than one overload of a name, so this
   * form passes Console.out explicitly.
   */
  def setAlloPrintSiQLQueries(allowPrintSiQL: Boolean): Unit = {
    setAlloPrintSiQLQueries(allowPrintSiQL, Console.out)
  }

  /**
    * Sets the deployment ID and enables SSL and the client plugin.
    * The key and trust store locations are set to the keystore of the deployment,
    * and their passwords are read from the bluspark.conf file of the deployment.
    * @param name the deployment ID
    */
  def setDeploymentID(name: String) : Unit = {
    // SSL, the client plugin and its fixed name are set before the file checks. These stay set
    // even if the method then throws.
    deploymentIDIsSet = true
    deploymentID = name
    setSSLEnabled(true)
    setClientPlugin(true)
    setClientPluginName("IBMIAMauth")

    val dbdriversMountPath: String  = "/home/spark/user_home"
    //$USER_HOME/eventstore_metadata/<deploymentID>/clientkeystore
    val metadataBasePath = s"$dbdriversMountPath/eventstore_metadata/"
    // For name "d1" the keystore is /home/spark/user_home/eventstore_metadata/d1/clientkeystore,
    // and the config directory is .../d1/ with a trailing '/'.
    val userHomeKeystorePath = s"$metadataBasePath$name/clientkeystore"
    val userHomeKeystorePathExists  = Files.exists(Paths.get(userHomeKeystorePath))
    val userHomeBlusparkConfDir = s"$metadataBasePath$name/"
    val userHomeBlusparkConfPath = s"$userHomeBlusparkConfDir/bluspark.conf"
    val userHomeBlusparkConfPathExists = Files.exists(Paths.get(userHomeBlusparkConfPath))

    // The keystore is checked first, then the deployment's bluspark.conf. A missing file throws a
    // RuntimeException naming the path.
    if(userHomeKeystorePathExists) {
      if(userHomeBlusparkConfPathExists) {
        //the keystore path has been checked to exist, so it is used for the keystore and truststore
        this.setSslTrustStoreLocation(userHomeKeystorePath)   //the path to the truststore is this userHomeKeystorePath
        this.setSslKeyStoreLocation(userHomeKeystorePath)    //same here.
        this.setTargetBlusparkConfigMapPath(userHomeBlusparkConfDir)
        // The password keys must be present in the deployment's file, since get on a missing key
        // throws NoSuchElementException. The target path set on the line above must come before
        // these reads of targetBlusparkConfigMap.
        this.setSslKeyStorePassword(this.targetBlusparkConfigMap.get(CLIENT_SSL_KEY_PASSWD).get)
        this.setSslTrustStorePassword(this.targetBlusparkConfigMap.get(CLIENT_SSL_TRUST_PASSWD).get)
      }else {
        throw new RuntimeException(s"$userHomeBlusparkConfPath doesn't exist or is not accessible by current runtime")
      }
    }else {
      throw new RuntimeException(s"$userHomeKeystorePath doesn't exist or is not accessible by current runtime")
    }
  }

  /**
   * This and the following store setters only record the value and its IsSet marker. The matching
   * getter then stops consulting the file.
   */
  def setSslTrustStoreLocation(location: String) : Unit = {
    sslTrustLocationIsSet = true
    sslTrustLocation = location
  }

  def setSslTrustStorePassword(password: String) : Unit = {

    sslTrustPasswordIsSet = true
    sslTrustPassword = password
  }

  def setSslKeyStoreLocation(location: String) : Unit = {

    sslKeyLocationIsSet = true
    sslKeyLocation = location
  }

  def setSslKeyStorePassword(password: String) : Unit = {

    sslKeyPasswordIsSet = true
    sslKeyPassword = password
  }

  /**
   * Sets both store passwords to the same value, going through their own setters so their IsSet
   * markers are set too.
   */
  def setSslKeyAndTrustStorePasswords(password: String) : Unit = {

    sslKeyAndTrustStorePasswordsIsSet = true
    sslKeyAndTrustStorePasswords = password
    this.setSslKeyStorePassword(password)
    this.setSslTrustStorePassword(password)
  }

  def setClientPluginName(name: String) : Unit = {
    clientPluginNameIsSet = true
    clientPluginName = name
  }

  def setClientPlugin(pluginFlag: Boolean) : Unit = {

    clientPluginIsSet = true
    clientPlugin = pluginFlag
  }

  def setSSLEnabled(sslFlag: Boolean) : Unit = {

    sslEnabledIsSet = true
    sslEnabled = sslFlag
  }

  def setInListConversion(inlist: Boolean): Unit = {

    inlistNLJOINIsSet = true
    inlistNLJOIN = inlist
  }

  def setJDBCConfiguration(configStr: String): Unit = {
    jdbcConfigIsSet = true
    jdbcConfig = configStr
  }

  /*
  *This function is used to test whether a non-empty security token is set
   */
  def hasSecurityToken : Boolean = {

    // Guards against null as well as empty, because setEventStoreToken stores whatever it
    // receives.
    if(this.securityToken == null || this.securityToken.isEmpty)
      false
    else
      true
  }

  /**
   * Only resetLegacyCredentials assigns securityLegacyToken in this class.
   */
  def hasLegacySecurityToken : Boolean = {
    if(this.securityLegacyToken == null || this.securityLegacyToken.isEmpty)
      false
    else
      true
  }

  def setLoggerLevel(loggerName: String, loggerLevel: String) : Unit = {
    // The match is case-sensitive. For example, "warn" falls to the default case, and log4j treats
    // a null level as "inherit from the parent logger".
    val logger = LogManager.getLogger(loggerName)

    val level = loggerLevel match {
      case "ALL" => Level.ALL
      case "DEBUG" => Level.DEBUG
      case "ERROR" => Level.ERROR
      case "FATAL" => Level.FATAL
      case "INFO" => Level.INFO
      case "OFF" => Level.OFF
      case "TRACE" => Level.TRACE
      case "WARN" => Level.WARN
      case default => null
    }

    logger.setLevel(level)

  }

  /**
   * A def rather than a lazy val, so a later setStorageType call still takes effect. The file map
   * itself is still cached after its first read.
   */
  def getStorageType : String = {
    if(storageTypeIsSet){
      storageType
    } else {
      val entry = blusparkConfigMap.get(CLIENT_STORAGE_TYPE)
      if (entry.isDefined) {
        entry.get
      } else {
        ""
      }
    }
  }

  /**
   * Resolved in the same order as the other getters: set value, then the file key, then "".
   */
  def getDeploymentID : String = {
    if(deploymentIDIsSet){
      deploymentID
    } else {
      val entry = blusparkConfigMap.get(CLIENT_DEPLOYMENT_ID)
      if (entry.isDefined) {
        entry.get
      } else {
        ""
      }
    }
  }

  def getSslTrustStoreLocation : String = {
    if(sslTrustLocationIsSet){
      sslTrustLocation
    } else {
      val entry = blusparkConfigMap.get(CLIENT_SSL_TRUST_LOCATION)
      if (entry.isDefined) {
        entry.get
      } else {
        ""
      }
    }
  }

  def getSslTrustStorePassword : String = {
    if(sslTrustPasswordIsSet){
      sslTrustPassword
    } else {
      val entry = blusparkConfigMap.get(CLIENT_SSL_TRUST_PASSWD)
      if (entry.isDefined) {
        entry.get
      } else {
        ""
      }
    }
  }

  def getSslKeyStoreLocation : String = {
    if(sslKeyLocationIsSet){
      sslKeyLocation
    } else {
      val entry = blusparkConfigMap.get(CLIENT_SSL_KEY_LOCATION)
      if (entry.isDefined) {
        entry.get
      } else {
        ""
      }
    }
  }

  def getSslKeyStorePassword : String = {
    if(sslKeyPasswordIsSet){
      sslKeyPassword
    } else {
      val entry = blusparkConfigMap.get(CLIENT_SSL_KEY_PASSWD)
      if (entry.isDefined) {
        entry.get
      } else {
        ""
      }
    }
  }

  def getClientPluginName : String = {
    if(clientPluginNameIsSet){
      clientPluginName
    } else {
      val entry = blusparkConfigMap.get(CLIENT_PLUGIN_NAME)
      if (entry.isDefined) {
        entry.get
      } else {
        ""
      }
    }
  }

  /**
   * The parsing rule is the same as the lazy flags: case-insensitive "true", else false, and
   * DefaultClientPlugin when the key is missing.
   */
  def getClientPlugin : Boolean = {
    if(clientPluginIsSet){
      clientPlugin
    } else {
      val entry = blusparkConfigMap.get(CLIENT_PLUGIN)
      if (entry.isDefined) {
        if(entry.get.toLowerCase == "true"){
          true
        } else {
          false
        }
      } else {
        DefaultClientPlugin
      }
    }
  }

  /**
   * SSL defaults to enabled when it is neither set nor in the file.
   */
  def getSSLEnabled : Boolean = {
    if(sslEnabledIsSet){
      sslEnabled
    } else {
      val entry = blusparkConfigMap.get(SSL_ENABLED)
      if (entry.isDefined) {
        if(entry.get.toLowerCase == "true"){
          true
        } else {
          false
        }
      } else {
        DefaultSSLEnabled
      }
    }
  }

  /**
   * Defaults to true. setInListConversion overrides it at any time, because this is a def.
   */
  def allowInListConversion: Boolean = {
    if(inlistNLJOINIsSet){
      inlistNLJOIN
    } else {
      val entry = blusparkConfigMap.get(INLIST_NLJOIN)
      if (entry.isDefined) {
        if(entry.get.toLowerCase == "true"){
          true
        } else {
          false
        }
      } else {
        DefaultInlistNLJOIN
      }
    }
  }

  /**
   * Returns the fixed SECURITY_MECHANISM constant; no setter or file key changes it.
   */
  def getSecurityMechanism : Int = {
    SECURITY_MECHANISM
  }

  /**
   * A set configuration wins, even when empty; otherwise the file key is used, else "".
   */
  def getJDBCConfiguration : String = {
    if(jdbcConfigIsSet) {
      jdbcConfig
    } else {
      val entry = blusparkConfigMap.get(CLIENT_JDBC_CONFIG)
      if(entry.isDefined) {
        entry.get
      } else {
        ""
      }
    }
  }
}
