package com.ibm.event.api

import java.io._
import java.net.{InetSocketAddress, Socket}
import java.nio.charset.StandardCharsets.UTF_8
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

import com.ibm.event.api.message.EventMessage.{Message, QueryPayload}
import com.ibm.event.common.{ConfigurationReader, Logging}

/** Host and port of an event-store daemon. */
case class ServerAddress(host: String, port: Int) {
  override def toString: String = s"$host:$port"
}

/**
 * The outcome of one request: the error code and message of the first reply, and the queue of
 * replies. close() stops the delivery of further replies.
 */
class EventResult(queue: ResponseQueue) {
  def errorCode: Int = queue.errorCode()
  def errMsg: String = queue.errMsg()
  def iterator(): ResponseQueue = queue
  def close(): Unit = queue.close()
}

/**
 * A connection to one event-store daemon. Requests go out as frames (request id, SiQL text,
 * payload bytes); a reader thread takes the reply frames off the socket and hands each to the
 * ResponseQueue registered under its request id.
 */
class EventClient private (val address: ServerAddress, socket: Socket) extends Logging {
  private val out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream))
  private val in = new DataInputStream(new BufferedInputStream(socket.getInputStream))
  private val queues = new ConcurrentHashMap[Long, ResponseQueue]()
  private val nextRequestId = new AtomicLong(1)
  @volatile private var active = true

  private val reader = new Thread(new Runnable {
    override def run(): Unit = try {
      while (active) {
        val id = in.readLong()
        val tpe = Message.Type.values()(in.readInt())
        val returnCode = in.readInt()
        val msg = new String(readBytes(), UTF_8)
        val message = new Message(id, tpe, returnCode, msg, readBytes())
        val queue = queues.get(id)
        if (queue != null) queue.replyQueue.put(message)
      }
    } catch {
      case e: IOException =>
        if (active) logDebug(s"connection to $address ended: ${e.getMessage}")
        active = false
    }
  }, s"EventClient-$address")
  reader.setDaemon(true)
  reader.start()

  private def readBytes(): Array[Byte] = {
    val bytes = new Array[Byte](in.readInt())
    in.readFully(bytes)
    bytes
  }

  def putResponseQueue(queue: ResponseQueue, requestId: Long): Unit = queues.put(requestId, queue)

  def removeResponseQueue(requestId: Long): Unit = queues.remove(requestId)

  /** Pushes out what is buffered for the daemon; replies are delivered by the reader thread. */
  def readAndFlushChannel(): Unit = out.synchronized(out.flush())

  /**
   * Sends one request. The payload, if any, is a byte array. A positive timeout (seconds) replaces
   * the configured client timeout for this request; unless async, the call waits for the first
   * reply before it returns.
   */
  def request(siql: String, payloadType: QueryPayload.Type, payload: AnyRef, timeout: Long,
      async: Boolean): EventResult = {
    val requestId = nextRequestId.getAndIncrement()
    val queue = new ResponseQueue(this, requestId)
    if (timeout > 0) queue.setClientTimeout(timeout.toInt)
    val text = siql.getBytes(UTF_8)
    val data = payload match {
      case null => Array.emptyByteArray
      case bytes: Array[Byte] => bytes
      case other => throw new IllegalArgumentException(s"unsupported payload ${other.getClass}")
    }
    out.synchronized {
      out.writeLong(requestId)
      out.writeInt(text.length)
      out.write(text)
      out.writeInt(data.length)
      out.write(data)
      out.flush()
    }
    val result = new EventResult(queue)
    if (!async) result.errorCode
    result
  }

  def isConnActive: Boolean = active && socket.isConnected && !socket.isClosed

  def close(): Unit = {
    active = false
    socket.close()
  }

  override def toString: String = s"EventClient($address)"
}

object EventClient {
  def connect(address: ServerAddress): EventClient = {
    val socket = new Socket()
    socket.connect(new InetSocketAddress(address.host, address.port),
      ConfigurationReader.clientConnectionTimeout * 1000)
    new EventClient(address, socket)
  }
}

/** JDBC side of the event store: a connection to the SQL endpoint serving the database. */
class EventJDBCClient(connectionString: String, database: String, user: String, password: String) {
  /**
   * The first host:port of the endpoint list serves the database under its name, which (as in
   * EventContext.openDatabase) is case-insensitive and at most 8 characters long.
   */
  def connect(): java.sql.Connection = {
    val endpoint = connectionString.split(",")(0).trim
    val name = database.toUpperCase.take(8)
    java.sql.DriverManager.getConnection(s"jdbc:h2:tcp://$endpoint/mem:$name", user, password)
  }
}

/** Raised by the event-store client API. */
class EventException(message: String) extends Exception(message)
