package com.ibm.event.api.python

import java.io.DataOutputStream
import java.net.Socket

import py4j.GatewayServer

import com.ibm.event.common.Logging

/**
 * PythonEventGatewayServer starts the py4j gateway server on the JVM side
 * and reports its listening port back to the Python side over a callback socket.
 */
object PythonEventGatewayServer extends Logging {

  def main(args: Array[String]): Unit = {
    var callbackHost: Option[String] = None
    var callbackPort: Option[Int] = None

    args.foreach { x =>
      x.split("=", 2) match {
        case Array(s, name) if s == "--callback-host" => callbackHost = Some(name)
        case Array(s, port) if s == "--callback-port" => callbackPort = Some(port.toInt)
        case _ => sys.error("invalid argument ")
      }
    }

    // Start a GatewayServer on an ephemeral port to communicate with Python
    val gatewayServer: GatewayServer = new GatewayServer(null, 0)
    gatewayServer.start()
    val serverPort = gatewayServer.getListeningPort
    logDebug(s"started PythonEventGateway on port: $serverPort")
    logDebug(s"callback: $callbackHost: $callbackPort")

    // Communicate the gateway port back to the python process over the callback socket.
    assert(callbackHost.isDefined, "expecting callback host to be set")
    assert(callbackPort.isDefined, "expecting callback port to be set")
    val callbackSocket = new Socket(callbackHost.get, callbackPort.get)
    val stream = new DataOutputStream(callbackSocket.getOutputStream)
    stream.writeInt(serverPort)
    stream.flush()
    stream.close()
    callbackSocket.close()

    // Wait until the standard input is closed, then exit.
    while (System.in.read() != -1) {}
    logDebug("exiting PythonEventGatewayServer")
    System.exit(0)
  }
}
