package com.ibm.event.coordination

import java.nio.charset.StandardCharsets.UTF_8
import java.util.concurrent.{ConcurrentHashMap, TimeUnit}

import scala.collection.JavaConverters._

import org.apache.curator.framework.{CuratorFramework, CuratorFrameworkFactory}
import org.apache.curator.retry.RetryNTimes

import com.ibm.event.common.ConfigurationReader

/** Node names of the event store's registry in the coordination service. */
object DaemonRegistryImpl {
  val SEPARATOR = "/"
  val ROOT = "/eventstore"
  val DAEMONS: String = ROOT + SEPARATOR + "daemons"
  val DATABASES: String = ROOT + SEPARATOR + "databases"
}

/** Reads nodes of the coordination service (ZooKeeper) through one Curator client. */
class Curator(client: CuratorFramework) {
  def hasNode(path: String): Boolean = client.checkExists().forPath(path) != null
  def getChildren(path: String): java.util.List[String] = client.getChildren.forPath(path)
  def getData(path: String): String = new String(client.getData.forPath(path), UTF_8)
}

object Curator {
  private val clients = new ConcurrentHashMap[String, Curator]()

  /** One client per ensemble for the whole process, connected on first use. */
  def apply(ensemble: String): Curator = clients.computeIfAbsent(ensemble, e => {
    val client = CuratorFrameworkFactory.newClient(e, new RetryNTimes(3, 500))
    client.start()
    if (!client.blockUntilConnected(ConfigurationReader.clientConnectionTimeout, TimeUnit.SECONDS)) {
      client.close()
      throw new IllegalStateException(s"no coordination service at $e")
    }
    new Curator(client)
  })
}

/** A daemon registered as host:port:active. */
class Daemon(name: String, hostname: String, port: Int, active: Boolean, properties: AnyRef) {
  def getName: String = name
  def getHostname: String = hostname
  def getPort: Int = port
  def isActive: Boolean = active
  override def toString: String = s"$name($hostname:$port${if (active) "" else ", inactive"})"
}

/** A copy of a shard, served by one daemon. */
class Replica(daemon: Daemon) {
  def getDaemon: Daemon = daemon
  def getHostname: String = daemon.getHostname
  def getPort: Int = daemon.getPort
}

/** Every registered daemon serves a copy of each shard. */
class Shard(id: Int, daemons: Seq[Daemon]) {
  def getReplicas: Seq[Replica] = daemons.map(new Replica(_))
}

class TableGroup(id: String, daemons: Seq[Daemon]) {
  def getShard(shard: Int): Shard = new Shard(shard, daemons)
}

/** A database registered with its shared directory. */
class Database(name: String, sharedPath: String, daemons: Seq[Daemon]) {
  def getName(): String = name
  def getSharedPath: String = sharedPath
  def getTableGroup(id: String): TableGroup = new TableGroup(id, daemons)
}

/** The registry of databases and daemons kept in the coordination service. */
class ZkCoordinator(curator: Curator) {
  import DaemonRegistryImpl._

  private def children(path: String): Seq[String] =
    if (curator.hasNode(path)) curator.getChildren(path).asScala.sorted else Seq.empty

  def getDaemons: Array[Daemon] = children(DAEMONS).map { name =>
    val Array(host, port, active) = curator.getData(DAEMONS + SEPARATOR + name).split(":")
    new Daemon(name, host, port.toInt, active.toBoolean, null)
  }.toArray

  def getFirstActiveDaemon: Daemon = getDaemons.find(_.isActive).getOrElse(
    throw new IllegalStateException("no active daemon registered"))

  def getDatabases(): Array[Database] = children(DATABASES).map(getDatabase).toArray

  def getDatabase(name: String): Database = {
    val path = DATABASES + SEPARATOR + name
    if (!curator.hasNode(path)) throw new IllegalArgumentException(s"database $name not registered")
    new Database(name, curator.getData(path), getDaemons)
  }

  /** The client is shared by the process and stays connected. */
  def release(): Unit = {}
}

/**
 * Entry to the coordination service named by the configured ZooKeeper ensemble; daemons are the
 * event-store daemons the caller connects to.
 */
class Manager(daemons: Array[String]) {
  def getCoordinator(): ZkCoordinator = new ZkCoordinator(Curator(ConfigurationReader.zkEnsembleString))
}
