/*
 * Keeps a pool of EventClient connections with no size cap, reusing idle ones per daemon and
 * opening new ones on demand. Three collections, all changed under the object's lock, hold the
 * shared state: every open connection with its host and port, queues of idle connections keyed by
 * host and port, and the set handed out to callers. Callers take a connection through
 * getNextConnection or tryGetNextConnection and must give it back exactly once through
 * returnConnection or returnAndCloseConnection; a second return throws. The configured ensemble
 * list supplies the host:port pairs and drives round-robin creation.
 */
package com.ibm.event.oltp

import scala.collection.mutable

import com.ibm.event.api.{EventClient, ServerAddress}
import com.ibm.event.common.{ConfigurationReader, Logging}

class UnlimitedConnectionPool extends ConnectionPool with Logging {

  /**
   * list of all established connections, which have not been closed
   */
  private val establishedConnectionsToDaemon = mutable.Map[EventClient, (String, Int)]()

  /**
   * list of all available (= not in use) connections in this pool
   */
  private val availableConnections = mutable.Map[(String, Int), mutable.Queue[EventClient]]()

  /**
   * set of all connections in this pool which are currently in use
   */
  private val inUseConnections = mutable.Set[EventClient]()

  // obtain list of all agents in ensemble and initialize the counter
  private val ensemble: Vector[String] =
    // Example: "h1:9000, h2:9000" becomes Vector("h1:9000", "h2:9000"); each entry is later split
    // on ":" and its second part parsed as Int, so every entry needs that form.
    ConfigurationReader.legacyEnsembleServerList.split(",").map(s => s.trim).toVector
  /**
   * Index into ensemble of the daemon that gets the next new connection; it is only advanced under
   * the lock in createNewConnection.
   */
  private var connPtr: Int = 0

  /**
   * Get next client connection from the pool.
   * If a client is available it will be returned, else a new connection will be established.
   *
   * @return Event client connection
   */
  override def getNextConnection(): EventClient = {
    // check if there is an available connection (not in use) in the connection pool
    def getNextConnectionInternal(ensembleList: Vector[String]): Option[EventClient] = {
      // No ensemble entry had an idle live connection, so the caller falls back to opening a new
      // one.
      if (ensembleList.isEmpty) return None

      val x = ensembleList.head
      // Hosts are scanned in ensemble order, so an idle connection on an earlier host is always
      // taken before one on a later host.
      tryGetNextConnection(x.split(":")(0), x.split(":")(1).toInt) match {
        case None => getNextConnectionInternal(ensembleList.tail)
        case someConnection => someConnection
      }
    }

    getNextConnectionInternal(ensemble).getOrElse(createNewConnection())
  }

  /**
   * Creates a new client connection and returns it.
   *
   * @return Event client connection
   */
  override def createNewConnection(): EventClient = {

    // Reading and advancing connPtr in one locked step keeps concurrent callers from being given
    // the same slot.
    val (hostname, port) = this.synchronized {
      val h = ensemble(connPtr).split(":")(0)
      val p = ensemble(connPtr).split(":")(1).toInt
      // With two entries, connPtr runs 0, 1, 0, 1, so new connections alternate between the two
      // daemons.
      connPtr = (connPtr + 1) % ensemble.size
      (h, p)
    }

    createNewConnection(hostname, port)
  }

  /**
   * Creates a new client connection and returns it.
   * Add connection to used connection set and established connection list.
   *
   * @param hostname daemon hostname
   * @param port     daemon port
   * @return Event client connection
   */
  override def createNewConnection(hostname: String, port: Int): EventClient = {

    this.synchronized {
      // The connect runs inside the lock, so other pool calls wait for it; the new client counts
      // as in use at once and must be returned.
      val c = EventClient.connect(new ServerAddress(hostname, port))
      establishedConnectionsToDaemon.put(c, (hostname, port))
      availableConnections.getOrElseUpdate((hostname, port), mutable.Queue[EventClient]())
      inUseConnections += c
      c
    }
  }

  /**
   * Get next client connection on the input host and port from the pool.
   * If a client is available it will be returned, else a new connection will be established.
   *
   * @param hostname daemon hostname
   * @param port     daemon port
   * @return Event client connection
   */
  override def getNextConnection(hostname: String, port: Int): EventClient = {
    tryGetNextConnection(hostname, port) match {
      case Some(c) => c
      case None => createNewConnection(hostname, port)
    }
  }

