/*
 * Command-line loader that reads a delimited file and ingests it into an existing table. scopt
 * turns the arguments into an immutable Configuration, with each option returning an updated copy.
 * Missing passwords are then read from the console unless test mode is on. The credentials and
 * connection endpoints are handed to ConfigurationReader before the EventContext for the named
 * database is obtained, and Utils.ingest performs the load. Any Throwable is printed, and context
 * cleanup runs in the finally block.
 */
package com.ibm.event.ingest

import java.io.Console

import com.ibm.event.common.ConfigurationReader
import com.ibm.event.oltp.EventContext

object Ingest extends App {

  val APP_NAME: String = "ingest"
  val APP_VERSION: String = "1.0"

  /**
   * A null string field means the option was not given; for the two password fields, null triggers
   * a console prompt later. Unset numeric options default to 1 thread and 10000 rows per batch.
   */
  case class Configuration(
      connstring: String = null,
      user: String = null,
      password: String = null,
      db2user: String = null,
      db2password: String = null,
      parallelism: Int = 1,
      numrowsperbatch: Int = 10000,
      dbname: String = null,
      filename: String = null,
      failedRowsDir: String = "/tmp",
      tablename: String = null,
      separator: Char = ',',
      verbose: Boolean = false,
      testmode: Boolean = false,
      color: Boolean = false) {

    /**
     * Only connection, sizing and file settings are listed, so printing this at startup shows no
     * user names or passwords.
     */
    override def toString: String = {
      s"\n$APP_NAME v$APP_VERSION\n\n" +
      s"Configuration: " +
      s"connstring=$connstring\t" +
      s"parallelism=$parallelism\t" +
      s"numrowsperbatch=$numrowsperbatch\t" +
      s"dbname=$dbname\t" +
      s"filename=$filename\t" +
      s"tablename=$tablename\t" +
      s"separator=$separator\t" +
      s"verbose=$verbose"
    }
  }

  var failed: Boolean = false

  try {
    // Each action receives the parsed value x and the current configuration c, and returns a copy
    // with one field changed. A missing required() option makes parse return None.
    val parser = new scopt.OptionParser[Configuration](APP_NAME) {
      head(APP_NAME, APP_VERSION)
      help("help") text ("Usage message")
      opt[String]('u', "user") required () action { (x, c) =>
        c.copy(user = x)
      } text ("Event Store user")
      opt[String]('p', "password") action { (x, c) =>
        c.copy(password = x)
      } text ("Event Store password")
      opt[String]('n', "db2user") required () action { (x, c) =>
        c.copy(db2user = x)
      } text ("DB2 user")
      opt[String]('z', "db2password") action { (x, c) =>
        c.copy(db2password = x)
      } text ("DB2 password")
      opt[String]('s', "separator") action { (x, c) =>
        // An empty argument makes x(0) throw, and the outer catch reports it.
        c.copy(separator = x(0))
      } text ("field separator in each row (only the first character entered will be used)")
      opt[Int]("parallelism") action { (x, c) =>
        c.copy(parallelism = x)
      } text ("parallelism for ingest into Event Store")
      opt[Int]('r', "numrowsperbatch") action { (x, c) =>
        c.copy(numrowsperbatch = x)
      } text ("number of rows per batch to ingest")
      opt[String]('c', "connstring") required () action { (x, c) =>
        c.copy(connstring = x)
      } text ("connection string to Event Store")
      opt[String]('f', "filename") required () action { (x, c) =>
        c.copy(filename = x)
      } text ("path to CSV file")
      opt[String]('e', "failedRowsDir") action { (x, c) =>
        c.copy(failedRowsDir = x)
      } text (s"path to where $APP_NAME writes failed rows")
      opt[String]('d', "dbname") required () action { (x, c) =>
        c.copy(dbname = x)
      } text ("database name. Needs to exist")
      opt[String]('t', "tablename") required () action { (x, c) =>
        c.copy(tablename = x)
      } text ("table name. Needs to exist")
      // Unit options take no value, so passing the flag alone sets it to true.
      opt[Unit]('v', "verbose") action { (x, c) =>
        c.copy(verbose = true)
      } text ("verbose mode")
      opt[Unit]('m', "testmode") action { (x, c) =>
        c.copy(testmode = true)
      } text ("test mode")
      opt[Unit]("color") action { (_, c) =>
        c.copy(color = true)
      } text ("whether or not to colorify the output")
    }

    // parser.parse returns Option[C]
    val cfg = parser.parse(args, Configuration()) match {
      case Some(configApp) =>
        configApp
      // System.exit does not return; the null only satisfies the match's result type.
      case None =>
        System.exit(-1)
        null
    }

    println(s"\n${cfg.toString}\n")

    // The placeholder is kept only in test mode when no password was passed.
    var pw: String = "password"
    if (cfg.password == null) {
      if (!cfg.testmode) {
        val pwConsole: Console = System.console()
        print(s"Please enter Event Store password for ${cfg.user}: ")
        // readPassword reads without echoing, and its characters are joined into one string.
        pw = if (pwConsole != null) pwConsole.readPassword.mkString else scala.io.StdIn.readLine()
      }
    } else {
      pw = cfg.password
    }

    var db2pw: String = "password"
    if (cfg.db2password == null) {
      if (!cfg.testmode) {
        val pwConsole: Console = System.console()
        print(s"Please enter DB2 password for ${cfg.db2user}: ")
        db2pw = if (pwConsole != null) pwConsole.readPassword.mkString else scala.io.StdIn.readLine()
      }
    } else {
      db2pw = cfg.db2password
    }

    ConfigurationReader.setEventUser(cfg.user)
    ConfigurationReader.setEventPassword(pw)
    ConfigurationReader.setConnectionEndpoints(cfg.connstring)
    ConfigurationReader.setEventUser(cfg.db2user)
    ConfigurationReader.setEventPassword(db2pw)
    val context = EventContext.getEventContext(cfg.dbname)

    // All load settings come from the parsed configuration; failed rows go under failedRowsDir.
    Utils.ingest(context,
                 cfg.tablename,
                 cfg.filename,
                 cfg.failedRowsDir,
                 cfg.separator,
                 cfg.parallelism,
                 cfg.numrowsperbatch,
                 cfg.verbose)

    EventContext.cleanUp()

  } catch {
    // Errors from parsing, prompting, connecting or ingesting all end here and are reported by
    // message only.
    case e: Throwable =>
      println(s"Exception: ${e.getMessage}")
      failed = true
  } finally {
    // Runs on both the success and the failure path, so cleanup happens even after an exception.
    EventContext.cleanUp()
    if (failed) System.exit(1)
  }
}