  /**
   * Tries to get the next client connection on the input host and port from the pool,
   * and will only return None otherwise.
   *
   * @param hostname daemon hostname
   * @param port     daemon port
   * @return optional Event client connection
   */
  override def tryGetNextConnection(hostname: String, port: Int): Option[EventClient] = {

    this.synchronized {

      // The first lookup for a daemon creates and registers an empty queue, which the later
      // availableConnections(d) lookups for that daemon rely on.
      val daemonConnections = availableConnections.getOrElse((hostname, port), {
        val q = mutable.Queue[EventClient]()
        availableConnections.put((hostname, port), q)
        q
      })

      // Inactive connections at the head are closed and forgotten; the loop stops at the first
      // live one, so dead ones further back wait until they reach the head.
      while (daemonConnections.nonEmpty && !daemonConnections.head.isConnActive) {
        val c = daemonConnections.dequeue()
        c.close()
        establishedConnectionsToDaemon -= c
      }

      if (daemonConnections.nonEmpty) {
        // The queue is first in, first out, so the longest-idle connection is handed out first.
        val c = daemonConnections.dequeue()
        inUseConnections += c
        Some(c)
      }
      else {
        None
      }
    }
  }

  /**
   * Return the connection to the connection pool so that it can be used again. Throws an
   * illegal state exception if the connection is not owned by this pool.
   *
   * @param client event client
   */
  override def returnConnection(client: EventClient): Unit = {

    this.synchronized {

      // After a first return the client is gone from inUseConnections, so a second return of the
      // same client lands here.
      if (!inUseConnections.contains(client)) {
        // either already returned or does not belong to this pool
        throw new IllegalStateException("unable to return a connection that is not owned by this pool")
      }

      inUseConnections -= client
      // No entry means closeAllConnections ran while this client was out, so it is dropped rather
      // than queued again.
      establishedConnectionsToDaemon.get(client) match {
        case Some(d) =>
          availableConnections(d).enqueue(client)
        case None =>
          // the client is dead - drop it
          logDebug(s"returning client $client: we don't have this connection anymore, it was already closed.")
      }

    }
  }

  /**
   * Return the connection to the connection pool, but close it. Throws an illegal state exception if
   * the connection is not owned by this pool.
   *
   * @param client event client
   */
  override def returnAndCloseConnection(client: EventClient): Unit = {

    this.synchronized {
      if (!inUseConnections.contains(client)) {
        // either already returned or doest belong to this pool
        throw new IllegalStateException("unable to return a connection that is not owned by this pool")
      }

      inUseConnections -= client
      establishedConnectionsToDaemon.get(client) match {
        case Some(_) =>
          client.close()
          // Forgetting the client here lowers numTotalConnections by one.
          establishedConnectionsToDaemon -= client
        case None =>
          // we don't know it anymore, nothing to do
          logDebug(s"returning client $client: we don't have this connection anymore, it was already closed.")
      }
    }
  }

  /**
   * @return The number of total connections in this pool
   */
  override def numTotalConnections: Int = this.synchronized { establishedConnectionsToDaemon.size }

  /**
   * Close all connections in this pool.
   */
  override def closeAllConnections(): Unit = {
    this.synchronized {
      // Every known connection is taken out of its idle queue if present and closed, idle or in
      // use; in-use ones later hit the None branch when returned.
      establishedConnectionsToDaemon.foreach {
        case (conn, daemon) =>
          availableConnections(daemon).dequeueFirst(c => c == conn)
          conn.close()
      }
      establishedConnectionsToDaemon.clear()
      // note - inUseConnections will be cleared gradually as they get returned and we will not
      //        re-open them anymore
    }
  }

  /**
   * @return Summary message for connection status in this pool
   */
  override def toString(): String = this.synchronized {
    new StringBuilder()
      .append(
        s"$numTotalConnections connections in pool, ${inUseConnections.size} are currently in use\n")
      .append(availableConnections.map {
        // One line per daemon with the length of its idle queue, such as "(h1,9000) has 2
        // connections".
        case (blusparkd, queue) => s"\t$blusparkd has ${queue.size} connections"
      }.mkString("\n"))
      .toString
  }

}
